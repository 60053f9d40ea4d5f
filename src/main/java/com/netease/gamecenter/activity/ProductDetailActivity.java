/*
 * Shows one shop product, fetched by the id passed in the launching intent, and lets the user
 * exchange it for Yo coins. onCreate binds the views and starts an asynchronous load. When the
 * load succeeds the product is stored and refreshViews fills every view, computes the exchange
 * cost and sets the buy button state. The buy click reads the same stored product and cost to
 * build an Order for OrderActivity. BannerAdapter reads the product's image list and repeats it
 * across many pages so the banner seems endless.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.account.LoginActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Order;
import com.netease.gamecenter.data.Product;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.LevelView;
import com.netease.gamecenter.view.ViewPagerIndicator;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.DialogUtils;
import unnamed.DrawableUtils;
import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.LogManager;

public class ProductDetailActivity extends SecondaryBaseActivity implements LoadingCallbacks.LoadListener {

    /**
     * Taken from the "pid" intent extra, or -1 when the extra is missing.
     */
    int productId;

    private View backButton;
    private ViewPager bannerPager;
    private ViewPagerIndicator bannerIndicator;
    private ImageView tagImage;
    private LevelView levelView;
    private TextView levelText;
    private TextView stockText;
    private TextView limitLabel;
    private TextView warnText;
    private TextView descriptionText;
    private SimpleDraweeView contentImage;
    private TextView priceText;
    private TextView originPriceText;
    private TextView buyButton;

    /**
     * Stays null until the request succeeds, so the click listener and refreshViews both check it
     * before use.
     */
    private Product product;
    private BannerAdapter bannerAdapter;

    /**
     * One listener serves both the app bar back icon and the buy button, telling them apart by
     * view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton)
                ProductDetailActivity.this.onBackPressed();
            if (v == buyButton) {
                // An order is only built once the product has loaded and the current user has a
                // formal account; in any other case, including a product still loading, a dialog
                // offers to go to login and bind the account.
                if (product != null && AccountManager.getCurrentUser().isFormalAccount()) {
                    Order order = new Order();
                    order.product = product;
                    order.quantity = 1;
                    // The cost comes from refreshViews, which always runs right after product is
                    // set, so it is already computed by the time product is non-null here.
                    order.cost = exchangeCost;
                    order.pid = product.id;

                    Intent intent = new Intent(ProductDetailActivity.this, OrderActivity.class);
                    intent.putExtra("order", order);
                    ProductDetailActivity.this.startActivity(intent);
                } else {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginActivity.startLoginActivity(ProductDetailActivity.this);
                        }
                    };
                    DialogUtils.showPositiveDialog("为了您的账户安全，请先绑定账号", ProductDetailActivity.this, "前往绑定", listener);
                }
            }
        }
    };
    /**
     * Stays -1 until refreshViews computes the discounted price.
     */
    private int exchangeCost = -1;

    @Override
    public String getScreenName() {
        return "product_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the id is already set while the base class runs its own
        // setup.
        productId = getIntent().getIntExtra("pid", -1);
        super.onCreate(savedInstanceState);

        getZone().addProperties("product_id", productId);
        setContentView(R.layout.activity_product_detail);
        initAppBar(R.id.activity_product_detail_appbar, DrawableUtils.getTintedDrawableById(
                R.drawable.icon_72_goback, R.color.ColorIconSecondary), "", null, null, null, null);
        // The icon created by initAppBar acts as the back button.
        backButton = appBarIcon;
        backButton.setOnClickListener(clickListener);

        bannerIndicator = (ViewPagerIndicator) findViewById(R.id.activity_product_detail_indicator);
        bannerPager = (ViewPager) findViewById(R.id.activity_product_detail_banner);
        tagImage = (ImageView) findViewById(R.id.activity_product_detail_tag);
        ImageUtils.tintWithMask(tagImage);
        levelView = (LevelView) findViewById(R.id.activity_product_detail_level);
        levelText = (TextView) findViewById(R.id.activity_product_detail_level_text);
        stockText = (TextView) findViewById(R.id.activity_product_detail_stock);
        limitLabel = (TextView) findViewById(R.id.activity_product_detail_limit_label);
        warnText = (TextView) findViewById(R.id.activity_product_detail_warn);
        descriptionText = (TextView) findViewById(R.id.activity_product_detail_description);
        descriptionText.setTypeface(AppContext.getInstance().defaultFont);
        contentImage = (SimpleDraweeView) findViewById(R.id.activity_product_detail_img);
        priceText = (TextView) findViewById(R.id.activity_product_detail_price);
        originPriceText = (TextView) findViewById(R.id.activity_product_detail_origin_price);
        // Shows the original price struck through, next to the discounted price.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        buyButton = (TextView) findViewById(R.id.activity_product_detail_buy);
        buyButton.setOnClickListener(clickListener);

        bannerAdapter = new BannerAdapter();
        bannerPager.setAdapter(bannerAdapter);

        // Do the loading
        loadProduct();
        // The request is subscribed on the io scheduler and delivered on the main thread, so its
        // result can only arrive after this loading view is shown.
        showLoadingView(this);
    }

    /**
     * Requests the product on an io thread and handles the result on the main thread.
     * bindToLifecycle ties the subscription to this activity's lifecycle. On success the loading
     * view closes, the product is stored and the views refresh. Errors go to LoadingErrorHandler
     * with the loading view.
     */
    private void loadProduct() {

        ApiService.getInstance().api.getProductDetail(productId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .compose(this.<Product>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Product>() {
                    @Override
                    public void call(Product product) {
                        LogManager.logError("success");
                        ProductDetailActivity.this.closeLoadingView();
                        ProductDetailActivity.this.product = product;
                        ProductDetailActivity.this.refreshViews();
                    }
                }, new LoadingErrorHandler(loadingView));
    }

    /**
     * Called through the LoadListener passed to showLoadingView; it repeats the same request.
     */
    @Override
    public void onReload() {
        loadProduct();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void refreshViews() {
        if (product == null)
            return;

        // The indicator is attached only once the product exists, so it sees the real image count.
        bannerIndicator.setViewPager(bannerPager);
        if (product.images != null && product.images.size() > 1)
            bannerIndicator.setVisibility(View.VISIBLE);
        else
            bannerIndicator.setVisibility(View.INVISIBLE);
        // The adapter reads product directly, so this notify makes it rebuild the pages for the
        // new image list.
        bannerAdapter.notifyDataSetChanged();
        // start in the middle of the looped pages so the banner can scroll both ways
        if (bannerAdapter.getCount() > 1)
            bannerPager.setCurrentItem(bannerAdapter.getRealCount() * 100);

        // Integer arithmetic with discount as a percentage: price 250 and discount 85 give 21250 /
        // 100 = 212, with the fraction dropped.
        exchangeCost = product.price * product.discount / 100;

        appBarTitle.setText(product.name);

        // The new-product tag takes priority; the discount tag and original price appear only for
        // products that are not new and have a discount below 100.
        if (product.isNew)
            tagImage.setImageResource(R.drawable.xinpin_144);
        else {
            if (product.discount < 100) {
                tagImage.setImageResource(R.drawable.dazhe_144);
                originPriceText.setText(String.valueOf(product.price));
            }
        }
        // A negative required level leaves the level views unchanged.
        if (product.required_level >= 0) {
            levelView.setLevel(product.required_level, User.USER_TYPE_DEFAULT, true);
            levelText.setText(product.required_level + "级以上可兑换");
        }

        // A quota of zero or more shows how many items the user may still exchange; a negative
        // quota hides both the label and the warning.
        if (product.quota >= 0) {
            limitLabel.setVisibility(View.VISIBLE);
            warnText.setText("您还可兑换" + product.quota + "件");
        } else {
            warnText.setVisibility(View.GONE);
            limitLabel.setVisibility(View.GONE);
        }
        stockText.setText("库存:" + product.stock);
        // The description is parsed as HTML, and LinkMovementMethod makes its links clickable.
        descriptionText.setText(Html.fromHtml(product.description), TextView.BufferType.SPANNABLE);
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        priceText.setText(exchangeCost + " Yo币");

        if (product.content_img != null) {
            int h = product.content_img.height;
            int w = product.content_img.width;

            // Keeps the image's aspect ratio at the view's measured width: a 750×1500 image in a
            // view 1080 wide gets height 1500 × 1080 / 750 = 2160. A zero width or height skips
            // loading the image.
            if (h != 0 && w != 0) {
                int targetWidth = contentImage.getMeasuredWidth();
                int targetHeight = (h * targetWidth) / w;

                ViewGroup.LayoutParams params = contentImage.getLayoutParams();
                params.height = targetHeight;
                contentImage.setLayoutParams(params);

                contentImage.setVisibility(View.VISIBLE);

                FrescoImageLoader.loadImage(contentImage, product.content_img.getUrl());
            }
        } else
            contentImage.setVisibility(View.GONE);

        updateBuyButton();
    }

    /**
     * The checks run in order and the first one that fails sets the label, so a sold-out product
     * shows sold out even when credits or level are also too low.
     */
    private void updateBuyButton() {
        // check button state
        if (product.stock <= 0) {
            buyButton.setText("售罄");
            buyButton.setEnabled(false);
        } else if (AccountManager.getCurrentUser().credits < exchangeCost) {
            buyButton.setText("Yo币不足");
            buyButton.setEnabled(false);
        } else if (AccountManager.getCurrentUser().level < product.required_level) {
            buyButton.setText("等级不足");
            buyButton.setEnabled(false);
        } else if (product.quota == 0) {
            buyButton.setText("已达上限");
            buyButton.setEnabled(false);
        } else {
            buyButton.setText("立即兑换");
            buyButton.setEnabled(true);
        }
    }

    /**
     * Pages are views created on demand, one image per page, counted from the stored product's
     * image list.
     */
    public class BannerAdapter extends PagerAdapter implements ViewPagerIndicator.RealCountProvider {

        @Override
        public int getCount() {

            // Three images give 600 pages; one or zero images give just that many, so a single
            // image does not scroll.
            int realCount = getRealCount();

            // multiple images are repeated to emulate an endless banner
            if (realCount > 1)
                return realCount * 200;
            else
                return realCount;
        }

        @Override
        public int getRealCount() {
            // Zero when the product or its image list is null, which also makes getCount zero.
            return ProductDetailActivity.this.product == null || product.images == null ? 0 : product.images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView imageView = new SimpleDraweeView(ProductDetailActivity.this);
            ImageUtils.tintWithMask(imageView);
            GenericDraweeHierarchy hierarchy =
                    new GenericDraweeHierarchyBuilder(ProductDetailActivity.this.getResources())
                            .setFadeDuration(300)
                            .setPlaceholderImage(ProductDetailActivity.this.getResources().getDrawable(R.drawable.banner_loading), ScalingUtils.ScaleType.CENTER_CROP)
                            .setFailureImage(ProductDetailActivity.this.getResources().getDrawable(R.drawable.banner_loading), ScalingUtils.ScaleType.CENTER_CROP)
                            .build();
            imageView.setHierarchy(hierarchy);

            // Maps a looped page position back to an image index, using the middle page realCount
            // * 100 as index 0. With 3 images, position 301 gives 1 % 3 = 1, and position 298
            // gives -2, which Java's remainder keeps negative, so adding 3 makes it 1.
            int pos = 0;
            int realCount = getRealCount();
            // With a single image getCount is 1, so pos stays 0.
            if (getCount() > 1) {
                pos = (position - (getRealCount() * 100)) % realCount;
                if (pos < 0)
                    pos += realCount;
            }

            FrescoImageLoader.loadImage(imageView, product.images.get(pos).getUrl());
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
