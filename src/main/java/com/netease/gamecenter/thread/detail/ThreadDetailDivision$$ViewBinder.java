/*
 * Finds the six views that a ThreadDetailDivision shows, by resource id within the given source,
 * and stores each one in the matching target field; unbind clears those fields again. bind has to
 * run before any of the fields are read, and findRequiredView fails when an id is absent, with the
 * description string naming the field in its error.
 */
package com.netease.gamecenter.thread.detail;

import android.view.View;

import butterknife.ButterKnife;

import com.netease.gamecenter.R;

public class ThreadDetailDivision$$ViewBinder<T extends ThreadDetailDivision> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up first and then cast to its field's declared type, so a layout view of
    // the wrong class fails at castView instead of at a later use.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.body, "field 'mContentBody'");
    target.mContentBody = finder.castView(view, R.id.body, "field 'mContentBody'");
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'");
    target.mUserAvatar = finder.castView(view, R.id.user_avatar, "field 'mUserAvatar'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.viewcount, "field 'mViewCount'");
    target.mViewCount = finder.castView(view, R.id.viewcount, "field 'mViewCount'");
    view = finder.findRequiredView(source, R.id.user, "field 'mWidgetUser'");
    target.mWidgetUser = finder.castView(view, R.id.user, "field 'mWidgetUser'");
  }

  @Override
  public void unbind(T target) {
    // Setting every bound field to null drops the view references, and the fields stay unusable
    // until bind runs again.
    target.mTitle = null;
    target.mContentBody = null;
    target.mUserAvatar = null;
    target.mUserName = null;
    target.mViewCount = null;
    target.mWidgetUser = null;
  }
}
