/*
 * Shows a store screen: a two-column product grid under a full-width header that holds the user's
 * credit count, a promotion banner and two shortcut buttons. Products come from a paged request.
 * loadProducts runs once from onCreate and again on each bottom scroll or loading-view reload. It
 * keeps a page cursor, a product list and an id set, which together prevent duplicates and reset
 * on page zero. The adapter puts the header at position 0 and product i at position i + 1. The
 * activity also registers with GameDataManager and refreshes only the header on its notifications;
 * onDestroy unregisters it and releases the banner.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Product;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.UrlRoutes;
import unnamed.PageTraceZones;
import unnamed.NoOpErrorHandler;
import unnamed.AccountManager;
import unnamed.GameDataManager;
import unnamed.PromotionContract;
import unnamed.PromotionService;
import unnamed.PromotionPresenterImpl;
import unnamed.PromotionBanner;
import unnamed.ImageUtils;
import unnamed.FrescoImageLoader;
import unnamed.LoadingCallbacks;
import unnamed.Navigator;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;

public class MallActivity extends SecondaryBaseActivity implements GameDataManager.DataListener {

    private XRecyclerView recyclerView;

    private MallAdapter adapter;
    private PromotionBanner bannerController;

    private LoadingView loadingView11;

    /**
     * Products in display order; the adapter offsets them by one to make room for the header.
     */
    private List<Product> products;
    /**
     * Ids already added, used to skip a product that appears again on a later page.
     */
    private HashSet<Integer> productIds;

    /**
     * Page to request next; it starts at 0 and is replaced by the server's paging.next after each
     * response that carries paging data.
     */
    private int nextPage = 0;

    private PromotionContract.PromotionPresenter presenter;

    @Override
    public String getScreenName() {
        return "store";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);

        initAppBar(R.id.activity_mall_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "Yo商城", null, null, null, null);
        appBarLine.setVisibility(View.GONE);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        // Two spans per row; the lookup below gives the header both spans and each product one.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });

        // Because the header fills the first row, products at odd positions land in the left
        // column and even ones in the right, so positions 1 and 2 share the first product row.
        // Left cells get 12dp on the outer side and 4dp on the inner side, and right cells get the
        // mirror, so the gap between columns is 8dp. The header gets only a 7.7dp bottom gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.bottom = DensityUtil.dpToPx(7.7f);
                } else {
                    if (position % 2 == 1) {
                        outRect.left = DensityUtil.dpToPx(12);
                        outRect.bottom = DensityUtil.dpToPx(8);
                        outRect.right = DensityUtil.dpToPx(4);
                    } else {
                        outRect.right = DensityUtil.dpToPx(12);
                        outRect.bottom = DensityUtil.dpToPx(8);
                        outRect.left = DensityUtil.dpToPx(4);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Scrolling to the bottom requests whatever page nextPage holds at that moment.
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadProducts();
            }
        });

        adapter = new MallAdapter();
        recyclerView.setAdapter(adapter);
        products = new ArrayList<>();
        productIds = new HashSet<>();
        // The banner is created before the presenter, which receives it, and before any header
        // holder, which binds it to its container.
        bannerController = new PromotionBanner(PageTraceZones.createTraceZone("banner_store",getZone()));
        loadingView11 = (LoadingView) findViewById(R.id.loading_view);
        loadingView11.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onReload() {
                loadProducts();
            }
        });
        presenter = new PromotionPresenterImpl(bannerController, new PromotionService(), "store");
        presenter.start();
        // Registers for code 102, the same code onResultWithData checks; onDestroy removes the
        // listener.
        GameDataManager.getInstance().addListener(102, this);
        loadProducts();
        // The loading view shows until the first successful response hides it, or until an error
        // switches it to the default error view.
        loadingView11.restartLoading();
    }

    private void loadProducts() {
        // Requests 10 products for page nextPage, with null as the first argument. Does nothing
        // when the API returns no observable.
        Observable<ResponseList<Product>> observable = ApiService.getInstance().api.getProductList(null, nextPage, 10);
        if (null != observable) {
            observable.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<ResponseList<Product>>() {
                        @Override
                        public void call(ResponseList<Product> data) {
                            if (null != data && null != data.data) {
                                // nextPage still holds the page just requested at this point, so a
                                // response to page 0 wipes earlier products and ids before the new
                                // ones are added.
                                if (nextPage == 0) {
                                    productIds.clear();
                                    products.clear();
                                }
                                // Without paging metadata the list counts as finished and nextPage
                                // keeps its old value.
                                boolean finished = data.isFinish();
                                if (null != data.meta && null != data.meta.paging) {
                                    nextPage = data.meta.paging.next;
                                } else {
                                    finished = true;
                                }
                                if (null != recyclerView) {
                                    recyclerView.loadComplete();
                                    // Bottom loading stays enabled only while more pages remain.
                                    recyclerView.setBottomRefreshable(!finished);
                                }
                                // Null entries and ids already shown are skipped, so a product
                                // returned on two pages appears once.
                                for (Product p : data.data) {
                                    if (null != p && !productIds.contains(p.id)) {
                                        productIds.add(p.id);
                                        products.add(p);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                loadingView11.hide();
                            }
                        }
                    }, new NoOpErrorHandler() {
                        @Override
                        public void onErrorFinished(int reason) {
                            // Only the loading view changes on failure; nextPage is untouched, so
                            // a reload asks for the same page again.
                            loadingView11.showDefaultError();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Releases everything onCreate registered or started, before the base class's onDestroy
        // runs.
        GameDataManager.getInstance().removeListener(this);
        presenter.destroy();
        bannerController.release();
        super.onDestroy();
    }

    @Override
    public void onResultWithData(int what, Object data, Bundle extra) {
        // Only item 0, the header, is re-bound, which rereads the current user's credits.
        if (what == 102) {
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onResult2(int what, Bundle extra) {

    }

    class MallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // One header item plus one per product, so the header still shows when there are no
            // products.
            return products == null ? 1 : products.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 0) {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_header, parent, false);
                holder = new HeaderViewHolder(rootView);
            } else if (viewType == 1) {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
                holder = new ProductViewHolder(rootView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int layoutPosition) {
            // The header reads credits from the current account each time it is bound, which is
            // why notifying item 0 refreshes it.
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).creditText.setText(String.valueOf(AccountManager.getCurrentUser().credits));
            } else if (holder instanceof ProductViewHolder) {
                ProductViewHolder productHolder = (ProductViewHolder) holder;

                // Subtracting one skips the header.
                Product product = products.get(layoutPosition - 1);

                // Price is scaled by discount as a percentage with integer division: price 500
                // with discount 85 gives 425, and price 1 with discount 50 gives 0, which is shown
                // as free below.
                int cost = product.price * product.discount / 100;

                final int productId = product.id;
                // The id is copied to a final local so the click opens the detail screen for the
                // product bound now.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MallActivity.this, ProductDetailActivity.class);
                        intent.putExtra("pid", productId);
                        startActivity(intent);
                    }
                });

                int color = getResources().getColor(R.color.ColorImageMask);
                if (product.cover != null) {
                    FrescoImageLoader.loadImage(productHolder.productImage, product.cover.getUrl());
                }

                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Reset to the normal colour first, because a recycled holder may still carry the
                // weak colour from a sold-out product.
                productHolder.nameText.setTextColor(getResources().getColor(R.color.ColorTextNormal));
                // Sold out takes priority over new, so at most one tag is shown. The tag drawable
                // is sized to 28 by 14 dp and set as a span over the first three characters, so
                // the image replaces them and the trailing space keeps a gap before the name.
                if (product.stock <= 0) {
                    productHolder.nameText.setTextColor(getResources().getColor(R.color.ColorTextWeak));
                    Drawable drawable = productHolder.costText.getContext().getResources().getDrawable(R.drawable.tag_sellout);
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    TagImageSpan span = new TagImageSpan(drawable);
                    span.getDrawable().setBounds(0, 0, DensityUtil.dpToPx(28), DensityUtil.dpToPx(14));
                    builder.append("XXX ").setSpan(span, 0, "XXX".length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (product.isNew) {
                    Drawable drawable = productHolder.costText.getContext().getResources().getDrawable(R.drawable.tag_new);
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    TagImageSpan span = new TagImageSpan(drawable);
                    span.getDrawable().setBounds(0, 0, DensityUtil.dpToPx(28), DensityUtil.dpToPx(14));
                    builder.append("XXX ").setSpan(span, 0, "XXX".length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                builder.append(product.name);
                productHolder.nameText.setText(builder);
                holder.itemView.setTag(product.id);

                // Sold-out items hide the price group but keep its space; the other branches make
                // it visible again in case this holder was hidden before. When the user's level is
                // below the required one, the text shows the gap: required 8 and level 5 gives 3.
                if (product.stock <= 0) {
                    productHolder.priceGroup.setVisibility(View.INVISIBLE);
                } else if (product.required_level > AccountManager.getCurrentUser().level) {
                    productHolder.priceGroup.setVisibility(View.VISIBLE);
                    productHolder.costText.setText(String.format("差%d级可换", product.required_level - AccountManager.getCurrentUser().level));
                } else {
                    productHolder.priceGroup.setVisibility(View.VISIBLE);
                    String priceText = cost == 0 ? "免费" : (cost + "Yo币");
                    productHolder.costText.setText(priceText);
                }
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView creditText;
        private View yoButton;
        private ImageView yoIcon;
        private View historyButton;
        private ImageView historyIcon;
        /**
         * Refers to the activity's single banner, so each header holder binds that same banner to
         * its own container.
         */
        private PromotionBanner bannerController = MallActivity.this.bannerController;

        HeaderViewHolder(View itemView) {
            super(itemView);
            creditText = (TextView) itemView.findViewById(R.id.mall_header_credit);
            View bannerContainer = itemView.findViewById(R.id.mall_header_banner);
            yoButton = itemView.findViewById(R.id.btn_yo);
            yoIcon = (ImageView) itemView.findViewById(R.id.yo_icon);
            historyButton = itemView.findViewById(R.id.btn_history);
            historyIcon = (ImageView) itemView.findViewById(R.id.history_icon);
            ImageUtils.tintWithMask(yoIcon);
            ImageUtils.tintWithMask(historyIcon);
            bannerController.bindView(bannerContainer);

            yoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MallActivity.this, CreditManagerActivity.class);
                    startActivity(intent);
                }
            });
            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.open(view.getContext(), UrlRoutes.activityLink("store_order").build());
                }
            });
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView costText;
        SimpleDraweeView productImage;
        View priceGroup;

        ProductViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.product_name);
            costText = (TextView) itemView.findViewById(R.id.product_cost);
            productImage = (SimpleDraweeView) itemView.findViewById(R.id.product_image);
            ImageUtils.tintWithMask(productImage);
            priceGroup = itemView.findViewById(R.id.price_group);
        }
    }

    /**
     * Draws the tag image vertically centred on the text line.
     */
    static class TagImageSpan extends ImageSpan {
        public TagImageSpan(Drawable b) {
            super(b);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            // Saving and restoring keeps the translation from affecting anything drawn after the
            // span.
            canvas.save();
            // Centres the drawable on the midpoint between ascent and descent around baseline y.
            // With y 100, ascent -40, descent 10 and a drawable bottom of 42, the midpoint is 85,
            // so the drawable is drawn from 64 to 106.
            int transY = (y + paint.getFontMetricsInt().descent + y + paint.getFontMetricsInt().ascent) / 2 - b.getBounds().bottom / 2;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }
}
