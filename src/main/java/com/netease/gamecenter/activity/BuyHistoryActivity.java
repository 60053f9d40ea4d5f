/*
 * Lists the user's exchange orders page by page, 20 per request. onCreate sets up the list and
 * adapter, shows the loading view and fetches the first page. Each response merges non-null orders
 * with unseen ids into `orders`, advances `pageOffset` from the meta and calls `refreshList`,
 * which chooses between the empty view and the list. `OrderAdapter` renders each order and tags
 * the product image with the product id and the action button with a type/content map;
 * `ProductClickListener` and `OrderActionListener` read these tags on click.
 */
package com.netease.gamecenter.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Order;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XListView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DateUtils;
import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;
import unnamed.LoadingCallbacks;
import unnamed.DrawableUtils;
import unnamed.LoadingErrorHandler;
import unnamed.NotificationPopup;

public class BuyHistoryActivity extends SecondaryBaseActivity implements LoadingCallbacks.LoadListener, XListView.XListViewListener {

  private View backButton;
  private XListView listView;
  private KzBlankView emptyView;
  private OrderAdapter adapter;
  /**
   * Ids already present in `orders`, used to skip repeats across pages; cleared along with
   * `orders` on an offset-0 response.
   */
  private HashSet<Integer> loadedIds;
  private ArrayList<Order> orders;
  private int pageOffset = 0;
  /**
   * Becomes true after the first response or error; until then an empty `orders` list does not
   * show the empty view.
   */
  private boolean hasLoaded = false;

