// Stands in for RollingText's RollingTextView: a TextView whose new text rolls in from the old
// one over an animation, following the char orders and the char strategy set on it.
package com.yy.mobile.rollingtextview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.yy.mobile.rollingtextview.strategy.Strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's view extends View and draws each rolling column itself. This one extends TextView
 * and sets whole in-between strings as its text.
 */
public class RollingTextView extends TextView {
    private List<CharSequence> charOrders;
    private CharOrderStrategy charStrategy;
    private long animationDuration = 750L;
    private Interpolator animationInterpolator;
    private ValueAnimator animator;
    private boolean rolling;
    private CharSequence target;

    public RollingTextView(Context context) {
        this(context, null);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        charOrders = new ArrayList<>();
        charStrategy = Strategy.NormalAnimation();
        animationInterpolator = new LinearInterpolator();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RollingTextView, defStyleAttr, 0);
            animationDuration = a.getInt(R.styleable.RollingTextView_duration, (int) animationDuration);
            a.recycle();
        }
        target = getText();
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public void setCharStrategy(CharOrderStrategy strategy) {
        charStrategy = strategy;
    }

    public void addCharOrder(CharSequence order) {
        charOrders.add(order);
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        animationInterpolator = interpolator;
    }

    /** The text the view ends on, also while it is still rolling. */
    public CharSequence getTargetText() {
        return target;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // called by TextView's constructor before this class's fields exist
        if (charOrders == null || rolling) {
            super.setText(text, type);
            return;
        }
        CharSequence from = target == null ? "" : target;
        CharSequence to = text == null ? "" : text;
        target = to;
        if (animator != null) animator.cancel();
        if (TextUtils.equals(from, to) || animationDuration <= 0 || charOrders.isEmpty()) {
            show(to, type);
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animationDuration);
        animator.setInterpolator(animationInterpolator);
        animator.addUpdateListener(a -> show(charStrategy.textAt(from, to, a.getAnimatedFraction(), charOrders), type));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                show(to, type);
            }
        });
        show(from, type);
        animator.start();
    }

    private void show(CharSequence text, BufferType type) {
        rolling = true;
        try {
            super.setText(text, type);
        } finally {
            rolling = false;
        }
    }
}
