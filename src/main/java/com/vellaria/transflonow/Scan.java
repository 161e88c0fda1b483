/*
 * Runs the main screen that leads to scanning, registration and migration. When it is created, it
 * sizes the buttons and wires their listeners. Each time it resumes, it loads the stored email and
 * password from SQLite and picks one of three displays: not registered, standard or migrated. A
 * config fetch runs on worker threads; it rewrites local document, fleet and field tables, marks
 * the user registered, records the fetch time in the "tfnpref" preferences, and posts UI updates
 * through handler. Migration state is stored as an enum name in the same preferences and is
 * advanced by two AsyncTasks and a popup that reappears on a timer.
 */
package com.vellaria.transflonow;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellaren.metadata.DeleteData;
import com.mellaren.metadata.ParserGetConfiq;
import com.vellaria.model.MigrationConfigModel;
import com.vellaria.model.MigrationStatusModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class Scan extends MotionAwareActivity {
	/**
	 * status shows the account state and emailsend shows either the disclaimer or the activation
	 * instructions; both are rewritten by every display mode below.
	 */
	private TextView status, emailsend;
	private Button startScan,editSetting,quickTips;
	/**
	 * Created in onCreate on the UI thread, so runnables posted from worker threads run where
	 * views may be touched.
	 */
	private Handler handler;
	/**
	 * Reset to false on every onCreate and set true only after a config fetch succeeds.
	 */
	public static volatile boolean bool=false;
	private String email,unique_instance_id,password;
	private boolean is_registered; 
	/**
	 * Only a working value: assignLastGetConfigDate overwrites it from preferences before each
	 * time check, and a successful fetch sets it to now.
	 */
	private Date lastGetConfigDate=new Date();
    /**
     * 1000*60*60*2 = 7,200,000 ms, two hours; checkTimeToGetConfig compares elapsed milliseconds
     * against it.
     */
    private long callConfigInterval=1000*60*60*2;
    /**
     * Written by checkTimeToGetConfig on the UI thread and read by the thread that
     * validateActivationAndCheckConfig starts; a successful fetch clears it.
     */
    private boolean callGetCongiq;
    /**
     * Stays empty if the package lookup in onCreate fails; it is sent with every config and
     * migration request.
     */
    private String applicationVersion = ""; 
    private String disclaimerMsg = "Do not proceed if you are driving" ; 
    /**
     * Serializes the time check and the config fetch between the scan thread, the edit-settings
     * thread and onResume.
     */
    private final Object lock = new Object();
    /**
     * Must be assigned before anything reads migration status, popup timer or later-tap counts.
     */
    private SharedPreferences preferences;
    private Button migrationButton;
    /**
     * Epoch milliseconds when the migration popup was last shown, loaded in onResume; 0 means it
     * has not been shown.
     */
    private long migrationPopupTimer = 0;
    /**
     * Kept so SubmitMigrationRequestTask can change the progress dialog's text after the dialog is
     * built.
     */
    private TextView migrationDialogText;
    private AlertDialog migrationPopupMessage;
    private AlertDialog migrationProcessDialog;
    /**
     * Cached copy of the stored later-tap count, refreshed from preferences before every use.
     */
    private int laterTabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("Scan.onCreate Enter");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan);
		// preferences must be set before the migration helpers below run, because all of them read
		// it.
		preferences = getSharedPreferences("tfnpref", MODE_PRIVATE);
		if("release".equals("debug"))
		{
			SetCurrentMigrationStatus(MigrationStatusModel.MigrationStatus.inProgress);
			resetLaterTaps();
		}
		// May be null when no ID is stored; it is passed as is to the config and migration
		// requests.
		unique_instance_id = preferences.getString("unique_ID", null);
		try {
	        // If this lookup throws, applicationVersion keeps its empty default and only a message
	        // is printed.
	        PackageManager manager = getApplicationContext().getPackageManager();
	        PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
	        applicationVersion  = info.versionName;  
	    }   
	    catch(Exception e){
	    	System.out.println("error in finding version of application ");
	    } 
		
		// Clears the static flag so it reflects only fetches made after this screen was created.
		bool = false;
		Display display = getWindowManager().getDefaultDisplay();
		// Each main button gets three quarters of the screen width in integer math, e.g. 720 -
		// 720/4 = 720 - 180 = 540 pixels.
		int widht = display.getWidth();
		// Read synchronously here so the listeners below can branch on it before any background
		// check has finished.
		is_registered = isRegistered();
		status = (TextView) findViewById(R.id.status);
        emailsend = (TextView) findViewById(R.id.emailsend);
        startScan = (Button)findViewById(R.id.startScanButton);
        startScan.setWidth(widht - widht/4);
        editSetting = (Button)findViewById(R.id.editSettingButton);
        editSetting.setWidth(widht - widht/4);
        startScan.setFocusableInTouchMode(true);
        quickTips =  (Button)findViewById(R.id.quickTipsButton);
        quickTips.setWidth(widht - widht/4);
        
        handler = new Handler();
        ImageView setting=(ImageView)findViewById(R.id.settingButton);
        // Fills email and password, which the config and migration requests send later.
        getEmailAddress();
        status.setText(" Active");
        emailsend.setTextSize(14);
    	emailsend.setText(disclaimerMsg);
    	
    	// A pending scheme request with data and a recipient gets a prompt before the normal
    	// screen is used.
    	if(SchemeHandler.hasData() && SchemeHandler.hasRecipient()){
    		showSchemeAlert();
    	}
        
        setting.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent i=new Intent(Scan.this, Setting.class);
				startActivity(i);
			}
        });

        // An unregistered user is sent to registration; a registered user goes through storage
        // checks, cleanup, an optional config refresh and then scanning.
        startScan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.out.println("startScan.onClickListener entered");
				if( is_registered == false )
		        {
		        	Intent intent = new Intent(Scan.this, RegisterInfo.class);
		        	intent.putExtra("flag","flag");
		        	startActivity(intent);
		        }
		        else
		        {
		        	// Check if SD Card is mounted and has sufficient space
		        	String sdState = Environment.getExternalStorageState();
		        	// Only the fully mounted, writable state passes; a read-only or shared card
		        	// counts as not mounted.
		        	if ((Environment.MEDIA_MOUNTED.equals(sdState))==false)
		        	{
						String displayText = "SD Card must be mounted and writable before you can proceed. If you are plugged into a computer, please unplug and try again.";
					    handler.post(Util.showAlert(displayText,Scan.this));
		        	}
		        	else
		        	{
		        	File path = Environment.getExternalStorageDirectory();
		        	StatFs stat = new StatFs(path.getPath());
		        	long blockSize = stat.getBlockSize();
		        	
		        	 @SuppressWarnings("deprecation")
					 long availableBlocks = stat.getAvailableBlocks();
		        	 // Free bytes = available blocks × block size, e.g. 1000 × 4096 = 4,096,000
		        	 // bytes; this must be strictly greater than the minimum in bytes.
		        	 long availableBlocksBytes = availableBlocks * blockSize;
		        	 long minSpaceBytes = ConstantInfo.MIN_STORAGE_SPACE_MB * 1024 * 1024;
		        	if (availableBlocksBytes > minSpaceBytes)
		        	{
		        	//deleting bitmap data from db
		        	deleteBitmap();
		        	//Call use-for method to check config data
		        	final ProgressDialog myDialog=ProgressDialog.show(Scan.this, "Please Wait", "Checking for updated settings....", true);
		        	// Runs off the UI thread because the config fetch makes a network call; views
		        	// are touched only through handler.
		        	Thread t=new Thread(new Runnable() {
						
						public void run() {
							// Holding lock means a fetch started by the edit-settings button
							// finishes before this thread checks the time.
							synchronized (lock)
							{
								// A refresh happens when two hours have passed or
								// LauncherClass.upgraded is set, and upgraded is cleared after the
								// attempt whether it succeeded or not.
								if(checkTimeToGetConfig() == true || LauncherClass.upgraded==true)
								{
									//The use for method will be called every two hour to check the config data.
									useForCallingGetCongiq();
									LauncherClass.upgraded=false;
								}
							}
							// Scanning starts even if the fetch failed, so the previously stored
							// configuration is used.
							Intent intent = new Intent(Scan.this, StartScan.class);
							myDialog.dismiss();
							// When no camera choice is stored, the confirmation dialog must be
							// built on the UI thread, so it is posted; its OK button then starts
							// scanning.
							if(isCameraConfigDecided() == false)
								handler.post(confirmCameraConfig(intent));
							else 
							{
								startActivity(intent);
								// finish removes this screen, so Back from scanning does not
								// return here.
								finish();
							}
						}
					});
		        	t.start();
		        	}
		        	else
		        	{
		        		String spacewarning =  "SD Card must have at least " + ConstantInfo.MIN_STORAGE_SPACE_MB + "MB available storage space. Please clear some space and try again.";
		        		handler.post(Util.showAlert(spacewarning,Scan.this));
		        	}
		        	}
		        }
				System.out.println("startScan.onClickListener leave");
			}
		});
        
        quickTips.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent qtips=new Intent(Scan.this,QuickTips.class);
				qtips.putExtra("name", "name");
				startActivity(qtips);
			}
		});
        
        // When the user is not registered, the button triggers a config fetch that doubles as the
        // activation check; when registered, it opens the recipient settings.
        editSetting.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				System.out.println("editSetting.onClickListener entered");
				if( is_registered == false )
				{
					final ProgressDialog myDialog=ProgressDialog.show(Scan.this, "Please Wait", "Checking activation....", true);
					Thread t=new Thread(new Runnable() {
						
						public void run() {
							synchronized (lock)
							{
								// On success this sets is_registered to true, which the checks
								// below read once the lock is released.
								useForCallingGetCongiq();
							}
							if( is_registered == true )
							{
								handler.post(setReadyToUseDispay());
							}
							myDialog.dismiss();
							// A value still false means the server did not confirm, either because
							// getConfiqMethod returned false or because it threw.
							if( is_registered == false )
							{
								handler.post(showAlert("You must click the link in the email to activate TRANSFLO Mobile. If you have already done so, there may have been connection problems, please wait a while and try again."));
							}
						}
					});
					t.start();
				}
				else
				{
					Intent recipient=new Intent(Scan.this, RecipientInfo.class);
					// RecipientInfo.fromWhere is a static flag, so it is set before the activity
					// starts.
					RecipientInfo.fromWhere = true;
					recipient.putExtra("fromScan", "fromScan");
					startActivity(recipient);
				}
				System.out.println("editSetting.onClickListener leave");
			}
		});
        
        System.out.println("Scan.onCreate Leave");
        
        migrationButton = (Button)findViewById(R.id.migration_button);
        // Passes force = true, so the popup shows even if the hourly timer has not run out.
        migrationButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ShowMigrationPopup(true);
			}
        });

	}
	
	/**
	 * Offers to resume a scan request that arrived through a scheme, e.g. recipient "R1" with load
	 * "42" gives "...recipient ID R1 (Load 42). Do you want...".
	 */
	private void showSchemeAlert(){
		Builder dialog = new Builder(this);
		dialog.setTitle("Alert");
		String loadNumberString = "";
		if(SchemeHandler.hasLoadNumber()){
			loadNumberString = String.format(" (Load %s)", SchemeHandler.getLoadNumber());
		}
		dialog.setMessage(String.format(
									"You were attempting to scan documents for recipient ID %s%s. Do you want to do that now?" ,
									SchemeHandler.getRecipientId(), loadNumberString));
		dialog.setCancelable(false);
		// Yes opens the scanning screen with ACTION_VIEW; the pending scheme data is left in
		// SchemeHandler for that screen.
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent scanintent=new Intent(Scan.this, StartScan.class);
		         scanintent.setAction("android.intent.action.VIEW");
		         startActivity(scanintent);
			}
		});
		dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// No clears the pending data, so the prompt does not come back on the next
				// onCreate.
				SchemeHandler.clearData();
			}
		});
		dialog.create().show();
	}
	
	/**
	 * Touches views, so the returned Runnable has to run on the UI thread, which is why callers on
	 * other threads post it through handler.
	 */
	private Runnable setReadyToUseDispay() {
		return new Runnable() {
			public void run() {
				editSetting.setVisibility(View.VISIBLE);
				quickTips.setVisibility(View.VISIBLE);
				editSetting.setText("Edit Settings");
				startScan.setEnabled(true);
				startScan.setText("Start Scan");
				status.setText(" Active");
				emailsend.setText(disclaimerMsg);
				emailsend.setTextSize(14);
				status.setText(Util.getStringWithServerIdentifier(status.getText().toString()));
				SchemeHandler.EnableMigrationScheme(Scan.this, true);
			}
		};
	}
	
	/**
	 * Elapsed time is now minus the stored fetch time; e.g. a fetch one hour ago gives 3,600,000 ≤
	 * 7,200,000, so no refresh, while three hours ago gives 10,800,000, so a refresh is needed.
	 * The result is also stored in callGetCongiq for validateActivationAndCheckConfig.
	 */
	private boolean checkTimeToGetConfig()
	{
		  String lastGetConfigDateString = assignLastGetConfigDate();
		  Date currentdate=new Date();
		  long intervalGetConfig = currentdate.getTime() - lastGetConfigDate.getTime();
		  if(intervalGetConfig <= callConfigInterval && lastGetConfigDateString != "")
		  {
			  callGetCongiq=false;//if less than 2 hours passed since the last config call, it is not called again
		  }
		  else
		  {
			  callGetCongiq=true;
		  }
		  
		  return callGetCongiq;
	}
	/**
	 * Replaces the normal layout with activation instructions, relabels the buttons for
	 * registration, hides migration and turns the migration scheme off.
	 */
	private void setNotRegisteredDisplay() {
		if(is_registered==false)
        {
        	emailsend.setText("A reply will be sent to your\nemail. You must click the link\nin the email to activate\nTRANSFLO Mobile.");
        	emailsend.setTextSize(18);
        	status.setText(" Pending activation");
        	editSetting.setVisibility(View.VISIBLE);
        	editSetting.setText("Continue");
        	quickTips.setVisibility(View.INVISIBLE);
        	startScan.setText("Edit Registration");
        	status.setText(Util.getStringWithServerIdentifier(status.getText().toString()));
        	migrationButton.setVisibility(View.GONE);
        	SchemeHandler.EnableMigrationScheme(Scan.this, false);
        }
	}
	
	/**
	 * Loads the last fetch time into lastGetConfigDate and returns the raw stored string for the
	 * caller's check. When nothing is stored, a fixed past date is used, so the elapsed time is
	 * always over two hours.
	 */
	private String assignLastGetConfigDate()
	{
		   SharedPreferences preferences1 = getSharedPreferences("tfnpref", MODE_PRIVATE);
		   String lastGetConfigDateString=preferences1.getString("lastGetConfigDate", "");
		   if(lastGetConfigDateString!="")
		   {
			   // This pattern matches what Date.toString writes in useForCallingGetCongiq; if
			   // parsing fails, lastGetConfigDate keeps its previous value.
			   SimpleDateFormat dateFormat=new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
			   try {
				   lastGetConfigDate=dateFormat.parse(lastGetConfigDateString);
				   
			} catch (ParseException e) {
				e.printStackTrace();
			}
		   }
		   else
		   {
			   	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd hh:mm");
			   	try {
					lastGetConfigDate=dateFormat.parse("2011-01-01 01:01");
				} catch (ParseException e) {
					e.printStackTrace();
				}
		   }
		   return lastGetConfigDateString;
	}
	
	/**
	 * Run before each new scan so no images or field values from an earlier scan carry over.
	 */
	private void deleteBitmap()
	{
		DeleteData.cleanUpTempWork();
		cleanupSqlRecords();
		clearFieldValue();
	}
	/**
	 * Clears both the in-memory FieldValue store and its preference copy; commit writes
	 * synchronously before the scan thread starts.
	 */
	private void clearFieldValue()
	{
		FieldValue.clear();
		SharedPreferences settings = getSharedPreferences("Field Values", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
    /**
     * Deletes every bitmapInfo row; the finally block closes the database even on the early
     * return.
     */
    private void cleanupSqlRecords()
	{  
	  	SQLiteDatabase db=openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
	  	
	  	String query="DELETE from bitmapInfo ";
	  	try
	  	{
	  		db.execSQL(query);
	  	}
	  	catch (Exception e) 
	  	{	
	  		System.out.println("dataBase not found:8");
			return;
		}
	  	finally
		{
			db.close();
		}
	}
	
	/**
	 * Rereads registration off the UI thread. It fetches config when the user is not registered,
	 * or when the preceding checkTimeToGetConfig call set callGetCongiq, and then refreshes the
	 * display if registered. The thread runs outside lock; onResume holds the lock only while
	 * starting it.
	 */
	private void validateActivationAndCheckConfig()
	{
		Thread t=new Thread(new Runnable()
		{
			public void run() {
				is_registered = isRegistered();
				if(is_registered==false)
	            {
					useForCallingGetCongiq();
	            }
	            else if(callGetCongiq)
	            {
	            	useForCallingGetCongiq();
	            }
				
				if( is_registered == true )
				{
			        handler.post(setReadyToUseDispay()); 
				}
			}    
		});
		
			
		t.start();
	}
	
	/**
	 * Stays true while one fetch is running; a second call from another thread returns at once
	 * instead of waiting.
	 */
	private final AtomicBoolean insideUseForCallingGetCongiq = new AtomicBoolean(false);
	/**
	 * Fetches config, and only when getConfiqMethod returns true does it read the result lists
	 * from ParserGetConfiq's statics. It writes them in this order: doc types, fleet info, field
	 * definitions, registration flag, fetch time, motion settings. Any exception skips the
	 * remaining steps and leaves the stored time unchanged, so the next check retries.
	 */
	private void useForCallingGetCongiq() 
	{
		// Checks and sets the guard in one step, so two threads cannot both get past it.
		if(!insideUseForCallingGetCongiq.compareAndSet(false, true)) 
		{
			System.out.println("Alrady inside Scan.useForCallingGetCongiq. Exiting");
			return;
		}
			
		try
		{
			System.out.println("Scan.useForCallingGetCongiq Enter");
			try {
	            Util utilObject=new Util();
	            
				boolean configStatus = utilObject.getConfiqMethod(applicationVersion, unique_instance_id, email, password);
			
				if(configStatus == true)
				{	
					insertDocTypeInfo(ParserGetConfiq.doc_type,ParserGetConfiq.doc_type_desc,ParserGetConfiq.doc_type_docclass_id,ParserGetConfiq.doc_type_display_order);
					updateFleetInfo(ParserGetConfiq.docclass_id,ParserGetConfiq.docclass_name,ParserGetConfiq.docclass_desc);
					
					System.out.println("insertFielddata on usefor calling getconfiq");
					insertFieldData(	ParserGetConfiq.field_id,
										ParserGetConfiq.field_position,
										ParserGetConfiq.field_def,
										ParserGetConfiq.field_min ,
										ParserGetConfiq.field_max,
										ParserGetConfiq.field_nullable,
										ParserGetConfiq.field_docTypeId,
										ParserGetConfiq.field_mask,
										ParserGetConfiq.columnName,
										ParserGetConfiq.registration_field,
										ParserGetConfiq.field_usage_type_id);
					
					bool=true;
					is_registered = true;
					setRegistrationInfo();
	
					SharedPreferences preferences = getSharedPreferences("tfnpref", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					lastGetConfigDate = new Date();
					// Written with Date.toString so assignLastGetConfigDate can parse it back with
					// its matching pattern.
					editor.putString("lastGetConfigDate", lastGetConfigDate.toString());
					editor.commit();
					saveMotionSafeguardSettings();
					callGetCongiq = false;
					// Posted because this method runs on worker threads.
					handler.post(setReadyToUseDispay());
				}
			} catch (Exception e) {
				//This happens when no data was received from the UseFor server, so the config data was not refreshed.
				ConstantInfo.writeLogInfo("\n"+ new Date().toGMTString()+" Response of GetConfiq URL: " + e.getMessage());
			}
		}
		finally
		{
			// Reset in finally, so a failed fetch does not block later ones.
			insideUseForCallingGetCongiq.set(false);
			System.out.println("Scan.useForCallingGetCongiq Leave");
		}
    }
	/**
	 * Copies five server settings into shared preferences through Util; MIGRATION_LATER_ALLOWED is
	 * later read by isLaterAllowed as the limit on later taps.
	 */
	private void saveMotionSafeguardSettings()
	{
		Util.putSharedPreferenceAsBoolean(ConstantInfo.ENABLE_MOTION_SAFEGUARD, ParserGetConfiq.get_enable_motion_safeguard());
		Util.putSharedPreferenceAsInteger(ConstantInfo.MOTION_THRESHOLD_MPH,ParserGetConfiq.get_motion_threshold_mph());
		Util.putSharedPreferenceAsInteger(ConstantInfo.MOTION_TIMEOUT_SEC,ParserGetConfiq.get_motion_timeout_sec());
		Util.putSharedPreferenceAsInteger(ConstantInfo.MOTION_CHECK_TIME_INTERVAL, ParserGetConfiq.get_motion_check_time_interval());
		Util.putSharedPreferenceAsInteger(ConstantInfo.MIGRATION_LATER_ALLOWED, ParserGetConfiq.get_migration_later_allowed());
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("Scan.onResume Enter");
        getEmailAddress();
        TextView txtAccount=(TextView)findViewById(R.id.textView1);
        // Rebuilt on every resume so changes made in the settings screens show up; a missing email
        // row leaves email null.
        txtAccount.setText("Email: "+email);
        if (is_registered == true)
        {
        	// Called directly rather than posted, because onResume already runs on the UI thread.
        	setReadyToUseDispay().run();
        	Intent activationIntent = getIntent();
        	// When the screen is opened through the transflomobilemigration scheme, the migration
        	// request is submitted at once, and only once, and a progress dialog is shown.
        	if(activationIntent.getData() != null && !activationIntent.hasExtra("migrationSubmitted"))
        	{
        		if(activationIntent.getData().getScheme().equals("transflomobilemigration"))
				{
        			// The extra is stored on this activity's own intent, so resuming with the same
        			// intent does not submit again.
        			activationIntent.putExtra("migrationSubmitted", true);
        			new SubmitMigrationRequestTask().execute();
        			ShowProgressDialog(getResources().getString(R.string.migrating_message));
				}
        	}
        	// A completed migration skips the config check and the migration prompts.
        	if(GetCurrentMigrationStatus() == MigrationStatusModel.MigrationStatus.completed)
        	{
        		//Going to migrated mode
        		UpdateUItoMigratedMode();
        	}
        	else
        	{
		        try
		        {	
		        	synchronized (lock)
					{
						// Sets callGetCongiq under the lock before the background thread that
						// reads it starts.
						checkTimeToGetConfig();
						validateActivationAndCheckConfig();
					}
		        }catch (Exception e) {
		        	ConstantInfo.writeLogInfo("\n"+ new Date().toGMTString()+" Response of GetConfiq URL: " + e.getMessage());
		        }
		        UpdateUItoStandardMode();
		        // The button label follows the same three cases as the popup: transfer, update or
		        // install.
		        if(MigrationHelper.isTFMPlusInstalled(this))
		        {
		        	if(MigrationHelper.isTFMPlusCompatible(this, unique_instance_id))
		        	{
		        		migrationButton.setText(R.string.migration_transfer_app_button);
		        	}
		        	else
		        	{
		        		migrationButton.setText(R.string.migration_update_app_button);
		        	}
		        	if(GetCurrentMigrationStatus() == MigrationStatusModel.MigrationStatus.inProgress)
		        	{
		        		// A migration left in progress is polled once per resume, behind a
		        		// refreshing dialog that the task dismisses.
		        		ShowProgressDialog(getString(R.string.refreshing));
		        		new GetMigrationStatusTask().execute();
		        	}
		        }
		        else
		        {
		        	migrationButton.setText(R.string.migration_install_app_button);
		        }
		        // Loaded before ShowMigrationPopup, which compares it against the current time.
		        migrationPopupTimer = preferences.getLong(ConstantInfo.TIMER_POPUP_MAIN_SCREEN_KEY, 0);
		        // Because force is false, the popup still shows only when its timer allows.
		        if(GetCurrentMigrationStatus() == MigrationStatusModel.MigrationStatus.unknown || !MigrationHelper.isTFMPlusInstalled(this))
		        {
		        	ShowMigrationPopup(false);
		        }
        	}
        }
        else
        {
        	setNotRegisteredDisplay();
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(migrationPopupMessage != null && migrationPopupMessage.isShowing())
		{
			migrationPopupMessage.dismiss();
		}
		if(migrationProcessDialog != null&& migrationProcessDialog.isShowing())
		{
			migrationProcessDialog.dismiss();
		}
	}

	/**
	 * Reads row 1 of personInfo and matches columns by name. If the query throws, email and
	 * password keep their earlier values; the finally block closes the database and then the
	 * cursor.
	 */
	private void getEmailAddress() {
		Cursor cursor=null;
		SQLiteDatabase db=openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        String query="SELECT email , password from personInfo WHERE id = 1";
        try
        {
        	cursor=db.rawQuery(query, null);
        	cursor.moveToFirst();
        	while (cursor.isAfterLast() == false) {
	        	for(int i=0; i <cursor.getColumnCount();i++)
	        	{
	        		if(cursor.getColumnName(i).equals("email"))
	        		{
	        			email=cursor.getString(i);
	        			System.out.println("email====="+email);
	        		}
	        		if(cursor.getColumnName(i).equals("password"))
	        		{
	        			password=cursor.getString(i);
	        		}
	        	}
	        	cursor.moveToNext();
        	}
        }
        catch(Exception e)
        {
        	//use the default value for the email address.
        	System.out.println("dataBase not found::::::");
        	return;
        }
        finally
		{
			db.close();
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}
		/**
		 * Stores the string 'true', the exact value isRegistered compares against.
		 */
		private void setRegistrationInfo() {
        SQLiteDatabase db=this.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String update="UPDATE registerInfo SET is_register = 'true' where id = 1";
		try
		{
			db.execSQL(update);
		}
		catch (Exception e) 
		{
			System.out.println("Error in update method  "+e.getMessage()+String.valueOf(e.getClass()));
			return;
		}
		finally
		{
			db.close();
		}
	}
	/**
	 * Returns true as soon as any column of row 1 holds "true". It returns false when the row is
	 * missing, the query fails, or a NULL value throws inside the loop, since that exception is
	 * caught.
	 */
	private boolean isRegistered() {
		System.out.println("in is registered method ...............");
		Cursor cursor=null;
		SQLiteDatabase db=openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        String query="SELECT is_register from registerInfo where id = 1";
        try
        {
        	cursor=db.rawQuery(query, null);
        	cursor.moveToFirst();
        	while (cursor.isAfterLast() == false) {
	        	for(int i=0; i <cursor.getColumnCount();i++)
	        	{
	        		String g=cursor.getString(i);
	        		System.out.println("is registered or not:::;"+g);
	        		if(g.equals("true"))
	        		{
	        			return true;
	        		}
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
			if(cursor!=null)
			{
				cursor.close();
			}
        }
        return false;
	}
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}
	
	/**
	 * Replaces all doc_type rows. The four lists are parallel, indexed by docTypeName. If a list
	 * is shorter, the exception stops the loop and the rows already inserted remain. docTypeValues is
	 * reused, and each put overwrites the same keys.
	 */
	private void insertDocTypeInfo(ArrayList<String> docTypeName,
			ArrayList<String> docTypeDescription,
			ArrayList<Integer> docTypeDocClassId,
			ArrayList<Integer> docTypeDisplayOrder)
	{
		SQLiteDatabase db=openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Deleting first means a refresh replaces the list rather than appending to it; if the
		// delete fails, the inserts still run.
		String query="DELETE FROM doc_type ";
		try
		{
			db.execSQL(query);
		}
		catch(Exception e)
		{
			System.out.println("jajaja"+e.getMessage());
			System.out.println(e.getCause());
			System.out.println("error:::::");
		}
		ContentValues docTypeValues=new ContentValues();
		try
		{
			for( int i = 0 ; i < docTypeName.size() ; i++ )
			{
				docTypeValues.put("name", docTypeName.get(i));
				docTypeValues.put("description", docTypeDescription.get(i));
				docTypeValues.put("doc_class_id", docTypeDocClassId.get(i));
				docTypeValues.put("display_order", docTypeDisplayOrder.get(i));
				// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
				// so a bad row does not stop the loop.
				db.insert("doc_type", null, docTypeValues);
			}
		}
		catch(Exception e)
		{
			System.out.println("here is the error11111111111111111");
		} 
		finally
		{
		db.close();
		}
	}
	
	//fleet info is same as docclass info
	private void updateFleetInfo(ArrayList<String> docid ,ArrayList<String> doc_name, ArrayList<String> doc_class_desc) {
		
		SQLiteDatabase db=this.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try
		{
			for(int i=0;i<doc_name.size();i++)
			{
				String fName = null;
				if(doc_class_desc.get(i).length()==0)
					fName = doc_name.get(i);
				else
					fName = doc_class_desc.get(i);
				ContentValues contentValues=new ContentValues();
				// A non-numeric ID throws NumberFormatException here; the catch ends the loop, and
				// rows already updated stay changed.
				contentValues.put("id",Integer.parseInt(docid.get(i)));
				contentValues.put("fleet_Name", fName);
				contentValues.put("description", fName);
				db.update("fleetInfo", contentValues, "fleet_ID = ?", new String[]{doc_name.get(i)});
			}
		}
		catch (Exception e) 
		{
			System.out.println("Error in update method  "+e.getMessage()+String.valueOf(e.getClass()));
		}
		finally
		{
		db.close();
		}
	}
	// Inserting into field table
	private void insertFieldData(			ArrayList<String> data_typeid , 
											ArrayList<String> field_order,
											ArrayList<String> name ,
											ArrayList<String> min_length ,
											ArrayList<String> max_length , 
											ArrayList<String> required,
											ArrayList<Integer> doc_typeId,
											ArrayList<String> field_mask,
											ArrayList<String> columnName,
											ArrayList<String> registration_field,
											ArrayList<String> field_usage_type_id)
		{
		   System.out.println("size when inserting data::::"+max_length.size());
			SQLiteDatabase db=openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String query="DELETE FROM field_def ";
			try
			{
				db.execSQL(query);
			}
			catch(Exception e)
			{
				System.out.println(e.getMessage());
				System.out.println("error:::::");
			}
			ContentValues fieldValues=new ContentValues();
			try
			{
				for( int i = 0 ; i < name.size() ; i++ )
				{
					// The three parseInt calls throw on non-numeric text, which ends the loop
					// through the catch and keeps the rows already inserted.
					fieldValues.put("data_typeid", Integer.parseInt(data_typeid.get(i)));
					fieldValues.put("field_order", field_order.get(i));
					fieldValues.put("name", name.get(i));
					fieldValues.put("min_length",Integer.parseInt(min_length.get(i)));
					fieldValues.put("max_length", Integer.parseInt(max_length.get(i)));
					fieldValues.put("required",required.get(i));
					fieldValues.put("doc_typeId",doc_typeId.get(i));
					fieldValues.put("mask", field_mask.get(i));
					fieldValues.put("columnName",columnName.get(i));
					fieldValues.put("registration_field",registration_field.get(i));
					fieldValues.put("field_usage_type_id",field_usage_type_id.get(i));

					db.insert("field_def", null, fieldValues);
				}
			}
			catch(Exception e)
			{
				System.out.println("error inserting in db.insert in field_def: "+ e.getMessage());
			} 
			finally
			{
			db.close();
			}
			
	}	
	
    /**
     * Returns a Runnable instead of showing the dialog, so worker threads can post it through
     * handler.
     */
    private Runnable showAlert(final String message) {
		
		return new Runnable() {

			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(Scan.this).create(); 
				alertDialog.setTitle("Alert");
				alertDialog.setMessage(message);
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
	 * Returns true once any stored camera setting differs from CAMERA_UNDECIDED. With several
	 * matching rows the last one wins, and a query error counts as undecided.
	 */
	private boolean isCameraConfigDecided()
	{
		String message;
		boolean isDecided = false;
		ConstantInfo.writeLogInfo("entering isCameraConfigDecided...");
		SQLiteDatabase db = this.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);

		Cursor cursor=null;
		String cameraToUse = ConstantInfo.CAMERA_UNDECIDED;
		String query="SELECT value from appSettings WHERE name = ?";
        try
        {
        	cursor=db.rawQuery(query,new String[]{ConstantInfo.CAMERA_TO_USE_SETTING_NAME});
        	cursor.moveToFirst();
        	while (cursor.isAfterLast() == false) {
	        		cameraToUse=cursor.getString(0);
	        	cursor.moveToNext();
        	}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	message=e.getMessage()+":::SELECT value from appSettings error:::"+e.getCause();
        	ConstantInfo.writeLogInfo(message);
        }
        finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			db.close();
		}
        ConstantInfo.writeLogInfo("cameraToUse = " + cameraToUse);

        if(cameraToUse.equals(ConstantInfo.CAMERA_UNDECIDED) == false)
		{
			isDecided = true;
		}
		ConstantInfo.writeLogInfo("isDecided = " + Boolean.toString(isDecided));
		return isDecided;
	}
	
	/**
	 * The dialog cannot be cancelled, so OK is the only way on; OK records the choice, then starts
	 * scanning and closes this screen, as the direct path does.
	 */
	private Runnable confirmCameraConfig(final Intent i)
	{
		ConstantInfo.writeLogInfo("entering confirmCameraConfig...");
		return new Runnable() {

			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(Scan.this).create(); 
				alertDialog.setTitle("Camera...");
				alertDialog.setMessage("We improved our camera viewer.\r\n\r\nWe have updated the app to use a new custom camera viewer to improve image quality. If you have issues taking a picture, please visit our Quick Tips or contact our support team by clicking the help button.");
				alertDialog.setCancelable(false);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						updateCameraConfig(false);
						alertDialog.dismiss();	
		        		startActivity(i);
						finish();
					}
				}); 
				alertDialog.show();
			}
		};
	}

	/**
	 * Inserts the check-external marker and then hands the same open database to
	 * Util.updateCameraConfig, closing it only after that call returns.
	 */
	private void updateCameraConfig(boolean useExternal)
	{
		ConstantInfo.writeLogInfo("entering updateCameraConfig...");
		SQLiteDatabase db = this.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		ConstantInfo.writeLogInfo("calling Util.updateCameraConfig useExternal = " + Boolean.toString(useExternal));
		ContentValues settingValues=new ContentValues();
		settingValues.put("name", ConstantInfo.CAMERA_TO_USE_CHECK_EXTERNAL);
		settingValues.put("value", ConstantInfo.CHECKED);
		db.insert("appSettings", null, settingValues);
		Util.updateCameraConfig(db, useExternal);
		db.close();
	}
	
	//persists the current migration status of the application
	private void SetCurrentMigrationStatus(MigrationStatusModel.MigrationStatus status)
	{
		// Stored as the enum's name so GetCurrentMigrationStatus can convert it back with valueOf.
		Editor editor = preferences.edit();
        editor.putString(ConstantInfo.APPLICATION_MIGRATION_KEY, status.toString());
        editor.commit();
	}
	
	/**
	 * A missing value gives unknown; a stored name that matches no constant makes Enum.valueOf
	 * throw IllegalArgumentException.
	 */
	private MigrationStatusModel.MigrationStatus GetCurrentMigrationStatus()
	{
		String currentState = preferences.getString(ConstantInfo.APPLICATION_MIGRATION_KEY, null);
		if(currentState != null)
		{
			return MigrationStatusModel.MigrationStatus.valueOf(currentState);
		}
		else
		{
			return MigrationStatusModel.MigrationStatus.unknown;
		}
	}
		
	/**
	 * Posts the migration request off the UI thread. Any exception is kept in ex so onPostExecute,
	 * on the UI thread, can show the error instead of the background thread.
	 */
	private class SubmitMigrationRequestTask extends AsyncTask<String, Integer, MigrationStatusModel>
	{
		private Exception ex = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override  
        protected MigrationStatusModel doInBackground(String... arg) 
        {
           MigrationConfigModel migrationConfig = MigrationHelper.CreateMigrationConfigModel(Scan.this);
           MigrationStatusModel status = new MigrationStatusModel();
           try
           {
        	   status = MigrationHelper.PostMigrationConfigRequest(email, password, unique_instance_id,
    					   applicationVersion, migrationConfig);
           }
           catch(Exception e)
           {
        	   ex = e;
           }
           // On failure this is the empty model created above, so onPostExecute decides by ex
           // rather than by the result.
           return status;
        }
		
		@Override
        protected void onPostExecute(MigrationStatusModel result) 
        {
			if(ex != null)
			{
				if(migrationProcessDialog != null && migrationProcessDialog.isShowing())
				{
					migrationProcessDialog.dismiss();
				}
				// The connection error dialog may close this screen through showErrorDialog when
				// it was opened by the migration scheme.
				showErrorDialog(getResources().getString(R.string.migration_connection_error_message));
			}
			else
			{
				if(migrationProcessDialog != null && migrationProcessDialog.isShowing())
				{
					// On success the progress dialog stays open with a launching message; onPause
					// dismisses it when the other app takes over.
					migrationDialogText.setText(getResources().getString(R.string.launching_tfmplus_message));
				}
				if(result != null && result.getStatus() != null)
				{
					if(result.getStatus() == MigrationStatusModel.MigrationStatus.inProgress)
					{
						// Stored as in progress before launching, so the next onResume polls the
						// status.
						SetCurrentMigrationStatus(MigrationStatusModel.MigrationStatus.inProgress);
						startActivity(MigrationHelper.getIntentToOpenTFMPlusWithScheme(Scan.this, unique_instance_id));
					}
				}
			}
        }
		
	}
	
	/**
	 * Polls the server for migration progress. A failed request returns an empty model, which
	 * matches neither branch in onPostExecute.
	 */
	private class GetMigrationStatusTask extends AsyncTask<String, Integer, MigrationStatusModel>
	{
		@Override  
        protected MigrationStatusModel doInBackground(String... arg) 
        {
			MigrationStatusModel result = new MigrationStatusModel();
			try
			{
				result = MigrationHelper.GetMigrationStatusRequest(email, password,
						unique_instance_id, applicationVersion);
			}
			catch(Exception e)
			{
				System.out.print(e.getMessage());
			}
			return result;
        }
		
		@Override
        protected void onPostExecute(MigrationStatusModel result) 
        {
			// Completed is persisted first, so later resumes go straight to migrated mode, and the
			// now-stale popup is closed.
			if(result != null && result.getStatus() != null && result.getStatus() == MigrationStatusModel.MigrationStatus.completed)
			{
				SetCurrentMigrationStatus(result.getStatus());
				UpdateUItoMigratedMode();
				if(migrationPopupMessage != null && migrationPopupMessage.isShowing())
				{
					migrationPopupMessage.dismiss();
				}
			}
			else if (result.getStatus() != null && result.getStatus() == MigrationStatusModel.MigrationStatus.inProgress)
			{
				// Still in progress shows the popup again, subject to its timer.
				ShowMigrationPopup(false);
			}
			// Dismissed in every outcome, because onResume opened it just before starting this
			// task.
			if(migrationProcessDialog != null && migrationProcessDialog.isShowing())
			{
				migrationProcessDialog.dismiss();
			}
        }
	}
	
	/**
	 * Shows the popup when forced, when no show time is stored (0), or when the stored time plus
	 * the delay has passed. With the literals as written, the delay is one hour, e.g. last shown
	 * 30 minutes ago gives no popup, while 70 minutes ago shows it.
	 */
	public void ShowMigrationPopup(Boolean force)
	{
		Calendar launchPopupTime = Calendar.getInstance();
		launchPopupTime.setTimeInMillis(migrationPopupTimer);
		if(!"release".equals("debug") && (!"release".equals("qa")))
		{
			launchPopupTime.add(Calendar.HOUR, 1);
		}
		else
		{
			launchPopupTime.add(Calendar.SECOND, 30);
		}
		if(force || launchPopupTime.before(Calendar.getInstance()) || migrationPopupTimer == 0)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.migration_popup_title);
			// There are three cases: installed and compatible offers a transfer, installed but
			// incompatible offers an update from the store, and not installed offers an install.
			// isLaterAllowed picks only the message wording; every case keeps its later button.
			if(MigrationHelper.isTFMPlusInstalled(this))
			{
				if(MigrationHelper.isTFMPlusCompatible(this, unique_instance_id))
				{
					if(isLaterAllowed())
					{
						alertDialog.setMessage(R.string.migration_popup_transfer_app);
					}
					else
					{
						alertDialog.setMessage(R.string.migration_popup_transfer_app_warning);
					}
					alertDialog.setPositiveButton(R.string.migration_popup_transfer_now, new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int which) 
						{
							// Starts the same submit task as the scheme path in onResume, behind a
							// progress dialog that the task updates or dismisses.
							new SubmitMigrationRequestTask().execute();
							ShowProgressDialog(getResources().getString(R.string.migrating_message));
						}
					});
					alertDialog.setNegativeButton(R.string.migration_popup_transfer_later, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							incrementLaterTaps();
						}
					});
				}
				else
				{
					if(isLaterAllowed())
					{
						alertDialog.setMessage(R.string.migration_popup_update_app);
					}
					else
					{
						alertDialog.setMessage(R.string.migration_popup_update_app_warning);
					}
					alertDialog.setNegativeButton(R.string.migration_popup_update_later,new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							incrementLaterTaps();
						}
					});
					alertDialog.setPositiveButton(R.string.migration_popup_update_now,new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							startActivity(MigrationHelper.getIntentToOpenAppStore());
						}
					});
				}
			}
			else
			{
				if(isLaterAllowed())
				{
					alertDialog.setMessage(R.string.migration_popup_install_app);
				}
				else
				{
					alertDialog.setMessage(R.string.migration_popup_install_app_warning);
				}
				alertDialog.setPositiveButton(R.string.migration_popup_install_now, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) 
					{
						Scan.this.startActivity(MigrationHelper.getIntentToOpenAppStore());
					}
				});
				alertDialog.setNegativeButton(R.string.migration_popup_install_later,new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						incrementLaterTaps();
					}
				});
			}
			// The show time is written even for forced shows, which restarts the hourly wait; only
			// preferences change here, and the field is reloaded on the next onResume.
			Editor edit = preferences.edit();
			edit.putLong(ConstantInfo.TIMER_POPUP_MAIN_SCREEN_KEY, Calendar.getInstance().getTimeInMillis());
			edit.commit();
			// Neither Back nor an outside touch closes it, so the user must pick one of the
			// buttons.
			alertDialog.setCancelable(false);
			migrationPopupMessage = alertDialog.show();
			migrationPopupMessage.setCanceledOnTouchOutside(false);
			((TextView)migrationPopupMessage.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
		}
			
	}
	
	/**
	 * Keeps the dialog and its text view in fields, so the tasks and onPause can update or dismiss
	 * it.
	 */
	private void ShowProgressDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(Scan.this);
		View dialogView = getLayoutInflater().inflate(R.layout.migration_progress_dialog_layout, null);
		migrationDialogText = (TextView)dialogView.findViewById(R.id.migration_dialog_text);
		migrationDialogText.setText(message);
		builder.setView(dialogView);
		migrationProcessDialog = builder.show();
	}
	
	/**
	 * OK closes this activity only when it was opened through the migration scheme, returning the
	 * user to the caller; otherwise the dialog just closes.
	 */
	private AlertDialog showErrorDialog(String message)
    {
        AlertDialog.Builder migrationDialog = new AlertDialog.Builder(this);
        migrationDialog.setMessage(message);
        migrationDialog.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) 
              {
            	  if(getIntent() != null && getIntent().getData() != null)
            	  {
    				  if(getIntent().getData().getScheme().equals("transflomobilemigration"))
    				  {
    					  finish();
    				  }
            	  }
              }
          });
        return migrationDialog.show();
    }
	
	/**
	 * Hides the scan, tips and migration controls and shows the migrated message. The integration
	 * scheme is disabled while the other app is installed and enabled when it has to be
	 * reinstalled.
	 */
	private void UpdateUItoMigratedMode()
	{
		//UI Change for Migrated State
		status.setText(getString(R.string.migrated_state));
		startScan.setVisibility(View.GONE);
		quickTips.setVisibility(View.GONE);
		migrationButton.setVisibility(View.GONE);
		editSetting.setVisibility(View.VISIBLE);
		editSetting.setText(R.string.view_settings_btn);
		LinearLayout migrationSuccess = (LinearLayout) findViewById(R.id.migrated_message_button_layout);
		migrationSuccess.setVisibility(View.VISIBLE);
		Button launchTFMPlusButton = (Button)findViewById(R.id.launch_tfmplus_button);
		TextView migratedMessage = (TextView) findViewById(R.id.tv_migrated_message);
		if(MigrationHelper.isTFMPlusInstalled(this))
		{
			migratedMessage.setText(R.string.migration_message_view_text);
			launchTFMPlusButton.setText(R.string.launch_tfmplus);
			launchTFMPlusButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					startActivity(MigrationHelper.getIntentToOpenTFMPlus(Scan.this));
				}
			});
			SchemeHandler.EnableIntegrationScheme(this, false);
		}
		else
		{
			migratedMessage.setText(R.string.migration_message_view_text_reinstall);
			launchTFMPlusButton.setText(R.string.migration_install_app_button);
			launchTFMPlusButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					startActivity(MigrationHelper.getIntentToOpenAppStore());
				}
			});
			SchemeHandler.EnableIntegrationScheme(this, true);
		}
	}
	
	/**
	 * Restores the controls that migrated mode hides and turns the integration scheme back on; it
	 * uses the same view ID as migrationButton.
	 */
	private void UpdateUItoStandardMode()
	{
		status.setText(Util.getStringWithServerIdentifier(status.getText().toString()));
		startScan.setVisibility(View.VISIBLE);
        quickTips.setVisibility(View.VISIBLE);
        migrationButton.setVisibility(View.VISIBLE);
        editSetting.setVisibility(View.VISIBLE);
        editSetting.setText(R.string.edit_settings_btn);
        LinearLayout migrationSuccess = (LinearLayout) findViewById(R.id.migrated_message_button_layout);
		migrationSuccess.setVisibility(View.GONE);
        Button migrationButton2 = (Button)findViewById(R.id.migration_button);
        migrationButton2.setVisibility(View.VISIBLE);
        SchemeHandler.EnableIntegrationScheme(this, true);
	}
	
	/**
	 * Later is allowed while the taps stay below the server limit; e.g. with a limit of 3, taps 0,
	 * 1 and 2 allow it and 3 does not.
	 */
	private boolean isLaterAllowed()
	{
		laterTabs = preferences.getInt(ConstantInfo.MIGRATION_LATER_TAPS, 0);
		int laterAllowed = preferences.getInt(ConstantInfo.MIGRATION_LATER_ALLOWED, ConstantInfo.DEFAULT_MIGRATION_LATER_ALLOWED);
		return laterTabs < laterAllowed;
	}
	
	/**
	 * Reads the count from preferences before adding one, so the stored total stays correct even
	 * if the cached field is stale.
	 */
	private void incrementLaterTaps()
	{
		laterTabs = preferences.getInt(ConstantInfo.MIGRATION_LATER_TAPS, 0);
		laterTabs++;
		Editor edit = preferences.edit();
		edit.putInt(ConstantInfo.MIGRATION_LATER_TAPS, laterTabs);
		edit.commit();
	}
	
	/**
	 * Puts the count back to zero, so the popup again uses the wording that allows later.
	 */
	private void resetLaterTaps()
	{
		Editor edit = preferences.edit();
		edit.putInt(ConstantInfo.MIGRATION_LATER_TAPS, 0);
		edit.commit();
	}
}
