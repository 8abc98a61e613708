package com.yy.mobile.rollingtextview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int duration = 2130968866;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int RollingTextView_android_gravity = 4;
        public static final int RollingTextView_android_shadowColor = 6;
        public static final int RollingTextView_android_shadowDx = 7;
        public static final int RollingTextView_android_shadowDy = 8;
        public static final int RollingTextView_android_shadowRadius = 9;
        public static final int RollingTextView_android_text = 5;
        public static final int RollingTextView_android_textAppearance = 0;
        public static final int RollingTextView_android_textColor = 3;
        public static final int RollingTextView_android_textSize = 1;
        public static final int RollingTextView_android_textStyle = 2;
        public static final int RollingTextView_duration = 10;
        public static final int[] RollingTextView = new int[]{
                16842804, 16842901, 16842903, 16842904, 16842927, 16843087, 16843105, 16843106, 16843107, 16843108, 2130968866
        };

        private styleable() {
        }
    }
}
