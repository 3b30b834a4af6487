package com.ixvoza.lib.sec.connectivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>Get a snapshot of the device current network state. It provides attributes such
 * as the name of the network type, supported network subtypes, connection state. In addition to the 
 * active connectivity type, it also provide information of other (not active) supported 
 * network types by the device.</p>
 */
public final class NetworkState {

   private static NetworkState instance = null;

   // the device active connectivity types (e.g. ConnectivityManager#TYPE_MOBILE).
   private final int type;

   // the device active connectivity type name (e.g. "mobile").
   private final String typeName;

   // the device active subtype of the active connectivity type (e.g. "HSPA+").
   private final String subtypeName;

   private final boolean connected;

   // other supported connectivity subtypes (retrieved by querying ConnectivityManager).
   private final Set<String> subtypes;

   /**
    * Fields are stored as given, and the subtypes set is kept by reference.
    */
   public NetworkState(int type, String typeName, String subtypeName, boolean connected, Set<String> subtypes) {
      this.type = type;
      this.typeName = typeName;
      this.subtypeName = subtypeName;
      this.connected = connected;
      this.subtypes = subtypes;
   }

   /**
    * Returns null when there is no active network, so callers must check for it.
    */
   public static NetworkState current(Context context) {
      if (context == null) {
         throw new InvalidParameterException("context must not be NULL");
      }
      return NetworkState.create(context);
   }

   /**
    * The type of the active network (e.g. ConnectivityManager#TYPE_WIFI), or -1 when there is none.
    */
   public static int getConnectionType(Context context) {
      NetworkState state = current(context);
      return state == null ? -1 : state.getType();
   }

   /**
    * The SDK check below picks the API level, which is why the lint warning is suppressed.
    */
   @SuppressLint("NewApi")
private static NetworkState create(Context context){
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm == null) {
         throw new InvalidParameterException("ConnectivityManager must not be NULL");
      }

      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      if (networkInfo == null) {
         return null;

      } else {
         // A set, so subtypes reported by several networks appear once.
         Set<String> subtypes = new HashSet<String>();

         // Below API 21 all network infos are listed directly; from 21 each network is looked up
         // to get its info.
         if (Build.VERSION.SDK_INT < 21) {
            for (NetworkInfo info : cm.getAllNetworkInfo()) {
               // Subtype 0 marks a network with no subtype, which is left out.
               if (info != null && info.getSubtype() != 0) {
                  subtypes.add(info.getSubtypeName());
               }
            }
         } else {
            for (Network net : cm.getAllNetworks()) {
               NetworkInfo info = cm.getNetworkInfo(net);
               if (info != null && info.getSubtype() != 0) {
                  subtypes.add(info.getSubtypeName());
               }
            }
         }

         return new NetworkState(
               networkInfo.getType(), networkInfo.getTypeName(), networkInfo.getSubtypeName(), networkInfo.isConnected(), subtypes
         );
      }
   }

   public int getType() {
      return this.type;
   }

   public String getTypeName() {
      return this.typeName;
   }

   public String getSubtypeName() {
      return this.subtypeName;
   }

   public boolean isConnected() {
      return this.connected;
   }

   /**
    * The returned set is the live one and is not copied.
    */
   public Set<String> getSubtypes() {
      return this.subtypes;
   }
}
