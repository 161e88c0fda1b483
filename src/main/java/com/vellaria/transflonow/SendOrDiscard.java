/*
 * Lets the user either upload the pages waiting in the app's ready directory or discard them.
 * Sending runs in AsyncTaskSendBatch, off the UI thread. It builds BatchInfo.xml from database
 * rows, the stored device id, the static FieldValue lists and a location, zips the batch into a
 * timestamped file, posts it as multipart form data, and reads a confirmation number from the
 * reply. On success the stored data is cleaned up and SuccessfullySubmit opens with that number;
 * on failure a retry repeats the whole packaging and upload. The background task writes confNum,
 * responseCode, responseErrorMessage and file_Names, and onPostExecute reads them, while transId
 * stays the same across retries until postSendAction resets it.
 */
package com.vellaria.transflonow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.metadata.DeleteData;
import com.mellaren.metadata.ImagePoints;
import com.vellaria.location.MotionDetectionSettings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

/**
 * Provides the send or discard activity. This activity provides the send and discard button along with the confirmation button if needed.
 * After sending and getting a successful response, the confirmation number is passed on and the send button changes to the confirmation button
 *
 */
public class SendOrDiscard extends MotionAwareActivity {
	private ImageView back;
	private Button send;
	private Button getConf;
	private Button discard;
	/**
	 * Filled in writeBatchInfo with one entry per bitmapInfo row; only its size is used, to emit
	 * one Page element per row.
	 */
	private ArrayList<ImagePoints> img_location;

	/**
	 * Set by the background task, where an empty string means the upload failed; passed on to
	 * SuccessfullySubmit as the confNumber extra.
	 */
	private String confNum = "";

	private String driverId;
	private String recipient_Type;
	private String email;
	private String password;

	/**
	 * Joins key and value in the entries createXml builds and splits them again in writeBatchInfo;
	 * split treats it as a regex, and it holds only letters and a space, so it matches literally.
	 */
	private String spliter = "tranfloNow Splitter";
	private String fleet_Id;
	private String fleet_Name;
	private String unique_instance_id;
	private double lat = 0;
	private double lng = 0;

	/**
	 * Listing of the ready directory; its length becomes PageCount and decides whether anything is
	 * zipped; stays null if the directory does not exist.
	 */
	private File[] file_Names;
	/**
	 * Chosen once per activity instance, so a retry writes the same zip path and packageBatch
	 * deletes the old file first.
	 */
	private String fileName;

	private String transId = "";

	/**
	 * Defaults to OK and is reset at the start of each upload, so a failure before any response
	 * never triggers the forbidden notice in onPostExecute.
	 */
	private int responseCode = HttpURLConnection.HTTP_OK;
	private String responseErrorMessage = "";

