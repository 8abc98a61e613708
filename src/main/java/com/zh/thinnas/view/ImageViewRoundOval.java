package com.zh.thinnas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to a rounded rectangle (TYPE_ROUND, the default, 6dp corners), a circle
 * (TYPE_CIRCLE) or an oval (TYPE_OVAL).
 */
public class ImageViewRoundOval extends AppCompatImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;
    public static final int TYPE_OVAL = 2;

    private int mType = TYPE_ROUND;
    private float mRoundRadius;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public ImageViewRoundOval(Context context) {
        this(context, null);
    }

    public ImageViewRoundOval(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewRoundOval(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRoundRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        if (mType != type) {
            mType = type;
            invalidate();
        }
    }

    /** Corner radius in pixels for TYPE_ROUND. */
    public void setRoundRadius(float radius) {
        mRoundRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        mPath.reset();
        if (mType == TYPE_CIRCLE) {
            float radius = Math.min(mRect.width(), mRect.height()) / 2f;
            mPath.addCircle(mRect.centerX(), mRect.centerY(), radius, Path.Direction.CW);
        } else if (mType == TYPE_OVAL) {
            mPath.addOval(mRect, Path.Direction.CW);
        } else {
            mPath.addRoundRect(mRect, mRoundRadius, mRoundRadius, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
