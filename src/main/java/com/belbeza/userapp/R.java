package com.belbeza.userapp;

/**
 * Class um auf Ressourcen wie {@code @layout/...} zu verweisen
 */
public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int black = 2131099682;
        public static int ic_launcher_background = 2131099745;
        public static int white = 2131100426;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int dialog_background_modern = 2131230855;
        public static int divider_gradient = 2131230856;
        public static int enable_button_gradient = 2131230857;
        public static int ic_fingerprint = 2131230869;
        public static int ic_launcher_background = 2131230871;
        public static int ic_launcher_foreground = 2131230872;
        public static int ic_shield_check = 2131230881;
        public static int icon_background_gradient = 2131230882;
        public static int pin_button = 2131230956;
        public static int pin_dot_empty = 2131230957;
        public static int pin_dot_filled = 2131230958;
        public static int security_note_background = 2131230959;
        public static int skip_button_background = 2131230960;
    }

    public static final class id {

        private id() {
        }

        public static int btn0 = 2131296361;
        public static int btn1 = 2131296362;
        public static int btn2 = 2131296363;
        public static int btn3 = 2131296364;
        public static int btn4 = 2131296365;
        public static int btn5 = 2131296366;
        public static int btn6 = 2131296367;
        public static int btn7 = 2131296368;
        public static int btn8 = 2131296369;
        public static int btn9 = 2131296370;
        public static int btnCancel = 2131296371;
        public static int btnDelete = 2131296372;
        public static int btnOk = 2131296373;
        public static int btn_enable = 2131296374;
        public static int btn_skip = 2131296375;
        public static int dot1 = 2131296437;
        public static int dot2 = 2131296438;
        public static int dot3 = 2131296439;
        public static int dot4 = 2131296440;
        public static int dot5 = 2131296441;
        public static int dot6 = 2131296442;
        public static int dotsContainer = 2131296443;
        public static int iv_biometric_icon = 2131296525;
        public static int main = 2131296542;
        public static int tvAttempts = 2131296784;
        public static int tvSubtitle = 2131296785;
        public static int tv_dont_ask_again = 2131296786;
        public static int tv_message = 2131296787;
        public static int tv_security_note = 2131296788;
        public static int tv_subtitle = 2131296789;
        public static int tv_title = 2131296790;
        public static int webView = 2131296806;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_main = 2131492892;
        public static int activity_pin_setup = 2131492893;
        public static int activity_pin_verification = 2131492894;
        public static int dialog_biometric_setup = 2131492911;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131755037;
    }

    public static final class style {

        private style() {
        }

        public static int AppTheme = 2131820555;
        public static int Base_Theme_BIGMYBULL = 2131820634;
        public static int Base_Theme_VIDCOMPRO = 2131820666;
        public static int PinActionButtonStyle = 2131820859;
        public static int PinActionOkButtonStyle = 2131820860;
        public static int PinButtonStyle = 2131820861;
        public static int Theme_VIDCOMPRO = 2131821180;
    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
    }
}
