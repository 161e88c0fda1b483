/*
 * Drives the scan screens in Robolectric from StartScan through the FieldValue form and each
 * page's TabHere and SelectDoctype to SendOrDiscard. Each screen is built from the intent that the
 * previous screen started. Each test first seeds the database and the ready folder through
 * storeRecipientWithConfigAndTwoPages. The tests then check the values saved under "Field Values",
 * the doc_type of each bitmapInfo row, discarding all pages, and how a scan link prefills the
 * form. SchemeHandler keeps link data in static state, so the @After method clears it to stop one
 * test's link from reaching the next.
 */
package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Two scanned pages are indexed (FieldValue) and each tagged with a document type (TabHere, SelectDoctype). */
@RunWith(RobolectricTestRunner.class)
public class IndexAndTagTest extends ScreenFlowBase {

	@Test
	public void twoPagesAreIndexedAndTaggedThenOfferedForSending() throws Exception {
		// Leaves a default recipient 1001, two document types, two field definitions and two
		// stored pages.
		storeRecipientWithConfigAndTwoPages();
		StartScan start = Robolectric.buildActivity(StartScan.class).setup().get();
		start.findViewById(R.id.continueButton).performClick();
		// Continue on StartScan opens the index form, which builds one label and one input for
		// each field_def row.
		FieldValue fields = Robolectric.buildActivity(FieldValue.class, shadowOf(start).getNextStartedActivity()).setup().get();
		LinearLayout form = (LinearLayout) fields.findViewById(R.id.fieldlayout);
		// label, input, label, input, space, Next
		form.getChildAt(5).performClick();
		// Load Number has min_length 1, so Next with the input empty is refused with this alert
		// and no screen is started.
		assertEquals("Size of Load Number is less than required", awaitAlert());
		dismissAlerts();
		((EditText) form.getChildAt(1)).setText("L778");
		form.getChildAt(5).performClick();

		// After a valid Next, the started intent is the first page's TabHere.
		Intent next = shadowOf(fields).getNextStartedActivity();
		// The pages are tagged in id order, BOL for page 1 and POD for page 2. These sit at list
		// positions 0 and 1, matching the display_order values seeded for the two types.
		for (String type : new String[] { "BOL", "POD" }) {
			TabHere page = Robolectric.buildActivity(TabHere.class, next).setup().get();
			page.findViewById(R.id.tap_here_Button).performClick();
			Activity select = Robolectric.buildActivity(SelectDoctype.class, shadowOf(page).getNextStartedActivity()).setup().get();
			ListView list = (ListView) select.findViewById(R.id.fleet_list);
			int position = type.equals("BOL") ? 0 : 1;
			// The row view comes from the adapter so the click carries a real child view, as a tap
			// on the list would.
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
			TabHere tagged = Robolectric.buildActivity(TabHere.class, shadowOf(select).getNextStartedActivity()).setup().get();
			// TabHere.pageIndex is static and zero-based, so the label shows it plus one against
			// the two stored pages.
			assertEquals("Page " + (TabHere.pageIndex + 1) + " of 2", ((TextView) tagged.findViewById(R.id.pageNumber)).getText().toString());
			assertEquals("Doc Type:" + type, ((TextView) tagged.findViewById(R.id.docType)).getText().toString());
			// Continue on the last page leads to SendOrDiscard instead of another TabHere, so
			// after the loop next holds that intent.
			tagged.findViewById(R.id.continueButton).performClick();
			next = shadowOf(tagged).getNextStartedActivity();
		}

		assertEquals(SendOrDiscard.class.getName(), next.getComponent().getClassName());
		// The recipient chosen on StartScan is carried through every page as the fleet_Id extra.
		assertEquals("1001", next.getStringExtra("fleet_Id"));
		// The entered value is saved under the field's name, not under its columnName.
		assertEquals("L778", fields.getSharedPreferences("Field Values", 0).getString("Load Number", null));
		SQLiteDatabase db = fields.openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		// Ordering by id puts page 1's row first, so the two reads follow page order.
		Cursor types = db.rawQuery("SELECT doc_type FROM bitmapInfo ORDER BY id", null);
		types.moveToFirst();
		assertEquals("BOL", types.getString(0));
		types.moveToNext();
		assertEquals("POD", types.getString(0));
		types.close();
		db.close();
	}

