package com.ixvoza.vodafone360updates.gui.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides language identification strings and tag matchers.
 * 
 */
public final class LanguageIdentifiers {

    /** Label id for application name string */
    public static final String LABEL_APPLICATION_NAME = "ID 00_v3";
    /** Label id for application description */
    public static final String LABEL_APPLICATION_DESCRIPTION = "ID 00_desc";

    /** Label id for text present on MENU item from Main Screen */
    public static final String LABEL_MENU_ITEM_CHECK_FOR_UPDATES = "ID 01_x_2";
    /** Label id for text present on MENU item from Main Screen */
    public static final String LABEL_MENU_ITEM_HELP = "ID 01_x_3";
    /** Label id for text present on MENU item from Main Screen */
    public static final String LABEL_MENU_ITEM_EXIT = "ID 01_x_4";
    /** Label id for text present on application notification in notification bar notification */
    public static final String LABEL_PRELOADED_NOTIFICATION_TEXT = "ID PL_NOT_a";
    /** Label id for application 360 Updates string */
    public static final String LABEL_INFO_3 = "ID 01_Info_3";

    /** Label id for text present on change button */
    public static final String LABEL_BUTTON_CHANGE = "ID btn_change";
    /** Label id for mobile data disabled description */
    public static final String LABEL_MOBILE_DATA_DISABLED_DESCRIPTION = "ID mdd_desc";

    /** Label id for mobile data disabled negative action */
    public static final String LABEL_MOBILE_DATA_DISABLED_NEGATIVE = "ID CAT01_z";
    /** Label id for mobile data disabled positive action */
    public static final String LABEL_MOBILE_DATA_DISABLED_POSITIVE = "ID btn_change";
    /** Label id for preloaded information heading */
    public static final String LABEL_PRELOADED_INFO_HEADING = "ID PL_info";

    /** Label id for text present on ALL SERVICES screen */
    public static final String LABEL_ALL_SERVICES_APPLICATION_NAME = "ID 01.1_b";
    /** Label id for text present on ALL SERVICES screen */
    public static final String LABEL_ALL_VANILLA_SERVICES_HELP = "ID all_vanilla_serv_help";
    /** Label id for text present on ALL SERVICES screen for application not installed */
    public static final String LABEL_ALL_SERVICES_NOT_INSTALLED = "ID 01.1_b_1";
    /** Label id for text present on ALL SERVICES screen for application update */
    public static final String LABEL_ALL_SERVICES_UPDATE = "ID 01.1_b_3";
    /** Label id for text present on ALL SERVICES screen for installed application */
    public static final String LABEL_ALL_SERVICES_INSTALLED = "ID 01.1_b_4";
    /** Label id for text present on ALL SERVICES screen for marketplace catalogue empty */
    public static final String LABEL_ALL_SERVICES_EMPTY_CATALOGUE = "ID aas_empty";
    /** Label id for text present on ALL SERVICES screen for marketplace catalogue empty */
    public static final String LABEL_ALL_SERVICES_EMPTY_CATALOGUE_NOT_VF = "ID aas_empty_not_vf";

    /** Label id for text present on ALL SERVICES screen context menu */
    public static final String LABEL_MENU_ALL_SERVICES_INSTALL = "ID 01.1_b_opt1";
    /** Label id for text present on ALL SERVICES screen context menu */
    public static final String LABEL_MENU_ALL_SERVICES_VIEW_DETAILS = "ID 01.1_b_opt2";
    /** Label id for text present on ALL SERVICES screen context menu */
    public static final String LABEL_MENU_ALL_SERVICES_LAUNCH_APPLICATION = "ID 01.1_b_opt3_v3";
    /** Label id for text present on ALL SERVICES screen context menu */
    public static final String LABEL_MENU_ALL_SERVICES_INSTALL_UPDATE = "ID 01.1_b_opt4";

    /** Label id for text present on ALL SERVICES screen Install all button */
    public static final String LABEL_ALL_SERVICES_SCREEN_INSTALL_ALL = "ID aas_inst_all";
    /** Label id for text present on ALL SERVICES screen Help button */
    public static final String LABEL_ALL_SERVICES_HELP = "ID 01.1_help_v3";
    /** Label id for text present on ALL SERVICES screen Title */
    public static final String LABEL_ALL_SERVICES_HEADING = "ID 01_a_v3";

