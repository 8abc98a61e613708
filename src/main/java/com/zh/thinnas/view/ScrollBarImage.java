package com.zh.thinnas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Vertical fast-scroll bar for the photo timeline. Progress runs 0–10000 from top to bottom.
 * A drag reports onProgressChanged with fromUser true; setProgress from code reports false.
 * seText sets the first and last dates, drawn at the top and bottom ends of the bar.
 */
public class ScrollBarImage extends AppCompatSeekBar {

    private OnSeekBarChangeListener mListener;
    private String mStartText = "";
    private String mEndText = "";
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScrollBarImage(Context context) {
        this(context, null);
    }

    public ScrollBarImage(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public ScrollBarImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(10000);
        mTextPaint.setColor(Color.parseColor("#666666"));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    /** Dates of the first and last timeline groups. */
    public void seText(String start, String end) {
        mStartText = start == null ? "" : start;
        mEndText = end == null ? "" : end;
        setContentDescription(mStartText + " ~ " + mEndText);
        invalidate();
    }

    public String getStartText() {
        return mStartText;
    }

    public String getEndText() {
        return mEndText;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(90);
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
        canvas.restore();
        if (!mStartText.isEmpty()) {
            canvas.drawText(mStartText, 0, mTextPaint.getTextSize(), mTextPaint);
        }
        if (!mEndText.isEmpty()) {
            canvas.drawText(mEndText, 0, getHeight() - mTextPaint.descent(), mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTouch(event);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(MotionEvent event) {
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        float y = Math.max(0, Math.min(height, event.getY()));
        int progress = (int) (getMax() * y / height);
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), true);
        }
    }
}
