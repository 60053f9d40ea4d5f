/*
 * Runs the dig interaction: a tap asks the presenter for a result, plays a Lottie animation, and
 * waits for both a delay and the presenter's answer before showing the dialog that answer built.
 * Taps push delay values into digSubject, while the presenter's show callbacks build dialogs and
 * push a tag into answerSubject. bindStreams zips the two streams so each delayed dig pairs with
 * one answer, then stops the animation and shows optionsDialog if one is held. The canDig flag
 * blocks further taps until a callback, a dismissal or a cancel resets it. Nested adapters render
 * thread and event choices and report picks to the presenter.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Also supplies its trace zone, which openThread passes on when launching the thread detail
 * screen.
 */
public class DigView extends ViewDelegate implements EventContract.View2, TraceZoneProvider {
    @Override
    public void setPresenter(EventContract.Presenter presenter) {
        // It must be set before the first tap, because submitDig calls the presenter without a
        // null check.
        this.presenter = presenter;
    }


    /**
     * Null until onViewBound; every dialog and launch method checks it first because they need its
     * context, which is cast to Activity for launches and routing.
     */
    private View rootView;

    private LottieAnimationView animView;
    private View digGroup;

    /**
     * Receives dig requests and choices. setPresenter and addListener both overwrite it, and
     * EventOptionAdapter copies whatever value is present when showEventOptionsDialog runs.
     */
    private EventContract.Presenter presenter;

    /**
     * bindStreams runs here, so the zip subscription exists before any tap or presenter callback.
     * The subjects it uses are field initializers, which Java runs before this body even though
     * they are declared further down.
     */
    public DigView(TraceZone zone) {
        this.zone = zone;
        bindStreams();
    }


    /**
     * Carries the delay in milliseconds for each dig. Both subjects are serialized so onNext may
     * come from different threads, and bindStreams subscribes before any value arrives, so no
     * emission is missed.
     */
    private Subject<Long, Long> digSubject = new SerializedSubject<>(BehaviorSubject.<Long>create());
    /**
     * Carries one tag per presenter answer ("event", "stochastic", "null" or null). The zip
     * subscriber ignores the value and only counts emissions.
     */
    private Subject<String, String> answerSubject = new SerializedSubject<>(BehaviorSubject.<String>create());

    /**
     * Starts a dig only when none is in progress. canDig is cleared first so a second tap is
     * ignored; then the presenter is asked with the given selection, the id is queued as the
     * delay, and the animation starts.
     */
    public void submitDig(long id, String selection) {
        if (canDig) {
            canDig = false;
            presenter.fetchShovel(selection);
            digSubject.onNext(id);
            playAnimation();
        }
    }

    private TraceZone zone;

    @Override
    protected int getLayoutId() {
        return R.layout.item_dig;
    }

