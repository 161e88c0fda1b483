/*
 * Sets up each screen-flow test. Before each test it starts a MobileServiceStandIn, points the
 * app's ConstantInfo URLs at it, mounts external storage with free space, and clicks through
 * LicenceAgreement so the database exists. After each test it stops the service and resets a
 * static flag. Subclasses then drive activities with the await helpers, which pump the main looper
 * and sleep so that results posted back from worker threads get handled. writePicture makes JPEG
 * test pages, and MediaStandIn answers media-store queries and calls once a test registers it.
 */
package com.vellaria.transflonow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.vellaria.ImageEditView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import standin.MobileServiceStandIn;

/** Device, service stand-in and database set up as the app's screens expect them. */
public abstract class ScreenFlowBase {

	/**
	 * Created for each test in startService and stopped in stopService; protected so subclasses
	 * can reach the running service between the two.
	 */
	protected MobileServiceStandIn service;

	@Before
	public void startService() throws Exception {
		service = new MobileServiceStandIn(0).start();
		// The URLs are static fields, so they are set again for each test to follow the service
		// just started.
		ConstantInfo.ROOTURL = service.rootUrl();
		ConstantInfo.URL = service.serviceUrl();
		ConstantInfo.MIGRATION_URL = service.migrationUrl();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage with 100000 total, free and available blocks for its directory gives the
		// app's storage checks a device with space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Accepting the licence creates the tables and the registerInfo row.
		Activity licence = Robolectric.buildActivity(LicenceAgreement.class).setup().get();
		licence.findViewById(R.id.accept).performClick();
		// Takes the licence screen's forward start off the queue, so a test's first awaitStarted
		// or getNextStartedActivity does not see it.
		shadowOf(licence).getNextStartedActivity();
	}

	@After
	public void stopService() {
		service.stop();
		// RecipientInfo.fromWhere is static, so it is put back to false for the next test.
		RecipientInfo.fromWhere = false;
	}

	protected static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Runs the main looper until the activity starts another one (worker threads post back). */
	protected static Intent awaitStarted(Activity activity) throws InterruptedException {
		// At most 300 rounds of 50 ms each, about 15 seconds, before giving up.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent it returns, so each start is reported only
			// once.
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
			// ProgressDialog is itself an AlertDialog, so it is excluded by type; a missing or
			// closed dialog means the wait goes on.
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
		// Clearing the recorded alerts after dismissing keeps a later wait or check from finding
		// this one.
		ShadowAlertDialog.reset();
	}

	/** Runs the main looper until RotateImage has loaded its picture (its progress dialog closes); returns the corners shown. */
	protected static float[][] awaitCorners(Activity rotate) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The latest dialog is taken to be RotateImage's progress dialog, so one must have
			// been shown before this is called.
			if (!ShadowDialog.getLatestDialog().isShowing())
				return ((ImageEditView) rotate.findViewById(R.id.iv_photo)).getOffsetPoints();
			Thread.sleep(50);
		}
		throw new AssertionError("RotateImage did not finish loading its picture");
	}

	/** A light page (20%..80% across, 10%..90% down) with dark lines of text on a dark table, as a 600x800 JPEG; blurred if asked. */
	protected static void writePicture(String path, boolean blurred) throws Exception {
		Bitmap picture = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		// The background is drawn first, then the page rectangle 120..480 by 80..720, which is
		// 20%..80% of 600 and 10%..90% of 800.
		canvas.drawColor(Color.rgb(45, 40, 38));
		Paint paint = new Paint();
		paint.setColor(Color.rgb(236, 234, 228));
		canvas.drawRect(120, 80, 480, 720, paint);
		paint.setColor(Color.rgb(40, 40, 50));
		for (int y = 120; y < 640; y += 24) {
			// Rows are 6 px tall, every 24 px from y 120 to 624, 22 in all; the right end 450 -
			// (y*7) mod 120 varies their length, e.g. y 120 gives 450 and y 144 gives 402.
			canvas.drawRect(150, y, 450 - (y * 7) % 120, y + 6, paint);
		}
		// a faint line, fading out to the right: each darkness level turns a different length of it black
		paint.setShader(new LinearGradient(150, 0, 450, 0, Color.rgb(170, 170, 170), Color.rgb(236, 234, 228),
				Shader.TileMode.CLAMP));
		// The gradient runs from grey at x 150 to the page colour at x 450 and clamps beyond that,
		// so the line fades into the page.
		canvas.drawRect(150, 690, 450, 696, paint);
		if (blurred) {
			// Shrinking by 15 to 40x53 and scaling back up with filtering smears every edge over
			// about 15 px.
			picture = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(picture, 40, 53, true), 600, 800, true);
		}
		FileOutputStream out = new FileOutputStream(path);
		// JPEG at quality 90; the path must be writable, because FileOutputStream creates the file
		// there.
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * A stand-in for the device's media store (register it with Robolectric.setupContentProvider): every query finds
	 * only galleryPicture, upright (nothing while it is null); files handed to the camera are "scanned" as they are.
	 */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Package-private so tests in this package can point it at a picture; while it is null,
		 * queries give empty cursors.
		 */
		String galleryPicture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The cursor carries exactly the requested columns, and adding by column name skips
			// any column not in the projection.
			MatrixCursor rows = new MatrixCursor(projection);
			if (galleryPicture != null)
				rows.newRow().add(MediaStore.Images.Media.DATA, galleryPicture).add(MediaStore.Images.ImageColumns.ORIENTATION, 0);
			return rows;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is used as a file path, and the Uri returned in EXTRA_STREAM points at that same
			// file.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
