package com.ixvoza.vodafone360updates.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.lang.reflect.Field;

/**
 * Helpers to load the bundled fonts and to swap the default font across the whole app.
 */
public class TypefaceUtil {

	/**
	 * Replace a static typeface field of {@link Typeface} at run-time with a
	 * custom font loaded from assets, using reflection.
	 * 
	 * @param context
	 *            - Context instance
	 * @param staticTypefaceFieldName
	 *            - Name of the typeface field to replace
	 * @param fontAssetName
	 *            Name of your custom font in assets
	 */
	public static void setTypefaceField(Context context,
			String staticTypefaceFieldName, String fontAssetName) {
		// Any failure is only logged and the existing typeface stays. Causes include a missing
		// asset, a wrong field name, or field access being blocked.
		try {
			final Typeface typeface = Typeface.createFromAsset(
					context.getAssets(), fontAssetName);

			final Field defaultFontTypefaceField = Typeface.class
					.getDeclaredField(staticTypefaceFieldName);
			// These Typeface fields are private or final on the platform, so reflection has to
			// force access.
			defaultFontTypefaceField.setAccessible(true);
			// A null target means the field is static. Every later lookup of this typeface in the
			// process gets the custom font.
			defaultFontTypefaceField.set(null, typeface);
		} catch (Exception ex) {
			Logger.log("TypefaceUtil: Cannot set custom font " + fontAssetName
					+ " to typeface " + staticTypefaceFieldName);
		}
	}

	/**
	 * Load the regular Vodafone typeface from assets.
	 * 
	 * @param context
	 * @return
	 */
	public static Typeface getRegularTypeface(Context context) {
		// No caching: each call reads the asset and builds a new Typeface.
		return loadTypeface(context, "fonts/VodafoneRg.ttf");
	}

	/**
	 * Load the bold Vodafone typeface from assets.
	 * 
	 * @param context
	 * @return
	 */
	public static Typeface getBoldTypeface(Context context) {
		return loadTypeface(context, "fonts/VodafoneRgBd.ttf");
	}

	/**
	 * Load typeface with a given name from assets folder
	 * 
	 * @param context
	 *            context used to access the assets
	 * @param fileName
	 *            file name for the typeface
	 * @return typeface object created
	 */
	private static Typeface loadTypeface(Context context, String fileName) {
		// Unlike setTypefaceField, a missing asset here throws to the caller.
		return Typeface.createFromAsset(context.getAssets(), fileName);
	}

}
