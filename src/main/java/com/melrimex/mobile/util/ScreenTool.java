/*
 * Reads the display's size class and density, either to log diagnostics or to pick a size number.
 * dScreen only writes density details to the debug log. differentDensityAndScreenSize returns a
 * number from a fixed table keyed by screen-size class and density bucket, and logs the key it
 * matched. The two methods share only the log tag and can be called in any order.
 */
package com.melrimex.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

public final class ScreenTool {
	private static final String TAG = "ScreenTool";

	/**
	 * Needs an Activity because the window manager's default display supplies the metrics; it logs
	 * the raw horizontal dpi, then a bucket name for the density.
	 */
	public static void dScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm in place, so dm holds the display's values only after this call.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Screen dpi
		float xdpi = dm.xdpi;
		Log.d(TAG, "**************** xdpi = " + xdpi);

		// Bitmap dpi
		int densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
		// Logs the resources' densityDpi next to the display's own densityDpi and scale factor, so
		// the two sources can be compared.
		Log.d(TAG, "**************** densityDpi = " + densityDpi + " / "
				+ dm.densityDpi + "." + " density = " + dm.density);
		// Buckets that share one log line fall through to it; a density not listed here, for
		// example 440, logs no bucket name.
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			Log.d(TAG, "ldpi");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			Log.d(TAG, "mdpi");
			break;
		case DisplayMetrics.DENSITY_TV:
		case DisplayMetrics.DENSITY_HIGH:
			Log.d(TAG, "hdpi/tv");
			break;
		case DisplayMetrics.DENSITY_280:
		case DisplayMetrics.DENSITY_XHIGH:
			Log.d(TAG, "xhdpi/280");
			break;
		case DisplayMetrics.DENSITY_360:
		case DisplayMetrics.DENSITY_400:
		case DisplayMetrics.DENSITY_420:
		case DisplayMetrics.DENSITY_XXHIGH:
			Log.d(TAG, "xxhdpi/360/400/420");
			break;
		case DisplayMetrics.DENSITY_560:
		case DisplayMetrics.DENSITY_XXXHIGH:
			Log.d(TAG, "xxxhdpi/560");
			break;
		}
	}

	// Picks a size value from the screen size class and density bucket.
	public static int differentDensityAndScreenSize(Context context) {
		// These starting values survive only when the size class is none of the four tested below:
		// then no branch assigns anything, 20 is returned and the log message is empty.
		String logMsg = "";
		int suggestedSize = 20;
		// Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size-class bits and
		// drops other layout flags; a small screen yields 20 at every density.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			switch (context.getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				logMsg = "small-ldpi";
				suggestedSize = 20;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				logMsg = "small-mdpi";
				suggestedSize = 20;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				logMsg = "small-hdpi";
				suggestedSize = 20;
				break;
			case DisplayMetrics.DENSITY_TV:
				logMsg = "small-tvdpi";
				suggestedSize = 20;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				logMsg = "small-xhdpi";
				suggestedSize = 20;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				logMsg = "small-xxhdpi";
				suggestedSize = 20;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				logMsg = "small-xxxhdpi";
				suggestedSize = 20;
				break;
			default:
				logMsg = "small-unknown";
				suggestedSize = 20;
				break;
			}
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			switch (context.getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				logMsg = "normal-ldpi";
				suggestedSize = 82;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				logMsg = "normal-mdpi";
				suggestedSize = 82;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				logMsg = "normal-hdpi";
				suggestedSize = 82;
				break;
			case DisplayMetrics.DENSITY_TV:
				logMsg = "normal-tvdpi";
				suggestedSize = 96;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				logMsg = "normal-xhdpi";
				suggestedSize = 90;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				logMsg = "normal-xxhdpi";
				suggestedSize = 96;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				logMsg = "normal-xxxhdpi";
				suggestedSize = 96;
				break;
			default:
				logMsg = "normal-unknown";
				suggestedSize = 82;
				break;
			}
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			switch (context.getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				logMsg = "large-ldpi";
				suggestedSize = 78;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				logMsg = "large-mdpi";
				suggestedSize = 78;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				logMsg = "large-hdpi";
				suggestedSize = 78;
				break;
			case DisplayMetrics.DENSITY_TV:
				logMsg = "large-tvdpi";
				suggestedSize = 125;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				logMsg = "large-xhdpi";
				suggestedSize = 125;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				logMsg = "large-xxhdpi";
				suggestedSize = 125;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				logMsg = "large-xxxhdpi";
				suggestedSize = 125;
				break;
			default:
				logMsg = "large-unknown";
				suggestedSize = 78;
				break;
			}
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			switch (context.getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				logMsg = "xlarge-ldpi";
				suggestedSize = 125;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				logMsg = "xlarge-mdpi";
				suggestedSize = 125;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				logMsg = "xlarge-hdpi";
				suggestedSize = 125;
				break;
			case DisplayMetrics.DENSITY_TV:
				logMsg = "xlarge-tvdpi";
				suggestedSize = 125;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				logMsg = "xlarge-xhdpi";
				suggestedSize = 125;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				logMsg = "xlarge-xxhdpi";
				suggestedSize = 125;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				logMsg = "xlarge-xxxhdpi";
				suggestedSize = 125;
				break;
			default:
				logMsg = "xlarge-unknown";
				suggestedSize = 125;
				break;
			}
		}

		// Logs the matched size-density key before returning, for example "normal-xxhdpi"
		// alongside a result of 96.
		Log.d(TAG, logMsg);
		return suggestedSize;
	}
}
