package android.support.a;

public final class R {
	public static final class attr {
		public static final int alpha = 2130772263;
		public static final int font = 2130772299;
		public static final int fontProviderAuthority = 2130772292;
		public static final int fontProviderCerts = 2130772295;
		public static final int fontProviderFetchStrategy = 2130772296;
		public static final int fontProviderFetchTimeout = 2130772297;
		public static final int fontProviderPackage = 2130772293;
		public static final int fontProviderQuery = 2130772294;
		public static final int fontStyle = 2130772298;
		public static final int fontVariationSettings = 2130772301;
		public static final int fontWeight = 2130772300;
		public static final int ttcIndex = 2130772302;
	}

	public static final class color {
		public static final int notification_action_color_filter = 2131623936;
		public static final int notification_icon_bg_color = 2131624136;
		public static final int ripple_material_light = 2131624166;
		public static final int secondary_text_default_material_light = 2131624175;
	}

	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 2131362447;
		public static final int compat_button_inset_vertical_material = 2131362448;
		public static final int compat_button_padding_horizontal_material = 2131362449;
		public static final int compat_button_padding_vertical_material = 2131362450;
		public static final int compat_control_corner_material = 2131362451;
		public static final int compat_notification_large_icon_max_height = 2131362452;
		public static final int compat_notification_large_icon_max_width = 2131362453;
		public static final int notification_action_icon_size = 2131362594;
		public static final int notification_action_text_size = 2131362595;
		public static final int notification_big_circle_margin = 2131362596;
		public static final int notification_content_margin_start = 2131362368;
		public static final int notification_large_icon_height = 2131362597;
		public static final int notification_large_icon_width = 2131362598;
		public static final int notification_main_column_padding_top = 2131362369;
		public static final int notification_media_narrow_margin = 2131362370;
		public static final int notification_right_icon_size = 2131362599;
		public static final int notification_right_side_padding_top = 2131362366;
		public static final int notification_small_icon_background_padding = 2131362600;
		public static final int notification_small_icon_size_as_large = 2131362601;
		public static final int notification_subtext_size = 2131362602;
		public static final int notification_top_pad = 2131362603;
		public static final int notification_top_pad_large_text = 2131362604;
	}

	public static final class drawable {
		public static final int notification_action_background = 2130837872;
		public static final int notification_bg = 2130837873;
		public static final int notification_bg_low = 2130837874;
		public static final int notification_bg_low_normal = 2130837875;
		public static final int notification_bg_low_pressed = 2130837876;
		public static final int notification_bg_normal = 2130837877;
		public static final int notification_bg_normal_pressed = 2130837878;
		public static final int notification_icon_background = 2130837879;
		public static final int notification_template_icon_bg = 2130837967;
		public static final int notification_template_icon_low_bg = 2130837968;
		public static final int notification_tile_bg = 2130837880;
		public static final int notify_panel_notification_icon_bg = 2130837881;
	}

	public static final class id {
		public static final int action_container = 2131755702;
		public static final int action_divider = 2131755709;
		public static final int action_image = 2131755703;
		public static final int action_text = 2131755704;
		public static final int actions = 2131755718;
		public static final int async = 2131755097;
		public static final int blocking = 2131755098;
		public static final int chronometer = 2131755714;
		public static final int forever = 2131755099;
		public static final int icon = 2131755141;
		public static final int icon_group = 2131755719;
		public static final int info = 2131755715;
		public static final int italic = 2131755100;
		public static final int line1 = 2131755016;
		public static final int line3 = 2131755017;
		public static final int normal = 2131755052;
		public static final int notification_background = 2131755716;
		public static final int notification_main_column = 2131755711;
		public static final int notification_main_column_container = 2131755710;
		public static final int right_icon = 2131755717;
		public static final int right_side = 2131755712;
		public static final int tag_transition_group = 2131755030;
		public static final int tag_unhandled_key_event_manager = 2131755031;
		public static final int tag_unhandled_key_listeners = 2131755032;
		public static final int text = 2131755033;
		public static final int text2 = 2131755034;
		public static final int time = 2131755713;
		public static final int title = 2131755038;
	}

	public static final class integer {
		public static final int status_bar_notification_info_maxnum = 2131427355;
	}

	public static final class layout {
		public static final int notification_action = 2130968749;
		public static final int notification_action_tombstone = 2130968750;
		public static final int notification_template_custom_big = 2130968757;
		public static final int notification_template_icon_group = 2130968758;
		public static final int notification_template_part_chronometer = 2130968762;
		public static final int notification_template_part_time = 2130968763;
	}

	public static final class string {
		public static final int status_bar_notification_info_overflow = 2131296284;
	}

	public static final class styleable {
		public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130772263};
		public static final int ColorStateListItem_alpha = 2;
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_android_color = 0;
		public static final int[] FontFamily = new int[]{2130772292, 2130772293, 2130772294, 2130772295, 2130772296,
				2130772297};
		public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144,
				2130772298, 2130772299, 2130772300, 2130772301, 2130772302};
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 6;
		public static final int FontFamilyFont_fontStyle = 5;
		public static final int FontFamilyFont_fontVariationSettings = 8;
		public static final int FontFamilyFont_fontWeight = 7;
		public static final int FontFamilyFont_ttcIndex = 9;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 3;
		public static final int FontFamily_fontProviderFetchStrategy = 4;
		public static final int FontFamily_fontProviderFetchTimeout = 5;
		public static final int FontFamily_fontProviderPackage = 1;
		public static final int FontFamily_fontProviderQuery = 2;
		public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170,
				16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
		public static final int GradientColorItem_android_color = 0;
		public static final int GradientColorItem_android_offset = 1;
		public static final int[] GradientColorItem = new int[]{16843173, 16844052};
		public static final int GradientColor_android_centerColor = 7;
		public static final int GradientColor_android_centerX = 3;
		public static final int GradientColor_android_centerY = 4;
		public static final int GradientColor_android_endColor = 1;
		public static final int GradientColor_android_endX = 10;
		public static final int GradientColor_android_endY = 11;
		public static final int GradientColor_android_gradientRadius = 5;
		public static final int GradientColor_android_startColor = 0;
		public static final int GradientColor_android_startX = 8;
		public static final int GradientColor_android_startY = 9;
		public static final int GradientColor_android_tileMode = 6;
		public static final int GradientColor_android_type = 2;
	}
}
