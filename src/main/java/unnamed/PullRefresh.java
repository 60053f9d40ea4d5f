package unnamed;

public class PullRefresh {

    public interface PullRefreshListener extends LoadingCallbacks.LoadListener {
    }
}
