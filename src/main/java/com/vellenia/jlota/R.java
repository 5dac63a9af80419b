package com.vellenia.jlota;

public final class R {

    public static final class color {
        public static int black = 2131034147;
        public static int purple_200 = 2131034715;
        public static int purple_500 = 2131034716;
        public static int purple_700 = 2131034717;
        public static int teal_200 = 2131034736;
        public static int teal_700 = 2131034737;
        public static int white = 2131034774;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165325;
        public static int ic_launcher_foreground = 2131165326;

        private drawable() {
        }
    }

    public static final class id {
        public static int clean_ota_btn = 2131230846;
        public static int ota_file_status_tv = 2131231116;
        public static int ota_tv = 2131231118;
        public static int start_ota_btn = 2131231222;
        public static int start_scan_btn = 2131231223;
        public static int status_tv = 2131231229;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427359;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558436;
        public static int ic_launcher_round = 2131558438;

        private mipmap() {
        }
    }

    public static final class string {
        public static int bt_connect_disconnected = 2131689517;
        public static int bt_connect_failed = 2131689518;
        public static int bt_connect_successed = 2131689519;
        public static int ota_check_file = 2131689709;
        public static int ota_complete = 2131689710;
        public static int ota_reason = 2131689711;
        public static int ota_upgrade_cancel = 2131689713;
        public static int ota_upgrade_failed = 2131689714;
        public static int ota_upgrading = 2131689716;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Sjtylibrary = 2131755585;

        private style() {
        }
    }

    private R() {
    }
}
