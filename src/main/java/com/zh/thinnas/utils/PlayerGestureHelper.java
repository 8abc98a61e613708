/*
 * Serves as a GestureDetector listener for a video player and turns its callbacks into calls on
 * one OnPlayerGestureListener. onDown resets the mode, and the first onScroll past the touch slop
 * picks PROGRESS, BRIGHTNESS or VOLUME. Later scrolls of the same touch go to the matching
 * callback with the detector's per-step distances. Taps pass through as single-tap-confirmed and
 * double-tap events. The left/right split uses the width given to setPlayerSize.
 */
package com.zh.thinnas.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Sorts touches on a player into taps and drags. The first move of a drag fixes its mode:
 * mostly horizontal seeks, vertical on the left half sets brightness, vertical on the right half
 * sets volume. The mode holds until the next down.
 */
public class PlayerGestureHelper extends GestureDetector.SimpleOnGestureListener {

    public enum GestureMode {
        NONE, BRIGHTNESS, VOLUME, PROGRESS
    }

    public interface OnPlayerGestureListener {
        void onGestureBrightness(MotionEvent mDownEvent, MotionEvent mMoveEvent, float distanceX, float distanceY);

        void onGestureVolume(MotionEvent mDownEvent, MotionEvent mMoveEvent, float distanceX, float distanceY);

        void onGestureProgress(MotionEvent mDownEvent, MotionEvent mMoveEvent, float distanceX, float distanceY);

        void onGestureSingleTap(MotionEvent motionEvent);

        void onGestureDoubleTap(MotionEvent motionEvent);

        void onDown(MotionEvent motionEvent);
    }

    private final OnPlayerGestureListener mListener;
    /**
     * Minimum finger travel in device pixels before a move counts as a drag.
     */
    private final int mTouchSlop;
    private GestureMode mGestureMode = GestureMode.NONE;
    private int mPlayerWidth;
    private int mPlayerHeight;

    public PlayerGestureHelper(Context context, OnPlayerGestureListener listener) {
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPlayerSize(int width, int height) {
        mPlayerWidth = width;
        mPlayerHeight = height;
    }

    public GestureMode getGestureMode() {
        return mGestureMode;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mGestureMode = GestureMode.NONE;
        if (mListener != null) {
            mListener.onDown(e);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        if (mGestureMode == GestureMode.NONE) {
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // Distance is measured from the down point, so the mode stays NONE and nothing is
            // dispatched until the finger passes the slop on either axis.
            if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                return false;
            }
            // Ties go to seeking: a diagonal drag with dx = dy = 40 picks PROGRESS.
            if (Math.abs(dx) >= Math.abs(dy)) {
                mGestureMode = GestureMode.PROGRESS;
            } else {
                // With no width set, the fallback puts the touch just left of the midpoint. For
                // example, x = 300 gives width 601 and 300 < 300.5, so the mode is BRIGHTNESS.
                int width = mPlayerWidth > 0 ? mPlayerWidth : (int) (e1.getX() * 2 + 1);
                mGestureMode = e1.getX() < width / 2f ? GestureMode.BRIGHTNESS : GestureMode.VOLUME;
            }
        }
        if (mListener == null) {
            return true;
        }
        switch (mGestureMode) {
            case PROGRESS:
                mListener.onGestureProgress(e1, e2, distanceX, distanceY);
                break;
            case BRIGHTNESS:
                mListener.onGestureBrightness(e1, e2, distanceX, distanceY);
                break;
            case VOLUME:
                mListener.onGestureVolume(e1, e2, distanceX, distanceY);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mListener != null) {
            mListener.onGestureSingleTap(e);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mListener != null) {
            mListener.onGestureDoubleTap(e);
        }
        return true;
    }
}
