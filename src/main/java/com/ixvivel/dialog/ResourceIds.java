/*
 * Copies the module's generated R identifiers into nested classes grouped by kind, so DialogHelper
 * refers to ResourceIds rather than to R. Each field takes its value from the matching R constant
 * assigned by the resource build.
 */
package com.ixvivel.dialog;

public final class ResourceIds {

	/**
	 * View ids inside the prompt layout; DialogHelper finds the message, title, close icon, both
	 * buttons and the spacer through these.
	 */
	public static final class Id {
		/**
		 * Same name as the layout constant below, but this is a view id, not a layout resource.
		 */
		public static final int dialog_prompt_layout = R.id.dialog_prompt_layout;
		public static final int dialog_prompt_iv_close = R.id.dialog_prompt_iv_close;
		public static final int dialog_prompt_tv_title = R.id.dialog_prompt_tv_title;
		public static final int dialog_prompt_tv_msg = R.id.dialog_prompt_tv_msg;
		public static final int dialog_prompt_btn_cancel = R.id.dialog_prompt_btn_cancel;
		public static final int dialog_prompt_btn_space = R.id.dialog_prompt_btn_space;
		public static final int dialog_prompt_btn_ok = R.id.dialog_prompt_btn_ok;
	}

	public static final class Layout {
		/**
		 * Inflated anew for every dialog that DialogHelper builds.
		 */
		public static final int dialog_prompt_layout = R.layout.dialog_prompt_layout;
	}

	public static final class Style {
		/**
		 * Passed as the theme to each Dialog that DialogHelper constructs.
		 */
		public static final int DialogStyleNoFullBGChange = R.style.DialogStyleNoFullBGChange;
	}

	public static final class Drawable {
		//dialog 背景
		public static final int bg_dialog_white_click_yes = R.drawable.bg_dialog_white_click_yes;
		public static final int bg_dialog_white_click_no = R.drawable.bg_dialog_white_click_no;
		/**
		 * Background that DialogHelper gives the confirm button when there is no second button.
		 */
		public static final int bg_dialog_white_click_single = R.drawable.bg_dialog_white_click_single;
		public static final int bg_dialog_white_no = R.drawable.bg_dialog_white_no;
		public static final int bg_dialog_white_yes = R.drawable.bg_dialog_white_yes;
		public static final int bg_dialog_white_single = R.drawable.bg_dialog_white_single;
		public static final int bg_dialog_gray_yes = R.drawable.bg_dialog_gray_yes;
		public static final int bg_dialog_gray_no = R.drawable.bg_dialog_gray_no;
		public static final int bg_dialog_gray_single = R.drawable.bg_dialog_gray_single;
		public static final int bg_dialog_white_radius = R.drawable.bg_dialog_white_radius;

		public static final int ic_libs_dialog_close = R.drawable.ic_libs_dialog_close;
	}
}
