/*
 * Runs the jobs that call the services against MobileServiceStandIn on a free loopback port. The
 * jobs are activation and loading the configuration, the help page, sending a batch, a failed zip,
 * and migration to the companion app. The @Before method points the static ConstantInfo URLs at
 * that server, accepts the licence to create the tables and the instance id, registers one
 * recipient, and stores the matching device rows; the account stays unactivated until a test
 * activates it. The jobs run on worker threads, so waitFor sleeps and idles the main looper until
 * the expected dialog, screen or view appears. Each check after waitFor is asserted again, because
 * waitFor gives no failure of its own.
 */
package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellaria.model.FieldModel;
import com.vellaria.model.RecipientModel;
import com.vellaria.model.SendRegistrationModel;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.MobileServiceStandIn;

/**
 * The jobs that talk to the services, against the services' stand-in on a free loopback port:
 * activation and configuration, quick tips, sending a batch, migration.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileServiceJobsTest {
	/**
	 * The same email is used for registering, activating and reading the account on the server.
	 */
	private static final String EMAIL = "driver@example.com";
	private MobileServiceStandIn service;
	private Application app;
	/**
	 * The licence sets this id; the help page URL, the migration calls and the companion intent
	 * all use it.
	 */
	private String instanceId;

	@Before
	public void registerWithTheService() throws Exception {
		// Port 0 lets the system pick a free port, and the URLs are read back from the started
		// server.
		service = new MobileServiceStandIn(0).start();
		// The ConstantInfo URLs are static, so every test sets them again to point at its own
		// server.
		ConstantInfo.ROOTURL = service.rootUrl();
		ConstantInfo.URL = service.serviceUrl();
		ConstantInfo.MIGRATION_URL = service.migrationUrl();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// the licence creates the tables, the registerInfo row and the instance id
		LicenceAgreement licence = Robolectric.buildActivity(LicenceAgreement.class).setup().get();
		licence.findViewById(R.id.accept).performClick();
		// Taking the Register intent clears it, so later checks see only screens the tests start.
		shadowOf(licence).getNextStartedActivity(); // Register, not wanted here
		instanceId = app.getSharedPreferences("tfnpref", 0).getString("unique_ID", null);

		// what the registration screens send and store: recipient 1001 with the driver id
		FieldModel driverId = new FieldModel();
		driverId.setName("DriverID");
		driverId.setCaption("Driver ID");
		driverId.setType("Numeric");
		driverId.setLength(6);
		driverId.setRequiredInt(1);
		driverId.setValue("123456");
		RecipientModel recipient = new RecipientModel();
		recipient.setID("1001");
		recipient.setType("Carrier");
		recipient.setDescription("Blue Ridge Freight");
		recipient.setFields(new FieldModel[] { driverId });
		SendRegistrationModel model = new SendRegistrationModel();
		model.setEmail(EMAIL);
		model.setFirstName("Dana");
		model.setLastName("Reyes");
		model.setRecipients(new RecipientModel[] { recipient });
		// The call registers the account on the server and returns the password, which is then
		// stored in personInfo for later calls.
		String password = new Util().sendRegistration(model, EMAIL, null, "1.0", instanceId, "1001");
		SQLiteDatabase db = app.openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		db.execSQL("INSERT INTO personInfo (id, f_Name, l_Name, email, password) VALUES (1, ?, ?, ?, ?)", new Object[] { "Dana", "Reyes", EMAIL, password });
		db.execSQL("INSERT INTO fleetInfo (fleet_ID, fleet_Name, description, recipient_type, Is_defualt) VALUES (?, ?, ?, ?, ?)",
				new Object[] { "1001", "Blue Ridge Freight", "Blue Ridge Freight", "Carrier", "1" });
		// The recipient's DriverID value is stored on the device too; the batch sent later must
		// carry it.
		db.execSQL("INSERT INTO recipientFields (fleet_ID, name, caption, value, field_type, length, required) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "1001", "DriverID", "Driver ID", "123456", "Numeric", 6, 1 });
		db.close();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Lets the worker threads and the main looper run until the condition holds (at most 30 s). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 300 rounds of 100 ms, so at most 30 seconds. Each round idles the main looper so
		// results posted back from worker threads run. On timeout the loop simply ends.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Collects the message of every AlertDialog shown so far in the test, older ones included;
	 * dialogs without a message are skipped.
	 */
	private static List<String> shownMessages() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null)
				messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
		return messages;
	}

	/**
	 * Returns the first column of each row as text, in the query's order, opening and closing its
	 * own connection.
	 */
	private List<String> column(String sql) {
		List<String> values = new ArrayList<String>();
		SQLiteDatabase db = app.openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext())
			values.add(cursor.getString(0));
		cursor.close();
		db.close();
		return values;
	}

	@Test
	public void continueAsksToActivateUntilTheLinkIsOpenedThenLoadsTheConfiguration() throws Exception {
		// On Scan, the settings button reads "Continue" while the account is not yet registered on
		// the device.
		Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
		TextView continueButton = (TextView) scan.findViewById(R.id.editSettingButton);
		assertEquals("Continue", continueButton.getText().toString());
		continueButton.performClick();
		final String activate = "You must click the link in the email to activate TRANSFLO Mobile. If you have already done so, there may have been connection problems, please wait a while and try again.";
		// The server refuses an unactivated account, and Scan shows this prompt instead of loading
		// anything.
		waitFor(() -> shownMessages().contains(activate));
		assertTrue(shownMessages().contains(activate));

		// the link the service printed for the new account
		assertEquals(200, ((HttpURLConnection) new URL(service.activationLink(EMAIL)).openConnection()).getResponseCode());
		continueButton.performClick();
		final TextView status = (TextView) scan.findViewById(R.id.status);
		// The status text has a leading space, and it changes only after the configuration has
		// loaded.
		waitFor(() -> status.getText().toString().equals(" Active"));
		assertEquals(" Active", status.getText().toString());
		assertEquals("Edit Settings", continueButton.getText().toString());
		// Loading the configuration sets the stored recipient's id to 1.
		assertEquals(Arrays.asList("1"), column("SELECT id FROM fleetInfo WHERE fleet_ID = '1001'"));
		assertEquals(Arrays.asList("Bill of Lading", "Proof of Delivery", "Lumper Receipt"),
				column("SELECT description FROM doc_type WHERE doc_class_id = 1 ORDER BY display_order"));
		assertEquals(Arrays.asList("Driver ID", "Truck Number", "Load Number"), column("SELECT name FROM field_def WHERE doc_typeId = 1 ORDER BY field_order"));
		// registration_field ties each field to the registration field of the same value; Load
		// Number has none, so it is empty.
		assertEquals(Arrays.asList("DriverID", "TruckNumber", ""), column("SELECT registration_field FROM field_def ORDER BY field_order"));
		assertEquals(Arrays.asList("true"), column("SELECT is_register FROM registerInfo WHERE id = 1"));
		// Both numbers come from the configuration, since the preferences start empty.
		assertEquals(10, app.getSharedPreferences("tfnpref", 0).getInt(ConstantInfo.MOTION_THRESHOLD_MPH, 0));
		assertEquals(3, app.getSharedPreferences("tfnpref", 0).getInt(ConstantInfo.MIGRATION_LATER_ALLOWED, 0));
	}

	@Test
	public void quickTipsShowsTheServiceHelpPageOfThisInstance() throws Exception {
		// The "name" extra is needed for QuickTips to load the help page.
		QuickTips tips = Robolectric.buildActivity(QuickTips.class, new Intent().putExtra("name", "name")).setup().get();
		String url = shadowOf((WebView) tips.findViewById(R.id.webView1)).getLastLoadedUrl();
		// The page URL is the root URL plus help.aspx with this device's instance id.
		assertEquals(service.rootUrl() + "help.aspx?id=" + instanceId, url);
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		// The server's page echoes the id, which shows the request reached it with that id.
		assertTrue(IOUtils.toString(page.getInputStream(), StandardCharsets.UTF_8).contains(instanceId));
	}

	@Test
	public void sendShowsTheRefusalThenTheRetryReachesTheServiceAndShowsItsNumber() throws Exception {
		// A three-byte file is enough, since the batch only has to carry the page.
		File ready = new File(Util.getAppPath(), "ready");
		ready.mkdirs();
		FileUtils.writeByteArrayToFile(new File(ready, "1.jpg"), new byte[] { 1, 2, 3 });
		// what indexing and tagging the page leave
		FieldValue.docTypeList = new ArrayList<String>(Arrays.asList("BOL"));
		FieldValue.columnName = new ArrayList<String>(Arrays.asList("LoadNumber"));
		FieldValue.fieldValue = new ArrayList<String>(Arrays.asList("L778"));
		Intent intent = new Intent(app, SendOrDiscard.class).putExtra("fleet_Id", "1001").putExtra("fleet_Name", "Blue Ridge Freight")
				.putExtra("recipient_Type", "Carrier");
		final SendOrDiscard send = Robolectric.buildActivity(SendOrDiscard.class, intent).setup().get();

		// the account is not activated yet: the service refuses the batch with its message
		send.findViewById(R.id.sendAll).performClick();
		final String refusal = "The account " + EMAIL + " is not activated yet. Click the link in the email to activate it.";
		waitFor(() -> shownMessages().contains(refusal));
		assertTrue(shownMessages().contains(refusal));
		assertTrue(service.batches().isEmpty());

		service.activate(EMAIL);
		// The positive button of the refusal dialog retries the send, which succeeds now that the
		// account is active.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Retry
		waitFor(() -> shadowOf(send).peekNextStartedActivity() != null);
		Intent next = shadowOf(send).getNextStartedActivity();
		assertEquals(SuccessfullySubmit.class.getName(), next.getComponent().getClassName());
		MobileServiceStandIn.Batch batch = service.batches().get(0);
		// BatchInfo.xml is read from the uploaded zip and must hold the recipient, the driver id
		// from recipientFields, and each page's type.
		String batchInfo = new String(batch.entry("BatchInfo.xml"), StandardCharsets.UTF_8);
		assertTrue(batchInfo, batchInfo.contains("<FleetId>1001</FleetId>") && batchInfo.contains("<DriverId>123456</DriverId>"));
		// The load number value follows a CRLF and three tabs, so the XML layout is checked
		// exactly.
		assertTrue(batchInfo, batchInfo.contains("<DocTypeList>1.jpg=BOL;</DocTypeList>")
				&& batchInfo.contains("<LoadNumber>\r\n\t\t\t<Value>L778</Value>"));
		assertTrue(batch.entries.contains("1.jpg"));
		SuccessfullySubmit done = Robolectric.buildActivity(SuccessfullySubmit.class, next).setup().get();
		// The confirmation number the server assigned is shown on the success screen.
		assertEquals(batch.confirmation, ((TextView) done.findViewById(R.id.confirmNumber)).getText().toString());
	}

	@Test
	public void withoutTheReadyFolderTheZipFailsAndSendShowsTheNotice() throws Exception {
		// With no ready folder, Compress.zip must throw rather than return normally.
		FileUtils.deleteDirectory(new File(Util.getAppPath(), "ready"));
		try {
			new Compress(new File(Util.getAppPath(), "batch.zip").getPath()).zip();
			fail("zip reported success");
		} catch (Exception expected) {
		}

		// Activating first means the send cannot fail with the account refusal, so the shown
		// notice comes from the zip.
		service.activate(EMAIL);
		SendOrDiscard send = Robolectric.buildActivity(SendOrDiscard.class, new Intent(app, SendOrDiscard.class).putExtra("fleet_Id", "1001")).setup().get();
		send.findViewById(R.id.sendAll).performClick();
		final String notice = "An error occurred because images were not saved on your device properly. Please check that your memory and SD Card are not full.";
		waitFor(() -> shownMessages().contains(notice));
		assertTrue(shownMessages().contains(notice));
		assertTrue(service.batches().isEmpty());
	}

	/** The account activated and registered here, and the companion app installed and taking the migration scheme. */
	private void activateWithTheCompanionInstalled() {
		service.activate(EMAIL);
		SQLiteDatabase db = app.openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		db.execSQL("UPDATE registerInfo SET is_register = ? WHERE id = 1", new Object[] { "true" });
		db.close();
		PackageInfo companion = new PackageInfo();
		companion.packageName = ConstantInfo.TRANSFLO_MOBILE_PLUS_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(companion);
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = ConstantInfo.TRANSFLO_MOBILE_PLUS_PACKAGE;
		handler.activityInfo.name = "MigrationActivity";
		// The resolve entry is keyed on the exact intent MigrationHelper builds for this instance
		// id.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(MigrationHelper.getIntentToOpenTFMPlusWithScheme(app, instanceId), handler);
	}

	@Test
	public void transferNowPostsTheRecipientsAndThePollAfterTheHandOverShowsMigratedMode() throws Exception {
		activateWithTheCompanionInstalled();
		// On setup, Scan sees the companion app and offers the transfer in a popup.
		ActivityController<Scan> controller = Robolectric.buildActivity(Scan.class).setup();
		final Scan scan = controller.get();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(scan.getString(R.string.migration_popup_transfer_app), shadowOf(popup).getMessage().toString());
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Transfer now
		// Transfer now posts the recipients, then opens the companion with the scheme intent once
		// the server has answered.
		waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
		assertEquals(MigrationHelper.getIntentToOpenTFMPlusWithScheme(scan, instanceId).getData(), shadowOf(scan).getNextStartedActivity().getData());
		// The server received exactly the one registered recipient.
		assertEquals(Arrays.asList("1001"), service.migration(instanceId).recipientIds());

		// the companion app took the data; back on Scan the poll finds the migration completed
		service.handOver(instanceId);
		// Resuming Scan polls the server, which now reports the migration as completed.
		controller.pause().resume();
		final View migrated = scan.findViewById(R.id.migrated_message_button_layout);
		waitFor(() -> migrated.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, migrated.getVisibility());
		assertEquals(View.GONE, scan.findViewById(R.id.startScanButton).getVisibility());
		// The completed state is also saved in preferences, and it hides the scan button.
		assertEquals("completed", app.getSharedPreferences("tfnpref", 0).getString(ConstantInfo.APPLICATION_MIGRATION_KEY, null));
	}

	@Test
	public void theMigrationLinkIsSubmittedOnceAndAResumeOnlyPolls() throws Exception {
		activateWithTheCompanionInstalled();
		// Scan opened by the migration link submits the migration on its own, without the popup.
		ActivityController<Scan> controller = Robolectric.buildActivity(Scan.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("transflomobilemigration://migrate"))).setup();
		final Scan scan = controller.get();
		waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
		assertEquals(MigrationHelper.getIntentToOpenTFMPlusWithScheme(scan, instanceId).getData(), shadowOf(scan).getNextStartedActivity().getData());
		// The migration id the server stored on that first submit is kept for comparison.
		String posted = service.migration(instanceId).migrationId;

		// Resuming must only poll the server, not post the migration or open the companion again.
		controller.pause().resume();
		// The newest dialog after resume is the refresh shown while polling; the test waits until
		// it closes.
		final Dialog refreshing = ShadowDialog.getLatestDialog();
		waitFor(() -> !refreshing.isShowing());
		assertEquals(posted, service.migration(instanceId).migrationId);
		assertNull(shadowOf(scan).getNextStartedActivity());
	}
}
