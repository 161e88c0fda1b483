/*
 * Android creates this before any activity. onCreate stores the application context in a static
 * field and builds the one controller that activities fetch with getTransfloController.
 * getAppContext returns null if called before onCreate.
 */
package com.vellaria.transflonow;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It holds the one TransfloController that the
 * registration screens share, and the application context for the static helpers.
 */
public class TransfloApplication extends Application
{
	private static Context appContext;
	private TransfloController transfloController;

	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();
		// The controller binds a Handler to the constructing thread's looper, so it is built here
		// on the main thread.
		transfloController = new TransfloController(this);
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public TransfloController getTransfloController()
	{
		return transfloController;
	}
}
