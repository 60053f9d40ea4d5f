/*
 * Shows each non-empty error message as a short toast centered on screen. The toast is built on
 * AppContext's instance, so no activity is needed, and empty messages are dropped. Both show
 * methods are final.
 */
package unnamed;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.gamecenter.AppContext;

// 使用系统Toast显示错误
public class ToastErrorHandler extends BaseErrorHandler {

    @Override
    final public void showError(int code, int msgId) {
        showErrorMessage(code, getErrorMessage(msgId));
    }

    @Override
    final public void showErrorMessage(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast toast = Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
