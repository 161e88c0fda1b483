/*
 * Collects the email, first name and last name for registration. onCreate loads any saved person
 * row into the RegistrationModel from the application's controller and fills the fields from it.
 * When no email is stored, it uses the first Google account name instead. Pressing Next, or any
 * editor action on the last-name field, calls goToNext. goToNext copies the fields into the model
 * and validates them, then opens RecipientInfo when fleetInfo has rows and EnterRecipient
 * otherwise.
 */
package com.vellaria.transflonow;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.model.RegistrationModel;

import java.util.Date;

public class RegisterInfo extends TransfloActivity {
    /**
     * Obtained from the application's controller in onCreate; goToNext writes the entered values
     * into it before starting the next screen.
     */
    private RegistrationModel registrationModel = null;
    private Handler handler;
    /**
     * The "flag" extra of the starting intent; when it is non-null, the RecipientInfo launch
     * carries a from_edit extra.
     */
    private String flag;
    
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.register_info);
        registrationModel = getTransfloApplication().getTransfloController().getModel();
        
        Intent i = getIntent();
        flag = i.getStringExtra("flag");
        
		// The later setSoftInputMode call made for the email field replaces this mode.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ImageView back = (ImageView)findViewById(R.id.register_info_back);
        back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();								
			}        	
        });
        
        handler = new Handler();
        final EditText txtEmail = (EditText)findViewById(R.id.email);
        final EditText txtFirstName = (EditText)findViewById(R.id.first_name);
        final EditText txtLastName = (EditText)findViewById(R.id.last_name);
        
        int width = getWindowManager().getDefaultDisplay().getWidth();            
        Button nextButton = (Button)findViewById(R.id.nextButton);
        nextButton.setWidth(width - width/4);
        nextButton.setText("Next");
        
        txtEmail.setFocusable(true);
        if(txtEmail.isFocusable()){        	
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}        
        txtEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        
        txtFirstName.setFocusable(true);
        txtFirstName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        
        txtLastName.setFocusable(true);
        txtLastName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        
        // Must run before the setText calls below, because it is what fills the model from the
        // database.
        selectData();
        txtEmail.setText( registrationModel.getEmail());
        txtFirstName.setText( registrationModel.getFirstName());
        txtLastName.setText( registrationModel.getLastName());
        
        // The account fallback applies only when no email was stored; with no Google accounts, the
        // email field keeps the model's value.
        if(registrationModel.getEmail() == null){
	        AccountManager am = AccountManager.get(this); // "this" references the current Context
	        Account[] accounts = am.getAccountsByType("com.google");
	        if (accounts.length > 0){
	        	txtEmail.setText(accounts[0].name);
	        	txtFirstName.requestFocus();
	        }
        }
        
        // Any editor action on the last-name field submits, not only Next; a hardware Enter
        // submits on key down only.
        txtLastName.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
					goToNext(txtEmail, txtFirstName, txtLastName);
				// Returning true consumes every editor action, so the keyboard's default focus
				// move or close does not also happen.
				return true;
			}
		});
        
        nextButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				goToNext(txtEmail, txtFirstName, txtLastName);									
			}        	
        });
    }

	private Runnable showAlert(final String msg){
    	return new Runnable(){
			public void run(){
				final AlertDialog alertDialog = new AlertDialog.Builder(RegisterInfo.this).create();
	    		alertDialog.setTitle("Status");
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
    
    /**
     * Returns true when fleetInfo has at least one row. Any exception, such as a missing table,
     * leaves the result false.
     */
    private boolean checkAvilabelFleets(){
    	 Cursor cursor = null;
		 boolean hasFleets = false;
		 SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		 String query = "SELECT fleet_ID from fleetInfo";
		 try {					
			 cursor = db.rawQuery(query, null);
			 cursor.moveToFirst();
			 while (cursor.isAfterLast() == false){
				 if(cursor.getCount() >0){
					 System.out.println("recipient is avilalable::::");
					 hasFleets = true;
				 }
				 cursor.moveToNext();
			 }				
		 } catch (Exception e) {
			System.out.println("error in registerInfo class::::::::" + e.getMessage());
		 }finally{
			 if (cursor != null) {
				 cursor.close();
			 }
			 db.close(); 
		 }
		 return hasFleets;
    }
    
    /**
     * Copies columns 1, 2 and 3 of personInfo into the model as first name, last name and email,
     * by position, so the table's column order matters. With several rows the last row wins, and
     * with no rows the model is left unchanged.
     */
    private void selectData(){
    	Cursor cursor = null;
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String query = "SELECT * from personInfo";
		try {					
			cursor = db.rawQuery(query, null);
			cursor.moveToFirst();								
			while (cursor.isAfterLast() == false){
				registrationModel.setFirstName(cursor.getString(1));
				registrationModel.setLastName(cursor.getString(2));
				registrationModel.setEmail(cursor.getString(3));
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
    }
    
    /**
     * The email is lowercased before it is stored, so validation and the next screens see the
     * lowercase form. The method returns true on every path.
     */
    private boolean goToNext(final EditText emailText, final EditText firstNameText, final EditText lastNameText){   	   
    	registrationModel.setEmail(emailText.getText().toString().toLowerCase());
    	registrationModel.setFirstName(firstNameText.getText().toString());
    	registrationModel.setLastName(lastNameText.getText().toString());
    	if(registrationModel.getEmail().trim().length() >= 1 && registrationModel.getFirstName().trim().length() >= 1 && registrationModel.getLastName().trim().length() >= 1 && isValidEmail(registrationModel.getEmail().trim())){
			if(checkAvilabelFleets()){
				System.out.println("going to fleet Info class::::");
				Intent i = new Intent(RegisterInfo.this, RecipientInfo.class);
				if(flag != null){
					i.putExtra("from_edit", "from_edit");
				}
				startActivity(i);				
			}else{
				// Only the path with no stored fleets logs the entered details.
				ConstantInfo.writeLogInfo("\n" + new Date().toGMTString() + "Registring for email : " + registrationModel.getEmail()+ " First Name: "+ registrationModel.getFirstName()+ " LastName: " + registrationModel.getLastName());
				Intent i = new Intent(RegisterInfo.this, EnterRecipient.class);
				i.putExtra("f_time", "f_time");
				startActivity(i);				
			}									
		}else{						
			// Shown through the handler, which was created on the UI thread.
			handler.post(showAlert("Please supply a valid email address, first name and last name to continue with regisration."));
		}
    	return true;    																							
    }	
    
    private boolean isValidEmail(String email) {
        return (email.indexOf('@') >= 0 && email.indexOf('.', email.indexOf('@')) > 0)? true : false;
    }
	
	public void setRegistrationModel(RegistrationModel newRegistrationModel){
        registrationModel = newRegistrationModel;
    }
    
    public RegistrationModel getRegistrationModel(){
        return registrationModel;
    }
}
