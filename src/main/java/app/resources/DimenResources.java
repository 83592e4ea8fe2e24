/*
 * Supplies a fixed table of 120 named int constants that other code reads by name instead of
 * writing raw numbers. The fields hold no state and need no instance or call order. Their values
 * climb strictly down the file in consecutive runs broken by gaps, and the order of values also
 * matches the alphabetical order of the names. Every value stays below the lowest one in
 * DrawableResources, so no number names a field in both tables.
 */
package app.resources;

/**
 * Marked final so the table cannot be extended; since every member is static, code reaches the
 * constants through the class name alone.
 */
public final class DimenResources {

    /**
     * Each field is a constant variable, a static final int set from a literal, so the compiler
     * copies its number into every class that reads it, and a changed value reaches callers only
     * once they are recompiled too. The same rule lets these names act as switch case labels,
     * which compiles only because no two fields here share a value.
     */
    public static final int abc_action_bar_content_inset_material =
            2131165200;

    /**
     * The first run climbs by exactly one per field: 2131165200 above, 2131165201 here, up to
     * 2131165280 at abc_text_size_title_material_toolbar, 81 fields in all.
     */
    public static final int abc_action_bar_content_inset_with_nav =
            2131165201;

    /**
     * This field keeps both orders in step: its value 2131165202 and its name each fall after
     * those of abc_action_bar_content_inset_with_nav above and before those of the field below,
     * and a new field must do the same to keep the arrangement.
     */
    public static final int abc_action_bar_default_height_material =
            2131165202;

    public static final int abc_action_bar_default_padding_end_material =
            2131165203;

    public static final int abc_action_bar_default_padding_start_material =
            2131165204;

    public static final int abc_action_bar_elevation_material =
            2131165205;

    public static final int abc_action_bar_icon_vertical_padding_material =
            2131165206;

    public static final int abc_action_bar_overflow_padding_end_material =
            2131165207;

    public static final int abc_action_bar_overflow_padding_start_material =
            2131165208;

    public static final int abc_action_bar_stacked_max_height =
            2131165209;

    public static final int abc_action_bar_stacked_tab_max_width =
            2131165210;

    public static final int abc_action_bar_subtitle_bottom_margin_material =
            2131165211;

    public static final int abc_action_bar_subtitle_top_margin_material =
            2131165212;

    public static final int abc_action_button_min_height_material =
            2131165213;

    public static final int abc_action_button_min_width_material =
            2131165214;

    public static final int abc_action_button_min_width_overflow_material =
            2131165215;

    public static final int abc_alert_dialog_button_bar_height =
            2131165216;

    public static final int abc_alert_dialog_button_dimen =
            2131165217;

    public static final int abc_button_inset_horizontal_material =
            2131165218;

    public static final int abc_button_inset_vertical_material =
            2131165219;

    public static final int abc_button_padding_horizontal_material =
            2131165220;

    public static final int abc_button_padding_vertical_material =
            2131165221;

    public static final int abc_cascading_menus_min_smallest_width =
            2131165222;

    /**
     * The only name here with capital letters; Java names are case-sensitive, so callers must
     * write prefDialogWidth exactly this way.
     */
    public static final int abc_config_prefDialogWidth =
            2131165223;

    public static final int abc_control_corner_material =
            2131165224;

    public static final int abc_control_inset_material =
            2131165225;

    public static final int abc_control_padding_material =
            2131165226;

    public static final int abc_dialog_corner_radius_material =
            2131165227;

    public static final int abc_dialog_fixed_height_major =
            2131165228;

    public static final int abc_dialog_fixed_height_minor =
            2131165229;

    public static final int abc_dialog_fixed_width_major =
            2131165230;

    public static final int abc_dialog_fixed_width_minor =
            2131165231;

    public static final int abc_dialog_list_padding_bottom_no_buttons =
            2131165232;

    public static final int abc_dialog_list_padding_top_no_title =
            2131165233;

    public static final int abc_dialog_min_width_major =
            2131165234;

    public static final int abc_dialog_min_width_minor =
            2131165235;

    public static final int abc_dialog_padding_material =
            2131165236;

    public static final int abc_dialog_padding_top_material =
            2131165237;

    public static final int abc_dialog_title_divider_material =
            2131165238;

    /**
     * Not the same field as disabled_alpha_material_dark further down despite the shared ending:
     * this one holds 2131165239 and that one 2131165395, so swapping the names still compiles but
     * changes which number a caller gets.
     */
    public static final int abc_disabled_alpha_material_dark =
            2131165239;

    public static final int abc_disabled_alpha_material_light =
            2131165240;

    public static final int abc_dropdownitem_icon_width =
            2131165241;

    public static final int abc_dropdownitem_text_padding_left =
            2131165242;

    public static final int abc_dropdownitem_text_padding_right =
            2131165243;

    public static final int abc_edit_text_inset_bottom_material =
            2131165244;

    public static final int abc_edit_text_inset_horizontal_material =
            2131165245;

    public static final int abc_edit_text_inset_top_material =
            2131165246;

    public static final int abc_floating_window_z =
            2131165247;

    public static final int abc_list_item_height_large_material =
            2131165248;

    public static final int abc_list_item_height_material =
            2131165249;

    public static final int abc_list_item_height_small_material =
            2131165250;

    public static final int abc_list_item_padding_horizontal_material =
            2131165251;

    public static final int abc_panel_menu_list_width =
            2131165252;

    public static final int abc_progress_bar_height_material =
            2131165253;

    public static final int abc_search_view_preferred_height =
            2131165254;

