/*
 * Runs once per launch with no layout. VIEW intent data goes to SchemeHandler, and checkUpgrade
 * sets upgraded. The database then gets appSettings and is asked about the licence. Register or
 * LicenceAgreement starts and this activity finishes, so Back never returns here.
 */
package com.vellaria.transflonow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

/**
 * The launcher screen. It has no layout: it takes any integration data from a VIEW intent,
 * notes an upgrade, makes sure appSettings exists, sends the user on and finishes.
 */
public class LauncherClass extends Activity
{
	/**
	 * Set when the version differs from the one last run. Scan reads and clears it from a worker
	 * thread.
	 */
	public static volatile boolean upgraded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Uri data = getIntent().getData();
		// A plain launcher start carries no data and leaves SchemeHandler as it was.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && data != null)
		{
			SchemeHandler.setSchemeData(data);
		}

		checkUpgrade();

		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		boolean licenceAccepted;
		try
		{
			Util.createAppSettingsTable(db);
			licenceAccepted = isLicenceAccepted(db);
		}
		finally
		{
			// Closed before the next screen starts, after both steps that need it.
			db.close();
		}

		// Register forwards to Scan by itself once an email is stored.
		Intent intent = new Intent(this, licenceAccepted ? Register.class : LicenceAgreement.class);
		startActivity(intent);
		finish();
	}

	private void checkUpgrade()
	{
		String version = "";
		try
		{
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			System.out.println("error in finding version of application ");
		}
		SharedPreferences prefs = getSharedPreferences("tfnpref", MODE_PRIVATE);
		// String.valueOf turns a null versionName into "null", so equals never sees null. A first
		// install has no stored value and also counts as an upgrade.
		if (!String.valueOf(version).equals(prefs.getString("lastRunVersion", null)))
		{
			upgraded = true;
			// commit writes synchronously, so the stored version is in place before the next
			// screen opens.
			prefs.edit().putString("lastRunVersion", String.valueOf(version)).commit();
		}
	}

	/**
	 * LicenceAgreement adds a registerInfo row only when the licence is accepted, so the licence
	 * counts as accepted once that table holds a row.
	 */
	private boolean isLicenceAccepted(SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("SELECT count(*) FROM registerInfo", null);
			// An empty cursor also gives false.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		}
		catch (Exception e)
		{
			// No table yet: the licence screen has never been accepted.
			return false;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
}
