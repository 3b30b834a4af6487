package com.ixvoza.smhs;

/**
 * Layout resource IDs for inflation and setContentView. Their numbers come from the same resource
 * build as R$id, so both must be rebuilt together.
 */
public final class R$layout {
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
    * This layout shares its name with R$id.widget_error, but the numbers differ (2130903212 here,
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
    * prevdash container IDs in R$id.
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
