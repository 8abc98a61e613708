package com.zh.thinnas.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Slide-to-send bar: it moves only when the drag starts on the thumb, so a tap on the track
 * cannot jump straight to the end. Reaching max is the caller's "send" signal.
 */
public class VerificationSeekBar extends AppCompatSeekBar {

    private boolean mDraggingThumb = false;

    public VerificationSeekBar(Context context) {
        this(context, null);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDraggingThumb = isOnThumb(event);
            if (!mDraggingThumb) {
                return false;
            }
        } else if (!mDraggingThumb) {
            return false;
        }
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mDraggingThumb = false;
        }
        return handled;
    }

    private boolean isOnThumb(MotionEvent event) {
        Drawable thumb = getThumb();
        if (thumb == null) {
            return true;
        }
        Rect bounds = new Rect(thumb.getBounds());
        bounds.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
        int slop = bounds.width() / 2;
        bounds.inset(-slop, -getHeight());
        return bounds.contains((int) event.getX(), (int) event.getY());
    }
}
