package com.zh.thinnas.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Row of one-digit boxes for an SMS code (6 boxes). Typing moves to the next box, delete on an
 * empty box goes back; once every box holds a digit the listener gets the whole code.
 * setText fills the boxes from the digits of a text (e.g. a received SMS).
 */
public class VerificationCodeInput extends LinearLayout {

    /** Called with the full code once all boxes are filled. */
    public interface Listener {
        void onComplete(String content);
    }

    /** Same callback under the name onCompleted. */
    public interface OnCompleteListener extends Listener {
        void onCompleted(String content);

        @Override
        default void onComplete(String content) {
            onCompleted(content);
        }
    }

    private static final int NORMAL_COLOR = Color.parseColor("#DDDDDD");
    private static final int FOCUS_COLOR = Color.parseColor("#1E7BDE");
    private static final int SUCCESS_COLOR = Color.parseColor("#35C759");

    private final int mBoxCount = 6;
    private Listener mListener;
    private boolean mFilling = false;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = dp(40);
        int margin = dp(5);
        for (int i = 0; i < mBoxCount; i++) {
            EditText box = new EditText(context);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            box.setLayoutParams(params);
            box.setGravity(Gravity.CENTER);
            box.setPadding(0, 0, 0, 0);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            box.setTextColor(Color.parseColor("#333333"));
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setBackground(boxBackground(NORMAL_COLOR));
            box.addTextChangedListener(new BoxWatcher(i));
            box.setOnKeyListener(new BoxKeyListener(i));
            box.setOnFocusChangeListener((v, hasFocus) ->
                    v.setBackground(boxBackground(hasFocus ? FOCUS_COLOR : NORMAL_COLOR)));
            addView(box);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private GradientDrawable boxBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(dp(4));
        drawable.setStroke(dp(1), color);
        return drawable;
    }

    private EditText box(int index) {
        return (EditText) getChildAt(index);
    }

    public void setOnCompleteListener(Listener listener) {
        mListener = listener;
    }

    /** Fills the boxes with the digits found in text, from the first box on. */
    public void setText(String text) {
        String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
        mFilling = true;
        for (int i = 0; i < mBoxCount; i++) {
            box(i).setText(i < digits.length() ? String.valueOf(digits.charAt(i)) : "");
        }
        mFilling = false;
        int next = Math.min(digits.length(), mBoxCount - 1);
        box(next).requestFocus();
        checkComplete();
    }

    /** The code typed so far. */
    public String getContent() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mBoxCount; i++) {
            builder.append(box(i).getText().toString());
        }
        return builder.toString();
    }

    /** Shows every box with the "code accepted" colour. */
    public void setSuccessBg() {
        for (int i = 0; i < mBoxCount; i++) {
            box(i).setBackground(boxBackground(SUCCESS_COLOR));
        }
    }

    /** Clears all boxes and focuses the first. */
    public void clear() {
        mFilling = true;
        for (int i = 0; i < mBoxCount; i++) {
            box(i).setText("");
            box(i).setBackground(boxBackground(NORMAL_COLOR));
        }
        mFilling = false;
        box(0).requestFocus();
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        for (int i = 0; i < mBoxCount; i++) {
            if (box(i).getText().length() == 0) {
                return box(i).requestFocus();
            }
        }
        return box(mBoxCount - 1).requestFocus();
    }

    private void checkComplete() {
        String content = getContent();
        if (content.length() == mBoxCount && mListener != null) {
            mListener.onComplete(content);
        }
    }

    private class BoxWatcher implements TextWatcher {
        private final int index;

        BoxWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mFilling || s.length() == 0) {
                return;
            }
            if (index < mBoxCount - 1) {
                box(index + 1).requestFocus();
            }
            checkComplete();
        }
    }

    private class BoxKeyListener implements View.OnKeyListener {
        private final int index;

        BoxKeyListener(int index) {
            this.index = index;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && box(index).getText().length() == 0 && index > 0) {
                EditText previous = box(index - 1);
                previous.setText("");
                previous.requestFocus();
                return true;
            }
            return false;
        }
    }
}
