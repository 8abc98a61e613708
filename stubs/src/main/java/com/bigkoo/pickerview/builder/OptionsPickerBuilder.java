// Stands in for Android-PickerView's OptionsPickerBuilder: the look of an options picker.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    public final Context context;
    public final OnOptionsSelectListener optionsSelectListener;
    /**
     * Cancel and confirm default to fixed English text here, while Android-PickerView leaves them
     * empty and falls back to its own localized string resources.
     */
    public String textContentCancel = "Cancel";
    public String textContentConfirm = "Confirm";
    public String textContentTitle = "";
    public int textSizeContent = 18;
    public int textSizeSubmitCancel = 17;
    public int textSizeTitle = 18;
    public int textColorTitle = Color.BLACK;
    public int textColorConfirm = 0xFF057DFF;
    public int textColorCancel = 0xFF057DFF;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public int dividerColor = 0xFFD5D5D5;
    public float lineSpacingMultiplier = 1.6f;
    public int bgColorTitle = 0xFFF5F5F5;
    public int bgColorWheel = Color.WHITE;
    public Typeface font = Typeface.MONOSPACE;
    public boolean cancelable = true;
    public boolean isDialog;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setCancelText(String text) {
        textContentCancel = text;
        return this;
    }

    public OptionsPickerBuilder setSubmitText(String text) {
        textContentConfirm = text;
        return this;
    }

    public OptionsPickerBuilder setTitleText(String text) {
        textContentTitle = text;
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int size) {
        textSizeContent = size;
        return this;
    }

    public OptionsPickerBuilder setSubCalSize(int size) {
        textSizeSubmitCancel = size;
        return this;
    }

    public OptionsPickerBuilder setTitleSize(int size) {
        textSizeTitle = size;
        return this;
    }

    public OptionsPickerBuilder setTitleColor(int color) {
        textColorTitle = color;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        textColorConfirm = color;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        textColorCancel = color;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        textColorCenter = color;
        return this;
    }

    public OptionsPickerBuilder setTextColorOut(int color) {
        textColorOut = color;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        return this;
    }

    public OptionsPickerBuilder setTitleBgColor(int color) {
        bgColorTitle = color;
        return this;
    }

    public OptionsPickerBuilder setBgColor(int color) {
        bgColorWheel = color;
        return this;
    }

    public OptionsPickerBuilder setTypeface(Typeface font) {
        this.font = font;
        return this;
    }

    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OptionsPickerBuilder isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
