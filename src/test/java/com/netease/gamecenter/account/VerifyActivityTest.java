/*
 * Walks the pay-password flow for a signed-in phone user. The verify screen opens with the
 * account's number filled in, its button leads to the SMS code screen, and the code leads to the
 * pay-password screen. Entering the same six digits twice sends the reset request, which the test
 * reads back from the server log.
 */
package com.netease.gamecenter.account;

import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Identity check of a phone account by SMS code, then a pay password entered twice. */
@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest extends CommentSteps {
    @Test
    public void smsCodeThenTwoMatchingEntriesSetThePayPassword() throws Exception {
        TopActivity top = signedIn(server, "13700001111", "支付玩家");

        // Starts verification with 0 as its second argument; the hint checked below is the text
        // shown for that call.
        VerifyActivity.startVerify(top, 0);
        VerifyActivity verify = (VerifyActivity) next(top);
        assertEquals("13700001111", ((EditText) verify.findViewById(R.id.editText)).getText().toString());
        assertEquals("设置支付密码需要再次登录以验证身份", ((TextView) verify.findViewById(R.id.textView1)).getText().toString());
        verify.findViewById(R.id.btn).performClick();
        VerifyPhoneActivity code = (VerifyPhoneActivity) next(verify);
        int[] boxes = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6};
        // Enters 1 to 6 into the six boxes, making the code 123456.
        for (int i = 0; i < 6; i++) ((EditText) code.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        code.findViewById(R.id.btn).performClick();
        SetPayPswdActivity pay = (SetPayPswdActivity) next(code);
        EditText input = (EditText) pay.findViewById(R.id.set_pswd_fake_edit);
        input.setText("246810");
        // The first entry only moves the hint on to confirmation. The test waits for that change
        // before typing the second entry.
        waitFor(() -> "请确认支付密码".contentEquals(((TextView) pay.findViewById(R.id.set_pswd_hint)).getText()));
        input.setText("246810");
        waitFor(() -> server.requests.toString().contains("POST /pay/reset_password"));
        // The body is checked only for the account, the login type and the presence of
        // new_pay_password, not for the password's value.
        String sent = server.requests.toString();
        assertTrue(sent.contains("\"urs_id\":\"13700001111\"") && sent.contains("\"login_type\":7") && sent.contains("new_pay_password"));
    }
}
