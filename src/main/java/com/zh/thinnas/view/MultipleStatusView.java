package com.zh.thinnas.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Container that shows either its own children (the content) or one status view: loading,
 * empty, error or no network. A child whose android:tag is "loading", "empty", "error" or
 * "no_network" is that status view (so a layout can give a screen its own empty view); any
 * other child is content. A status view the layout does not give is built in code the first time
 * it is needed. Status views do not take clicks, so a click listener set on this view acts as
 * "retry".
 */
public class MultipleStatusView extends RelativeLayout {

    public static final int STATUS_CONTENT = 0x00;
    public static final int STATUS_LOADING = 0x01;
    public static final int STATUS_EMPTY = 0x02;
    public static final int STATUS_ERROR = 0x03;
    public static final int STATUS_NO_NETWORK = 0x04;

    private static final RelativeLayout.LayoutParams CENTER_PARAMS =
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    static {
        CENTER_PARAMS.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    private View mLoadingView;
    /** The empty view: the layout's child tagged "empty", or the built-in text once shown. */
    public View mEmptyView;
    private View mErrorView;
    private View mNoNetworkView;
    private final List<View> mStatusViews = new ArrayList<>();
    private int mViewStatus = STATUS_CONTENT;

    private String mEmptyText = "暂无数据";
    private String mErrorText = "加载失败，点击重试";
    private String mNoNetworkText = "网络异常，点击重试";

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            if ("loading".equals(tag)) {
                mLoadingView = child;
            } else if ("empty".equals(tag)) {
                mEmptyView = child;
            } else if ("error".equals(tag)) {
                mErrorView = child;
            } else if ("no_network".equals(tag)) {
                mNoNetworkView = child;
            } else {
                continue;
            }
            mStatusViews.add(child);
        }
        showContent();
    }

    public View getmEmptyView() {
        return mEmptyView;
    }

    public View getmLoadingView() {
        return mLoadingView;
    }

    public View getmErrorView() {
        return mErrorView;
    }

    /** Current status, one of the STATUS_ constants. */
    public int getViewStatus() {
        return mViewStatus;
    }

    /** Text of the built-in empty view. */
    public void setEmptyText(String text) {
        mEmptyText = text;
        if (mEmptyView instanceof TextView && mStatusViews.contains(mEmptyView)) {
            ((TextView) mEmptyView).setText(text);
        }
    }

    /** Text of the built-in error view. */
    public void setErrorText(String text) {
        mErrorText = text;
        if (mErrorView instanceof TextView) {
            ((TextView) mErrorView).setText(text);
        }
    }

    public void showContent() {
        mViewStatus = STATUS_CONTENT;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(mStatusViews.contains(child) ? View.GONE : View.VISIBLE);
        }
    }

    public void showLoading() {
        mViewStatus = STATUS_LOADING;
        if (mLoadingView == null) {
            mLoadingView = new ProgressBar(getContext());
            addStatusView(mLoadingView);
        }
        showOnly(mLoadingView);
    }

    public void showEmpty() {
        mViewStatus = STATUS_EMPTY;
        if (mEmptyView == null) {
            mEmptyView = buildText(mEmptyText);
            addStatusView(mEmptyView);
        }
        showOnly(mEmptyView);
    }

    public void showError() {
        mViewStatus = STATUS_ERROR;
        if (mErrorView == null) {
            mErrorView = buildText(mErrorText);
            addStatusView(mErrorView);
        }
        showOnly(mErrorView);
    }

    public void showNoNetwork() {
        mViewStatus = STATUS_NO_NETWORK;
        if (mNoNetworkView == null) {
            mNoNetworkView = buildText(mNoNetworkText);
            addStatusView(mNoNetworkView);
        }
        showOnly(mNoNetworkView);
    }

    private TextView buildText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.parseColor("#999999"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void addStatusView(View view) {
        view.setClickable(false);
        mStatusViews.add(view);
        addView(view, new RelativeLayout.LayoutParams(CENTER_PARAMS));
    }

    private void showOnly(View shown) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == shown ? View.VISIBLE : View.GONE);
        }
    }
}
