package com.ctrip.ubt.mobile;

public final class R {
    private R() {}

    public static final class id {
        public static final int apifragment_bt_closeLimit = 2131296380;
        public static final int apifragment_bt_getDBInfo = 2131296381;
        public static final int apifragment_bt_start = 2131296382;
        public static final int apifragment_bt_stop = 2131296383;
        public static final int apifragment_et_setting = 2131296384;
        public static final int apifragment_lv_msglist = 2131296385;
        public static final int apifragment_sw_getDebugMode = 2131296386;
        public static final int apifragment_tv_note = 2131296387;
        public static final int configfragment_lv_configlist = 2131296635;
        public static final int itme_config_tv_key = 2131297123;
        public static final int itme_config_tv_value = 2131297124;
        public static final int itme_msgtest_maxlength = 2131297125;
        public static final int itme_msgtest_msgtype = 2131297126;
        public static final int itme_msgtest_realtime = 2131297127;
        public static final int itme_msgtest_send = 2131297128;
        public static final int logfragment_bt_clearlog = 2131297348;
        public static final int logfragment_bt_readlog = 2131297349;
        public static final int logfragment_et_filterlog = 2131297350;
        public static final int logfragment_lv_log = 2131297351;
        public static final int ubtdebug_api_tv = 2131298297;
        public static final int ubtdebug_config_tv = 2131298298;
        public static final int ubtdebug_log_tv = 2131298299;
        public static final int ubtdebug_page_vp = 2131298300;
        public static final int ubtdebug_switch_tab_ll = 2131298301;
        public static final int ubtdebug_tab_api_ll = 2131298302;
        public static final int ubtdebug_tab_config_ll = 2131298303;
        public static final int ubtdebug_tab_line_iv = 2131298304;
        public static final int ubtdebug_tab_log_ll = 2131298305;
        public static final int view_info_tv_info = 2131298472;

        private id() {}
    }


    public static final class layout {
        public static final int activity_ubtdebug = 2131492911;
        public static final int fragment_api = 2131493183;
        public static final int fragment_config = 2131493184;
        public static final int fragment_log = 2131493185;
        public static final int item_config = 2131493368;
        public static final int item_msgtest = 2131493369;
        public static final int view_info = 2131493431;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131689512;

        private string() {}
    }
}
