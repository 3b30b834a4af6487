package com.ixvoza.smhs;

/**
 * The widget's resource IDs, one nested class per resource type. Their numbers are pinned in
 * res/values/public.xml, so the resource table assigns the same ones.
 */
public final class R {

   /**
    * Holds the integer IDs of views and layout attribute values. Code passes them to findViewById and
    * similar lookups, so each value must equal the ID the resource table assigns to the same name, or
    * lookups return the wrong view or none.
    */
   public static final class id {
      /**
       * Constants with an initializer here are compile-time constants, so code that reads them copies
       * the number into its own class file. After a resource renumbering that code keeps the old
       * value until it is recompiled.
       */
      public static final int action0 = 2131689829;
      public static final int action_bar = 2131689588;
      public static final int action_bar_activity_content = 2131689472;
      public static final int action_bar_container = 2131689587;
      public static final int action_bar_root = 2131689583;
      public static final int action_bar_spinner = 2131689473;
      public static final int action_bar_subtitle = 2131689554;
      public static final int action_bar_title = 2131689553;
      public static final int action_context_bar = 2131689589;
      public static final int action_divider = 2131689833;
      public static final int action_menu_divider = 2131689474;
      public static final int action_menu_presenter = 2131689475;
      public static final int action_mode_bar = 2131689585;
      public static final int action_mode_bar_stub = 2131689584;
      public static final int action_mode_close_button = 2131689555;
      public static final int activity_chooser_view_content = 2131689556;
      public static final int add = 2131689508;
      public static final int adjust_height = 2131689536;
      public static final int adjust_width = 2131689537;
      public static final int alertTitle = 2131689576;
      public static final int always = 2131689538;
      public static final int auto = 2131689515;
      public static final int beginning = 2131689534;
      public static final int bottom = 2131689516;
      /**
       * Has no initializer here and is set in the static block below. It is therefore not a
       * compile-time constant: readers fetch the value at run time once the class is initialized, and
       * it can be used in a switch only if the case label is a constant.
       */
      public static final int btn_primary;
      public static final int btn_secondary;
      public static final int buttonPanel = 2131689563;
      public static final int cancel_action = 2131689830;
      public static final int checkbox = 2131689579;
      public static final int chronometer = 2131689838;
      public static final int collapseActionView = 2131689539;
      public static final int contentPanel = 2131689566;
      public static final int custom = 2131689573;
      public static final int customPanel = 2131689572;
      public static final int dark = 2131689546;
      public static final int dashboard_flexible_title = 2131689476;
      /**
       * The arrow IDs 2131690015 and 2131690016 sit right after the new-dashboard badge at 2131690014
       * in the same numbering. The badge, the arrows and the app icon at 2131690018 therefore stay
       * distinct even though some are set inline and others in the static block.
       */
      public static final int dashboards_arrow_left;
      public static final int dashboards_arrow_right;
      public static final int decor_content_parent = 2131689586;
      public static final int default_activity_button = 2131689559;
      public static final int disableHome = 2131689496;
      public static final int edit_msg = 2131689606;
      public static final int edit_query = 2131689590;
      public static final int end = 2131689520;
      public static final int end_padder = 2131689847;
      public static final int error_info;
      public static final int expand_activities_button = 2131689557;
      public static final int expanded_menu = 2131689578;
      public static final int feedback_thanks_txt = 2131689608;
      public static final int feedback_thumb_up = 2131689607;
      public static final int home = 2131689480;
      public static final int homeAsUp = 2131689497;
      public static final int icon = 2131689561;
      public static final int icon_only = 2131689543;
      public static final int ifRoom = 2131689540;
      public static final int image = 2131689558;
      public static final int info = 2131689839;
      public static final int light = 2131689547;
      public static final int line1 = 2131689844;
      public static final int line3 = 2131689846;
      public static final int listMode = 2131689493;
      public static final int list_item = 2131689560;
      public static final int media_actions = 2131689832;
      public static final int middle = 2131689535;
      public static final int multiply = 2131689509;
      public static final int never = 2131689541;
      public static final int nonVideoLayout;
      public static final int none = 2131689498;
      public static final int normal = 2131689494;
      public static final int parentPanel = 2131689565;
      public static final int popup_close;
      public static final int popup_headline;
      public static final int popup_text;
      public static final int progress_circular = 2131689483;
      public static final int progress_horizontal = 2131689484;
      public static final int radio = 2131689581;
      public static final int refresh_menu;
      public static final int screen = 2131689510;
      public static final int scrollIndicatorDown = 2131689571;
      public static final int scrollIndicatorUp = 2131689567;
      public static final int scrollView = 2131689568;
      public static final int search_badge = 2131689592;
      public static final int search_bar = 2131689591;
      public static final int search_button = 2131689593;
      public static final int search_close_btn = 2131689598;
      public static final int search_edit_frame = 2131689594;
      public static final int search_go_btn = 2131689600;
      public static final int search_mag_icon = 2131689595;
      public static final int search_plate = 2131689596;
      public static final int search_src_text = 2131689597;
      public static final int search_voice_btn = 2131689601;
      public static final int select_dialog_listview = 2131689602;
      public static final int shortcut = 2131689580;
      public static final int showCustom = 2131689499;
      public static final int showHome = 2131689500;
      public static final int showTitle = 2131689501;
      public static final int spacer = 2131689564;
      public static final int split_action_bar = 2131689485;
      public static final int src_atop = 2131689511;
      public static final int src_in = 2131689512;
      public static final int src_over = 2131689513;
      public static final int standard = 2131689544;
      public static final int status_bar_latest_event_content = 2131689831;
      public static final int submenuarrow = 2131689582;
      public static final int submit_area = 2131689599;
      public static final int survey_question = 2131689613;
      public static final int survey_radio_rating = 2131689614;
      public static final int survey_title = 2131689612;
      public static final int survey_txt_rating_high = 2131689616;
      public static final int survey_txt_rating_low = 2131689615;
      public static final int tabMode = 2131689495;
      public static final int termsandcondsWebviewLayout;
      public static final int termsandconds_loading;
      public static final int text = 2131689605;
      public static final int text2 = 2131689845;
      public static final int textSpacerNoButtons = 2131689570;
      public static final int time = 2131689837;
      public static final int title = 2131689562;
      public static final int title_template = 2131689575;
      public static final int top = 2131689525;
      public static final int topPanel = 2131689574;
      public static final int up = 2131689491;
      public static final int useLogo = 2131689502;
      public static final int videoLayout;
      public static final int video_close;
      public static final int video_label;
      public static final int video_youtube;
      public static final int webView;
      public static final int wide = 2131689545;
      public static final int widget_appicon = 2131690018;
      public static final int widget_appiconname;
      public static final int widget_bottomspacer;
      public static final int widget_dashboardanim_currdash_container;
      public static final int widget_dashboardanim_currdash_newdash;
      public static final int widget_dashboardanim_prevdash_container;
      public static final int widget_dashboardanim_prevdash_newdash;
      public static final int widget_dashboardscontainer;
      public static final int widget_error;
      public static final int widget_error_msg;
      public static final int widget_flexible_icon;
      public static final int widget_flexible_name;
      public static final int widget_flexible_text;
      public static final int widget_fullimage_image;
      /**
       * The gauge group is not numbered in field order: icon 2131689994, name 2131689995, gauge
       * 2131689996, then low, mid, high 2131689997 to 2131689999. Code must look these views up by
       * name, never by offset from a base ID.
       */
      public static final int widget_imagetitlegauge_gauge;
      public static final int widget_imagetitlegauge_icon;
      public static final int widget_imagetitlegauge_name;
      public static final int widget_imagetitlegauge_text_high;
      public static final int widget_imagetitlegauge_text_low;
      public static final int widget_imagetitlegauge_text_mid;
      public static final int widget_loadinglayer;
      public static final int widget_main;
      public static final int widget_newdashboardbadge;
      public static final int widget_numerictitletext1_icon;
      public static final int widget_numerictitletext1_label;
      public static final int widget_numerictitletext1_name;
      public static final int widget_numerictitletext1_updateinfo;
      public static final int widget_numerictitletext1_value;
      public static final int widget_selfupdatelayer;
      public static final int widget_survey_layout = 2131689804;
      public static final int widget_top4app_images = 2131690023;
      /**
       * Each of the four top-app slots has a layout, an image and a text ID. The layouts run
       * 2131690019 to 2131690022, the images 2131690024 to 2131690027 and the texts 2131690028 to
       * 2131690031, so slot n is layout base plus n minus 1 in each group.
       */
      public static final int widget_top4app_img1;
      public static final int widget_top4app_img2;
      public static final int widget_top4app_img3;
      public static final int widget_top4app_img4;
      public static final int widget_top4app_layout1;
      public static final int widget_top4app_layout2;
      public static final int widget_top4app_layout3;
      public static final int widget_top4app_layout4;
      public static final int widget_top4app_txt1;
      public static final int widget_top4app_txt2;
      public static final int widget_top4app_txt3;
      public static final int widget_top4app_txt4;
      public static final int widget_topspacer;
      public static final int widget_video_action_text;
      public static final int widget_video_image;
      public static final int widget_video_name;
      public static final int widget_video_play;
      public static final int widget_welcome_header = 2131690034;
      public static final int widget_welcome_image = 2131690033;
      public static final int widget_welcome_layout = 2131690032;
      public static final int widget_welcome_spinner = 2131690036;
      public static final int widget_welcome_text = 2131690037;
      public static final int widget_welcome_title = 2131690035;
      public static final int widget_welcomelayer = 2131689802;
      public static final int withText = 2131689542;
      public static final int wrap_content = 2131689514;
      public static final int wrapper_loading;


