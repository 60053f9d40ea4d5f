/*
 * Emoji grid page whose content travels through fragment arguments: newInstance packs the emoji
 * array and a system-default flag into a Bundle, and onViewCreated unpacks them into an
 * EmojiAdapter on the grid. The click listener comes from setOnEmojiClickListener, or from
 * onAttach when the hosting activity or parent fragment implements OnEmojiClickListener. onDetach
 * clears it, and onItemClick forwards the tapped item only while a listener is set.
 */
package com.netease.gamecenter.emoji;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.BaseFragment;

import unnamed.EmojiAdapter;
import unnamed.EmojiItem;

/**
 * Shows a grid of emoji and reports clicks to its listener.
 */
public class KzEmojiGridFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * A listener set before attach survives onAttach only when neither the activity nor the parent
     * fragment implements the interface, since either one replaces it.
     */
    private OnEmojiClickListener listener;
    private boolean useSystemDefaults = true;

    private EmojiItem[] emojis;

    /**
     * Public factory: system defaults are always on.
     */
    public static KzEmojiGridFragment newInstance(EmojiItem[] emojis) {
        return newInstance(emojis, true);
    }

    public KzEmojiGridFragment setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
        return this;
    }

    protected static KzEmojiGridFragment newInstance(EmojiItem[] emojis, boolean useSystemDefaults) {
        KzEmojiGridFragment emojiGridFragment = new KzEmojiGridFragment();
        Bundle args = new Bundle();
        args.putParcelableArray("emojicons", emojis);
        args.putBoolean("useSystemDefaults", useSystemDefaults);
        emojiGridFragment.setArguments(args);
        return emojiGridFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emojicon_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);

        Bundle args = getArguments();
        // Without arguments, the emoji array keeps its current value and the flag resets to true.
        if (args == null) {
            useSystemDefaults = true;
        } else {
            Parcelable[] parcelables = args.getParcelableArray("emojicons");
            emojis = new EmojiItem[parcelables.length];

            // Copied element by element because the returned array's runtime type is Parcelable[],
            // which cannot be cast to EmojiItem[] as a whole.
            for (int i = 0; i < parcelables.length; ++i)
                emojis[i] = (EmojiItem) parcelables[i];
            useSystemDefaults = args.getBoolean("useSystemDefaults");
        }

        EmojiAdapter adapter = new EmojiAdapter(view.getContext(), emojis, useSystemDefaults);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key the arguments use.
        outState.putParcelableArray("emojicons", emojis);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnEmojiClickListener) {
            listener = (OnEmojiClickListener) activity;
        } else if (getParentFragment() instanceof OnEmojiClickListener) {
            listener = (OnEmojiClickListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onEmojiClick((EmojiItem) parent.getItemAtPosition(position));
        }
    }

    public interface OnEmojiClickListener {
        public void onEmojiClick(EmojiItem emojicon);
    }

    @Override
    public String getTraceName() {
        // No trace name is given for this page.
        return null;
    }
}