    /** Label id for text present on application removal dialog */
    public static final String LABEL_APPLICATION_UNINSTALL_DESCRIPTION = "ID R01_a";
    /** Label id for text present on application removal dialog */
    public static final String LABEL_APPLICATION_REMOVAL_ACTION_LEFT = "ID R01_x";
    /** Label id for text present on application removal dialog */
    public static final String LABEL_APPLICATION_REMOVAL_ACTION_RIGHT = "ID R01_z";

    /** Label id for text present on busy service installation screen */
    public static final String LABEL_BUSY_TITLE = "ID 01.7_a_v3";

    /** Label id for text present on install details screen for supported services */
    public static final String LABEL_DETAILS_INSTALL_DESCRIPTION = "ID ads_appdesc";
    /** Label id for text present on update details screen for supported services */
    public static final String LABEL_DETAILS_UPDATE_DESCRIPTION = "ID ads_upddesc";
    /** Label id for text present on install details screen for supported services */
    public static final String LABEL_DETAILS_INSTALL_VERSION = "ID ads_appversion";
    /** Label id for text present on update details screen for supported services */
    public static final String LABEL_DETAILS_UPDATE_VERSION = "ID ads_updversion";
    /** Label id for text present on details screen for local installed application */
    public static final String LABEL_DETAILS_TITLE_LOCAL = "ID 01.1.1-n_a";
    /** Label id for text present on details screen for local installed application */
    public static final String LABEL_DETAILS_REMOVE = "ID 01.1.1-n_x_1";
    /** Label id for text present on details screen for local installed application */
    public static final String LABEL_DETAILS_TC_LINK = "ID 01.1.1-n_b_4";

    /** Label id for install confirmation message */
    public static final String LABEL_CONFIRMATION_INSTALL_MESSAGE = "ID cA_Imsg";
    /** Label id for update confirmation message */
    public static final String LABEL_CONFIRMATION_UPDATE_MESSAGE = "ID cA_Umsg";

    /** Label id for text present on splash screen */
    public static final String LABEL_SPLASH_SCREEN_LOADING = "ID ss_loading";

    /** Label id for WiFi services container title */
    public static final String LABEL_WIFI_SERVICES_CONTAINER_TITLE = "ID wifi_service_subtitle";
    /** Label id for Wifi services description */
    public static final String LABEL_WIFI_SERVICES_DESCRIPTION = "ID wifi_serv_desc_text";
    /** Label id for current state of wifi = Wifi services sDiscovery wifi is currently in OFF state */
    public static final String LABEL_WIFI_SERVICES_CAPTION_OFF = "ID wifi_serv_caption_off";
    /** Label id for current state of wifi = Wifi services sDiscovery wifi is currently in ON state */
    public static final String LABEL_WIFI_SERVICES_CAPTION_ON = "ID wifi_serv_caption_on";
    /**
     * Label id for Wifi services sDiscovery wifi is currently in unavailable state now is waiting
     * again for updates
     */
    public static final String LABEL_WIFI_SERVICES_UNAVAILABLE = "ID wifi_serv_unavailable";
    /** Label id for Wifi Services Help screen */
    public static final String LABEL_WIFI_SERVICES_HELP = "ID wifi_service_help";
    /** Label id for Wifi Services sDiscovery main screen title */
    public static final String LABEL_WIFI_SERVICES_SCREEN_HEADING = "ID wifi_service_title";

    /** Label id for first step of setup wizard setup screen */
    public static final String LABEL_SETUP_WIZARD_HEADER_TITLE = "ID wizard_header_title";
    /** Label id for setup wizard next button */
    public static final String LABEL_SETUP_WIZARD_BTN_NEXT = "ID btn_next_label";
    /** Label id for setup wizard back button */
    public static final String LABEL_SETUP_WIZARD_BTN_BACK = "ID btn_back_label";

    /** Label id for text present on settings screen for wifi option */
    public static final String LABEL_SETTINGS_WIFI_HEADING = "ID ss_wifi_head";
    /** Label id for description of the wifi option */
    public static final String LABEL_SETTINGS_WIFI_DESC = "ID s_opt_s_wifi_desc";
    /** Label id for feedback to user when attempting to change blocked wifi settings */
    public static final String LABEL_SETTINGS_WIFI_BLOCKED = "ID s_opt_s_wifi_blocked";
    /** Label id for text present on settings screen for wifi option enabled */
    public static final String LABEL_SETTINGS_WIFI_ENABLE_HEADING = "ID ss_wifi_subhead_en";
    /** Label id for text present on settings screen for wifi option disabled */
    public static final String LABEL_SETTINGS_WIFI_DISABLE_HEADING = "ID ss_wifi_subhead_dis";

