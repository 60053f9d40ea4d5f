package unnamed;

/** What a player reports to its host: url, then the title and the player. */
public interface PlayerHost {
    void onStart(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    /** Network types as NetworkUtils gives them: -1 none, 0 mobile, 1 wifi. */
    void onNetworkChanged(int oldType, int newType);
}
