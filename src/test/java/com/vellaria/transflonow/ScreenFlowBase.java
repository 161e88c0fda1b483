package com.vellaria.transflonow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.MobileServiceStandIn;

/** Device, service stand-in and database set up as the app's screens expect them. */
abstract class ScreenFlowBase {

	protected MobileServiceStandIn service;

	@Before
	public void startService() throws Exception {
		service = new MobileServiceStandIn(0).start();
		ConstantInfo.ROOTURL = service.rootUrl();
		ConstantInfo.URL = service.serviceUrl();
		ConstantInfo.MIGRATION_URL = service.migrationUrl();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Accepting the licence creates the tables and the registerInfo row.
		Activity licence = Robolectric.buildActivity(LicenceAgreement.class).setup().get();
		licence.findViewById(R.id.accept).performClick();
		shadowOf(licence).getNextStartedActivity();
	}

	@After
	public void stopService() {
		service.stop();
		RecipientInfo.fromWhere = false;
	}

	protected static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Runs the main looper until the activity starts another one (worker threads post back). */
	protected static Intent awaitStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started by " + activity.getClass().getSimpleName());
	}

	/** Runs the main looper until an alert (not a progress dialog) shows; returns its message. */
	protected static String awaitAlert() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing() && !(d instanceof ProgressDialog))
				return shadowOf((android.app.AlertDialog) d).getMessage().toString();
			Thread.sleep(50);
		}
		throw new AssertionError("no alert shown");
	}

	protected static void dismissAlerts() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null)
			d.dismiss();
		ShadowAlertDialog.reset();
	}
}
