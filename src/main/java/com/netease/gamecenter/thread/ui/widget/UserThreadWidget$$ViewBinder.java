/*
 * Binds the six view fields of a UserThreadWidget to children looked up by id in the given source,
 * and clears them again. bind() finds each id as a required view and casts it to the field's type;
 * unbind() nulls the same six fields so the target stops holding those views.
 */
package com.netease.gamecenter.thread.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.view.LevelView;

public class UserThreadWidget$$ViewBinder<T extends UserThreadWidget> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView raises an error when the id is absent, and the quoted field description
    // names the field in that error; castView then converts the found view to the field's declared
    // type.
    target.mUserAvatar = finder.castView((View) finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'"), R.id.user_avatar, "field 'mUserAvatar'");
    target.mUserName = finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'mUserName'"), R.id.user_name, "field 'mUserName'");
    target.mUserLevel = finder.castView((View) finder.findRequiredView(source, R.id.user_level, "field 'mUserLevel'"), R.id.user_level, "field 'mUserLevel'");
    target.mUserFollowStatus = finder.castView((View) finder.findRequiredView(source, R.id.follow_state, "field 'mUserFollowStatus'"), R.id.follow_state, "field 'mUserFollowStatus'");
    target.mUserGroup = finder.castView((View) finder.findRequiredView(source, R.id.user_group, "field 'mUserGroup'"), R.id.user_group, "field 'mUserGroup'");
    target.mUserGroupDesc = finder.castView((View) finder.findRequiredView(source, R.id.user_group_desc, "field 'mUserGroupDesc'"), R.id.user_group_desc, "field 'mUserGroupDesc'");
  }

  @Override public void unbind(T target) {
    // Clears exactly the fields that bind() set, so no view references stay in the target after
    // unbinding.
    target.mUserAvatar = null;
    target.mUserName = null;
    target.mUserLevel = null;
    target.mUserFollowStatus = null;
    target.mUserGroup = null;
    target.mUserGroupDesc = null;
  }
}
