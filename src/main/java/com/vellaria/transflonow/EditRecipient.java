/*
 * Shows one recipient's stored fields for editing. It reads the recipient list from the fleetInfo
 * table and that recipient's field rows from recipientFields, then builds one labelled input per
 * field. onCreate must load recipients before locating the current one, and load fields before
 * building inputs, because each later step indexes arrays filled by the earlier one. Saving copies
 * trimmed input back into fieldModels, then writes the default flag and every field value;
 * deleting removes the recipient and its fields and promotes another row when the deleted one was
 * the default. When the stored migration status is completed, the save and delete buttons are
 * hidden and the default checkbox is disabled.
 */
package com.vellaria.transflonow;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.vellaria.model.FieldModel;
import com.vellaria.model.MigrationStatusModel;
import com.vellaria.model.RecipientModel;

import java.util.ArrayList;

public class EditRecipient extends MotionAwareActivity {

	/**
	 * Opened on "tfnpref" in onCreate and read only for the migration status.
	 */
	private SharedPreferences preferences;

	/**
	 * Every fleetInfo row in fleet_ID order, rebuilt by getAllRecipients; recipientIndex points
	 * into it.
	 */
	private RecipientModel[] recipientArray;

	/**
	 * ID of the row whose Is_defualt reads as integer 1. onCreate replaces null with an empty
	 * string so the later equals calls in save and delete have a receiver.
	 */
	private String defaultRecipient;

	public static ArrayList<String> recipientId;

	private ArrayList<RecipientModel> recipientModels;

	private ArrayList<String> is_default;

	/**
	 * The ID passed in the intent; every query and update on this screen is keyed on it.
	 */
	private String recipient_id;

	/**
	 * Set from getRecipientTitle, so the title shows the recipient's ID, prefixed with "Edit " in
	 * standard mode.
	 */
	private String name;

	/**
	 * Index-aligned with editTextArray: getFieldValues copies input i into fieldModels[i], and
	 * updateRecipientinfo writes each model by its name.
	 */
	private FieldModel[] fieldModels;

	private EditText[] editTextArray;

	private ArrayList<FieldModel> fieldList;

	// non-null when the screen was opened with the "fromScan" extra
	private String fromScan;

	/**
	 * Used to post validation alerts.
	 */
	private Handler handler;

