/*
 * Builds the widget content type string once, embedding Config.beVersion as it stands when this
 * class is initialized.
 */
package com.ixvoza.smhs;

import java.util.Locale;

public class WidgetConstants {

    public static final String CONTENT_TYPE = String.format(Locale.US, "application/vnd.ssp.widget+json; version=%s; charset=utf-8", Config.beVersion);

}
