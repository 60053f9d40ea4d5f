/*
 * Shows a promotion entry with a source header, title, close text and a 16:9 banner. The banner
 * height is fixed once in the constructor from the parent's width. Bind stores the envelope, so
 * the whole-item click and the close click can report the payload or the envelope to optional
 * callbacks.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.feeds.viewholder.FeedFromView;

import rx.functions.Action2;

public class PromotionViewHolder extends FeedItemViewHolder {

	public static class Callbacks {
		public TraceZoneProvider imageLoader;
		public Action2<UnknowData, View> onDataClick;
		public Action2<PromotionInfo, View> onPromotionClick;
		public Action2<DataEnvelope, View> onCloseClick;
	}

	private DataEnvelope item;
	private FeedFromView fromView;
	private TextView titleView;
	private View closeButton;
	private TextView closeText;
	private SimpleDraweeView banner;

	public PromotionViewHolder(View parent, View view, final Callbacks callbacks) {
		super(view);
		fromView = (FeedFromView) view.findViewById(R.id.from);
		titleView = (TextView) view.findViewById(R.id.title);
		closeButton = view.findViewById(R.id.btn_close);
		closeText = (TextView) view.findViewById(R.id.close_text);
		banner = (SimpleDraweeView) view.findViewById(R.id.banner);

		ImageUtils.tintWithMask(banner);

		// Example: a parent 1080 px wide with 30 px side margins gives a 1020 px width and 1020 *
		// 9 / 16 = 573 px height after integer division; a parent not yet laid out has width 0 and
		// yields a height of zero or less.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
		int imageWidth = parent.getWidth() - layoutParams.leftMargin - layoutParams.rightMargin;
		layoutParams.height =  imageWidth * 9 / 16;
		banner.setLayoutParams(layoutParams);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callbacks != null && callbacks.onPromotionClick != null) {
					// Uses the envelope from the latest bind, so its payload must be a
					// PromotionInfo.
					PromotionInfo data = (PromotionInfo)item.data.data;
					callbacks.onPromotionClick.call(data, view);
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callbacks != null && callbacks.onCloseClick != null) {
					callbacks.onCloseClick.call(item, view);
				}
			}
		});
	}

	public static int getLayoutId() {
		return R.layout.item_feed_promotion;
	}

	@Override
	public void bind(DataEnvelope item, Object... args) {
		this.item = item;
		if (item.from == null) {
			// With no from entry, the header uses a resource URI inside this app's package and a
			// fixed label.
			String fromIconUri = "android.resource://" + AppContext.getInstance().getPackageName() + "/2130837593";
			fromView.setRoundIcon(fromIconUri, 0, "吃我安利", item.source);
		} else {
			fromView.setFromAndSource(item.from, item.source);
		}

		PromotionInfo info = (PromotionInfo) item.data.data;
		titleView.setText(info.title);
		closeText.setText(info.closeDesc);
		if (info.banner != null) {
			FrescoImageLoader.loadImage(banner, info.banner.getUrl());
		} else {
			// Clearing the image keeps a reused holder from showing the previous promotion's
			// banner.
			banner.setImageURI((Uri)null);
		}
	}
}
