/*
 * Stops a horizontal swipe from counting as a click on this layout. The layout records where a
 * touch went down; when the touch ends, it compares the horizontal travel with the system touch
 * slop. A swipe wider than the slop is handed to the parent as a cancel instead of the real event.
 */
package com.zh.thinnas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class CoverRelativeLayout extends RelativeLayout {

    private float mInitialTouchX;
    /**
     * Scaled system touch slop in pixels; read once in the constructor, it is compared with the
     * absolute horizontal travel.
     */
    private int touchSlop;

    public CoverRelativeLayout(Context context) {
        this(context, null);
    }

    public CoverRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float deltaX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialTouchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Travel is measured from the last DOWN, e.g. down at x=100, up at x=130 with a
                // slop of 24 gives 30 > 24, so the touch is cancelled.
                deltaX = event.getX() - mInitialTouchX;
                if (Math.abs(deltaX) > touchSlop) {
                    //横向滑动超过阈值时不当作点击处理
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    // The copy came from obtain, so it is recycled here.
                    cancel.recycle();
                    return false;
                }
                break;
        }
        // DOWN and MOVE always reach the parent; a wide UP or CANCEL reaches it only as a cancel.
        return super.onTouchEvent(event);
    }
}
