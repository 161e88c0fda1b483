/*
 * Checks both outcomes of accepting the licence. By default, accepting creates the app database
 * with its seven tables and an unregistered registerInfo row, then opens Register. When started
 * with the "flag" extra, accepting only closes the screen, starts nothing and creates no database.
 * Storage is mounted before each test.
 */
package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenceAgreementTest {

	/**
	 * Mounted external storage is set before every test, so only the licence flow varies.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void acceptingCreatesTheDatabaseAndGoesToRegister() {
		LicenceAgreement licence = Robolectric.buildActivity(LicenceAgreement.class).setup().get();
		licence.findViewById(R.id.accept).performClick();

		assertTrue(licence.isFinishing());
		assertEquals(Register.class.getName(), shadowOf(licence).getNextStartedActivity().getComponent().getClassName());
		SQLiteDatabase db = licence.openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		// All seven tables must exist after one accept, so each one is counted by name in
		// sqlite_master.
		Cursor tables = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN "
				+ "('fleetInfo', 'personInfo', 'registerInfo', 'bitmapInfo', 'doc_type', 'field_def', 'recipientFields')", null);
		tables.moveToFirst();
		assertEquals(7, tables.getInt(0));
		Cursor registration = db.rawQuery("SELECT is_register FROM registerInfo", null);
		assertTrue(registration.moveToFirst());
		// The registerInfo row starts with is_register as the text "false", not as 0 or null.
		assertEquals("false", registration.getString(0));
		tables.close();
		registration.close();
		db.close();
	}

	@Test
	public void withTheFlagAcceptingOnlyCloses() {
		// The "flag" extra marks a visit that only shows the licence again.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LicenceAgreement.class).putExtra("flag", "flag");
		LicenceAgreement licence = Robolectric.buildActivity(LicenceAgreement.class, intent).setup().get();
		licence.findViewById(R.id.accept).performClick();

		assertTrue(licence.isFinishing());
		assertNull(shadowOf(licence).getNextStartedActivity());
		// With the flag, no database file is created, so nothing past the licence has run.
		assertFalse(licence.getDatabasePath(ConstantInfo.databaseName).exists());
	}
}
