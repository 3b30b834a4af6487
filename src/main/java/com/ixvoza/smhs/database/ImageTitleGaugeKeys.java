/*
 * Holds a single shared key string, typed as Object, as a constant.
 */
package com.ixvoza.smhs.database;

public class ImageTitleGaugeKeys {
	
	public static final Object imageTitleGaugeKey = "imagetitlegauge1";
	
}
