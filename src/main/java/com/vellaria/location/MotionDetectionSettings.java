package com.vellaria.location;

import android.content.Intent;

import com.vellaria.transflonow.ConstantInfo;
import com.vellaria.transflonow.MotionAwareActivity;
import com.vellaria.transflonow.Util;

import java.util.Date;

/**
*
* Model for storing state on Motion Detection
*/
public class MotionDetectionSettings {
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int.
	 */
	final static int MILLISECONDS_IN_A_DAY = 86400000; // 1000 * 60 * 60 * 24;
	
	// Singleton instance
	private static MotionDetectionSettings instance = null;
	
	// For debugging, the last speed that exceeded the threshold
	private double lastSpeedDetected = 0; 
		
  	// Keep reference to this activity, so that we can broadcast a message when motion detected
	private MotionAwareActivity motionAwareActivity;
	
	// Toggled when passenger button clicked
	private boolean passenger;
		
	// Toggled when motion is detected
	private boolean motionDetected;
	
	// Flags kept for testing
	private boolean wasPassengerButtonClicked;
	private boolean wasMotionDetectedPreviously;
	
	/**
	 * Never null after construction, because Reset always sets it.
	 */
	private Date passengerSelectionStartTime;
	
	private boolean checkLocationServicesEnabled = true;
	
 	// Accessors
	public static MotionDetectionSettings getInstance() {
		// The instance is created on first use, and every caller after that shares it.
		if (instance == null)
			instance = new MotionDetectionSettings();
		
		return instance;
	}
	
	public double getLastSpeedDetected() {
		return lastSpeedDetected;
	}

	public void setLastSpeedDetected(double value) {
		lastSpeedDetected = value;
	}

	public boolean getWasPassengerButtonClicked() {
		return wasPassengerButtonClicked;
	}
	
	public void setWasPassengerButtonClicked(boolean value) {
		wasPassengerButtonClicked = value;
	}
	
	public boolean getWasMotionDetectedPreviously() {
		return wasMotionDetectedPreviously;
	}
	
	public void setWasMotionDetectedPreviously(boolean value) {
		wasMotionDetectedPreviously = value;
	}
	
	public double getMaximumSpeed() {
		// The preference is stored as a whole number of mph. MyServiceLocationListener compares
		// each speed against it, and a speed equal to the threshold also counts.
		return Util.getSharedPreferenceAsInteger(ConstantInfo.MOTION_THRESHOLD_MPH, ConstantInfo.DEFAULT_MOTION_THRESHOLD_MPH); 
	}
	
	/**
	 * TrackingService passes this value as the minimum time in milliseconds between GPS updates.
	 */
	public long getMotionCheckTimeInterval() {
		return Util.getSharedPreferenceAsInteger(ConstantInfo.MOTION_CHECK_TIME_INTERVAL, ConstantInfo.DEFAULT_MOTION_CHECK_TIME_INTERVAL);
	}
	           
	public boolean isCheckLocationServicesEnabled() {
		return checkLocationServicesEnabled; 
	}
	
	public void setCheckLocationServicesEnabled(boolean value) {
		checkLocationServicesEnabled = value;
	}
	
	//
	// Constructor
	//
	public MotionDetectionSettings() {
		Reset();
	}
	
	//
	// Public Interface
	//
	/**
	 * Reset the model
	 */
	public void Reset() {
		// Only the passenger flag, the motion flag and the window start are reset. The test flags,
		// the last speed and the location check setting keep their values. The motion flag is
		// assigned directly, so Reset never sends a broadcast.
		passenger = false;
		motionDetected = false;

		// Simulate that this was done previously (but do NOT reset wasMotionDetectedPreviously from above)	
		passengerSelectionStartTime = getNowMinusOneDay();
	}
	
	/**
	 * A start time a full day in the past makes isPassengerSelectionRecent false whenever the
	 * timeout is shorter than one day. Example: with a timeout of 300 s, now - 300,000 < now -
	 * 86,400,000 is false.
	 */
	private Date getNowMinusOneDay() {
		Date result = new Date();
		long milliseconds = result.getTime();
		milliseconds -= MILLISECONDS_IN_A_DAY;
		result.setTime(milliseconds);
		
		return result;
	}
	
	public int getPassengerAllowedTimeInMilliseconds() {
		int result = Util.getSharedPreferenceAsInteger(ConstantInfo.MOTION_TIMEOUT_SEC, ConstantInfo.DEFAULT_MOTION_TIMEOUT_SEC);
		// Converts seconds to milliseconds. The result stays within int range only for timeouts up
		// to 2,147,483 seconds.
		result *= 1000;
		return result;
	}
	
	private boolean isPassengerSelectionRecent() {
		Date now = new Date();
		long nowMilliseconds = now.getTime();
		long startTimeMilliseconds = passengerSelectionStartTime.getTime();
		
		// The selection is recent when it started within the last timeout window. Example: with a
		// timeout of 600 s and a selection 5 minutes ago, now - 600,000 < now - 300,000 is true.
		return (nowMilliseconds - getPassengerAllowedTimeInMilliseconds()) < startTimeMilliseconds;
	}
	
	/**
	 * Whether or not this person is a passenger
	 * @return True if considered a passenger.
 	 */
	public boolean isPassenger() {
		// The passenger flag is never cleared when the window ends. It simply stops counting.
		return passenger && isPassengerSelectionRecent(); 
	}
	
	/**
	 * Sets whether or not this person is a passenger
	 * @param isPassenger True or false. Passenger.
 	 */
	public void setPassenger(boolean isPassenger) {
		// true starts the window now. false moves the start a day back, so the window has already
		// expired.
		passenger = isPassenger;
		if (passenger)
			passengerSelectionStartTime = new Date();
		else
			passengerSelectionStartTime = getNowMinusOneDay();
	}
	
	/**
	 * Whether or not motion was detected
	 * @return True if motion was detected.
 	 */
	public boolean isMotionDetected() {
		return motionDetected;
	}

	/**
	 * Sets the activity that receives the motion detected broadcast
	 * @param motionAwareActivity The activity used to send the broadcast
	 */
	public void setMotionAwareActivity(MotionAwareActivity motionAwareActivity) {
		this.motionAwareActivity = motionAwareActivity;
	}
	
	/**
	 * Sets motion detected
	 * @param isMotionDetected
	 */
	public void setMotionDetected(boolean isMotionDetected) {
		motionDetected = isMotionDetected;
		
		// The check runs on every call, so setting true twice can broadcast twice. Setting false
		// never broadcasts.
		checkMotionDetected();
	}	
	
	// If Activity is defined, broadcast the Motion Detected action
	private void checkMotionDetected() {	
		// The broadcast needs all three conditions: motion set, an activity registered, and no
		// passenger window currently open.
		if (motionDetected && (motionAwareActivity != null) && !isPassenger()) {
			Intent intent = new Intent(ConstantInfo.MOTION_DETECTED_ACTION);
			motionAwareActivity.sendBroadcast(intent);
      	}
	}
	
	public boolean isMotionDetectionEnabled() {
		return Util.getSharedPreferenceAsBoolean(ConstantInfo.ENABLE_MOTION_SAFEGUARD, ConstantInfo.DEFAULT_ENABLE_MOTION_SAFEGUARD);
	}    
}
