package unnamed;

/**
 * The old profile's list of a user's recent activities.
 */
public interface UserActivitiesContract {
    interface Presenter extends unnamed.Presenter {
    }
}
