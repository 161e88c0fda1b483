package com.vellaria.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.vellaria.transflonow.R;

/** 
 * 
 * Class for interacting with the motion detected type where it determines if the user is a passenger, or the device is moving on their free will. 
 */
public class MotionDetected extends Activity {
	
	/**
	 * Called when the activity is created
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motion_detected);

		// Shutdown the service
		Intent intent = new Intent(TrackingService.ACTION_STOP_MONITORING).setPackage(getPackageName());
		// Monitoring stays stopped while this screen is shown. Only the OK button starts it again,
		// so choosing passenger leaves it stopped.
		startService(intent);
		
		// Reset the motion detected flag
        MotionDetectionSettings.getInstance().setMotionDetected(false);
	     
	    Button passengerButton = (Button) findViewById(R.id.passengerButton);
	    Button okButton = (Button) findViewById(R.id.okButton);
	
	    passengerButton.setOnClickListener(new View.OnClickListener() {		         
	         public void onClick(View v) {
	             // Setting passenger also starts the passenger timeout window. After that window
	             // runs out, isPassenger turns false again.
	             MotionDetectionSettings.getInstance().setPassenger(true);
	             
	             finish();
	         }
	    });
	     
	    okButton.setOnClickListener(new View.OnClickListener() {		        	 
		         public void onClick(View v) {
		        	 // Since user clicked okay, let's kick off the service again
		        	 Intent intent = new Intent(TrackingService.ACTION_START_MONITORING).setPackage(getPackageName());
		        	 // The start action runs doStartTracking, which first removes any earlier
		        	 // listener, so pressing OK again does not stack listeners.
		        	 startService(intent);
		        	 
		             finish();
		         }
		    }); 	    
	}
}
