package unnamed;

public interface GroupTopContract {
    interface GroupTopView extends GroupContract.GroupView<GroupTopPresenter> {

    }

    interface GroupTopPresenter extends GroupContract.GroupPresenter {
        /**
         * Moves the group with this id to the top of the list.
         */
        void bringToTop(int groupId);

        /** Puts the group's new name, avatar, intro and member type on the held one, or adds it when not held. */
        void updateGroup(GroupInfo2 group);
    }
}
