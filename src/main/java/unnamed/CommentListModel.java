/*
 * Paged comment list that lets the base class handle each page and then writes the presenter's
 * total count, as text, into the title section.
 */
package unnamed;

import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.List;

import rx.functions.Action1;

public class CommentListModel extends PagingListView<CommentInfo> {

    public CommentListModel(Action1<Throwable> errorHandler, ListItemAdapter contentAdapter, TitleSectionAdapter titleAdapter, StatusAdapter footerAdapter, StatusAdapter emptyAdapter) {
        super(errorHandler, contentAdapter, titleAdapter, footerAdapter, emptyAdapter);
    }

    @Override
    public void onPage(List<CommentInfo> list) {

        super.onPage(list);

        // statusAdapter is cast to TitleSectionAdapter, so it must be one whenever it is set.
        if (statusAdapter != null) {
            ((TitleSectionAdapter)statusAdapter).setInfo("" + presenter.getTotal());
        }
    }
}
