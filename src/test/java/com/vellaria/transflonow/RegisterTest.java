/*
 * Drives the Register screen under Robolectric with external storage marked mounted. It first
 * checks that the popup offers the companion app and that its positive button starts the store
 * intent. It then clicks the register button and polls the main looper until the no-connection
 * alert appears.
 */
package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void popupOffersTheCompanionAppAndTheButtonChecksTheConnection() throws Exception {
		// Storage is set to mounted before the activity is built, so setup runs with external
		// storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Register register = Robolectric.buildActivity(Register.class).setup().get();

		// The companion app is not installed, so the popup offers its store page.
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(register.getString(R.string.migration_popup_install_app), shadowOf(popup).getMessage().toString());
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining the main looper runs the work the click posted before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MigrationHelper.getIntentToOpenAppStore().getData(), shadowOf(register).getNextStartedActivity().getData());

		// No connection here: the check ends in the alert.
		register.findViewById(R.id.RegButton).performClick();
		String expected = "Internet Connection is Required. Don't proceed if you are driving.";
		String shown = null;
		// The connection check ends asynchronously, so this sleeps 100 ms and drains the looper up
		// to 300 times, about 30 seconds, until the latest alert carries the expected text.
		for (int i = 0; i < 300 && !expected.equals(shown); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
			// The latest dialog may have no message yet, so a null message is kept as null instead
			// of being converted.
			shown = message == null ? null : message.toString();
		}
		assertEquals(expected, shown);
	}
}
