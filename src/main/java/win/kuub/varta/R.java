package win.kuub.varta;

public final class R {

    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2131099720;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230839;
        public static int ic_launcher_foreground = 2131230840;
        public static int ic_splash_mark = 2131230845;
        public static int ic_stat_varta = 2131230846;
        public static int splash = 2131230861;

        private drawable() {
        }
    }

    public static final class id {
        public static int varta_widget_accent = 2131296463;
        public static int varta_widget_brand = 2131296464;
        public static int varta_widget_root = 2131296465;
        public static int varta_widget_sub = 2131296466;
        public static int varta_widget_title = 2131296467;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int varta_widget = 2131492914;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int snd_a1 = 2131623937;
        public static int snd_a10 = 2131623938;
        public static int snd_a11 = 2131623939;
        public static int snd_a12 = 2131623940;
        public static int snd_a13 = 2131623941;
        public static int snd_a14 = 2131623942;
        public static int snd_a15 = 2131623943;
        public static int snd_a16 = 2131623944;
        public static int snd_a17 = 2131623945;
        public static int snd_a18 = 2131623946;
        public static int snd_a19 = 2131623947;
        public static int snd_a2 = 2131623948;
        public static int snd_a20 = 2131623949;
        public static int snd_a21 = 2131623950;
        public static int snd_a22 = 2131623951;
        public static int snd_a23 = 2131623952;
        public static int snd_a24 = 2131623953;
        public static int snd_a25 = 2131623954;
        public static int snd_a26 = 2131623955;
        public static int snd_a27 = 2131623956;
        public static int snd_a28 = 2131623957;
        public static int snd_a29 = 2131623958;
        public static int snd_a3 = 2131623959;
        public static int snd_a30 = 2131623960;
        public static int snd_a31 = 2131623961;
        public static int snd_a32 = 2131623962;
        public static int snd_a33 = 2131623963;
        public static int snd_a34 = 2131623964;
        public static int snd_a35 = 2131623965;
        public static int snd_a4 = 2131623966;
        public static int snd_a5 = 2131623967;
        public static int snd_a6 = 2131623968;
        public static int snd_a7 = 2131623969;
        public static int snd_a8 = 2131623970;
        public static int snd_a9 = 2131623971;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131689502;
        public static int custom_url_scheme = 2131689530;
        public static int default_web_client_id = 2131689532;
        public static int gcm_defaultSenderId = 2131689544;
        public static int google_api_key = 2131689548;
        public static int google_app_id = 2131689549;
        public static int google_crash_reporting_api_key = 2131689550;
        public static int google_storage_bucket = 2131689551;
        public static int package_name = 2131689556;
        public static int project_id = 2131689557;
        public static int title_activity_main = 2131689560;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755013;
        public static int AppTheme_NoActionBar = 2131755014;
        public static int AppTheme_NoActionBarLaunch = 2131755015;

        private style() {
        }
    }

    public static final class xml {
        public static int config = 2131886080;
        public static int file_paths = 2131886081;
        public static int varta_widget_info = 2131886083;

        private xml() {
        }
    }
}
