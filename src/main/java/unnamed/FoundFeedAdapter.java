/*
 * Fills a RecyclerView with post cards showing the author, the title, a support count and one of
 * three layouts: a video, a cover image sized from its aspect ratio, or the body text. Tapping a
 * card opens the post, and tapping the name opens the author's page, each through a routed URL.
 * Tapping support raises the count at once and sends a request whose failure rolls the count back.
 * The adapter-wide liking flag lets only one such request run at a time. createItemHolder sets
 * coverWidth and each holder constructor replaces videoState, and bindItem reads both.
 */
package unnamed;

import com.netease.ypw.android.business.anim.LottieAnimator;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.domain.model.ThreadLifeInfo;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.SquareCoverVideoView;
import com.netease.ypw.android.business.anim.LottieAnimator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FoundFeedAdapter extends RecyclerView.Adapter{
    /**
     * Starts empty and is replaced, not copied, by setItems, which ignores null, so it is never
     * null.
     */
    private List<ThreadInfo2> items =new ArrayList<>();
    private Context context;
    /**
     * Cover width in pixels, set when a holder is created and read by bindItem to size image
     * covers.
     */
    private int coverWidth;
    /**
     * Replaced by every FeedItemHolder constructor, so binds pass the builder of the most recently
     * created holder.
     */
    private VideoPlayerBuilder videoState;
    private boolean liking = false;

    public FoundFeedAdapter(Context context){
        this.context=context;
    }
    public void setItems(List<ThreadInfo2> items,int offset){
        // A null list leaves the current items in place.
        if (items == null) return;
        if (offset==0) notifyDataSetChanged();
        this.items=items;
        notifyDataSetChanged();
    }
    public FeedItemHolder createItemHolder(ViewGroup parent, int position){
        View view=LayoutInflater.from(context).inflate(R.layout.item_found_feed,parent,false);
        // Half the screen after 32dp is taken off. On a 1080px screen where 32dp is 96px, this
        // gives (1080 - 96) / 2 = 492.
        coverWidth =(ScreenUtils.screenWidth - ScreenUtils.dipToPx(32.0f))/2;
        return new FeedItemHolder(view);
    }

    /**
     * Each content branch sets the visibility of the cover, video and body views, because a
     * recycled holder may still carry the previous item's layout.
     */
    public void bindItem(FeedItemHolder holder, @SuppressLint("RecyclerView") final int position){
        final ThreadInfo2 item = items.get(position);
        FrescoImageLoader.loadImage(holder.avatarView,item.user.avatar);
        holder.nameView.setText(item.user.nickname);
        //标题
        holder.titleView.setText(item.title);
        //描述
        holder.contentView.setText(item.desc);
        //喜欢
        holder.countView.setText(formatCount(item.supportCount));
        //视频
        if (item.videos != null && item.videos.size()>0){
            // A video outranks images; video posts hide the cover and the body and use the smaller
            // title style.
            holder.videoView.setVisibility(View.VISIBLE);
            holder.coverImage.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.SizeC));
            holder.titleView.setTextAppearance(context,R.style.Body);
            VideoCoverLoader.bindVideo(item, holder.videoView,videoState);
        }
        //图片
        else if (item.images != null && item.images.size()>0){

            ViewGroup.LayoutParams para = holder.coverImage.getLayoutParams();
            // A missing width or height falls back to a square cover.
            if (item.images.get(0).height==0||item.images.get(0).width==0){
                para.height=coverWidth;
            }else {
                // Rate is height over width. With coverWidth 492, an 800x1000 image gives 1.25 and
                // a height of 615, and a 1000x2000 image is capped at 492 * 16 / 9 = 874.
                float rate = (float)item.images.get(0).height/(float)item.images.get(0).width;
                if (rate>=1.7777778f){ //设置封面图最大16:9
                    para.height=(coverWidth*16)/9;
                }else if (rate<=0.5625f){ //设置封面图最大9:16
                    // The division runs before the multiplication, so a 2000x500 image with
                    // coverWidth 492 gets 492 / 16 = 30, then 30 * 9 = 270.
                    para.height=(coverWidth/16)*9;
                }else {
                    para.height=(int)(rate*coverWidth);
                }
            }
            holder.coverImage.setLayoutParams(para);
            RoundingParams rounding = new RoundingParams();
            // Only the top-left and top-right corners are rounded; the bottom corners stay square.
            rounding.setCornersRadii(ScreenUtils.dipToPx(10.0f),ScreenUtils.dipToPx(10.0f),0,0);
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).build();
            hierarchy.setRoundingParams(rounding);
            holder.coverImage.setHierarchy(hierarchy);
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.SizeC));
            holder.titleView.setTextAppearance(context,R.style.Body);
            FrescoImageLoader.loadImage(holder.coverImage, ImageUrlBuilder.applyImageStyle(item.images.get(0).getUrl(), 12,item.images.get(0).width,item.images.get(0).height));
        }
        //无图
        else {
            // With no media the body text shows and the title takes the larger bold style.
            holder.coverImage.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.SizeD));
            holder.titleView.setTextAppearance(context,R.style.BoldBody);
        }
        // Listeners are set on each bind and capture this item, so a recycled holder opens the
        // post it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url= UrlRoutes.activityLink("post_detail").addIntParam("thread_id",item.id).build();
                Navigator.open(v.getContext(), url);
            }
        });
        holder.supportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing more happens unless LoginGuard.checkLogin returns true.
                if (LoginGuard.checkLogin((Activity) context, 22)) {
                    // A tap made while a support request is in flight is ignored.
                    if (liking) return;
                    // Support needs a positive credit balance, which this code does not change.
                    if (AccountManager.getCurrentUser().credits > 0) {
                        // The count is raised locally before the request. A failed request changes
                        // it back, and it is shown here without the "k" formatting.
                        items.get(position).supportCount += 1;
                        holder.countView.setText(String.valueOf(items.get(position).supportCount));
                        NotificationPopup.showNotification((Activity) context, "感谢投币支持作者");
                        // supportThread checks liking again, but the early return above already
                        // guarantees it is false here.
                        supportThread(item);
                        // The end listener set in FeedItemHolder hides the animation again.
                        holder.supportAnimation.playAnimation();
                        holder.supportAnimation.setVisibility(View.VISIBLE);
                    } else {
                        NotificationPopup.showError((Activity) context, "Yo币不足");
                    }
                }
            }
        });
        //昵称
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlRoutes.activityLink("personal_homepage")
                        .addIntParam("uid", item.user.id)
                        .build();
                Navigator.open(v.getContext(), url);
            }
        });
    }

    /**
     * One flag covers the whole adapter, so only one support request runs at a time across all
     * items. Taps made while a request is in flight are ignored by the click handler.
     */
    private void supportThread(final ThreadInfo2 item) {
        if (!liking) {
            liking = true;
            // The request runs on the io scheduler and both callbacks run on the main thread, so
            // liking and the counts change only on the UI thread.
            ApiService.getInstance().threadDataSource.addLife(item.id, new CreditInfo())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1() {
                                @Override
                                public void call(Object info) {onSuccess((ThreadLifeInfo)info);}

                                // Success only clears the flag; the locally raised count stays as
                                // shown.
                                public void onSuccess(ThreadLifeInfo info){liking=false;}},
                            new Action1() {
                                @Override
                                public void call(Object throwable) {onError((Throwable)throwable);}

                                public void onError(Throwable e){
                                    liking=false;
                                    // The item captured at bind time is lowered, and
                                    // notifyDataSetChanged rebinds so the count goes through
                                    // formatCount again.
                                    item.supportCount -= 1;
                                    notifyDataSetChanged();
                                    NotificationPopup.showError((Activity) context, "投币失败");
                                }});
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createItemHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final @SuppressLint("RecyclerView") int position) {
        bindItem((FeedItemHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private String formatCount(int count){
        // Counts above 999 show thousands to one decimal: 1234 gives "1.2k", 15600 gives "15.6k",
        // while 999 stays "999".
        if (count>999){
            DecimalFormat df = new DecimalFormat("0.0");
            double result = count/1000.0;
            return df.format(result) + "k";
        } else {
            return String.valueOf(count);
        }
    }

    class FeedItemHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView coverImage;
        private  SquareCoverVideoView videoView;
        private TextView titleView;
        private TextView contentView;
        private TextView countView;
        private KzTextView nameView;
        private SimpleDraweeView avatarView;
        private LinearLayout supportLayout;
        private LottieAnimator supportAnimation;
        public FeedItemHolder(View itemView) {
            super(itemView);
            coverImage=(SimpleDraweeView) itemView.findViewById(R.id.feed_image);
            videoView= (SquareCoverVideoView) itemView.findViewById(R.id.video_view);
            titleView=(TextView) itemView.findViewById(R.id.tv_feed_title);
            contentView=(TextView) itemView.findViewById(R.id.tv_feed_content);
            countView=(TextView) itemView.findViewById(R.id.tv_num);
            avatarView=(SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
            nameView=(KzTextView) itemView.findViewById(R.id.user_name);
            supportLayout=(LinearLayout) itemView.findViewById(R.id.ll_support);
            supportAnimation=(LottieAnimator) itemView.findViewById(R.id.lottie_support_yobi);
            ImageUtils.tintWithMask(coverImage);
            ImageUtils.tintWithMask(avatarView);
            videoState = new VideoPlayerBuilder();
            // Hides the animation once it ends, undoing the VISIBLE set by the support tap.
            supportAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    supportAnimation.setVisibility(View.GONE);
                }
            });
        }
    }

}
