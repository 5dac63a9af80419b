package com.vellenia.flylink;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int max = 2130903736;
        public static int move_outside_circle = 2130903792;
        public static int use_custom_radii = 2130904169;
        public static int maintain_equal_circle = 2130903697;
        public static int start_angle = 2130903946;
        public static int end_angle = 2130903420;
        public static int lock_enabled = 2130903694;
        public static int circle_color = 2130903227;
        public static int progress = 2130903860;
        public static int circle_stroke_width = 2130903231;
        public static int pointer_color = 2130903844;
        public static int select_color = 2130903898;
        public static int unselect_color = 2130904165;
        public static int pointer_halo_width = 2130903848;
        public static int pointer_halo_color = 2130903846;
        public static int pointer_alpha_ontouch = 2130903843;
        public static int pointer_halo_color_ontouch = 2130903847;
        public static int circle_x_radius = 2130903232;
        public static int circle_y_radius = 2130903233;
        public static int pointer_radius = 2130903849;
        public static int circle_fill = 2130903228;
        public static int circle_progress_color = 2130903229;
        public static int pointer_halo_border_width = 2130903845;
        public static int min_progress = 2130903756;
        public static int max_progress = 2130903746;
        public static int is_anim = 2130903562;
        public static int circle_rect_view = 2130903230;
        public static int background_color = 2130903115;
        public static int text_color = 2130904075;
        public static int text_size = 2130904078;
        public static int text_content = 2130904076;
        public static int type = 2130904148;
        public static int text_paint_style = 2130904077;
        public static int haloWidth = 2130903512;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_refresh = 2131558440;
        public static int xingguang = 2131558469;
        public static int xiangsu = 2131558468;
        public static int duanlu_bg = 2131558421;
        public static int huxi_icon = 2131558433;
        public static int color_wheel = 2131558416;
        public static int caihongliudong = 2131558409;
        public static int gouzaidui_icon = 2131558428;
        public static int huoyan_bg = 2131558430;
        public static int speed = 2131558462;
        public static int color_temp_icon = 2131558414;
        public static int wangfanliuguang = 2131558466;
        public static int shanshuo_icon = 2131558458;
        public static int yinyue2 = 2131558471;
        public static int change_icon = 2131558411;
        public static int color_wheel_icon = 2131558417;
        public static int multiple_light_bg = 2131558449;
        public static int yinyue1 = 2131558470;
        public static int shanshuo_bg = 2131558457;
        public static int brightness_seekbar_bg = 2131558406;
        public static int caiseliuguang = 2131558410;
        public static int add_icon = 2131558400;
        public static int color_temp_center_ring = 2131558413;
        public static int huoyan_icon = 2131558431;
        public static int bg_white = 2131558402;
        public static int shuangliuguang = 2131558459;
        public static int jingdeng1_icon = 2131558442;
        public static int jingdeng2_bg = 2131558443;
        public static int danxiangliuguang = 2131558420;
        public static int huxi_bg = 2131558432;
        public static int putongtexiao = 2131558451;
        public static int gouzaidui_bg = 2131558427;
        public static int more_icon = 2131558448;
        public static int set_icon = 2131558456;
        public static int color_temp_bg = 2131558412;
        public static int rgb_bg = 2131558452;
        public static int gm_seekbar_bg = 2131558426;
        public static int ic_power = 2131558439;
        public static int guding = 2131558429;
        public static int multiple_light_icon = 2131558450;
        public static int sekuaitiaoyue = 2131558454;
        public static int ic_launcher_foreground = 2131558437;
        public static int brightness = 2131558405;
        public static int wifi_icon = 2131558467;
        public static int logo = 2131558447;
        public static int single_light_icon = 2131558461;
        public static int jingdeng1_bg = 2131558441;
        public static int bottom_nav_bg = 2131558404;
        public static int single_light_bg = 2131558460;
        public static int suijiyanse = 2131558464;
        public static int gm = 2131558425;
        public static int caihong_icon = 2131558408;
        public static int bluetooth_icon = 2131558403;
        public static int list_icon = 2131558445;
        public static int ic_launcher = 2131558436;
        public static int caihong_bg = 2131558407;
        public static int list_select = 2131558446;
        public static int save_icon = 2131558453;
        public static int control_icon = 2131558418;
        public static int duanlu_icon = 2131558422;
        public static int duidie2 = 2131558424;
        public static int duidie1 = 2131558423;
        public static int ic_launcher_round = 2131558438;
        public static int control_select = 2131558419;
        public static int color_temp_ring = 2131558415;
        public static int jingdeng2_icon = 2131558444;
        public static int suijiliuguang = 2131558463;
        public static int ic_error_red = 2131558434;
        public static int ic_finish_green = 2131558435;
    }

    public static final class color {
        private color() {}

        public static int btn_dark = 2131034155;
        public static int caihongliudong_bg = 2131034159;
        public static int xiangsu_bg = 2131034775;
        public static int white = 2131034774;
        public static int text_color = 2131034741;
        public static int base_bg = 2131034145;
        public static int gray_165 = 2131034228;
        public static int main_bg = 2131034551;
        public static int shuangliuguang = 2131034729;
        public static int ic_launcher_background = 2131034233;
        public static int caiseliuguang = 2131034160;
        public static int blue_ota = 2131034148;
        public static int theme_color = 2131034743;
        public static int black = 2131034147;
        public static int gray_178 = 2131034229;
        public static int danxiangliuguang = 2131034179;
        public static int xingguang = 2131034776;
        public static int wangfanliuguang = 2131034773;
        public static int gray_163 = 2131034227;
        public static int btn_light = 2131034156;
        public static int color_wheel_bg = 2131034166;
        public static int gray = 2131034226;
        public static int guding_bg = 2131034230;
        public static int rv_water_grey = 2131034724;
        public static int transparent = 2131034747;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_ota_status = 2131165281;
        public static int bottom_nav_bg = 2131165287;
        public static int bg_round_white_broad_black2 = 2131165285;
        public static int bg_round_theme_color = 2131165282;
        public static int ic_numk_thumb = 2131165334;
        public static int bg_round_white_broad_gray = 2131165286;
        public static int shape_semicircle = 2131165393;
        public static int outline_circle_24 = 2131165376;
        public static int shape_underline = 2131165394;
        public static int bg_round_white_broad_black = 2131165284;
        public static int shape_line_60r = 2131165390;
        public static int ic_launcher_background = 2131165325;
        public static int baseline_power_settings_new_24 = 2131165277;
        public static int selector_light_bg = 2131165382;
        public static int bg_round_white = 2131165283;
        public static int shape_gm_bg = 2131165388;
        public static int shape_w_10r = 2131165395;
        public static int baseline_check_circle_outline_24 = 2131165274;
        public static int shape_40r = 2131165385;
        public static int rv_water_style = 2131165379;
        public static int thumb_circle_tran_gb = 2131165400;
        public static int selector_control = 2131165381;
        public static int ic_launcher_foreground = 2131165326;
        public static int shape_numk_bg = 2131165392;
        public static int baseline_more_vert_24 = 2131165276;
        public static int shape_white_30 = 2131165396;
        public static int baseline_refresh_24 = 2131165278;
        public static int selector_list = 2131165383;
        public static int selector_special_bg = 2131165384;
        public static int shape_line = 2131165389;
        public static int baseline_arrow_back_ios_new_24 = 2131165273;
        public static int seek_bar_bg_gray = 2131165380;
        public static int shape_main_bg = 2131165391;
        public static int shape_bottom_sheet_bg = 2131165386;
        public static int baseline_close_24 = 2131165275;
        public static int baseline_search_24 = 2131165279;
        public static int shape_white_line_30 = 2131165397;
        public static int bg_circle_white = 2131165280;
        public static int shape_g_10r = 2131165387;
    }

    public static final class style {
        private style() {}

        public static int BottomSheetDialog = 2131755282;
        public static int Theme_KuangQuanWaterLED = 2131755511;
        public static int Base_Theme_KuangQuanWaterLED = 2131755098;
        public static int bottomSheetStyleWrapper = 2131756033;
    }

    public static final class string {
        private string() {}

        public static int app_upgrade_failed = 2131689507;
        public static int app_user_agreement = 2131689508;
        public static int del_group = 2131689556;
        public static int duanlu = 2131689562;
        public static int create_group = 2131689553;
        public static int edit_group = 2131689565;
        public static int start_update_ota = 2131689743;
        public static int cancel = 2131689523;
        public static int app_policy = 2131689505;
        public static int msg_title = 2131689637;
        public static int guding = 2131689576;
        public static int duidie1 = 2131689563;
        public static int sekuaitiaoyue = 2131689734;
        public static int putongtexiao = 2131689728;
        public static int device_detail = 2131689557;
        public static int jingdeng1 = 2131689584;
        public static int gouzaidui = 2131689573;
        public static int xingguang = 2131689768;
        public static int ota_update = 2131689712;
        public static int xiangsu = 2131689767;
        public static int update_device = 2131689761;
        public static int rename = 2131689729;
        public static int check_update_device = 2131689527;
        public static int shanshuo = 2131689735;
        public static int ota_upgrade_success_restart_reconnect = 2131689715;
        public static int alias_default = 2131689501;
        public static int confirm = 2131689551;
        public static int device_manager = 2131689558;
        public static int suijiliuguang = 2131689745;
        public static int devices = 2131689559;
        public static int hue = 2131689579;
        public static int wangfanliuguang = 2131689766;
        public static int single_light = 2131689737;
        public static int disconnect_device = 2131689560;
        public static int yinyue2 = 2131689771;
        public static int grouping = 2131689575;
        public static int app_name = 2131689503;
        public static int yinyue1 = 2131689770;
        public static int speed_range = 2131689742;
        public static int add_group = 2131689499;
        public static int verifying_files = 2131689765;
        public static int jingdeng2 = 2131689585;
        public static int huxi = 2131689581;
        public static int upgrade_files = 2131689763;
        public static int saturation = 2131689730;
        public static int brightness_range = 2131689516;
        public static int preset = 2131689725;
        public static int create = 2131689552;
        public static int multiple_light = 2131689674;
        public static int light_control = 2131689586;
        public static int group_detail = 2131689574;
        public static int load_ota = 2131689587;
        public static int scan_title = 2131689732;
        public static int danxiangliuguang = 2131689554;
        public static int huoyan = 2131689580;
        public static int app_un_permission = 2131689506;
        public static int choose_update_device = 2131689529;
        public static int no_need_update = 2131689704;
        public static int color_temp = 2131689531;
        public static int upgrade_success = 2131689764;
        public static int shuangliuguang = 2131689736;
        public static int color_wheel = 2131689532;
        public static int caihongliudong = 2131689521;
        public static int upgrade_failed = 2131689762;
        public static int caihong = 2131689520;
        public static int caiseliuguang = 2131689522;
        public static int ota_upgrading_please_open_ble_and_wifi = 2131689717;
        public static int duidie2 = 2131689564;
        public static int save_preset = 2131689731;
        public static int app_ota_tip = 2131689504;
        public static int suijiyanse = 2131689746;
    }

    public static final class id {
        private id() {}

        public static int iv_back = 2131230990;
        public static int iv_choose_group = 2131230993;
        public static int ll_color_temp = 2131231022;
        public static int rv_group = 2131231159;
        public static int tv_hue_value = 2131231301;
        public static int ll_tv_gm = 2131231032;
        public static int rcv = 2131231143;
        public static int ll_color_wheel = 2131231023;
        public static int item_ll = 2131230986;
        public static int item_tv_title = 2131230988;
        public static int webview = 2131231347;
        public static int ll_policy = 2131231029;
        public static int haloColorPicker = 2131230953;
        public static int sb_color_temp = 2131231166;
        public static int haloColorPicker2 = 2131230954;
        public static int ll_multiple_light = 2131231027;
        public static int circleSeekview = 2131230844;
        public static int dialog_tv_title = 2131230898;
        public static int dialog_tv_del = 2131230895;
        public static int iv_upgrade_status_icon = 2131231001;
        public static int ll = 2131231021;
        public static int tv_sure = 2131231312;
        public static int dialog_tv_edit = 2131230896;
        public static int tv_load = 2131231303;
        public static int temp_choose_5600 = 2131231250;
        public static int iv_center = 2131230992;
        public static int temp_choose_3200 = 2131231249;
        public static int ll_gm = 2131231026;
        public static int item_device_name = 2131230982;
        public static int item_connected_device_name = 2131230981;
        public static int item_cl = 2131230980;
        public static int message = 2131231058;
        public static int tv_color_temp_val = 2131231298;
        public static int iv_list = 2131230997;
        public static int ll_single_light = 2131231030;
        public static int tv_num = 2131231305;
        public static int ll_fragment = 2131231025;
        public static int item_iv_more = 2131230985;
        public static int tv_title = 2131231314;
        public static int item_iv_close = 2131230984;
        public static int gm_seekbar = 2131230945;
        public static int item_iv_check = 2131230983;
        public static int tv_value = 2131231316;
        public static int color_temp = 2131230853;
        public static int tv_gm_value = 2131231300;
        public static int ll_title = 2131231031;
        public static int tv_brightness_value = 2131231297;
        public static int dialog_et = 2131230890;
        public static int rl_color_wheel = 2131231153;
        public static int btn_start_update = 2131230823;
        public static int view_semicircle = 2131231339;
        public static int rl_color_temp = 2131231152;
        public static int btn = 2131230822;
        public static int fragment = 2131230940;
        public static int brightness_seekbar = 2131230821;
        public static int iv_save = 2131230999;
        public static int tv_speed_value = 2131231311;
        public static int dialog_btn_cancel = 2131230886;
        public static int ll_ota_update = 2131231028;
        public static int speed_seekbar = 2131231206;
        public static int rv_connect_devices = 2131231158;
        public static int tv_tip = 2131231313;
        public static int iv_light_control = 2131230996;
        public static int tv_ota_progress = 2131231307;
        public static int dialog_btn_confirm = 2131230887;
        public static int dialog_rv = 2131230894;
        public static int iv_device_manager = 2131230994;
        public static int dialog_ll = 2131230892;
        public static int rv_light_choose = 2131231160;
        public static int dialog_iv_close = 2131230891;
        public static int iv_add_group = 2131230989;
        public static int iv_bg = 2131230991;
        public static int tv_ota = 2131231306;
        public static int iv_switch = 2131231000;
        public static int rv_need = 2131231161;
        public static int dialog_tv_rename = 2131230897;
        public static int tv_name = 2131231304;
        public static int iv_icon = 2131230995;
        public static int iv_msg = 2131230998;
        public static int ll_user_agreement = 2131231033;
        public static int rl_multiple_light = 2131231154;
        public static int rv_update = 2131231162;
        public static int temp_choose_6500 = 2131231251;
        public static int tv_progress_value = 2131231308;
        public static int tv_saturation_value = 2131231310;
        public static int tv_upgrade_status = 2131231315;
    }

    public static final class layout {
        private layout() {}

        public static int fragment_light_control = 2131427391;
        public static int item_connected_device = 2131427392;
        public static int dialog_loading = 2131427385;
        public static int activity_ota = 2131427361;
        public static int dialog_ota_status = 2131427387;
        public static int activity_message = 2131427360;
        public static int item_light_choose = 2131427395;
        public static int item_device = 2131427393;
        public static int dialog_ota_file_check_progress = 2131427386;
        public static int activity_create_group = 2131427358;
        public static int activity_connect_method = 2131427357;
        public static int activity_main = 2131427359;
        public static int view_custom_toast = 2131427478;
        public static int dialog_list = 2131427384;
        public static int activity_select_light = 2131427363;
        public static int item_update_device = 2131427397;
        public static int fragment_device_manager = 2131427390;
        public static int activity_text = 2131427364;
        public static int dialog_group_more = 2131427383;
        public static int item_group = 2131427394;
        public static int adapter_light = 2131427365;
        public static int dialog_save_preset = 2131427389;
        public static int item_preset = 2131427396;
    }

    public static final class styleable {
        private styleable() {}

        public static int CirqueView_is_anim = 0;
        public static int CirqueView_max_progress = 1;
        public static int halo_color_picker_haloWidth = 0;
        public static int CircularSeekBar_maintain_equal_circle = 8;
        public static int CircularSeekBar_start_angle = 19;
        public static int RectangleBackgroundView_circle_rect_view = 1;
        public static int CircularSeekBar_lock_enabled = 7;
        public static int CircularSeekBar_max = 9;
        public static int CircularSeekBar_circle_stroke_width = 3;
        public static int RectangleBackgroundView_text_content = 4;
        public static int RectangleBackgroundView_select_color = 2;
        public static int CircularSeekBar_pointer_radius = 17;
        public static int CircularSeekBar_pointer_halo_width = 16;
        public static int RectangleBackgroundView_type = 7;
        public static int RectangleBackgroundView_background_color = 0;
        public static int CircularSeekBar_pointer_halo_color = 14;
        public static int CircularSeekBar_progress = 18;
        public static int CircularSeekBar_circle_y_radius = 5;
        public static int RectangleBackgroundView_text_color = 3;
        public static int CirqueView_min_progress = 2;
        public static int CircularSeekBar_end_angle = 6;
        public static int CircularSeekBar_pointer_halo_color_ontouch = 15;
        public static int RectangleBackgroundView_unselect_color = 8;
        public static int CircularSeekBar_circle_fill = 1;
        public static int[] halo_color_picker = {R.attr.haloWidth};
        public static int CircularSeekBar_pointer_halo_border_width = 13;
        public static int CircularSeekBar_circle_color = 0;
        public static int RectangleBackgroundView_text_paint_style = 5;
        public static int[] CirqueView = {R.attr.is_anim, R.attr.max_progress, R.attr.min_progress};
        public static int RectangleBackgroundView_text_size = 6;
        public static int CircularSeekBar_pointer_alpha_ontouch = 11;
        public static int[] CircularSeekBar = {R.attr.circle_color, R.attr.circle_fill, R.attr.circle_progress_color, R.attr.circle_stroke_width, R.attr.circle_x_radius, R.attr.circle_y_radius, R.attr.end_angle, R.attr.lock_enabled, R.attr.maintain_equal_circle, R.attr.max, R.attr.move_outside_circle, R.attr.pointer_alpha_ontouch, R.attr.pointer_color, R.attr.pointer_halo_border_width, R.attr.pointer_halo_color, R.attr.pointer_halo_color_ontouch, R.attr.pointer_halo_width, R.attr.pointer_radius, R.attr.progress, R.attr.start_angle, R.attr.use_custom_radii};
        public static int CircularSeekBar_pointer_color = 12;
        public static int[] RectangleBackgroundView = {R.attr.background_color, R.attr.circle_rect_view, R.attr.select_color, R.attr.text_color, R.attr.text_content, R.attr.text_paint_style, R.attr.text_size, R.attr.type, R.attr.unselect_color};
        public static int CircularSeekBar_use_custom_radii = 20;
        public static int CircularSeekBar_circle_progress_color = 2;
        public static int CircularSeekBar_move_outside_circle = 10;
        public static int CircularSeekBar_circle_x_radius = 4;
    }
}
