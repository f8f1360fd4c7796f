package com.dratevex.inner_skin_1;

public final class R {

    public static final class color {
        public static final int skin_1_condition_color = 2131034114;
        public static final int skin_1_forcast_color = 2131034115;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837586;
        public static final int skin_1_bg_na = 2130837612;
        public static final int skin_1_skin_small = 2130837613;
        public static final int skin_1_title_bg_color = 2130837626;
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int skin_1_skin_title_desc = 2131165186;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
