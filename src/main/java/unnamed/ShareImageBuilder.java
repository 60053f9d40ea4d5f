package unnamed;

import com.netease.gamecenter.data.Game;

import java.io.File;

import io.reactivex.functions.Consumer;

/** Builds a game's share poster (ShareImages) and hands the file, or the failure, to a callback. */
public class ShareImageBuilder {
    public interface ShareImageCallback {
        void onSuccess(File file);

        void onFailure();
    }

    /** False when there is no game to draw; otherwise the build runs and ends in one callback. */
    public boolean build(Game game, final ShareImageCallback callback) {
        if (game == null) return false;
        ShareImages.createGameShareSingle(game).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) {
                callback.onSuccess(file);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                callback.onFailure();
            }
        });
        return true;
    }
}
