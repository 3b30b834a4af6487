package com.ixvoza.smhs;

/**
 * Holds the integer IDs of views and layout attribute values. Code passes them to findViewById and
 * similar lookups, so each value must equal the ID the resource table assigns to the same name, or
 * lookups return the wrong view or none.
 */
public final class R$id {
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
      // Same name as R$menu.refresh_menu, but this is a view ID with a different value. Use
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