    /** Label id for text present on Auto update settings screen */
    public static final String LABEL_SETTINGS_AUTO_UPDATE_HEADING = "ID 01.4_a";

    /** Label id for text present on settings screen for auto update option */
    public static final String LABEL_SETTINGS_AU_QUESTION = "ID 01.4.1_a";
    /** Label id for text present on settings screen for auto update option */
    public static final String LABEL_SETTINGS_AU_ALL = "ID 01.4.1_b_v3";
    /** Label id for text present on settings screen for auto update option */
    public static final String LABEL_SETTINGS_AU_INSTALLED_ONLY = "ID 01.4.1_c";
    /** Label id for text present on settings screen for auto update option */
    public static final String LABEL_SETTINGS_AU_NONE = "ID 01.4.1_d";
    /** Label id for text present on settings screen for auto update option */
    public static final String LABEL_SETTINGS_AU_DESCRIPTION = "ID 01.4.1_e";
    /** Label id for description of auto install option for all supported application */
    public static final String LABEL_SETTINGS_AU_DESCRIPTION_AUTO_INSTALL_ALL = "ID auto_inst_all_desc";
    /** Label id for description of auto install option for supported application by user */
    public static final String LABEL_SETTINGS_AU_DESCRIPTION_AUTO_INSTALL_INSTALLED_ONLY =
            "ID auto_inst_up_desc";
    /** Label id for description of auto install application option */
    public static final String LABEL_SETTINGS_AU_DESCRIPTION_AUTO_INSTALL_NONE =
            "ID auto_inst_none_desc";

    /** Label id for Title of Settings Help Dialog */
    public static final String LABEL_SETTINGS_VANILLA_HELP = "ID vanilla_settings_help";
    /** Label id for text present on Settings Help Dialog */
    public static final String LABEL_SETTINGS_HELP = "ID 01.4_help_v3";

    /** Label id for text present on Notification settings screen */
    public static final String LABEL_SETTINGS_NOTIFICATIONS_HEADING = "ID 01.4_b";
    /** Label id for settings screen title */
    public static final String LABEL_SETTINGS_TITLE = "ID 01.4";
    /** Label id for text present on Notification settings screen */
    public static final String LABEL_SETTINGS_N_QUESTION = "ID 01.4.3_a";
    /** Label id for text present on Notification settings screen */
    public static final String LABEL_SETTINGS_N_NO_HEADING = "ID 01.4.3_c";
    /** Label id for text present on Notification settings screen */
    public static final String LABEL_SETTINGS_N_YES_HEADING = "ID nss_yes";
    /** Label id for text present on Notification settings screen */
    public static final String LABEL_SETTINGS_N_NO_DESCRIPTION = "ID 01.4.3_e_v3";
    /** Label id for text present on Notification settings screen */
    public static final String LABEL_SETTINGS_N_YES_DESCRIPTION = "ID 01.4.3_d_v3";

    /** Label id for preloaded application name string */
    public static final String LABEL_PRELOADED_TITLE = "ID PL_03_a_v3.5";
    /** Label id for preloaded application description string */
    public static final String LABEL_PRELOADED_DESCRIPTION = "ID PL_03_b_v3";
    /** Label id for preloaded application terms and conditions text */
    public static final String LABEL_PRELOADED_TERMS = "ID PL_03_e";
    
    /** Label id for preloaded application initial description */
    public static final String LABEL_PRELOADED_INITIAL_DESCRIPTION = "ID PL_04_a_v3";
    /** Label id for preloaded application hide action name string */
    public static final String LABEL_PRELOADED_ACTION_HIDE = "ID PL_04_z";
    /** Label id for preloaded more information label string */
    public static final String LABEL_PRELOADED_MORE_INFO = "ID PL_03_d";
    /** Label id for preloaded install label string */
    public static final String LABEL_PRELOADED_INSTALL = "ID PL_03_c";
    /** Label id for preloaded installation success report description */
    public static final String LABEL_PRELOADED_REPORT_SUCCESS_DESCRIPTION = "ID PL_08_b_v3";
    /** Label id for preloaded installation report action */
    public static final String LABEL_PRELOADED_REPORT_ACTION = "ID PL_08_c";
    /** Label id for preloaded installation progress description */
    public static final String LABEL_PRELOADED_PROGRESS_DESCRIPTION = "ID PL_05_b";

