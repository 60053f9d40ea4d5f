package unnamed;

import android.text.TextUtils;

import com.netease.gamecenter.R;

/**
 * Turns a failed request into a message (server text, else the classified network or HTTP error)
 * and shows it inline when getSourceType(code) is 2, else in a dialog.
 */
public abstract class AbstractCommentSource implements CommentSource {
    protected abstract String getString(int resId);

    protected abstract int getSourceType(int sourceId);

    protected abstract void showError(int entryState, String msg);

    protected abstract void showConfirmDialog(int entryState, String msg);

    @Override
    public void onError(int code, Throwable error) {
        new BaseErrorHandler(code) {
            @Override
            public void showError(int c, int msgId) {
                show(c, getErrorMessage(msgId));
            }

            @Override
            public void showErrorMessage(int c, String msg) {
                show(c, msg);
            }
        }.handleError(error);
    }

    private void show(int code, String msg) {
        if (TextUtils.isEmpty(msg)) msg = getString(R.string.error_unknown);
        if (getSourceType(code) == 2) showError(code, msg);
        else showConfirmDialog(code, msg);
    }
}
