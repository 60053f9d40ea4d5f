/*
 * Shows a video thread in a feed: source header, title, first tag, comment and support counts, and
 * a cover video player. The constructor finds the views, rounds the player's corners and wires
 * five optional click callbacks that act on the envelope from the latest bind. Bind fills the
 * views and hands the payload to loadVideo. getVideoPlayer and configure give callers control of
 * this holder's player, and the item click passes the holder itself, so a handler can reach them.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.feeds.viewholder.FeedFromView;
import com.netease.gamecenter.view.RoundCornerCoverVideoView;
import com.netease.ypw.android.business.videoplayer.video.StandardVideoPlayer;

import rx.functions.Action2;
import rx.functions.Action3;

public class VideoViewHolder extends FeedItemViewHolder {

	public static class Callbacks {
		/**
		 * Receives the envelope, the clicked view and this holder.
		 */
		public Action3<DataEnvelope, View, VideoViewHolder> onItemClick;
		public Action2<UnknowData, View> onSourceClick;
		public Action2<ThreadInfo2, View> onCommentClick;
		public Action2<DataEnvelope, View> onSupportClick;
		public Action2<DataEnvelope, View> onOptionsClick;
	}

	protected Callbacks callbacks;
	private DataEnvelope item;
	protected FeedFromView fromView;
	protected TextView titleView;
	private RoundCornerCoverVideoView videoView;
	private TextView groupNameView;
	private View commentGroup;
	private TextView commentCountView;
	private View supportGroup;
	private TextView supportCountView;
	private View optionsButton;

	/**
	 * One per holder, created in the constructor and passed to VideoCoverLoader on every bind.
	 */
	private VideoPlayerBuilder playbackHelper;

	public VideoViewHolder(View view, final Callbacks callbacks) {
		super(view);
		this.callbacks = callbacks;

		playbackHelper = new VideoPlayerBuilder();

		fromView = (FeedFromView) view.findViewById(R.id.from);
		titleView = (TextView) view.findViewById(R.id.title);
		videoView = (RoundCornerCoverVideoView) view.findViewById(R.id.video_view);
		groupNameView = (TextView) view.findViewById(R.id.group_name);
		commentGroup = view.findViewById(R.id.comment_group);
		commentCountView = (TextView) view.findViewById(R.id.comment_count);
		supportGroup = view.findViewById(R.id.support_group);
		supportCountView = (TextView) view.findViewById(R.id.support_count);
		optionsButton = view.findViewById(R.id.btn_options);

		videoView.setCornersRadii(ScreenUtils.dipToPx(10.0f));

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
					// Qualifies this so the anonymous listener passes the holder, not itself.
					callbacks.onItemClick.call(item, view, VideoViewHolder.this);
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
				// The count pulses for 200 ms, rises by one in the payload and is shown before the
				// callback is told, so a later bind of the same payload keeps it.
				if (callbacks != null && callbacks.onSupportClick != null) {
					ObjectAnimator animatorX = ObjectAnimator.ofFloat(supportCountView, "scaleX", 1.0f, 2.0f, 1.0f);
					ObjectAnimator animatorY = ObjectAnimator.ofFloat(supportCountView, "scaleY", 1.0f, 2.0f, 1.0f);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(animatorX).with(animatorY);
					animSet.setDuration(200);
					animSet.start();
					ThreadInfo2 info = (ThreadInfo2) item.data.data;
					info.supportCount++;
					supportCountView.setText(StringUtils2.formatCount(info.supportCount));
					callbacks.onSupportClick.call(item, view);
				}
			}
		});
	}

	public static int getLayoutId() {
		return R.layout.item_feed_video_thread;
	}

	/**
	 * Returns the cover video view typed as StandardVideoPlayer.
	 */
	public StandardVideoPlayer getVideoPlayer() {
		return videoView;
	}

	/**
	 * Expects a ThreadInfo2 payload; the envelope is stored first so click handlers see this item.
	 */
	@Override
	public void bind(DataEnvelope item, Object... args) {
		this.item = item;

		ThreadInfo2 info = (ThreadInfo2) item.data.data;
		fromView.setFromAndSource(item.from, item.source);
		titleView.setText(info.title);

		if (info.tags == null || info.tags.size() <= 0) {
			// INVISIBLE keeps the tag's space even with no tags.
			groupNameView.setVisibility(View.INVISIBLE);
		} else {
			groupNameView.setVisibility(View.VISIBLE);
			groupNameView.setText(info.tags.get(0).name);
		}

		commentCountView.setText(StringUtils2.formatCount(info.commentCount));
		supportCountView.setText(StringUtils2.formatCount(info.supportCount));

		// Player visibility is decided on each bind inside loadVideo, so a reused holder shows or
		// hides the player for each item.
		loadVideo(info);
	}

	/**
	 * Passes seekOnStart to the player on every call; replay true hides the bottom area, and a
	 * later call with false does not show it again.
	 */
	public void configure(boolean replay, int seekOnStart) {
		videoView.setSeekOnStart(seekOnStart);
		if (replay) {
			videoView.setBottomVisibility(View.GONE);
		}
	}

	private void loadVideo(ThreadInfo2 info) {
		// Loading is skipped unless coverVideoIndex points into videos; for example, index 2 with
		// two videos is skipped. The player is then hidden.
		if (info == null || info.coverVideoIndex < 0 || info.videos == null || info.coverVideoIndex >= info.videos.size()) {
			videoView.setVisibility(View.GONE);
			return;
		}
		videoView.setVisibility(View.VISIBLE);

		// Reached only with a valid coverVideoIndex; VideoCoverLoader receives the payload, the
		// player and this holder's helper.
		VideoCoverLoader.load(info, videoView, playbackHelper);
	}
}
