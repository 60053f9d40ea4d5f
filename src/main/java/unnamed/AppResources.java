/*
 * Supplies fixed int identifiers in four static nested holder classes, LayoutIds, ViewIds, AnimIds
 * and StyleIds, with no methods and no mutable state. Every field is public static final int with
 * a literal initializer, so each is a compile-time constant that other classes read directly, with
 * no setup or call order needed. Java copies such constants into every class that references them,
 * so a value changed here reaches other classes only after they are recompiled. The four groups
 * occupy ranges that do not overlap (layouts 2130903040 to 2130903610, animations 2130968576 to
 * 2130968628, styles 2131296256 to 2131296870, views 2131623936 to 2131625887), so a value from
 * one group never equals one from another.
 */
package unnamed;

/**
 * Final with no declared constructor, so the compiler supplies a public no-argument one, though
 * every member is static and is reached as AppResources.Group.name without an instance. Reading
 * one of these constants does not trigger initialization of its nested class, because the compiler
 * has already placed the literal at the point of use.
 */
public final class AppResources {

    /**
     * Sixty-eight layout constants, all between 2130903040 and 2130903610 and each value distinct,
     * so any set of them can serve together as case labels in one switch without a duplicate-label
     * error. The block after the blank line is not in numeric order: dialog_loading holds
     * 2130903247, while activity_video_fullscreen, declared later, holds 2130903187.
     */
    public static final class LayoutIds {
        /**
         * The 27 entries from here through abc_select_dialog_material fill 2130903040 to
         * 2130903066 with no gap, each one above the line before it.
         */
        public static final int abc_action_bar_title_item = 2130903040;
        public static final int abc_action_bar_up_container = 2130903041;
        public static final int abc_action_bar_view_list_nav_layout = 2130903042;
        public static final int abc_action_menu_item_layout = 2130903043;
        public static final int abc_action_menu_layout = 2130903044;
        public static final int abc_action_mode_bar = 2130903045;
        public static final int abc_action_mode_close_item_material = 2130903046;
        public static final int abc_activity_chooser_view = 2130903047;
        public static final int abc_activity_chooser_view_list_item = 2130903048;
        public static final int abc_alert_dialog_button_bar_material = 2130903049;
        public static final int abc_alert_dialog_material = 2130903050;
        public static final int abc_alert_dialog_title_material = 2130903051;
        public static final int abc_dialog_title_material = 2130903052;
        public static final int abc_expanded_menu_layout = 2130903053;
        public static final int abc_list_menu_item_checkbox = 2130903054;
        public static final int abc_list_menu_item_icon = 2130903055;
        public static final int abc_list_menu_item_layout = 2130903056;
        public static final int abc_list_menu_item_radio = 2130903057;
        public static final int abc_popup_menu_header_item_layout = 2130903058;
        public static final int abc_popup_menu_item_layout = 2130903059;
        public static final int abc_screen_content_include = 2130903060;
        public static final int abc_screen_simple = 2130903061;
        public static final int abc_screen_simple_overlay_action_mode = 2130903062;
        public static final int abc_screen_toolbar = 2130903063;
        public static final int abc_search_dropdown_item_icons_2line = 2130903064;
        public static final int abc_search_view = 2130903065;
        public static final int abc_select_dialog_material = 2130903066;
        /**
         * menu_item and menu_lists are adjacent at 2130903473 and 2130903474, far above the run
         * before them, so a value cannot be inferred from its neighbours in the source.
         */
        public static final int menu_item = 2130903473;
        public static final int menu_lists = 2130903474;
        /**
         * notification_action (2130903495) and its tombstone form (2130903496) are adjacent, but
         * the next value in source order is 2130903498, so adding a fixed offset to one layout
         * constant does not reliably give another.
         */
        public static final int notification_action = 2130903495;
        public static final int notification_action_tombstone = 2130903496;
        /**
         * From here to notification_template_part_time the thirteen values climb by exactly one
         * per line, 2130903498 to 2130903510.
         */
        public static final int notification_media_action = 2130903498;
        public static final int notification_media_cancel_action = 2130903499;
        public static final int notification_template_big_media = 2130903500;
        public static final int notification_template_big_media_custom = 2130903501;
        public static final int notification_template_big_media_narrow = 2130903502;
        public static final int notification_template_big_media_narrow_custom = 2130903503;
        public static final int notification_template_custom_big = 2130903504;
        public static final int notification_template_icon_group = 2130903505;
        public static final int notification_template_lines_media = 2130903506;
        public static final int notification_template_media = 2130903507;
        public static final int notification_template_media_custom = 2130903508;
        public static final int notification_template_part_chronometer = 2130903509;
        public static final int notification_template_part_time = 2130903510;
        /**
         * The two app bar layouts sit at 2130903550 and 2130903551; the select_dialog layouts
         * below resume at 2130903553, and 2130903552 is held by no name in this class.
         */
        public static final int secondary_activity_app_bar = 2130903550;
        public static final int secondary_activity_app_bar_light = 2130903551;
        public static final int select_dialog_item_material = 2130903553;
        public static final int select_dialog_multichoice_material = 2130903554;
        public static final int select_dialog_singlechoice_material = 2130903555;
        /**
         * support_simple_spinner_dropdown_item holds 2130903566, the highest value in the first
         * block, while effect_adding_credit just after it drops to 2130903273, so declaration
         * order carries no numeric meaning.
         */
        public static final int support_simple_spinner_dropdown_item = 2130903566;
        public static final int effect_adding_credit = 2130903273;

        /**
         * The two dialog_loading layouts are adjacent at 2130903247 and 2130903248; the rest of
         * this block is video-named layouts whose values are scattered.
         */
        public static final int dialog_loading = 2130903247;
        public static final int dialog_loading_yo = 2130903248;
        /**
         * The five video_layout_ names take each of 2130903585 to 2130903589 exactly once, but in
         * source order their last three digits read 587, 585, 588, 589, 586, so sorting by
         * position and sorting by value give different lists.
         */
        public static final int video_layout_normal = 2130903587;
        public static final int video_layout_ad = 2130903585;
        public static final int video_layout_sample_ad = 2130903588;
        public static final int video_layout_standard = 2130903589;
        public static final int video_layout_custom = 2130903586;
        /**
         * view_cover_video at 2130903603 lies above view_collapsing_video at 2130903601 although
         * it is declared first; 2130903602 is held by no name in this class.
         */
        public static final int view_cover_video = 2130903603;
        public static final int view_collapsing_video = 2130903601;
        /**
         * The small progress dialog (2130903261) is one above the plain one (2130903260), the
         * reverse of their source order.
         */
        public static final int dialog_video_progress_small = 2130903261;
        public static final int dialog_video_progress = 2130903260;
        /**
         * view_video_land, view_video_wifi and view_video_wifi_small hold 2130903607, 2130903609
         * and 2130903610, with three other layouts declared between the second and third.
         */
        public static final int view_video_land = 2130903607;
        public static final int view_video_wifi = 2130903609;
        public static final int video_brightness = 2130903583;
        public static final int video_volume_dialog = 2130903591;
        /**
         * activity_video_fullscreen holds 2130903187, the lowest value in this second block, while
         * view_video_wifi_small on the next line holds 2130903610, the highest in the whole class.
         */
        public static final int activity_video_fullscreen = 2130903187;
        public static final int view_video_wifi_small = 2130903610;
    }