      static {
         btn_primary = 2131689678;
         btn_secondary = 2131689679;
         dashboards_arrow_left = 2131690015;
         dashboards_arrow_right = 2131690016;
         // error_info and widget_error (2131689807) are separate views. widget_error also appears as
         // a layout name in R$layout with a different number, so the id and layout constants cannot
         // be swapped.
         error_info = 2131689621;
         nonVideoLayout = 2131689619;
         popup_close = 2131689609;
         popup_headline = 2131689610;
         popup_text = 2131689611;
         // Same name as R.menu.refresh_menu, but this is a view ID with a different value. Use
         // R$menu's constant to inflate the menu and this one to match the item.
         refresh_menu = 2131690041;
         termsandcondsWebviewLayout = 2131689618;
         termsandconds_loading = 2131689617;
         videoLayout = 2131689623;
         video_close = 2131689624;
         video_label = 2131689625;
         video_youtube = 2131689626;
         webView = 2131689622;
         widget_appiconname = 2131690017;
         widget_bottomspacer = 2131689805;
         widget_dashboardanim_currdash_container = 2131690009;
         widget_dashboardanim_currdash_newdash = 2131690010;
         widget_dashboardanim_prevdash_container = 2131690011;
         widget_dashboardanim_prevdash_newdash = 2131690012;
         widget_dashboardscontainer = 2131690013;
         widget_error = 2131689807;
         widget_error_msg = 2131689989;
         widget_flexible_icon = 2131689990;
         widget_flexible_name = 2131689991;
         widget_flexible_text = 2131689992;
         widget_fullimage_image = 2131689993;
         widget_imagetitlegauge_gauge = 2131689996;
         widget_imagetitlegauge_icon = 2131689994;
         widget_imagetitlegauge_name = 2131689995;
         widget_imagetitlegauge_text_high = 2131689999;
         widget_imagetitlegauge_text_low = 2131689997;
         widget_imagetitlegauge_text_mid = 2131689998;
         widget_loadinglayer = 2131689806;
         widget_main = 2131689800;
         widget_newdashboardbadge = 2131690014;
         widget_numerictitletext1_icon = 2131690000;
         widget_numerictitletext1_label = 2131690002;
         widget_numerictitletext1_name = 2131690001;
         widget_numerictitletext1_updateinfo = 2131690004;
         widget_numerictitletext1_value = 2131690003;
         widget_selfupdatelayer = 2131689803;
         widget_top4app_img1 = 2131690024;
         widget_top4app_img2 = 2131690025;
         widget_top4app_img3 = 2131690026;
         widget_top4app_img4 = 2131690027;
         widget_top4app_layout1 = 2131690019;
         widget_top4app_layout2 = 2131690020;
         widget_top4app_layout3 = 2131690021;
         widget_top4app_layout4 = 2131690022;
         widget_top4app_txt1 = 2131690028;
         widget_top4app_txt2 = 2131690029;
         widget_top4app_txt3 = 2131690030;
         widget_top4app_txt4 = 2131690031;
         widget_topspacer = 2131689801;
         widget_video_action_text = 2131690008;
         widget_video_image = 2131690006;
         widget_video_name = 2131690005;
         widget_video_play = 2131690007;
         wrapper_loading = 2131689620;
      }
   }

