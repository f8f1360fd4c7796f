package com.dratevex.inner_skin_2;

public final class R {

    public static final class color {
        public static final int skin_2_condition_color = 2131034112;
        public static final int skin_2_forcast_color = 2131034113;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837586;
        public static final int skin_2_bg_na = 2130837614;
        public static final int skin_2_skin_small = 2130837615;
        public static final int skin_2_title_bg_color = 2130837625;
        public static final int title_bg = 2130837620;
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int skin_2_skin_title_desc = 2131165185;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