    /**
     * View identifiers from 2131623936 to 2131625887, placed by name rather than by value; names
     * sharing a prefix can hold distant numbers, such as back at 2131624167 and back_tiny at
     * 2131625831, so a prefix says nothing about a value.
     */
    public static final class ViewIds {
        /**
         * action0 (2131625650) is numerically next to cancel_action (2131625651), media_actions
         * (2131625652) and action_divider (2131625653), though name order scatters those four
         * across the class.
         */
        public static final int action0 = 2131625650;
        public static final int action_bar = 2131624108;
        /**
         * action_bar_activity_content holds 2131623936, the smallest value here; across 2131623936
         * to 2131623970, the values held by names in this class rise in the alphabetical order of
         * those names, from this one through ad_full_id, home and split_action_bar up to up.
         */
        public static final int action_bar_activity_content = 2131623936;
        public static final int action_bar_container = 2131624107;
        public static final int action_bar_root = 2131624103;
        public static final int action_bar_spinner = 2131623937;
        public static final int action_bar_subtitle = 2131624074;
        /**
         * action_bar_title at 2131624073 opens fifty consecutive values, up to
         * select_dialog_listview at 2131624122, each of which is held by some name here, including
         * the alert dialog panels and the search view parts.
         */
        public static final int action_bar_title = 2131624073;
        /**
         * action_container, action_image and action_text hold 2131625645 to 2131625647, the start
         * of a notification-named spread that reaches end_padder at 2131625663.
         */
        public static final int action_container = 2131625645;
        public static final int action_context_bar = 2131624109;
        public static final int action_divider = 2131625653;
        public static final int action_image = 2131625646;
        public static final int action_menu_divider = 2131623938;
        public static final int action_menu_presenter = 2131623939;
        public static final int action_mode_bar = 2131624105;
        public static final int action_mode_bar_stub = 2131624104;
        public static final int action_mode_close_button = 2131624075;
        public static final int action_text = 2131625647;
        public static final int actions = 2131625660;
        public static final int activity_chooser_view_content = 2131624076;
        /**
         * activity_play (2131624781) and play (2131625499) share a word but lie far apart;
         * video_player at 2131624771 is the nearer value.
         */
        public static final int activity_play = 2131624781;
        /**
         * ad_full_id and ad_small_id are adjacent at 2131623940 and 2131623941, whereas full_id
         * and small_id, declared elsewhere, hold 2131623945 and 2131623959.
         */
        public static final int ad_full_id = 2131623940;
        public static final int ad_small_id = 2131623941;
        public static final int ad_time = 2131625829;
        /**
         * add, multiply, screen, src_atop, src_in, src_over and wrap_content hold 2131624007
         * through 2131624013 one apart in that order, although they are declared far from one
         * another.
         */
        public static final int add = 2131624007;
        /**
         * adding_title and adding_value hold 2131625032 and 2131625033, while adding_view,
         * declared after them, sits one below at 2131625031.
         */
        public static final int adding_title = 2131625032;
        public static final int adding_value = 2131625033;
        public static final int adding_view = 2131625031;
        public static final int alertTitle = 2131624096;
        public static final int all = 2131624027;
        public static final int always = 2131624056;
        /**
         * The three app_video_brightness names hold 2131625820 to 2131625822; every value from
         * there up to 2131625835 is also held, by names such as land, surface_container, thumb,
         * current, jump_ad and widget_container that are declared in unrelated places.
         */
        public static final int app_video_brightness = 2131625822;
        public static final int app_video_brightness_box = 2131625820;
        public static final int app_video_brightness_icon = 2131625821;
        public static final int back_tiny = 2131625831;
        /**
         * beginning and middle are adjacent at 2131624050 and 2131624051.
         */
        public static final int beginning = 2131624050;
        /**
         * bottom, end, left, right, start and top hold the six consecutive values 2131623972 to
         * 2131623977.
         */
        public static final int bottom = 2131623972;
        public static final int buttonPanel = 2131624083;
        public static final int cancel_action = 2131625651;
        public static final int center = 2131624017;
        /**
         * centerCrop and centerInside (2131624032, 2131624033) together with the fit names and
         * focusCrop (2131624034 to 2131624039) form eight consecutive values.
         */
        public static final int centerCrop = 2131624032;
        public static final int centerInside = 2131624033;
        public static final int checkbox = 2131624099;
        public static final int chronometer = 2131625657;
        public static final int collapseActionView = 2131624057;
        public static final int collapsing = 2131625876;
        public static final int content = 2131624160;
        public static final int contentPanel = 2131624086;
        public static final int current_scene = 2131623944;
        public static final int custom = 2131624093;
        public static final int customPanel = 2131624092;
        public static final int decor_content_parent = 2131624106;
        public static final int default_activity_button = 2131624079;
        public static final int dialog_loading_progressBar = 2131624933;
        /**
         * disableHome, homeAsUp, showCustom, showHome, showTitle and useLogo hold 2131623996 to
         * 2131624001 one apart, so trailing digits alone do not show which names are neighbours.
         */
        public static final int disableHome = 2131623996;
        public static final int edit_query = 2131624110;
        public static final int end = 2131623973;
        public static final int end_padder = 2131625663;
        public static final int expand_activities_button = 2131624077;
        public static final int expanded_menu = 2131624098;
        /**
         * fade_in, fade_in_out and fade_out hold 2131624028 to 2131624030 one apart.
         */
        public static final int fade_in = 2131624028;
        public static final int fade_in_out = 2131624029;
        public static final int fade_out = 2131624030;
        public static final int fill = 2131624025;
        public static final int fitBottomStart = 2131624034;
        public static final int fitCenter = 2131624035;
        public static final int fitEnd = 2131624036;
        public static final int fitStart = 2131624037;
        public static final int fitXY = 2131624038;
        public static final int focusCrop = 2131624039;

        public static final int full_id = 2131623945;
        public static final int fullscreen = 2131624187;
        public static final int group_layouttransition_backup = 2131623946;
        public static final int home = 2131623947;
        public static final int homeAsUp = 2131623997;
        public static final int icon = 2131624081;
        public static final int icon_group = 2131625661;
        public static final int ifRoom = 2131624058;
        public static final int image = 2131624078;
        public static final int info = 2131624151;

