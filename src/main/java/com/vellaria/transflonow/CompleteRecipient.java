/*
 * Builds a data-entry form for one recipient, chosen by the index in the launching intent, taking
 * the field definitions from the shared registration model. Each input is prefilled with the value
 * saved under the same field name for one stored Broker recipient. When Next is pressed, or the
 * keyboard action fires on the last input, populateRegistrationModel copies the trimmed input back
 * into the field models and stops with an alert at the first empty required field. goToNext then
 * writes the recipient and its fields to the SQLite tables fleetInfo and recipientFields and opens
 * RecipientInfo. editTextArray and the model's field array must stay index-aligned for these steps
 * to work.
 */
package com.vellaria.transflonow;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.vellaria.model.FieldModel;
import com.vellaria.model.RegistrationModel;

import java.util.ArrayList;

public class CompleteRecipient extends TransfloActivity {

	// Layout member variables
	private EditText[] editTextArray;

	// model member variables
	private RegistrationModel registrationModel;
	/**
	 * ID of the chosen recipient; onCreate finishes the activity when either the ID or the
	 * recipient type is null.
	 */
	private String recipient_id;
	/**
	 * Position in the model's recipient array, read from the intent; every later lookup indexes
	 * that array with it.
	 */
	private int recipientIndex;

	// previously saved fields and UI handler
	private ArrayList<FieldModel> fieldList;
	/**
	 * Created in onCreate and used to post alert dialogs from populateRegistrationModel.
	 */
	private Handler handler;