   /**
    * Layout resource IDs for inflation and setContentView. Their numbers come from the same resource
    * build as R$id, so both must be rebuilt together.
    */
   public static final class layout {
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
       * Blank final set in the static block below. Reads of it are resolved at run time rather than
       * copied into other classes.
       */
      public static final int actionbar_custom;
      public static final int activity_feedback_send = 2130903069;
      public static final int activity_feedback_thanks = 2130903070;
      public static final int activity_popup;
      public static final int activity_survey = 2130903072;
      public static final int activity_termscond;
      public static final int activity_wrapper;
      public static final int activity_youtube;
      public static final int component_bottom_buttons = 2130903089;
      public static final int component_videoloading;
      public static final int main_layout;
      public static final int notification_media_action = 2130903150;
      public static final int notification_media_cancel_action = 2130903151;
      public static final int notification_template_big_media = 2130903152;
      public static final int notification_template_big_media_narrow = 2130903154;
      public static final int notification_template_media = 2130903159;
      public static final int notification_template_part_chronometer = 2130903161;
      public static final int notification_template_part_time = 2130903162;
      public static final int select_dialog_item_material = 2130903170;
      public static final int select_dialog_multichoice_material = 2130903171;
      public static final int select_dialog_singlechoice_material = 2130903172;
      public static final int support_simple_spinner_dropdown_item = 2130903190;
      /**
       * This layout shares its name with R.id.widget_error, but the numbers differ (2130903212 here,
       * 2131689807 there). Passing the view ID to an inflater fails to find a layout.
       */
      public static final int widget_error = 2130903212;
      public static final int widget_survey_overlay = 2130903213;
      public static final int widgets_dashboard_flexible;
      public static final int widgets_dashboard_fullimage;
      public static final int widgets_dashboard_imagetitlegauge;
      public static final int widgets_dashboard_numerictitletext1;
      public static final int widgets_dashboard_video;
      /**
       * The four dashboard animation layouts are numbered 2130903219 to 2130903222 in the order
       * left-current, left-previous, right-current, right-previous. Each pairs with the currdash and
       * prevdash container IDs in R.id.
       */
      public static final int widgets_dashboardanim_leftpressed_currdash;
      public static final int widgets_dashboardanim_leftpressed_prevdash;
      public static final int widgets_dashboardanim_rightpressed_currdash;
      public static final int widgets_dashboardanim_rightpressed_prevdash;
      public static final int widgets_dashboards = 2130903223;
      public static final int widgets_header = 2130903224;
      public static final int widgets_leftright_dashboard_spacer = 2130903225;
      public static final int widgets_loading_layer = 2130903226;
      public static final int widgets_newbadge_comp = 2130903227;
      public static final int widgets_selfupdate_layer = 2130903228;
      public static final int widgets_top4apps = 2130903229;
      public static final int widgets_welcome_layer = 2130903230;


