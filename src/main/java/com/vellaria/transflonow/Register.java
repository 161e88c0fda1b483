/*
 * Registration entry screen: on each resume it checks the local database for a stored email, and
 * if one exists it forwards to Scan with that email and finishes. On the same resume it also
 * enables or disables the integration alias component and shows a non-cancelable migration dialog.
 * That dialog offers to launch the other app or to install it from the store. The register button
 * runs httpHit on a worker thread, then opens the other app or the store, or posts an alert
 * through the handler created in onCreate. onPause dismisses the migration dialog so that each
 * resume shows one fresh dialog.
 */
package com.vellaria.transflonow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Register extends MotionAwareActivity {
	/**
	 * Holds the dialog from the latest ShowMigrationPopup call so that onPause can dismiss it.
	 */
	private AlertDialog migrationPopupMessage;
    private int width;
    private Button big_reg;
    /**
     * Created on the UI thread in onCreate, so Runnables that the worker thread posts here run on
     * the UI thread, where dialogs must be built and shown.
     */
    private Handler handler;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.registration);
        width = getWindowManager().getDefaultDisplay().getWidth();
        
        handler = new Handler();
        big_reg = (Button)findViewById(R.id.RegButton);
        // The button takes three quarters of the screen width; for example, a width of 480 gives
        // 480 - 120 = 360 px.
        big_reg.setWidth(width - width/4);
        big_reg.setFocusableInTouchMode(true);
        
        big_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The indeterminate progress dialog stays up until the worker thread dismisses it,
				// which it does on both outcomes.
				final ProgressDialog MyDialog = ProgressDialog.show(Register.this, "Please Wait", "Checking for internet connection", true);
	            // The check runs off the UI thread because httpHit blocks for up to the connection
	            // timeout plus the socket timeout.
	            Thread thread = new Thread(new Runnable(){
		            public void run() {
						boolean bool = httpHit();
						System.out.println("result::::::::" + bool);
		                if(bool){								
							MyDialog.dismiss();								
							// When the network is reachable, opens the other app if
							// MigrationHelper finds it installed and the app store otherwise,
							// using intents built by MigrationHelper.
							if (MigrationHelper.isTFMPlusInstalled(Register.this)){
								startActivity(MigrationHelper.getIntentToOpenTFMPlus(Register.this));
							}else{
								startActivity(MigrationHelper.getIntentToOpenAppStore());
							}							
		    			}else{
		    				MyDialog.dismiss();
		    				// The alert is wrapped in a Runnable and posted, so the dialog is
		    				// created and shown on the UI thread rather than on this worker
		    				// thread.
		    				handler.post(showAlert("Internet Connection is Required. Don't proceed if you are driving."));
		    			}
		            }
	            });
	            thread.start();				
			}
        });
    }
    
    /**
     * Returns true only when a GET to a fixed HTTPS address answers with status 200 within the
     * timeouts. Any other status, or any exception including a timeout, gives false. Both outcomes
     * of a completed request are logged with a GMT timestamp through ConstantInfo.writeLogInfo.
     */
    public boolean httpHit(){
    	String URL = "https://www.google.com";
    	HttpGet httpGet = new HttpGet(URL);			
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 5000;
		// The connection must open within 5 s, and each later read waits at most 10 s for data.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse response = httpclient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if(statusCode == 200){
            	System.out.println("result is ok");
            	ConstantInfo.writeLogInfo("\n" + new Date().toGMTString() + " Network avilabel");
            	return true;
            }else{
            	System.out.println("not ok:::");
            	ConstantInfo.writeLogInfo("\n" + new Date().toGMTString() + " Network not avilabel");
            	return false;
            }
		} catch (Exception e) {			
		} finally {
			// Closes the connection, and with it the unread response body, after each check.
			httpclient.getConnectionManager().shutdown();
		}
    	// Reached only when the request or the reading of its status throws.
    	return false;
    }
    
    /**
     * Returns a Runnable instead of showing the dialog directly, so code on any thread can hand it
     * to handler.post.
     */
    private Runnable showAlert(final String msg){
    	return new Runnable(){
			public void run(){
				final AlertDialog alertDialog = new AlertDialog.Builder(Register.this).create();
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

	public void onBackPressed() {
		// Back moves the whole task to the background instead of finishing this activity.
		moveTaskToBack(true);
	}
	
	protected void onResume(){
		super.onResume();
		
		// A non-empty stored email means registration is already done, so the user goes straight
		// to Scan with it and this activity finishes.
		String email = getEmailAddress();		
		if(email != null && !email.equals("")){			
			Intent i = new Intent(Register.this, Scan.class);
			i.putExtra("email", email);
			startActivity(i);
			finish();
		}
		
		// The integration alias is disabled when the MigrationHelper compatibility check, called
		// with an empty second argument, passes, and enabled when it fails.
		if(MigrationHelper.isTFMPlusCompatible(this, "")){	    	
			SchemeHandler.EnableIntegrationScheme(this, false);
	    }else{
	    	SchemeHandler.EnableIntegrationScheme(this, true);
	    }
		
	    // Runs on every resume; onPause dismisses the previous dialog, so dialogs do not pile up.
	    ShowMigrationPopup();
	 }
	 
	 protected void onPause(){
	    super.onPause();
	    if(migrationPopupMessage != null && migrationPopupMessage.isShowing()){
	    	migrationPopupMessage.dismiss();
	    }
	 }

	
	/**
	 * Returns the email of the personInfo row with id 1. It returns null when that row is missing
	 * or the query throws, for example when the table does not exist yet in a newly created
	 * database file.
	 */
	private String getEmailAddress() {
		Cursor cursor = null;
		String email = null;
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String query = "SELECT email from personInfo WHERE id = 1";
		try {					
			cursor = db.rawQuery(query, null);
			cursor.moveToFirst();								
			while (cursor.isAfterLast() == false){
				int col = 0;
				// The inner loop returns on its first pass, so only column 0 of the first row is
				// read; the finally block still closes the database and the cursor.
				while (col < cursor.getColumnCount()){
					email = cursor.getString(col);
					return email;
				}
				cursor.moveToNext();
			}				
		} catch (Exception e) {
			System.out.println("dataBase not found::::::");
		}finally{
			db.close();					
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return email;
	}
	
	private void ShowMigrationPopup(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.migration_popup_title);
		if(MigrationHelper.isTFMPlusInstalled(this)){
			dialog.setMessage(R.string.migration_popup_launch_app);
			dialog.setPositiveButton(R.string.launch_tfmplus, 
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	startActivity(MigrationHelper.getIntentToOpenTFMPlus(Register.this));
	                }
	            });
		}else{
			dialog.setMessage(R.string.migration_popup_install_app);
			dialog.setPositiveButton(R.string.migration_popup_install_app_button, 
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	startActivity(MigrationHelper.getIntentToOpenAppStore());
	                }
	            });
		}
		
		// Together with setCanceledOnTouchOutside(false), this keeps the dialog open until its
		// button is pressed or onPause dismisses it.
		dialog.setCancelable(false);
		migrationPopupMessage = dialog.show();
		((TextView)migrationPopupMessage.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
		migrationPopupMessage.setCanceledOnTouchOutside(false);
	}
}
