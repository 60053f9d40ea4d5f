/*
 * View side of thread creation: it keeps the context of the bound view, forwards item selection to
 * the presenter and starts the post editor when submitThread is called. A presenter must be
 * attached first, through setPresenter or attachPresenter, because onConfigReady dereferences it
 * and onItemSelected does nothing without it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.thread.ui.ThreadEditActivity;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class CreateThreadViewImpl extends ViewDelegate
        implements CreateThreadContract.CreateThreadView {

    /**
     * Static, so one value is shared by every instance; it is sent as the event code to listeners
     * on each selection.
     */
    public static int requestCode = 0;
    private ErrorHandler dialog;
    private CreateThreadContract.CreateThreadPresenter presenter;
    private Context context;
    private View rootView;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onViewBound(View view) {
        rootView = view;
        this.context = view.getContext();
    }

    @Override
    public void setPresenter(CreateThreadContract.CreateThreadPresenter presenter) {
        attachPresenter(presenter);
    }

    @Override
    public ErrorHandler getErrorHandler() {
        // Created on first request and reused afterwards; the context must be an Activity or the
        // cast fails, and with no context null is returned.
        if (dialog == null && context != null)
            dialog = new ErrorAction2((Activity) context, true);
        return dialog;
    }

    @Override
    public void release() {
    }

    public CreateThreadViewImpl(Context context) {
        this.context = context;
    }

    public CreateThreadViewImpl() {

    }

    @Override
    public void onConfigReady() {
        presenter.submit();
    }

    @Override
    public void submitThread(int sectionId, @Nullable final MediaInfo mediaInfo, ArrayList<Integer> lifespans, int rights, int turningPoint) {
        // Nothing is launched when neither the constructor nor onViewBound supplied a context.
        if (context != null) {
            ThreadEditActivity.launchNewPost((Activity) context, sectionId, mediaInfo, mediaInfo, lifespans, turningPoint, rights, true);
        }
    }

    public void attachPresenter(CreateThreadContract.CreateThreadPresenter presenter) {
        this.presenter = presenter;
    }


    public void onItemSelected(int position) {
        if (presenter != null) {
            // Listeners are told first, with a null payload, before the config load starts.
            notifyListeners(requestCode, null);
            presenter.loadConfig(position);
        }
    }
}
