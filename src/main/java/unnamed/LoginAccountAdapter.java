/*
 * Supplies up to three account strings to a list. setAccounts swaps in the list and keyword.
 * getView either inflates a row holding a phone view and an email view or reuses a recycled row
 * through its tag. It hides one of the two views according to accountType and passes each account
 * to both, together with the keyword when one is set.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.EmailTextView;
import com.netease.gamecenter.view.PhoneNumberTextView;

import java.util.List;

public class LoginAccountAdapter extends BaseAdapter {
    private Context context;
    private int accountType;
    private List<String> accounts;
    private String keyword;

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    public LoginAccountAdapter(Context c, int accountType) {
        this.context = c;
        this.accountType = accountType;
    }

    /**
     * A null list is ignored, so the previous accounts and keyword stay and no refresh happens.
     */
    public void setAccounts(List<String> accounts, String keyword) {
        if (accounts != null) {
            this.accounts = accounts;
            this.keyword = keyword;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        // Longer lists are capped at three rows.
        if (accounts != null && accounts.size() > 3) {
            return 3;
        }
        return accounts == null ? 0 : accounts.size();
    }

    public String getAccount(int position) {
        // Returns null when there is no list or the position is past its end.
        return accounts != null && accounts.size() > position ? accounts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;

        if (convertView == null) {
            holder = new AccountViewHolder();
            convertView = View.inflate(context, R.layout.item_login_account, null);
            holder.phoneText = (PhoneNumberTextView) convertView.findViewById(R.id.textView1);
            holder.emailText = (EmailTextView) convertView.findViewById(R.id.textView2);

            // Type 2 hides the phone view and type 1 hides the email view; any other value shows
            // both. This runs only at inflation, which is enough because accountType is fixed for
            // the adapter's life.
            if (accountType == 2) {
                holder.phoneText.setVisibility(View.GONE);
            } else if (accountType == 1) {
                holder.emailText.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        String account = getAccount(position);
        // A non-empty keyword uses the two-argument setText on both views; otherwise only the
        // account is set.
        if (account != null && !TextUtils.isEmpty(keyword)) {
            holder.phoneText.setText(account, keyword);
            holder.emailText.setText(account, keyword);
        } else if (account != null) {
            holder.phoneText.setText(account);
            holder.emailText.setText(account);
        }



        return convertView;
    }

    /**
     * The holder is stored as the row's tag so recycled rows skip the findViewById lookups.
     */
    class AccountViewHolder {
        private PhoneNumberTextView phoneText;
        private EmailTextView emailText;

        private AccountViewHolder() {
        }
    }
}
