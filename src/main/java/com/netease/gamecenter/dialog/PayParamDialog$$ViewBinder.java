/*
 * Attaches the views of a PayParamDialog's content to its fields and wires its three buttons. bind
 * looks up every view in source by id, casts the typed ones, and sets a click listener on the pay,
 * sub and add views that calls the dialog's onBtnPay, onCountSub and onCountAdd. unbind clears the
 * same eleven fields again. The dialog constructor calls bind before it touches any of these
 * fields.
 */
package com.netease.gamecenter.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.view.KzTextView;

public class PayParamDialog$$ViewBinder<T extends PayParamDialog> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws with the given description if the id is absent from source, so a
        // layout lacking any of these ids fails at bind time.
        target.mViewRoot = (View) finder.findRequiredView(source, R.id.root, "field 'mViewRoot'");
        target.mViewBg = (View) finder.findRequiredView(source, R.id.bg, "field 'mViewBg'");
        // castView checks the found view against the field's type and reports the id and field
        // name on a mismatch, rather than failing with a bare ClassCastException.
        target.mTextViewGameName = (KzTextView) finder.castView((View) finder.findRequiredView(source, R.id.game_name, "field 'mTextViewGameName'"), R.id.game_name, "field 'mTextViewGameName'");
        target.mTextViewGamePrice = (KzTextView) finder.castView((View) finder.findRequiredView(source, R.id.game_price, "field 'mTextViewGamePrice'"), R.id.game_price, "field 'mTextViewGamePrice'");
        target.mTextViewGamePriceOri = (KzTextView) finder.castView((View) finder.findRequiredView(source, R.id.game_price_ori, "field 'mTextViewGamePriceOri'"), R.id.game_price_ori, "field 'mTextViewGamePriceOri'");
        target.mViewIterator = (View) finder.findRequiredView(source, R.id.price_iterator, "field 'mViewIterator'");
        target.mTextViewBuyCount = (KzTextView) finder.castView((View) finder.findRequiredView(source, R.id.buy_count, "field 'mTextViewBuyCount'"), R.id.buy_count, "field 'mTextViewBuyCount'");
        target.mGameIcon = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.game_icon, "field 'mGameIcon'"), R.id.game_icon, "field 'mGameIcon'");
        // One lookup serves both the field and the click handler, so the description names both in
        // case the view is missing.
        View view = (View) finder.findRequiredView(source, R.id.pay, "field 'mButPay' and method 'onBtnPay'");
        target.mButPay = (KzTextView) finder.castView(view, R.id.pay, "field 'mButPay'");
        // DebouncingOnClickListener drops further clicks until its pending re-enable post runs, so
        // a double tap calls onBtnPay once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                    target.onBtnPay();
                }
            });
        view = (View) finder.findRequiredView(source, R.id.sub, "field 'mButSub' and method 'onCountSub'");
        target.mButSub = (KzTextView) finder.castView(view, R.id.sub, "field 'mButSub'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                    target.onCountSub();
                }
            });
        view = (View) finder.findRequiredView(source, R.id.add, "field 'mButAdd' and method 'onCountAdd'");
        target.mButAdd = (KzTextView) finder.castView(view, R.id.add, "field 'mButAdd'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                    target.onCountAdd();
                }
            });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the click listeners stay attached to the views
        // and still hold the target.
        target.mViewRoot = null;
        target.mViewBg = null;
        target.mTextViewGameName = null;
        target.mTextViewGamePrice = null;
        target.mTextViewGamePriceOri = null;
        target.mViewIterator = null;
        target.mTextViewBuyCount = null;
        target.mGameIcon = null;
        target.mButPay = null;
        target.mButSub = null;
        target.mButAdd = null;
    }
}
