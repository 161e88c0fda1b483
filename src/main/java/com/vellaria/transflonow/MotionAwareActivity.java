/*
 * Base activity that, while in the foreground, registers itself with the MotionDetectionSettings
 * singleton and may run motion monitoring. On resume it starts a monitoring service and a receiver
 * for MOTION_DETECTED_ACTION, but only if detection is on, the user is not a passenger and GPS is
 * enabled. When GPS is off it can prompt the user to open location settings. Each motion broadcast
 * shows a non-cancelable dialog whose buttons store the passenger choice in the singleton. onPause
 * stops monitoring and clears the singleton's reference, so subclasses get this behaviour through
 * the lifecycle.
 */
package com.vellaria.transflonow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.vellaria.location.MotionDetected;
import com.vellaria.location.MotionDetectionSettings;

public class MotionAwareActivity extends Activity
{
	/**
	 * Replaced on each startTracking and never cleared, so a pause after a resume that did not
	 * start tracking unregisters the old receiver again; the IllegalArgumentException caught in
	 * stopTracking covers that case.
	 */
	private BroadcastReceiver receiver;
	private AlertDialog enableLocationServicesDlg;

	@Override
	protected void onPause()
	{
		stopTracking();
		MotionDetectionSettings.getInstance().setMotionAwareActivity(null);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		MotionDetectionSettings.getInstance().setMotionAwareActivity(this);

		// Short-circuit order matters, because isGPSTrackingEnabled can show a dialog; it is
		// evaluated only when detection is enabled and the user is not a passenger.
		if(MotionDetectionSettings.getInstance().isMotionDetectionEnabled() && 
				!MotionDetectionSettings.getInstance().isPassenger() &&
				isGPSTrackingEnabled())
		{
			startTracking();
		}
		super.onResume();
	}
	
	private boolean isGPSTrackingEnabled()
	{
		boolean result = false;
		
		LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    result = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    // Choosing "Ignore" clears this flag, so later resumes stop prompting while it stays
	    // false.
	    if(!result && MotionDetectionSettings.getInstance().isCheckLocationServicesEnabled())
	    {
	    	askUserToEnableGPS();
	    }
	    return result;
	}
	
	private void askUserToEnableGPS()
	{
		// A prompt still showing from an earlier resume is kept, not shown a second time.
		if (enableLocationServicesDlg != null && enableLocationServicesDlg.isShowing())
			return;
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MotionAwareActivity.this);
		dlgBuilder.setMessage("Location service is disabled");
				    	
		dlgBuilder.setNegativeButton("Ignore",  
				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, 
							int which) 
					{
						MotionDetectionSettings.getInstance().setCheckLocationServicesEnabled(false);	
		    		}
			    });
					    
		dlgBuilder.setPositiveButton("Configure",  new DialogInterface.OnClickListener() 
		    {
		    	@Override
				public void onClick(DialogInterface dialog, int which) 
		    	{
		    		// After returning from settings, onResume runs again and repeats the GPS
		    		// check.
		    		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		    	}
		    });
				        
		enableLocationServicesDlg = dlgBuilder.create();
		// Only outside touches are blocked; the dialog remains cancelable, so the back key can
		// still close it.
		enableLocationServicesDlg.setCanceledOnTouchOutside(false);
		enableLocationServicesDlg.show();
	}

	private void startTracking()
	{
		MotionDetectionSettings.getInstance().Reset();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantInfo.MOTION_DETECTED_ACTION);
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				ShowMotionDetectedAlertDialog();
			}
		}; 

		// The receiver is registered before the service is started, so it is already listening
		// when monitoring begins.
		registerReceiver(receiver, filter);
		startService(new Intent("com.vellaria.START_MONITORING").setPackage(getPackageName()));
		ConstantInfo.writeLogInfo("Starting motion service");
	}

	private void stopTracking()
	{
		// Stopping is requested by sending a STOP_MONITORING action through startService, not
		// through stopService.
		startService(new Intent("com.vellaria.STOP_MONITORING").setPackage(getPackageName()));
		ConstantInfo.writeLogInfo("Stoping motion service");
		if(receiver != null)
		{
			try
			{
				unregisterReceiver(receiver);
			}
			catch(IllegalArgumentException ex)
			{
				Log.i("MotionAwareActivity", "error in unregisterReceiver: " + ex.getMessage());
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	protected void ShowMotionDetectedActivity()
	{		
		Intent motionDetectedIntent = new Intent(this, MotionDetected.class);
		startActivity(motionDetectedIntent);	
	}


	/**
	 * Runs for every motion broadcast, and each one builds a new dialog; setCancelable(false)
	 * means only the two buttons close it.
	 */
	protected void ShowMotionDetectedAlertDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(MotionAwareActivity.this);
		builder.setCancelable(false);
		builder.setTitle("Motion Detected!");
		String message = "Transflo Mobile is disabled while driving. Please try again when stopped. ";
		
		// Dev and QA builds append the last speed with two decimals, e.g. 12.3456 shows as 12.35.
		if (Util.IsDevOrQABuild()) {
			message += String.format("%.2f", MotionDetectionSettings.getInstance().getLastSpeedDetected());
		}
		
		builder.setMessage(message);

		// "Passenger" sets passenger to true, which makes onResume skip startTracking, and it does
		// not restart monitoring.
		builder.setPositiveButton("Passenger",  new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				MotionDetectionSettings.getInstance().setMotionDetected(false);
				MotionDetectionSettings.getInstance().setPassenger(true);
				MotionDetectionSettings.getInstance().setWasMotionDetectedPreviously(true);
				MotionDetectionSettings.getInstance().setWasPassengerButtonClicked(true);
				
				dialog.dismiss();
			}
		});


		// "Ok" clears passenger and resends START_MONITORING, so detection continues from this
		// screen.
		builder.setNegativeButton("Ok",  
				new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, 
					int which) 
			{
				MotionDetectionSettings.getInstance().setMotionDetected(false);
				MotionDetectionSettings.getInstance().setPassenger(false);
				MotionDetectionSettings.getInstance().setWasMotionDetectedPreviously(true);
				MotionDetectionSettings.getInstance().setWasPassengerButtonClicked(false);
				
				startService(new Intent("com.vellaria.START_MONITORING").setPackage(getPackageName()));
				dialog.dismiss();
			}
		}); 		

		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels the location prompt so it does not outlive the activity's window.
		if (enableLocationServicesDlg != null && enableLocationServicesDlg.isShowing())
		{
			enableLocationServicesDlg.cancel();
		}
	}

}
