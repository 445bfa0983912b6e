package rs.lib;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130772487;
        public static final int circleCrop = 2130772377;
        public static final int colorScheme = 2130772488;
        public static final int imageAspectRatio = 2130772376;
        public static final int imageAspectRatioAdjust = 2130772375;
        public static final int scopeUris = 2130772489;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131820752;
        public static final int common_google_signin_btn_text_dark_default = 2131820591;
        public static final int common_google_signin_btn_text_dark_disabled = 2131820592;
        public static final int common_google_signin_btn_text_dark_focused = 2131820593;
        public static final int common_google_signin_btn_text_dark_pressed = 2131820594;
        public static final int common_google_signin_btn_text_light = 2131820753;
        public static final int common_google_signin_btn_text_light_default = 2131820595;
        public static final int common_google_signin_btn_text_light_disabled = 2131820596;
        public static final int common_google_signin_btn_text_light_focused = 2131820597;
        public static final int common_google_signin_btn_text_light_pressed = 2131820598;
        public static final int common_google_signin_btn_tint = 2131820754;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837621;
        public static final int common_google_signin_btn_icon_dark = 2130837622;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837623;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837624;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837625;
        public static final int common_google_signin_btn_icon_disabled = 2130837626;
        public static final int common_google_signin_btn_icon_light = 2130837627;
        public static final int common_google_signin_btn_icon_light_focused = 2130837628;
        public static final int common_google_signin_btn_icon_light_normal = 2130837629;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837630;
        public static final int common_google_signin_btn_text_dark = 2130837631;
        public static final int common_google_signin_btn_text_dark_focused = 2130837632;
        public static final int common_google_signin_btn_text_dark_normal = 2130837633;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837634;
        public static final int common_google_signin_btn_text_disabled = 2130837635;
        public static final int common_google_signin_btn_text_light = 2130837636;
        public static final int common_google_signin_btn_text_light_focused = 2130837637;
        public static final int common_google_signin_btn_text_light_normal = 2130837638;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837639;
        public static final int googleg_disabled_color_18 = 2130837658;
        public static final int googleg_standard_color_18 = 2130837659;
        public static final int icon = 2130837765;
    }
    public static final class id {
        public static final int adjust_height = 2131951725;
        public static final int adjust_width = 2131951726;
        public static final int auto = 2131951683;
        public static final int dark = 2131951749;
        public static final int icon_only = 2131951746;
        public static final int light = 2131951750;
        public static final int none = 2131951666;
        public static final int preference_button = 2131951895;
        public static final int progressBar = 2131951846;
        public static final int standard = 2131951747;
        public static final int wide = 2131951748;
    }
    public static final class layout {
        public static final int button_preference_layout = 2130968616;
        public static final int main = 2130968733;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131689486;
    }
    public static final class string {
        public static final int app_name = 2131493126;
        public static final int common_google_play_services_enable_button = 2131492929;
        public static final int common_google_play_services_enable_text = 2131492930;
        public static final int common_google_play_services_enable_title = 2131492931;
        public static final int common_google_play_services_install_button = 2131492932;
        public static final int common_google_play_services_install_text = 2131492933;
        public static final int common_google_play_services_install_title = 2131492934;
        public static final int common_google_play_services_notification_ticker = 2131492935;
        public static final int common_google_play_services_unknown_issue = 2131492936;
        public static final int common_google_play_services_unsupported_text = 2131492937;
        public static final int common_google_play_services_update_button = 2131492938;
        public static final int common_google_play_services_update_text = 2131492939;
        public static final int common_google_play_services_update_title = 2131492940;
        public static final int common_google_play_services_updating_text = 2131492941;
        public static final int common_google_play_services_wear_update_text = 2131492942;
        public static final int common_open_on_phone = 2131492943;
        public static final int common_signin_button_text = 2131492944;
        public static final int common_signin_button_text_long = 2131492945;
        public static final int hello = 2131493187;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 2130772375, 2130772376, 2130772377 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 2130772487, 2130772488, 2130772489 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
