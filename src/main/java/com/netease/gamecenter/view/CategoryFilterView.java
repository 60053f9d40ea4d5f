/*
 * Panel of six on/off category filters and a choice of three sort orders, editing a
 * ModelCategoryFilter and a ModelCategoryOrder. setup copies the models' current values into local
 * flags and into the selected state of the check icons. Taps change only these local copies, and
 * nothing reaches the models until saveFilters is called. Each option reacts in the same way to
 * its check icon, its label and its wrapping row, all through one onClick.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.gamecenter.R;
import com.netease.gamecenter.model.ModelCategoryFilter;
import com.netease.gamecenter.model.ModelCategoryOrder;

public class CategoryFilterView extends LinearLayout implements View.OnClickListener {
    private KzTintableImageView chineseCheck;
    private KzTintableImageView networkCheck;
    private KzTintableImageView vpnCheck;
    private KzTintableImageView gfCheck;
    private KzTintableImageView controllerCheck;
    private KzTintableImageView gaCheck;
    private KzTintableImageView publishCheck;
    private KzTintableImageView rankCheck;
    private KzTintableImageView downloadCheck;
    private KzTextView networkText;
    private KzTextView vpnText;
    private KzTextView gfText;
    private KzTextView gaText;
    private KzTextView chineseText;
    private KzTextView controllerText;
    private KzTextView publishText;
    private KzTextView rankText;
    private KzTextView downloadText;
    private LinearLayout networkWrap;
    private LinearLayout vpnWrap;
    private LinearLayout gfWrap;
    private LinearLayout gaWrap;
    private LinearLayout chineseWrap;
    private LinearLayout controllerWrap;
    private LinearLayout publishWrap;
    private LinearLayout rankWrap;
    private LinearLayout downloadWrap;
    /**
     * Display string of the chosen order: the model's value at setup, then one of the first three
     * entries of order.mOrderDisplayList once an order is tapped.
     */
    private String orderDisplay;

    /**
     * filter and order must be non-null, since setup reads both at once.
     */
    public CategoryFilterView(Context context, ModelCategoryFilter filter, ModelCategoryOrder order) {
        super(context);
        this.filter = filter;
        this.order = order;
        setup();
    }

    /**
     * The check icon, label and wrap row of every option all share this view's listener, so the
     * whole row is one tap target.
     */
    private void bindViews() {
        chineseCheck = (KzTintableImageView)findViewById(R.id.chinese_check);
        networkCheck = (KzTintableImageView)findViewById(R.id.network_check);
        vpnCheck = (KzTintableImageView)findViewById(R.id.vpn_check);
        gfCheck = (KzTintableImageView)findViewById(R.id.gf_check);
        controllerCheck = (KzTintableImageView)findViewById(R.id.controller_check);
        gaCheck = (KzTintableImageView)findViewById(R.id.ga_check);
        publishCheck = (KzTintableImageView)findViewById(R.id.publish_check);
        rankCheck = (KzTintableImageView)findViewById(R.id.rank_check);
        downloadCheck = (KzTintableImageView)findViewById(R.id.download_check);
        networkText = (KzTextView)findViewById(R.id.network_text);
        vpnText = (KzTextView)findViewById(R.id.vpn_text);
        gfText = (KzTextView)findViewById(R.id.gf_text);
        gaText = (KzTextView)findViewById(R.id.ga_text);
        chineseText = (KzTextView)findViewById(R.id.chinese_text);
        controllerText = (KzTextView)findViewById(R.id.controller_text);
        publishText = (KzTextView)findViewById(R.id.publish_text);
        rankText = (KzTextView)findViewById(R.id.rank_text);
        downloadText = (KzTextView)findViewById(R.id.download_text);
        networkWrap = (LinearLayout)findViewById(R.id.network_wrap);
        vpnWrap = (LinearLayout)findViewById(R.id.vpn_wrap);
        gfWrap = (LinearLayout)findViewById(R.id.gf_wrap);
        gaWrap = (LinearLayout)findViewById(R.id.ga_wrap);
        chineseWrap = (LinearLayout)findViewById(R.id.chinese_wrap);
        controllerWrap = (LinearLayout)findViewById(R.id.controller_wrap);
        publishWrap = (LinearLayout)findViewById(R.id.publish_wrap);
        rankWrap = (LinearLayout)findViewById(R.id.rank_wrap);
        downloadWrap = (LinearLayout)findViewById(R.id.download_wrap);
        chineseCheck.setOnClickListener(this);
        networkCheck.setOnClickListener(this);
        vpnCheck.setOnClickListener(this);
        gfCheck.setOnClickListener(this);
        controllerCheck.setOnClickListener(this);
        gaCheck.setOnClickListener(this);
        publishCheck.setOnClickListener(this);
        rankCheck.setOnClickListener(this);
        downloadCheck.setOnClickListener(this);
        networkText.setOnClickListener(this);
        vpnText.setOnClickListener(this);
        gfText.setOnClickListener(this);
        gaText.setOnClickListener(this);
        chineseText.setOnClickListener(this);
        controllerText.setOnClickListener(this);
        publishText.setOnClickListener(this);
        rankText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        networkWrap.setOnClickListener(this);
        vpnWrap.setOnClickListener(this);
        gfWrap.setOnClickListener(this);
        gaWrap.setOnClickListener(this);
        chineseWrap.setOnClickListener(this);
        controllerWrap.setOnClickListener(this);
        publishWrap.setOnClickListener(this);
        rankWrap.setOnClickListener(this);
        downloadWrap.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Inflates into this view, then reads each flag from the filter model by its key and mirrors
     * it on the matching check icon.
     */
    private void setup() {
        inflate(getContext(), R.layout.view_category_filter, this);
        bindViews();
        noNeedNet = filter.isKey("no_need_net");
        noVpn = filter.isKey("no_vpn");
        noGoogleFrame = filter.isKey("no_google_frame");
        noGoogleAccount = filter.isKey("no_google_account");
        chineseOnly = filter.isKey("is_chinese");
        controllerFilter = filter.isKey("controller");
        networkCheck.setSelected(noNeedNet);
        vpnCheck.setSelected(noVpn);
        gfCheck.setSelected(noGoogleFrame);
        gaCheck.setSelected(noGoogleAccount);
        chineseCheck.setSelected(chineseOnly);
        controllerCheck.setSelected(controllerFilter);
        // If this string matches none of the first three display entries, no order check is shown
        // selected.
        orderDisplay = order.mOrderDisplay;
        updateOrderChecks();
    }

    /**
     * Writes every flag back under the same keys setup read, plus the chosen order; unchanged
     * values are written too.
     */
    public void saveFilters() {
        filter.update("is_chinese", chineseOnly);
        filter.update("no_google_frame", noGoogleFrame);
        filter.update("no_google_account", noGoogleAccount);
        filter.update("no_vpn", noVpn);
        filter.update("no_need_net", noNeedNet);
        filter.update("controller", controllerFilter);
        order.update(orderDisplay);
    }

    /**
     * Acts as a single choice: only the entry equal to orderDisplay is selected.
     * order.mOrderDisplayList needs at least three entries, with index 0 driving publishCheck, 1
     * rankCheck and 2 downloadCheck.
     */
    private void updateOrderChecks() {
        publishCheck.setSelected(orderDisplay.equals(order.mOrderDisplayList.get(0)));
        rankCheck.setSelected(orderDisplay.equals(order.mOrderDisplayList.get(1)));
        downloadCheck.setSelected(orderDisplay.equals(order.mOrderDisplayList.get(2)));
    }

    @Override
    public void onClick(View v) {
        // Filter rows flip their flag, while order rows set orderDisplay and refresh all three
        // order checks. Example: tapping the rank text while publish is chosen sets orderDisplay
        // to entry 1, clears publishCheck and selects rankCheck.
        switch(v.getId()) {
            case R.id.controller_check:
            case R.id.controller_text:
            case R.id.controller_wrap: {
                controllerFilter = !controllerFilter;
                controllerCheck.setSelected(controllerFilter);
                break;
            }
            case R.id.chinese_check:
            case R.id.chinese_text:
            case R.id.chinese_wrap: {
                chineseOnly = !chineseOnly;
                chineseCheck.setSelected(chineseOnly);
                break;
            }
            case R.id.ga_check:
            case R.id.ga_text:
            case R.id.ga_wrap: {
                noGoogleAccount = !noGoogleAccount;
                gaCheck.setSelected(noGoogleAccount);
                break;
            }
            case R.id.gf_check:
            case R.id.gf_text:
            case R.id.gf_wrap: {
                noGoogleFrame = !noGoogleFrame;
                gfCheck.setSelected(noGoogleFrame);
                break;
            }
            case R.id.vpn_check:
            case R.id.vpn_text:
            case R.id.vpn_wrap: {
                noVpn = !noVpn;
                vpnCheck.setSelected(noVpn);
                break;
            }
            case R.id.network_check:
            case R.id.network_text:
            case R.id.network_wrap: {
                noNeedNet = !noNeedNet;
                networkCheck.setSelected(noNeedNet);
                break;
            }
            case R.id.publish_check:
            case R.id.publish_text:
            case R.id.publish_wrap: {
                orderDisplay = order.mOrderDisplayList.get(0);
                updateOrderChecks();
                break;
            }
            case R.id.rank_check:
            case R.id.rank_text:
            case R.id.rank_wrap: {
                orderDisplay = order.mOrderDisplayList.get(1);
                updateOrderChecks();
                break;
            }
            case R.id.download_check:
            case R.id.download_text:
            case R.id.download_wrap: {
                orderDisplay = order.mOrderDisplayList.get(2);
                updateOrderChecks();
                break;
            }
        }
    }

    /**
     * These initializers run right after super() in the constructor and before setup, so they do
     * not overwrite the values setup reads from the filter.
     */
    boolean noNeedNet = false;
    boolean noVpn = false;
    boolean noGoogleFrame = false;
    boolean noGoogleAccount = false;
    boolean chineseOnly = false;
    boolean controllerFilter = false;
    /**
     * Models written by saveFilters; both are set in the constructor.
     */
    ModelCategoryFilter filter;
    ModelCategoryOrder order;
}
