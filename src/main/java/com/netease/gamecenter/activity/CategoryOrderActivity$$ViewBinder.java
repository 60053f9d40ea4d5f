/*
 * Binds the activity's two view fields: the root content view and the ordering list, which is cast
 * to the field's type. unbind clears both fields.
 */
package com.netease.gamecenter.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.netease.gamecenter.R;

public class CategoryOrderActivity$$ViewBinder<T extends com.netease.gamecenter.activity.CategoryOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout. The quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.content, "field 'mViewContent'");
    target.mViewContent = view;
    view = finder.findRequiredView(source, R.id.order_list, "field 'mListViewOrder'");
    target.mListViewOrder = finder.castView(view, R.id.order_list, "field 'mListViewOrder'");
  }

  @Override public void unbind(T target) {
    target.mViewContent = null;
    target.mListViewOrder = null;
  }
}
