/*
 * Contract for the share calendar screen: a marker presenter type and a view that receives data,
 * messages or errors.
 */
package unnamed;

public interface ShareCalendarContract {

    interface Presenter extends unnamed.Presenter {

    }

    interface View2 extends BaseView<Presenter> {
        void showCalendarInfo(ShareCalendarResponse.ShareCalendarData data);

        void showMessage(String message);

        void showError(Throwable error);
    }
}