    /** Label id for no catalogue data label string */
    public static final String LABEL_NO_CATALOGUE_DATA_DESCRIPTION = "ID CAT01_a_v3";
    /** Label id for no catalogue data action string */
    public static final String LABEL_NO_CATALOGUE_DATA_ACTION = "ID CAT01_z";

    // Tag identifiers
    /** Tag identifier for starting tag */
    public static final String TAG_START = "${";
    /** Application name tag identifier */
    public static final Matcher TAG_NAME = Pattern.compile(Pattern.quote(TAG_START + "appname}"))
            .matcher("");
    /** Application version tag identifier */
    public static final Matcher TAG_VERSION = Pattern.compile(
            Pattern.quote(TAG_START + "appversion}"))
            .matcher("");
    /** Application update version tag identifier */
    public static final Matcher TAG_UPDATE_VERSION = Pattern.compile(
            Pattern.quote(TAG_START + "updversion}")).matcher("");
    /** Application description tag identifier */
    public static final Matcher TAG_DESCRIPTION = Pattern.compile(
            Pattern.quote(TAG_START + "appdescription}")).matcher("");
    /** Application update description tag identifier */
    public static final Matcher TAG_UPDATE_DESCRIPTION = Pattern.compile(
            Pattern.quote(TAG_START + "upddescription}")).matcher("");
    /** Application summary tag identifier */
    public static final Matcher TAG_SUMMARY = Pattern.compile(
            Pattern.quote(TAG_START + "appsummary}")).matcher("");
    /** Application update summary tag identifier */
    public static final Matcher TAG_UPDATE_SUMMARY = Pattern.compile(
            Pattern.quote(TAG_START + "updsummary}")).matcher("");
    /** Application terms and conditions tag identifier */
    public static final Matcher TAG_TERMS = Pattern.compile(
            Pattern.quote(TAG_START + "termsnconditions}")).matcher("");
    /** Application size tag identifier */
    public static final Matcher TAG_SIZE = Pattern.compile(Pattern.quote(TAG_START + "appsize}"))
            .matcher("");
    /** Tag for date day information */
    public static final Matcher TAG_DATE_DAY = Pattern.compile(Pattern.quote(TAG_START + "day}"))
            .matcher("");
    /** Tag for date month information */
    public static final Matcher TAG_DATE_MONTH = Pattern.compile(Pattern.quote(TAG_START + "month}"))
            .matcher("");
    /** Tag for date year information */
    public static final Matcher TAG_DATE_YEAR = Pattern.compile(Pattern.quote(TAG_START + "year}"))
            .matcher("");
    /** Tag for counter text */
    public static final Matcher TAG_COUNTER = Pattern.compile(Pattern.quote(TAG_START + "counter}"))
            .matcher("");
    /** Tag for total text */
    public static final Matcher TAG_TOTAL = Pattern.compile(Pattern.quote(TAG_START + "total}"))
            .matcher("");
    /** Tag for list of items to install / update / remove */
    public static final Matcher TAG_APPLICATIONS_LIST = Pattern.compile(
            Pattern.quote(TAG_START + "applist}"))
            .matcher("");

    // Labels for install confirmation dialog
    /** Install Services confirmation dialog title when install all is invoked */
    public static final String LABEL_INSTALL_MU_COUNT = "ID U01.2_a_1";
    /** Install Services confirmation dialog right button label when install individual package */
    public static final String LABEL_INSTALL_I_ACTION_RIGHT = "ID I01_z";
    /** Install Services confirmation dialog left button label when install individual package */
    public static final String LABEL_INSTALL_I_ACTION_LEFT = "ID I01_x";

