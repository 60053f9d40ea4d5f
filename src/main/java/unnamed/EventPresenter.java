/*
 * Drives the event screen with a small integer state so that only one fetch or submit runs at a
 * time. fetchShovel requests content and, by the response's type tag, shows a thread list, a
 * questionnaire or an empty view, then waits in the shown state. onChoiceSelected submits an
 * answer and onThreadPicked opens a thread. Those steps, an unknown type and every failure return
 * the state to idle. Outcomes are reported as numeric codes through notifyResult.
 */
package unnamed;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EventPresenter extends BasePresenter<EventContract.View2> implements EventContract.Presenter {

    /**
     * 0 is idle, 1 while a fetch is in flight, 2 while fetched content is shown, and 3 while a
     * choice is being submitted. The subscribers write it on the main thread because of observeOn.
     */
    private int state;

    private EventRemoteSource api;

    public EventPresenter(EventContract.View2 view, EventRemoteSource api) {
        super(view);
        view.setPresenter(this);

        this.api = api;
    }

    @Override
    public void fetchShovel(String type) {
        // Calls made while a fetch is pending or content is shown are dropped; only a reset to 0
        // lets the next fetch through.
        if (state == 0) {
            state = 1;

            api.fetchShovel(type)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<TypedData>() {
                        @Override
                        public void call(TypedData typedData) {
                            handleShovel(typedData);
                        }

                        private void handleShovel(TypedData typedData) {
                            // The payload is cast according to the type tag: "stochastic" and
                            // "hot_post" carry a thread list, and "event" carries a questionnaire
                            // item.
                            if ("stochastic".equals(typedData.type) || "hot_post".equals(typedData.type)) {
                                view.showThreads((List<ThreadInfo2>) typedData.data);
                                state = 2;
                            } else if ("event".equals(typedData.type)) {
                                view.showEvent((QuestionnaireItem) typedData.data);
                                state = 2;
                            } else if ("null".equals(typedData.type)) {
                                view.showEmpty();
                                state = 0;
                                notifyResult(-4, -1);
                            } else {
                                // An unrecognised type tag resets to idle with no view update and
                                // no trace, so the next fetchShovel can try again.
                                state = 0;
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleError(throwable);
                        }

                        private void handleError(Throwable throwable) {
                            view.showError(throwable);
                            state = 0;
                            notifyResult(-1, -1);
                        }
                    });
        }
    }

    @Override
    public void onChoiceSelected(QuestionnaireItem content, QuestionnaireItem.QuestionChoice choice) {
        if (state == 2) {
            // Acts only while content is shown. A null choice dismisses without submitting. In
            // both cases -3 is traced at once, before any submit result, and state 3 keeps new
            // fetches blocked until the submit finishes.
            if (choice == null) state = 0;
            else {
                state = 3;
                submitChoice(content.questionId, choice.choiceId);
            }

            notifyResult(-3, -1);
        }
    }

    private void submitChoice(int id, int choiceId) {
        api.submitChoice(id, choiceId)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CardInfo>() {
                    @Override
                    public void call(CardInfo cardInfo) {
                        handleResult(cardInfo);
                    }

                    private void handleResult(CardInfo result) {
                        view.showChoiceResult(result);
                        state = 0;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        if (view != null)
                            view.showSubmitError(throwable);

                        state = 0;
                    }
                });
    }

    @Override
    public void onThreadPicked(ThreadInfo2 thread) {
        if (thread != null) {
            view.openThread(thread.id);
            notifyResult(1, thread.id);
        } else
            notifyResult(-2, -1);

        // Reset whatever the previous state was, so a pick always reopens fetching.
        state = 0;
    }

    /**
     * Forwards a result code and an id to the trace singleton; callers pass -1 as the id when no
     * thread applies.
     */
    private void notifyResult(int result, int i) {
        TraceManager.getInstance().traceShovelResult(result, i);
    }
}
