/*
 * Wires CommentViewDivision's two view fields: bind finds the empty-state view and the list by id
 * in the source and assigns them to the target, and unbind sets both back to null.
 */
package com.netease.gamecenter.comment.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.netease.gamecenter.R;

public class CommentViewDivision$$ViewBinder<T extends com.netease.gamecenter.comment.view.CommentViewDivision> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chunk_empty, "field 'mViewChunkEmpty'");
    target.mViewChunkEmpty = view;
    view = finder.findRequiredView(source, R.id.chunk_list, "field 'mViewChunkList'");
    // castView turns the found View into the RecyclerView type of mViewChunkList; the quoted field
    // text describes the field when a lookup fails.
    target.mViewChunkList = finder.castView(view, R.id.chunk_list, "field 'mViewChunkList'");
  }

  @Override public void unbind(T target) {
    target.mViewChunkEmpty = null;
    target.mViewChunkList = null;
  }
}
