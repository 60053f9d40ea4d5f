/*
 * Feeds a ListView from a TreeMap of GamePack keyed by integer, so rows follow ascending key
 * order. getPack maps a position to the key at that index, copying the key set into an array on
 * every call. getView shows each pack's display name, a "v"-prefixed version such as "v1.2" and an
 * ad marker when mIsHasAd is set, reusing rows through a PackViewHolder held in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GamePack;

import java.util.TreeMap;

public class PackListAdapter extends BaseAdapter {

    Context context = null;
    LayoutInflater inflater = null;

    private CallbackHub packHelper = new CallbackHub();

    /**
     * Held by reference; a null map gives zero rows.
     */
    private TreeMap<Integer, GamePack> packs;

    public PackListAdapter(Context c, TreeMap<Integer, GamePack> packs, CallbackHub.Listener listeners) {
        this.context = c;
        this.inflater = LayoutInflater.from(context);

        this.packs = packs;

        // A null listener is skipped rather than registered.
        if (null!=listeners)
            packHelper.addListener(listeners);
    }

    @Override
    public int getCount() {
        return null != packs ? packs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getPack(position);
    }

    /**
     * Returns null for a null map or a position outside 0 to size minus one. Example: keys 3, 7
     * and 9 with position 1 give the pack under key 7.
     */
    public GamePack getPack(int position) {
        GamePack tmpPack = null;
        if (null != packs && position >= 0 && position < packs.size()) {
            Integer packid = (Integer) packs.keySet().toArray()[position];
            tmpPack = packs.get(packid);
        }
        return tmpPack;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        PackViewHolder packViewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.packlist_item, null);
            packViewHolder= new PackViewHolder();
            packViewHolder.nameText = (TextView) view.findViewById(R.id.pack_name);
            packViewHolder.nameText.setTypeface(AppContext.getInstance().defaultFont);
            packViewHolder.versionText = (TextView) view.findViewById(R.id.pack_version);
            packViewHolder.versionText.setTypeface(AppContext.getInstance().defaultFont);
            packViewHolder.adText = (TextView)view.findViewById(R.id.pack_ad);
            packViewHolder.adText.setTypeface(AppContext.getInstance().defaultFont);
            view.setTag(packViewHolder);
        }else{
            packViewHolder= (PackViewHolder) view.getTag();
        }

        GamePack p = getPack(position);
        packViewHolder.nameText.setText(p.mDisplayName);
        String versionStr = "v" + p.mVersionName;
        packViewHolder.versionText.setText(versionStr);

        if(p.mIsHasAd)
            packViewHolder.adText.setVisibility(View.VISIBLE);
        else
            packViewHolder.adText.setVisibility(View.GONE);

        return view;
    }

    static class PackViewHolder{
        TextView nameText;
        TextView versionText;
        TextView adText;
    }
}
