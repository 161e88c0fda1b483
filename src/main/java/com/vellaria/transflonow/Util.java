/*
 * Static helpers for dialogs, stored settings, build checks and calls to the service at
 * ConstantInfo.URL. Settings are kept in two places. The appSettings table is read by
 * getAppSetting, which opens and closes its own database connection on every call, and is written
 * by updateCameraConfig on a database the caller supplies. The "tfnpref" shared preferences are
 * always reached through the application context, except for putSharedPreferenceAsDate. The
 * service calls open their connection through openConnection and add Basic authentication from
 * generateHeader. They turn a refused reply into text through
 * extractErrorMessageFromHttpConnection and getWcfString.
 */
package com.vellaria.transflonow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;

import com.mellaren.metadata.ParserGetConfiq;
import com.mellaren.metadata.XMLUtils;
import com.vellaria.model.SendRegistrationModel;
import com.vellaria.util.json.JsonHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Static helpers shared by the screens: the app folder, dialogs, settings kept in appSettings
 * and in the "tfnpref" preferences, build checks, and the calls to the service under
 * ConstantInfo.URL.
 */
public class Util
{
	// build type of this build, as in ConstantInfo.ROOTURLConfig
	private static final String BUILD_TYPE = "release";
	/**
	 * Name of the preferences file shared by every get and put helper below; readers and writers
	 * must also agree on each key.
	 */
	private static final String PREFERENCES = "tfnpref";
	private static final String APP_FOLDER = "TransfloMobile";

	/**
	 * The app's folder on external storage, created when missing. Its path must not contain
	 * "temp", because only paths containing "temp" are deleted as work files.
	 */
	public static File getAppPath()
	{
		File path = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
		if (!path.exists())
		{
			path.mkdirs();
		}
		return path;
	}

