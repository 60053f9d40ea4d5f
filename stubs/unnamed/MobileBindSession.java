// Stand-in for the payment SDK's mobile-bind session: the signed-in account's data and bound mobiles kept in the
// page's preferences (no key is made or checked).
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileBindSession {
    private final SharedPreferences prefs;
    private final String pageUrl;

    public MobileBindSession(Context context, String pageUrl) {
        this.prefs = context.getSharedPreferences("mpay_mobile_bind", Context.MODE_PRIVATE);
        this.pageUrl = pageUrl;
    }

    public String getAccountData() { return prefs.getString("account", null); }

    public void saveMobile(String cookie, String uid, String token, String accountName) {
        try {
            prefs.edit().putString("mobile_" + uid, new JSONObject().put("cookie", cookie).put("token", token)
                    .put("account", accountName).put("page", pageUrl).toString()).apply();
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    public static class AccountInfo {
        private final JSONObject json;

        private AccountInfo(JSONObject json) { this.json = json; }

        public static AccountInfo parse(String data) {
            if (data == null) return null;
            try {
                JSONObject json = new JSONObject(data);
                return json.has("uid") ? new AccountInfo(json) : null;
            } catch (JSONException e) {
                return null;
            }
        }

        public String getUid() { return json.optString("uid"); }
        public String getToken() { return json.optString("token"); }
        public String getAccountName() { return json.optString("account"); }
    }
}