    /** Labels for Cancelled Dialog */
    public static final String LABEL_INSTALLATION_CANCELLED_DESCRIPTION = "ID C01_a";
    /**
     * Right button of the cancelled dialog. It shares the C01 prefix with its description and left
     * button, so the three keys stay grouped in the language data.
     */
    public static final String LABEL_INSTALLATION_CANCELLED_ACTION_RIGHT = "ID C01_z";
    /**
     * Left button of the cancelled dialog. Keep it paired with the right action above when the
     * dialog layout changes.
     */
    public static final String LABEL_INSTALLATION_CANCELLED_ACTION_LEFT = "ID C01_x";

    /** Notification title installing services */
    public static final String INSTALLATION_SI_TITLE = "ID is_title";
    /** Notification progress bar label installing single service */
    public static final String INSTALLATION_SI_PROGRESS = "ID is_pb";
    /** Notification indeterminate progress bar description installing single service */
    public static final String INSTALLATION_SI_DESCRIPTION = "ID is_desc";

    /** Notification title updating services */
    public static final String INSTALLATION_SU_TITLE = "ID us_title";
    /** Notification progress bar label updating single service */
    public static final String INSTALLATION_SU_PROGRESS = "ID us_pb";
    /** Notification indeterminate progress bar description updating single service */
    public static final String INSTALLATION_SU_DESCRIPTION = "ID us_desc";

    /** Notification title installing services when updating all */
    public static final String INSTALLATION_MU_TITLE = "ID mus_title";
    /** Notification progress bar label updating multiple services */
    public static final String INSTALLATION_MU_PROGRESS = "ID mus_pb";
    /** Notification indeterminate progress bar description updating multiple services */
    public static final String INSTALLATION_MU_DESCRIPTION = "ID mus_desc";

    /** Notification title removing services */
    public static final String INSTALLATION_SR_TITLE = "ID rs_title";
    /** Notification progress bar label removing single service */
    public static final String INSTALLATION_SR_PROGRESS = "ID rs_pb";
    /** Notification indeterminate progress bar description removing single service */
    public static final String INSTALLATION_SR_DESCRIPTION = "ID rs_desc";

    /**
     * Notification title for the PL installation. It sits beside the SI, SU, MU and SR
     * notification groups but has no description id, so only a title and progress label are
     * resolved for it.
     */
    public static final String INSTALLATION_PL_TITLE = "ID ipls_title";
    /**
     * Progress bar label for the PL installation notification, used with INSTALLATION_PL_TITLE.
     */
    public static final String INSTALLATION_PL_PROGRESS = "ID ipls_pb";

    /** SI - Report Install Success */
    public static final String LABEL_REPORT_SI_SUCCESS_DESCRIPTION = "ID I02_a";
    /** SI - Report Install Failure */
    public static final String LABEL_REPORT_SI_FAILURE_DESCRIPTION = "ID I03_a_1_v3";

    /** MU - Report Multiple Update Success */
    public static final String LABEL_REPORT_MU_SUCCESS_DESCRIPTION = "ID U02.2_b";
    /** MU - Report Multiple Update Failure */
    public static final String LABEL_REPORT_MU_FAILURE_DESCRIPTION = "ID U03_a";

    /** MU - Report Single Success */
    public static final String LABEL_REPORT_MU_SINGLE_SUCCESS_DESCRIPTION = "ID U02.2_a";
    /** MU - Report Single Failure */
    public static final String LABEL_REPORT_MU_SINGLE_FAILURE_DESCRIPTION = "ID U03_b";

    /** SU - Report Update Single Success */
    public static final String LABEL_REPORT_SU_SUCCESS_DESCRIPTION = "ID U02.1_a";
    /** SU - Report Update Single Failure */
    public static final String LABEL_REPORT_SU_FAILURE_DESCRIPTION = "ID U02.1_a_1_v3";

    /** R - Report Remove Single Success */
    public static final String LABEL_REPORT_R_SUCCESS_DESCRIPTION = "ID R03_a_1";
    /** R - Report Remove Single Failure */
    public static final String LABEL_REPORT_R_FAILURE_DESCRIPTION = "ID R03_a_2";

    /** MI - Report Multiple Install Failure */
    public static final String LABEL_REPORT_MI_FAILURE_DESCRIPTION = "ID I03_a_2_v3";

    /**
     * Close action shared by the report dialogs above. None of those report labels carries its own
     * close id.
     */
    public static final String LABEL_REPORT_CLOSE_ACTION = "ID irs_close";
    /**
     * Launch action for the report dialogs, shown next to the close action.
     */
    public static final String LABEL_REPORT_LAUNCH_ACTION = "ID irs_launch";

