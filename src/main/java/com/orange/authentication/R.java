package com.orange.authentication;

public final class R {
    public static final class attr {
        public static final int actionbarCompatItemHomeStyle = 2130772090;
        public static final int actionbarCompatItemStyle = 2130772089;
        public static final int actionbarCompatProgressIndicatorStyle = 2130772091;
        public static final int actionbarCompatTitleStyle = 2130772088;
        public static final int borderDrawable = 2130772035;
        public static final int maskDrawable = 2130772034;
    }
    public static final class color {
        public static final int auth_manager_actionbar_background = 2131689485;
        public static final int auth_manager_actionbar_title_color = 2131689486;
        public static final int auth_manager_btn_chevron_text_color = 2131689682;
        public static final int grey = 2131689566;
        public static final int grey_dark = 2131689570;
        public static final int grey_light = 2131689572;
        public static final int grey_mid = 2131689573;
        public static final int light_gray = 2131689585;
        public static final int orange = 2131689604;
    }
    public static final class dimen {
        public static final int auth_manager_actionbar_compat_button_home_width = 2131427565;
        public static final int auth_manager_actionbar_compat_button_width = 2131427566;
        public static final int auth_manager_actionbar_compat_height = 2131427567;
        public static final int auth_manager_btn_margin = 2131427568;
        public static final int auth_manager_default_margin = 2131427569;
        public static final int auth_manager_divider_height = 2131427570;
        public static final int auth_manager_filet_height = 2131427571;
        public static final int auth_manager_item_size_big = 2131427572;
        public static final int auth_manager_item_size_bigger = 2131427573;
        public static final int auth_manager_item_size_default = 2131427574;
        public static final int auth_manager_label_size_default = 2131427575;
    }
    public static final class drawable {
        public static final int auth_manager_actionbar_compat_item = 2130837649;
        public static final int auth_manager_actionbar_compat_item_focused = 2130837650;
        public static final int auth_manager_actionbar_compat_item_pressed = 2130837651;
        public static final int auth_manager_actionbar_shadow = 2130837652;
        public static final int auth_manager_arrow_open = 2130837653;
        public static final int auth_manager_arrow_open_default = 2130837654;
        public static final int auth_manager_arrow_open_disabled = 2130837655;
        public static final int auth_manager_arrow_open_focused = 2130837656;
        public static final int auth_manager_arrow_open_pressed = 2130837657;
        public static final int auth_manager_bt_delete = 2130837658;
        public static final int auth_manager_bt_delete_default = 2130837659;
        public static final int auth_manager_bt_delete_disabled = 2130837660;
        public static final int auth_manager_bt_delete_focused = 2130837661;
        public static final int auth_manager_bt_delete_pressed = 2130837662;
        public static final int auth_manager_btn_chevron_bg = 2130837663;
        public static final int auth_manager_btn_chevron_pressed = 2130837664;
        public static final int auth_manager_btn_info = 2130837665;
        public static final int auth_manager_btn_password = 2130837666;
        public static final int auth_manager_chevron = 2130837667;
        public static final int auth_manager_chevron_default = 2130837668;
        public static final int auth_manager_chevron_disabled = 2130837669;
        public static final int auth_manager_chevron_focused = 2130837670;
        public static final int auth_manager_chevron_pressed = 2130837671;
        public static final int auth_manager_ic_ab_back_holo_dark = 2130837672;
        public static final int auth_manager_icon_info = 2130837673;
        public static final int auth_manager_icon_info_on = 2130837674;
        public static final int auth_manager_icon_mail = 2130837675;
        public static final int auth_manager_icon_password = 2130837676;
        public static final int auth_manager_icon_password_on = 2130837677;
        public static final int auth_manager_icon_phone_number = 2130837678;
        public static final int auth_manager_logo_orange = 2130837679;
    }
    public static final class id {
        public static final int add = 2131755178;
        public static final int auth_manager_actionbar_compat = 2131755012;
        public static final int auth_manager_actionbar_compat_custom_view_container = 2131755013;
        public static final int auth_manager_actionbar_compat_item_refresh = 2131755014;
        public static final int auth_manager_actionbar_compat_item_refresh_progress = 2131755015;
        public static final int auth_manager_actionbar_compat_title = 2131755016;
        public static final int auth_manager_menu_refresh = 2131755017;
        public static final int btnInfo1 = 2131755155;
        public static final int btnInfo2 = 2131755159;
        public static final int btnMoreInformations = 2131755173;
        public static final int btnPassword = 2131755158;
        public static final int btnSignInMail = 2131755187;
        public static final int btnSignInMobile = 2131755186;
        public static final int buttons = 2131755162;
        public static final int cancelButton = 2131755163;
        public static final int code = 2131755172;
        public static final int codeLabel = 2131755170;
        public static final int codeLabel2 = 2131755171;
        public static final int custom_view_container = 2131755152;
        public static final int delete = 2131755174;
        public static final int deleteItem = 2131755182;
        public static final int displayName = 2131755181;
        public static final int expandBtn = 2131755184;
        public static final int expandText = 2131755185;
        public static final int helpLostPassword = 2131755166;
        public static final int hintRecognizeMe = 2131755161;
        public static final int icone = 2131755180;
        public static final int identites = 2131755176;
        public static final int identitesContainer = 2131755177;
        public static final int identity_item = 2131755179;
        public static final int login = 2131755183;
        public static final int loginEditText = 2131755154;
        public static final int loginLabel = 2131755153;
        public static final int mobile = 2131755169;
        public static final int mobileLabel = 2131755168;
        public static final int otherAccountLabel = 2131755175;
        public static final int progressBar = 2131755165;
        public static final int pwdEditText = 2131755157;
        public static final int pwdLabel = 2131755156;
        public static final int recognizeMe = 2131755160;
        public static final int title = 2131755100;
        public static final int tokens = 2131755167;
        public static final int validateButton = 2131755164;
    }
    public static final class layout {
        public static final int auth_manager_actionbar_compat = 2130968605;
        public static final int auth_manager_actionbar_indeterminate_progress = 2130968606;
        public static final int auth_manager_authentication_explicit = 2130968607;
        public static final int auth_manager_authentication_otp = 2130968608;
        public static final int auth_manager_identities_manager_layout = 2130968609;
        public static final int auth_manager_identity_item = 2130968610;
        public static final int auth_manager_information_layout = 2130968611;
        public static final int auth_manager_login_type_selection_layout = 2130968612;
    }
    public static final class raw {
        public static final int labkeystore = 2131230721;
    }
    public static final class string {
        public static final int AUTH_MANAGER_ALERT_IDT_AUTHENTICATE = 2131296323;
        public static final int AUTH_MANAGER_ALERT_IDT_DELETE_IDENTITIES = 2131296324;
        public static final int AUTH_MANAGER_ALERT_IDT_DELETE_IDENTITY = 2131296325;
        public static final int AUTH_MANAGER_ALERT_IDT_LOG_OUT = 2131296326;
        public static final int AUTH_MANAGER_BTN_ACCOUNT_CHOISE_EMAIL_SIGN_IN = 2131296327;
        public static final int AUTH_MANAGER_BTN_ACCOUNT_CHOISE_MOBILE_SIGN_IN = 2131296328;
        public static final int AUTH_MANAGER_BTN_ACCOUNT_CHOISE_SIGN_IN = 2131296329;
        public static final int AUTH_MANAGER_BTN_DISCONNECT = 2131296330;
        public static final int AUTH_MANAGER_BTN_MORE_INFOS = 2131296331;
        public static final int AUTH_MANAGER_BTN_NEXT = 2131296332;
        public static final int AUTH_MANAGER_BTN_SIGN_IN = 2131296333;
        public static final int AUTH_MANAGER_ERROR_AUTHENTICATION = 2131296334;
        public static final int AUTH_MANAGER_ERROR_BLACKLISTED_MSISDN = 2131296335;
        public static final int AUTH_MANAGER_ERROR_GENERIC_ERROR = 2131296336;
        public static final int AUTH_MANAGER_ERROR_LOGIN = 2131296337;
        public static final int AUTH_MANAGER_ERROR_LOGIN_PASSWORD = 2131296338;
        public static final int AUTH_MANAGER_ERROR_MSISDN = 2131296339;
        public static final int AUTH_MANAGER_ERROR_NO_NETWORK = 2131296340;
        public static final int AUTH_MANAGER_ERROR_OTP_CODE = 2131296341;
        public static final int AUTH_MANAGER_ERROR_OTP_EXPIRED_CODE = 2131296342;
        public static final int AUTH_MANAGER_EXEMPLE_MAIL = 2131296343;
        public static final int AUTH_MANAGER_EXEMPLE_MOBILE = 2131296344;
        public static final int AUTH_MANAGER_EXEMPLE_MOBILE_MAIL = 2131296345;
        public static final int AUTH_MANAGER_HELP_ACCOUNT_CHOISE_MAIN_TEXT = 2131296346;
        public static final int AUTH_MANAGER_HELP_AUTHENTICATE = 2131296347;
        public static final int AUTH_MANAGER_HELP_FORGOTTEN = 2131296348;
        public static final int AUTH_MANAGER_HELP_IDENTITIES_CHOOSE_ACCOUNT = 2131296349;
        public static final int AUTH_MANAGER_HELP_IDENTITIES_CHOOSE_ACCOUNT_WITH_IDENTITIES = 2131296350;
        public static final int AUTH_MANAGER_HELP_REQUIRED = 2131296351;
        public static final int AUTH_MANAGER_HELP_SIGN_IN = 2131296352;
        public static final int AUTH_MANAGER_HELP_SIGN_IN_VALUE = 2131296353;
        public static final int AUTH_MANAGER_HELP_USER_NAME = 2131296354;
        public static final int AUTH_MANAGER_HELP_USER_NAME_VALUE = 2131296355;
        public static final int AUTH_MANAGER_HINT_FORGOTTEN = 2131296356;
        public static final int AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_COLLECTIVE = 2131296357;
        public static final int AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_MAIL = 2131296358;
        public static final int AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_MOBILE = 2131296359;
        public static final int AUTH_MANAGER_IDENTITIES_TITLE_NOT_LOGGED = 2131296360;
        public static final int AUTH_MANAGER_LABEL_BOTH_LOGIN = 2131296361;
        public static final int AUTH_MANAGER_LABEL_CODE = 2131296362;
        public static final int AUTH_MANAGER_LABEL_EMAIL_LOGIN = 2131296363;
        public static final int AUTH_MANAGER_LABEL_MSISDN_LOGIN = 2131296364;
        public static final int AUTH_MANAGER_LABEL_OTP_CODE = 2131296365;
        public static final int AUTH_MANAGER_LABEL_PASSWORD = 2131296366;
        public static final int AUTH_MANAGER_LABEL_RECOGNIZE_ME = 2131296367;
        public static final int AUTH_MANAGER_TITLE_ACCOUNT_CHOISE = 2131296368;
        public static final int AUTH_MANAGER_TITLE_AUTHENTICATION = 2131296369;
        public static final int STR_CRUSHABLE = 2131296370;
    }
    public static final class style {
        public static final int AuthManagerActionBar = 2131492868;
        public static final int AuthManagerActionBarCompat = 2131493019;
        public static final int AuthManagerActionBarCompatHomeItem = 2131493020;
        public static final int AuthManagerActionBarCompatItem = 2131493021;
        public static final int AuthManagerActionBarCompatItemBase = 2131493022;
        public static final int AuthManagerActionBarCompatProgressIndicator = 2131493023;
        public static final int AuthManagerActionBarCompatTitle = 2131493024;
        public static final int AuthManagerActionBarCompatTitleBase = 2131493025;
        public static final int AuthManagerActionBarTitle = 2131492869;
        public static final int AuthManagerButtonChevron = 2131493026;
        public static final int AuthManagerCodeFont = 2131493027;
        public static final int AuthManagerConnected = 2131493028;
        public static final int AuthManagerDivider = 2131493029;
        public static final int AuthManagerFilet = 2131493030;
        public static final int AuthManagerHomeBack = 2131493031;
        public static final int AuthManagerSubtitle = 2131493032;
        public static final int AuthManagerTitle = 2131493033;
        public static final int OrangeAuthenticationManagerTheme = 2131492884;
    }
    public static final class styleable {
        public static final int[] BezelImageView = { 2130772034, 2130772035 };
        public static final int BezelImageView_borderDrawable = 1;
        public static final int BezelImageView_maskDrawable = 0;
        public static final int[] OrangeAuthenticationManagerTheme = { 2130772088, 2130772089, 2130772090, 2130772091 };
        public static final int OrangeAuthenticationManagerTheme_actionbarCompatItemHomeStyle = 2;
        public static final int OrangeAuthenticationManagerTheme_actionbarCompatItemStyle = 1;
        public static final int OrangeAuthenticationManagerTheme_actionbarCompatProgressIndicatorStyle = 3;
        public static final int OrangeAuthenticationManagerTheme_actionbarCompatTitleStyle = 0;
    }
}
