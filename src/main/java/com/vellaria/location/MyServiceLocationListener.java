package com.vellaria.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.vellaria.transflonow.Util;

/** 
 * 
 * Class for tracking location / speed in a primitive way
 */
public class MyServiceLocationListener implements LocationListener
{
	static final String LOGTAG = "Location Monitoring";
	
	// Updates arriving while one is being processed are skipped
	private boolean processing = false;
		
	// For tracking previous location
	private Location previousLocation;			
	private long previousTime; 
	
	private IProcessSpeed processSpeedInterface;
	
	@Override
	public void onLocationChanged(Location location) 
	{
		if (processing) return;
		
		processing = true;
		try
		{			
			String logMsg = LogHelper.formatLocationInfo(location);
			Log.d(LOGTAG, LOGTAG + " - " + logMsg);
						
			if (location.hasSpeed())
			{
				Log.d(LOGTAG, "Location HAS speed");
				// getSpeed() is in meters per second; the threshold is in mph.
				ProcessSpeed(FromMetersToMiles(location.getSpeed()) / FromMillisecondsToHours(1000));
			}
			else
			{
				Log.d(LOGTAG, "No speed present in location");
				
				long currentTime = location.getTime();
				// Fixes without speed are only stored until a second one arrives. Fixes that carry
				// a speed never update previousLocation.
				if (previousLocation == null)
				{
					Log.d(LOGTAG, "Storing first location");
					previousLocation = location;
					previousTime = currentTime;
				}
				else
				{
					// Miles divided by hours gives mph. Example: 1609 m over 60,000 ms is about
					// 0.99977 mi / 0.016667 h, roughly 60 mph.
					double distance = FromMetersToMiles(location.distanceTo(previousLocation));
					double timeDeltaInHours = FromMillisecondsToHours(currentTime - previousTime);
					
					// Time deltas of zero or less are not usable.
					if (timeDeltaInHours > 0)
					{
						double speed = distance / timeDeltaInHours;  
						ProcessSpeed(speed);
					}

					// The previous fix is replaced even when the time delta was unusable, so the
					// next speed is measured from this fix.
					previousLocation = location;
					previousTime = currentTime;
				}
			}
		}
		finally
		{
			// Running this in finally means an exception while logging or processing cannot block
			// every later update.
			processing = false;
		}
	}

	//
	// Helpers
	//
	private double FromMetersToMiles(double meters)
	{
		// One meter is 0.000621371 miles.
		return meters * 0.000621371;
	}
	
	private double FromMillisecondsToHours(long milliSeconds)
	{
		return (double)milliSeconds / 3600000; //  1000 * 60 * 60
	}

	private void ProcessSpeed(double speed)
	{
		// Nothing is reported unless a speed interface has been set. Only readings at or above the
		// threshold are passed on.
		if (speed >= MotionDetectionSettings.getInstance().getMaximumSpeed() && processSpeedInterface != null)
		{
			// Notify the listener that the speed threshold was reached
			processSpeedInterface.onProcessSpeed(speed);
			
			// Keep the speed for debugging
			if (Util.IsDevOrQABuild())
				MotionDetectionSettings.getInstance().setLastSpeedDetected(speed);
		}
	}
	
	//
	// Unused Listeners
	//
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	//
	// Accessors
	//
	public void setProcessSpeedInterface(IProcessSpeed processSpeedInterface)
	{
		this.processSpeedInterface = processSpeedInterface;
	}
}
