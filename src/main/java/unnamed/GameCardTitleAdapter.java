/*
 * Single title section: it inflates module_game_card_title into a TitleViewHolder wired to the
 * listener from the constructor, and every bind shows the same title item, whatever the position.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;

public class GameCardTitleAdapter extends StatusAdapter {

    private TitleViewHolder.TitleItem titleInfo;
    /**
     * ItemClickListener2 passed straight to the holder for clicks on the title.
     */
    private ItemClickListener2 listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTitleHolder((TitleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTitleHolder(parent, viewType);
    }

    public GameCardTitleAdapter(TitleViewHolder.TitleItem titleInfo, ItemClickListener2 listener) {
        this.titleInfo = titleInfo;
        this.listener = listener;
    }

    public TitleViewHolder createTitleHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_game_card_title, parent, false);
        return new TitleViewHolder(view, listener);
    }

    public void bindTitleHolder(TitleViewHolder holder, int position) {
        // position is ignored; the row always shows titleInfo as given at construction.
        holder.bind(titleInfo);
    }

}