	/**
	 * Taken from the IS_DEFAULT extra (false when absent) and passed through goToNext into the
	 * stored fleetInfo row.
	 */
	private boolean ThisRecipientIsDefault;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hide the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.complete_recipient);

		// Without extras there is no recipient index, so the activity closes before building
		// anything.
		Bundle extras = getIntent().getExtras();
		if(extras == null) {
			finish();
			return;
		}

		recipientIndex = extras.getInt(IntentData.RECIPIENT_INDEX);
		// Loads the saved Broker values into fieldList before the row loop below prefills from it,
		// so getPreviousFieldValue always has a list to search.
		getPreviousBrokerFields();
		
		Display display = getWindowManager().getDefaultDisplay();
		// Screen width in pixels, used only to size the Next button.
		int width = display.getWidth();
		handler = new Handler();

		registrationModel = getTransfloApplication().getTransfloController().getModel();

		// populate recipientID
		TextView titleView = (TextView) findViewById(R.id.recipientTitle);
		// With no recipient array there is nothing to index, so the activity closes.
		if(registrationModel.getRecipientArray() == null) {
			finish();
			return;
		}
		String recipientType = registrationModel.getRecipientArray()[recipientIndex].getType();
		recipient_id = registrationModel.getRecipientArray()[recipientIndex].getID();
		if((recipientType != null)&&(recipient_id != null))
			titleView.setText(recipientType + ": " + recipient_id);
		else {
			finish();
			return;
		}
		
		//populate description of the recipientID
		TextView descriptionView = (TextView) findViewById(R.id.recipientDescription);
		String recipientDescription = registrationModel.getRecipientArray()[recipientIndex].getDescription();
		if((recipientDescription != null)&&(recipient_id != null))
			descriptionView.setText(recipientDescription);

		// fill the table
		TableLayout tableView = (TableLayout) findViewById(R.id.fieldsTable);
		// One table row, holding a label and an input, is built for each of these definitions, in
		// order.
		FieldModel[] fieldModels = registrationModel.getRecipientArray()[recipientIndex].getFields();

		// prepare to save the particular field
		editTextArray = new EditText[fieldModels.length];

		// Add tableRow to table based on the fieldModels Array
		for(int i=0; i< fieldModels.length; ++i) {
			TableRow row = new TableRow(this);

			TextView label = new TextView(this);
			label.setTextColor(Color.WHITE);
			String fieldName = fieldModels[i].getCaption();
			if(fieldName != null) {
				// Required fields get a leading asterisk; for example, the caption Unit gives
				// "*Unit:  ".
				if(fieldModels[i].getRequired())
					label.setText("*" + fieldName + ":  ");
				else
					label.setText(fieldName + ":  ");
			}

			EditText editText = new EditText(this);
			String fieldType = fieldModels[i].getFieldType();
			if(fieldType != null) {
				// Only All, Numeric and Alpha change the input type; any other value leaves the
				// EditText default.
				if(fieldType.equals("All")) { //text
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
							| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				}

				if(fieldType.equals("Numeric"))  //numbers
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);

				if (fieldType.equals("Alpha")) { //Text
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
							| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				}
			}
			
			if(recipientType.equals("Broker")) {
				
			}
			// Prefills from the saved Broker values by field name; a name with no match yields an
			// empty string.
			editText.setText(getPreviousFieldValue(fieldModels[i].getName()));

			// setting/restricting the length of the Edittext to show 
			InputFilter lengthFilter = new InputFilter.LengthFilter(fieldModels[i].getLength());
			InputFilter filter = Util.getLetterOrDigitOrSpaceInputFilter();
			 
	         // The shared Util filter runs first, then the length filter caps input at the field's
	         // getLength characters.
	         editText.setFilters(new InputFilter[]{filter, lengthFilter});
			editText.setFocusable(true);
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT); //next
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
			editText.setLayoutParams(layoutParams);
			editText.setSingleLine(true);

			row.addView(label);
			row.addView(editText);

			// Only the last input gets this listener, so its keyboard action submits the form like
			// Next does. It returns true when handled, or false when validation fails.
			if(i == (fieldModels.length -1)) {
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean state = false;
						if(populateRegistrationModel()) {
							state = goToNext(ThisRecipientIsDefault);
						}
						return state;
					}
				});
			}

			// save the editext
			editTextArray[i] = editText;

			// add row to table's layout
			tableView.addView(row);
		}

		// set up button
		ImageView back = (ImageView) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Sets the static flag RecipientInfo.fromWhere before closing this screen.
				RecipientInfo.fromWhere = true;
				CompleteRecipient.this.finish();
			}
		});

		Button nextButton = (Button) findViewById(R.id.nextButton);
		// The button takes three quarters of the screen width; for example, 480 px gives 480 - 120
		// = 360.
		nextButton.setWidth( width - ( width / 4 ) );
		nextButton.setText("Next");
		// Read before either listener can fire, because both only read the field when they are
		// invoked.
		ThisRecipientIsDefault = getIntent().getBooleanExtra(IntentData.IS_DEFAULT, false);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(populateRegistrationModel()) {
					goToNext(ThisRecipientIsDefault);
				}
			}
		});
	}
	/**
	 * Searches fieldList from the start and returns the value of the first entry whose name equals
	 * the given name, or an empty string if none matches.
	 */
	private String getPreviousFieldValue(String name) {

		for (int i= 0; i<fieldList.size(); i++ ){
			if(fieldList.get(i).getName().equals(name)){
				return fieldList.get(i).getValue();
			}
		}
		return "";
	}
	/*
	 * update recipientinfo
	 */
	private void updateRecipientinfo(FieldModel[] fieldModels,boolean isDefault) {
		// Opens the app database, creating it if needed; the finally block closes it whatever
		// happens.
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		ContentValues fleetValues = new ContentValues();
		try {
			// fleetInfo table updation
			fleetValues.put("fleet_ID",  registrationModel.getRecipientArray()[recipientIndex].getID());
			fleetValues.put("recipient_type",registrationModel.getRecipientArray()[recipientIndex].getType());
			fleetValues.put("fleet_Name", registrationModel.getRecipientArray()[recipientIndex].getDescription());
			fleetValues.put("description", registrationModel.getRecipientArray()[recipientIndex].getDescription());
			fleetValues.put("Is_defualt", isDefault);
			fleetValues.put("id", 0);
			// Inserts one fleetInfo row per save, then one recipientFields row per field, all
			// keyed by the recipient ID so getPreviousBrokerFields can join them back. Exceptions
			// are printed and swallowed, so goToNext still moves on to RecipientInfo.
			db.insert("fleetInfo", null, fleetValues);

			// recipientFields table updation

			for (int i=0; i< fieldModels.length; i++) {
				ContentValues particularFleetValues = new ContentValues();
				particularFleetValues.put("fleet_ID",  registrationModel.getRecipientArray()[recipientIndex].getID());
				particularFleetValues.put("name",fieldModels[i].getName());
				particularFleetValues.put("caption",fieldModels[i].getCaption());
				particularFleetValues.put("value",fieldModels[i].getValue());
				particularFleetValues.put("field_type",fieldModels[i].getFieldType());
				particularFleetValues.put("length",fieldModels[i].getLength());
				particularFleetValues.put("required",fieldModels[i].getRequiredInt());
				db.insert("recipientFields", null, particularFleetValues);
			}
		} catch (Exception e) {
			System.out.println("error in database insertRecipientInfo()" + e.getMessage());
		} finally {
			db.close();
		}
	}

	/**
	 * Returns a Runnable instead of showing the dialog, so callers can post it through handler.
	 * Each run builds a new dialog titled Alert whose OK button dismisses it.
	 */
	private Runnable showAlert(final String msg) {
		return new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(CompleteRecipient.this).create();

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

	/*
	 * fill the field models from the edit texts and put them back into the registration model
	 */
	private boolean populateRegistrationModel() {
		FieldModel[] fieldModels = registrationModel.getRecipientArray()[recipientIndex].getFields();

		// The inputs were built from this same array in onCreate. A length mismatch means the
		// model changed, so the activity closes rather than write values into the wrong fields.
		if(fieldModels.length != editTextArray.length) {
			System.out.println("There was an error in populating the registration model");
			finish();
			return false;
		}

		// Validation stops at the first required field that is blank after trimming, leaving the
		// earlier fields already updated. For example, with A optional holding " x " and B
		// required holding "  ", A becomes "x", then B raises the alert and the method returns
		// false.
		for(int i=0; i<editTextArray.length; ++i) {
			String aField = editTextArray[i].getText().toString();
			if(fieldModels[i].getRequired()) {
				if(aField != null) {
					if(aField.trim().length() < 1) {
						handler.post((showAlert(fieldModels[i].getCaption() + " is required")));
						return false;
					} else {
						fieldModels[i].setValue(aField.trim());
					}
				}
			} else {
				if(aField != null) {
					fieldModels[i].setValue(aField.trim());
				}
			}
		}
		// reset to registration model
		registrationModel.getRecipientArray()[recipientIndex].setFields(fieldModels);

		return true;
	}

	/*
	 * sqlite function to get broker data of previous broker
	 */
	public void getPreviousBrokerFields() {
		fieldList = new ArrayList<FieldModel>();
		Cursor cursor = null;
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// The subquery picks the fleet_ID of one fleetInfo row whose type is Broker (limit 1), and
		// the outer query returns that recipient's saved name/value pairs.
		String query = "SELECT rf.name , rf.value from recipientFields rf where rf.fleet_ID = (select fleet_ID from fleetInfo fi where fi.recipient_type = 'Broker' limit 1) ";
		try {
			cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				FieldModel  newField = new FieldModel ();
				// Columns are matched by name rather than position, so only name and value are
				// copied into each FieldModel.
				for (int i = 0; i < cursor.getColumnCount(); i++) {

					if (cursor.getColumnName(i).equals("name")) {
						newField.setName(cursor.getString(i));
					}
					if (cursor.getColumnName(i).equals("value")) {
						newField.setValue(cursor.getString(i));
					}
				}
				fieldList.add(newField);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// Errors are printed and fieldList keeps any rows already read, so the form still
			// opens with partial or empty prefill.
			System.out.println("dataBase error in getAllFleet() " + e.getMessage()); e.printStackTrace();
			System.out.println("class name is " + e.getClass());
		} finally {
			db.close();
			if(cursor != null) {
				cursor.close();
			}
		}
	}	
	
	private boolean goToNext(boolean isDefaultRecipient) {
		// Prints each field, saves the recipient, then starts RecipientInfo; it always returns
		// true, so the editor action counts as handled.
		FieldModel[] fieldModels = registrationModel.getRecipientArray()[recipientIndex].getFields();
		for(int i = 0; i < fieldModels.length; i++) {
			System.out.println( fieldModels[i].getName() + ": " + fieldModels[i].getValue());
		}
		updateRecipientinfo(fieldModels,isDefaultRecipient);
		startActivity(new Intent(this, RecipientInfo.class));
		return true;
	}
}
