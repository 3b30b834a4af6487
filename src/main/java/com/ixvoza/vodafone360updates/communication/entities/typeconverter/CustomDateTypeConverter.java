/*
 * Turns JSON date strings into Date objects by trying a fixed list of patterns in order and
 * keeping the first that parses. Dates are written back as epoch milliseconds, so the output is a
 * digit string rather than one of the input patterns.
 */
package com.ixvoza.vodafone360updates.communication.entities.typeconverter;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses dates by trying each supported format in turn.
 */
public class CustomDateTypeConverter extends StringBasedTypeConverter<Date> {

	/**
	 * Order matters because the first pattern that parses wins. Full date-time forms come before
	 * bare dates. DateFormat.parse accepts a leading match and ignores trailing text, so a dash
	 * date-time without milliseconds fails the first pattern and then parses as its date part
	 * only.
	 */
	private final String[] supportedFormats = new String[] { "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
			"yyyy-MM-dd", "yyyy/MM/dd'T'HH:mm:ss.SSSZ", "yyyy/MM/dd" };

	@Override
	public Date getFromString(String str) {
		Date date = null;
		SimpleDateFormat dateFormat;
		for (String format : supportedFormats) {
			try {
				// A new formatter is built for each attempt with Locale.US. Parsing therefore does
				// not depend on the device locale, and no SimpleDateFormat instance, which is not
				// thread-safe, is shared.
				dateFormat = new SimpleDateFormat(format, Locale.US);
				date = dateFormat.parse(str);
				// Stops at the first success so that later patterns are never tried.
				break;
			} catch (ParseException e) {
				AppLog.log(CustomDateTypeConverter.class.getSimpleName()
						+ ": format '" + format + "' not valid.");
			}
		}
		// Null when every pattern failed.
		return date;
	}

	@Override
	public String convertToString(Date date) {
		// Writes milliseconds since the epoch as a decimal string.
		return String.valueOf(date.getTime());
	}
}
