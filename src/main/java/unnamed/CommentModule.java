/*
 * Pairs a presenter-side dependency type with a view type bound to it.
 */
package unnamed;

public interface CommentModule {
    interface CommentModuleDependency extends Presenter {
    }

    interface CommentModuleComponent extends BaseView<CommentModuleDependency>, PageView {

    }
}