    /** About screen title text */
    public static final String LABEL_ABOUT_TITLE = "ID 01.6";
    /** About screen What are services description */
    public static final String LABEL_ABOUT_STEP_ONE_TEXT = "ID 01.6_a_v3";
    /** About screen web site link */
    public static final String LABEL_ABOUT_STEP_ONE_LINK = "ID 01.6_b";
    /** About screen How to use Services description heading */
    public static final String LABEL_ABOUT_STEP_TWO_HEADING = "ID 01.6.1_a";
    /** About screen How to use Services description text */
    public static final String LABEL_ABOUT_STEP_TWO_TEXT = "ID 01.6.1_b_v3";
    /** About screen How to use Services web site link */
    public static final String LABEL_ABOUT_STEP_TWO_LINK = "ID 01.6.1_c";
    /** About screen step three heading */
    public static final String LABEL_ABOUT_STEP_THREE_HEADING = "ID 01.6.1_a_1";
    /**
     * Text for step three of the About screen, paired with LABEL_ABOUT_STEP_THREE_HEADING. Unlike
     * steps one and two, step three has no link id.
     */
    public static final String LABEL_ABOUT_STEP_THREE_TEXT = "ID 01.6.1_b_1_v3";
    /**
     * Label for the version line on the About screen.
     */
    public static final String LABEL_ABOUT_VERSION = "ID as_ver";

    /**
     * Description for the self-update prompt.
     */
    public static final String LABEL_SELF_UPDATE_DESCRIPTION = "ID U01.3_a_v3";
    /**
     * Action button for the self-update prompt. It shares the U01.3 prefix with the description.
     */
    public static final String LABEL_SELF_UPDATE_ACTION = "ID U01.3_z";

    /**
     * Title of the battery dialog. The title, description, left action and right action ids all
     * share the Lb prefix, and a matching set with the Nf prefix follows for the network dialog.
     */
    public static final String LABEL_BATTERY_TITLE = "ID Lb_a";
    /**
     * Description of the battery dialog.
     */
    public static final String LABEL_BATTERY_DESCRIPTION = "ID Lb_b";
    /**
     * Left action of the battery dialog.
     */
    public static final String LABEL_BATTERY_ACTION_LEFT = "ID Lb_x";
    /**
     * Right action of the battery dialog.
     */
    public static final String LABEL_BATTERY_ACTION_RIGHT = "ID Lb_z";
    /**
     * Title of the network dialog. It has the same four-part layout as the battery dialog.
     */
    public static final String LABEL_NETWORK_TITLE = "ID Nf_a";
    /**
     * Description of the network dialog.
     */
    public static final String LABEL_NETWORK_DESCRIPTION = "ID Nf_b_v3";
    /**
     * Left action of the network dialog.
     */
    public static final String LABEL_NETWORK_ACTION_LEFT = "ID Nf_x";
    /**
     * Right action of the network dialog.
     */
    public static final String LABEL_NETWORK_ACTION_RIGHT = "ID Nf_z";

    /**
     * HS text for a mixed install and update of several items. The single and multiple variants
     * below are separate ids, so callers choose one by item count.
     */
    public static final String LABEL_HS_IU_TEXT_MULTIPLE = "ID HS_d_v3";
    /**
     * HS text for installing a single item.
     */
    public static final String LABEL_HS_I_TEXT_SINGLE = "ID HS_b_v3";
    /**
     * HS text for installing several items.
     */
    public static final String LABEL_HS_I_TEXT_MULTIPLE = "ID HS_c_v3";
    /**
     * HS text for updating a single item.
     */
    public static final String LABEL_HS_U_TEXT_SINGLE = "ID HS_e_v3";
    /**
     * HS text for updating several items.
     */
    public static final String LABEL_HS_U_TEXT_MULTIPLE = "ID HS_f_v3";

    /**
     * Title of the HS_TC dialog. That dialog has its own text and left and right actions, separate
     * from the main HS ones.
     */
    public static final String LABEL_HS_TC_TITLE = "ID HS_TC_a_v3";
    /**
     * Body text of the HS_TC dialog.
     */
    public static final String LABEL_HS_TC_TEXT = "ID HS_TC_b";

