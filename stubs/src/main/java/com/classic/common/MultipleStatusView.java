// Stands in for MultipleStatusView (classic): a FrameLayout that shows its content, or an
// empty, error or loading view in its place.
package com.classic.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MultipleStatusView extends FrameLayout {
    public static final int STATUS_CONTENT = 0x00;
    public static final int STATUS_LOADING = 0x01;
    public static final int STATUS_EMPTY = 0x02;
    public static final int STATUS_ERROR = 0x03;

    private View loadingView;
    private View emptyView;
    private View errorView;
    private int viewStatus = STATUS_CONTENT;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public void showContent() {
        show(STATUS_CONTENT, null);
    }

    public void showLoading() {
        if (loadingView == null) loadingView = new ProgressBar(getContext());
        show(STATUS_LOADING, loadingView);
    }

    public void showEmpty() {
        if (emptyView == null) emptyView = message("暂无数据");
        show(STATUS_EMPTY, emptyView);
    }

    public void showError() {
        if (errorView == null) errorView = message("加载失败，点击重试");
        show(STATUS_ERROR, errorView);
    }

    private View message(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.GRAY);
        tv.setGravity(Gravity.CENTER);
        // a tap on the message is a tap on this view (its click listener retries)
        tv.setOnClickListener(v -> performClick());
        return tv;
    }

    private void show(int status, View statusView) {
        viewStatus = status;
        if (statusView != null && statusView.getParent() == null) {
            addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        View[] own = {loadingView, emptyView, errorView};
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStatusView = false;
            for (View v : own) isStatusView |= child == v;
            if (isStatusView) {
                child.setVisibility(child == statusView ? VISIBLE : GONE);
            } else {
                child.setVisibility(status == STATUS_CONTENT ? VISIBLE : GONE);
            }
        }
    }
}
