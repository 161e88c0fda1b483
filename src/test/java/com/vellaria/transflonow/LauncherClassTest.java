/*
 * Checks how LauncherClass routes an app start. With the licence not accepted it starts
 * LicenceAgreement; once accepted and with no person stored it starts Register. With a person
 * stored, a scan link's recipient and load reach Scan's offer dialog through Register. The link
 * data is held in static SchemeHandler state, which the @After method clears. The second test
 * expects a link without a recipient id to drop the fields kept from an earlier link.
 */
package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherClassTest {

	@After
	public void clearSchemeData() {
		SchemeHandler.clearData();
	}

	/**
	 * Every launch must finish LauncherClass at once; the helper returns the one screen it
	 * started.
	 */
	private Intent launch(Intent intent) {
		LauncherClass launcher = Robolectric.buildActivity(LauncherClass.class, intent).setup().get();
		assertTrue(launcher.isFinishing());
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void startGoesToLicenceThenRegisterThenScanWithTheIntegrationData() {
		// External storage is mounted first, as the licence and registration steps expect.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

		Intent next = launch(main);
		assertEquals(LicenceAgreement.class.getName(), next.getComponent().getClassName());
		LicenceAgreement licence = Robolectric.buildActivity(LicenceAgreement.class, next).setup().get();
		// Accepting creates the database, so the next launch no longer shows the licence.
		licence.findViewById(R.id.accept).performClick();

		// The same launcher intent now leads to Register because no personInfo row exists yet.
		assertEquals(Register.class.getName(), launch(main).getComponent().getClassName());

		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		// One personInfo row with an email is enough for Register to forward straight to Scan.
		db.execSQL("INSERT INTO personInfo (email) VALUES (?)", new Object[]{"driver@example.com"});
		db.close();
		// The link's recipientid and loadnumber values are kept and passed on to Scan.
		next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("transflonow://scan?recipientid=R100&loadnumber=L7")));
		Register register = Robolectric.buildActivity(Register.class, next).setup().get();
		next = shadowOf(register).getNextStartedActivity();
		assertEquals(Scan.class.getName(), next.getComponent().getClassName());

		Robolectric.buildActivity(Scan.class, next).setup();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Scan builds the offer from the kept link, with recipient R100 and load L7 placed into
		// the sentence.
		assertEquals("You were attempting to scan documents for recipient ID R100 (Load L7). Do you want to do that now?",
				shadowOf(offer).getMessage().toString());
	}

	@Test
	public void aLinkWithoutRecipientKeepsNoFieldsOfTheLinkBefore() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("transflonow://scan?recipientid=R100&TruckNumber=T1")));
		// A link with a recipient id keeps its other query values as fields.
		assertTrue(SchemeHandler.hasFields());
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("transflonow://scan?loadnumber=L8")));
		// The second link has no recipientid, so TruckNumber from the first link must be gone.
		assertFalse(SchemeHandler.hasFields());
	}
}
