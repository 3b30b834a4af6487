package com.ixvoza.smhs;

/**
 * Integer resource IDs. Each value names a resource, not the integer itself, so getInteger must
 * resolve it before use.
 */
public final class R$integer {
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
