/*
 * Drives the recipient screens against MobileServiceStandIn through ScreenFlowBase, which provides
 * the server and the waits. The screens cover adding, editing, defaulting and deleting recipients,
 * and then sending the list. They also cover changing the recipient of a scan in progress, editing
 * the registration names, and passing on the default. Each test starts from
 * registerActivatedWith1001And2002, which registers and activates the account on the server and
 * stores matching device rows. Screens are chained through the intents they start, and pause and
 * resume on the list reloads it after each edit. The final asserts read the account on the server
 * or the device tables.
 */
package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.vellaria.model.RecipientModel;
import com.vellaria.model.SendRegistrationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.MobileServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class RecipientsTest extends ScreenFlowBase {

	/**
	 * The account on the server is keyed by this email, so the tests read it back with the same
	 * value.
	 */
	private static final String EMAIL = "lee@example.com";

	@Test
	public void recipientChangesAreKeptAndSent() throws Exception {
		registerActivatedWith1001And2002();
		// RecipientInfo.fromWhere is a static flag set before the screen is built.
		RecipientInfo.fromWhere = true;
		ActivityController<RecipientInfo> controller = Robolectric.buildActivity(RecipientInfo.class,
				new Intent().putExtra("fromScan", "fromScan")).setup();
		RecipientInfo recipients = controller.get();
		ExpandableListAdapter list = ((ExpandableListView) recipients.findViewById(R.id.fleet_list)).getExpandableListAdapter();
		// Broker comes before Carrier, so 2002 is group 0 and 1001 is the first child of group 1.
		assertEquals("Broker", list.getGroup(0));
		assertEquals("Carrier", list.getGroup(1));
		assertEquals("1001", ((RecipientModel) list.getChild(1, 0)).getID());

		// adding: an ID already stored is refused, a new one is looked up and completed
		recipients.findViewById(R.id.fleet_info_plus).performClick();
		Activity enter = Robolectric.buildActivity(EnterRecipient.class, awaitStarted(recipients)).setup().get();
		setText(enter, R.id.fleetName, "2002");
		enter.findViewById(R.id.nextButton).performClick();
		// 2002 is already in fleetInfo, so the lookup is refused before any server call.
		assertEquals("Recipient ID 2002 has already been added.", awaitAlert());
		dismissAlerts();
		setText(enter, R.id.fleetName, "3003");
		enter.findViewById(R.id.nextButton).performClick();
		Intent toComplete = awaitStarted(enter);
		// The extra defaults to true here, so the test fails if the new recipient is marked
		// default or the extra is missing.
		assertFalse(toComplete.getBooleanExtra(IntentData.IS_DEFAULT, true));
		Activity complete = Robolectric.buildActivity(CompleteRecipient.class, toComplete).setup().get();
		// Row 0 is the new recipient's first field, and its input is the second view in the row.
		fieldEdit(complete, R.id.fieldsTable, 0).setText("55555");
		complete.findViewById(R.id.nextButton).performClick();
		awaitStarted(complete);
		// Pausing and resuming the list makes it reload from the database, so the added 3003 shows
		// up.
		controller.pause().resume();

		// editing a field of 1001 (Carrier, second group)
		Activity edit = openFromList(recipients, 1, 0);
		// Row 1 of 1001's fields is Truck Number, because DriverID was stored first.
		fieldEdit(edit, R.id.fieldsTable, 1).setText("TRK 9");
		edit.findViewById(R.id.nextButton).performClick();
		controller.pause().resume();
		// making 2002 (Broker) the default
		edit = openFromList(recipients, 0, 0);
		((CheckBox) edit.findViewById(R.id.isDefault)).setChecked(true);
		edit.findViewById(R.id.nextButton).performClick();
		controller.pause().resume();
		// deleting 3003 (Carrier, after 1001)
		edit = openFromList(recipients, 1, 1);
		edit.findViewById(R.id.delete_fleet).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete is posted to the main looper, so idling runs it before the list reloads.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().resume();

		// The default recipient's title gets the "(default)" suffix.
		assertEquals("2002 (default)", titleOf(recipients, 0, 0));
		// Continue sends the recipient list to the server before opening Scan.
		recipients.findViewById(R.id.conti).performClick();
		assertEquals(Scan.class.getName(), awaitStarted(recipients).getComponent().getClassName());
		MobileServiceStandIn.Account account = service.account(EMAIL);
		// 3003 was deleted before sending, so the server holds only 1001 and 2002.
		assertEquals("[1001, 2002]", account.recipientIds().toString());
		assertEquals("2002", account.defaultRecipient);
		assertEquals("TRK 9", fieldValue(account, "1001", "TruckNumber"));
	}

	@Test
	public void changingTheRecipientOfTheScanInProgressShowsTheChosenOneAndClearsTheDocTypes() throws Exception {
		registerActivatedWith1001And2002();
		StartScan start = Robolectric.buildActivity(StartScan.class).setup().get();
		// StartScan shows the default recipient as type and id, then the name after a CRLF.
		assertEquals("Carrier: 1001\r\nBlue Ridge Freight", ((TextView) start.findViewById(R.id.recipientName)).getText().toString());
		SQLiteDatabase db = start.openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		// A tagged page of the scan in progress; changing the recipient must clear its type.
		db.execSQL("INSERT INTO bitmapInfo (id, my_Image, doc_type) VALUES (1, 'true', 'BOL')"); // a page of this scan, tagged

		start.findViewById(R.id.recipientButton).performClick();
		Intent toChange = shadowOf(start).getNextStartedActivity();
		// The "yes" extra makes RecipientInfo return the chosen recipient to StartScan instead of
		// editing it.
		assertEquals("yes", toChange.getStringExtra("isFromChangeRecipient"));
		RecipientInfo recipients = Robolectric.buildActivity(RecipientInfo.class, toChange).setup().get();
		ExpandableListView lv = (ExpandableListView) recipients.findViewById(R.id.fleet_list);
		lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv).performClick(); // 2002, the Broker
		Intent back = shadowOf(recipients).getNextStartedActivity();
		assertEquals(StartScan.class.getName(), back.getComponent().getClassName());
		StartScan changed = Robolectric.buildActivity(StartScan.class, back).setup().get();
		assertEquals("Broker: 2002\r\nLakeside Logistics", ((TextView) changed.findViewById(R.id.recipientName)).getText().toString());
		// The existing page's doc_type is reset to the text "type", so it must be tagged again for
		// the new recipient.
		assertEquals("type", DatabaseUtils.stringForQuery(db, "SELECT doc_type FROM bitmapInfo", null));
		db.close();
	}

	@Test
	public void editRegistrationSendsAndKeepsTheNewNames() throws Exception {
		registerActivatedWith1001And2002();
		Activity setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.editregistration).performClick();
		Activity edit = Robolectric.buildActivity(EditRegistration.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.edit_reg_Button).performClick();
		// Edit registration opens RegisterInfo with the stored email filled in.
		Activity registerInfo = Robolectric.buildActivity(RegisterInfo.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		assertEquals(EMAIL, ((TextView) registerInfo.findViewById(R.id.email)).getText().toString());
		setText(registerInfo, R.id.first_name, "Leigh");
		setText(registerInfo, R.id.last_name, "Parker");
		// Next sends the new names to the server before the recipient list opens.
		registerInfo.findViewById(R.id.nextButton).performClick();
		Activity recipients = Robolectric.buildActivity(RecipientInfo.class, awaitStarted(registerInfo)).setup().get();
		recipients.findViewById(R.id.conti).performClick();
		assertEquals(Scan.class.getName(), awaitStarted(recipients).getComponent().getClassName());

		MobileServiceStandIn.Account account = service.account(EMAIL);
		assertEquals("Leigh Parker", account.firstName + " " + account.lastName);
		SQLiteDatabase db = recipients.openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		assertEquals("Leigh Parker", DatabaseUtils.stringForQuery(db, "SELECT f_Name || ' ' || l_Name FROM personInfo", null));
		// The device keeps the password the server now holds, so later calls still authenticate.
		assertEquals(account.password, DatabaseUtils.stringForQuery(db, "SELECT password FROM personInfo", null));
		db.close();
	}

	@Test
	public void uncheckingTheDefaultPassesItOnTheOnlyRecipientStaysAndMigrationBlocksSaving() throws Exception {
		registerActivatedWith1001And2002();
		// 1001, the default, is the oldest row
		Activity edit = editRecipient("1001");
		((CheckBox) edit.findViewById(R.id.isDefault)).setChecked(false);
		edit.findViewById(R.id.nextButton).performClick();
		SQLiteDatabase db = edit.openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		// After saving, 2002 is the one row with Is_defualt 1.
		assertEquals("2002", DatabaseUtils.stringForQuery(db, "SELECT fleet_ID FROM fleetInfo WHERE Is_defualt = 1", null));

		edit = editRecipient("2002");
		edit.findViewById(R.id.delete_fleet).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With 2002 deleted, 1001 is the last recipient, and its delete button is hidden so the
		// list cannot become empty.
		assertEquals(View.INVISIBLE, editRecipient("1001").findViewById(R.id.delete_fleet).getVisibility());

		// A completed migration must block saving recipient edits.
		edit.getSharedPreferences("tfnpref", 0).edit().putString(ConstantInfo.APPLICATION_MIGRATION_KEY, "completed").commit();
		edit = editRecipient("1001");
		fieldEdit(edit, R.id.fieldsTable, 1).setText("TRK 2");
		// The IME Next action on the field would save the edit, but with the migration completed
		// the stored value stays TRK 1.
		fieldEdit(edit, R.id.fieldsTable, 1).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertEquals("TRK 1", DatabaseUtils.stringForQuery(db, "SELECT value FROM recipientFields WHERE name = 'TruckNumber'", null));
		db.close();
	}

	/**
	 * Opens EditRecipient directly for the given recipient id, without going through the list.
	 */
	private static Activity editRecipient(String id) {
		return Robolectric.buildActivity(EditRecipient.class, new Intent().putExtra(IntentData.RECIPIENT_ID, id)).setup().get();
	}

	/**
	 * Taps a child of the expandable list and expects EditRecipient with the fromScan extra passed
	 * on, then builds that screen.
	 */
	private Activity openFromList(RecipientInfo recipients, int group, int child) throws InterruptedException {
		ExpandableListView lv = (ExpandableListView) recipients.findViewById(R.id.fleet_list);
		lv.getExpandableListAdapter().getChildView(group, child, false, null, lv).performClick();
		Intent toEdit = awaitStarted(recipients);
		assertEquals(EditRecipient.class.getName(), toEdit.getComponent().getClassName());
		assertEquals("fromScan", toEdit.getStringExtra("fromScan"));
		return Robolectric.buildActivity(EditRecipient.class, toEdit).setup().get();
	}

	/**
	 * Builds the child's row view from the adapter and reads the text of its title view.
	 */
	private static String titleOf(RecipientInfo recipients, int group, int child) {
		ExpandableListView lv = (ExpandableListView) recipients.findViewById(R.id.fleet_list);
		return ((android.widget.TextView) lv.getExpandableListAdapter().getChildView(group, child, false, null, lv)
				.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Returns the input in the given row of the fields table, the view at column 1 of that row.
	 */
	private static EditText fieldEdit(Activity activity, int tableId, int row) {
		return (EditText) ((TableRow) ((TableLayout) activity.findViewById(tableId)).getChildAt(row)).getChildAt(1);
	}

	/**
	 * Walks the account's recipients as maps, using the "RecipentId" key as spelled. Inside the
	 * matching recipient it walks its "Fields" list by "Name" and returns that field's "Value"; if
	 * no recipient or field matches, it returns null.
	 */
	private static String fieldValue(MobileServiceStandIn.Account account, String recipientId, String field) {
		for (Object r : account.recipients)
			if (recipientId.equals(((Map<?, ?>) r).get("RecipentId")))
				for (Object f : (List<?>) ((Map<?, ?>) r).get("Fields"))
					if (field.equals(((Map<?, ?>) f).get("Name")))
						return (String) ((Map<?, ?>) f).get("Value");
		return null;
	}

	/** The state a registered, activated user with recipients 1001 and 2002 has on the device and the service. */
	private void registerActivatedWith1001And2002() throws Exception {
		SendRegistrationModel model = new SendRegistrationModel();
		model.setEmail(EMAIL);
		model.setFirstName("Lee");
		model.setLastName("Park");
		RecipientModel r1 = new RecipientModel();
		r1.setID("1001");
		RecipientModel r2 = new RecipientModel();
		r2.setID("2002");
		model.setRecipients(new RecipientModel[]{r1, r2});
		// The returned password is stored in personInfo so the device can authenticate later calls
		// to the server.
		String password = new Util().sendRegistration(model, EMAIL, null, "1", "this-device", "1001");
		service.activate(EMAIL);
		SQLiteDatabase db = TransfloApplication.getAppContext()
				.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.execSQL("INSERT INTO personInfo (id, f_Name, l_Name, email, password) VALUES (1, 'Lee', 'Park', ?, ?)", new Object[]{EMAIL, password});
		// The UPDATE changes a row only if registerInfo row id 1 already exists.
		db.execSQL("UPDATE registerInfo SET is_register = 'true' WHERE id = 1");
		db.execSQL("INSERT INTO fleetInfo (fleet_ID, fleet_Name, description, recipient_type, Is_defualt, id) VALUES"
				+ " ('1001', 'Blue Ridge Freight', 'Blue Ridge Freight', 'Carrier', 1, 0),"
				+ " ('2002', 'Lakeside Logistics', 'Lakeside Logistics', 'Broker', 0, 0)");
		db.execSQL("INSERT INTO recipientFields (fleet_ID, name, caption, value, field_type, length, required) VALUES"
				+ " ('1001', 'DriverID', 'Driver ID', '123456', 'Numeric', 6, 1),"
				+ " ('1001', 'TruckNumber', 'Truck Number', 'TRK 1', 'All', 10, 0),"
				+ " ('2002', 'DriverID', 'Driver ID', 'D77', 'All', 8, 1),"
				+ " ('2002', 'CarrierName', 'Carrier Name', 'Acme', 'Alpha', 20, 1)");
		db.close();
	}
}
