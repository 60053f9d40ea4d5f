/*
 * Shows a poll card: a title with a type label, a ListView of options fed by the inner adapter,
 * and a vote button. bind copies the poll's items into VoteOption objects, and each one also
 * carries the poll-wide flags for voted, active and total votes. While the poll is active and not
 * yet voted on, tapping rows changes each option's local selected flag, and updateVoteButton
 * enables the button once any option is selected. Pressing the button sends the selected ids
 * through submitVote. On a successful response, submitVote replaces the poll with the matching
 * returned info and rebinds, so the card redraws from the server's data.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import android.support.v7.widget.CardView;
import com.netease.gamecenter.domain.model.RequestVoteInfo;
import com.netease.gamecenter.domain.model.VoteInfo;
import com.netease.gamecenter.view.KzTintableImageView;
import com.netease.ypw.android.business.data.dto.ResponseV3;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VoteViewHolder extends BaseViewHolder {

    /**
     * Caches the subviews of one option row and is stored as that row's view tag, so recycled rows
     * skip the findViewById calls.
     */
    static class VoteItemViewHolder {
        View rootView;
        TextView titleView;
        KzTintableImageView checkView;
        TextView voteCountView;
        TextView rateView;
        ProgressBar progressBar;
        View resultView;
    }

    /**
     * Holds one row's server data plus the poll-wide voted, active and totalVotes values, copied
     * in by bind.
     */
    static class VoteOption {
        int optionId;
        String text;
        boolean voted;
        boolean active;
        boolean chosen;
        float rate;
        int votes;
        int totalVotes;

        /**
         * The user's local pick before submitting; it is lost whenever bind rebuilds the options
         * list.
         */
        boolean selected = false;
    }

    CardView cardView;
    TextView titleView;
    ListView optionList;
    TextView voteButton;
    VoteAdapter adapter;

    RichItemTypes.VoteItem voteItem;
    ArrayList<VoteOption> options = new ArrayList<>();
    boolean canVote = true;
    /**
     * Blocks a second submit while a request is in flight; it is cleared on error or on
     * completion.
     */
    private boolean isVoting = false;

    /**
     * Reads the outer options list directly, so each change to that list needs a
     * notifyDataSetChanged call to redraw the rows.
     */
    class VoteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return options.size();
        }

        public VoteOption getOption(int position) {
            return options.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getOption(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VoteItemViewHolder holder;
            if (convertView == null) {
                // The row is inflated without a parent, and the ListView sizes it when it is
                // added.
                convertView = LayoutInflater.from(itemView.getContext()).inflate(com.netease.gamecenter.R.layout.item_richedit_vote_item, null);
                holder = new VoteItemViewHolder();
                holder.rootView = convertView;
                holder.titleView = (TextView)convertView.findViewById(R.id.title);
                holder.checkView = (KzTintableImageView)convertView.findViewById(com.netease.gamecenter.R.id.check);
                holder.voteCountView = (TextView)convertView.findViewById(com.netease.gamecenter.R.id.vote);
                holder.rateView = (TextView)convertView.findViewById(com.netease.gamecenter.R.id.rate);
                holder.progressBar = (ProgressBar)convertView.findViewById(com.netease.gamecenter.R.id.progress);
                holder.resultView = convertView.findViewById(com.netease.gamecenter.R.id.result);

                convertView.setTag(holder);
            } else {
                holder = (VoteItemViewHolder)convertView.getTag();
            }

            VoteOption option = getOption(position);

            // A row takes one of three forms: active and unvoted rows are selectable with a check
            // mark, active and voted rows show results with primary progress, and inactive rows
            // are greyed results with secondary progress.
            if (option.active) {
                holder.titleView.setTextColor(holder.titleView.getResources().getColor(com.netease.gamecenter.R.color.ColorBody));
                if (option.voted) {
                    holder.checkView.setVisibility(View.GONE);
                    if (option.chosen) {
                        holder.voteCountView.setText("(已选)");
                    } else {
                        holder.voteCountView.setText("");
                    }
                    // The rate is multiplied by 100 and printed with one decimal place; for
                    // example, 0.256 prints as "25.6%".
                    holder.rateView.setText(String.format("%.1f%%", option.rate * 100.f));
                    // The bar's maximum is the poll's total votes, so 30 of 120 votes fills a
                    // quarter of it.
                    holder.progressBar.setMax(option.totalVotes);
                    holder.progressBar.setProgress(option.votes);
                    // The listener is cleared because a recycled row may still hold one from a
                    // selectable state.
                    holder.rootView.setOnClickListener(null);
                } else {
                    holder.checkView.setVisibility(View.VISIBLE);
                    holder.checkView.setSelected(option.selected);
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 0 clears every selection before selecting this row, type 1
                            // toggles this row alone, and any other type ignores the tap.
                            switch (voteItem.vote.type) {
                                case 0: // single choice
                                    for (VoteOption op : options) op.selected = false;
                                    options.get(position).selected = true;
                                    adapter.notifyDataSetChanged();
                                    updateVoteButton();
                                    break;
                                case 1: // multiple choice
                                    options.get(position).selected = !options.get(position).selected;
                                    adapter.notifyDataSetChanged();
                                    updateVoteButton();
                                    break;
                            }
                        }
                    });
                }
            } else {
                holder.checkView.setVisibility(View.GONE);
                holder.titleView.setTextColor(holder.titleView.getResources().getColor(com.netease.gamecenter.R.color.ColorSubBody));
                holder.rootView.setOnClickListener(null);
                if (option.voted && option.chosen) {
                    holder.voteCountView.setText("(已选)");
                } else {
                    holder.voteCountView.setText("");
                }
                holder.rateView.setText(String.format("%.1f%%", option.rate * 100.f));
                holder.progressBar.setMax(option.totalVotes);
                // Ended polls fill the secondary progress instead of the primary one.
                holder.progressBar.setSecondaryProgress(option.votes);
            }
            holder.titleView.setText(option.text);

            // The result area is hidden only on selectable rows, meaning active polls that have
            // not been voted on.
            if (!option.voted && option.active) {
                holder.resultView.setVisibility(View.GONE);
            } else {
                holder.resultView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    public VoteViewHolder(View itemView, RichTextBuilder richBuilder, Callback listener) {
        super(itemView, richBuilder, listener);

        titleView = (TextView) itemView.findViewById(R.id.title);
        optionList = (ListView) itemView.findViewById(com.netease.gamecenter.R.id.items);
        voteButton = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.button);
        cardView = (CardView) itemView.findViewById(com.netease.gamecenter.R.id.cardview_layout);

        adapter = new VoteAdapter();
        optionList.setAdapter(adapter);
    }

    @Override
    public void bind(RichItemTypes.TypedItem item, int localImagesCount) {
        voteItem = (RichItemTypes.VoteItem)item;

        if (!TextUtils.isEmpty(voteItem.vote.title)) {
            // The type label is prepended, for example "[多选]" for multiple choice, and the
            // highlight span covers the whole title with a 6dp value.
            String title = getTypeLabel(voteItem.vote) + voteItem.vote.title;
            SpannableString styledString = new SpannableString(title);
            LineHighlightSpan lineHighlightSpan = new LineHighlightSpan(itemView.getResources().getColor(com.netease.gamecenter.R.color.ColorBgVoteTitle), DensityUtils.dp(6));
            styledString.setSpan(lineHighlightSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(styledString);
        }

        // Rebuilding the options list discards any local selections, so a rebind after voting
        // starts from the server's state.
        options.clear();
        for (VoteInfo.VoteItem op : voteItem.vote.items) {
            VoteOption option = new VoteOption();
            option.optionId = op.id;
            option.text = op.title;
            option.rate = op.rate;
            option.votes = op.voteNum;
            option.chosen = op.selected;
            option.voted = voteItem.vote.isVote;
            option.active = voteItem.vote.isActive;
            option.totalVotes = voteItem.vote.voteTotal;
            options.add(option);
        }
        adapter.notifyDataSetChanged();

        if (voteItem.vote.isActive) {
            titleView.setTextColor(titleView.getResources().getColor(com.netease.gamecenter.R.color.ColorBody));
            if (voteItem.vote.isVote) {
                voteButton.setEnabled(false);
                voteButton.setText("已投票");
                voteButton.setOnClickListener(null);
            } else {
                voteButton.setText("投票");
                // Called right after the rebuild, when nothing is selected yet, so the button
                // starts disabled with the flat style.
                updateVoteButton();
                voteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selected ids go into the first entry of the request's votes list, in
                        // option order; the code requires create to supply that entry at index 0.
                        RequestVoteInfo request = RequestVoteInfo.create(voteItem.vote.id);
                        for (VoteOption option : options) {
                            if (option.selected) {
                                request.votes.get(0).voteItemList.add(option.optionId);
                            }
                        }
                        submitVote(request);
                    }
                });
            }
        } else {
            titleView.setTextColor(titleView.getResources().getColor(com.netease.gamecenter.R.color.ColorSubBody));
            voteButton.setEnabled(false);
            voteButton.setText("投票已结束");
            voteButton.setOnClickListener(null);
        }
    }

    /**
     * Calls made while isVoting is true are ignored, so a double tap sends a single request.
     */
    private void submitVote(RequestVoteInfo request) {
        if (!isVoting) {
            isVoting = true;
            ApiService.getInstance().threadDataSource.postVote(request)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            isVoting = false;
                        }
                    })
                    .subscribe(new Action1<ResponseV3<List<VoteInfo>>>() {
                                   @Override
                                   public void call(ResponseV3<List<VoteInfo>> responseV3) {
                                       handleResponse(responseV3);
                                   }

                                   public void handleResponse(ResponseV3<List<VoteInfo>> responseV3) {
                                       // canVote is set false for any delivered response, whether
                                       // or not it succeeded.
                                       canVote = false;
                                       // The poll is refreshed only for code 0 with non-null data,
                                       // using the returned entry whose id matches the shown poll.
                                       if (responseV3.code == 0 && responseV3.data != null) {
                                           for (VoteInfo info : responseV3.data) {
                                               if (info.id == voteItem.vote.id) {
                                                   voteItem.vote = info;
                                                   VoteViewHolder.this.bind(voteItem, 0);
                                               }
                                           }
                                       }
                                   }
                               }, new ErrorSubscriber(1000, getParent()),
                            new Action0() {
                                @Override
                                public void call() {
                                    isVoting = false;
                                }
                            });

        }
    }

    /**
     * Returns the rich text builder's span helper for error reporting, or null when there is no
     * builder.
     */
    private ErrorReporter getParent() {
        return this.richBuilder == null ? null : this.richBuilder.getSpanHelper();
    }

    private static String getTypeLabel(VoteInfo vote) {
        switch (vote.type) {
            case 0:
                return "";
            case 1:
                return "[多选]";
            default:
                return "";
        }
    }

    /**
     * Sets the button style on each unselected option and stops at the first selected one, so the
     * final style reflects whether any option is selected. For example, options [off, on, off] end
     * with the raised style. An empty list leaves the style untouched and disables the button.
     */
    private void updateVoteButton() {
        boolean enabled = false;
        for (VoteOption op : options) {
            if (op.selected) {
                enabled = true;
                cardView.setCardElevation(10f);
                voteButton.setBackgroundResource(com.netease.gamecenter.R.drawable.shape_transform_color_9_to_8_radius_20dp);
                break;
            } else {
                cardView.setCardElevation(0f);
                voteButton.setBackgroundResource(com.netease.gamecenter.R.drawable.shape_color_6_radius_20dp);
            }
        }
        voteButton.setEnabled(enabled);
    }

}
