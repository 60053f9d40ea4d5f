/*
 * Shows search suggestions in a list. search cancels any pending request, hides the view for empty
 * text, and otherwise remembers the keyword and calls requestSuggestions. requestSuggestions
 * fetches terms for the given tab on an IO thread and delivers them on the main thread. The result
 * replaces the adapter's list, and the view is shown only when there are terms. Tapping a row
 * passes its term to the TipSelectedListener.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.SearchResult2;
import unnamed.Logger2;

public class SearchTipView extends FrameLayout {

    public SearchTipView(Context context) {
        super(context);
        initView(context);
    }

    public SearchTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private SuggestAdapter adapter;

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_tip_view, this);

        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new SuggestAdapter();
        listView.setAdapter(adapter);
    }

    private TipSelectedListener tipListener;

    public void setOnTipSelectedListener(TipSelectedListener listener) {
        this.tipListener = listener;
    }

    public void search(final String text, int tab) {
        // Cancelling first drops a reply for earlier text that has not arrived yet, even when the
        // new text is empty.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        if (TextUtils.isEmpty(text)) {
            setVisibility(View.GONE);
            return;
        } else {
            keyword = text;
        }

        requestSuggestions(text, tab);
    }

    /**
     * Shared by the subscriber and SuggestAdapter. It is null until the first reply, and the
     * adapter treats null as no rows.
     */
    private List<String> suggestions;
    private Subscription subscription;
    /**
     * Passed along with each term to the row's text view. It is updated only for non-empty text.
     */
    private String keyword;

    public void requestSuggestions(final String text, int tab) {
        Observable<SearchResult2> observable = null;
        // Tabs 1, 2 and 3 map to the query values 1, 2 and 5. Any other tab returns without a
        // request and leaves the view as it was.
        if (tab == 1) {
            observable = ApiService.getInstance().api.getSuggest(text, String.valueOf(1));
        } else if (tab == 2) {
            observable = ApiService.getInstance().api.getSuggest(text, String.valueOf(2));
        } else if (tab == 3) {
            observable = ApiService.getInstance().api.getSuggest(text, String.valueOf(5));
        } else {
            return;
        }
        // Only an RxAppCompatActivity context gets a request, and bindToLifecycle ends the
        // subscription along with that activity's lifecycle.
        if (getContext() instanceof RxAppCompatActivity) {
            RxAppCompatActivity activity = (RxAppCompatActivity) getContext();
            // delay holds each reply back one second before delivery. A later search or
            // cancelRequest within that window unsubscribes and drops the reply.
            subscription = observable
                    .delay(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.<SearchResult2>bindToLifecycle())
                    .subscribe(new Action1<SearchResult2>() {
                        @Override
                        public void call(SearchResult2 searchResult2) {
                            onSuggestionsLoaded(searchResult2);
                        }

                        public void onSuggestionsLoaded(SearchResult2 result) {
                            // The list is replaced before notifyDataSetChanged so the adapter
                            // reads the new terms. A null or empty list hides the whole view.
                            suggestions = result.getTerms();
                            adapter.notifyDataSetChanged();

                            if (suggestions == null || suggestions.isEmpty()) {
                                setVisibility(View.GONE);
                            } else {
                                setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onError(throwable);
                        }

                        public void onError(Throwable throwable) {
                            // Failures are only logged. Visibility and the current list stay
                            // unchanged.
                            Logger2.logInfo("error:" + throwable.toString());
                        }
                    });
        }
    }

    public void cancelRequest() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    class SuggestAdapter extends BaseAdapter {

        private SuggestAdapter() {
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getItem and getView are not asked for rows
            // before the first reply.
            return suggestions == null ? 0 : suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The ViewHolder stored as the tag lets a recycled row skip findViewById on later
                // binds.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_tip_item, null);
                holder.textView = (KzTextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String tip = suggestions.get(position);
            holder.textView.setText(tip, keyword);
            // The click listener is set again on every bind, because a recycled row would
            // otherwise keep the term it showed before.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipListener != null) {
                        tipListener.onTipSelected(tip);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            KzTextView textView;

            private ViewHolder() {
            }
        }
    }

    public interface TipSelectedListener {
        void onTipSelected(String tip);
    }

}
