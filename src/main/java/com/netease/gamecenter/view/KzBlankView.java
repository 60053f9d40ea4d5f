/*
 * An empty-state placeholder that inflates view_blank with a text and an icon, each optionally
 * preset from XML attributes. Icons from the blankIcon attribute and from setImageDrawableId are
 * both tinted ColorIconBlank.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.gamecenter.R;

import unnamed.DrawableUtils;
import unnamed.VideoStyleables;

public class KzBlankView extends RelativeLayout {
    private KzTextView textView;
    private ImageView imageView;

    public KzBlankView(Context context) {
        super(context);
        initAttrs(null, 0);
    }

    public KzBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs, 0);
    }

    public KzBlankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs, defStyle);
    }

    private void initAttrs(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, VideoStyleables.Styleable.KzBlankView, defStyle, 0);

        // Attributes are read and the array recycled before inflating. A missing text stays null
        // and a missing icon id is 0, and in either case the layout's own default is kept.
        String text = a.getString(R.styleable.KzBlankView_blankText);
        int iconId = a.getResourceId(R.styleable.KzBlankView_blankIcon, 0);
        a.recycle();

        inflate(getContext(), R.layout.view_blank, this);
        textView = (KzTextView) findViewById(R.id.blank_text);
        imageView = (ImageView) findViewById(R.id.blank_image);

        if (text != null)
            textView.setText(text);

        if (iconId != 0)
            imageView.setImageDrawable(DrawableUtils.getTintedDrawableById(iconId, R.color.ColorIconBlank));

    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setMultiText(String text) {
        // Switches to a fixed 800-pixel width, 1.2x line spacing and left alignment. These
        // settings remain for later setText calls.
        textView.setWidth(800);
        textView.setLineSpacing(0, 1.2f);
        textView.setGravity(Gravity.LEFT);
        textView.setText(text);
    }

    public void setImageDrawableId(int resource) {
        imageView.setImageDrawable(DrawableUtils.getTintedDrawableById(resource, R.color.ColorIconBlank));
    }
}
