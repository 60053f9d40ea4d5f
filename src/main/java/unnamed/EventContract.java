/*
 * Declares the presenter and view pair for a screen that loads content by type and shows either a
 * thread list or a questionnaire. The presenter handles a chosen answer or a picked thread, and
 * the view has separate error callbacks for loading and for submitting.
 */
package unnamed;

import java.util.List;

public interface EventContract {

    interface Presenter extends IPresenter {

        void fetchShovel(String type);

        void onChoiceSelected(QuestionnaireItem content, QuestionnaireItem.QuestionChoice choice);

        void onThreadPicked(ThreadInfo2 thread);
    }

    interface View2 extends BaseView<Presenter> {

        void showThreads(List<ThreadInfo2> threads);

        void showEvent(QuestionnaireItem content);

        void showChoiceResult(CardInfo result);

        void showError(Throwable e);

        void showEmpty();

        void showSubmitError(Throwable e);

        void openThread(int threadId);
    }
}