    /**
     * Title shared by the HS texts above. It is one id whatever the install or update count.
     */
    public static final String LABEL_HS_TITLE = "ID HS_a_v3";

    /**
     * Left action of the main HS dialog.
     */
    public static final String LABEL_HS_ACTION_LEFT = "ID HS_x";
    /**
     * Right action of the main HS dialog.
     */
    public static final String LABEL_HS_ACTION_RIGHT = "ID HS_z";
    /**
     * Left action of the HS_TC dialog.
     */
    public static final String LABEL_HS_TC_ACTION_LEFT = "ID HS_TC_x";
    /**
     * Right action of the HS_TC dialog.
     */
    public static final String LABEL_HS_TC_ACTION_RIGHT = "ID HS_TC_z";

    /**
     * Title of the HS_FQ dialog.
     */
    public static final String LABEL_HS_FQ_TITLE = "ID HS_FQ_a_v3";
    /**
     * HS_FQ text for one item. The multiple variant follows, so callers pick by count.
     */
    public static final String LABEL_HS_FQ_TEXT_SINGULAR = "ID HS_FQ_b";
    /**
     * HS_FQ text for several items.
     */
    public static final String LABEL_HS_FQ_TEXT_MULTIPLE = "ID HS_FQ_c";

    /**
     * Left action of the HS_FQ dialog.
     */
    public static final String LABEL_HS_FQ_ACTION_LEFT = "ID HS_FQ_x";
    /**
     * Right action of the HS_FQ dialog.
     */
    public static final String LABEL_HS_FQ_ACTION_RIGHT = "ID HS_FQ_z";
    /**
     * Body text of the HS_NEM dialog. Here the text comes before its title, unlike the other HS
     * groups.
     */
    public static final String LABEL_HS_NEM_TEXT = "ID HS_NEM_b";
    /**
     * Title of the HS_NEM dialog.
     */
    public static final String LABEL_HS_NEM_TITLE = "ID HS_NEM_a_v3";
    /**
     * Left action of the HS_NEM dialog.
     */
    public static final String LABEL_HS_NEM_ACTION_LEFT = "ID HS_NEM_x";
    /**
     * Right action of the HS_NEM dialog.
     */
    public static final String LABEL_HS_NEM_ACTION_RIGHT = "ID HS_NEM_z";

    /**
     * Description text for the roaming-blocked dialog. Its two actions follow, and the left action
     * reuses the shared change-button id.
     */
    public static final String LABEL_ROAMING_BLOCKED_DESCRIPTION = "ID RPB_01_a";
    /**
     * This id is the same string as LABEL_BUTTON_CHANGE and LABEL_MOBILE_DATA_DISABLED_POSITIVE,
     * so all three resolve to one translated text and changing that entry changes every one of
     * them. Give this constant its own id if the roaming dialog ever needs different wording.
     */
    public static final String LABEL_ROAMING_BLOCKED_ACTION_LEFT = "ID btn_change";
    /**
     * Right action of the roaming-blocked dialog. Unlike the left action, it has its own id.
     */
    public static final String LABEL_ROAMING_BLOCKED_ACTION_RIGHT = "ID RPB_01_x";

    /**
     * Title of the memory dialog. It uses the same title, description, left and right layout as
     * the battery and network dialogs.
     */
    public static final String LABEL_MEMORY_TITLE = "ID Im_a";
    /**
     * Description of the memory dialog.
     */
    public static final String LABEL_MEMORY_DESCRIPTION = "ID Im_b_v3";
    /**
     * Left action of the memory dialog.
     */
    public static final String LABEL_MEMORY_ACTION_LEFT = "ID Im_x";
    /**
     * Right action of the memory dialog.
     */
    public static final String LABEL_MEMORY_ACTION_RIGHT = "ID Im_z";
    
    /**
     * Title of the APN dialog. This dialog has a single action, not a left and right pair.
     */
    public static final String LABEL_APN_TITLE = "ID APN01_a";
    /**
     * Description of the APN dialog.
     */
    public static final String LABEL_APN_DESCRIPTION = "ID APN01_b";
    /**
     * The only action of the APN dialog.
     */
    public static final String LABEL_APN_ACTION = "ID APN01_z";

    /**
     * Private constructor: Preventing object creation.
     */
    private LanguageIdentifiers() {
        // Intended blank
    }

}
