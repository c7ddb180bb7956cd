package com.rennevan.applib;

public final class R {
	public static final class anim {
		public static final int applib_push_bottom_in = 2130968576;
		public static final int applib_push_bottom_out = 2130968577;
		public static final int applib_push_left_in = 2130968578;
		public static final int applib_push_left_out = 2130968579;
		public static final int applib_push_right_in = 2130968580;
		public static final int applib_push_right_out = 2130968581;
		public static final int applib_push_top_in = 2130968582;
		public static final int applib_push_top_out = 2130968583;
	}
	public static final class color {
		public static final int applib_progress_toast_bg = 2131034114;
		public static final int applib_progress_toast_msg_color = 2131034115;
		public static final int applib_round_toast_bg = 2131034112;
		public static final int applib_round_toast_msg_color = 2131034113;
	}
	public static final class dimen {
		public static final int applib_round_progress_radius = 2131099653;
		public static final int applib_round_toast_h = 2131099649;
		public static final int applib_round_toast_icon_padding_right = 2131099650;
		public static final int applib_round_toast_msg_fontsize = 2131099651;
		public static final int applib_round_toast_radius = 2131099652;
		public static final int applib_round_toast_w = 2131099648;
		public static final int applib_selectedPoint_space = 2131099655;
		public static final int applib_selectedPoint_wh = 2131099654;
	}
	public static final class drawable {
		public static final int applib_anim_round_progress = 2130837524;
		public static final int applib_round_progress_0 = 2130837525;
		public static final int applib_round_progress_1 = 2130837526;
		public static final int applib_round_progress_10 = 2130837527;
		public static final int applib_round_progress_11 = 2130837528;
		public static final int applib_round_progress_2 = 2130837529;
		public static final int applib_round_progress_3 = 2130837530;
		public static final int applib_round_progress_4 = 2130837531;
		public static final int applib_round_progress_5 = 2130837532;
		public static final int applib_round_progress_6 = 2130837533;
		public static final int applib_round_progress_7 = 2130837534;
		public static final int applib_round_progress_8 = 2130837535;
		public static final int applib_round_progress_9 = 2130837536;
		public static final int applib_selectedflag = 2130837537;
		public static final int applib_shape_bg_round_progress = 2130837538;
		public static final int applib_shape_bg_round_toast = 2130837539;
		public static final int applib_unselectedflag = 2130837540;
		public static final int ic_launcher = 2130837822;
	}
	public static final class id {
		public static final int iv_icon = 2131296525;
		public static final int ll_container = 2131296694;
		public static final int tv_msg = 2131296693;
	}
	public static final class layout {
		public static final int applib_view_round_progress = 2130903132;
		public static final int applib_view_round_toast = 2130903133;
	}
	public static final class string {
		public static final int app_name = 2131165184;
		public static final int applib_test = 2131165185;
	}
	public static final class style {
		public static final int AppBaseTheme = 2131230720;
		public static final int AppTheme = 2131230721;
		public static final int Activity_Dialog_Theme = 2131230725;
		public static final int RoundProgressDialog_Theme = 2131230722;
		public static final int RoundProgressDialog = 2131230723;
		public static final int RoundToast = 2131230724;
	}
}
