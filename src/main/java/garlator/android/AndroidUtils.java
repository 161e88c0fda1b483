/*
 * Checks whether a package is installed and opens its app-store page, both through the given
 * context. Neither method throws when the package or the app store is missing.
 */
package garlator.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Helpers for working with other apps on the device.
 */
public abstract class AndroidUtils {

	/**
	 * True when the package manager knows the package.
	 */
	public static boolean isAppInstalled(String packageName, Context context) {
		try {
			// Flags 0 asks for no extra package details; only whether NameNotFoundException is
			// thrown matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the package's page in the app store. Without an app store it only logs a warning.
	 */
	public static void goToAppInMarket(String packageName, Context context) {
		// Whichever installed app store handles the market: scheme receives the intent.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// The context may be an application context, which needs a new task to start an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtils.logWarning(AndroidUtils.class, "No app store to show " + packageName);
		}
	}

}
