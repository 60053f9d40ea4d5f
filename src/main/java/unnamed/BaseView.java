/*
 * A view contract whose one method hands the view the presenter that drives it.
 */
package unnamed;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
