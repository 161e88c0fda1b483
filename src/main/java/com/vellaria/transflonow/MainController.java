package com.vellaria.transflonow;

import android.os.Message;

import garlator.android.mvc.Controller;

public abstract class MainController extends Controller
{
	private TransfloApplication application;

    /**
     * This constructor creates the Controller.
     *
     * @param application The TransfloApplication context
     */
	public MainController(TransfloApplication application)
	{
        // Invoke the superclass
		super(application);

        // Store away the application
		this.application = application;
	}

	/**
	 * Success is carried in arg2 and counts only when it is exactly 1, the value
	 * getOperationSuccessValue(true) produces.
	 */
	public static boolean isOperationSuccessful(Message aMessage)
	{
		return aMessage.arg2 == 1;
	}

    public static int getOperationSuccessValue(boolean aSuccess)
    {
        return aSuccess ? 1 : 0;
    }

    public TransfloApplication getApplication()
	{
		return application;
	}
}
