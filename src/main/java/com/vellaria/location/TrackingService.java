package com.vellaria.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/** 
 * 
 * Class for interacting with the tracking service
 */
public class TrackingService extends Service implements Handler.Callback 
{
	// Static parameters
	private final static String HANDLER_THREAD_NAME = "MyLocationThread";
	public final static String ACTION_START_MONITORING = "com.vellaria.START_MONITORING";
	public final static String ACTION_STOP_MONITORING = "com.vellaria.STOP_MONITORING";
	
	// Global parameters
	static final String LOGTAG = "Location Monitoring";
	Looper looper;
	Handler handler;
	MyServiceLocationListener listener;
	    
	//
	// Overrides
	//
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
    	// Start and stop commands and all location callbacks run on this one thread, so they never
    	// run at the same time.
    	HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
    	handlerThread.start();
    	
    	this.looper = handlerThread.getLooper();
    	this.handler = new Handler(this.looper, this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Updates are removed on the handler thread, after any start still queued there, and then
		// the looper quits.
		handler.post(new Runnable() {
			public void run() {
				doStopTracking();
				
				if (looper != null)
					looper.quit();
			}
		});
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		String threadId = LogHelper.threadId();
		Log.d(LOGTAG, LOGTAG + " Service onStartCommand - " + threadId);
        
        // The intent is handed to the handler thread. After a sticky restart it can be null, and
        // handleMessage ignores a null intent.
        Message m = handler.obtainMessage(0, intent);
        handler.sendMessage(m);
		
		// Handler will be responsible for when to stop the service via a message
		return START_STICKY;
	}
	
	public boolean handleMessage(Message message) 
	{
        String threadId = LogHelper.threadId();
		Log.d(LOGTAG, LOGTAG + " Service onStartCommand - " + threadId);

		Intent intent = (Intent)message.obj;
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null)
			{
				Log.d(LOGTAG, "Location Service onStartCommand Action:" + action);
				// Intents with any other action, or with no action, are ignored.
				if (action.equals(ACTION_START_MONITORING))
				{
					doStartTracking();
				}
				else if (action.equals(ACTION_STOP_MONITORING))
				{
					// Updates are removed before the service asks to stop.
					doStopTracking();
					stopSelf();
				}
			}
		}
		
		// Returning true marks the message as handled by this callback.
		return true;
	}
	
	//
	// Private Methods
	//
	private void doStartTracking()
	{
		// Ensure we reset this, just in case we got here twice somehow
		doStopTracking();

		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		// Implementation for: I want to know when I'm moving...
		listener = new MyServiceLocationListener();		
		listener.setProcessSpeedInterface(new IProcessSpeed() {
			public void onProcessSpeed(double speed) {					
				// While the passenger window is open, fast readings are ignored and tracking
				// continues.
				if (!MotionDetectionSettings.getInstance().isPassenger()) {
					MotionDetectionSettings.getInstance().setMotionDetected(true);
					
					// Stop listening once motion is detected
					doStopTracking();
				}				
			}
		});
		// With a minimum distance of 0, only the time interval limits updates. Callbacks are
		// delivered on the handler thread's looper.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MotionDetectionSettings.getInstance().getMotionCheckTimeInterval(), 0, listener, this.looper);
	}
	
	private void doStopTracking()
	{
		// Calling this repeatedly does nothing while no listener is registered.
		if (listener != null)
		{
			LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(listener);
			listener = null;
		}
	}
}
