// Stands in for ToastUtils (hjq): shows a toast in the style set at init, from any thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Application sApplication;
    private static IToastStyle sStyle;
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void init(Application application, IToastStyle style) {
        sApplication = application;
        sStyle = style;
    }

    public static void show(CharSequence text) {
        if (sApplication == null || text == null || text.length() == 0) return;
        MAIN.post(() -> {
            if (sToast != null) sToast.cancel();
            Toast toast = new Toast(sApplication);
            if (sStyle != null) {
                TextView view = sStyle.createView(sApplication);
                view.setText(text);
                toast.setView(view);
                toast.setGravity(sStyle.getGravity(), sStyle.getXOffset(), sStyle.getYOffset());
            } else {
                toast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
            }
            toast.setDuration(text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            sToast = toast;
            toast.show();
        });
    }
}
