package com.norderen.poptable.ftp;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int list_selector=0x7f020001;
    }
    public static final class id {
        public static final int connection_setting_button=0x7f060010;
        public static final int filename=0x7f060012;
        public static final int footer=0x7f060001;
        public static final int header=0x7f060000;
        public static final int header_title=0x7f06000f;
        public static final int host_ip_label=0x7f060002;
        public static final int host_ip_text=0x7f060003;
        public static final int host_port_label=0x7f060004;
        public static final int host_port_text=0x7f060005;
        public static final int is_anonymous_button=0x7f060006;
        public static final int loading_layout=0x7f060014;
        public static final int selected_view=0x7f060013;
        public static final int send_cancel_button=0x7f06000c;
        public static final int send_ok_btn=0x7f06000b;
        public static final int setting_cancel_button=0x7f06000d;
        public static final int setting_ok_btn=0x7f06000e;
        public static final int thumbnail=0x7f060011;
        public static final int user_id_label=0x7f060007;
        public static final int user_id_text=0x7f060008;
        public static final int user_password_label=0x7f060009;
        public static final int user_password_text=0x7f06000a;
    }
    public static final class layout {
        public static final int connectform=0x7f030000;
        public static final int footer=0x7f030001;
        public static final int footer_connection=0x7f030002;
        public static final int header=0x7f030003;
        public static final int header_connection=0x7f030004;
        public static final int send_item=0x7f030005;
        public static final int sendform=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int connection_setting_button=0x7f040007;
        public static final int default_port=0x7f040014;
        public static final int header_connection_title=0x7f040006;
        public static final int host_ip_label=0x7f040001;
        public static final int host_port_label=0x7f040002;
        public static final int is_anonymous_label=0x7f040005;
        public static final int message_check_server_status=0x7f040012;
        public static final int message_close=0x7f04000d;
        public static final int message_completed_transfer=0x7f040013;
        public static final int message_host_ip_invalid=0x7f04000e;
        public static final int message_host_port_invalid=0x7f04000f;
        public static final int message_not_exist_connect_infomation=0x7f040010;
        public static final int message_wrong_connect_infomation=0x7f040011;
        public static final int send_cancel_button=0x7f040009;
        public static final int send_ok_button=0x7f040008;
        public static final int setting_cancel_button=0x7f04000b;
        public static final int setting_ok_button=0x7f04000a;
        public static final int thumbnail=0x7f04000c;
        public static final int user_id_label=0x7f040003;
        public static final int user_password_label=0x7f040004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
        public static final int ButtonStyle=0x7f050002;
        public static final int EditTextStyle=0x7f050005;
        public static final int HeaderTextViewStyle=0x7f050003;
        public static final int TextViewStyle=0x7f050004;
    }
}
