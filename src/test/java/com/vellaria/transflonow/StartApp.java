/*
 * Runs the app headless from the command line. It prepares storage and MobileServiceStandIn, then
 * builds LauncherClass with either a launcher intent or a view intent for start.uri. It keeps
 * building whichever activity the current one started, for as long as the current one is
 * finishing. The loop ends at the first screen that stays open or that finishes without starting
 * another; that screen's name and any showing alert message are printed.
 */
package com.vellaria.transflonow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.MobileServiceStandIn;

/**
 * The start (not a test): launches LauncherClass under Robolectric as a launcher would, follows the
 * screens that forward and finish, and prints the screen reached.
 * mvn -q test -Dtest=StartApp [-Dstart.uri='transflomobile://scan?recipientid=1001']
 * It plays the device: external storage mounted with free space; the service is the loopback
 * stand-in (stubs/service).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 2^20 blocks in all, with 2^19 free and available, so half the card is free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		MobileServiceStandIn service = new MobileServiceStandIn(0).start();
		ConstantInfo.ROOTURL = service.rootUrl();
		ConstantInfo.URL = service.serviceUrl();
		ConstantInfo.MIGRATION_URL = service.migrationUrl();
		String uri = System.getProperty("start.uri");
		// An empty property counts as absent, so the launcher intent is used.
		Intent intent = (uri == null || uri.length() == 0)
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		Activity screen = Robolectric.buildActivity(LauncherClass.class, intent).setup().get();
		Intent next;
		// A screen that is finishing but started nothing also ends the loop, and that screen is
		// the one reported.
		while (screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null) {
			// Each screen is built with the exact intent that started it, so extras and data carry
			// over; the cast is the unchecked one the annotation allows.
			screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Screen reached: " + screen.getClass().getSimpleName()
				+ (dialog != null && dialog.isShowing() ? ", showing: " + shadowOf(dialog).getMessage() : ""));
		service.stop();
	}
}
