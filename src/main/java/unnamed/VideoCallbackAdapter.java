package unnamed;

/** A {@link PlayerHost} that ignores every event; override the ones you need. */
public class VideoCallbackAdapter implements PlayerHost {
    @Override
    public void onStart(String url, Object... objects) {
    }

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onPlayError(String url, Object... objects) {
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }

    @Override
    public void onNetworkChanged(int oldType, int newType) {
    }
}