        /**
         * This block follows neither name nor value order and ranges from small_id at 2131623959
         * to mute at 2131625879; bottom_progressbar, layout_bottom, surface_container, thumb and
         * current fall inside the 2131625820 to 2131625835 run, while layout_top lies far off at
         * 2131624367.
         */
        public static final int bottom_progressbar = 2131625830;
        public static final int layout_top = 2131624367;
        public static final int layout_bottom = 2131625826;
        public static final int surface_container = 2131625824;
        public static final int thumb = 2131625825;
        public static final int start = 2131623976;
        public static final int loading = 2131624178;
        public static final int back = 2131624167;
        public static final int mute = 2131625879;
        public static final int play = 2131625499;
        /**
         * tip, tv_current, tv_duration and process_view hold 2131624971 to 2131624974 one apart in
         * that order.
         */
        public static final int tip = 2131624971;
        public static final int process_view = 2131624974;
        public static final int tv_current = 2131624972;
        public static final int tv_duration = 2131624973;
        public static final int current = 2131625827;
        public static final int small_id = 2131623959;

        public static final int item_touch_helper_previous_elevation = 2131623949;
        public static final int jump_ad = 2131625828;
        public static final int land = 2131625823;
        public static final int left = 2131623974;
        /**
         * line1 and line3 hold 2131625261 and 2131625263; status_bar_latest_event_content,
         * declared much later, holds 2131625260 just below them.
         */
        public static final int line1 = 2131625261;
        public static final int line3 = 2131625263;
        public static final int list = 2131624380;
        /**
         * listMode, normal and tabMode hold 2131623993 to 2131623995, and none sits just below at
         * 2131623991.
         */
        public static final int listMode = 2131623993;
        public static final int list_item = 2131624080;
        /**
         * loading_bg, loading_img and loading_failed hold 2131624934 to 2131624936, directly after
         * dialog_loading_progressBar at 2131624933.
         */
        public static final int loading_bg = 2131624934;
        public static final int loading_failed = 2131624936;
        public static final int loading_img = 2131624935;
        public static final int lock_screen = 2131625833;
        public static final int media_actions = 2131625652;
        public static final int middle = 2131624051;
        public static final int mode_in = 2131624071;
        public static final int mode_out = 2131624072;
        public static final int multiply = 2131624008;
        public static final int never = 2131624059;
        public static final int none = 2131623991;
        public static final int normal = 2131623994;
        public static final int notification_background = 2131625658;
        public static final int notification_main_column = 2131625655;
        public static final int notification_main_column_container = 2131625654;
        /**
         * From overlay_layout_params_backup at 2131623952 to tag_layout_helper_bg at 2131623961
         * the values climb by one in the alphabetical order of the names.
         */
        public static final int overlay_layout_params_backup = 2131623952;
        public static final int overlay_view = 2131623953;
        public static final int parentMatrix = 2131623954;
        public static final int parentPanel = 2131624085;
        public static final int preview_layout = 2131625834;
        /**
         * progress holds 2131625466, unrelated to progress_circular and progress_horizontal at
         * 2131623955 and 2131623956.
         */
        public static final int progress = 2131625466;
        public static final int progress_circular = 2131623955;
        public static final int progress_horizontal = 2131623956;
        public static final int radio = 2131624101;
        public static final int right = 2131623975;
        public static final int right_icon = 2131625659;
        public static final int right_side = 2131625656;
        public static final int runningTransitions = 2131623957;
        public static final int scene_layoutid_cache = 2131623958;
        public static final int screen = 2131624009;
        public static final int scrollIndicatorDown = 2131624091;
        public static final int scrollIndicatorUp = 2131624087;
        public static final int scrollView = 2131624088;
        public static final int search_badge = 2131624112;
        public static final int search_bar = 2131624111;
        public static final int search_button = 2131624113;
        public static final int search_close_btn = 2131624118;
        public static final int search_edit_frame = 2131624114;
        public static final int search_go_btn = 2131624120;
        public static final int search_mag_icon = 2131624115;
        public static final int search_plate = 2131624116;
        public static final int search_src_text = 2131624117;
        public static final int search_voice_btn = 2131624121;
        /**
         * The secondary_activity_appbar names fall into two clusters, title, btn3, img3 and line
         * at 2131624730 to 2131624733, and textbtn, btn1, btn2, img1 and img2 at 2131625737 to
         * 2131625741, with icon apart at 2131624345.
         */
        public static final int secondary_activity_appbar_btn1 = 2131625738;
        public static final int secondary_activity_appbar_btn2 = 2131625739;
        public static final int secondary_activity_appbar_btn3 = 2131624731;
        public static final int secondary_activity_appbar_icon = 2131624345;
        public static final int secondary_activity_appbar_img1 = 2131625740;
        public static final int secondary_activity_appbar_img2 = 2131625741;
        public static final int secondary_activity_appbar_img3 = 2131624732;
        public static final int secondary_activity_appbar_line = 2131624733;
        public static final int secondary_activity_appbar_textbtn = 2131625737;
        public static final int secondary_activity_appbar_title = 2131624730;
        public static final int select_dialog_listview = 2131624122;
        /**
         * sequential and together are adjacent at 2131624063 and 2131624064.
         */
        public static final int sequential = 2131624063;
        public static final int shortcut = 2131624100;
        public static final int showCustom = 2131623998;
        public static final int showHome = 2131623999;
        public static final int showTitle = 2131624000;
        public static final int small_close = 2131625832;

        public static final int spacer = 2131624084;
        public static final int split_action_bar = 2131623960;
        public static final int src_atop = 2131624010;
        public static final int src_in = 2131624011;
        public static final int src_over = 2131624012;
        public static final int status_bar_latest_event_content = 2131625260;
        public static final int submenuarrow = 2131624102;
        public static final int submit_area = 2131624119;
        public static final int tabMode = 2131623995;
        public static final int tag_layout_helper_bg = 2131623961;
        /**
         * text (2131624844) and text2 (2131625662) lie far apart; text2 falls inside the
         * notification-named spread near end_padder.
         */
        public static final int text = 2131624844;
        public static final int text2 = 2131625662;
        public static final int textSpacerNoButtons = 2131624090;
        public static final int textSpacerNoTitle = 2131624089;
        public static final int time = 2131625401;
        /**
         * tips holds 2131625886, between wifi_view at 2131625885 and wifi_ok at 2131625887, the
         * largest value in this class.
         */
        public static final int tips = 2131625886;
        public static final int title = 2131624082;
        public static final int titleDividerNoCustom = 2131624097;
        public static final int title_template = 2131624095;
        public static final int together = 2131624064;
        public static final int top = 2131623977;
        public static final int topPanel = 2131624094;
        public static final int total = 2131624948;
        /**
         * The four transition names hold 2131623964 to 2131623967 one apart.
         */
        public static final int transitionAlpha = 2131623964;
        public static final int transitionName = 2131623965;
        public static final int transitionPosition = 2131623966;
        public static final int transitionTransform = 2131623967;
        public static final int up = 2131623970;
        public static final int useLogo = 2131624001;
        public static final int video_player = 2131624771;
        public static final int volume_progressbar = 2131625839;
        public static final int wifi_ok = 2131625887;
        public static final int wifi_view = 2131625885;
        public static final int widget_container = 2131625835;
        public static final int withText = 2131624060;
        public static final int wrap_content = 2131624013;
    }

