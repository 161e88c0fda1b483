/*
 * Send validates the shared model on the UI thread and picks a default recipient. A worker thread
 * then reads the app version, copies the model into a SendRegistrationModel and calls
 * Util.sendRegistration with any stored password. A non-null reply is taken as the account
 * password. savePersoninfo, setRegistrationInfo and ensureDefaultFleet write it and the
 * registration state to the database, each opening and closing it, before ThankYou starts and this
 * screen finishes.
 */
package com.vellaria.transflonow;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.vellaria.model.RegistrationModel;
import com.vellaria.model.SendRegistrationModel;

/**
 * Sends the shared registration of a user who is not registered yet (RecipientInfo's Continue).
 * On the service's reply the password is stored in personInfo row 1, the registration is marked
 * pending activation and ThankYou follows. A connection failure or a refusal is shown and the
 * user stays here.
 */
public class SendRegistration extends TransfloActivity {

	private RegistrationModel registrationModel;
	/**
	 * Null until Send picks the first recipient; once picked, it stays for later sends.
	 */
	private String defaultRecipient;
	/**
	 * Read once in onCreate. Without a stored unique_ID, Util.getDeviceType() is sent instead.
	 */
	private String unique_instance_id;
	/**
	 * Written and read only on the worker thread of one send; savePersoninfo stores it as the
	 * password.
	 */
	private String responseFromURL;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_registration);
		handler = new Handler();
		registrationModel = getTransfloApplication().getTransfloController().getModel();
		defaultRecipient = getIntent().getStringExtra(IntentData.RECIPIENT_ID);
		SharedPreferences preferences = getSharedPreferences("tfnpref", Context.MODE_PRIVATE);
		unique_instance_id = preferences.getString("unique_ID", Util.getDeviceType());

		ImageView back = (ImageView) findViewById(R.id.BackButton);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SendRegistration.this.finish();
			}
		});

		int width = getWindowManager().getDefaultDisplay().getWidth();
		Button send = (Button) findViewById(R.id.send_reg_Button);
		// Three quarters of the screen width.
		send.setWidth(width - width / 4);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				sendRegistration();
			}
		});
	}

	private void sendRegistration() {
		// Only nulls are caught; an empty name or email passes through to the service.
		if(registrationModel.getEmail() == null || registrationModel.getFirstName() == null || registrationModel.getLastName() == null
				|| registrationModel.getRecipientArray() == null || registrationModel.getRecipientArray().length < 1) {
			handler.post(Util.showAlert("Please supply a valid email address, first name, last name and a recipient to continue with registration.", SendRegistration.this));
			return;
		}
		// With no recipient marked default, the first one is.
		if(defaultRecipient == null)
			defaultRecipient = registrationModel.getRecipientArray()[0].getID();
		final ProgressDialog myDialog = ProgressDialog.show(SendRegistration.this, "Please Wait", "Sending registration...", true);
		// The request runs off the UI thread; alerts go through handler.
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Stays empty if the package lookup fails, and is sent that way.
				String version = "";
				try {
					PackageManager manager = getApplicationContext().getPackageManager();
					PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
					version = info.versionName;
				} catch (Exception e) {
					System.out.println("error in finding version of application ");
				}
				SendRegistrationModel sendRegistrationModel = new SendRegistrationModel();
				sendRegistrationModel.setRecipients(registrationModel.getRecipientArray());
				sendRegistrationModel.setUserId(registrationModel.getUserId());
				sendRegistrationModel.setFirstName(registrationModel.getFirstName());
				sendRegistrationModel.setLastName(registrationModel.getLastName());
				sendRegistrationModel.setEmail(registrationModel.getEmail());
				// Util.sendRegistration adds the device type, OS version and default recipient.
				// A pending registration sent again for the same email carries the stored
				// password, so the service updates that account; a new email goes without one.
				String password = getStoredPassword(registrationModel.getEmail());
				try {
					// Any exception ends the send with its message shown, and nothing is written
					// to the database.
					responseFromURL = (new Util()).sendRegistration(sendRegistrationModel, registrationModel.getEmail(), password, version, unique_instance_id, defaultRecipient);
				} catch (Exception e) {
					myDialog.dismiss();
					handler.post(Util.showAlert(e.getMessage(), SendRegistration.this));
					return;
				}
				// The three writes come first, so ThankYou and later screens see the stored
				// password and state. Each write swallows its own errors, so ThankYou opens even
				// if one fails.
				if(responseFromURL != null) {
					savePersoninfo();
					setRegistrationInfo();
					ensureDefaultFleet();
					Intent i = new Intent(SendRegistration.this, ThankYou.class);
					myDialog.dismiss();
					startActivity(i);
					SendRegistration.this.finish();
				} else {
					// A null response counts as a connection failure; the user stays to retry.
					myDialog.dismiss();
					handler.post(Util.showAlert("There was a connection problem while sending the registration, please try again.", SendRegistration.this));
				}
			}
		});
		t.start();
	}

	/**
	 * The password of personInfo row 1 when that row holds the given email, else null.
	 */
	private String getStoredPassword(String email) {
		String password = null;
		Cursor cursor = null;
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try {
			// The email is bound as an argument. If row 1 holds another email, the result is null,
			// so a changed email registers as new.
			cursor = db.rawQuery("SELECT password from personInfo WHERE id = 1 and email = ?", new String[]{email});
			if(cursor.moveToFirst())
				password = cursor.getString(0);
		} catch (Exception e) {
			System.out.println("dataBase not found::::::");
		} finally {
			if(cursor != null)
				cursor.close();
			db.close();
		}
		return password;
	}

	/**
	 * Writes names, email and the returned password to personInfo row 1, creating the row on a
	 * first registration.
	 */
	private void savePersoninfo() {
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		ContentValues values = new ContentValues();
		try {
			values.put("f_Name", registrationModel.getFirstName());
			values.put("l_Name", registrationModel.getLastName());
			values.put("email", registrationModel.getEmail());
			values.put("password", responseFromURL);
			// update returns the number of rows changed. 0 means row 1 is missing, so it is
			// inserted with id 1 and the same values.
			if(db.update("personInfo", values, "id = ?", new String[]{"1"}) < 1) {
				values.put("id", 1);
				db.insert("personInfo", null, values);
			}
		} catch (Exception e) {
			System.out.println("Error in savePersoninfo " + e.getMessage());
		} finally {
			db.close();
		}
	}

	/**
	 * Marks the registration pending activation, as RecipientInfo does for a changed email.
	 */
	private void setRegistrationInfo() {
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Changes nothing when registerInfo has no row 1.
		String update = "UPDATE registerInfo SET is_register = 'false' where id = 1";
		try {
			db.execSQL(update);
		} catch (Exception e) {
			System.out.println("Error in update method  " + e.getMessage() + e.getClass());
		} finally {
			db.close();
		}
	}

	/**
	 * Flags the default recipient's fleetInfo row. Flags on other rows are left as they are, and a
	 * recipient with no row changes nothing.
	 */
	private void ensureDefaultFleet() {
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try {
			db.execSQL("UPDATE fleetInfo SET Is_defualt = 1 WHERE fleet_ID = ?", new Object[]{defaultRecipient});
		} catch (Exception e) {
			System.out.println("Error in ensureDefaultFleet method  " + e.getMessage() + e.getClass());
		} finally {
			db.close();
		}
	}
}
