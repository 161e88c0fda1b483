/*
 * Checks InstallAppPreference with a subclass that names a target package. A click while the
 * package is missing opens its store page. Once the package manager knows the package, a click
 * disables the row, shows a toast and starts nothing. The second test checks that re-enabling the
 * row after it was shown disabled brings back the original summary.
 */
package garlator.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.FrameLayout;

import garlator.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallAppPreferenceTest {

	static class ScannerPreference extends InstallAppPreference {
		ScannerPreference(Application app) {
			// An empty attribute set, so only the preference's defaults apply.
			super(app, Robolectric.buildAttributeSet().build());
		}

		@Override
		protected String getTargetAppPackageName() {
			return "com.example.scanner";
		}
	}

	@Test
	public void clickSendsAMissingAppToItsStorePageAndDisablesOnceInstalled() {
		Application app = RuntimeEnvironment.getApplication();
		ScannerPreference preference = new ScannerPreference(app);

		preference.onClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from getTargetAppPackageName.
		assertEquals("market://details?id=com.example.scanner", store.getDataString());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.scanner";
		// Registering the package with the shadow package manager makes it count as installed.
		shadowOf(app.getPackageManager()).installPackage(installed);
		preference.onClick();
		assertFalse(preference.isEnabled());
		assertEquals(app.getString(R.string.actionPreference_disabledLabel), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void enablingAgainRestoresTheSummaryShownBeforeTheRowWasDisabled() {
		Application app = RuntimeEnvironment.getApplication();
		ScannerPreference preference = new ScannerPreference(app);
		preference.setSummary("Opens the scanner");
		FrameLayout row = new FrameLayout(app);

		// The row is bound before and after disabling, so the disabled state gets its chance to
		// change what the row shows; the summary must still come back on enable.
		preference.getView(null, row);
		preference.setEnabled(false);
		preference.getView(null, row);
		preference.setEnabled(true);
		assertEquals("Opens the scanner", preference.getSummary());
	}
}
