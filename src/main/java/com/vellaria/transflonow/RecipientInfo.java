/*
 * Lists the locally stored recipients grouped by type and, on the continue button, either sends
 * the user's registration update to the server or hands off to the registration screen. onResume
 * reloads every fleetInfo row into recipientModels and records the default recipient, then builds
 * the grouped list adapter. On click, populateRegistrationModel must run first: it attaches each
 * recipient's fields to the shared controller model, which getPersoninfo then completes from the
 * personInfo row and compares against the stored email. A worker thread sends the model and writes
 * the server response back to SQLite. UI dialogs raised from that thread go through the Handler
 * created on the main thread.
 */
package com.vellaria.transflonow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.vellaria.model.FieldModel;
import com.vellaria.model.MigrationStatusModel;
import com.vellaria.model.RecipientModel;
import com.vellaria.model.RegistrationModel;
import com.vellaria.model.SendRegistrationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*****************************************************************************************
 * This is the class that populate list of recipient's information in the recipient_info xml layout
 *******************************************************************************************/

public class RecipientInfo extends TransfloActivity{

	private ExpandableListView lv;
	private ArrayList<RecipientModel> recipientModels;
	private Button conti;
	/**
	 * Static flag set from outside; when true the button reads Done and new-recipient screens
	 * receive the fromScan extra.
	 */
	public static boolean fromWhere=false;
	/**
	 * defaultRecipient holds the fleet_ID of a row whose Is_defualt is 1, found while loading the
	 * list; password holds the stored value read by getPersoninfo.
	 */
	private String fName,lName,email,password,defaultRecipient;
	private RegistrationModel registrationModel;
	/**
	 * Server reply to sendRegistration; insertPersoninfo stores it as the new password, so it must
	 * be set before that call.
	 */
	private String responseFromURL;
	private boolean isRegistered;
	private String unique_instance_id;
	private Handler handler;
	public static ArrayList<String> driverid;
	public static ArrayList<String> recipientId;
	private String isFirstTime,edit;
	/**
	 * Starts true and only turns false when the model's email differs from the stored one; it is
	 * never set back to true on this instance.
	 */
	private boolean emailNotChanged=true;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.recipient_info);
		SharedPreferences preferences =  getSharedPreferences("tfnpref", Context.MODE_PRIVATE);
		// Falls back to Util.getDeviceType() when no unique_ID has been saved yet.
		unique_instance_id = preferences.getString("unique_ID", Util.getDeviceType());
		handler=new Handler();
		isFirstTime=this.getIntent().getStringExtra("firstTime");
		edit=this.getIntent().getStringExtra("from_edit");
		int maxScreenWidth=this.getWindowManager().getDefaultDisplay().getWidth();
		conti=(Button)this.findViewById(R.id.conti);
		// Button gets three quarters of the screen width, e.g. 800 px gives 800 - 200 = 600 px.
		conti.setWidth(maxScreenWidth-(maxScreenWidth/4));
		// Read once here, so the label and the click path follow the registerInfo state at
		// creation time.
		isRegistered=isRegistered();
		if(isRegistered)
		{
			conti.setText("Done");
		}
		conti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Must come before getPersoninfo, because that method only fills names and email
				// the model is still missing and sets emailNotChanged by comparing with it.
				populateRegistrationModel();
				if(isRegistered)
				{	
					Util util= new Util();
					getPersoninfo();
					final ProgressDialog MyDialog = ProgressDialog.show(RecipientInfo.this, "Please Wait",
					"Updating settings...", true);	
					Thread t = new Thread(new Runnable() {
						public void run() {
							// Without an email and both names nothing is sent; the dialog is
							// dismissed and the screen closes.
							if(registrationModel.getEmail()!=null && registrationModel.getFirstName()!=null && registrationModel.getLastName()!=null)
							{

								// Marks the current default recipient in fleetInfo before the
								// registration is sent.
								ensureDefaultFleet();
								String version="";
								try
				            	{
				            		PackageManager manager = getApplicationContext().getPackageManager();
				            		PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
				            		// If the version lookup throws, version stays an empty string
				            		// and the send still goes ahead.
				            		version = info.versionName;
				            	}
				            	catch (Exception e)
				            	{
				            		System.out.println("error in finding version of application ");
				            	}
				            	SendRegistrationModel sendRegistrationModel= new SendRegistrationModel();
								sendRegistrationModel.setRecipients(registrationModel.getRecipientArray());
								sendRegistrationModel.setUserId(registrationModel.getUserId());
								sendRegistrationModel.setFirstName(registrationModel.getFirstName());
								sendRegistrationModel.setLastName(registrationModel.getLastName());
								sendRegistrationModel.setEmail(registrationModel.getEmail());
								if(!emailNotChanged)
									password = null;
								try
			            		{
			            			responseFromURL=(new Util()).sendRegistration(sendRegistrationModel, registrationModel.getEmail(), password, version, unique_instance_id, defaultRecipient);
			            		}
								catch (Exception e) {
									// On a thrown error the dialog closes, the message is shown on
									// the main thread via handler, and no database row is written.
									MyDialog.dismiss();
									handler.post(showAlert(e.getMessage()));
									return;
								}
			            		if(responseFromURL!=null)
			            		{
			            			// With the same email, the response is kept as the new
			            			// password with the names typed, and the last config date is
			            			// cleared before moving on to Scan.
			            			if(emailNotChanged)
			            			{
			            				System.out.println("in the pass not !=null");
			            				insertPersoninfo();
			            				Intent i=new Intent(RecipientInfo.this,Scan.class);
			            				resetLastGetConfigDate();
			            				MyDialog.dismiss();
			            				startActivity(i);
			            				RecipientInfo.this.finish();
			            			}
			            			else
			            			{
			            				insertPersoninfo();
			            				// With a new email, the user is marked unregistered in
			            				// registerInfo before the ThankYou screen, so isRegistered
			            				// returns false next time.
			            				setRegistrationInfo();
			            				Intent i = new Intent(RecipientInfo.this,ThankYou.class);
			            				MyDialog.dismiss();
						    			startActivity(i);
						    			RecipientInfo.this.finish();
			            			}
			            			
			            		}
			            		else
			            		{
			            			// A null reply leaves the user on this screen with an alert
			            			// and changes no stored data.
			            			handler.post(showAlert("There was a connection problem while applying settings, please try again."));
			            			MyDialog.dismiss();
			            		}
								
							}
							else{
								MyDialog.dismiss();
								System.out.println("Email or name was null");
								RecipientInfo.this.finish();
							}
						}

					});
					t.start();

				}
				else{
					// Unregistered users go to SendRegistration with the default recipient id and,
					// if present, the from_edit extra passed along.
					Intent i=new Intent(RecipientInfo.this,SendRegistration.class);
		    		if(edit!= null)
		    			i.putExtra("from_edit", edit);
		    		i.putExtra(IntentData.RECIPIENT_ID, defaultRecipient);
		    		startActivity(i);
				}
			}


		
		});

		ImageView backFleet=(ImageView)this.findViewById(R.id.fleet_info_back);
		backFleet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RecipientInfo.this.finish();

			}
		});

		ImageView plus=(ImageView)this.findViewById(R.id.fleet_info_plus);

		String currentState = preferences.getString(ConstantInfo.APPLICATION_MIGRATION_KEY, null);

		// Once migration is completed the add and continue controls are hidden; any other or
		// missing state shows them.
		if(currentState != null && currentState.equals(MigrationStatusModel.MigrationStatus.completed.toString())){
			plus.setVisibility(View.GONE);
			conti.setVisibility(View.GONE);
		}else{
			plus.setVisibility(View.VISIBLE);
			conti.setVisibility(View.VISIBLE);
		}

		plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				goToEnterNewFleet();

			}
		});

	}


	protected void onResume(){
		// Reloads from the database on every resume, so recipients added in EnterRecipient appear
		// when returning here.
		getAllRecipients();
		if(fromWhere)
		{
			conti.setText("Done");
		}
		lv= (ExpandableListView)this.findViewById(R.id.fleet_list);
	
		boolean isFromChangeRecipient = false;
		String changeRecipient = getIntent().getStringExtra("isFromChangeRecipient");
		if(changeRecipient != null){
			// Only the exact extra value "yes" enables change-recipient mode; null or anything
			// else leaves it false.
			isFromChangeRecipient = changeRecipient.equals("yes") ? true : false;
		}
		PreferredListAdapter adapter=buildListAdapter(isFromChangeRecipient);
		lv.setAdapter(adapter);

		int aGroupCounter = adapter.getGroupCount();
		// Every group is expanded so all recipients show without tapping headers.
		for(int i = 0 ; i < aGroupCounter; i++){
			lv.expandGroup(i);
		}
		
		//Handle any scheme data
		if(SchemeHandler.hasData()){
			if(!SchemeHandler.recipientExists()){
				
				// The flag is set before the click so later resumes do not trigger the same
				// automatic click again.
				SchemeHandler.setRecipientExists(true);
				//Do action expected based on redirect if any
				conti.performClick();
			}
		}
		
		super.onResume();
	}
	
	/**
	 * Sets Is_defualt to 1 on the row whose fleet_ID equals defaultRecipient; errors are only
	 * logged and the database is always closed.
	 */
	private void ensureDefaultFleet()
    {
    	SQLiteDatabase db = this.openOrCreateDatabase(ConstantInfo.databaseName,SQLiteDatabase.CREATE_IF_NECESSARY, null);
    	
    	try
    	{	
    		String update = "UPDATE fleetInfo SET Is_defualt = 1 WHERE fleet_ID = ?";
    		System.out.println("update query: in fleet infoclass::::::"+update);
    		db.execSQL(update, new Object[]{defaultRecipient});    	
    	}
    	catch (Exception e)
    	{
    		System.out.println("Error in ensureDefaultFleet method  "+e.getMessage()+e.getClass()) ;
       }
       finally
       {
    	   db.close();
       }
    }
	
	
	/**
	 * Rebuilds recipientModels from fleetInfo ordered by fleet_ID, creating one RecipientModel per
	 * row.
	 */
	public void getAllRecipients() 
	{	
    
		recipientModels = new ArrayList<RecipientModel>();
		recipientId=new ArrayList<String>();
    	Cursor cursor = null;
    	
    	SQLiteDatabase db = this.openOrCreateDatabase(ConstantInfo.databaseName,SQLiteDatabase.CREATE_IF_NECESSARY, null);	
    	// fleet_ID is selected before Is_defualt, so when the default flag is read the model's ID
    	// is already set and can be copied into defaultRecipient.
    	String query="SELECT fleet_ID, recipient_type, Is_defualt, description, id from fleetInfo order by fleet_ID";
    	
    	try
    	{	    		
    		cursor =db.rawQuery(query, null);
    		cursor.moveToFirst();
    		while(!cursor.isAfterLast())
    		{
    			RecipientModel newRecipient = new RecipientModel();    			
    			for(int i=0;i<cursor.getColumnCount();i++)
    			{
    				if(cursor.getColumnName(i).equals("driver_ID"))
    				{
    				}
    				if(cursor.getColumnName(i).equals("fleet_ID"))
    				{
    					newRecipient.setID(cursor.getString(i));
    				}
    				if(cursor.getColumnName(i).equals("recipient_type"))
    				{
    					newRecipient.setType(cursor.getString(i));
    				}
    				if(cursor.getColumnName(i).equals("description"))
    				{
    					newRecipient.setDescription(cursor.getString(i));
    				}
    				
    				//check if the fleet is default or not
    				if(cursor.getColumnName(i).equals("Is_defualt"))
    				{
    					int is_default = cursor.getInt(i);
    					if(is_default==1)
    					{
    						// If several rows are flagged, the last one in fleet_ID order wins.
    						defaultRecipient = newRecipient.getID();
    					}
    				}
    				
    			}
        		
    			recipientModels.add(newRecipient);
    			cursor.moveToNext();
    		}
    	}
    	catch (Exception e) 
    	{																																																																																																																																						 
    		// On a query error the list keeps the rows read so far and the screen still builds
    		// with them.
    		System.out.println("dataBase error in getAllFleet() "+e.getMessage());
    		e.printStackTrace();
    		System.out.println("class name is "+e.getClass());
    	}
    	finally
    	{
    		db.close();
    		if(cursor != null)  cursor.close();//Close cursor if opened
    	}
    }
	
    


    
    /**
     * Reads personInfo row 1. Names and email are only filled in when the model has none.
     */
    private void getPersoninfo()
    {
    	Cursor cursor = null;
    	SQLiteDatabase db = this.openOrCreateDatabase(ConstantInfo.databaseName,SQLiteDatabase.CREATE_IF_NECESSARY,null);	
    	String query="SELECT f_Name , l_Name , email , password from personInfo where id = 1";
    	try
    	{	    		
    		cursor =db.rawQuery(query, null);
    		cursor.moveToFirst();
    		while(!cursor.isAfterLast())
    		{
    			for(int i=0; i<cursor.getColumnCount(); i++)
    			{
    				if(cursor.getColumnName(i).equals("f_Name"))
    					{
    						fName = cursor.getString(i);
    						if(registrationModel.getFirstName()==null)
    							registrationModel.setFirstName(fName);
    					}
    				if(cursor.getColumnName(i).equals("l_Name"))
    					{
    						lName = cursor.getString(i);
    						if(registrationModel.getLastName()==null)
    							registrationModel.setLastName(lName);
    					}
    				if(cursor.getColumnName(i).equals("email"))
					{
						 email= cursor.getString(i);
						 if(registrationModel.getEmail()==null)
							 registrationModel.setEmail(email);
						 else if(!registrationModel.getEmail().equals(email))
							 emailNotChanged=false;
					}
    				if(cursor.getColumnName(i).equals("password"))
					{
    					 password= cursor.getString(i);
					}
    			}
    			cursor.moveToNext();
    		}
    	}
    	catch (Exception e) 
    	{																																																																																																																																						 
    		System.out.println("dataBase not found::::::");
    	}
    	finally
    	{
    		db.close();
    		if(cursor != null) cursor.close();//Close cursor if opened
    	}

    }

    /**
     * Builds a Runnable that shows a one-button alert; it is posted to handler so the dialog is
     * created on the main thread even when called from the worker.
     */
    private Runnable showAlert(final String msg) {

	    return new Runnable() {

	        public void run() {

	            final AlertDialog alertDialog = new AlertDialog.Builder(RecipientInfo.this).create();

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
    
    /**
     * Overwrites the password of personInfo row 1 with pass; a failure is only logged.
     */
    private void updatePassword(String pass)
    {
    	System.out.println("in update method ");
    	SQLiteDatabase db = this.openOrCreateDatabase(ConstantInfo.databaseName,SQLiteDatabase.CREATE_IF_NECESSARY,null);	
    	
    	String update= "UPDATE personInfo SET password=? "+
    	"WHERE id = 1";
    	try
    	{	
    	   db.execSQL(update, new Object[]{pass});
    	}
    	catch (Exception e)
    	{
    		System.out.println("Error in update method  "+e.getMessage()+e.getClass()) ;
       }
       finally
       {
    	   db.close();
       }
    }
    

	private void resetLastGetConfigDate(){

		SharedPreferences preferences = getSharedPreferences("tfnpref", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Stores an empty string rather than removing the key, so later reads of lastGetConfigDate
		// get "" instead of their default.
		editor.putString("lastGetConfigDate", "");
		editor.commit();
	}

	
	/**
	 * Opens EnterRecipient in add mode, passing firstTime when this screen was opened with it and
	 * fromScan when fromWhere is set.
	 */
	private void goToEnterNewFleet()
	{
    	Intent i=new Intent(RecipientInfo.this,EnterRecipient.class);
    	if(isFirstTime!=null)
    	{
    		i.putExtra("firstTime", "firsttime");
    	}
    	i.putExtra("add_new", "add_new");
    	System.out.println("fromwhere :::::::::"+fromWhere);
    	if(fromWhere)
    	{
    		i.putExtra("fromScan", "fromScan");
    	}
    	startActivity(i);
   	
    }
	
	/**
	 * Returns true only if a column of registerInfo row 1 holds the text "true"; a missing row,
	 * another value or any exception gives false.
	 */
	private boolean isRegistered()
    {
    	
    	System.out.println("in is registered method ...............");
    	Cursor cursor=null;
    	SQLiteDatabase db = this.openOrCreateDatabase(ConstantInfo.databaseName,SQLiteDatabase.CREATE_IF_NECESSARY,null);
    	String query="SELECT is_register from registerInfo where id = 1";
    	try
    	{
    		cursor =db.rawQuery(query, null);
    		cursor.moveToFirst();
    		while(!cursor.isAfterLast())
    		{
    			for(int i=0; i<cursor.getColumnCount(); i++)
    			{
    				String g=cursor.getString(i);
    				System.out.println("is registered or not:::;"+g);
    				// A null column value throws here, is caught below and ends in false.
    				if(g.equals("true"))
    					return true;
    			}
    			cursor.moveToNext();
    		}
    	}
    	catch(Exception e)
    	{
    		System.out.println("dataBase not found::::::");
    	}
    	finally
    	{
    		db.close();
    		if(cursor != null) cursor.close();//Close cursor if opened
    	}
    	return false;
    }
	
   
    
    protected PreferredListAdapter buildListAdapter(boolean isFromChangeRecipient) {

		Map<String, List<RecipientModel>> aSortGroup = sortRecipientsAndAddHeaders();
		return new PreferredListAdapter(this, aSortGroup, defaultRecipient, isFromChangeRecipient);
	}
	
	/**
	 * Groups recipients by type into a map keyed by type. Headers are the distinct non-null types
	 * sorted alphabetically, e.g. types B, A, null, A give headers A and B, with both A recipients
	 * under A. Recipients whose type is null fall into no group, and each group is ordered with
	 * idComparator.
	 */
	protected  Map<String, List<RecipientModel>> sortRecipientsAndAddHeaders(){
		
		Map<String, List<RecipientModel>> aReturnGroup = new HashMap<String, List<RecipientModel>>();
		
		//Get header items
		ArrayList<String> aHeaders = new ArrayList<String>();
		
		for(int i = 0; i < recipientModels.size(); i++){
			String aType = recipientModels.get(i).getType();
			if((aType != null) && !aHeaders.contains(aType)){
				aHeaders.add(aType);
			}
		}
		Collections.sort(aHeaders);
		
		String[] aHeaderList = aHeaders.toArray(new String[0]);
		RecipientModel[] recipients=recipientModels.toArray(new RecipientModel[0]);
		//Get child items per header
		for(int i = 0; i < aHeaderList.length; i++){
			
			String aHeader = aHeaderList[i];
		 
			List<RecipientModel> aItemsList = new ArrayList<RecipientModel>();
		 
			for(int j = 0; j < recipients.length; j++){
			 
				if((recipients[j].getType() != null) && recipients[j].getType().equals(aHeader)){
					// A recipient is added to exactly one list, the one matching its type.
					aItemsList.add(recipients[j]);
				}
			}
			Collections.sort(aItemsList, new idComparator());
			aReturnGroup.put(aHeader, aItemsList);
		}
		
		return aReturnGroup;
	}
	
   
	private void populateRegistrationModel()
    {
     	// Uses the model shared through the application controller, so changes here are what the
     	// worker thread later sends.
     	registrationModel = getTransfloApplication().getTransfloController().getModel();
     	populateFields();
     	// The array is built after populateFields, so each recipient already carries its field
     	// list.
     	RecipientModel[] updatedRecipients = recipientModels.toArray(new RecipientModel[recipientModels.size()]);
    	registrationModel.setRecipients(updatedRecipients);
    }

	/**
	 * For each loaded recipient, reads its recipientFields rows by fleet_ID and attaches them as a
	 * FieldModel array; a recipient with no rows or a failed query gets an empty or partial array.
	 */
	public void populateFields()
    {

     	for(int i=0; i<recipientModels.size();i++)
     	{
     		ArrayList<FieldModel> fieldList = new ArrayList<FieldModel>();
     		
     		Cursor cursor = null;
     		// A separate database handle is opened and closed for each recipient.
     		SQLiteDatabase db = this.openOrCreateDatabase(ConstantInfo.databaseName,SQLiteDatabase.CREATE_IF_NECESSARY, null);
     		String query = "SELECT name , caption, value, field_type, length , required from recipientFields WHERE fleet_ID=?";
     		try
     		{
     			cursor = db.rawQuery(query, new String[]{recipientModels.get(i).getID()});
     			cursor.moveToFirst();
     			while(!cursor.isAfterLast())
     			{
     				FieldModel newField = new FieldModel();
     				for(int j=0;j<cursor.getColumnCount();j++)
     				{
     					if(cursor.getColumnName(j).equals("name"))
     					{
     						newField.setName(cursor.getString(j));
     					}

     					
     					if(cursor.getColumnName(j).equals("caption"))
     					{
     						newField.setCaption(cursor.getString(j));
     					}
     					
     					if(cursor.getColumnName(j).equals("value"))
     					{
     						newField.setValue(cursor.getString(j));
     					}
     					if(cursor.getColumnName(j).equals("field_type"))
     					{
     						newField.setType(cursor.getString(j));
     					}
     					if(cursor.getColumnName(j).equals("length"))
     					{
     						newField.setLength(cursor.getInt(j));
     					}
     					
     				}
     				fieldList.add(newField);
     				cursor.moveToNext();
     			}
     		}
     		catch (Exception e) 
     		{
     			System.out.println("dataBase error in getAllFleet() "+e.getMessage());
     			e.printStackTrace();
     			System.out.println("class name is "+e.getClass());
     		}
     		finally
     		{
     			db.close();
     			if(cursor != null)  cursor.close();//Close cursor if opened
     		}
     		FieldModel[] fieldModels=fieldList.toArray(new FieldModel[fieldList.size()]);
     		recipientModels.get(i).setFields(fieldModels);
     	}
     }
	
	/**
	 * Writes the model's names and email plus responseFromURL as password into personInfo row 1;
	 * if that row does not exist nothing is written, and errors are only logged.
	 */
	private void insertPersoninfo()
	{   
		SQLiteDatabase db = this.openOrCreateDatabase(ConstantInfo.databaseName,SQLiteDatabase.CREATE_IF_NECESSARY,null);
		ContentValues value2 = new ContentValues();
		try
		{
			System.out.println("first name and email to insert:::"+registrationModel.getEmail());
			value2.put("f_Name",registrationModel.getFirstName());
			value2.put("l_Name",registrationModel.getLastName());
			value2.put("email",registrationModel.getEmail());
			value2.put("password",responseFromURL);
			db.update("personInfo", value2, "id = ?", new String[]{
			    "1"
			});
		}
		catch(Exception e)
		{
			System.out.println("here is the error2222222222222222"); 
		}
		finally
		{
			db.close();
	        
		}
	}
    
    /**
     * Sets is_register to 'false' on registerInfo row 1, which makes isRegistered report false
     * afterwards.
     */
    private void setRegistrationInfo()
    {
    	SQLiteDatabase db = this.openOrCreateDatabase(ConstantInfo.databaseName,SQLiteDatabase.CREATE_IF_NECESSARY,null);	
    	
    	String update= "UPDATE registerInfo SET is_register = 'false' where id = 1";
    	try
    	{	
    	   db.execSQL(update);
    	}
    	catch (Exception e)
    	{
    		System.out.println("Error in update method  "+e.getMessage()+e.getClass()) ;
       }
       finally
       {
    	   db.close();
       }
    }

}
