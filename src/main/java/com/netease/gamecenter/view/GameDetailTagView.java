/*
 * Draws a tag as an icon plus text on a filled, pill-shaped background. init inflates the children
 * and installs a ShapeDrawable whose shape is set only once the height is known, in onSizeChanged.
 * The setters then fill in a tinted icon, the text and, optionally, a text color.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;

import unnamed.DrawableUtils;

public class GameDetailTagView extends LinearLayout
{
    private ImageView iconView;
    private TextView textView;
    private ShapeDrawable background;

    public GameDetailTagView(Context context)
    {
        super(context);
        init(context);
    }

    public GameDetailTagView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.game_detail_tag_item, this);

        iconView = (ImageView) findViewById(R.id.detail_tag_icon);
        textView = (TextView) findViewById(R.id.detail_tag_text);

        background = new ShapeDrawable();
        background.getPaint().setColor(getResources().getColor(R.color.WordBg));
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setAntiAlias(true);

        setBackground(background);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every corner radius is half the height, so both ends are semicircles; a 48px-high tag
        // gets a radius of 24. The shape is rebuilt whenever the size changes.
        float r = h / 2.0f;
        float[] radii = new float[]{r, r, r, r, r, r, r, r};
        background.setShape(new RoundRectShape(radii, null, null));
    }

    public void setTagContent(int resIconId, String text)
    {
        // The icon is tinted with ColorIconBlank through DrawableUtils; the text color is left as
        // it was.
        iconView.setImageDrawable(DrawableUtils.getTintedDrawableById(resIconId, R.color.ColorIconBlank));
        textView.setText(text);
    }

    public void setTagWithColor(int resIconId, String text, int resTextColor)
    {
        iconView.setImageDrawable(DrawableUtils.getTintedDrawableById(resIconId, R.color.ColorIconBlank));
        textView.setText(text);
        // resTextColor is a color resource id; -1 keeps the current text color.
        if (resTextColor != -1)
        {
            textView.setTextColor(getResources().getColor(resTextColor));
        }
    }
}
