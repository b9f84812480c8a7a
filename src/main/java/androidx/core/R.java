package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int font = 2130903268;
        public static final int fontProviderAuthority = 2130903270;
        public static final int fontProviderCerts = 2130903271;
        public static final int fontProviderFetchStrategy = 2130903272;
        public static final int fontProviderFetchTimeout = 2130903273;
        public static final int fontProviderPackage = 2130903274;
        public static final int fontProviderQuery = 2130903275;
        public static final int fontStyle = 2130903276;
        public static final int fontVariationSettings = 2130903277;
        public static final int fontWeight = 2130903278;
        public static final int ttcIndex = 2130903602;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034252;
        public static final int notification_icon_bg_color = 2131034253;
        public static final int ripple_material_light = 2131034266;
        public static final int secondary_text_default_material_light = 2131034268;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099728;
        public static final int compat_button_inset_vertical_material = 2131099729;
        public static final int compat_button_padding_horizontal_material = 2131099730;
        public static final int compat_button_padding_vertical_material = 2131099731;
        public static final int compat_control_corner_material = 2131099732;
        public static final int compat_notification_large_icon_max_height = 2131099733;
        public static final int compat_notification_large_icon_max_width = 2131099734;
        public static final int notification_action_icon_size = 2131099853;
        public static final int notification_action_text_size = 2131099854;
        public static final int notification_big_circle_margin = 2131099855;
        public static final int notification_content_margin_start = 2131099856;
        public static final int notification_large_icon_height = 2131099857;
        public static final int notification_large_icon_width = 2131099858;
        public static final int notification_main_column_padding_top = 2131099859;
        public static final int notification_media_narrow_margin = 2131099860;
        public static final int notification_right_icon_size = 2131099861;
        public static final int notification_right_side_padding_top = 2131099862;
        public static final int notification_small_icon_background_padding = 2131099863;
        public static final int notification_small_icon_size_as_large = 2131099864;
        public static final int notification_subtext_size = 2131099865;
        public static final int notification_top_pad = 2131099866;
        public static final int notification_top_pad_large_text = 2131099867;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165365;
        public static final int notification_bg = 2131165366;
        public static final int notification_bg_low = 2131165367;
        public static final int notification_bg_low_normal = 2131165368;
        public static final int notification_bg_low_pressed = 2131165369;
        public static final int notification_bg_normal = 2131165370;
        public static final int notification_bg_normal_pressed = 2131165371;
        public static final int notification_icon_background = 2131165372;
        public static final int notification_template_icon_bg = 2131165373;
        public static final int notification_template_icon_low_bg = 2131165374;
        public static final int notification_tile_bg = 2131165375;
        public static final int notify_panel_notification_icon_bg = 2131165376;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230735;
        public static final int action_divider = 2131230737;
        public static final int action_image = 2131230738;
        public static final int action_text = 2131230744;
        public static final int actions = 2131230745;
        public static final int async = 2131230756;
        public static final int blocking = 2131230763;
        public static final int chronometer = 2131230787;
        public static final int forever = 2131230842;
        public static final int icon = 2131230860;
        public static final int icon_group = 2131230861;
        public static final int info = 2131230871;
        public static final int italic = 2131230873;
        public static final int line1 = 2131230879;
        public static final int line3 = 2131230880;
        public static final int normal = 2131230903;
        public static final int notification_background = 2131230904;
        public static final int notification_main_column = 2131230905;
        public static final int notification_main_column_container = 2131230906;
        public static final int right_icon = 2131230945;
        public static final int right_side = 2131230946;
        public static final int tag_transition_group = 2131231006;
        public static final int tag_unhandled_key_event_manager = 2131231007;
        public static final int tag_unhandled_key_listeners = 2131231008;
        public static final int text = 2131231009;
        public static final int text2 = 2131231010;
        public static final int time = 2131231024;
        public static final int title = 2131231025;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296272;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427400;
        public static final int notification_action_tombstone = 2131427401;
        public static final int notification_template_custom_big = 2131427408;
        public static final int notification_template_icon_group = 2131427409;
        public static final int notification_template_part_chronometer = 2131427413;
        public static final int notification_template_part_time = 2131427414;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689654;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755326;
        public static final int TextAppearance_Compat_Notification_Info = 2131755327;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755329;
        public static final int TextAppearance_Compat_Notification_Time = 2131755332;
        public static final int TextAppearance_Compat_Notification_Title = 2131755334;
        public static final int Widget_Compat_NotificationActionContainer = 2131755502;
        public static final int Widget_Compat_NotificationActionText = 2131755503;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903079};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = {2130903270, 2130903271, 2130903272, 2130903273, 2130903274, 2130903275};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903268, 2130903276, 2130903277, 2130903278, 2130903602};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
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

        private styleable() {
        }
    }
}