    public static final int abc_search_view_preferred_width =
            2131165255;

    public static final int abc_seekbar_track_background_height_material =
            2131165256;

    public static final int abc_seekbar_track_progress_height_material =
            2131165257;

    public static final int abc_select_dialog_padding_start_material =
            2131165258;

    public static final int abc_star_big =
            2131165259;

    public static final int abc_star_medium =
            2131165260;

    public static final int abc_star_small =
            2131165261;

    public static final int abc_switch_padding =
            2131165262;

    /**
     * The abc_text_size_ fields take 18 consecutive values, 2131165263 to 2131165280, forming the
     * tail of the first run.
     */
    public static final int abc_text_size_body_1_material =
            2131165263;

    public static final int abc_text_size_body_2_material =
            2131165264;

    public static final int abc_text_size_button_material =
            2131165265;

    public static final int abc_text_size_caption_material =
            2131165266;

    public static final int abc_text_size_display_1_material =
            2131165267;

    public static final int abc_text_size_display_2_material =
            2131165268;

    public static final int abc_text_size_display_3_material =
            2131165269;

    public static final int abc_text_size_display_4_material =
            2131165270;

    public static final int abc_text_size_headline_material =
            2131165271;

    public static final int abc_text_size_large_material =
            2131165272;

    public static final int abc_text_size_medium_material =
            2131165273;

    public static final int abc_text_size_menu_header_material =
            2131165274;

    public static final int abc_text_size_menu_material =
            2131165275;

    public static final int abc_text_size_small_material =
            2131165276;

    public static final int abc_text_size_subhead_material =
            2131165277;

    public static final int abc_text_size_subtitle_material_toolbar =
            2131165278;

    public static final int abc_text_size_title_material =
            2131165279;

    public static final int abc_text_size_title_material_toolbar =
            2131165280;

    /**
     * A gap opens before this run: the previous field holds 2131165280 and this one 2131165306, so
     * the 25 numbers 2131165281 to 2131165305 belong to no field in this class. Code must not get
     * one field from another by adding an offset, since such gaps break the arithmetic. Its name
     * also repeats abc_button_inset_horizontal_material after the prefix, yet that field holds
     * 2131165218.
     */
    public static final int compat_button_inset_horizontal_material =
            2131165306;

    public static final int compat_button_inset_vertical_material =
            2131165307;

    public static final int compat_button_padding_horizontal_material =
            2131165308;

    public static final int compat_button_padding_vertical_material =
            2131165309;

    public static final int compat_control_corner_material =
            2131165310;

    public static final int compat_notification_large_icon_max_height =
            2131165311;

    public static final int compat_notification_large_icon_max_width =
            2131165312;

    /**
     * Another gap: after 2131165312 the next value is 2131165395, leaving 82 numbers with no field
     * here, and this pair of fields is the shortest run in the file.
     */
    public static final int disabled_alpha_material_dark =
            2131165395;

    public static final int disabled_alpha_material_light =
            2131165396;

    /**
     * The values jump from 2131165396 to 2131165402, skipping five numbers, then run without a
     * break through the highlight_ and hint_ fields to 2131165408.
     */
    public static final int highlight_alpha_material_colored =
            2131165402;

    public static final int highlight_alpha_material_dark =
            2131165403;

    public static final int highlight_alpha_material_light =
            2131165404;

    public static final int hint_alpha_material_dark =
            2131165405;

    public static final int hint_alpha_material_light =
            2131165406;

    public static final int hint_pressed_alpha_material_dark =
            2131165407;

    public static final int hint_pressed_alpha_material_light =
            2131165408;

    /**
     * The widest gap in this file comes before this field, from 2131165408 to 2131165647, so 238
     * numbers lie between; the 15 notification_ fields that follow are consecutive, ending at
     * 2131165661.
     */
    public static final int notification_action_icon_size =
            2131165647;

    public static final int notification_action_text_size =
            2131165648;

    public static final int notification_big_circle_margin =
            2131165649;

    public static final int notification_content_margin_start =
            2131165650;

    public static final int notification_large_icon_height =
            2131165651;

    public static final int notification_large_icon_width =
            2131165652;

    public static final int notification_main_column_padding_top =
            2131165653;

    public static final int notification_media_narrow_margin =
            2131165654;

    public static final int notification_right_icon_size =
            2131165655;

    public static final int notification_right_side_padding_top =
            2131165656;

    public static final int notification_small_icon_background_padding =
            2131165657;

    public static final int notification_small_icon_size_as_large =
            2131165658;

    public static final int notification_subtext_size =
            2131165659;

    public static final int notification_top_pad =
            2131165660;

    public static final int notification_top_pad_large_text =
            2131165661;

    /**
     * After 2131165661 the values resume at 2131165710, 48 numbers later, for the eight
     * consecutive tooltip_ fields.
     */
    public static final int tooltip_corner_radius =
            2131165710;

    public static final int tooltip_horizontal_padding =
            2131165711;

    public static final int tooltip_margin =
            2131165712;

    public static final int tooltip_precise_anchor_extra_offset =
            2131165713;

    public static final int tooltip_precise_anchor_threshold =
            2131165714;

    public static final int tooltip_vertical_padding =
            2131165715;

    public static final int tooltip_y_offset_non_touch =
            2131165716;

    /**
     * The highest value in the file. Integer.MAX_VALUE is 2147483647, so 2131165717 leaves
     * 16317930 of headroom, and adding more than that to it in int arithmetic wraps to a negative
     * number.
     */
    public static final int tooltip_y_offset_touch =
            2131165717;
}
