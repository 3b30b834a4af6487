package com.ixvoza.vodafone360updates.controller;

import android.content.Context;

/**
 * Application-level controller of the main process. BaseApplication creates it once, lazily,
 * with the application context; the ":login" process never creates one.
 */
public class ApplicationController {

   private final Context context;

   /**
    * The context is held for this object's lifetime, so pass the application context to avoid
    * keeping an Activity.
    */
   public ApplicationController(Context context) {
      this.context = context;
   }
}