      static {
         actionbar_custom = 2130903068;
         activity_popup = 2130903071;
         activity_termscond = 2130903073;
         activity_wrapper = 2130903074;
         activity_youtube = 2130903075;
         component_videoloading = 2130903090;
         main_layout = 2130903142;
         widgets_dashboard_flexible = 2130903214;
         widgets_dashboard_fullimage = 2130903215;
         widgets_dashboard_imagetitlegauge = 2130903216;
         widgets_dashboard_numerictitletext1 = 2130903217;
         widgets_dashboard_video = 2130903218;
         widgets_dashboardanim_leftpressed_currdash = 2130903219;
         widgets_dashboardanim_leftpressed_prevdash = 2130903220;
         widgets_dashboardanim_rightpressed_currdash = 2130903221;
         widgets_dashboardanim_rightpressed_prevdash = 2130903222;
      }
   }

   /**
    * String resource IDs. Resolve them through getString or getText, since the int itself is an ID
    * and not text.
    */
   public static final class string {
      public static final int abc_action_bar_home_description = 2131230720;
      public static final int abc_action_bar_home_description_format = 2131230721;
      public static final int abc_action_bar_home_subtitle_description_format = 2131230722;
      public static final int abc_action_bar_up_description = 2131230723;
      public static final int abc_action_menu_overflow_description = 2131230724;
      public static final int abc_action_mode_done = 2131230725;
      public static final int abc_activity_chooser_view_see_all = 2131230726;
      public static final int abc_activitychooserview_choose_application = 2131230727;
      public static final int abc_capital_off = 2131230728;
      public static final int abc_capital_on = 2131230729;
      public static final int abc_font_family_body_1_material = 2131230842;
      public static final int abc_font_family_body_2_material = 2131230843;
      public static final int abc_font_family_button_material = 2131230844;
      public static final int abc_font_family_caption_material = 2131230845;
      public static final int abc_font_family_display_1_material = 2131230846;
      public static final int abc_font_family_display_2_material = 2131230847;
      public static final int abc_font_family_display_3_material = 2131230848;
      public static final int abc_font_family_display_4_material = 2131230849;
      public static final int abc_font_family_headline_material = 2131230850;
      public static final int abc_font_family_menu_material = 2131230851;
      public static final int abc_font_family_subhead_material = 2131230852;
      public static final int abc_font_family_title_material = 2131230853;
      public static final int abc_search_hint = 2131230730;
      public static final int abc_searchview_description_clear = 2131230731;
      public static final int abc_searchview_description_query = 2131230732;
      public static final int abc_searchview_description_search = 2131230733;
      public static final int abc_searchview_description_submit = 2131230734;
      public static final int abc_searchview_description_voice = 2131230735;
      public static final int abc_shareactionprovider_share_with = 2131230736;
      public static final int abc_shareactionprovider_share_with_application = 2131230737;
      public static final int abc_toolbar_collapse_description = 2131230738;
      /**
       * Fields with no initializer, such as this one, are blank finals assigned in the static block
       * below. Any field added this way needs exactly one assignment there.
       */
      public static final int app_header_name;
      public static final int bt_menu_refresh = 2131230799;
      public static final int bt_text_cancel = 2131230800;
      public static final int bt_text_done = 2131230801;
      public static final int bt_text_send = 2131230802;
      /**
       * The common_google_play_services strings skip 2131230743 between install_button and
       * install_title. Nothing here holds that number, so these IDs must not be computed by offset
       * from one another.
       */
      public static final int common_google_play_services_enable_button = 2131230739;
      public static final int common_google_play_services_enable_text = 2131230740;
      public static final int common_google_play_services_enable_title = 2131230741;
      public static final int common_google_play_services_install_button = 2131230742;
      public static final int common_google_play_services_install_title = 2131230744;
      public static final int common_google_play_services_notification_ticker = 2131230745;
      public static final int common_google_play_services_unknown_issue = 2131230746;
      public static final int common_google_play_services_unsupported_text = 2131230747;
      public static final int common_google_play_services_update_button = 2131230748;
      public static final int common_google_play_services_update_text = 2131230749;
      public static final int common_google_play_services_update_title = 2131230750;
      public static final int common_google_play_services_updating_text = 2131230751;
      public static final int common_google_play_services_wear_update_text = 2131230752;
      public static final int common_open_on_phone = 2131230753;
      public static final int common_signin_button_text = 2131230754;
      public static final int common_signin_button_text_long = 2131230755;
      public static final int error_network_connection_text;
      public static final int error_updatesdisabled_text;
      public static final int genericerrorstatus_layout_nodata_text;
      public static final int genericerrorstatus_layout_nodata_title;
      public static final int hint_send_msg_feedback = 2131230807;
      public static final int htc_context_expired;
      public static final int info1_feedback = 2131230809;
      public static final int info2_feedback = 2131230810;
      /**
       * The name keeps the spelling "diasable". Code and resource files must use that exact name, or
       * the reference does not resolve.
       */
      public static final int info_diasable_toast;
      public static final int info_first_activation = 2131230812;
      public static final int info_no_network_toast = 2131230813;
      public static final int lib_name = 2131230886;
      public static final int login_dashboard_text = 2131230814;
      public static final int login_dashboard_title = 2131230815;
      public static final int main_layout_header_update_time_yesterday = 2131230816;
      public static final int msg_thanks_send_feedback = 2131230817;
      public static final int popup_cancel;
      public static final int popup_ok;
      public static final int selfupdate_text;
      public static final int selfupdate_title = 2131230821;
      public static final int status_bar_notification_info_overflow = 2131230757;
      /**
       * Holds a string resource ID like any other field here. The name alone says nothing about the
       * text the ID resolves to.
       */
      public static final int survey_text4x3 = 2131230822;
      public static final int text_error_no_conn;
      public static final int text_error_no_sim;
      public static final int text_error_server;
      public static final int text_error_unsupported_opco;
      public static final int text_fetch;
      public static final int text_goto;
      public static final int text_launch;
      public static final int text_no_msg_feedback = 2131230830;
      public static final int text_no_survey = 2131230831;
      public static final int text_no_update;
      public static final int text_yes_survey = 2131230833;
      public static final int text_yes_update;
      public static final int title_feedback = 2131230835;
      public static final int welcome_small_text = 2131230836;
      public static final int wifierrorstatus_layout_nodata_text;


