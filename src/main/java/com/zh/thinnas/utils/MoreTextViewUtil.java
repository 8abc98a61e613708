/*
 * Shows a long text cut to a set number of lines, ending in a clickable "...查看全部", and switches
 * between that collapsed text and the full text ending in "收起" when either suffix is tapped.
 * getLastIndexForLimit measures the text with a StaticLayout, builds both spannable versions and
 * stores them, with the TextView, in the shared singleton. click then toggles between the two
 * versions, using the view's selected flag to mark the collapsed state. Clicks on the view itself
 * go to the ClickEdit callback. One instance holds a single TextView and one pair of strings, so a
 * later call replaces the state that spans on earlier views will toggle.
 */
package com.zh.thinnas.utils;

import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zh.thinnas.MyApplication;
import com.zh.thinnas.R;

public class MoreTextViewUtil implements View.OnClickListener {

    /**
     * The holder class is loaded on the first call, which creates the single instance lazily and
     * safely across threads.
     */
    public static MoreTextViewUtil getInstance() {
        return MoreTextHolder.INSTANCE;
    }

    private static class MoreTextHolder {
        private static final MoreTextViewUtil INSTANCE = new MoreTextViewUtil();
    }

    private TextView textView;
    private SpannableString notEclipseString;
    private SpannableString eclipseString;
    private ClickEdit clickEdit;

    public interface ClickEdit {
        void onClickEdit();
    }

    public void getLastIndexForLimit(TextView textView, int maxLine, String strTxt, ClickEdit clickEdit) {
        this.textView = textView;
        this.clickEdit = clickEdit;
        TextPaint paint = textView.getPaint();

        int lastIndex;
        // Measures against the screen width minus 20dp, so the computed line breaks match the
        // screen only if the TextView has that width.
        int width = ScreenUtil.sScreenWidth - ScreenUtil.dp2px(20);
        StaticLayout staticLayout = new StaticLayout(strTxt, paint, width,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        int lineCount = staticLayout.getLineCount();
        if (lineCount > maxLine) {
            // Appends four spaces and "收起"; the two spans below cover only the last two
            // characters, exactly "收起".
            String notEclipseTxt = strTxt + "    收起";

            notEclipseString = new SpannableString(notEclipseTxt);
            notEclipseString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.Companion.getContext(), R.color.color_1E7BDE)),
                    notEclipseTxt.length() - 2, notEclipseTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    click();
                }
            };
            notEclipseString.setSpan(span, notEclipseTxt.length() - 2,
                    notEclipseTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Character offset at which the first hidden line begins.
            lastIndex = staticLayout.getLineStart(maxLine);

            // Drops five characters before that offset to make room for the suffix, and Math.max
            // keeps the end from going negative; with maxLine 3 and the fourth line starting at
            // offset 60, the first 55 characters are kept.
            String s = strTxt.substring(0, Math.max(0, lastIndex - 1 - 4));
            // The spans below cover the last four characters, exactly "查看全部".
            String eclibTxt = s + "...查看全部";
            eclipseString = new SpannableString(eclibTxt);
            eclipseString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.Companion.getContext(), R.color.color_1E7BDE)),
                    eclibTxt.length() - 4, eclibTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan span1 = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    click();
                }
            };
            eclipseString.setSpan(span1, eclibTxt.length() - 4,
                    eclibTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(eclipseString);
            textView.setOnClickListener(this);
            // Selected marks the collapsed text as showing, which click relies on to choose the
            // next text.
            textView.setSelected(true);
        } else {
            // Text that fits gets no spans, and the selected flag is left unchanged.
            textView.setText(strTxt);
            textView.setOnClickListener(this);
        }
    }

    /**
     * Reached from either suffix span: a selected (collapsed) view is expanded to the full text,
     * otherwise it is collapsed again, and the flag is flipped to match.
     */
    void click() {
        if (textView != null) {
            if (textView.isSelected()) {
                //展开
                textView.setText(notEclipseString);
                textView.setSelected(false);
            } else {
                //关闭
                textView.setText(eclipseString);
                textView.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        clickEdit.onClickEdit();
    }
}