	private Handler handler;
	private ProgressDialog MyDialog;
	private LocationManager _LocationManager;
	/**
	 * Screen width, used to make each button three quarters wide, e.g. 480 gives 480 - 120 = 360.
	 */
	private int wid;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, otherwise the platform rejects the title feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_or_discard);
		handler = new Handler();
		SharedPreferences preferences = SendOrDiscard.this.getSharedPreferences(
				"tfnpref", MODE_PRIVATE);
		// May be null if no id was stored; it goes into the XML Id element and into the
		// authorization header.
		unique_instance_id = preferences.getString("unique_ID", null);
		checkLocation();
		// Starts this screen with no transaction id, so the first send makes a new one.
		resetTransactionId();
		WindowManager windowManager = getWindowManager();

		Display display = windowManager.getDefaultDisplay();

		wid = display.getWidth();
		back = (ImageView) findViewById(R.id.backButton);
		send = (Button) findViewById(R.id.sendAll);
		send.setWidth(wid - (wid / 4));
		send.setFocusableInTouchMode(true);
		discard = (Button) findViewById(R.id.discardAll);
		discard.setWidth(wid - (wid / 4));
		getConf = (Button) findViewById(R.id.getConfirmation);
		getConf.setWidth(wid - (wid / 4));
		// The confirmation button stays hidden until an upload returns a confirmation number.
		getConf.setVisibility(View.GONE);
		send.setVisibility(View.VISIBLE);
		discard.setVisibility(View.VISIBLE);

		fileName = Util.getAppPath() + "/" + new Date().getTime() + ".zip";

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView fleetName = (TextView) findViewById(R.id.fleetName);
		// Extras are optional; without them the fleet fields stay null and the label shows the
		// string "null".
		if (getIntent().getExtras() != null) {
			fleet_Id = getIntent().getStringExtra("fleet_Id");
			fleet_Name = getIntent().getStringExtra("fleet_Name");
			recipient_Type = getIntent().getStringExtra("recipient_Type");

		}
		// Fleet id and name are joined with no separator between them.
		fleetName.setText(recipient_Type + ": " + fleet_Id + fleet_Name);
		getConf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				postSendAction();

			}
		});

		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				sendBatch();
			}
		});

		discard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
						SendOrDiscard.this);

				alertBuilder.setTitle("Alert");
				alertBuilder.setMessage("Are you sure you want to discard all pages?");

				// Not cancelable, so only OK or Cancel can close the dialog.
				alertBuilder.setCancelable(false);
				alertBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final ProgressDialog progress = ProgressDialog
										.show(SendOrDiscard.this, "Wait",
												"Discarding...");
								// Cleanup touches the database, shared preferences and files, so
								// it runs on a worker thread while the progress dialog is up.
								new Thread() {

									@Override
									public void run() {
										cleanUp();
										SchemeHandler.clearData();
										Intent i = new Intent(
												SendOrDiscard.this, Scan.class);
										i.putExtra("caller", "SendOrDiscard");
										// CLEAR_TOP brings an existing Scan instance forward and
										// finishes the activities above it, this one included.
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

										startActivity(i);
										finish();
										progress.dismiss();

									}

								}.start();
							}
						});
				alertBuilder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				AlertDialog alert = alertBuilder.create();
				alert.show();
			}
		});

	}

	
	/**
	 * Capture the user geo location, to use the location tagging in the send documents
	 * 
	 */
	private void checkLocation() {
		try {
			_LocationManager = (LocationManager) SendOrDiscard.this
					.getSystemService(Context.LOCATION_SERVICE);
			GeoUpdateHandler ghandler = new GeoUpdateHandler();
			// Uses the passive provider with a 300000 ms (5 minute) minimum interval and no
			// distance limit; the listener is removed in the finally block right after the reads,
			// so it can only get updates in that short window.
			_LocationManager.requestLocationUpdates(
					LocationManager.PASSIVE_PROVIDER, 5 * 60 * 1000, 0, ghandler);
			;
			try {
				// getLastKnownLocation returns null when no fix is cached, and that
				// NullPointerException, or a missing-permission exception, reaches the outer
				// catch.
				lat = _LocationManager.getLastKnownLocation(
						LocationManager.PASSIVE_PROVIDER).getLatitude();
				lng = _LocationManager.getLastKnownLocation(
						LocationManager.PASSIVE_PROVIDER).getLongitude();

			} finally {
				_LocationManager.removeUpdates(ghandler);
			}

		} catch (Exception e) {

			// Both values are reset, even if the latitude had already been read before the
			// longitude failed.
			lat = 0;
			lng = 0;
		}
	}

	/**
	 * Create send object and call execute it to upload the document in the background
	 * 
	 */
	private void sendBatch() {

		// A new task each time, because an AsyncTask instance can run execute only once, and Retry
		// calls this again.
		AsyncTaskSendBatch sendTask = new AsyncTaskSendBatch();
		sendTask.execute();
	}

	/**
	 * Perform the clean up operation to remove the documents and their data from the device
	 * 
	 */
	private void cleanUp() {
		// Clears the entered field values first, then the stored page rows, then temporary work,
		// and finally resets the tab page index.
		clearFieldValue();
		cleanupSqlRecords();

		DeleteData.cleanUpTempWork();
		// clear tab data
		TabHere.pageIndex = 0;

	}

	/**
	 * Delete the records from the bitmap table
	 * 
	 */
	private void cleanupSqlRecords() {
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		// Removes every row, so the page list for the next batch starts empty.
		String query = "DELETE from bitmapInfo ";
		try {
			db.execSQL(query);
		} catch (Exception e) {
			// Failures such as a missing table are printed and ignored; the database is still
			// closed in finally.
			System.out.println("dataBase not found:8");
		} finally {
			db.close();
		}
	}

	/**
	 * Get the user name and password from database to use for authentication
	 * 
	 */
	private void getEmailAddress() {
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Columns are matched by name below, so their order in the query does not matter. If no
		// row matches, email and password keep their earlier values, null at first.
		String query = "SELECT email , password from personInfo WHERE id = 1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (cursor.getColumnName(i).equals("email")) {
						email = cursor.getString(i);
					}
					if (cursor.getColumnName(i).equals("password")) {
						password = cursor.getString(i);
					}
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			System.out.println("dataBase not found::::::7777777777777777777");
		} finally {
			db.close();
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Crate the xml file with its complete meta data 
	 * 
	 */
	private void createXml() throws Exception {
		// These three lookups must come before the table is built, because its entries read email,
		// file_Names and driverId.
		getEmailAddress();

		getAcquiredImages();

		selectDriverId();

		// Strips every space and upper-cases, e.g. "ab 12" becomes "AB12". This runs after
		// selectDriverId, so that lookup uses the id as passed in; the field itself is
		// overwritten, so a retry looks it up in this normalized form.
		fleet_Id = fleet_Id.toUpperCase().replaceAll(" ", "");

		Vector<String> table = new Vector<String>();

		table.add("TransactionId" + spliter
				+ getTransactionId());
		table.add("FleetId" + spliter + fleet_Id);
		table.add("DriverId" + spliter + driverId);
		// When the ready directory is missing, file_Names is null and this throws; packageBatch
		// catches it and reports the batch as not packaged.
		table.add("PageCount" + spliter
				+ String.valueOf(file_Names.length));
		// getStartTime can return null, which is then written as the text "null GMT".
		table.add("StartDateTime" + spliter
				+ getStartTime() + " GMT");
		SimpleDateFormat dateFormater = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");
		// Completion time is formatted in UTC as MM/dd/yyyy HH:mm:ss with " GMT" appended.
		dateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
		table.add("CompletionDateTime" + spliter
				+ dateFormater.format(new Date()) + " GMT");

		// version detector
		String version = "";
		try {
			PackageManager manager = SendOrDiscard.this
					.getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(SendOrDiscard.this
					.getApplicationContext().getPackageName(), 0);
			// An empty version string is sent if the package lookup fails.
			version = info.versionName;
		} catch (Exception e) {
			System.out
					.println("error in finding version of application ");

		}
		table.add("SoftwareVersion" + spliter
				+ version);

		writeBatchInfo(table, unique_instance_id, Util.getOsVersion(), lat, lng,
				FieldValue.fieldValue, email, FieldValue.docTypeList);
	}

	private String getTransactionId() {
		// 32 hex characters, a random UUID with its hyphens removed; kept until
		// resetTransactionId, so retries of the same batch reuse it.
		if (transId.equals(""))
			transId = UUID.randomUUID().toString().replaceAll("-", "");
		return transId;
	}

	private void resetTransactionId() {
		transId = "";
	}

	/**
	 * Actual upload method
	 * 
	 */
	private String UploadFile(String fileName) throws Exception {
		HttpURLConnection conn = null;
		// Cleared before every attempt so values from an earlier retry don't carry over into
		// onPostExecute.
		responseCode = HttpURLConnection.HTTP_OK;
		responseErrorMessage = "";
		String confimNum = "";
		// version detector
		String version = "";
		try {
			PackageManager manager = SendOrDiscard.this
					.getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(SendOrDiscard.this
					.getApplicationContext().getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			System.out
					.println("error in finding version of application ");
			ConstantInfo.writeLogInfo(e.getMessage()
					+ "::: error in finding version of application :::"
					+ e.getCause());

		}

		Util util = new Util();
		// The header is built by Util from the app version, the device id and the stored
		// credentials; getEmailAddress must have run first, which createXml does during packaging.
		String authorization = util.generateHeader(version,
				unique_instance_id, password, email);

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		FileInputStream fileInputStream = null;
		try {

			// The same boundary must appear in the Content-Type header and in the opening and
			// closing delimiter lines of the body.
			String boundary = "*****";
			fileInputStream = new FileInputStream(new File(
					fileName));

			String urlString = ConstantInfo.URL + "storebatch";

			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();

			conn.addRequestProperty("Authorization", authorization);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// A chunk length of 0 selects the default, so the body is streamed without knowing its
			// total length in advance.
			conn.setChunkedStreamingMode(0);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("User-Agent", "TransfloNow! " + "1.0.1");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;charset=utf-8;boundary=" + boundary);

			// Body layout: a boundary line, the part headers naming the zip file, the raw zip
			// bytes, CRLF, then the closing boundary with a trailing "--".
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			dos.writeBytes(twoHyphens + boundary + lineEnd);

			dos.writeBytes("Content-Disposition: form-data; name=\"contents\"; filename=\""
					+ new File(fileName).getName() + "\"\r\nContent-Type: application/zip\r\n\r\n");
			// Reads at most 1 MB per pass, sized by available(); e.g. a 2.5 MB file is read as 1
			// MB, 1 MB and 0.5 MB, then available() gives 0, the read of length 0 returns 0 and
			// the loop ends.
			int bytesAvailable = fileInputStream.available();

			int maxBufferSize = 1024 * 1024;
			int buffersize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[buffersize];

			int bytesRead = fileInputStream.read(buffer, 0, buffersize);

			while (bytesRead > 0) {
				dos.write(buffer, 0, buffersize);
				bytesAvailable = fileInputStream.available();

				buffersize = Math.min(bytesAvailable, maxBufferSize);

				bytesRead = fileInputStream.read(buffer, 0, buffersize);

			}
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			fileInputStream.close();
			dos.flush();
			dos.close();
			// Reading the status code completes the request, and it blocks until the server
			// answers.
			responseCode = conn.getResponseCode();

		} catch (Exception ex) {
			// On any send failure the message is logged and stored (with the domain masked), the
			// file is closed and the exception is rethrown; responseCode is still OK here, so
			// onPostExecute offers a retry.
			System.out.println("Network Error " + ex.getMessage());
			ConstantInfo.writeLogInfo(ex.getMessage() + "::: Network Error :::"
					+ ex.getCause());
			setResponseErrorMessage(ex.getMessage());
			IOUtils.closeQuietly(fileInputStream);
			throw ex;
		}

		try {

			System.out.println("Server Response = " + responseCode
					+ conn.getResponseMessage());
			ConstantInfo.writeLogInfo("Server Response = " + responseCode
					+ conn.getResponseMessage());
			// Only 200 has its body read for a confirmation number; every other status returns an
			// empty string after trying to read the server's error message.
			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStreamReader inputStream = new InputStreamReader(
						conn.getInputStream());
				BufferedReader rd = new BufferedReader(inputStream);

				StringBuffer response = new StringBuffer();
				String line = null;
				while ((line = rd.readLine()) != null) {
					response.append(line);
				}
				rd.close();

				confimNum = extractConfirmNum(response.toString());
				return confimNum;
			} else {
				if (conn != null) {
					try {
						responseErrorMessage = Util
								.extractErrorMessageFromHttpConnection(conn);
						System.out
								.println("Server Response ErrorMessage = "
										+ responseErrorMessage);
						ConstantInfo
								.writeLogInfo("Server Response ErrorMessage = "
										+ responseErrorMessage);
					} catch (Exception e) {
						e.printStackTrace();
						ConstantInfo
								.writeLogInfo(e.getMessage()
										+ "::: Eror parsing Response ErrorMessage :::"
										+ e.getCause());
					}
				}
				return confimNum;
			}
		} catch (Exception ioex) {
			ioex.printStackTrace();
			ConstantInfo.writeLogInfo(ioex.getMessage()
					+ "::: Unknown error :::" + ioex.getCause());
			return confimNum;
		} finally {
			// Runs on every path after the send succeeds, including the early returns above.
			conn.disconnect();
		}

	}

	/**
	 * getMessage can return null; that null is kept as it is, and otherwise every match of
	 * ConstantInfo.DOMAIN is replaced with "Server".
	 */
	private void setResponseErrorMessage(String msg) {
		responseErrorMessage = msg;

		if (responseErrorMessage != null)
			responseErrorMessage = responseErrorMessage.replaceAll(
				ConstantInfo.DOMAIN, "Server");
	}

	private String extractConfirmNum(String response) {

		String startString = "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">";
		String endString = "</string>";
		String confirmNum = "";
		// Both markers must be present, or the empty result is treated as a failed send.
		if (response.contains(startString) && response.contains(endString)) {
			// Cuts a fixed-length prefix and suffix, so the body must be exactly the wrapped
			// element, e.g. the opening tag, then ABC123, then </string> gives ABC123.
			confirmNum = response.substring(startString.length(),
					response.length() - endString.length());
		}
		return confirmNum;
	}

	private String getStartTime() {
		String time = null;

		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String query = "SELECT scan_start_time from registerInfo where id = 1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			cursor.moveToFirst();

			// Returns the first column of the first row; null when there is no row or the query
			// fails.
			while (!cursor.isAfterLast()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					time = cursor.getString(i);
					return time;
				}
				cursor.moveToNext();

			}
		} catch (Exception e) {
			System.out.println("dataBase not found::::::");
		} finally {
			db.close();
			if (cursor != null)
				cursor.close();
		}

		return time;
	}

	private void getAcquiredImages() {

		// If this path is not a directory, file_Names keeps its earlier value, which is null the
		// first time.
		File f = new File(Util.getAppPath() + "/" + "ready");

		if (f.isDirectory()) {

			file_Names = new File[f.listFiles().length];

			file_Names = f.listFiles();

		}
	}

	private void selectDriverId() {

		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// The fleet id is bound as a parameter; with several matching rows the last one wins, and
		// with none driverId keeps its earlier value.
		String query = "SELECT value from recipientFields where name = 'DriverID' and fleet_ID = ?";

		Cursor cursor = null;
		try {

			cursor = db.rawQuery(query, new String[] { fleet_Id });
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				driverId = cursor.getString(0);

				cursor.moveToNext();

			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("dataBase not found in driverid");
		} finally {
			db.close();
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Convert a flag to 1 or 0 for the motion safety parameters
	 */
	private int toBit(boolean value) {
		// Maps true to 1 and false to 0 for the motion attributes.
		return (value) ? 1 : 0;
	}

	/**
	 * This method will add the motions safety parameters in the XML file
	 */
	private String getMotionSafetyParameters() {

		try {
			boolean motionSafetyDeviceEnabled = MotionDetectionSettings
					.getInstance().isMotionDetectionEnabled();

			boolean motionSafetyLocationServicesEnabled = MotionDetectionSettings
					.getInstance().isCheckLocationServicesEnabled();

			boolean wasMotionDetected = MotionDetectionSettings
					.getInstance().getWasMotionDetectedPreviously();

			boolean wasPassengerButtonClicked = MotionDetectionSettings
					.getInstance().getWasPassengerButtonClicked();

			// Each attribute also needs every flag before it, e.g. device enabled, location
			// services off and motion detected gives discovery=1, gps=0, detected=0, passenger=0.
			return String
					.format("<motion discovery=\"%d\" gps=\"%d\" detected=\"%d\" passenger=\"%d\" />",
							toBit(motionSafetyDeviceEnabled),
							toBit(motionSafetyDeviceEnabled
									&& motionSafetyLocationServicesEnabled),
							toBit(motionSafetyDeviceEnabled
									&& motionSafetyLocationServicesEnabled
									&& wasMotionDetected),
							toBit(motionSafetyDeviceEnabled
									&& motionSafetyLocationServicesEnabled
									&& wasMotionDetected
									&& wasPassengerButtonClicked));

		} catch (Exception e) {
			// Any failure leaves the motion element out of DeviceInfo entirely.
			return "";
		}
	}

	private void writeBatchInfo(Vector<String> table, String id, String osValue,
			double lat, double lng, ArrayList<String> fieldValue, String email,
			ArrayList<String> docType) throws Exception {

		img_location = new ArrayList<ImagePoints>();
		// One entry per acquired page, in page order, from the points AcceptClass stored.
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Columns are read by index in this select order into the ten ImagePoints arguments; the
		// cursor and database are closed even if a row fails.
		Cursor cursor = db.rawQuery("SELECT topLeftx, topLefty, topRightx, topRighty, bottomLeftx, bottomLefty,"
				+ " bottomRightx, bottomRighty, anglebefore, angleafter FROM bitmapInfo ORDER BY id", null);
		try {
			while (cursor.moveToNext())
				img_location.add(new ImagePoints(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
						cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9)));
		} finally {
			cursor.close();
			db.close();
		}
		String root = "TransactionData";
		String data = "<" + root + ">\r\n";

		String[] keyAndValue;

		for (int i = 0; i < table.size(); i++) {
			// Each entry was built as key + spliter + value, so splitting gives the element name
			// in keyAndValue[0] and its text in keyAndValue[1]. A value must be non-empty and must not contain
			// spliter, or the entry does not split into exactly these two parts.
			keyAndValue = table.elementAt(i).split(spliter);
			data = data + "\t<" + keyAndValue[0] + ">" + keyAndValue[1] + "</" + keyAndValue[0]
					+ ">\r\n";
		}
		// The motion element is placed between OsVersion and Type; latitude and longitude are
		// written as plain doubles joined by a comma.
		data = data + "\t<DeviceInfo>\r\n" + "\t\t<Id>" + id + "</Id>\r\n"
				+ "\t\t<OsVersion>" + osValue + "</OsVersion>\r\n"
				+ getMotionSafetyParameters() + "\t\t<Type>"
				+ Util.getDeviceType() + "</Type>\r\n"
				+ "\t\t</DeviceInfo>\r\n" + "\t<CoreLocation>" + lat + ","
				+ lng + "</CoreLocation>\r\n" + "\t<Fields>\n";

		// Values are HTML-encoded but element names are not; columnName is read at the same index
		// as fieldValue, so it needs at least as many entries.
		if (fieldValue != null && fieldValue.size() > 0) {
			for (int i = 0; i < fieldValue.size(); i++) {
				data = data + "\t\t<" + FieldValue.columnName.get(i)
						+ ">\r\n" + "\t\t\t<Value>" + TextUtils.htmlEncode(fieldValue.get(i))
						+ "</Value>\r\n" + "\t\t</"
						+ FieldValue.columnName.get(i) + ">\r\n";
			}
		}

		// String.valueOf turns a null email into the text "null" before encoding.
		data = data + "</Fields>\r\n" + "\t<ScanUserName>" + TextUtils.htmlEncode(String.valueOf(email))
				+ "</ScanUserName>\r\n" + "\t<DocTypeList>";
		// Doc types are numbered from 1, e.g. ["A","B"] becomes "1.jpg=A;2.jpg=B;".
		for (int i = 1; i <= docType.size(); i++) {
			data = data + i + ".jpg=" + docType.get(i - 1) + ";";
		}
		data = data + "</DocTypeList>\r\n";

		data += "<Pages>";
		// Page names follow the bitmapInfo row count, e.g. three rows give 1.jpg, 2.jpg and 3.jpg,
		// whatever the length of the doc type list.
		for (int i = 0; i < img_location.size(); i++) {
			data += "<Page name=" + "\"" + (i + 1) + ".jpg" + "\""
					+ " isbitonal=\"true\">";

			data += "</Page>";
		}
		data += "</Pages>";
		data = data + "</" + root + ">";
		System.gc();
		System.out.println("XML date is :::: " + data);
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		byte b[] = data.getBytes();
		try {
			// Overwrites any earlier BatchInfo.xml; a write failure is rethrown, so packageBatch
			// returns false.
			FileOutputStream fout = new FileOutputStream(new File(
					Util.getAppPath() + "/" + "BatchInfo.xml"));
			try {
				fout.write(b);
			} finally {
				fout.close();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	private void showAlert(String msg) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				SendOrDiscard.this);

		alertBuilder.setCancelable(false);
		alertBuilder.setTitle("Alert");
		alertBuilder.setMessage(msg);
		// Retry runs the full packaging and upload again, with the same transaction id and zip
		// path.
		alertBuilder.setPositiveButton("Retry",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						sendBatch();
					}
				});
		alertBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	private void showNotice(String msg) {
		Util.showNotice(msg, SendOrDiscard.this);
	}

	/**
	 * Delete all field value
	 * 
	 */
	private void clearFieldValue() {

		// Clears both the in-memory field lists and their saved copy; commit writes synchronously
		// before cleanup goes on.
		FieldValue.clear();
		SharedPreferences sharedPreferences = getSharedPreferences(
				"Field Values", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Clean up and open the confirmation screen with the batch confirmation
	 * number
	 * 
	 */
	private void postSendAction() {
		// Cleanup runs before the confirmation screen starts; confNum is a field and survives it,
		// so the extra still carries the number.
		cleanUp();
		Intent i = new Intent(SendOrDiscard.this, SuccessfullySubmit.class);
		i.putExtra("confNumber", confNum);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Reset so the next batch gets a fresh transaction id.
		resetTransactionId();
		startActivity(i);
		finish();
	}

	/**
	 * Create the set post send Button for displaying confirm button
	 * 
	 */
	private void setPostSendButtons() {
		// Hides send and discard so the same batch cannot be sent or discarded twice; getConf runs
		// postSendAction again.
		send.setVisibility(View.GONE);
		discard.setVisibility(View.GONE);
		getConf.setVisibility(View.VISIBLE);
		getConf.setFocusableInTouchMode(true);
	}

	/**
	 * Provide the posted location again, which can be used to track the user current location 
	 * 
	 */
	class GeoUpdateHandler implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// Stores coordinates multiplied by 1E6, e.g. latitude 12.5 becomes 12500000.0; it only
			// fires during the brief registration in checkLocation.
			lat = location.getLatitude() * 1E6;

			System.out.println("Current lat ::::::::::::;" + lat);
			lng = location.getLongitude() * 1E6;
			System.out.println("Current lng::::::::::" + lng);

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	/*
	 * Background task to package and send the documents, showing a progress dialog while sending
	 */
	private class AsyncTaskSendBatch extends AsyncTask<String, String, String> {

		/**
		 * Created in onPreExecute on the UI thread and dismissed in onPostExecute or onCancelled.
		 */
		ProgressDialog MyDialog;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
		 * visible to onPostExecute.
		 */
		private boolean packaged;

		@Override
		protected String doInBackground(String... params) {
			// "Sending..." is published even when packaging failed, and then the upload is
			// skipped.
			packaged = packageBatch();
			publishProgress("Sending...");

			try {
				if (packaged)
					confNum = UploadFile(fileName);
			} catch (Exception e) {

				// Any upload exception counts as failure through the empty confirmation number.
				confNum = "";
				e.printStackTrace();
			}
			System.out.println("after upload file method:::");
			return null;
		}

		private boolean packageBatch() {
			boolean success = false;
			try {

				publishProgress("Packaging...");

				File f = new File(fileName);
				// Removes a zip left by an earlier attempt, so the archive is rebuilt from
				// scratch.
				if (f.exists()) {
					DeleteData.deleteFile(f);
				}
				createXml();

				// Nothing is zipped or sent when the ready directory is empty, and the user then
				// sees the storage notice.
				if (file_Names.length > 0) {
					// do compress work here

					publishProgress("Compressing...");
					Compress compress = new Compress(fileName);
					compress.zip();
					success = true;

				} else {

					success = false;

				}
			} catch (Exception e) {

				e.printStackTrace();

			}

			return success;

		}

		@Override
		protected void onPostExecute(String updated) {

			MyDialog.dismiss();
			// Success needs both a packaged batch and a non-empty confirmation number.
			if (packaged && confNum != null && !confNum.equals("")) {
				// for motion safety

				MotionDetectionSettings.getInstance()
						.setWasMotionDetectedPreviously(false);
				// The motion flags are cleared only after a successful send, so the next batch's
				// XML starts from false.
				MotionDetectionSettings.getInstance()
						.setWasPassengerButtonClicked(false);

				setPostSendButtons();
				// Runs right after the buttons swap, so this screen finishes and the confirmation
				// screen opens at once.
				postSendAction();
			} else {
				// A forbidden reply shows the server's message first, and one of the two dialogs
				// below is still shown after it.
				if (responseCode == HttpURLConnection.HTTP_FORBIDDEN)
					showNotice(responseErrorMessage);

				// A missing or empty ready directory means nothing was packaged or uploaded, so a
				// retry would not help.
				if (file_Names == null || file_Names.length == 0) {
					showNotice("An error occurred because images were not saved on your device properly. Please check that your memory and SD Card are not full.");
				} else {
					showAlert("Documents could not be sent (Connection Failure). \r\n Would you like to retry?");
				}

			}
		}

		@Override
		protected void onPreExecute() {
			// ProgressDialog.show already displays the dialog; true makes it indeterminate.
			MyDialog = ProgressDialog.show(SendOrDiscard.this, "Sending...",
					"Please Wait...", true);
			MyDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... text) {
			// Shows the stage text the background task publishes: Packaging, Compressing, Sending.
			MyDialog.setMessage(text[0]);
		}

		@Override
		protected void onCancelled() {
			MyDialog.dismiss();
			super.onCancelled();
		}

	}

}