    /**
     * Twenty-five animation identifiers declared in strictly rising order from 2130968576 to
     * 2130968628, so each value is distinct and, unlike the other groups, source order matches
     * numeric order.
     */
    public static final class AnimIds {
        /**
         * The ten abc_ entries fill 2130968576 to 2130968585 one apart.
         */
        public static final int abc_fade_in = 2130968576;
        public static final int abc_fade_out = 2130968577;
        public static final int abc_grow_fade_in_from_bottom = 2130968578;
        public static final int abc_popup_enter = 2130968579;
        public static final int abc_popup_exit = 2130968580;
        public static final int abc_shrink_fade_out_from_bottom = 2130968581;
        public static final int abc_slide_in_bottom = 2130968582;
        public static final int abc_slide_in_top = 2130968583;
        public static final int abc_slide_out_bottom = 2130968584;
        public static final int abc_slide_out_top = 2130968585;
        /**
         * Each directional in/out pair is adjacent, with the in value one below the out value:
         * down at 2130968586 and 2130968587, left at 2130968590 and 2130968591, right at
         * 2130968595 and 2130968596; the numbers between the pairs are held by no name here.
         */
        public static final int anim_down_in = 2130968586;
        public static final int anim_down_out = 2130968587;
        public static final int anim_left_in = 2130968590;
        public static final int anim_left_out = 2130968591;
        public static final int anim_right_in = 2130968595;
        public static final int anim_right_out = 2130968596;
        /**
         * game_desc_hide is one below game_desc_show, at 2130968618 and 2130968619.
         */
        public static final int game_desc_hide = 2130968618;
        public static final int game_desc_show = 2130968619;
        /**
         * loading_yo through share_panel_up hold 2130968622 to 2130968628 with no gap; in the
         * medal, notification and share_panel pairs the in or down value is one below the out or
         * up value.
         */
        public static final int loading_yo = 2130968622;
        public static final int medal_dialog_in = 2130968623;
        public static final int medal_dialog_out = 2130968624;
        public static final int notification_down = 2130968625;
        public static final int notification_up = 2130968626;
        public static final int share_panel_down = 2130968627;
        public static final int share_panel_up = 2130968628;

    }

