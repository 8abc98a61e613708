/*
 * Draws a ring progress indicator. setProgress clamps the value and redraws. onDraw fits a square
 * inside the padding and draws the full track, then the arc for the current fraction, then the
 * percentage centred in the ring. The colour setters update the paints and redraw, and the arc and
 * text share one colour. Stroke width and text size are fixed in dp and sp at construction.
 */
package com.zh.thinnas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring progress on a 0–1000 scale (tenths of a percent; 1000 is done): a grey track with a
 * coloured arc from 12 o'clock and the whole percentage in the middle.
 */
public class CircularProgressView extends View {

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * For example, a progress of 455 draws a 163.8° arc and shows 45%.
     */
    public static final int MAX = 1000;
    private int mProgress = 0;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(stroke);
        mBackPaint.setColor(Color.parseColor("#E6E6E6"));
        mProgPaint.setStyle(Paint.Style.STROKE);
        mProgPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgPaint.setStrokeWidth(stroke);
        mProgPaint.setColor(Color.parseColor("#1E7BDE"));
        mTextPaint.setColor(Color.parseColor("#1E7BDE"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
    }

    public int getProgress() {
        return mProgress;
    }

    /** Sets the progress, kept within 0 and MAX. */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgColor(int color) {
        mProgPaint.setColor(color);
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setBackColor(int color) {
        mBackPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mBackPaint.getStrokeWidth();
        // The side is the smaller padded dimension minus one stroke width, so the stroke, centred
        // on the oval outline, stays inside the padding. For example, 100 px with a 6 px stroke
        // gives a 94 px oval with 3 px of stroke on each side.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        // Centres the square along the longer axis.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mRect.set(left, top, left + size, top + size);
        canvas.drawOval(mRect, mBackPaint);
        canvas.drawArc(mRect, -90, 360f * mProgress / MAX, false, mProgPaint);
        // Offsets the baseline by half of ascent plus descent so the text's vertical middle sits
        // on the ring's centre.
        float baseline = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        // Integer division truncates, so 999 shows 99% and only 1000 shows 100%.
        canvas.drawText(mProgress * 100 / MAX + "%", mRect.centerX(), baseline, mTextPaint);
    }
}
