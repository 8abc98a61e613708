// Stands in for RollingText's CharOrderStrategy: decides which character a column shows at a
// given point of the animation from the old text to the new one.
package com.yy.mobile.rollingtextview;

import java.util.List;

public interface CharOrderStrategy {
    /**
     * Returns the text to show at {@code fraction} (0..1) of the change from {@code from} to
     * {@code to}, given the character orders added to the view.
     */
    CharSequence textAt(CharSequence from, CharSequence to, float fraction, List<CharSequence> charOrders);
}
