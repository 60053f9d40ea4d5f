/*
 * Shows one game as a feed card. The constructor finds the child views once, routes card and
 * history clicks to optional callbacks, and attaches a single gradient drawable to the info group.
 * Each bind then casts the envelope payload to Game and fills the text, rating, icon, banner and
 * gradient colors. The card click reports the game from the latest bind, so it carries null until
 * bind has run.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;

import java.util.Locale;

import rx.functions.Action1;
import rx.functions.Action2;

public class GameViewHolder extends FeedItemViewHolder {

	/**
	 * Both actions are optional; a null Callbacks object or a null field makes the matching click
	 * do nothing.
	 */
	public static class Callbacks {
		public Action1<View> onHistoryClick;
		public Action2<Game, View> onCardClick;
	}

	private Game game;
	private CardView cardView;
	private SimpleDraweeView bannerView;
	private TextView nameView;
	private SimpleDraweeView iconView;
	private TextView briefView;
	private View scoreGroup;
	private TextView scoreView;
	private View infoGroup;
	private View historyButton;
	/**
	 * Created once per holder and recolored on every bind rather than replaced.
	 */
	private GradientDrawable background;

	public GameViewHolder(View view, final Callbacks callbacks) {
		super(view);

		cardView = (CardView) view.findViewById(R.id.card_view);
		bannerView = (SimpleDraweeView) view.findViewById(R.id.banner);
		ImageUtils.tintWithMask(bannerView);
		nameView = (TextView) view.findViewById(R.id.name);
		iconView = (SimpleDraweeView) view.findViewById(R.id.icon);
		ImageUtils.tintWithMask(iconView);
		briefView = (TextView) view.findViewById(R.id.brief);
		scoreGroup = view.findViewById(R.id.score_group);
		scoreView = (TextView) view.findViewById(R.id.score);
		infoGroup = view.findViewById(R.id.info_group);
		historyButton = view.findViewById(R.id.history);

		cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callbacks != null && callbacks.onCardClick != null) {
					callbacks.onCardClick.call(game, cardView);
				}
			}
		});

		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callbacks != null && callbacks.onHistoryClick != null) {
					callbacks.onHistoryClick.call(view);
				}
			}
		});

		background = new GradientDrawable();
		background.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
		background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		background.setShape(GradientDrawable.RECTANGLE);
		infoGroup.setBackground(background);
	}

	@Override
	public void bind(DataEnvelope item, Object... args) {
		game = (Game) item.data.data;

		nameView.setText(game.getName());
		briefView.setText(game.hotlist_brief);
		if (game.isShowRating) {
			scoreGroup.setVisibility(View.VISIBLE);
			// One decimal in the device locale, so 8.46 shows as "8.5", and some locales print
			// "8,5".
			scoreView.setText(String.format(Locale.getDefault(), "%.1f", game.ratingAvarage));
		} else {
			scoreGroup.setVisibility(View.GONE);
		}

		FrescoImageLoader.loadImage(iconView, game.GetIconURI());
		FrescoImageLoader.loadImage(bannerView, game.bigPoster);

		// The mask color is laid over the gradient with SRC_ATOP, so it only tints pixels the
		// gradient already draws.
		background.setColorFilter(new PorterDuffColorFilter(infoGroup.getResources().getColor(R.color.ColorImageMask), PorterDuff.Mode.SRC_ATOP));
		// Runs left to right from startColor to endColor, following the orientation set in the
		// constructor.
		background.setColors(new int[] {game.startColor, game.endColor});
		infoGroup.setBackground(background);
	}
}
