/*
 * Application-wide controller holding the RegistrationModel. getModel recreates the model if
 * setModel stored null, so callers always get one. getInitialState supplies no state, and
 * handleOutboxMessage handles nothing itself: every message goes on to the superclass.
 */
package com.vellaria.transflonow;

import android.os.Message;

import com.vellaria.model.RegistrationModel;

import garlator.android.mvc.ControllerState;

public class TransfloController extends MainController
{	
    /**
     * Created with the controller, so the model exists before any caller asks.
     */
    RegistrationModel   registrationModel  =    new  RegistrationModel();
    
    public     TransfloController( TransfloApplication  application)
    {
        super( application);
    }

    @Override
    protected ControllerState getInitialState()
    {        
    		return(null);
    }

    @Override
    public  RegistrationModel  getModel()
    {
        if( this.registrationModel == null)
            this.registrationModel  =    new  RegistrationModel();
    
        return  this.registrationModel;
    }

    public  void  setModel( RegistrationModel  newRegistrationModel)
    {
        this.registrationModel  =    newRegistrationModel;
    }

    @Override
    protected  boolean  handleOutboxMessage( Message  message)
    {
        boolean     handled      =    false;

        switch( message.what )
        {
            default:
                    		break;
        }

        if( handled == false)
            handled =    super.handleOutboxMessage( message);

        return    handled;
    }


}
