/*
 * Builds an AlertDialog whose view is a star bar. A rating dismisses the dialog, posts the score
 * on an io thread, then on the main thread caches the rating and calls the listener. Request
 * failures go to RequestErrorAction with the activity.
 */
package unnamed;

import android.support.v7.app.AlertDialog;

import com.netease.gamecenter.activity.BaseActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.StarRatingBar;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** Rating dialog of a game row: the tapped star is sent as the user's rating of the game. */
public class GameOptionsDialog {
    public interface OptionsListener {
        void onRated(Game game);
    }

    private final BaseActivity activity;
    private final Game game;
    private final OptionsListener listener;

    public GameOptionsDialog(BaseActivity activity, Game game, OptionsListener listener) {
        this.activity = activity;
        this.game = game;
        this.listener = listener;
    }

    public AlertDialog create() {
        StarRatingBar bar = new StarRatingBar(activity);
        // dialog is final so the rating callback can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(game.getName()).setView(bar).create();
        bar.setOnRatingListener(new StarRatingBar.OnRatingListener() {
            @Override
            public void onRate(final int score) {
                dialog.dismiss();
                ApiService.getInstance().api.addGameRating(game.id, new CommentRating(null, score))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<QualifyResult>() {
                            @Override
                            public void call(QualifyResult result) {
                                // The cache gets a result built from the tapped score, not from
                                // the server's reply, so it stores what the user picked.
                                GameDataManager.getInstance().putGameRating(game.id, new QualifyResult(game.id, true, score));
                                // listener is called without a null check, so it must be given.
                                listener.onRated(game);
                            }
                        }, new RequestErrorAction(activity));
            }
        });
        return dialog;
    }
}
