/*
 * Shows a forum thread with up to three images in a feed. The constructor finds the views,
 * computes a fixed 16:9 image area from the parent width and wires five optional click callbacks
 * that read the envelope kept by the latest bind. Bind fills the header, title, description, first
 * tag and counts, collects usable image URLs, and passes them to showImages. showImages rebuilds
 * the image layout only when the shown count changes, then loads or clears each image view.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.feeds.viewholder.FeedFromView;
import com.netease.gamecenter.view.RCRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import rx.functions.Action2;

public class ThreadImageViewHolder extends FeedItemViewHolder {

	/**
	 * Each field may be null; a click whose action is missing does nothing.
	 */
	public static class Callbacks {
		public Action2<DataEnvelope, View> onItemClick;
		public Action2<UnknowData, View> onSourceClick;
		public Action2<ThreadInfo2, View> onCommentClick;
		public Action2<DataEnvelope, View> onSupportClick;
		public Action2<DataEnvelope, View> onOptionsClick;
	}

	/**
	 * Both sizes are converted to pixels once, when the class is loaded.
	 */
	private static final int cornerRadius = ScreenUtils.dipToPx(10.0f);
	private static final int imageGap = DensityUtil.dipToPx(4);

	protected Callbacks callbacks;
	private DataEnvelope item;
	private FeedFromView fromView;
	private TextView titleView;
	private TextView descView;
	private TextView groupNameView;
	private View commentGroup;
	private TextView commentCountView;
	private View supportGroup;
	private TextView supportCountView;
	private View optionsButton;

	private View imageContainer;
	private RCRelativeLayout imageLayout1;
	private RCRelativeLayout imageLayout2;
	private RCRelativeLayout imageLayout3;
	private SimpleDraweeView imageView1;
	private SimpleDraweeView imageView2;
	private SimpleDraweeView imageView3;
	private TextView imageCountView;

	private int imageWidth;
	private int imageHeight;
	/**
	 * Number of image slots the current layout is built for, from 0 to 3; -1 means no layout has
	 * been applied yet.
	 */
	private int imageCount;

	public ThreadImageViewHolder(final View parent, final View view, final Callbacks callbacks) {
		super(view);
		this.callbacks = callbacks;

		// Starting at -1 makes the first showImages call build a layout for any count, including
		// 0.
		imageCount = -1;

		fromView = (FeedFromView) view.findViewById(R.id.from);
		titleView = (TextView) view.findViewById(R.id.title);
		descView = (TextView) view.findViewById(R.id.desc);
		groupNameView = (TextView) view.findViewById(R.id.group_name);
		commentGroup = view.findViewById(R.id.comment_group);
		commentCountView = (TextView) view.findViewById(R.id.comment_count);
		supportGroup = view.findViewById(R.id.support_group);
		supportCountView = (TextView) view.findViewById(R.id.support_count);
		optionsButton = view.findViewById(R.id.btn_options);

		imageContainer = view.findViewById(R.id.layout1);
		imageLayout1 = (RCRelativeLayout) view.findViewById(R.id.rc_layout1);
		imageLayout2 = (RCRelativeLayout) view.findViewById(R.id.rc_layout2);
		imageLayout3 = (RCRelativeLayout) view.findViewById(R.id.rc_layout3);
		imageView1 = (SimpleDraweeView) view.findViewById(R.id.imageView1);
		imageView2 = (SimpleDraweeView) view.findViewById(R.id.imageView2);
		imageView3 = (SimpleDraweeView) view.findViewById(R.id.imageView3);
		imageCountView = (TextView) view.findViewById(R.id.textView1);

		ImageUtils.tintWithMask(imageView1);
		ImageUtils.tintWithMask(imageView2);
		ImageUtils.tintWithMask(imageView3);

		// Example: a parent 1080 px wide and 30 px container margins give imageWidth 1020 and
		// imageHeight 1020 * 9 / 16 = 573. These stay fixed for the holder's life, which is why
		// showImages can skip re-sizing when the count repeats.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageContainer.getLayoutParams();
		imageWidth = parent.getWidth() - layoutParams.leftMargin - layoutParams.rightMargin;
		imageHeight = imageWidth * 9 / 16;

		optionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callbacks != null && callbacks.onOptionsClick != null) {
					callbacks.onOptionsClick.call(item, view);
				}
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callbacks != null && callbacks.onItemClick != null) {
					callbacks.onItemClick.call(item, view);
				}
			}
		});

		fromView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callbacks != null && callbacks.onSourceClick != null) {
					callbacks.onSourceClick.call(item.from, view);
				}
			}
		});

		commentGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callbacks != null && callbacks.onCommentClick != null) {
					ThreadInfo2 info = (ThreadInfo2) item.data.data;
					callbacks.onCommentClick.call(info, view);
				}
			}
		});

		supportGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A failed login check stops here, so neither the animation, the count change nor
				// the callback runs.
				if (!LoginGuard.checkLogin((Activity)supportGroup.getContext(), 22)) {
					return;
				}
				if (callbacks != null && callbacks.onSupportClick != null) {
					ThreadInfo2 info = (ThreadInfo2) item.data.data;
					// Both scales go 1, 2, 1 together over 200 ms, a brief pulse of the count.
					ObjectAnimator animatorX = ObjectAnimator.ofFloat(supportCountView, "scaleX", 1.0f, 2.0f, 1.0f);
					ObjectAnimator animatorY = ObjectAnimator.ofFloat(supportCountView, "scaleY", 1.0f, 2.0f, 1.0f);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(animatorX).with(animatorY);
					animSet.setDuration(200);
					animSet.start();
					// The count is raised in the payload and shown before the callback runs, so a
					// later bind of the same payload keeps the new value.
					info.supportCount++;
					supportCountView.setText(StringUtils2.formatCount(info.supportCount));
					callbacks.onSupportClick.call(item, view);
				}
			}
		});
	}

	public static int getLayoutId() {
		return R.layout.item_feed_image_thread;
	}


	@Override
	public void bind(DataEnvelope item, Object... args) {
		this.item = item;
		ThreadInfo2 info = (ThreadInfo2) item.data.data;
		int count = info.images.size();
		fromView.setFromAndSource(item.from, item.source);
		titleView.setText(info.title);
		// Without images the description gets three lines instead of two.
		if (TextUtils.isEmpty(info.desc)) {
			descView.setVisibility(View.GONE);
		} else {
			descView.setVisibility(View.VISIBLE);
			if (count == 0) {
				descView.setMaxLines(3);
			} else {
				descView.setMaxLines(2);
			}
			descView.setText(info.desc);
		}

		if (info.tags == null || info.tags.size() <= 0) {
			// INVISIBLE rather than GONE keeps the tag's space in the row.
			groupNameView.setVisibility(View.INVISIBLE);
		} else {
			groupNameView.setVisibility(View.VISIBLE);
			groupNameView.setText(info.tags.get(0).name);
		}

		commentCountView.setText(StringUtils2.formatCount(info.commentCount));
		supportCountView.setText(StringUtils2.formatCount(info.supportCount));

		// Any non-empty list goes through collectImageUrls; an empty one becomes a new empty list.
		List<String> images = (count == 0 ? new ArrayList<String>() : (count == 1 ? collectImageUrls(info.images) : (count == 2 ? collectImageUrls(info.images) : collectImageUrls(info.images))));
		showImages(images);
	}

	/**
	 * Keeps each URL that is non-empty and starts with "http", in order; a value starting with
	 * "https" passes while a relative path is dropped, so the result can be shorter than the
	 * input.
	 */
	private List<String> collectImageUrls(List<ImageFile> files) {
		ArrayList<String> images = new ArrayList<>();
		for (ImageFile file : files) {
			String url = file.getUrl();
			if (!url.isEmpty() && url.startsWith("http")) {
				images.add(url);
			}
		}
		return images;
	}

	/**
	 * Works in two passes: the first sets visibility, corner radii and sizes only when the capped
	 * count differs from imageCount, and the second loads an image into every used slot and clears
	 * the rest.
	 */
	@SuppressWarnings("SuspiciousNameCombination")
	private void showImages(@Nonnull List<String> images) {
		int size = images.size();

		// The label shows the uncapped count, so five URLs still read as five even though only
		// three are drawn.
		imageCountView.setText(String.format(Locale.getDefault(), "%d图", size));

		if (size > 3) {
			size = 3;
		}
		// The sizes depend only on the fixed imageWidth and imageHeight, so an unchanged count
		// means the existing layout already fits.
		if (size != imageCount) {
			imageCount = size;
			FrameLayout.LayoutParams layoutParams;
			switch (size) {
			case 0:
				imageContainer.setVisibility(View.GONE);
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageCountView.setVisibility(View.GONE);
				break;
			case 1:
				imageContainer.setVisibility(View.VISIBLE);
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageCountView.setVisibility(View.GONE);
				imageLayout1.setCornersRadii(cornerRadius);
				FrameLayout.LayoutParams singleLayoutParams = (FrameLayout.LayoutParams) imageView1.getLayoutParams();
				singleLayoutParams.width = imageWidth;
				// Resets the gap that the two-image and three-image layouts put to the right of
				// the first image.
				singleLayoutParams.rightMargin = 0;
				singleLayoutParams.height = imageHeight;
				imageView1.setLayoutParams(singleLayoutParams);
				break;
			case 2:
				imageContainer.setVisibility(View.VISIBLE);
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView3.setVisibility(View.GONE);
				imageCountView.setVisibility(View.GONE);
				imageLayout1.setCornersRadii(cornerRadius, 0.0f, 0.0f, cornerRadius);
				layoutParams = (FrameLayout.LayoutParams) imageView1.getLayoutParams();
				// Example: with imageWidth 1020 and a 12 px gap, each half is (1020 - 12) / 2 =
				// 504 px, and 504 + 12 + 504 fills 1020.
				layoutParams.width = (imageWidth - imageGap) / 2;
				layoutParams.height = imageHeight;
				layoutParams.rightMargin = imageGap;
				imageView1.setLayoutParams(layoutParams);
				imageLayout2.setCornersRadii(0.0f, cornerRadius, cornerRadius, 0.0f);
				layoutParams = (FrameLayout.LayoutParams) imageView2.getLayoutParams();
				layoutParams.width = (imageWidth - imageGap) / 2;
				layoutParams.height = imageHeight;
				// Clears the bottom gap that the three-image layout gives the second image.
				layoutParams.bottomMargin = 0;
				imageView2.setLayoutParams(layoutParams);
				break;
			case 3:
				imageContainer.setVisibility(View.VISIBLE);
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView3.setVisibility(View.VISIBLE);
				imageCountView.setVisibility(View.VISIBLE);
				imageLayout1.setCornersRadii(cornerRadius, 0.0f, 0.0f, cornerRadius);
				layoutParams = (FrameLayout.LayoutParams) imageView1.getLayoutParams();
				// The first image is a square as tall as the whole area, for example 573 by 573.
				layoutParams.width = imageHeight;
				layoutParams.height = imageHeight;
				layoutParams.rightMargin = imageGap;
				imageView1.setLayoutParams(layoutParams);
				imageLayout2.setCornersRadii(0.0f, cornerRadius, 0.0f, 0.0f);
				layoutParams = (FrameLayout.LayoutParams) imageView2.getLayoutParams();
				// Example: 1020 - 12 - 573 = 435 px wide, and each of the two stacked images is
				// (573 - 12) / 2 = 280 px tall, so 280 + 12 + 280 comes to 572 after rounding
				// down.
				layoutParams.width = imageWidth - imageGap - imageView1.getLayoutParams().width;
				layoutParams.height = (imageHeight - imageGap) / 2;
				layoutParams.bottomMargin = imageGap;
				imageView2.setLayoutParams(layoutParams);
				imageLayout3.setCornersRadii(0.0f, 0.0f, cornerRadius, 0.0f);
				layoutParams = (FrameLayout.LayoutParams) imageView3.getLayoutParams();
				layoutParams.width = (imageWidth - imageGap - imageView1.getLayoutParams().width);
				layoutParams.height = (imageHeight - imageGap) / 2;
				imageView3.setLayoutParams(layoutParams);
				break;
			}
		}

		// Runs on every bind, even when the layout was kept, since the URLs change with each item.
		switch (size) {
		case 0:
			imageView1.setImageURI((Uri)null);
			imageView2.setImageURI((Uri)null);
			imageView3.setImageURI((Uri)null);
			break;
		case 1:
			// The URL is passed along with the view's current layout params, so this must run
			// after the sizes above are set.
			FrescoImageLoader.loadImage(imageView1, ImageUrlBuilder.appendSizedImageOp(images.get(0), imageView1.getLayoutParams()));
			// Unused slots are cleared so a reused holder keeps no older images in hidden views.
			imageView2.setImageURI((Uri)null);
			imageView3.setImageURI((Uri)null);
			break;
		case 2:
			FrescoImageLoader.loadImage(imageView1, ImageUrlBuilder.appendSizedImageOp(images.get(0), imageView1.getLayoutParams()));
			FrescoImageLoader.loadImage(imageView2, ImageUrlBuilder.appendSizedImageOp(images.get(1), imageView2.getLayoutParams()));
			imageView3.setImageURI((Uri)null);
			break;
		case 3:
			FrescoImageLoader.loadImage(imageView1, ImageUrlBuilder.appendSizedImageOp(images.get(0), imageView1.getLayoutParams()));
			FrescoImageLoader.loadImage(imageView2, ImageUrlBuilder.appendSizedImageOp(images.get(1), imageView2.getLayoutParams()));
			FrescoImageLoader.loadImage(imageView3, ImageUrlBuilder.appendSizedImageOp(images.get(2), imageView3.getLayoutParams()));
			break;
		}
	}
}