	/**
	 * Stays 0 when no recipient matches recipient_id.
	 */
	private int recipientIndex;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_fleet);
		preferences = getSharedPreferences("tfnpref",
				Context.MODE_PRIVATE);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		handler = new Handler();
		this.recipient_id = getIntent().getStringExtra(
				IntentData.RECIPIENT_ID);
		// Order matters here: findRecipient and the title need recipientArray, and the mode switch
		// reads recipientArray.length to decide whether to show the delete button.
		this.getAllRecipients();
		this.findRecipient();
		name = this.getRecipientTitle();
		TextView titleView = (TextView) findViewById(R.id.fleet);
		if (GetCurrentMigrationStatus() == MigrationStatusModel.MigrationStatus.completed) {
			UpdateUItoMigratedMode();
			titleView.setText(name);
		} else {
			UpdateUItoStandardMode();
			titleView.setText("Edit " + name);
		}

		// Fields must be loaded before populateFields, which sizes editTextArray from fieldModels.
		this.getFields();
		this.populateFields();

		fromScan = getIntent().getStringExtra("fromScan");
		System.out.println("from scan in delete recipient" + fromScan);
		ImageView back = (ImageView) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RecipientInfo.fromWhere = true;
				EditRecipient.this.finish();
			}

		});

		Button delete_recipient = (Button) findViewById(R.id.delete_fleet);
		// Three quarters of the screen width; for example, 480 px gives 480 - 120 = 360.
		delete_recipient.setWidth(width - width / 4);

		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setWidth(width - width / 4);
		nextButton.setText("Next");
		CheckBox defaultFleetCheckBox = (CheckBox) findViewById(R.id.isDefault);

		// hide delete button if only one recipient
		if (recipientArray.length < 2) {
			delete_recipient.setVisibility(View.INVISIBLE);
		}

		// check the box if this recipient is the default one
		if (defaultRecipient != null) {
			if (defaultRecipient.equals(recipientArray[this.recipientIndex]
					.getID()))
				defaultFleetCheckBox.setChecked(true);
			else
				defaultFleetCheckBox.setChecked(false);
		} else {
			defaultRecipient = "";
			defaultFleetCheckBox.setChecked(false);
		}

		// Saving happens only when every required field is filled; otherwise getFieldValues shows
		// an alert and the screen stays open.
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (EditRecipient.this.getFieldValues()) {
					boolean isDefaultRecipient = defaultFleetCheckBox
							.isChecked();
					EditRecipient.this
							.updateRecipientinfo(isDefaultRecipient);
					// fromWhere is set here only when the screen was opened from a scan; the back
					// arrow sets it unconditionally.
					if (fromScan != null) {
						RecipientInfo.fromWhere = true;
					}
					EditRecipient.this.finish();
				}

			}
		});

		delete_recipient.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				final AlertDialog alertDialog = new AlertDialog.Builder(
						EditRecipient.this).create();
				alertDialog.setTitle("Alert");
				alertDialog.setMessage("Delete Recipient");
				alertDialog.setCancelable(false);

				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The recipient is removed first, and the promotion then picks among the
						// remaining rows. recipientArray still holds the deleted entry, so the
						// comparison below still finds its ID.
						EditRecipient.this.deleteRecipient();
						if (defaultRecipient
								.equals(recipientArray[EditRecipient.this.recipientIndex]
										.getID())) {
							EditRecipient.this.updateDefaultRecipient();
						}
						alertDialog.dismiss();
						if (fromScan != null) {
							RecipientInfo.fromWhere = true;
						}
						EditRecipient.this.finish();
					}
				});
				alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();

			}
		});

	}

	/**
	 * Writes this recipient's default flag as 1 or 0. When it becomes the default, every other row
	 * is marked 'false', so afterward it is the only row reading as integer 1. Then each field's
	 * value is written to the recipientFields row matching this recipient and the field's name. An
	 * exception stops the remaining updates, but statements already run stay applied, since no
	 * transaction wraps them; the connection is closed in finally.
	 */
	private void updateRecipientinfo(boolean isDefault) {

		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		int setDefaultFleetTo = 0;
		if (isDefault)
			setDefaultFleetTo = 1;

		String updateFleetDB = "UPDATE fleetInfo SET Is_defualt = '"
				+ setDefaultFleetTo + "' WHERE fleet_ID = ?";

		String updateOtherFleetDB = "";

		if (isDefault)
			updateOtherFleetDB = "UPDATE fleetInfo SET Is_defualt = 'false'"
					+ " WHERE fleet_ID <> ?";
		else {

			// Unchecking the current default promotes the lowest-ROWID other row. That runs and
			// closes its own connection before the updates below.
			if (defaultRecipient
					.equals(recipientArray[this.recipientIndex].getID()))
				this.updateDefaultRecipient();
		}

		try {

			System.out.println("updateRecipientinfo update statement = "
					+ updateFleetDB);
			// The flag is built into the SQL text, while the ID is bound as a parameter.
			db.execSQL(updateFleetDB, new Object[] { recipient_id });

			if (updateOtherFleetDB.length() > 0) {
				System.out.println("updateRecipientinfo update2 statement = "
						+ updateOtherFleetDB);
				db.execSQL(updateOtherFleetDB, new Object[] { recipient_id });
			}

			// Values come from fieldModels, so getFieldValues must have run first; a field with no
			// matching row updates nothing.
			for (int i = 0; i < fieldModels.length; i++) {
				System.out
						.println("updateRecipientinfo update recipientFields field = "
								+ fieldModels[i].getName());
				ContentValues values = new ContentValues();
				values.put("value", fieldModels[i].getValue());
				db.update("recipientFields", values,
						"fleet_ID = ? and name = ?", new String[] {
								recipient_id, fieldModels[i].getName() });

			}

		} catch (Exception e) {

			System.out.println(e.getMessage() + e.getClass());
			return;
		}

		finally {

			db.close();

		}

	}

	/**
	 * Loads every fleetInfo row into recipientModels and recipientArray, matching columns by name
	 * so their position in the select does not matter. While reading, defaultRecipient takes the
	 * ID of each row whose Is_defualt reads as 1, so if several rows do, the last in fleet_ID
	 * order wins. On a database error, the rows read before it are still copied into
	 * recipientArray.
	 */
	public void getAllRecipients() {

		recipientModels = new ArrayList<RecipientModel>();
		recipientId = new ArrayList<String>();
		is_default = new ArrayList<String>();
		Cursor cursor = null;
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String query = "SELECT fleet_ID, recipient_type, Is_defualt, description, id"
				+ " from fleetInfo order by fleet_ID";

		try {

			cursor = db.rawQuery(query, null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				RecipientModel newRecipient = new RecipientModel();

				for (int i = 0; i < cursor.getColumnCount(); i++) {

					if (cursor.getColumnName(i)
							.equals("driver_ID")) {
					}
					if (cursor.getColumnName(i).equals(
							"fleet_ID"))
						newRecipient.setID(cursor.getString(i));
					if (cursor.getColumnName(i).equals(
							"recipient_type"))
						newRecipient.setType(cursor.getString(i));
					if (cursor.getColumnName(i).equals(
							"description")) {
						newRecipient.setDescription(cursor.getString(i));
					}
					if (cursor.getColumnName(i).equals(
							"Is_defualt")) {
						// fleet_ID precedes Is_defualt in the select list, so the ID is already
						// set on newRecipient when this runs.
						if (cursor.getInt(i) == 1) {
							defaultRecipient = newRecipient
									.getID();
						}

					}
				}
				recipientModels.add(newRecipient);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			System.out.println("dataBase error in getAllFleet() "
					+ e.getMessage());
			e.printStackTrace();
			System.out.println("class name is " + e.getClass());
		} finally {
			db.close();
			if (cursor != null)
				cursor.close();

		}
		// Runs after finally, so an empty table or an early error gives an empty or partial array.
		recipientArray = recipientModels
				.toArray(new RecipientModel[recipientModels.size()]);

	}

	/**
	 * Reads this recipient's rows from recipientFields into fieldList and fieldModels in query
	 * order, matching columns by name. Errors are printed, and the rows read before them are kept.
	 */
	public void getFields() {
		fieldList = new ArrayList<FieldModel>();
		Cursor cursor = null;
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String query = "SELECT name , caption, value, field_type, length , required"
				+ " from recipientFields WHERE fleet_ID=?";

		try {
			cursor = db.rawQuery(query, new String[] { recipient_id });
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				FieldModel newField = new FieldModel();

				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (cursor.getColumnName(i).equals("name"))
						newField.setName(cursor.getString(i));

					if (cursor.getColumnName(i).equals(
							"caption"))
						newField.setCaption(cursor.getString(i));
					if (cursor.getColumnName(i).equals("value"))
						newField.setValue(cursor.getString(i));
					if (cursor.getColumnName(i).equals(
							"field_type"))
						newField.setType(cursor.getString(i));
					if (cursor.getColumnName(i).equals(
							"length"))
						newField.setLength(cursor.getInt(i));
					if (cursor.getColumnName(i).equals(
							"required"))
						newField.setRequiredInt(cursor.getInt(i));

				}

				fieldList.add(newField);
				cursor.moveToNext();

			}

		} catch (Exception e) {

			System.out.println("dataBase error in getAllFleet() "
					+ e.getMessage());
			e.printStackTrace();
			System.out.println("class name is " + e.getClass());
		} finally {
			db.close();
			if (cursor != null)
				cursor.close();

		}

		this.fieldModels = fieldList.toArray(new FieldModel[fieldList.size()]);

	}

	/**
	 * Removes the recipient's fleetInfo row, then its recipientFields rows. If the first statement
	 * throws, the second is skipped.
	 */
	private void deleteRecipient() {

		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		String deleteFleetDB = "DELETE FROM fleetInfo WHERE fleet_ID = ?";

		String deleteFieldsDB = "DELETE FROM recipientFields WHERE fleet_ID = ?";

		try {

			System.out.println("deleteRecipient update statement = "
					+ deleteFleetDB);
			db.execSQL(deleteFleetDB, new Object[] { recipient_id });

			System.out.println("deleteRecipient update2 statement = "
					+ deleteFieldsDB);
			db.execSQL(deleteFieldsDB, new Object[] { recipient_id });

		} catch (Exception e) {

			System.out.println(e.getMessage() + e.getClass());
			return;
		}

		finally {

			db.close();

		}

	}

	/**
	 * If no other row exists, the subquery yields NULL, no ROWID equals it, and nothing changes.
	 */
	private void updateDefaultRecipient() {

		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		// the oldest remaining recipient other than this one becomes the default
		String updateDefaultFleetDB = "UPDATE fleetInfo SET Is_defualt= 1 "
				+ "WHERE ROWID = (SELECT  MIN (ROWID) FROM fleetInfo WHERE fleet_ID <> ?)";

		System.out.println("updateDefaultRecipient update statement = "
				+ updateDefaultFleetDB);

		try {

			db.execSQL(updateDefaultFleetDB, new Object[] { recipient_id });

		} catch (Exception e) {

			System.out.println(e.getMessage() + e.getClass());
			return;
		}

		finally {

			db.close();

		}

	}

	/**
	 * Returns a Runnable rather than a dialog; the dialog is built and shown only when the handler
	 * runs it.
	 */
	private Runnable showAlert(final String msg) {

		return new Runnable() {

			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(
						EditRecipient.this).create();
				alertDialog.setTitle("Status");
				alertDialog.setMessage(msg);
				alertDialog.setCancelable(false);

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
	 * Builds one TableRow per field model, holding a caption label and an input whose keyboard,
	 * length limit and initial text come from the model. Each input is stored at the same index in
	 * editTextArray.
	 */
	private void populateFields() {
		TableLayout tableView = (TableLayout) findViewById(R.id.fieldsTable);
		this.editTextArray = new EditText[fieldModels.length];
		for (int i = 0; i < fieldModels.length; i++) {
			TableRow tr = new TableRow(this);

			TextView tv = new TextView(this);

			tv.setTextColor(Color.WHITE);
			String fieldName = fieldModels[i].getCaption();

			if (fieldName != null) {
				if (fieldModels[i].getRequired()) {
					// Required fields get a leading asterisk; for example, caption "Unit" shows
					// "*Unit:  ". A null caption leaves the label empty.
					tv.setText("*" + fieldName + ":  ");
				} else {
					tv.setText(fieldName + ":  ");
				}
			}

			EditText et = new EditText(this);
			String fieldType = fieldModels[i].getFieldType();

			if (fieldType != null) {
				// "All" and "Alpha" get the same text keyboard, "Numeric" gets the number
				// keyboard, and any other type keeps the EditText default.
				if (fieldType.equals("All")) {
					et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
							| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				}

				if (fieldType.equals("Numeric")) {
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				if (fieldType.equals("Alpha")) {
					et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
							| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				}

			}

			// LengthFilter caps input at the stored length; for example, 10 allows ten characters,
			// and a length of 0 blocks all typing.
			et.setFilters(new InputFilter[] {
					Util.getLetterOrDigitOrSpaceInputFilter(),
					new InputFilter.LengthFilter(fieldModels[i].getLength()) });
			et.setFocusable(true);
			et.setImeOptions(EditorInfo.IME_ACTION_NEXT);

			String value = fieldModels[i].getValue();
			if (value != null) {
				et.setText(value);
			}

			// A weight of 1.0 lets the input take the row width left after the label.
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

			et.setLayoutParams(layoutParams);
			et.setSingleLine(true);
			tr.addView(tv);
			tr.addView(et);
			editTextArray[i] = et;

			tableView.addView(tr);
		}

		// Only the last field's IME action submits, taking the same path as Next; once migration
		// is completed it submits nothing.
		if (fieldModels.length > 0 && editTextArray[fieldModels.length - 1] != null) {
			editTextArray[fieldModels.length - 1]
					.setOnEditorActionListener(new EditText.OnEditorActionListener() {
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							CheckBox defaultFleetCheckBox = (CheckBox) findViewById(R.id.isDefault);
							boolean state = false;
							if (GetCurrentMigrationStatus() != MigrationStatusModel.MigrationStatus.completed
									&& EditRecipient.this.getFieldValues()) {
								state = EditRecipient.this
										.goToNext(defaultFleetCheckBox);
							}
							return state;
						}
					});
		}

	}

	/**
	 * The last match wins; with no match, recipientIndex keeps its previous value, which is 0 on
	 * first use.
	 */
	private void findRecipient() {
		for (int i = 0; i < recipientArray.length; i++) {
			if (recipientArray[i].getID().equals(recipient_id))
				this.recipientIndex = i;
		}

	}

	private String getRecipientTitle() {

		return recipientArray[this.recipientIndex].getID();
	}

	/**
	 * Copies each input, trimmed, into its field model in index order. A required field that is
	 * blank after trimming, such as "   ", posts an alert naming its caption and returns false at
	 * once. Earlier fields keep their new values and later ones keep the loaded ones.
	 */
	private boolean getFieldValues() {
		boolean isValid = true;
		if (fieldModels.length != editTextArray.length) {
			System.out
					.println("There was an error in populating the registration model");
			this.finish();
		}

		for (int i = 0; i < editTextArray.length; i++) {
			String aField = editTextArray[i].getText().toString();
			if (fieldModels[i].getRequired()) {
				if (aField != null) {
					if (aField.trim().length() < 1) {

						handler.post(showAlert(fieldModels[i].getCaption()
								+ " is required"));
						return false;
					}

					fieldModels[i].setValue(aField.trim());
				}
			} else {
				if (aField != null) {
					fieldModels[i].setValue(aField.trim());
				}
			}
		}
		return isValid;
	}

	/**
	 * Same save path as the Next button; returning true tells the editor the action was handled.
	 */
	private boolean goToNext(CheckBox defaultFleetCheckBox) {
		boolean isDefaultRecipient = defaultFleetCheckBox.isChecked();
		EditRecipient.this.updateRecipientinfo(isDefaultRecipient);
		if (fromScan != null) {
			RecipientInfo.fromWhere = true;
		}
		EditRecipient.this.finish();
		return true;

	}

	/**
	 * A missing preference maps to unknown; a stored string that is not a constant name makes
	 * valueOf throw IllegalArgumentException.
	 */
	private MigrationStatusModel.MigrationStatus GetCurrentMigrationStatus() {
		String currentState = preferences.getString(
				ConstantInfo.APPLICATION_MIGRATION_KEY, null);

		return currentState != null ? MigrationStatusModel.MigrationStatus
				.valueOf(currentState)
				: MigrationStatusModel.MigrationStatus.unknown;
	}

	/**
	 * GONE also frees the buttons' space, and the soft keyboard is kept hidden.
	 */
	private void UpdateUItoMigratedMode() {
		Button dltBtn = (Button) findViewById(R.id.delete_fleet);
		dltBtn.setVisibility(View.GONE);
		Button nxtbtn = (Button) findViewById(R.id.nextButton);
		nxtbtn.setVisibility(View.GONE);
		CheckBox checkbx = (CheckBox) findViewById(R.id.isDefault);
		checkbx.setEnabled(false);
		setTheme(R.style.ReadOnly);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void UpdateUItoStandardMode() {
		Button dltBtn = (Button) findViewById(R.id.delete_fleet);
		// the only recipient cannot be deleted
		dltBtn.setVisibility(recipientArray.length < 2 ? View.INVISIBLE : View.VISIBLE);
		Button nxtbtn = (Button) findViewById(R.id.nextButton);
		nxtbtn.setVisibility(View.VISIBLE);
		CheckBox checkbx = (CheckBox) findViewById(R.id.isDefault);
		checkbx.setEnabled(true);
		setTheme(R.style.Editables);
	}

	/**
	 * Reapplying the mode here means a migration status that changed while the screen was in the
	 * background takes effect when it returns; on first launch this repeats onCreate's setup.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TextView titleView = (TextView) findViewById(R.id.fleet);
		if (GetCurrentMigrationStatus() == MigrationStatusModel.MigrationStatus.completed) {
			UpdateUItoMigratedMode();
			titleView.setText(name);
		} else {
			UpdateUItoStandardMode();
			titleView.setText("Edit " + name);
		}
	}

}
