/*
 * Checks that the two Setting choices change what a scan does. By default the camera button opens
 * the in-app CameraInterface. After the external-camera and border-detection boxes are ticked, it
 * sends ACTION_IMAGE_CAPTURE, and RotateImage keeps the full frame of the returned picture. The
 * ticks are then read back from a new Setting screen. Shared setup comes from ScreenFlowBase, and
 * MediaStandIn is registered under the media-store authority so the app's media queries and calls
 * reach it.
 */
package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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

		// Registered under MediaStore.AUTHORITY so the app's media-store lookups reach
		// MediaStandIn; galleryPicture stays null, so its queries find nothing.
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);

		Activity startScan = Robolectric.buildActivity(StartScan.class).setup().get();
		startScan.findViewById(R.id.cameraButton).performClick();
		assertEquals(CameraInterface.class.getName(),
				shadowOf(startScan).getNextStartedActivityForResult().intent.getComponent().getClassName());

		Activity setting = Robolectric.buildActivity(Setting.class).setup().get();
		CheckBox external = (CheckBox) setting.findViewById(R.id.useExternalCameraApp);
		CheckBox borderDetectionOff = (CheckBox) setting.findViewById(R.id.autoBorderDetection);
		// Both boxes start clear, which are the defaults this test then changes.
		assertFalse(external.isChecked() || borderDetectionOff.isChecked());
		external.performClick();
		borderDetectionOff.performClick();
		// The box with id autoBorderDetection turns detection off when ticked, as Util reports
		// right after the click.
		assertTrue(Util.isAutoBorderDetectionDisabled());

		// A new StartScan is built so that it reads the changed setting.
		startScan = Robolectric.buildActivity(StartScan.class).setup().get();
		startScan.findViewById(R.id.cameraButton).performClick();
		Intent capture = shadowOf(startScan).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera app's part: the light page at the Uri it was given; RotateImage keeps the whole frame
		writePicture(capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath(), false);
		// receiveResult matches the request by the same intent, so StartScan sees RESULT_OK for
		// its capture.
		shadowOf(startScan).receiveResult(capture, Activity.RESULT_OK, new Intent());
		Activity rotate = Robolectric.buildActivity(RotateImage.class, shadowOf(startScan).getNextStartedActivity()).setup().get();
		// The whole frame is kept, even though the page lies at 20%..80% by 10%..90% of the
		// picture.
		assertEquals("[[0.0, 0.0], [1.0, 0.0], [1.0, 1.0], [0.0, 1.0]]", Arrays.deepToString(awaitCorners(rotate)));
		// the choices show again when Setting reopens
		setting = Robolectric.buildActivity(Setting.class).setup().get();
		assertTrue(((CheckBox) setting.findViewById(R.id.useExternalCameraApp)).isChecked());
		assertTrue(((CheckBox) setting.findViewById(R.id.autoBorderDetection)).isChecked());
	}
}