    /**
     * Captures the views once the layout is inflated. Until this runs, the animation calls and
     * dialogs are skipped because animView and rootView are null.
     */
    @Override
    protected void onViewBound(View view) {
        rootView = view;
        animView = (LottieAnimationView) view.findViewById(R.id.anim);
        digGroup = view.findViewById(R.id.dig_group);
        digGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap asks for a 3000 ms delay with no selection, so the result dialog appears
                // no sooner than three seconds after the tap, even if the presenter answers at
                // once.
                submitDig(3000, null);
            }
        });
    }

    /**
     * Ends the zip subscription, after which answers and digs no longer stop the animation or show
     * dialogs. Nulling the field makes a second call do nothing.
     */
    @Override
    public void release() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Guard for submitDig: cleared when a dig starts and set back by showEmpty, showError,
     * showSubmitError, openThread, the result dialog's dismissal and both options dialogs' cancel
     * listeners.
     */
    private boolean canDig = true;

    @Override
    public void showEvent(QuestionnaireItem event) {
        // The dialog is only built here and is shown later by the zip subscriber once the dig
        // delay has also passed. Building it first means the field is set before the answer that
        // releases it is emitted.
        showEventOptionsDialog(event);
        answerSubject.onNext("event");
    }

    @Override
    public void showChoiceResult(CardInfo item) {
        // Shows the result card directly, without waiting on the zip; canDig is reset when this
        // dialog is dismissed.
        if (rootView != null) {
            showEventResponseDialog(item);
        }
    }

    @Override
    public void showThreads(List<ThreadInfo2> posts) {
        // Same pattern as showEvent: the thread list dialog is built first and shown by the zip
        // subscriber.
        showDigDialog(posts);
        answerSubject.onNext("stochastic");
    }

    @Override
    public void showEmpty() {
        // With nothing to show, the "null" tag still completes the zip pair so the animation
        // stops; optionsDialog is shown only if one is still held.
        canDig = true;
        answerSubject.onNext("null");
    }

    @Override
    public void showError(Throwable e) {
        // Emits a null tag so the pending dig still pairs and the animation stops, then allows
        // digging again and reports the error through the activity.
        answerSubject.onNext(null);
        canDig = true;
        if (rootView != null)
            new ActivityErrorHandler((Activity) rootView.getContext()).handleError(e);
    }

    @Override
    public void showSubmitError(Throwable e) {
        // Allows another dig and reports the error through the activity; unlike showError, it
        // emits no answer tag.
        canDig = true;
        if (rootView != null)
            new ActivityErrorHandler((Activity) rootView.getContext()).handleError(e);
    }

    /**
     * Launches the thread screen with this view's trace zone. canDig is reset even when rootView
     * is null and nothing is launched.
     */
    @Override
    public void openThread(int threadId) {
        if (rootView != null) {
            ThreadDetailActivity.launch((Activity) rootView.getContext(), threadId, getZone());
        }
        canDig = true;
    }

    /**
     * Same effect as setPresenter.
     */
    public void addListener(EventContract.Presenter listener) {
        presenter = listener;
    }

    /**
     * flatMap turns each dig id into one emission delayed by that many milliseconds: a 3000 from a
     * tap arrives three seconds later, and a 0 from dig again arrives at once. Delays run
     * concurrently, so a shorter delay queued later can arrive before an earlier, longer one.
     */
    private void bindStreams() {
        Observable<Long> eventObservable = digSubject.flatMap(new Func1<Long, Observable<Long>>() {
            @Override
            public Observable<Long> call(Long aLong) {
                return Observable.just(aLong).delay(aLong, TimeUnit.MILLISECONDS);
            }
        });

        // zip pairs the nth delayed dig with the nth answer and waits for whichever comes later.
        // With a tap at 0 s and an answer at 1 s, the pair is emitted at 3 s. Results move to the
        // main thread because the subscriber touches views and dialogs.
        subscription = Observable.zip(eventObservable, answerSubject, new Func2<Long, String, String>() {
            @Override
            public String call(Long aLong, String s) {
                return s;
            }
        }).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Every pair stops the animation and shows whichever options dialog is
                        // currently held, whatever the tag.
                        stopAnimation();
                        if (optionsDialog != null) {
                            optionsDialog.show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error ends the zip subscription, so later pairs are never delivered;
                        // the message is only logged.
                        LogManager.logInfo(throwable.getMessage());
                    }
                });
    }

    /**
     * The dialog waiting for the zip subscriber. Each show method replaces it, and the pick,
     * cancel and dig-again handlers clear it, so a later answer does not show a closed dialog
     * again.
     */
    private CustomDialog optionsDialog;

    private Subscription subscription;

    /**
     * Both animation helpers do nothing before onViewBound.
     */
    private void playAnimation() {
        if (animView != null) {
            animView.playAnimation();
        }
    }

    private void stopAnimation() {
        if (animView != null) {
            animView.cancelAnimation();
        }
    }

    /**
     * The result dialog currently on screen; its small-info button dismisses it before routing.
     */
    private CustomDialog eventDialog;

    /**
     * Builds and shows the result card at once. card.css picks the panel: "big_info" shows the
     * reward in the large text, "small_info" shows it in the small group with an optional button,
     * and any other value hides both panels.
     */
    private void showEventResponseDialog(final CardInfo card) {

        if (rootView != null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
                    rootView.getContext(), R.style.transparentAlertDialog);

            View content = View.inflate(rootView.getContext(), R.layout.dialog_event_response, null);

            TextView desc = (TextView) content.findViewById(R.id.desc);
            TextView title = (TextView) content.findViewById(R.id.title);
            SimpleDraweeView image = (SimpleDraweeView) content.findViewById(R.id.image);
            ImageUtils.tintWithMask(image);

            TextView bigInfo = (TextView) content.findViewById(R.id.big_info);
            View smallInfoGroup = content.findViewById(R.id.small_info_group);

            TextView smallInfoInfo = (TextView) content.findViewById(R.id.small_info_text);
            TextView smallInfBtn = (TextView) content.findViewById(R.id.small_info_btn);

            title.setText(card.title);
            desc.setText(card.desc);
            FrescoImageLoader.loadImage(image, card.pic);

            if (card.css.equals("big_info")) {
                //大面板
                bigInfo.setVisibility(View.VISIBLE);
                smallInfoGroup.setVisibility(View.GONE);
                bigInfo.setText(card.reward);

            } else if (card.css.equals("small_info")) {
                //小面板
                bigInfo.setVisibility(View.GONE);
                smallInfoGroup.setVisibility(View.VISIBLE);

                smallInfoInfo.setText(card.reward);
                if (!TextUtils.isEmpty(card.btnDesc) && !TextUtils.isEmpty(card.btnDesc)) {
                    smallInfBtn.setText(card.btnDesc);
                    smallInfBtn.setVisibility(View.VISIBLE);
                    smallInfBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click is ignored if eventDialog is null. Otherwise the dialog
                            // closes first, which resets canDig through the dismiss listener, and
                            // then card.jump is opened.
                            if (eventDialog != null) {

                                eventDialog.dismiss();
                                UriRouter.openUri((Activity) rootView.getContext(), card.jump);
                            }
                        }
                    });
                } else {
                    smallInfBtn.setVisibility(View.GONE);
                }
            } else {
                bigInfo.setVisibility(View.GONE);
                smallInfoGroup.setVisibility(View.GONE);
            }

            // show() returns the dialog already visible. The dismiss listener re-enables digging
            // however the dialog closes, since a cancel by back or outside touch also ends in a
            // dismissal.
            eventDialog = builder
                    .setView(content)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            canDig = true;
                        }
                    })
                    .setCancelable(true)
                    .show();

        }
    }


    /**
     * Builds but does not show the choice dialog: create() is used instead of show() because the
     * zip subscriber shows it once both the dig delay and the answer have arrived.
     */
    private void showEventOptionsDialog(final QuestionnaireItem event) {
        if (rootView != null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
                    rootView.getContext(), R.style.transparentAlertDialog);

            View optionView = View.inflate(rootView.getContext(), R.layout.dialog_event, null);
            RecyclerView recycler = (RecyclerView) optionView.findViewById(R.id.options);
            TextView desc = (TextView) optionView.findViewById(R.id.desc);
            TextView title = (TextView) optionView.findViewById(R.id.title);
            SimpleDraweeView image = (SimpleDraweeView) optionView.findViewById(R.id.image);
            ImageUtils.tintWithMask(image);

            title.setText(event.title);
            desc.setText(event.description);
            FrescoImageLoader.loadImage(image, event.picUrl);
            recycler.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            recycler.setAdapter(new EventOptionAdapter(presenter, event));
            optionsDialog = builder.setView(optionView).setCancelable(true).create();
            optionsDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            // Runs on back or outside touch, not on dismiss(), so picking a choice never reaches
            // it. Cancelling reports a null choice to the presenter and re-enables digging.
            optionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    presenter.onChoiceSelected(event, null);
                    optionsDialog = null;
                    canDig = true;
                }
            });
        }
    }

    /**
     * Builds but does not show the thread list dialog, in the same way as showEventOptionsDialog;
     * rows report picks through DigOptionHolder.
     */
    private void showDigDialog(final List<ThreadInfo2> posts) {
        if (rootView != null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
                    rootView.getContext());

            View optionView = View.inflate(rootView.getContext(), R.layout.dialog_dig, null);

            RecyclerView recycler = (RecyclerView) optionView.findViewById(R.id.options);
            recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int padding = DensityUtil.dpToPx(12);
                    // Items get 12 dp left, right and bottom. Top padding is added only when
                    // the adapter position is 0, so neighbouring items are separated by a single 12 dp gap.
                    if(parent.getChildAdapterPosition(view) == 0) {
                        outRect.set(padding, padding, padding, padding);
                    } else {
                        outRect.set(padding, 0, padding, padding);
                    }
                }
            });
            // Starts a new dig without going through submitDig, so canDig stays false. The current
            // dialog is closed and cleared, the presenter hears that no thread was picked and is
            // asked for a new result, and a 0 delay is queued so the next answer's dialog shows
            // immediately.
            optionView.findViewById(R.id.dig_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(optionsDialog != null) {
                        optionsDialog.dismiss();
                        optionsDialog = null;
                    }
                    presenter.onThreadPicked(null);
                    presenter.fetchShovel(null);
                    playAnimation();
                    digSubject.onNext(0l);
                }
            });
            recycler.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            recycler.setAdapter(new DigOptionAdapter(posts));
            optionsDialog = builder.setView(optionView).setCancelable(true).create();

            // Back or outside touch reports no pick and re-enables digging. Dismissals from a row
            // click or dig again do not reach this listener.
            optionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    presenter.onThreadPicked(null);
                    canDig = true;
                    optionsDialog = null;
                }
            });
        }

    }

    /**
     * Lists the thread choices; a null list gives no rows. The cast in onBindViewHolder holds
     * because onCreateViewHolder only makes DigOptionHolder.
     */
    public class DigOptionAdapter extends RecyclerView.Adapter {
        List<ThreadInfo2> items;

        public DigOptionAdapter(List<ThreadInfo2> items) {
            this.items = items;
        }

        public DigOptionHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_option, parent, false);
            return new DigOptionHolder(view);
        }

        public void bindHolder(DigOptionHolder holder, int position) {
            holder.bindOption(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((DigOptionHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * A click sends the bound thread to the presenter and closes the dialog; canDig is not reset
     * here.
     */
    public class DigOptionHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView contentView;

        ThreadInfo2 option;

        public DigOptionHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onThreadPicked(option);
                    if (optionsDialog != null) {
                        optionsDialog.dismiss();
                        optionsDialog = null;
                    }
                }
            });
        }

        /**
         * A null item still replaces option, so the row no longer reports its previous thread.
         */
        public void bindOption(ThreadInfo2 event) {
            option = event;
            if (event != null) {
                titleView.setText(event.title);
                contentView.setText(event.desc);
            }
        }
    }

    /**
     * Lists the choices of one event; a null event or a null choice list gives zero rows. Each
     * holder gets the presenter and event captured when this adapter was built.
     */
    public class EventOptionAdapter extends RecyclerView.Adapter {
        EventContract.Presenter presenter;
        QuestionnaireItem event;

        public EventOptionAdapter(EventContract.Presenter presenter, QuestionnaireItem event) {
            this.presenter = presenter;
            this.event = event;
        }

        public EventOptionHolder createHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_event_option, null);
            return new EventOptionHolder(view, presenter, event);
        }

        /**
         * A null entry in choices still takes a row, with empty text and no selection, so clicking
         * it does nothing. The divider is hidden only on the first row, so dividers sit between
         * choices and not above the first.
         */
        public void bindHolder(EventOptionHolder holder, int position) {
            QuestionnaireItem.QuestionChoice choice = event.choices.get(position);
            if (choice != null) {
                holder.textView.setText(choice.description);
                holder.selectedOption = choice;
            } else {
                holder.textView.setText(null);
                holder.selectedOption = null;
            }
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return event == null || event.choices == null ? 0 : event.choices.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((EventOptionHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }


    }

    /**
     * A click reports the event and the bound choice to the presenter and closes the dialog with
     * dismiss(). That skips the cancel listener, so a null choice is not reported as well.
     */
    public class EventOptionHolder extends RecyclerView.ViewHolder {

        View divider;
        TextView textView;
        public QuestionnaireItem.QuestionChoice selectedOption;
        QuestionnaireItem event;
        EventContract.Presenter presenter;

        public EventOptionHolder(View itemView, EventContract.Presenter presenter, QuestionnaireItem event) {
            super(itemView);
            this.presenter = presenter;
            this.event = event;
            divider = itemView.findViewById(R.id.divider);
            textView = (TextView) itemView.findViewById(R.id.option_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedOption != null) {
                        if(presenter != null) {
                            presenter.onChoiceSelected(EventOptionHolder.this.event, selectedOption);
                        }

                        if(optionsDialog != null) {
                            optionsDialog.dismiss();
                            optionsDialog = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Passed along when openThread launches the thread screen.
     */
    @Override
    public TraceZone getZone() {
        return zone;
    }
}
