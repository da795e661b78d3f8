package android.support.v7.d;

/**
 * Holds only static int constants and int arrays; nothing here runs beyond the array initializers.
 */
public final class a_2 {

    /**
     * Each int array is paired with index constants named after it. An index is a position in that
     * array, so reordering an array without updating its indices breaks every lookup.
     */
    public static final class b_2 {
        /**
         * Each array is in ascending numeric order; keep that order when adding an entry, and
         * shift the matching indices.
         */
        public static final int[] FontFamily = {2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968724, 2130968732, 2130968733};
        public static final int[] RecyclerView = {16842948, 16842993, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968761, 2130968882, 2130968915, 2130968921};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Indices follow array order, not declaration order: android_fontWeight is 1 (the second
         * entry, 16844083), and android_fontStyle is 2 (the third, 16844095).
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * The RecyclerView array has 11 entries, so its indices run from 0 to 10; orientation 0 is
         * 16842948.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
    }

    /**
     * Plain constants with no array or index; field order is not numeric order, as the fastscroll
     * values show.
     */
    public static final class a_3 {
        public static final int compat_button_inset_horizontal_material = 2131165260;
        public static final int compat_button_inset_vertical_material = 2131165261;
        public static final int compat_button_padding_horizontal_material = 2131165262;
        public static final int compat_button_padding_vertical_material = 2131165263;
        public static final int compat_control_corner_material = 2131165264;
        public static final int notification_action_icon_size = 2131165323;
        public static final int notification_action_text_size = 2131165324;
        public static final int notification_big_circle_margin = 2131165325;
        public static final int notification_content_margin_start = 2131165326;
        public static final int notification_large_icon_height = 2131165327;
        public static final int notification_large_icon_width = 2131165328;
        public static final int notification_main_column_padding_top = 2131165329;
        public static final int notification_media_narrow_margin = 2131165330;
        public static final int notification_right_icon_size = 2131165331;
        public static final int notification_right_side_padding_top = 2131165332;
        public static final int notification_small_icon_background_padding = 2131165333;
        public static final int notification_small_icon_size_as_large = 2131165334;
        public static final int notification_subtext_size = 2131165335;
        public static final int notification_top_pad = 2131165336;
        public static final int notification_top_pad_large_text = 2131165337;
        public static final int fastscroll_default_thickness = 2131165308;
        public static final int fastscroll_margin = 2131165309;
        public static final int fastscroll_minimum_range = 2131165310;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165319;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165320;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165321;
    }
}