  /**
   * Reacts only when the clicked view is the app-bar icon stored in backButton.
   */
  View.OnClickListener backListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v == backButton) {
        onBackPressed();
      }
    }
  };

  @Override
  public String getScreenName() {
    return "store_order";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_buy_history);
    initAppBar(R.id.activity_buy_history_appbar,
        DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
        "兑换记录",
        null,
        null,
        null, null);
    backButton = appBarIcon;
    backButton.setOnClickListener(backListener);
    listView = (XListView) findViewById(R.id.activity_buy_history_list);
    listView.setPullRefreshEnabled(false);
    listView.setFooterEnabled(true);
    adapter = new OrderAdapter();
    listView.setAdapter(adapter);
    listView.setXListViewListener(this);
    emptyView = (KzBlankView) findViewById(R.id.activity_buy_history_empty);
    loadedIds = new HashSet<>();
    orders = new ArrayList<>();
    loadingView = (LoadingView) findViewById(R.id.loading_view);
    showLoadingView(this, loadingView, true);
    loadOrders();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onRefresh() {
    // Resetting the offset makes the response handler clear the old orders before merging.
    pageOffset = 0;
    loadOrders();
  }

  @Override
  public void onLoadMore() {
    // Requests the page at the current pageOffset; the list is not checked for being finished
    // before the request.
    loadOrders();
  }

  @Override
  public void onReload() {
    // Retries at the current pageOffset rather than starting again from the first page.
    loadOrders();
  }

  private void loadOrders() {
    // The page size 20 comes first and the offset second. Results are delivered on the main thread
    // and bound to the activity lifecycle.
    ApiService.getInstance().api.getOrders(20, this.pageOffset)
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .compose(this.<ResponseList<Order>>bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ResponseList<Order>>() {
          @Override
          public void call(ResponseList<Order> o) {
            handleList(o);
          }

          public void handleList(ResponseList<Order> list) {
            hasLoaded = true;
            closeLoadingView();
            // The response's own finish flag, rather than a comparison with a total, decides
            // whether the footer stops loading more.
            boolean finish = list.isFinish();
            if (listView != null) {
              listView.stopLoadMore();
              listView.setFinish(finish);
            }
            if (pageOffset == 0) {
              loadedIds.clear();
              orders.clear();
            }
            for (Order order : list.data) {
              if (order == null) {
                continue;
              }
              if (!loadedIds.contains(order.id)) {
                loadedIds.add(order.id);
                orders.add(order);
              }
            }

            // If there is no next meta, pageOffset stays the same, so a later load-more requests
            // the same page again and loadedIds drops the repeats.
            if (list.meta != null && list.meta.next != null) {
              pageOffset = list.meta.next.total;
            }

            refreshList();
          }
        }, new LoadingErrorHandler(loadingView) {
          @Override
          public void onErrorFinished(int errorCode) {
            hasLoaded = true;
            refreshList();
            emptyView.setVisibility(View.GONE);
          }
        });
  }

  private void refreshList() {
    // Example: before any response, an empty list keeps the list visible; after one, zero orders
    // shows the empty view and hides the list. The adapter is notified in both cases.
    if (orders == null || ( orders.size() == 0 && hasLoaded ) ) {
      emptyView.setVisibility(View.VISIBLE);
      listView.setVisibility(View.INVISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * The tag is the product id set in getView; rows without a product have a null tag, so the click
   * does nothing.
   */
  private class ProductClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (v.getTag() != null) {
        int pid = (Integer) v.getTag();
        Intent intent = new Intent(BuyHistoryActivity.this, ProductDetailActivity.class);
        intent.putExtra("pid", pid);
        startActivity(intent);
      }
    }
  }

  /**
   * The tag map holds "type" and "content". "copy" puts the card number on the clipboard; "use"
   * opens the content as a URL only when its scheme is http or https, and any other scheme shows
   * an error popup.
   */
  private class OrderActionListener implements View.OnClickListener {
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
      @SuppressWarnings("unchecked")
      HashMap<String, String> tag = (HashMap<String, String>) v.getTag();
      if (tag != null) {
        String type = tag.get("type");
        String content = tag.get("content");
        if (type.equals("copy")) {

          ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
          cm.setText(content);
          NotificationPopup.showNotification(BuyHistoryActivity.this, "已将券号复制到剪贴板");
        } else if (type.equals("use")) {

          Uri uri = Uri.parse(content);
          String scheme = uri.getScheme();
          if ("http".equals(scheme) || "https".equals(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
          } else {
            NotificationPopup.showError(BuyHistoryActivity.this, "使用信息出错");
          }
        }
      }

    }
  }

  /**
   * One action listener and one product listener are shared by all rows; each row's data reaches
   * them through view tags.
   */
  private class OrderAdapter extends BaseAdapter {

    OrderActionListener actionListener = new OrderActionListener();
    ProductClickListener productListener = new ProductClickListener();

    @Override
    public int getCount() {
      return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
      return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Views are looked up and listeners attached only when a row is first inflated; recycled
      // rows reuse the holder stored in the view's tag.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = View.inflate(BuyHistoryActivity.this, R.layout.item_buy_history, null);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.cardNo = (TextView) convertView.findViewById(R.id.card_no);
        holder.copyButton = (TextView) convertView.findViewById(R.id.btn_copy);
        holder.copyButton.setOnClickListener(actionListener);
        holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
        ImageUtils.setPlaceholder(holder.image);
        holder.image.setOnClickListener(productListener);
        holder.orderNo = (TextView) convertView.findViewById(R.id.order_no);
        holder.recipientGroup = convertView.findViewById(R.id.recipient_group);
        holder.dateAndPrice = (TextView) convertView.findViewById(R.id.date_and_price);
        holder.recipient = (TextView) convertView.findViewById(R.id.recipient);
        holder.phone = (TextView) convertView.findViewById(R.id.phone);
        holder.address = (TextView) convertView.findViewById(R.id.address);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      Order order = orders.get(position);
      if (order == null) {
        return convertView;
      }
      holder.orderNo.setText("编号:" + order.order_no);
      // create_at is multiplied by 1000L, which converts seconds to milliseconds for Date and
      // forces long arithmetic.
      String dateAndPrice = DateUtils.formatDate(new Date(order.create_at * 1000L), "yyyy年MM月dd日") + "  " + String.valueOf(order.cost) + " Yo币";
      holder.dateAndPrice.setText(dateAndPrice);

      if (order.product != null) {

        holder.name.setText(order.product.name);
        if (order.product.cover != null) {
          FrescoImageLoader.loadImage(holder.image, order.product.cover.getUrl());
        } else {
          holder.image.setImageURI((Uri)null);
        }
        // The product id becomes the image tag read by ProductClickListener; the else branch
        // clears it so a recycled row does not keep a previous id.
        holder.image.setTag(order.product.id);
      } else {
        holder.name.setText(null);
        holder.image.setImageURI((Uri)null);
        holder.image.setTag(null);
      }

      // Checked in this order: status 1 shows "waiting for shipment" with no button; a first ext
      // info with a card number shows it, with a button only for virtual products; every other
      // case shows the express number.
      if (order.status == 1) {
        holder.cardNo.setText("等待发货");
        holder.copyButton.setVisibility(View.GONE);
      } else if (order.extInfos != null && order.extInfos.size() > 0 && !TextUtils.isEmpty(order.extInfos.get(0).card_no)) {
        holder.cardNo.setText("兑换码:" + order.extInfos.get(0).card_no);

        if (order.product != null && order.product.virtual) {

          holder.copyButton.setVisibility(View.VISIBLE);

          HashMap<String, String> actionTag = new HashMap<String, String>();
          // An empty URL makes the button copy the card number; otherwise the button opens the
          // URL.
          if (TextUtils.isEmpty(order.extInfos.get(0).url)) {
            holder.copyButton.setText("[复制]");
            actionTag.put("type", "copy");
            actionTag.put("content", order.extInfos.get(0).card_no);
          } else {
            holder.copyButton.setText("[使用]");
            actionTag.put("type", "use");
            actionTag.put("content", order.extInfos.get(0).url);
          }
          holder.copyButton.setTag(actionTag);
        } else {
          holder.cardNo.setText("快递单号: " + order.expressNo);
          holder.copyButton.setVisibility(View.GONE);
        }

      } else {
        holder.cardNo.setText("快递单号: " + order.expressNo);
        holder.copyButton.setVisibility(View.GONE);
      }

      // The recipient block is hidden only when both the name and the phone are empty; a null
      // field is shown as an empty string.
      if (TextUtils.isEmpty(order.recipient) && TextUtils.isEmpty(order.cellphone)) {
        holder.recipientGroup.setVisibility(View.GONE);
      } else {
        holder.recipientGroup.setVisibility(View.VISIBLE);
        holder.phone.setText(order.cellphone == null ? "" : order.cellphone);
        holder.recipient.setText("收件人:" + (order.recipient == null ? "" : order.recipient));
      }

      if (!TextUtils.isEmpty(order.addr)) {
        holder.address.setVisibility(View.VISIBLE);
        holder.address.setText("收货地址:" + order.addr);
      } else {
        holder.address.setVisibility(View.GONE);
        // Clearing the text keeps a recycled row from holding an earlier order's address.
        holder.address.setText(null);
      }

      return convertView;
    }
  }

  /**
   * Row views cached once per inflated row and reached through the row's tag.
   */
  private class ViewHolder {
    TextView cardNo;
    TextView copyButton;
    SimpleDraweeView image;
    TextView name;
    TextView orderNo;
    TextView dateAndPrice;
    View recipientGroup;
    TextView recipient;
    TextView phone;
    TextView address;
  }

}
