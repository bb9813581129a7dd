/*
 * Applies UTF-8 URL form coding to request parameters, returning the input unchanged if UTF-8 is
 * reported unsupported, and reads the activity's package name.
 */
package vn.lanbevan.sdk.event.utils;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL parameter coding (UTF-8) and the app's package name for the event requests.
 */
public class Utilities {

	/**
	 * Spaces become "+", which decodeParam turns back into spaces.
	 */
	public static String encodeParam(String param) {
		try {
			return URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return param;
		}
	}

	public static String decodeParam(String param) {
		try {
			return URLDecoder.decode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return param;
		}
	}

	public static String getPackageName(Activity activity) {
		return activity.getPackageName();
	}
}
