/*
 * Group list view typed for the top-group presenter; all behavior comes from GroupListBase.
 */
package unnamed;

import android.app.Activity;

public class TopGroupView extends GroupListBase<GroupTopContract.GroupTopPresenter> implements GroupTopContract.GroupTopView{
    public TopGroupView(Activity activity, ListItemAdapter<GroupInfo2, BaseViewHolder2> adapter) {
        super(activity, adapter);
    }
}
