// Stands in for ToastUtils' IToastStyle: builds the view a toast shows and places it.
package com.hjq.toast;

import android.content.Context;
import android.widget.TextView;

public interface IToastStyle {
    TextView createView(Context context);

    int getGravity();

    int getXOffset();

    int getYOffset();
}
