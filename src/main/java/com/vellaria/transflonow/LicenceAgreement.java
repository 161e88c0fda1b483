/*
 * Shows the licence screen and, on every creation, stores a one-time random install id, the
 * current time and the app path in the tfnpref preferences. Accepting either just closes the
 * screen, when a flag extra is present, or creates the local SQLite tables, inserts a registerInfo
 * row and opens Register. When scheme data is pending, an alert asks the user to register first.
 */
package com.vellaria.transflonow;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class LicenceAgreement extends MotionAwareActivity {

    private Calendar currentTime;
    private String flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.licence_agreement);

        // Only checked for null: any value makes accepting simply close the screen.
        flag = getIntent().getStringExtra("flag");
        currentTime = Calendar.getInstance();
        long time = currentTime.getTimeInMillis();
        SharedPreferences prefs = getSharedPreferences("tfnpref",
                MODE_PRIVATE);
		String unique_id = prefs.getString("unique_ID", null);
		SharedPreferences.Editor editor = prefs.edit();
		// The id is generated only when none is stored, so it stays the same across launches; the
		// commit below writes it together with the time and path.
		if(unique_id == null) {
			unique_id = "" + UUID.randomUUID();
			editor.putString("unique_ID", unique_id);
			System.out.println(unique_id);
		}
		// Overwritten each time this screen is created.
		editor.putLong("time", time);
        editor.putString("tfnAppPath", Util.getAppPath().getPath());
		editor.commit();
        ImageView licence_agreement = (ImageView) findViewById(R.id.accept);
        licence_agreement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (flag != null) {
                    finish();
                } else {
                    Intent i = new Intent(LicenceAgreement.this, Register.class);
                    // Tables must exist before the insert into registerInfo; each accept without a
                    // flag inserts another row, since registerInfo has no unique column besides
                    // its generated id.
                    createDataBase();
                    insertRegistrationInfo();
                    startActivity(i);
                    finish();
                }

            }
        });
        //check if we came with scheme data
        if(SchemeHandler.hasData()) {
            //alert the user to register first
            showSchemeAlert();
        }

    }

    /**
     * OK only dismisses the alert; the user still has to accept the licence to reach Register.
     */
    private void showSchemeAlert() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("This is the first time you are using TRANSFLO Mobile. Please register first before scanning.");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes this safe to repeat on existing tables. The statements run
     * in order inside one try, so a failure skips the tables after it while those already created
     * remain.
     */
    private void createDataBase() {

        SQLiteDatabase dataBase = openOrCreateDatabase(
                ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);

        dataBase.setVersion(1);
        dataBase.setLocale(Locale.getDefault());

        // The UNIQUE fleet_ID lets FieldValue's lookup by fleet match at most one row.
        String fleetTable = "CREATE TABLE IF NOT EXISTS fleetInfo (iid INTEGER PRIMARY KEY AUTOINCREMENT , fleet_ID text , driver_ID text"
                + ", fleet_Name text, description text, recipient_type text, Is_defualt TEXT , id INTEGER ,UNIQUE (fleet_ID))";

        String personTable = "CREATE TABLE IF NOT EXISTS personInfo (id INTEGER PRIMARY KEY AUTOINCREMENT , f_Name text , l_Name text, email text, password text)";

        String statusTable = "CREATE TABLE IF NOT EXISTS registerInfo (id INTEGER PRIMARY KEY AUTOINCREMENT , is_register text , scan_start_time text)";

        String bitmapTable = "CREATE TABLE IF NOT EXISTS bitmapInfo (id INTEGER , my_Image Text,doc_type TEXT DEFAULT 'type',topLeftx INTEGER, topLefty INTEGER,topRightx INTEGER,topRighty INTEGER, bottomRightx INTEGER, bottomRighty INTEGER, bottomLeftx INTEGER,bottomLefty INTEGER,anglebefore INTEGER,angleafter INTEGER)";

        String docTypeTable = "CREATE TABLE IF NOT EXISTS doc_type ( name TEXT, description TEXT, doc_class_id INTEGER, display_order INTEGER)";

        // field_order is TEXT, so FieldValue's ORDER BY on it sorts as text.
        String fieldDefTable = "CREATE TABLE IF NOT EXISTS field_def (data_typeid INTEGER,field_order TEXT,name TEXT,min_length INTEGER,max_length INTEGER, required TEXT, doc_typeId INTEGER, mask TEXT, columnName TEXT, registration_field TEXT, field_usage_type_id INTEGER)";
        String recipientFieldsTable = "CREATE TABLE IF NOT EXISTS recipientFields (id INTEGER PRIMARY KEY AUTOINCREMENT , fleet_ID text, name text , caption text , value text , field_type text , length INTEGER , required TINYINT)";
        try {

            dataBase.execSQL(fleetTable);
            dataBase.execSQL(personTable);
            dataBase.execSQL(statusTable);
            dataBase.execSQL(bitmapTable);
            dataBase.execSQL(docTypeTable);
            dataBase.execSQL(fieldDefTable);
            dataBase.execSQL(recipientFieldsTable);
        } catch (Exception e) {
            System.out.print("---error in creating tables---");
        } finally {

            dataBase.close();
        }

    }

    /**
     * Both columns start as the text "false"; SQLiteDatabase.insert reports a failed insert by
     * returning -1 rather than throwing, so that case passes silently.
     */
    private void insertRegistrationInfo() {
        SQLiteDatabase database = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        ContentValues value = new ContentValues();
        try {
            value.put("is_register", "false");
            value.put("scan_start_time", "false");
            database.insert("registerInfo", null, value);
        } catch (Exception insertRegistrationInfoException) {
            System.out.println("insertRegistrationInfo Error: " + insertRegistrationInfoException.getMessage());

        } finally {

            database.close();
        }
    }

}
