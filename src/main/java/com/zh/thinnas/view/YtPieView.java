package com.zh.thinnas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring chart of space usage: one arc per Data slice in proportion to its value, with a text
 * (e.g. the free percentage) in the middle. With nothing above zero only the grey ring shows.
 */
public class YtPieView extends View {

    /** One slice: its name, size and colour. */
    public static class Data {
        private final String name;
        private final float value;
        private final int color;

        public Data(String name, float value, int color) {
            this.name = name;
            this.value = value;
            this.color = color;
        }

        public String getName() {
            return name;
        }

        public float getValue() {
            return value;
        }

        public int getColor() {
            return color;
        }
    }

    private final List<Data> mDatas = new ArrayList<>();
    private String mCenterText = "";
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mStroke;

    public YtPieView(Context context) {
        this(context, null);
    }

    public YtPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YtPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mStroke);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        mSubPaint.setColor(Color.parseColor("#999999"));
        mSubPaint.setTextAlign(Paint.Align.CENTER);
        mSubPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    /** Sets the middle text and the slices, and redraws. */
    public void setData(String centerText, List<Data> datas) {
        mCenterText = centerText == null ? "" : centerText;
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        setContentDescription(mCenterText);
        invalidate();
    }

    public String getCenterText() {
        return mCenterText;
    }

    public List<Data> getDatas() {
        return new ArrayList<>(mDatas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - mStroke;
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mRect.set(left, top, left + size, top + size);
        mArcPaint.setColor(Color.parseColor("#E6E6E6"));
        canvas.drawOval(mRect, mArcPaint);
        float total = 0;
        for (Data data : mDatas) {
            total += Math.max(0, data.value);
        }
        if (total > 0) {
            float start = -90;
            for (Data data : mDatas) {
                float sweep = 360f * Math.max(0, data.value) / total;
                if (sweep <= 0) {
                    continue;
                }
                mArcPaint.setColor(data.color);
                canvas.drawArc(mRect, start, sweep, false, mArcPaint);
                start += sweep;
            }
        }
        float baseline = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mCenterText, mRect.centerX(), baseline, mTextPaint);
        canvas.drawText("剩余", mRect.centerX(), baseline - mTextPaint.getTextSize() * 1.2f, mSubPaint);
    }
}
