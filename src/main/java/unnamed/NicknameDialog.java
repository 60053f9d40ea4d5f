/*
 * Builds its views in code: an edit box, refilled with the current nickname each time the dialog
 * shows, and a confirm button. Confirming sends the edited user to updateUserInfoRx on an io
 * thread. Back on the main thread, it stores the returned user, updates the caller's TextView and
 * closes. A failure only shows a toast with the error message and leaves the dialog open for
 * another try.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Input dialog for the signed-in user's nickname: confirming saves it on the server, then shows it in nicknameText.
 */
public class NicknameDialog extends Dialog {
    public NicknameDialog(Context context, int theme, final TextView nicknameText) {
        super(context, theme);
        final EditText edit = new EditText(context);
        Button confirm = new Button(context);
        confirm.setText("确定");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(edit);
        layout.addView(confirm);
        setContentView(layout);
        setOnShowListener(dialog -> edit.setText(AccountManager.getCurrentUser().nickname));
        confirm.setOnClickListener(v -> {
            User user = AccountManager.getCurrentUser().clone();
            user.nickname = CountFormatter.trimWhitespace(edit.getText().toString());
            ApiService.getInstance().api.updateUserInfoRx(user).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saved -> {
                        // The user the server returns becomes the current user, not the one built
                        // locally.
                        AccountManager.setCurrentUser(saved);
                        nicknameText.setText(saved.nickname);
                        dismiss();
                    }, error -> Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show());
        });
    }
}
