package com.dratevex.lib;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int abs__cab_background_bottom_holo_dark = 2130837504;
        public static final int abs__cab_background_bottom_holo_light = 2130837505;
        public static final int abs__cab_background_top_holo_dark = 2130837506;
        public static final int abs__cab_background_top_holo_light = 2130837507;
        public static final int abs__ic_ab_back_holo_dark = 2130837508;
        public static final int abs__ic_ab_back_holo_light = 2130837509;
        public static final int abs__menu_dropdown_panel_holo_dark = 2130837510;
        public static final int abs__menu_dropdown_panel_holo_light = 2130837511;
        public static final int bg_nor = 2130837519;
        public static final int bg_sel = 2130837520;
        public static final int bg_tm = 2130837521;
        public static final int btn_tm = 2130837522;
        public static final int dropdown2 = 2130837580;
        public static final int ic_action_overflow = 2130837581;
        public static final int ic_bg = 2130837582;
        public static final int ic_bg_tm = 2130837583;
        public static final int ic_compose = 2130837584;
        public static final int ic_compose_inverse = 2130837585;
        public static final int ic_launcher = 2130837586;
        public static final int ic_refresh = 2130837587;
        public static final int ic_refresh_inverse = 2130837588;
        public static final int ic_title_share_default = 2130837589;
        public static final int list_longpressed = 2130837595;
        public static final int list_pressed = 2130837596;
        public static final int pop_list_selector = 2130837607;
        public static final int s_dot = 2130837608;
        public static final int s_dot_sel = 2130837609;
        public static final int scrollview_page_off = 2130837610;
        public static final int scrollview_page_on = 2130837611;
    }

    public static final class id {
        public static final int action_settings = 2131361867;
        public static final int dot_img = 2131361825;
        public static final int more_icon = 2131361859;
        public static final int setting_name = 2131361860;
    }

    public static final class layout {
        public static final int dot_layout = 2130903043;
        public static final int sharemainlayout = 2130903053;
        public static final int sharepop_item = 2130903054;
    }

    public static final class menu {
        public static final int main = 2131296256;
    }

    public static final class string {
        public static final int action_settings = 2131165187;
        public static final int app_name = 2131165184;
        public static final int hello_world = 2131165188;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
