package com.ixvoza.smhs;

/**
 * String resource IDs. Resolve them through getString or getText, since the int itself is an ID
 * and not text.
 */
public final class R$string {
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
