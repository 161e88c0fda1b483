/*
 * Next checks the typed ID on the UI thread. A worker thread then looks it up over HTTP, fills in
 * a missing ID or field array, and posts goToCompleteRecipient back through handler. That method
 * places the recipient in the shared model and starts CompleteRecipient with its index and whether
 * it is the default. Stored recipients are read from the fleetInfo table through countRecipients,
 * which opens and closes the database on every call.
 */
package com.vellaria.transflonow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellaria.model.FieldModel;
import com.vellaria.model.RecipientModel;
import com.vellaria.model.RegistrationModel;
import com.vellaria.util.json.JsonHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The user types a recipient ID, the service looks it up, the recipient joins the shared
 * RegistrationModel and CompleteRecipient opens for its fields.
 * Extras: "f_time" (first registration, from RegisterInfo) starts the model's recipient list anew;
 * "add_new" (from RecipientInfo) appends to it; "firstTime" and "fromScan" are passed on. The
 * recipient becomes the default one when no recipient is stored yet.
 */
public class EnterRecipient extends TransfloActivity {

	private RegistrationModel registrationModel;
	/**
	 * Created in onCreate on the main thread, so everything posted to it runs on the UI thread.
	 */
	private Handler handler;
	/**
	 * Only whether these are null is tested; their text is never read.
	 */
	private String firstRegistration, fromScan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enterrecipient);
		handler = new Handler();
		registrationModel = getTransfloApplication().getTransfloController().getModel();
		firstRegistration = getIntent().getStringExtra("f_time");
		fromScan = getIntent().getStringExtra("fromScan");

		final EditText recipientIdText = (EditText) findViewById(R.id.fleetName);
		// A pending scheme request names the recipient to scan for, so it is offered here.
		if(SchemeHandler.hasData() && SchemeHandler.hasRecipient())
			recipientIdText.setText(SchemeHandler.getRecipientId());

		ImageView back = (ImageView) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// PreferredListAdapter reads this static flag to pass "fromScan" on to
				// EditRecipient.
				if(fromScan != null)
					RecipientInfo.fromWhere = true;
				EnterRecipient.this.finish();
			}
		});

		// Example for the Next button: a 480-pixel-wide display gives 480 - 480 / 4 = 360.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		Button nextButton = (Button) findViewById(R.id.nextButton);
		// Three quarters of the screen width.
		nextButton.setWidth(width - width / 4);
		nextButton.setText("Next");
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Trimming makes an ID of only spaces count as empty.
				final String recipientId = recipientIdText.getText().toString().trim();
				if(recipientId.length() < 1) {
					handler.post(Util.showAlert("Please enter a recipient ID.", EnterRecipient.this));
					return;
				}
				// The stored check runs before any network request, so an ID already in fleetInfo
				// never reaches the service.
				if(isStored(recipientId)) {
					handler.post(Util.showAlert("Recipient ID " + recipientId + " has already been added.", EnterRecipient.this));
					return;
				}
				// Every path out of the worker below dismisses this dialog before posting
				// anything.
				final ProgressDialog myDialog = ProgressDialog.show(EnterRecipient.this, "Please Wait", "Looking up recipient...", true);
				// The lookup runs off the UI thread; alerts go through handler.
				Thread t = new Thread(new Runnable() {
					public void run() {
						RecipientModel recipient;
						try {
							recipient = lookUpRecipient(recipientId);
						} catch (IOException e) {
							// Covers the 15-second connect and 60-second read timeouts, other
							// connection errors, and a reply that parses to nothing.
							myDialog.dismiss();
							handler.post(Util.showAlert("There was a connection problem while looking up the recipient, please try again.", EnterRecipient.this));
							return;
						} catch (Exception e) {
							// The service's own message, e.g. for an unknown ID.
							myDialog.dismiss();
							handler.post(Util.showAlert(e.getMessage(), EnterRecipient.this));
							return;
						}
						myDialog.dismiss();
						// goToCompleteRecipient calls equals on this ID, so it must not be null;
						// the typed ID is used when the reply has none.
						if(recipient.getID() == null)
							recipient.setID(recipientId);
						// CompleteRecipient reads the length of the field array.
						if(recipient.getFields() == null)
							recipient.setFields(new FieldModel[0]);
						final RecipientModel found = recipient;
						// The shared model is changed on the UI thread, where the screens read it.
						handler.post(new Runnable() {
							public void run() {
								goToCompleteRecipient(found);
							}
						});
					}
				});
				t.start();
			}
		});
	}

	/**
	 * GET URL + "recipient?id=ID". A 200 reply is the recipient as JSON; any other status throws
	 * an Exception with the service's message. A connection failure throws IOException.
	 */
	private RecipientModel lookUpRecipient(String recipientId) throws Exception {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(ConstantInfo.URL + "recipient?id=" + URLEncoder.encode(recipientId, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			// getResponseCode sends the request and waits for the status.
			int responseCode = conn.getResponseCode();
			ConstantInfo.writeLogInfo("Recipient lookup " + recipientId + " Server Response = " + responseCode);
			if(responseCode != HttpURLConnection.HTTP_OK) {
				// A null or blank message falls back to the not-found text below.
				String message = Util.extractErrorMessageFromHttpConnection(conn);
				if(message == null || message.trim().length() < 1)
					message = "Recipient ID " + recipientId + " could not be found.";
				throw new Exception(message);
			}
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			// Lines are joined without separators, which JSON parsing does not need.
			StringBuffer body = new StringBuffer();
			String line = null;
			while ((line = rd.readLine()) != null) {
				body.append(line);
			}
			rd.close();
			RecipientModel recipient = new JsonHandler<RecipientModel>().fromJsonString(body.toString(), RecipientModel.class);
			// A body that parses to nothing is reported like a connection failure, through the
			// caller's IOException branch.
			if(recipient == null)
				throw new IOException("empty reply");
			return recipient;
		} finally {
			if(conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Puts the recipient into the shared model and opens CompleteRecipient at its index. On a
	 * first registration the list starts anew; otherwise the recipient is appended, or replaces an
	 * entry with the same ID that was never stored (e.g. left with CompleteRecipient's back).
	 */
	private void goToCompleteRecipient(RecipientModel recipient) {
		RecipientModel[] recipients = registrationModel.getRecipientArray();
		int index = -1;
		// Example: with [A, B] in the model, B found again replaces index 1, and C is appended at
		// index 2. With f_time set, the list becomes [C] at index 0.
		if(firstRegistration != null || recipients == null) {
			registrationModel.setRecipients(new RecipientModel[]{recipient});
			index = 0;
		} else {
			for(int i = 0; i < recipients.length; i++) {
				// Null entries are skipped. The comparison relies on the lookup having set the ID.
				if(recipients[i] != null && recipient.getID().equals(recipients[i].getID())) {
					recipients[i] = recipient;
					index = i;
					break;
				}
			}
			if(index < 0) {
				registrationModel.addRecipient(new RecipientModel[]{recipient});
				index = registrationModel.getRecipientArray().length - 1;
			}
		}
		// Read from the database, not the model: the first recipient ever stored is the default,
		// even if the model already lists others.
		boolean isDefault = !hasStoredRecipients();
		Intent i = new Intent(EnterRecipient.this, CompleteRecipient.class);
		// The extras this screen got (firstTime, add_new, fromScan, f_time) go on with it.
		i.putExtras(getIntent());
		// Set after putExtras, so these values win over any copied extra of the same name.
		i.putExtra(IntentData.RECIPIENT_INDEX, index);
		i.putExtra(IntentData.IS_DEFAULT, isDefault);
		startActivity(i);
	}

	/**
	 * True when fleetInfo already holds this recipient ID (fleet_ID is UNIQUE there).
	 */
	private boolean isStored(String recipientId) {
		// The ID is bound as a query argument, so quotes in it need no escaping.
		return countRecipients("SELECT fleet_ID from fleetInfo WHERE fleet_ID = ?", new String[]{recipientId}) > 0;
	}

	private boolean hasStoredRecipients() {
		return countRecipients("SELECT fleet_ID from fleetInfo", null) > 0;
	}

	/**
	 * Returns the cursor's row count. On any database error it logs and returns 0, so an ID counts
	 * as not stored and a new recipient counts as the default.
	 */
	private int countRecipients(String query, String[] args) {
		int count = 0;
		Cursor cursor = null;
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try {
			cursor = db.rawQuery(query, args);
			count = cursor.getCount();
		} catch (Exception e) {
			System.out.println("dataBase error in EnterRecipient " + e.getMessage());
		} finally {
			if(cursor != null)
				cursor.close();
			db.close();
		}
		return count;
	}
}
