/*
 * Wires CommentEditActivity's layout views into its fields and attaches its click handlers, then
 * clears those fields again on unbind. bind looks each view up by id through the finder, casts
 * where the field type is narrower than View, and routes emoji and picture taps to the activity's
 * onEmoji and onPicture. unbind nulls the same six fields that bind filled.
 */
package com.netease.gamecenter.comment.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.netease.gamecenter.R;
import com.netease.gamecenter.richeditor.RichEditor;
import com.netease.gamecenter.view.LoadingView;
import com.netease.gamecenter.view.ViewPagerIndicator;

public class CommentEditActivity$$ViewBinder<T extends CommentEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout without this id fails at bind time, and the description
    // string names the field in that failure.
    view = finder.findRequiredView(source, R.id.content, "field 'mEditorContent'");
    target.mEditorContent = finder.castView(view, R.id.content, "field 'mEditorContent'");
    view = finder.findRequiredView(source, R.id.emoji_layout, "field 'mViewChunkEmoji'");
    target.mViewChunkEmoji = view;
    view = finder.findRequiredView(source, R.id.emoji_pager, "field 'mEmojiPager'");
    target.mEmojiPager = finder.castView(view, R.id.emoji_pager, "field 'mEmojiPager'");
    view = finder.findRequiredView(source, R.id.emoji_indicator, "field 'mEmojiIndicator'");
    target.mEmojiIndicator = finder.castView(view, R.id.emoji_indicator, "field 'mEmojiIndicator'");
    view = finder.findRequiredView(source, R.id.emoji, "field 'mEmojiBtn' and method 'onEmoji'");
    target.mEmojiBtn = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not toggle the emoji
    // panel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmoji();
      }
    });
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loading, "field 'mLoadingView'");
    // The picture view only gets a listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.picture, "method 'onPicture'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPicture();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mEditorContent = null;
    target.mViewChunkEmoji = null;
    target.mEmojiPager = null;
    target.mEmojiIndicator = null;
    target.mEmojiBtn = null;
    target.mLoadingView = null;
  }
}
