/*
 * Robolectric test that starts the first screen, takes the tracking-service intent it sends, and
 * drives the service with a simulated GPS reading fast enough to raise the motion dialog. Each
 * dialog button is pressed in turn. The test then checks the passenger flag in
 * MotionDetectionSettings and whether monitoring is started again. The two rounds must run in this
 * order, because the restart intent from the first round drives the second.
 */
package com.vellaria.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.vellaria.transflonow.LicenceAgreement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MotionSafeguardTest {

	private Application app;
	private LocationManager locationManager;

	/** Runs the service on the intent the screen sent, feeds it a GPS reading above the threshold and returns the dialog shown. */
	private AlertDialog driveWith(Intent startMonitoring) {
		assertEquals(TrackingService.ACTION_START_MONITORING, startMonitoring.getAction());
		// startCommand(0, 1) passes no flags and start id 1; the service's looper is then idled so
		// that the work it posted runs.
		TrackingService service = Robolectric.buildService(TrackingService.class, startMonitoring).create().startCommand(0, 1).get();
		shadowOf(service.looper).idle();
		Location reading = new Location(LocationManager.GPS_PROVIDER);
		reading.setLatitude(30.3);
		reading.setLongitude(-81.6);
		reading.setTime(System.currentTimeMillis());
		// 3 m/s is 6.7 mph: above the 5 mph threshold, below 5 m/s.
		reading.setSpeed(3f);
		// simulateLocation delivers the reading to listeners registered with the shadow location
		// manager.
		shadowOf(locationManager).simulateLocation(reading);
		shadowOf(service.looper).idle();
		// The dialog is shown through the main looper, which must also be idled before the latest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void fastReadingsRaiseMotionDetectedAndTheButtonsDoWhatTheyStand() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// setup runs the screen through resume; its start-up is what sends the monitoring intent
		// taken on the next line.
		Robolectric.buildActivity(LicenceAgreement.class).setup();

		AlertDialog alert = driveWith(shadowOf(app).getNextStartedService());
		assertEquals("Motion Detected!", shadowOf(alert).getTitle().toString());
		// Clicks are handled through the main looper, hence the idle before the settings are
		// checked.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Ok: not a passenger, and monitoring starts again.
		assertFalse(MotionDetectionSettings.getInstance().isPassenger());
		// getNextStartedService also removes the intent from Robolectric's queue, so the final
		// assertNull sees only starts made after this point.
		Intent restart = shadowOf(app).getNextStartedService();

		alert = driveWith(restart);
		assertEquals("Motion Detected!", shadowOf(alert).getTitle().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Passenger: readings are ignored for the passenger window, and monitoring is not restarted.
		assertTrue(MotionDetectionSettings.getInstance().isPassenger());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
