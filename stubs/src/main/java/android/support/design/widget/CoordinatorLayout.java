// Stands in for the support design library's CoordinatorLayout (pre-AndroidX), which the refresh layout
// only tests for with instanceof: a plain frame that lays its children out on top of each other.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
