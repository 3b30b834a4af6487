/*
 * Top-level response whose links object yields the next-item URL, with its template suffix
 * removed.
 */
package com.ixvoza.homedoc.net.model;

import android.text.TextUtils;

import com.ixvoza.net.pollux.retrofit.ResponseData;

import org.json.JSONException;

public class Links extends ResponseData {
   private MyNextItemLinks links;

   public MyNextItemLinks getLinks() {
      return links;
   }

   public String getUrl() throws JSONException {
      String url = null;
      // A null anywhere in the links chain is caught, which leaves url null, so the empty check
      // below throws JSONException instead of a NullPointerException.
      try {
         // strip the URI template suffix
         url = getLinks().getMyNextItem().getHref().replace("{?conditions*}", "");
      } catch (NullPointerException e) {

      }
      if (!TextUtils.isEmpty(url)) {
         return url;
      } else {
         throw new JSONException("Missing MyNextItem URL");
      }
   }
}
