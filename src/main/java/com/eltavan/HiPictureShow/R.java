package com.eltavan.HiPictureShow;

public final class R {
    public static final class anim {
        public static final int rotate_picture=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int alert_window3=0x7f020000;
        public static final int arrow_left=0x7f020001;
        public static final int arrow_right=0x7f020002;
        public static final int bar_bg=0x7f020003;
        public static final int button_cclockwise=0x7f020004;
        public static final int button_clockwise=0x7f020005;
        public static final int button_close=0x7f020006;
        public static final int button_info=0x7f020007;
        public static final int button_next=0x7f020008;
        public static final int button_pause=0x7f020009;
        public static final int button_play=0x7f02000a;
        public static final int button_prev=0x7f02000b;
        public static final int button_setting=0x7f02000c;
        public static final int button_stop=0x7f02000d;
        public static final int button_zoomin=0x7f02000e;
        public static final int button_zoomout=0x7f02000f;
        public static final int cclockwise_1=0x7f020010;
        public static final int cclockwise_2=0x7f020011;
        public static final int clockwise_1=0x7f020012;
        public static final int clockwise_2=0x7f020013;
        public static final int close_1=0x7f020014;
        public static final int close_2=0x7f020015;
        public static final int copy=0x7f020016;
        public static final int icon=0x7f020017;
        public static final int information_1=0x7f020018;
        public static final int information_2=0x7f020019;
        public static final int next=0x7f02001a;
        public static final int next_1=0x7f02001b;
        public static final int next_2=0x7f02001c;
        public static final int pause_1=0x7f02001d;
        public static final int pause_2=0x7f02001e;
        public static final int play_1=0x7f02001f;
        public static final int play_2=0x7f020020;
        public static final int prev_1=0x7f020021;
        public static final int prev_2=0x7f020022;
        public static final int previous=0x7f020023;
        public static final int setting_1=0x7f020024;
        public static final int setting_2=0x7f020025;
        public static final int stop_1=0x7f020026;
        public static final int stop_2=0x7f020027;
        public static final int vgr_active=0x7f020028;
        public static final int vgr_left=0x7f020029;
        public static final int vgr_right=0x7f02002a;
        public static final int vgr_tap=0x7f02002b;
        public static final int zoomin_1=0x7f02002c;
        public static final int zoomin_2=0x7f02002d;
        public static final int zoomout_1=0x7f02002e;
        public static final int zoomout_2=0x7f02002f;
    }
    public static final class id {
        public static final int ImageView01=0x7f06001a;
        public static final int ImageView02=0x7f06001b;
        public static final int ImageView03=0x7f06001c;
        public static final int ImageView_R1A=0x7f060022;
        public static final int ImageView_R1B=0x7f060024;
        public static final int ImageView_R2A=0x7f060025;
        public static final int ImageView_R2B=0x7f060027;
        public static final int ImageView_R3A=0x7f060028;
        public static final int ImageView_R3B=0x7f06002a;
        public static final int InfoClo=0x7f06000a;
        public static final int InfoTextView_R1=0x7f060003;
        public static final int InfoTextView_R2=0x7f060006;
        public static final int InfoTextView_R3=0x7f060009;
        public static final int RelativeLayout01=0x7f060011;
        public static final int RelativeLayout02=0x7f060018;
        public static final int RelativeLayout_R1=0x7f060001;
        public static final int RelativeLayout_R2=0x7f060004;
        public static final int RelativeLayout_R3=0x7f060007;
        public static final int TextView01=0x7f060002;
        public static final int TextView02=0x7f060005;
        public static final int TextView03=0x7f060008;
        public static final int TextView_R1=0x7f060023;
        public static final int TextView_R2=0x7f060026;
        public static final int TextView_R3=0x7f060029;
        public static final int TextView_filename=0x7f060019;
        public static final int TitleTextView=0x7f060000;
        public static final int clo=0x7f06002b;
        public static final int icon_active=0x7f06000d;
        public static final int icon_left=0x7f06000f;
        public static final int icon_right=0x7f060010;
        public static final int icon_tap=0x7f06000e;
        public static final int text_ind1=0x7f06000c;
        public static final int view_cclockwise_button=0x7f060017;
        public static final int view_clockwise_button=0x7f060016;
        public static final int view_info_button=0x7f060020;
        public static final int view_main_view=0x7f06000b;
        public static final int view_next_button=0x7f060015;
        public static final int view_play_button=0x7f060013;
        public static final int view_pre_button=0x7f060014;
        public static final int view_setting_button=0x7f06001f;
        public static final int view_stop_button=0x7f060021;
        public static final int view_zoomin_button=0x7f06001d;
        public static final int view_zoomout_button=0x7f06001e;
        public static final int viewtxt_pre_button=0x7f060012;
    }
    public static final class layout {
        public static final int info_dialog=0x7f030000;
        public static final int main=0x7f030001;
        public static final int settingdialog=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int blank=0x7f050014;
        public static final int cancel=0x7f050003;
        public static final int cant_open_file=0x7f050019;
        public static final int dimention=0x7f050012;
        public static final int display_mode=0x7f050007;
        public static final int display_speed=0x7f050006;
        public static final int display_with_music=0x7f050008;
        public static final int fast=0x7f05000a;
        public static final int hello=0x7f050000;
        public static final int info_page=0x7f050004;
        public static final int multiple=0x7f050015;
        public static final int network_not_ready=0x7f050016;
        public static final int normal=0x7f050009;
        public static final int off=0x7f050010;
        public static final int ok=0x7f050002;
        public static final int on=0x7f05000f;
        public static final int please_wait=0x7f050018;
        public static final int random=0x7f05000c;
        public static final int reverse=0x7f05000e;
        public static final int sequence=0x7f05000d;
        public static final int setting_page=0x7f050005;
        public static final int size=0x7f050013;
        public static final int slow=0x7f05000b;
        public static final int title=0x7f050011;
        public static final int wallpaper=0x7f050017;
    }
}