      static {
         app_header_name = 2131230854;
         error_network_connection_text = 2131230803;
         error_updatesdisabled_text = 2131230804;
         genericerrorstatus_layout_nodata_text = 2131230805;
         genericerrorstatus_layout_nodata_title = 2131230806;
         htc_context_expired = 2131230808;
         info_diasable_toast = 2131230811;
         popup_cancel = 2131230818;
         popup_ok = 2131230819;
         selfupdate_text = 2131230820;
         text_error_no_conn = 2131230823;
         text_error_no_sim = 2131230824;
         text_error_server = 2131230825;
         text_error_unsupported_opco = 2131230826;
         text_fetch = 2131230827;
         text_goto = 2131230828;
         text_launch = 2131230829;
         text_no_update = 2131230832;
         text_yes_update = 2131230834;
         wifierrorstatus_layout_nodata_text = 2131230837;
      }
   }

   /**
    * Integer resource IDs. Each value names a resource, not the integer itself, so getInteger must
    * resolve it before use.
    */
   public static final class integer {
      public static final int abc_config_activityDefaultDur = 2131558402;
      public static final int abc_config_activityShortDur = 2131558403;
      public static final int cancel_button_image_alpha = 2131558407;
      /**
       * This names the resource that holds the required Play services version. Compare against the
       * value it resolves to, not against this ID.
       */
      public static final int google_play_services_version = 2131558408;
      public static final int status_bar_notification_info_maxnum = 2131558411;
      public static final int time_anim = 2131558412;

   }

