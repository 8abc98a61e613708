package com.zh.thinnas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Floating arc menu anchored at the bottom-right corner. The first child is the centre button,
 * the other children are the menu items, laid out on a quarter circle around it and shown only
 * while the menu is open. A click on the centre button reports position 0 (with isOpen still
 * telling the state before the click) and then opens or closes the menu; a click on item i
 * reports position i.
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {

    public interface OnMenuItemClickListener {
        void onClick(View view, int position);
    }

    private final int mRadius;
    private boolean mOpen = false;
    private OnMenuItemClickListener mListener;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                context.getResources().getDisplayMetrics());
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    public boolean isOpen() {
        return mOpen;
    }

    /** Opens a closed menu and closes an open one. */
    public void toggleMenu() {
        mOpen = !mOpen;
        updateItems();
    }

    private void updateItems() {
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(mOpen ? View.VISIBLE : View.GONE);
            child.setClickable(mOpen);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        updateItems();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = indexOfChild(v);
        if (position < 0) {
            return;
        }
        if (mListener != null) {
            mListener.onClick(v, position);
        }
        if (position == 0) {
            toggleMenu();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = r - l;
        int height = b - t;
        View center = getChildAt(0);
        int cw = center.getMeasuredWidth();
        int ch = center.getMeasuredHeight();
        int cl = width - cw;
        int ct = height - ch;
        center.layout(cl, ct, cl + cw, ct + ch);
        int items = count - 1;
        for (int i = 0; i < items; i++) {
            View child = getChildAt(i + 1);
            double angle = items == 1 ? Math.PI / 4 : Math.PI / 2 / (items - 1) * i;
            int dx = (int) (mRadius * Math.sin(angle));
            int dy = (int) (mRadius * Math.cos(angle));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = cl + cw / 2 - dx - w / 2;
            int top = ct + ch / 2 - dy - h / 2;
            child.layout(left, top, left + w, top + h);
        }
    }
}
