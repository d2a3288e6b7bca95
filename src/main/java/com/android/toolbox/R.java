package com.android.toolbox;

public final class R {

    public static final class anim {
        public static final int appear = 2131034122;
        public static final int disappear = 2131034123;
        public static final int empty = 2131034124;
        public static final int grow_from_bottom = 2131034125;
        public static final int grow_from_bottomleft_to_topright = 2131034126;
        public static final int grow_from_bottomright_to_topleft = 2131034127;
        public static final int grow_from_top = 2131034128;
        public static final int grow_from_topleft_to_bottomright = 2131034129;
        public static final int grow_from_topright_to_bottomleft = 2131034130;
        public static final int pump_bottom = 2131034131;
        public static final int pump_top = 2131034132;
        public static final int shrink_from_bottom = 2131034135;
        public static final int shrink_from_bottomleft_to_topright = 2131034136;
        public static final int shrink_from_bottomright_to_topleft = 2131034137;
        public static final int shrink_from_top = 2131034138;
        public static final int shrink_from_topleft_to_bottomright = 2131034139;
        public static final int shrink_from_topright_to_bottomleft = 2131034140;
        public static final int slide_in_left = 2131034141;
        public static final int slide_in_right = 2131034142;
        public static final int slide_out_down = 2131034143;
        public static final int slide_out_left = 2131034144;
        public static final int slide_out_right = 2131034145;
        public static final int slide_top_to_bottom = 2131034146;
    }

    public static final class attr {
        public static final int bounded_height = 2130772037;
        public static final int bounded_width = 2130772036;
    }

    public static final class dimen {
        public static final int header_button = 2131427414;
        public static final int header_size = 2131427415;
        public static final int margin_big = 2131427443;
        public static final int margin_large = 2131427445;
        public static final int margin_large_divider = 2131427446;
        public static final int margin_medium = 2131427448;
        public static final int margin_small = 2131427449;
        public static final int match_parent = 2131427450;
        public static final int padding_big = 2131427624;
        public static final int padding_dialog = 2131427460;
        public static final int padding_large = 2131427461;
        public static final int padding_medium = 2131427463;
        public static final int padding_small = 2131427465;
        public static final int padding_tiny = 2131427467;
        public static final int text_big = 2131427482;
        public static final int text_large = 2131427484;
        public static final int text_medium = 2131427485;
        public static final int text_normal = 2131427487;
        public static final int text_small = 2131427488;
        public static final int wrap_content = 2131427509;
    }

    public static final class drawable {
        public static final int bt_facebook_connection = 2130837693;
        public static final int bt_facebook_connection_hover = 2130837694;
        public static final int bt_facebook_connection_selector = 2130837695;
        public static final int bt_twitter_connection = 2130837696;
        public static final int bt_twitter_connection_hover = 2130837697;
        public static final int bt_twitter_connection_selector = 2130837698;
        public static final int close = 2130837788;
        public static final int facebook_icon = 2130837871;
        public static final int ic_launcher = 2130837986;
    }

    public static final class id {
        public static final int txt_message = 2131755273;
    }

    public static final class layout {
        public static final int progress_dialog_fragment = 2130968690;
    }

    public static final class string {
        public static final int app_name = 2131296441;
        public static final int login_txt = 2131296684;
        public static final int logout_txt = 2131296687;
        public static final int tweet_error = 2131296804;
        public static final int tweet_error_date_time = 2131296805;
        public static final int tweet_error_duplicate = 2131296806;
        public static final int tweet_error_network = 2131296807;
        public static final int tweet_success = 2131296808;
    }

    public static final class style {
        public static final int Animations = 2131493006;
        public static final int Animations_PopDownMenu = 2131493007;
        public static final int Animations_PopDownMenu_Center = 2131493008;
        public static final int Animations_PopDownMenu_Left = 2131493009;
        public static final int Animations_PopDownMenu_Reflect = 2131493010;
        public static final int Animations_PopDownMenu_Right = 2131493011;
        public static final int Animations_PopUpMenu = 2131493012;
        public static final int Animations_PopUpMenu_Center = 2131493013;
        public static final int Animations_PopUpMenu_Left = 2131493014;
        public static final int Animations_PopUpMenu_Reflect = 2131493015;
        public static final int Animations_PopUpMenu_Right = 2131493016;
        public static final int AppBaseTheme = 2131493017;
        public static final int AppTheme = 2131493018;
        public static final int CustomDialogTheme = 2131493078;
        public static final int CustomDialogTheme_Base = 2131493079;
        public static final int CustomDialogTheme_Base_Transparent = 2131493080;
        public static final int FullScreenCustomDialogTheme = 2131493088;
        public static final int TransparentCustomDialogTheme = 2131493185;
    }

    public static final class styleable {
        public static final int[] BoundedView = {R.attr.bounded_width, R.attr.bounded_height};
        public static final int BoundedView_bounded_width = 0;
        public static final int BoundedView_bounded_height = 1;
    }
}
