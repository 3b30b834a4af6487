/*
 * Builds a Dalvik-style User-Agent from VM and build properties, shaped like Dalvik/<vm version>
 * (Linux; U; Android <release>; <model> Build/<id>).
 */
package com.ixvoza.lib.sec.connectivity;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(4)
public final class UserAgent {

   public static String build() {
      StringBuilder agent = new StringBuilder();
      agent.append("Dalvik/");
      agent.append(System.getProperty("java.vm.version"));  // current version

      //Append the Android device info
      agent.append(" (Linux; U; Android ");

      String version = Build.VERSION.RELEASE;  // android version
      // An empty release string is replaced by 1.0, so the Android token is never bare.
      if (version.length() > 0) {
         agent.append(version);
      } else {
         // default to "1.0"
         version = "1.0";
         agent.append(version);
      }

      // add the model for the release build
      if ("REL".equals(Build.VERSION.CODENAME)) {
         // Only release builds add the model, and only when it is non-empty; Build/<id> below
         // likewise needs a non-empty id.
         String model = Build.MODEL;
         if (model.length() > 0) {
            agent.append("; ");
            agent.append(model);
         }
      }
      
      String id = Build.ID;
      if (id.length() > 0) {
         agent.append(" Build/");
         agent.append(id);
      }
      agent.append(")");
      return agent.toString();
   }
}