	/**
	 * Nothing is shown until the Runnable runs, so a background thread can hand it to the main
	 * thread, for example through runOnUiThread.
	 */
	public static Runnable showAlert(final String msg, final Activity activity)
	{
		return new Runnable() {
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle("Alert");
				alertDialog.setMessage(msg);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
			}
		};
	}

	/**
	 * Shows the dialog at once, so this must be called on the main thread.
	 */
	public static void showNotice(String msg, Activity activity)
	{
		AlertDialog.Builder noticeBuilder = new AlertDialog.Builder(activity);
		noticeBuilder.setTitle("Notice");
		noticeBuilder.setMessage(msg);
		noticeBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noticeBuilder.create().show();
	}

	/**
	 * Nothing else creates appSettings: LauncherClass calls this on every start, so new and
	 * upgraded installs have the table.
	 */
	public static void createAppSettingsTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS appSettings (name TEXT, value TEXT)");
	}

	public static boolean isConfiguredToUseExternalCamera()
	{
		// Gives false when no row exists, because the constant's equals never matches the null
		// that getAppSetting returns then.
		return ConstantInfo.CAMERA_EXTERNAL.equals(getAppSetting(ConstantInfo.CAMERA_TO_USE_SETTING_NAME));
	}

	/**
	 * Replaces the stored camera choice on the caller's open database, which stays open.
	 */
	public static void updateCameraConfig(SQLiteDatabase db, boolean useExternal)
	{
		// The table is created first so that the DELETE does not fail on a database made before
		// the table existed.
		createAppSettingsTable(db);
		// Deleting and then inserting leaves exactly one row for the name, whatever was stored
		// before.
		db.execSQL("DELETE FROM appSettings WHERE name = ?", new Object[]{ConstantInfo.CAMERA_TO_USE_SETTING_NAME});
		db.execSQL("INSERT INTO appSettings (name, value) VALUES (?, ?)",
				new Object[]{ConstantInfo.CAMERA_TO_USE_SETTING_NAME, useExternal ? ConstantInfo.CAMERA_EXTERNAL : ConstantInfo.CAMERA_INTERNAL});
	}

	public static boolean isAutoBorderDetectionDisabled()
	{
		// Gives true only when the stored value equals ConstantInfo.CHECKED; a missing row gives
		// false.
		return ConstantInfo.CHECKED.equals(getAppSetting(ConstantInfo.AUTO_BORDER_DETECTION_DISABLED_SETTING_NAME));
	}

	/**
	 * The last row under the name wins, as in Scan.isCameraConfigDecided. Null when there is no
	 * row or no table.
	 */
	private static String getAppSetting(String name)
	{
		String value = null;
		Cursor cursor = null;
		// CREATE_IF_NECESSARY makes an empty database when none exists; the query then throws on
		// the missing table, and the catch leaves value null.
		SQLiteDatabase db = TransfloApplication.getAppContext().openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try
		{
			cursor = db.rawQuery("SELECT value FROM appSettings WHERE name = ?", new String[]{name});
			// Every row is read instead of only the first, so the last row's value is the one
			// returned.
			while (cursor.moveToNext())
			{
				value = cursor.getString(0);
			}
		}
		catch (Exception e)
		{
			System.out.println("SELECT value from appSettings error::: " + e.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
		}
		return value;
	}

	/**
	 * Marks which test server is in use; the production URL, or any other, leaves the text as
	 * it is. The marker is not added twice.
	 */
	public static String getStringWithServerIdentifier(String text)
	{
		String identifier = "";
		if (ConstantInfo.ROOTURL.equals(ConstantInfo.ROOTURLDEV))
			identifier = " (DEV)";
		else if (ConstantInfo.ROOTURL.equals(ConstantInfo.ROOTURLQA1))
			identifier = " (QA1)";
		else if (ConstantInfo.ROOTURL.equals(ConstantInfo.ROOTURLQA2))
			identifier = " (QA2)";
		// For example, with ROOTURL equal to ROOTURLQA1, "Login" becomes "Login (QA1)", and
		// passing "Login (QA1)" in again returns it unchanged.
		if (text.endsWith(identifier))
			return text;
		return text + identifier;
	}

	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static int getSharedPreferenceAsInteger(String key, int defaultValue)
	{
		// Returns defaultValue when the key has never been stored.
		return getPreferences(TransfloApplication.getAppContext()).getInt(key, defaultValue);
	}

	public static void putSharedPreferenceAsInteger(String key, int value)
	{
		// commit() writes to storage before it returns; its success flag is not checked.
		getPreferences(TransfloApplication.getAppContext()).edit().putInt(key, value).commit();
	}

	public static boolean getSharedPreferenceAsBoolean(String key, boolean defaultValue)
	{
		return getPreferences(TransfloApplication.getAppContext()).getBoolean(key, defaultValue);
	}

	public static void putSharedPreferenceAsBoolean(String key, boolean value)
	{
		getPreferences(TransfloApplication.getAppContext()).edit().putBoolean(key, value).commit();
	}

	public static void putSharedPreferenceAsDate(Context context, String key, Date date)
	{
		// The date is stored as milliseconds since the epoch, so it must be read back with
		// getLong; a null date throws NullPointerException at getTime.
		getPreferences(context).edit().putLong(key, date.getTime()).commit();
	}

	/**
	 * Drops every character that is not a letter, a digit or a space.
	 */
	public static InputFilter getLetterOrDigitOrSpaceInputFilter()
	{
		return new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++)
				{
					char c = source.charAt(i);
					// For example, pasting "AB-12" keeps "AB12", and the filter returns that in
					// place of the source.
					if (Character.isLetterOrDigit(c) || c == ' ')
						kept.append(c);
				}
				// null keeps the source unchanged
				return (kept.length() == end - start) ? null : kept;
			}
		};
	}

	public static String getDeviceType()
	{
		return "Android";
	}

	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static boolean isDevBuild()
	{
		// With BUILD_TYPE set to "release", both this check and IsDevOrQABuild return false.
		return "debug".equals(BUILD_TYPE);
	}

	public static boolean IsDevOrQABuild()
	{
		return "debug".equals(BUILD_TYPE) || "qa".equals(BUILD_TYPE);
	}

	public static void copyFile(String srcPath, String dstPath)
	{
		try
		{
			// Overwrites dstPath when it exists. A failure is logged and not thrown, so the caller
			// gets no signal of it.
			FileUtils.copyFile(new File(srcPath), new File(dstPath));
		}
		catch (IOException e)
		{
			ConstantInfo.writeLogInfo(e.getMessage() + "::: error in copying file :::" + srcPath);
		}
	}

	/**
	 * Basic authentication with the account's credentials; the service needs nothing else in
	 * the header.
	 */
	public String generateHeader(String version, String instanceId, String password, String email) throws Exception
	{
		String credentials = email + ":" + password;
		// For example, email "a@b" and password "pw" give "Basic " followed by the Base64 of
		// "a@b:pw"; NO_WRAP keeps the value on one header line.
		return "Basic " + android.util.Base64.encodeToString(credentials.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
	}

	/**
	 * Asks the service for the configuration. True only on 200, after ParserGetConfiq has been
	 * filled from the reply.
	 */
	public boolean getConfiqMethod(String appVersion, String instanceId, String email, String password) throws Exception
	{
		// A null instanceId falls back to the stored ConstantInfo.Instance_id.
		if (instanceId == null)
			instanceId = ConstantInfo.Instance_id;
		// Both query values are URL-encoded; a null appVersion is sent as the text "null" by
		// String.valueOf.
		HttpURLConnection conn = openConnection(ConstantInfo.URL + "getconfig?instanceId=" + URLEncoder.encode(instanceId, "UTF-8")
				+ "&version=" + URLEncoder.encode(String.valueOf(appVersion), "UTF-8"));
		try
		{
			// Request headers must be set before getResponseCode, because that call sends the
			// request.
			conn.setRequestProperty("Authorization", generateHeader(appVersion, instanceId, password, email));
			// Any status other than 200 is logged with the service's message and returns false.
			// Connection errors are not caught and reach the caller as IOException.
			if (conn.getResponseCode() != 200)
			{
				ConstantInfo.writeLogInfo("\n" + new Date().toGMTString() + " getconfig refused: " + extractErrorMessageFromHttpConnection(conn));
				return false;
			}
			String reply = IOUtils.toString(conn.getInputStream(), "UTF-8");
			new ParserGetConfiq().parser(reply);
			return true;
		}
		finally
		{
			// Runs on every return path and every exception path.
			conn.disconnect();
		}
	}

	/**
	 * Returns the account's password. Null when the service cannot be reached; a refusal throws
	 * an Exception carrying the service's message.
	 */
	public String sendRegistration(SendRegistrationModel model, String email, String password, String version, String instanceId, String defaultRecipient) throws Exception
	{
		// The device fields are written into the caller's model before serialising, so the
		// caller's object is changed too.
		model.setDeviceType(getDeviceType());
		model.setDeviceOsVersion(getOsVersion());
		model.setDefaultRecipient(defaultRecipient);
		String body = new JsonHandler<SendRegistrationModel>().toJsonString(model);

		HttpURLConnection conn = null;
		String message;
		try
		{
			conn = openConnection(ConstantInfo.URL + "register");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			// Without a password the request is sent with no Authorization header.
			if (password != null)
				conn.setRequestProperty("Authorization", generateHeader(version, instanceId, password, email));
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// getResponseCode sends the body written above; on 200 the WCF string reply holds the
			// password that is returned.
			if (conn.getResponseCode() == 200)
				return getWcfString(IOUtils.toString(conn.getInputStream(), "UTF-8"));
			// The message is read before finally disconnects, and the exception is thrown only
			// after that.
			message = extractErrorMessageFromHttpConnection(conn);
		}
		catch (IOException e)
		{
			// Covers an unreachable server, timeouts, and I/O errors while writing, reading or
			// extracting the error message; all of them give null instead of an exception.
			ConstantInfo.writeLogInfo("\n" + new Date().toGMTString() + " register failed: " + e.getMessage());
			return null;
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		throw new Exception(message);
	}

	/**
	 * The service's message from an error reply, or the status line's message when the body
	 * holds none.
	 */
	public static String extractErrorMessageFromHttpConnection(HttpURLConnection conn) throws Exception
	{
		String message = null;
		// Null when the reply has no error body.
		InputStream errorStream = conn.getErrorStream();
		if (errorStream != null)
		{
			try
			{
				message = getWcfString(IOUtils.toString(errorStream, "UTF-8"));
			}
			catch (Exception e)
			{
				System.out.println("error reply is not a WCF string: " + e.getMessage());
			}
			finally
			{
				errorStream.close();
			}
		}
		// For example, a 401 reply with an empty body yields the status line's text, such as
		// "Unauthorized".
		if (message == null || message.trim().length() == 0)
			message = conn.getResponseMessage();
		return message;
	}

	private static HttpURLConnection openConnection(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 60 s to read. A timeout throws SocketTimeoutException, an
		// IOException, which sendRegistration turns into null.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		return conn;
	}

	/**
	 * The text of a WCF string reply, unescaped.
	 */
	private static String getWcfString(String reply) throws Exception
	{
		// For example, "<string>abc</string>" gives "abc".
		return XMLUtils.createDocument(reply).getDocumentElement().getTextContent();
	}
}
