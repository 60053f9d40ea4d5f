package unnamed;

public interface IPresenter {
    void subscribe();

    void unsubscribe();
}
