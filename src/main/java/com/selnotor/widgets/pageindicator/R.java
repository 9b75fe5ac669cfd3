package com.selnotor.widgets.pageindicator;

public final class R {
    public static final class attr {
        public static final int indicator_spacing = 0x7f010039;
        public static final int indicator_type = 0x7f01003a;
    }
    public static final class drawable {
        public static final int circle_indicator_solid = 0x7f02004e;
        public static final int circle_indicator_stroke = 0x7f02004f;
        public static final int fraction_indicator_bg = 0x7f020069;
    }
    public static final class id {
        public static final int circle = 0x7f0e001f;
        public static final int fraction = 0x7f0e0020;
    }
    public static final class string {
        public static final int app_name = 0x7f070099;
    }
    public static final class styleable {
        public static final int[] PageIndicator = { 0x7f010039, 0x7f01003a };
        public static final int PageIndicator_indicator_spacing = 0;
        public static final int PageIndicator_indicator_type = 1;
    }
}