	@Test
	public void backFromATaggedPageThenContinuingAgainKeepsEachPageItsType() throws Exception {
		// Both rows are tagged before the run, so this test checks that passing over them again
		// neither retags nor duplicates them.
		storeRecipientWithConfigAndTwoPages();
		SQLiteDatabase db = TransfloApplication.getAppContext().openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		// tagged on an earlier pass through the pages
		db.execSQL("UPDATE bitmapInfo SET doc_type = CASE id WHEN 1 THEN 'BOL' ELSE 'POD' END");
		StartScan start = Robolectric.buildActivity(StartScan.class).setup().get();
		start.findViewById(R.id.continueButton).performClick();
		FieldValue fields = Robolectric.buildActivity(FieldValue.class, shadowOf(start).getNextStartedActivity()).setup().get();
		LinearLayout form = (LinearLayout) fields.findViewById(R.id.fieldlayout);
		((EditText) form.getChildAt(1)).setText("L778");
		form.getChildAt(5).performClick();
		ActivityController<TabHere> first = Robolectric.buildActivity(TabHere.class, shadowOf(fields).getNextStartedActivity()).setup();
		first.get().findViewById(R.id.continueButton).performClick();
		TabHere second = Robolectric.buildActivity(TabHere.class, shadowOf(first.get()).getNextStartedActivity()).setup().get();
		// Going back from page 2 and resuming page 1 mimics a driver stepping back through the
		// pages.
		second.onBackPressed();
		first.pause().resume();

		first.get().findViewById(R.id.continueButton).performClick();
		Intent next = shadowOf(first.get()).getNextStartedActivity();
		// Continuing from page 1 again must lead to page 2, not straight to sending.
		assertEquals(TabHere.class.getName(), next.getComponent().getClassName());
		second = Robolectric.buildActivity(TabHere.class, next).setup().get();
		second.findViewById(R.id.continueButton).performClick();
		assertEquals(SendOrDiscard.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		// FieldValue.docTypeList is static and holds one entry per page. Revisiting page 1 must
		// not add a third entry such as BOL, BOL, POD.
		assertEquals(Arrays.asList("BOL", "POD"), FieldValue.docTypeList);
		// The subquery orders by id so group_concat joins the types in page order.
		assertEquals("BOL,POD", DatabaseUtils.stringForQuery(db, "SELECT group_concat(doc_type) FROM (SELECT doc_type FROM bitmapInfo ORDER BY id)", null));
		db.close();
	}

	@Test
	public void discardDropsThePagesTheWorkFilesAndTheRowsThenShowsScan() throws Exception {
		// Besides the seeded pages, the test adds the leftover work files that discarding must
		// also remove.
		storeRecipientWithConfigAndTwoPages();
		File app = Util.getAppPath();
		// what the camera and the crop leave of the pages
		FileUtils.touch(new File(app, "temp.jpg"));
		// FileUtils.touch also creates the missing temp folder.
		FileUtils.touch(new File(app, "temp/temp_cropped.png"));
		Activity send = Robolectric.buildActivity(SendOrDiscard.class, new Intent().putExtra("fleet_Id", "1001")).setup().get();
		send.findViewById(R.id.discardAll).performClick();
		assertEquals("Are you sure you want to discard all pages?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the dialog runs the discard; Cancel would leave everything in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// awaitStarted waits for the discard to finish and return the Scan intent, since the files
		// and rows are only checked after that.
		assertEquals(Scan.class.getName(), awaitStarted(send).getComponent().getClassName());
		// The ready and temp folders themselves stay, but both must be empty.
		assertEquals(0, new File(app, "ready").list().length);
		assertEquals(0, new File(app, "temp").list().length);
		assertFalse(new File(app, "temp.jpg").exists());
		SQLiteDatabase db = send.openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		// Every page row is deleted, not only retagged.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "bitmapInfo"));
		db.close();
	}

	@Test
	public void fieldsSharingANameOrColumnEachGetAnInputAndKeepTheLinkPrefill() throws Exception {
		// Three field definitions: Load Number mapped to LoadNumber, and two fields both named
		// Note with an empty columnName.
		SQLiteDatabase db = TransfloApplication.getAppContext()
				.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.execSQL("INSERT INTO fleetInfo (fleet_ID, fleet_Name, description, recipient_type, Is_defualt, id) VALUES"
				+ " ('1001', 'Blue Ridge Freight', 'Blue Ridge Freight', 'Carrier', 1, 1)");
		db.execSQL("INSERT INTO field_def (data_typeid, field_order, name, min_length, max_length, required, doc_typeId,"
				+ " columnName, field_usage_type_id) VALUES (1, '1', 'Load Number', 1, 10, 'false', 1, 'LoadNumber', 0),"
				+ " (1, '2', 'Note', 0, 10, 'true', 1, '', 0), (3, '3', 'Note', 0, 4, 'true', 1, '', 0)");
		db.close();
		// values saved for another recipient's fields
		TransfloApplication.getAppContext().getSharedPreferences("Field Values", 0).edit()
				.putString("Seal", "S9").putString("Trailer", "T1").commit();
		// The link's LoadNumber matches the columnName of the first field, which is the only one
		// that should be prefilled.
		SchemeHandler.setSchemeData(Uri.parse("transflonow://scan?recipientid=1001&LoadNumber=L5"));
		FieldValue fields = Robolectric.buildActivity(FieldValue.class, new Intent().putExtra("fleet_Id", "1001")).setup().get();
		LinearLayout form = (LinearLayout) fields.findViewById(R.id.fieldlayout);
		// three labels and inputs, space, Next
		assertEquals(8, form.getChildCount());
		assertEquals("L5", ((EditText) form.getChildAt(1)).getText().toString());
	}

	/**
	 * SchemeHandler data is static and outlives the activity, so it is cleared after each test.
	 */
	@After
	public void clearSchemeData() {
		SchemeHandler.clearData();
	}

	/** What registering (recipient, its config) and scanning two pages leave on the device. */
	private static void storeRecipientWithConfigAndTwoPages() throws Exception {
		SQLiteDatabase db = TransfloApplication.getAppContext()
				.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.execSQL("INSERT INTO fleetInfo (fleet_ID, fleet_Name, description, recipient_type, Is_defualt, id) VALUES"
				+ " ('1001', 'Blue Ridge Freight', 'Blue Ridge Freight', 'Carrier', 1, 1)");
		db.execSQL("INSERT INTO doc_type (name, description, doc_class_id, display_order) VALUES"
				+ " ('BOL', 'Bill of Lading', 1, 1), ('POD', 'Proof of Delivery', 1, 2)");
		// the required column holds the service's nullable_ind: 'false' with min_length 1 is a required field
		db.execSQL("INSERT INTO field_def (data_typeid, field_order, name, min_length, max_length, required, doc_typeId,"
				+ " columnName, field_usage_type_id) VALUES (1, '1', 'Load Number', 1, 10, 'false', 1, 'LoadNumber', 1),"
				+ " (1, '2', 'Trailer', 0, 10, 'true', 1, 'TrailerNumber', 0)");
		// Ids 1 and 2 match the 1.jpg and 2.jpg files written below; the page screens count and
		// read pages through these rows.
		db.execSQL("INSERT INTO bitmapInfo (id, my_Image) VALUES (1, 'true'), (2, 'true')");
		db.close();
		// Pages wait in the ready folder under the app path, the folder that sending zips and
		// discarding empties.
		File ready = new File(Util.getAppPath(), "ready");
		ready.mkdirs();
		for (int n = 1; n <= 2; n++) {
			// Each page is a small white 60 by 80 bitmap saved as a JPEG at quality 90, so the
			// screens can decode a real image.
			Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
			page.eraseColor(Color.WHITE);
			FileOutputStream out = new FileOutputStream(new File(ready, n + ".jpg"));
			page.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
	}
}
