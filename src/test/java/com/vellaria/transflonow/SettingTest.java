package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends ScreenFlowBase {

	@Test
	public void cameraAndBorderDetectionChoicesReachTheScreensThatUseThem() throws Exception {
		// The launcher creates appSettings; a scan needs a stored recipient.
		shadowOf(Robolectric.buildActivity(LauncherClass.class).setup().get()).getNextStartedActivity();
		SQLiteDatabase db = TransfloApplication.getAppContext()
				.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.execSQL("INSERT INTO fleetInfo (fleet_ID, description, recipient_type, Is_defualt, id) VALUES ('1001', 'Blue Ridge Freight', 'Carrier', 1, 0)");
		db.close();

		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);

		Activity startScan = Robolectric.buildActivity(StartScan.class).setup().get();
		startScan.findViewById(R.id.cameraButton).performClick();
		assertEquals(CameraInterface.class.getName(),
				shadowOf(startScan).getNextStartedActivityForResult().intent.getComponent().getClassName());

		Activity setting = Robolectric.buildActivity(Setting.class).setup().get();
		CheckBox external = (CheckBox) setting.findViewById(R.id.useExternalCameraApp);
		CheckBox borderDetectionOff = (CheckBox) setting.findViewById(R.id.autoBorderDetection);
		assertFalse(external.isChecked() || borderDetectionOff.isChecked());
		external.performClick();
		borderDetectionOff.performClick();
		assertTrue(Util.isAutoBorderDetectionDisabled());

		startScan = Robolectric.buildActivity(StartScan.class).setup().get();
		startScan.findViewById(R.id.cameraButton).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
				shadowOf(startScan).getNextStartedActivityForResult().intent.getAction());
		// the choices show again when Setting reopens
		setting = Robolectric.buildActivity(Setting.class).setup().get();
		assertTrue(((CheckBox) setting.findViewById(R.id.useExternalCameraApp)).isChecked());
		assertTrue(((CheckBox) setting.findViewById(R.id.autoBorderDetection)).isChecked());
	}

	/** A stand-in for the device's media store: no images, and files handed to the camera are "scanned" as they are. */
	public static class MediaStandIn extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return new MatrixCursor(projection);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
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