    /**
     * Style identifiers from 2131296256 to 2131296870, placed mostly by name rather than value;
     * related names, even one size scale, can be split between a low band near 2131296286 and a
     * higher range near 2131296560.
     */
    public static final class StyleIds {
        /**
         * AlertDialog_AppCompat, its Light form and the two Animation styles hold 2131296487 to
         * 2131296490 one apart.
         */
        public static final int AlertDialog_AppCompat = 2131296487;
        public static final int AlertDialog_AppCompat_Light = 2131296488;
        public static final int Animation_AppCompat_Dialog = 2131296489;
        public static final int Animation_AppCompat_DropDownUp = 2131296490;
        /**
         * AppBaseTheme (2131296335), AppTheme (2131296388) and AppTheme_TransparentActivity
         * (2131296493) share a prefix but not a range; TransparentTheme further down holds
         * 2131296766.
         */
        public static final int AppBaseTheme = 2131296335;
        public static final int AppTheme = 2131296388;
        public static final int AppTheme_TransparentActivity = 2131296493;
        public static final int Base_AlertDialog_AppCompat = 2131296495;
        public static final int Base_AlertDialog_AppCompat_Light = 2131296496;
        public static final int Base_Animation_AppCompat_Dialog = 2131296497;
        public static final int Base_Animation_AppCompat_DropDownUp = 2131296498;
        public static final int Base_DialogWindowTitleBackground_AppCompat = 2131296501;
        public static final int Base_DialogWindowTitle_AppCompat = 2131296500;
        /**
         * Most Base_TextAppearance entries rise one apart from 2131296389 to 2131296421, but the
         * plain size Inverse ones sit at 2131296336 to 2131296341, the Button one at 2131296364,
         * and a few Widget ones between 2131296475 and 2131296504.
         */
        public static final int Base_TextAppearance_AppCompat = 2131296389;
        public static final int Base_TextAppearance_AppCompat_Body1 = 2131296390;
        public static final int Base_TextAppearance_AppCompat_Body2 = 2131296391;
        public static final int Base_TextAppearance_AppCompat_Button = 2131296364;
        public static final int Base_TextAppearance_AppCompat_Caption = 2131296392;
        public static final int Base_TextAppearance_AppCompat_Display1 = 2131296393;
        public static final int Base_TextAppearance_AppCompat_Display2 = 2131296394;
        public static final int Base_TextAppearance_AppCompat_Display3 = 2131296395;
        public static final int Base_TextAppearance_AppCompat_Display4 = 2131296396;
        public static final int Base_TextAppearance_AppCompat_Headline = 2131296397;
        public static final int Base_TextAppearance_AppCompat_Inverse = 2131296336;
        public static final int Base_TextAppearance_AppCompat_Large = 2131296398;
        public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131296337;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131296399;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131296400;
        public static final int Base_TextAppearance_AppCompat_Medium = 2131296401;
        public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131296338;
        public static final int Base_TextAppearance_AppCompat_Menu = 2131296402;
        public static final int Base_TextAppearance_AppCompat_SearchResult = 2131296502;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131296403;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131296404;
        public static final int Base_TextAppearance_AppCompat_Small = 2131296405;
        public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131296339;
        public static final int Base_TextAppearance_AppCompat_Subhead = 2131296406;
        public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131296340;
        public static final int Base_TextAppearance_AppCompat_Title = 2131296407;
        public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131296341;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131296475;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131296408;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131296409;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131296410;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131296411;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131296412;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131296413;
        public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131296414;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131296483;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2131296484;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131296476;
        public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131296503;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131296415;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131296416;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131296417;
        public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131296418;
        public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131296419;
        public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131296504;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131296420;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131296421;
        /**
         * The Base_ThemeOverlay entries hold 2131296509 to 2131296513, except the two Dialog ones
         * at 2131296348 and 2131296349.
         */
        public static final int Base_ThemeOverlay_AppCompat = 2131296509;
        public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131296510;
        public static final int Base_ThemeOverlay_AppCompat_Dark = 2131296511;
        public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131296512;
        public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131296348;
        public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131296349;
        public static final int Base_ThemeOverlay_AppCompat_Light = 2131296513;
        public static final int Base_Theme_AppCompat = 2131296422;
        public static final int Base_Theme_AppCompat_CompactMenu = 2131296505;
        public static final int Base_Theme_AppCompat_Dialog = 2131296342;
        /**
         * Base_Theme_AppCompat_DialogWhenLarge and its Light form hold 2131296258 and 2131296259,
         * among the lowest values in this class with Base_Widget_AppCompat_DrawerArrowToggle at
         * 2131296256 and Base_Widget_AppCompat_Spinner_Underlined at 2131296260.
         */
        public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131296258;
        public static final int Base_Theme_AppCompat_Dialog_Alert = 2131296343;
        public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131296506;
        public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131296344;
        public static final int Base_Theme_AppCompat_Light = 2131296423;
        public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131296507;
        public static final int Base_Theme_AppCompat_Light_Dialog = 2131296345;
        public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131296259;
        public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131296346;
        public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131296508;
        public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131296347;
        /**
         * The Base_V entries are ordered by the digits in their names as text, so V11 and V12 come
         * before V21, V22 and V23, which come before V7; values do not follow that order, as
         * Base_V7_Theme_AppCompat holds 2131296514 while Base_V11_Theme_AppCompat_Dialog holds
         * 2131296350.
         */
        public static final int Base_V11_ThemeOverlay_AppCompat_Dialog = 2131296352;
        public static final int Base_V11_Theme_AppCompat_Dialog = 2131296350;
        public static final int Base_V11_Theme_AppCompat_Light_Dialog = 2131296351;
        public static final int Base_V12_Widget_AppCompat_AutoCompleteTextView = 2131296360;
        public static final int Base_V12_Widget_AppCompat_EditText = 2131296361;
        public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131296428;
        public static final int Base_V21_Theme_AppCompat = 2131296424;
        public static final int Base_V21_Theme_AppCompat_Dialog = 2131296425;
        public static final int Base_V21_Theme_AppCompat_Light = 2131296426;
        public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131296427;
        public static final int Base_V22_Theme_AppCompat = 2131296473;
        public static final int Base_V22_Theme_AppCompat_Light = 2131296474;
        public static final int Base_V23_Theme_AppCompat = 2131296477;
        public static final int Base_V23_Theme_AppCompat_Light = 2131296478;
        public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131296518;
        public static final int Base_V7_Theme_AppCompat = 2131296514;
        public static final int Base_V7_Theme_AppCompat_Dialog = 2131296515;
        public static final int Base_V7_Theme_AppCompat_Light = 2131296516;
        public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131296517;
        public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131296519;
        public static final int Base_V7_Widget_AppCompat_EditText = 2131296520;
        public static final int Base_Widget_AppCompat_ActionBar = 2131296521;
        public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131296522;
        public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131296523;
        public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131296429;
        public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131296430;
        public static final int Base_Widget_AppCompat_ActionButton = 2131296431;
        public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131296432;
        public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131296433;
        public static final int Base_Widget_AppCompat_ActionMode = 2131296524;
        public static final int Base_Widget_AppCompat_ActivityChooserView = 2131296525;
        public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131296362;
        public static final int Base_Widget_AppCompat_Button = 2131296434;
        public static final int Base_Widget_AppCompat_ButtonBar = 2131296438;
        public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131296527;
        public static final int Base_Widget_AppCompat_Button_Borderless = 2131296435;
        public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131296436;
        public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131296526;
        public static final int Base_Widget_AppCompat_Button_Colored = 2131296479;
        public static final int Base_Widget_AppCompat_Button_Small = 2131296437;
        public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131296439;
        public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131296440;
        public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131296528;
        /**
         * Base_Widget_AppCompat_DrawerArrowToggle holds 2131296256, the smallest style value,
         * while its Common form on the next line holds 2131296529.
         */
        public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131296256;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131296529;
        public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131296441;
        public static final int Base_Widget_AppCompat_EditText = 2131296363;
        public static final int Base_Widget_AppCompat_ImageButton = 2131296442;
        public static final int Base_Widget_AppCompat_Light_ActionBar = 2131296530;
        public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131296531;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131296532;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131296443;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131296444;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131296445;
        public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131296446;
        public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131296447;
        public static final int Base_Widget_AppCompat_ListMenuView = 2131296533;
        public static final int Base_Widget_AppCompat_ListPopupWindow = 2131296448;
        public static final int Base_Widget_AppCompat_ListView = 2131296449;
        public static final int Base_Widget_AppCompat_ListView_DropDown = 2131296450;
        public static final int Base_Widget_AppCompat_ListView_Menu = 2131296451;
        public static final int Base_Widget_AppCompat_PopupMenu = 2131296452;
        public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131296453;
        public static final int Base_Widget_AppCompat_PopupWindow = 2131296534;
        public static final int Base_Widget_AppCompat_ProgressBar = 2131296353;
        public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131296354;
        public static final int Base_Widget_AppCompat_RatingBar = 2131296454;
        public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2131296480;
        public static final int Base_Widget_AppCompat_RatingBar_Small = 2131296481;
        public static final int Base_Widget_AppCompat_SearchView = 2131296535;
        public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131296536;
        public static final int Base_Widget_AppCompat_SeekBar = 2131296455;
        public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2131296537;
        public static final int Base_Widget_AppCompat_Spinner = 2131296456;
        public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131296260;
        public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131296457;
        public static final int Base_Widget_AppCompat_Toolbar = 2131296538;
        public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131296458;
        /**
         * BgApp (2131296541) and BgDivider (2131296267) share a prefix but fall in different
         * bands.
         */
        public static final int BgApp = 2131296541;
        public static final int BgDivider = 2131296267;
        /**
         * BodyL through BodyXXXL hold 2131296545 to 2131296552 one apart in the source order L, M,
         * S, XL, XS, XXL, XXS, XXXL; LightBody, StrongBody, StrongSubBody, SubBody, SubStrongBody,
         * SuperStrongBody, Tip and WeakSubBody repeat this eight-step layout in their own ranges,
         * so SubBodyXS, fifth in its family, holds 2131296641 + 4 = 2131296645.
         */
        public static final int BodyL = 2131296545;
        public static final int BodyM = 2131296546;
        public static final int BodyS = 2131296547;
        public static final int BodyXL = 2131296548;
        public static final int BodyXS = 2131296549;
        public static final int BodyXXL = 2131296550;
        public static final int BodyXXS = 2131296551;
        public static final int BodyXXXL = 2131296552;
        /**
         * BoldBody has five sizes, L, M, XL, XXL and XXXL, held one apart from 2131296554 to
         * 2131296558.
         */
        public static final int BoldBodyL = 2131296554;
        public static final int BoldBodyM = 2131296555;
        public static final int BoldBodyXL = 2131296556;
        public static final int BoldBodyXXL = 2131296557;
        public static final int BoldBodyXXXL = 2131296558;
        /**
         * The Button scale breaks the eight-step layout: L, S, XS, XXL and XXXL hold 2131296560 to
         * 2131296564, while M, XL and XXS sit in the low band at 2131296286 to 2131296288.
         */
        public static final int ButtonL = 2131296560;
        public static final int ButtonM = 2131296286;
        public static final int ButtonS = 2131296561;
        public static final int ButtonXL = 2131296287;
        public static final int ButtonXS = 2131296562;
        public static final int ButtonXXL = 2131296563;
        public static final int ButtonXXS = 2131296288;
        public static final int ButtonXXXL = 2131296564;
        /**
         * DisableButtonL and EditTextL follow the low Button values at 2131296289 and 2131296290,
         * and GroupButtonS sits at 2131296296.
         */
        public static final int DisableButtonL = 2131296289;
        public static final int EditTextL = 2131296290;
        public static final int GroupButtonS = 2131296296;
        public static final int LightBodyL = 2131296576;
        public static final int LightBodyM = 2131296577;
        public static final int LightBodyS = 2131296578;
        public static final int LightBodyXL = 2131296579;
        public static final int LightBodyXS = 2131296580;
        public static final int LightBodyXXL = 2131296581;
        public static final int LightBodyXXS = 2131296582;
        public static final int LightBodyXXXL = 2131296583;
        public static final int LightBoldBodyL = 2131296585;
        public static final int LightBoldBodyXL = 2131296586;
        public static final int LightBoldBodyXXL = 2131296587;
        /**
         * LightButton is split like Button: L, M, S, XL and XXS hold 2131296297 to 2131296301, and
         * XS, XXL and XXXL hold 2131296589 to 2131296591.
         */
        public static final int LightButtonL = 2131296297;
        public static final int LightButtonM = 2131296298;
        public static final int LightButtonS = 2131296299;
        public static final int LightButtonXL = 2131296300;
        public static final int LightButtonXS = 2131296589;
        public static final int LightButtonXXL = 2131296590;
        public static final int LightButtonXXS = 2131296301;
        public static final int LightButtonXXXL = 2131296591;
        /**
         * LightNavTitle keeps its sizes from 2131296594 to 2131296601 except XL, which sits alone
         * in the low band at 2131296302, leaving 2131296597 held by no name here.
         */
        public static final int LightNavTitleL = 2131296594;
        public static final int LightNavTitleM = 2131296595;
        public static final int LightNavTitleS = 2131296596;
        public static final int LightNavTitleXL = 2131296302;
        public static final int LightNavTitleXS = 2131296598;
        public static final int LightNavTitleXXL = 2131296599;
        public static final int LightNavTitleXXS = 2131296600;
        public static final int LightNavTitleXXXL = 2131296601;
        public static final int LightOmgXXXL = 2131296303;
        public static final int LightTagM = 2131296304;
        public static final int LightTagS = 2131296305;
        public static final int NavIconM = 2131296307;
        /**
         * NavTitle runs L, M, S at 2131296605 to 2131296607, then XL through XXXL at 2131296609 to
         * 2131296613; 2131296608 is held by no name in this class.
         */
        public static final int NavTitleL = 2131296605;
        public static final int NavTitleM = 2131296606;
        public static final int NavTitleS = 2131296607;
        public static final int NavTitleXL = 2131296609;
        public static final int NavTitleXS = 2131296610;
        public static final int NavTitleXXL = 2131296611;
        public static final int NavTitleXXS = 2131296612;
        public static final int NavTitleXXXL = 2131296613;
        /**
         * Each Platform_ base style and its Light form are adjacent, with Light one higher, for
         * example 2131296355 and 2131296356, and the V11, V14, V21 and V25 pairs likewise.
         */
        public static final int Platform_AppCompat = 2131296355;
        public static final int Platform_AppCompat_Light = 2131296356;
        public static final int Platform_ThemeOverlay_AppCompat = 2131296459;
        public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131296460;
        public static final int Platform_ThemeOverlay_AppCompat_Light = 2131296461;
        public static final int Platform_V11_AppCompat = 2131296357;
        public static final int Platform_V11_AppCompat_Light = 2131296358;
        public static final int Platform_V14_AppCompat = 2131296365;
        public static final int Platform_V14_AppCompat_Light = 2131296366;
        public static final int Platform_V21_AppCompat = 2131296462;
        public static final int Platform_V21_AppCompat_Light = 2131296463;
        public static final int Platform_V25_AppCompat = 2131296485;
        public static final int Platform_V25_AppCompat_Light = 2131296486;
        public static final int Platform_Widget_AppCompat_Spinner = 2131296359;
        /**
         * RtlOverlay entries hold 2131296374 to 2131296385 and the two RtlUnderlay entries follow
         * at 2131296386 and 2131296387; SearchView_MagIcon is declared before the Search_DropDown
         * entries yet holds the highest RtlOverlay value.
         */
        public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131296374;
        public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131296375;
        public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131296376;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131296377;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131296378;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131296379;
        public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131296385;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131296380;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131296381;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131296382;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131296383;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131296384;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2131296386;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2131296387;
        public static final int StrongBodyL = 2131296616;
        public static final int StrongBodyM = 2131296617;
        public static final int StrongBodyS = 2131296618;
        public static final int StrongBodyXL = 2131296619;
        public static final int StrongBodyXS = 2131296620;
        public static final int StrongBodyXXL = 2131296621;
        public static final int StrongBodyXXS = 2131296622;
        public static final int StrongBodyXXXL = 2131296623;
        /**
         * StrongButton is split: L, S, XL and XXS hold 2131296308 to 2131296311, while M, XS, XXL
         * and XXXL hold 2131296627 to 2131296630.
         */
        public static final int StrongButtonL = 2131296308;
        public static final int StrongButtonM = 2131296627;
        public static final int StrongButtonS = 2131296309;
        public static final int StrongButtonXL = 2131296310;
        public static final int StrongButtonXS = 2131296628;
        public static final int StrongButtonXXL = 2131296629;
        public static final int StrongButtonXXS = 2131296311;
        public static final int StrongButtonXXXL = 2131296630;
        /**
         * StrongImgXL, StrongNavIconM, StrongTabGreyM and StrongTabWhiteL hold 2131296312 to
         * 2131296315, directly after the low StrongButton values.
         */
        public static final int StrongImgXL = 2131296312;
        public static final int StrongNavIconM = 2131296313;
        public static final int StrongSubBodyL = 2131296631;
        public static final int StrongSubBodyM = 2131296632;
        public static final int StrongSubBodyS = 2131296633;
        public static final int StrongSubBodyXL = 2131296634;
        public static final int StrongSubBodyXS = 2131296635;
        public static final int StrongSubBodyXXL = 2131296636;
        public static final int StrongSubBodyXXS = 2131296637;
        public static final int StrongSubBodyXXXL = 2131296638;
        public static final int StrongTabGreyM = 2131296314;
        public static final int StrongTabWhiteL = 2131296315;
        public static final int SubBodyL = 2131296641;
        public static final int SubBodyM = 2131296642;
        public static final int SubBodyS = 2131296643;
        public static final int SubBodyXL = 2131296644;
        public static final int SubBodyXS = 2131296645;
        public static final int SubBodyXXL = 2131296646;
        public static final int SubBodyXXS = 2131296647;
        public static final int SubBodyXXXL = 2131296648;
        public static final int SubImgM = 2131296316;
        public static final int SubStrongBodyL = 2131296651;
        public static final int SubStrongBodyM = 2131296652;
        public static final int SubStrongBodyS = 2131296653;
        public static final int SubStrongBodyXL = 2131296654;
        public static final int SubStrongBodyXS = 2131296655;
        public static final int SubStrongBodyXXL = 2131296656;
        public static final int SubStrongBodyXXS = 2131296657;
        public static final int SubStrongBodyXXXL = 2131296658;
        public static final int SubTitleS = 2131296317;
        public static final int SuperStrongBodyL = 2131296660;
        public static final int SuperStrongBodyM = 2131296661;
        public static final int SuperStrongBodyS = 2131296662;
        public static final int SuperStrongBodyXL = 2131296663;
        public static final int SuperStrongBodyXS = 2131296664;
        public static final int SuperStrongBodyXXL = 2131296665;
        public static final int SuperStrongBodyXXS = 2131296666;
        public static final int SuperStrongBodyXXXL = 2131296667;
        /**
         * SwitchOffXS through TagM hold 2131296318 to 2131296322, inside an unbroken low-band run
         * from StrongImgXL at 2131296312 to AppBaseTheme at 2131296335 that also covers the
         * DayNight themes, the Title sizes and the Unfold sizes.
         */
        public static final int SwitchOffXS = 2131296318;
        public static final int SwitchOnXS = 2131296319;
        public static final int TabGreyM = 2131296320;
        public static final int TabWhiteL = 2131296321;
        public static final int TagM = 2131296322;
        /**
         * TextAppearance_AppCompat entries run one apart from 2131296670 to 2131296718 in source
         * order, except the Notification styles other than the two Line2 ones, which hold values
         * between 2131296367 and 2131296469.
         */
        public static final int TextAppearance_AppCompat = 2131296670;
        public static final int TextAppearance_AppCompat_Body1 = 2131296671;
        public static final int TextAppearance_AppCompat_Body2 = 2131296672;
        public static final int TextAppearance_AppCompat_Button = 2131296673;
        public static final int TextAppearance_AppCompat_Caption = 2131296674;
        public static final int TextAppearance_AppCompat_Display1 = 2131296675;
        public static final int TextAppearance_AppCompat_Display2 = 2131296676;
        public static final int TextAppearance_AppCompat_Display3 = 2131296677;
        public static final int TextAppearance_AppCompat_Display4 = 2131296678;
        public static final int TextAppearance_AppCompat_Headline = 2131296679;
        public static final int TextAppearance_AppCompat_Inverse = 2131296680;
        public static final int TextAppearance_AppCompat_Large = 2131296681;
        public static final int TextAppearance_AppCompat_Large_Inverse = 2131296682;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131296683;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131296684;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131296685;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131296686;
        public static final int TextAppearance_AppCompat_Medium = 2131296687;
        public static final int TextAppearance_AppCompat_Medium_Inverse = 2131296688;
        public static final int TextAppearance_AppCompat_Menu = 2131296689;
        public static final int TextAppearance_AppCompat_Notification = 2131296367;
        public static final int TextAppearance_AppCompat_Notification_Info = 2131296464;
        public static final int TextAppearance_AppCompat_Notification_Info_Media = 2131296465;
        public static final int TextAppearance_AppCompat_Notification_Line2 = 2131296690;
        public static final int TextAppearance_AppCompat_Notification_Line2_Media = 2131296691;
        public static final int TextAppearance_AppCompat_Notification_Media = 2131296466;
        public static final int TextAppearance_AppCompat_Notification_Time = 2131296467;
        public static final int TextAppearance_AppCompat_Notification_Time_Media = 2131296468;
        public static final int TextAppearance_AppCompat_Notification_Title = 2131296368;
        public static final int TextAppearance_AppCompat_Notification_Title_Media = 2131296469;
        public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131296692;
        public static final int TextAppearance_AppCompat_SearchResult_Title = 2131296693;
        public static final int TextAppearance_AppCompat_Small = 2131296694;
        public static final int TextAppearance_AppCompat_Small_Inverse = 2131296695;
        public static final int TextAppearance_AppCompat_Subhead = 2131296696;
        public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131296697;
        public static final int TextAppearance_AppCompat_Title = 2131296698;
        public static final int TextAppearance_AppCompat_Title_Inverse = 2131296699;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131296700;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131296701;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131296702;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131296703;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131296704;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131296705;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131296706;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131296707;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131296708;
        public static final int TextAppearance_AppCompat_Widget_Button = 2131296709;
        public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131296710;
        public static final int TextAppearance_AppCompat_Widget_Button_Colored = 2131296711;
        public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2131296712;
        public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131296713;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131296714;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131296715;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131296716;
        public static final int TextAppearance_AppCompat_Widget_Switch = 2131296717;
        public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131296718;
        /**
         * The five StatusBar_EventContent styles hold 2131296369 to 2131296373, right after
         * TextAppearance_AppCompat_Notification and its Title form at 2131296367 and 2131296368.
         */
        public static final int TextAppearance_StatusBar_EventContent = 2131296369;
        public static final int TextAppearance_StatusBar_EventContent_Info = 2131296370;
        public static final int TextAppearance_StatusBar_EventContent_Line2 = 2131296371;
        public static final int TextAppearance_StatusBar_EventContent_Time = 2131296372;
        public static final int TextAppearance_StatusBar_EventContent_Title = 2131296373;
        public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131296726;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131296727;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131296728;
        /**
         * The seven ThemeOverlay_AppCompat entries hold 2131296749 to 2131296755 one apart.
         */
        public static final int ThemeOverlay_AppCompat = 2131296749;
        public static final int ThemeOverlay_AppCompat_ActionBar = 2131296750;
        public static final int ThemeOverlay_AppCompat_Dark = 2131296751;
        public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131296752;
        public static final int ThemeOverlay_AppCompat_Dialog = 2131296753;
        public static final int ThemeOverlay_AppCompat_Dialog_Alert = 2131296754;
        public static final int ThemeOverlay_AppCompat_Light = 2131296755;
        /**
         * Theme_AppCompat entries hold 2131296729 to 2131296742 apart from the DayNight ones at
         * 2131296323 to 2131296329; DialogWhenLarge is declared before Dialog_Alert yet holds the
         * higher value, 2131296734 against 2131296732, and the DayNight pair shows the same swap
         * at 2131296328 and 2131296326.
         */
        public static final int Theme_AppCompat = 2131296729;
        public static final int Theme_AppCompat_CompactMenu = 2131296730;
        public static final int Theme_AppCompat_DayNight = 2131296323;
        public static final int Theme_AppCompat_DayNight_DarkActionBar = 2131296324;
        public static final int Theme_AppCompat_DayNight_Dialog = 2131296325;
        public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 2131296328;
        public static final int Theme_AppCompat_DayNight_Dialog_Alert = 2131296326;
        public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 2131296327;
        public static final int Theme_AppCompat_DayNight_NoActionBar = 2131296329;
        public static final int Theme_AppCompat_Dialog = 2131296731;
        public static final int Theme_AppCompat_DialogWhenLarge = 2131296734;
        public static final int Theme_AppCompat_Dialog_Alert = 2131296732;
        public static final int Theme_AppCompat_Dialog_MinWidth = 2131296733;
        public static final int Theme_AppCompat_Light = 2131296735;
        public static final int Theme_AppCompat_Light_DarkActionBar = 2131296736;
        public static final int Theme_AppCompat_Light_Dialog = 2131296737;
        public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131296740;
        public static final int Theme_AppCompat_Light_Dialog_Alert = 2131296738;
        public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2131296739;
        public static final int Theme_AppCompat_Light_NoActionBar = 2131296741;
        public static final int Theme_AppCompat_NoActionBar = 2131296742;
        public static final int TipL = 2131296757;
        public static final int TipM = 2131296758;
        public static final int TipS = 2131296759;
        public static final int TipXL = 2131296760;
        public static final int TipXS = 2131296761;
        public static final int TipXXL = 2131296762;
        public static final int TipXXS = 2131296763;
        public static final int TipXXXL = 2131296764;
        public static final int TitleL = 2131296330;
        public static final int TitleM = 2131296331;
        public static final int TitleXL = 2131296332;
        public static final int TransparentTheme = 2131296766;
        public static final int UnfoldS = 2131296333;
        public static final int UnfoldXS = 2131296334;
        public static final int WeakSubBodyL = 2131296768;
        public static final int WeakSubBodyM = 2131296769;
        public static final int WeakSubBodyS = 2131296770;
        public static final int WeakSubBodyXL = 2131296771;
        public static final int WeakSubBodyXS = 2131296772;
        public static final int WeakSubBodyXXL = 2131296773;
        public static final int WeakSubBodyXXS = 2131296774;
        public static final int WeakSubBodyXXXL = 2131296775;
        /**
         * Widget_AppCompat entries hold 2131296776 to 2131296847 except the two Notification
         * action styles at 2131296470 and 2131296471; ButtonBar is declared ahead of
         * Button_Borderless although its values, 2131296793 and 2131296794, come after the Button_
         * values at 2131296787 to 2131296792.
         */
        public static final int Widget_AppCompat_ActionBar = 2131296776;
        public static final int Widget_AppCompat_ActionBar_Solid = 2131296777;
        public static final int Widget_AppCompat_ActionBar_TabBar = 2131296778;
        public static final int Widget_AppCompat_ActionBar_TabText = 2131296779;
        public static final int Widget_AppCompat_ActionBar_TabView = 2131296780;
        public static final int Widget_AppCompat_ActionButton = 2131296781;
        public static final int Widget_AppCompat_ActionButton_CloseMode = 2131296782;
        public static final int Widget_AppCompat_ActionButton_Overflow = 2131296783;
        public static final int Widget_AppCompat_ActionMode = 2131296784;
        public static final int Widget_AppCompat_ActivityChooserView = 2131296785;
        public static final int Widget_AppCompat_AutoCompleteTextView = 2131296786;
        public static final int Widget_AppCompat_Button = 2131296787;
        public static final int Widget_AppCompat_ButtonBar = 2131296793;
        public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131296794;
        public static final int Widget_AppCompat_Button_Borderless = 2131296788;
        public static final int Widget_AppCompat_Button_Borderless_Colored = 2131296789;
        public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131296790;
        public static final int Widget_AppCompat_Button_Colored = 2131296791;
        public static final int Widget_AppCompat_Button_Small = 2131296792;
        public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131296795;
        public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131296796;
        public static final int Widget_AppCompat_CompoundButton_Switch = 2131296797;
        public static final int Widget_AppCompat_DrawerArrowToggle = 2131296798;
        public static final int Widget_AppCompat_DropDownItem_Spinner = 2131296799;
        public static final int Widget_AppCompat_EditText = 2131296800;
        public static final int Widget_AppCompat_ImageButton = 2131296801;
        public static final int Widget_AppCompat_Light_ActionBar = 2131296802;
        public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131296803;
        public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131296804;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131296805;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131296806;
        public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131296807;
        public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131296808;
        public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131296809;
        public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131296810;
        public static final int Widget_AppCompat_Light_ActionButton = 2131296811;
        public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131296812;
        public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131296813;
        public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131296814;
        public static final int Widget_AppCompat_Light_ActivityChooserView = 2131296815;
        public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131296816;
        public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131296817;
        public static final int Widget_AppCompat_Light_ListPopupWindow = 2131296818;
        public static final int Widget_AppCompat_Light_ListView_DropDown = 2131296819;
        public static final int Widget_AppCompat_Light_PopupMenu = 2131296820;
        public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131296821;
        public static final int Widget_AppCompat_Light_SearchView = 2131296822;
        public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131296823;
        public static final int Widget_AppCompat_ListMenuView = 2131296824;
        public static final int Widget_AppCompat_ListPopupWindow = 2131296825;
        public static final int Widget_AppCompat_ListView = 2131296826;
        public static final int Widget_AppCompat_ListView_DropDown = 2131296827;
        public static final int Widget_AppCompat_ListView_Menu = 2131296828;
        public static final int Widget_AppCompat_NotificationActionContainer = 2131296470;
        public static final int Widget_AppCompat_NotificationActionText = 2131296471;
        public static final int Widget_AppCompat_PopupMenu = 2131296829;
        public static final int Widget_AppCompat_PopupMenu_Overflow = 2131296830;
        public static final int Widget_AppCompat_PopupWindow = 2131296831;
        public static final int Widget_AppCompat_ProgressBar = 2131296832;
        public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131296833;
        public static final int Widget_AppCompat_RatingBar = 2131296834;
        public static final int Widget_AppCompat_RatingBar_Indicator = 2131296835;
        public static final int Widget_AppCompat_RatingBar_Small = 2131296836;
        public static final int Widget_AppCompat_SearchView = 2131296837;
        public static final int Widget_AppCompat_SearchView_ActionBar = 2131296838;
        public static final int Widget_AppCompat_SeekBar = 2131296839;
        public static final int Widget_AppCompat_SeekBar_Discrete = 2131296840;
        public static final int Widget_AppCompat_Spinner = 2131296841;
        public static final int Widget_AppCompat_Spinner_DropDown = 2131296842;
        public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131296843;
        public static final int Widget_AppCompat_Spinner_Underlined = 2131296844;
        public static final int Widget_AppCompat_TextView_SpinnerItem = 2131296845;
        public static final int Widget_AppCompat_Toolbar = 2131296846;
        public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131296847;
        /**
         * loading_dialog holds 2131296859, above every Widget_AppCompat value.
         */
        public static final int loading_dialog = 2131296859;

        /**
         * The three video_ styles hold 2131296869 to 2131296871, with video_style_dialog_progress
         * at 2131296870 declared first; video_vertical_progressBar holds 2131296871, the highest
         * value in this class.
         */
        public static final int video_style_dialog_progress = 2131296870;
        public static final int video_popup_toast_anim = 2131296869;
        public static final int video_vertical_progressBar = 2131296871;
    }

}
