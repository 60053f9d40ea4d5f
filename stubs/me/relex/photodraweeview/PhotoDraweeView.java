// Stand-in for PhotoDraweeView: a Fresco image view that reports taps (no pinch zoom).
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.ViewTapListener;

public class PhotoDraweeView extends SimpleDraweeView {
    private float x;
    private float y;

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnViewTapListener(final ViewTapListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onViewTap(v, x, y));
    }

    /** Sets the size of the image shown, which bounds zooming; this stand-in does not zoom. */
    public void update(int imageWidth, int imageHeight) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getX();
        y = event.getY();
        return super.onTouchEvent(event);
    }
}
