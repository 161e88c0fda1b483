/*
 * Builds a data-entry form for the documents of one fleet, whose id, name and recipient type
 * arrive as intent extras. Field definitions are read from the local SQLite field_def table into
 * parallel lists, one entry per field. Each field becomes a label and an EditText, prefilled from
 * the driver id, scheme data, a load number, registration values and finally values saved on an
 * earlier pass. Submitting checks each field, saves it to the "Field Values" preferences and
 * collects it into the static fieldValue list, then opens TabHere when the fleet's document class
 * has doc_type rows or SendOrDiscard otherwise. With no fields defined the form is skipped and the
 * same routing happens straight from onCreate.
 */
package com.vellaria.transflonow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.model.FieldModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FieldValue extends MotionAwareActivity {
    public static ArrayList<String> docTypeList;
    public static ArrayList<String> columnName;
    public static ArrayList<String> fieldValue;
    public static int driverPosition = 0;
    /**
     * Set by getFieldData from fleetInfo.id and reused by getdoctypes; it is 0 when the fleet has
     * no row, which then selects only field_def and doc_type rows with class id 0.
     */
    public static int doc_class_id = 0;
    /**
     * Value of the fleet's DriverID recipient field, copied into any field whose label contains
     * "driver"; being static and only assigned on a match, it keeps an earlier screen's value when
     * the current fleet has none.
     */
    public static String driverId;
    /**
     * Parallel per-field lists: index i in each describes the same field_def row, in field_order
     * order, and onCreate and goToNext index them all with the same i.
     */
    private ArrayList<String> isRequired, fieldOrder, fieldValueArray, registration_field;
    private ArrayList<Integer> maxLength, minLength, dataTypeId, field_usage_type_id;
    private String fleet_Id, fleet_Name, recipient_Type;
    private LinearLayout linearLayout;
    /**
     * Recipient fields cached on first use by selectDriverId or getRegistrationValue, so the
     * recipientFields query runs once per activity instance.
     */
    private FieldModel[] fieldModels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.field_value);

        fieldValueArray = new ArrayList<String>();
        isRequired = new ArrayList<String>();
        minLength = new ArrayList<Integer>();
        maxLength = new ArrayList<Integer>();
        docTypeList = new ArrayList<String>();
        columnName = new ArrayList<String>();
        registration_field = new ArrayList<String>();
        fieldOrder = new ArrayList<String>();
        dataTypeId = new ArrayList<Integer>();
        field_usage_type_id = new ArrayList<Integer>();

        // Without extras the three strings stay null, and the fleet queries bind the text "null"
        // through String.valueOf.
        if (getIntent().getExtras() != null) {
            fleet_Id = getIntent().getStringExtra("fleet_Id");
            fleet_Name = getIntent().getStringExtra("fleet_Name");
            recipient_Type = getIntent().getStringExtra("recipient_Type");
        }

        // Must run before the loop below, which sizes its view arrays from fieldValueArray;
        // selectDriverId also fills the fieldModels cache that getRegistrationValue reuses.
        getFieldData();
        selectDriverId();

        TextView fleetName = (TextView) findViewById(R.id.fleetName);
        fleetName.setText(recipient_Type + ": " + fleet_Id + fleet_Name);

        ImageView back = (ImageView) findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        linearLayout = (LinearLayout) findViewById(R.id.fieldlayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        InputFilter inpiutfilter = Util.getLetterOrDigitOrSpaceInputFilter();

        final EditText editText[] = new EditText[fieldValueArray.size()];

        TextView textView[] = new TextView[fieldValueArray.size()];
        for (int i = 0; i < editText.length; i++) {
            textView[i] = new TextView(this);
            // A required value of exactly "true" keeps the label plain; any other value puts an
            // asterisk before it.
            if(isRequired.get(i).equals("true")){
                textView[i].setText(fieldValueArray.get(i));
            } else{
                textView[i].setText("*"+fieldValueArray.get(i));
            }

            linearLayout.addView(textView[i]);
            editText[i] = new EditText(this);

            // A max_length of 0 would block all typing in that field.
            InputFilter inputFilter = new InputFilter.LengthFilter(maxLength.get(i));
            editText[i].setFilters(new InputFilter[]{inputFilter});

            // Data type 3 gets a numeric keyboard and only the length filter; every other type
            // gets the letter, digit or space filter as well, and since setFilters replaces the
            // earlier array, the length filter is repeated in the new one.
            if(dataTypeId.get(i) == 3){
                editText[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            } else{
                editText[i].setFilters(new InputFilter[]{inpiutfilter, inputFilter});
                editText[i].setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }

            // The prefills below run in this order and each later one overwrites the earlier:
            // driver id for labels containing "driver" in any case, scheme fields matched by
            // column name, the load number for usage type 1, a non-empty registration value, then
            // saved preferences. Example: a field labelled "Driver ID" with usage type 1 ends up
            // with the load number when the scheme carries one.
            if (fieldValueArray.get(i).toLowerCase().contains("Driver".toLowerCase())) {
                editText[i].setText(driverId);
            }
            if(SchemeHandler.hasFields()) {
                List<FieldModel> extFields = SchemeHandler.getDataFields();
                for (int j = 0; j < extFields.size(); j++) {
                    // Matched on columnName, not the label, ignoring case; if several scheme
                    // fields match, the last one wins.
                    if (columnName.get(i).equalsIgnoreCase(extFields.get(j).getName())) {
                        editText[i].setText(extFields.get(j).getValue());
                    }
                }
            }

            if(SchemeHandler.hasLoadNumber()) {
                if(field_usage_type_id.get(i) == 1) {
                    editText[i].setText(SchemeHandler.getLoadNumber());
                }
            }

            // getFieldData stores "" for a NULL registration_field, so this lookup runs for every
            // field; getRegistrationValue gives null unless some recipient field has exactly that
            // name and a non-empty value.
            if (registration_field.get(i) != null) {
                String defaultValue = getRegistrationValue(registration_field.get(i));
                if (defaultValue != null)
                    editText[i].setText(defaultValue);
            }

            // Every field asks for Next; only the last field's editor action is hooked to goToNext
            // further down.
            editText[i].setImeOptions(EditorInfo.IME_ACTION_NEXT);
            linearLayout.addView(editText[i]);

        }


        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        TextView space = new TextView(this);
        Button button = new Button(this);
        linearLayout.addView(space);
        linearLayout.addView(button);
        button.setBackgroundResource(R.drawable.custom_button_green);
        // Three quarters of the display width: for 1080 pixels, 1080 - 270 = 810.
        button.setWidth(width - width / 4);
        button.setText("Next");
        button.setTextColor(android.graphics.Color.WHITE);
        button.setTextSize(22);
        // Values saved by goToNext, keyed by field label, are restored over the prefill above of
        // each field that has one, once more than one entry has been stored. Any exception here
        // stops the restore and leaves the fields filled so far.
        if (fieldValueArray != null && fieldValueArray.size() > 0) {

            try {

                SharedPreferences sharedpreferences = getSharedPreferences("Field Values",
                        Context.MODE_PRIVATE);
                Map<?, ?> values = sharedpreferences.getAll();
                if (values.size() > 1) {
                    for (int j = 0; j < editText.length; j++) {
                        String savedValue = sharedpreferences.getString(fieldValueArray.get(j), null);
                        if (savedValue != null)
                            editText[j].setText(savedValue);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }



        }
        // Both the last field's keyboard action and the Next button submit through goToNext;
        // returning true from the editor action marks it handled.
        if (fieldValueArray != null && fieldValueArray.size() > 0) {
            editText[fieldValueArray.size() - 1]
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            return goToNext(editText);
                        }
                    });

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    goToNext(editText);
                }
            });
        } else {

            // With no fields the form is never used: routing matches goToNext's, except that this
            // activity finishes and SendOrDiscard gets "nothing" instead of "sendStartScan".
            if (getdoctypes()) {
                Intent intent = new Intent(this, TabHere.class);
                intent.putExtra("fleet_Id", fleet_Id);
                intent.putExtra(IntentData.RECIPIENT_ID, fleet_Id);
                intent.putExtra("fleet_Name", fleet_Name);
                intent.putExtra("recipient_Type", recipient_Type);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, SendOrDiscard.class);
                intent.putExtra("fleet_Id", fleet_Id);
                intent.putExtra(IntentData.RECIPIENT_ID, fleet_Id);
                intent.putExtra("fleet_Name", fleet_Name);
                intent.putExtra("recipient_Type", recipient_Type);
                intent.putExtra("nothing", "nothing");
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * True when at least one doc_type row has the current doc_class_id; false when none does or
     * the query throws.
     */
    private boolean getdoctypes() {
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;
        dataBase = openOrCreateDatabase(ConstantInfo.databaseName,
                SQLiteDatabase.CREATE_IF_NECESSARY, null);
        String sqlquery = "SELECT name, description from doc_type where doc_class_id="
                + doc_class_id;
        try {
            cursor = dataBase.rawQuery(sqlquery, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                return true;
            }

        } catch (Exception e) {
            System.out.println("dataBase not found::::::");

        }
        finally {
            dataBase.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;

    }

    /**
     * Appends one entry per field_def row of the fleet's document class to each per-field list by
     * matching cursor column names, so every list grows by one per row. With the table as
     * LicenceAgreement creates it, field_order is TEXT and sorts as text, so "10" comes before
     * "2". A query failure leaves the rows read so far; an empty result gives a form with no
     * fields.
     */
    private void getFieldData() {

        // Kept in the static field so getdoctypes uses the same class id after the form is
        // submitted.
        doc_class_id = getDocTypeId();

        SQLiteDatabase dataBase = null;
        Cursor cursor = null;

        dataBase = openOrCreateDatabase(ConstantInfo.databaseName,
                SQLiteDatabase.CREATE_IF_NECESSARY, null);

        String sqlquery = "SELECT data_typeid ,field_order ,name ,min_length ,max_length , required  , columnName , registration_field, field_usage_type_id FROM field_def where doc_typeId = "
                + doc_class_id + " order by field_order";

        try {
            cursor = dataBase.rawQuery(sqlquery, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {

                    if (cursor.getColumnName(i).equals("data_typeid")) {
                        dataTypeId.add(cursor.getInt(i));

                    }

                    if (cursor.getColumnName(i).equals("field_order")) {
                        fieldOrder.add((cursor.getString(i)));

                    }

                    if (cursor.getColumnName(i).equals("name")) {
                        fieldValueArray.add(cursor.getString(i));
                    }
                    if (cursor.getColumnName(i).equals("min_length")) {
                        minLength.add((cursor.getInt(i)));
                    }
                    if (cursor.getColumnName(i).equals("max_length")) {
                        maxLength.add((cursor.getInt(i)));
                    }
                    if (cursor.getColumnName(i).equals("required")) {
                        isRequired.add((cursor.getString(i)));

                    }
                    if (cursor.getColumnName(i).equals("columnName")) {
                        columnName.add(cursor.getString(i));

                    }


                    if (cursor.getColumnName(i).equals("registration_field")) {
                        if (cursor.getString(i) != null) {
                            registration_field.add(cursor.getString(i));
                        } else {
                            registration_field.add("");
                        }

                    }

                    if (cursor.getColumnName(i).equals("field_usage_type_id")) {
                        field_usage_type_id.add(cursor.getInt(i));
                    }
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            System.out.println("dataBase not found::::::");

        }
        finally {
            dataBase.close();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the id of the fleetInfo row for fleet_Id, or 0 when there is none or the query
     * fails; fleet_ID is UNIQUE in the table LicenceAgreement creates, so at most one row matches.
     */
    private int getDocTypeId() {
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;
        int id = 0;
        dataBase = openOrCreateDatabase(ConstantInfo.databaseName,
                SQLiteDatabase.CREATE_IF_NECESSARY, null);
        String sqlquery = "SELECT id from fleetInfo where fleet_ID = ?";

        try {
            cursor = dataBase.rawQuery(sqlquery, new String[]{String.valueOf(fleet_Id)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                id = cursor.getInt(0);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("dataBase not found in driverid");

        }

        finally {
            dataBase.close();
            if (cursor != null) {
                cursor.close();
            }

        }
        return id;

    }

    /**
     * Exact, case-sensitive match on "DriverID"; if several rows match, the last value is kept,
     * and with no match driverId keeps its earlier value.
     */
    private void selectDriverId() {
        if (fieldModels == null) {
            fieldModels = getFields();
        }
        for (int i = 0; i < fieldModels.length; i++) {
            if (fieldModels[i].getName().equals("DriverID")) {

                driverId = fieldModels[i].getValue();

            }
        }

    }

    /**
     * Validates fields in order and stops at the first failure with an alert; each passing field
     * is committed under its label and added to fieldValue before the next is checked, so a
     * failure leaves earlier fields saved. Returns true on every path.
     */
    private boolean goToNext(EditText[] editText) {
        // Rebuilt on each submit, so it holds only the values of the current attempt.
        fieldValue = new ArrayList<String>();
        for (int i = 0; i < fieldValueArray.size(); i++) {
            // A field passes when its length is at least min_length and it is not an empty field
            // whose required value is "false". Example: min_length 3 with "AB" fails and the alert
            // names that field.
            if (editText[i].getText().length() >= minLength.get(i)
                    && !(editText[i].getText().length() == 0 && isRequired.get(i)
                    .equals("false"))) {
                SharedPreferences sharedpreferences = getSharedPreferences(
                        "Field Values", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();

                editor.putString(fieldValueArray.get(i), editText[i].getText()
                        .toString());
                // commit writes synchronously, so the values are stored before the next screen
                // starts.
                editor.commit();

                fieldValue.add(editText[i].getText().toString());

            } else {
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        FieldValue.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setMessage("Size of " + (fieldValueArray.get(i))
                        + " is less than required");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                return true;
            }

        }

        // Unlike the no-field path in onCreate, this activity is not finished here, so back
        // returns to the form.
        if (getdoctypes()) {
            Intent intent = new Intent(this, TabHere.class);
            intent.putExtra("fleet_Id", fleet_Id);
            intent.putExtra(IntentData.RECIPIENT_ID, fleet_Id);
            intent.putExtra("fleet_Name", fleet_Name);
            intent.putExtra("recipient_Type", recipient_Type);
            startActivity(intent);

        } else {
            Intent intent = new Intent(this, SendOrDiscard.class);
            intent.putExtra("nothing", "sendStartScan");
            intent.putExtra("fleet_Id", fleet_Id);
            intent.putExtra(IntentData.RECIPIENT_ID, fleet_Id);
            intent.putExtra("fleet_Name", fleet_Name);
            intent.putExtra("recipient_Type", recipient_Type);
            startActivity(intent);
        }

        return true;

    }

    /**
     * Empties the static lists in place rather than replacing them; doc_class_id, driverId and the
     * instance lists are left as they are.
     */
    public static void clear() {
        if (docTypeList != null) {
            docTypeList.clear();
        }
        if (columnName != null) {
            columnName.clear();
        }
        if (fieldValue != null) {
            fieldValue.clear();
        }
    }

    /**
     * Maps each recipientFields row for the fleet to a FieldModel by column name; on a query error
     * the rows read before it are still returned, and no rows gives an empty array rather than
     * null.
     */
    public FieldModel[] getFields() {
        ArrayList<FieldModel> fieldList = new ArrayList<FieldModel>();

        SQLiteDatabase dataBase = null;
        Cursor cursor = null;

        dataBase = openOrCreateDatabase(ConstantInfo.databaseName,
                SQLiteDatabase.CREATE_IF_NECESSARY, null);
        String sqlquery = "SELECT name , caption, value, field_type, length , required from recipientFields WHERE fleet_ID=?";
        try {
            cursor = dataBase.rawQuery(sqlquery, new String[]{String.valueOf(fleet_Id)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FieldModel newField = new FieldModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (cursor.getColumnName(i).equals("name")) {
                        newField.setName(cursor.getString(i));
                    }

                    if (cursor.getColumnName(i).equals("caption")) {
                        newField.setCaption(cursor.getString(i));
                    }

                    if (cursor.getColumnName(i).equals("value")) {
                        newField.setValue(cursor.getString(i));
                    }

                    if (cursor.getColumnName(i).equals("field_type")) {
                        newField.setType(cursor.getString(i));
                    }

                    if (cursor.getColumnName(i).equals("length")) {
                        newField.setLength(cursor.getInt(i));
                    }

                    if (cursor.getColumnName(i).equals("required")) {
                        newField.setRequiredInt(cursor.getInt(i));
                    }
                }
                fieldList.add(newField);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            System.out.println("dataBase error in getAllFleet() " + e.getMessage());
            e.printStackTrace();
            System.out.println("class name is " + e.getClass());
        } finally {
            dataBase.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        return fieldList.toArray(new FieldModel[fieldList
                .size()]);
    }

    /**
     * Returns the value of the first recipient field whose name equals fieldName exactly and whose
     * value is non-empty, or null.
     */
    private String getRegistrationValue(String fieldName) {
        if (fieldModels == null) {
            fieldModels = getFields();
        }
        for (int i = 0; i < fieldModels.length; i++) {
            if (fieldModels[i].getName().equals(fieldName)
                    && fieldModels[i].getValue() != null
                    && fieldModels[i].getValue().length() > 0) {
                return fieldModels[i].getValue();
            }
        }
        return null;
    }

}