   /**
    * Menu resource IDs. refresh_menu here is the menu to inflate; R.id.refresh_menu is a different
    * number.
    */
   public static final class menu {
      public static final int refresh_menu;


      public menu() {}

      static {
         refresh_menu = 2131755008;
      }
   }

   /**
    * XML resource IDs. smhs_appwidget_info names the XML resource at that ID, and renaming it breaks
    * any reference to it by name.
    */
   public static final class xml {
      public static final int smhs_appwidget_info = 2131099649;


      public xml() {}
   }

   /**
    * Dimension resource IDs (type 0x7f09). Resolve them through getDimensionPixelSize; the int
    * names the resource, not a size.
    */
   public static final class dimen {
      public static final int widget_flexible_icon_height;
      public static final int widget_flexible_icon_width;
      public static final int widget_fullimage_image_height;
      public static final int widget_fullimage_image_width;
      public static final int widget_imagetitlegauge_icon_height;
      public static final int widget_imagetitlegauge_icon_width;
      public static final int widget_numerictitletext1_icon_height;
      public static final int widget_numerictitletext1_icon_width;
      public static final int widget_top4apps_icon_height;
      public static final int widget_top4apps_icon_width;
      public static final int widget_video_image_height;
      public static final int widget_video_image_width;


      static {
         widget_flexible_icon_height = 2131296256;
         widget_flexible_icon_width = 2131296257;
         widget_fullimage_image_height = 2131296258;
         widget_fullimage_image_width = 2131296259;
         widget_imagetitlegauge_icon_height = 2131296260;
         widget_imagetitlegauge_icon_width = 2131296261;
         widget_numerictitletext1_icon_height = 2131296262;
         widget_numerictitletext1_icon_width = 2131296263;
         widget_top4apps_icon_height = 2131296264;
         widget_top4apps_icon_width = 2131296265;
         widget_video_image_height = 2131296266;
         widget_video_image_width = 2131296267;
      }
   }

   /**
    * Drawable resource IDs (type 0x7f02), handed to RemoteViews.setImageViewResource.
    */
   public static final class drawable {
      public static final int dashboard_error;
      public static final int dashboard_fullimage_img_placeholder;
      public static final int gauge_high;
      public static final int gauge_low;
      public static final int gauge_medium;


      static {
         dashboard_error = 2130837504;
         dashboard_fullimage_img_placeholder = 2130837505;
         gauge_high = 2130837506;
         gauge_low = 2130837507;
         gauge_medium = 2130837508;
      }
   }

   /**
    * Boolean resource IDs (type 0x7f0c). portrait is true in values and false in values-land.
    */
   public static final class bool {
      public static final int portrait;


      static {
         portrait = 2131492864;
      }
   }
}
