package com.ixvoza.smhs;

/**
 * XML resource IDs. smhs_appwidget_info names the XML resource at that ID, and renaming it breaks
 * any reference to it by name.
 */
public final class R$xml {
   public static final int smhs_appwidget_info = 2131099649;


   public R$xml() {}
}
