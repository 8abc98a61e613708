package com.zh.thinnas.view;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip tweaks shared by the tabbed screens.
 */
public class TabLayoutHelper {

    /** Makes the selected-tab underline as wide as the tab's text instead of the whole tab. */
    public static void setUpIndicatorWidth(TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        tabLayout.setTabIndicatorFullWidth(false);
    }
}
