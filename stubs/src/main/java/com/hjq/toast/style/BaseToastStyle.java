// Stands in for ToastUtils' BaseToastStyle: a rounded text bubble whose size, padding and
// colours subclasses choose.
package com.hjq.toast.style;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.hjq.toast.IToastStyle;

public abstract class BaseToastStyle implements IToastStyle {
    private final Context context;

    public BaseToastStyle(Context context) {
        this.context = context;
    }

    @Override
    public TextView createView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getTextColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        view.setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingStart(), getPaddingTop());
        GradientDrawable background = new GradientDrawable();
        background.setColor(getBackgroundColor());
        background.setCornerRadius(getCornerRadius());
        view.setBackground(background);
        return view;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    public abstract int getCornerRadius();

    public abstract float getTextSize();

    public abstract int getPaddingStart();

    public abstract int getPaddingTop();

    public abstract int getBackgroundColor();

    public abstract int getTextColor();

    protected int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    protected int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
