package com.ixvoza.smhs;

/**
 * Menu resource IDs. refresh_menu here is the menu to inflate; R$id.refresh_menu is a different
 * number.
 */
public final class R$menu {
   public static final int refresh_menu;


   public R$menu() {}

   static {
      refresh_menu = 2131755008;
   }
}
