package com.vellaria.transflonow;

import android.app.Application;
import android.os.Bundle;

public class TransfloActivity extends MotionAwareActivity
{
    @Override
    protected void onCreate( Bundle state)
    {
        super.onCreate( state);
    }
    
    /**
     * The cast holds only if the manifest declares TransfloApplication as the application class;
     * otherwise it throws ClassCastException.
     */
    public TransfloApplication getTransfloApplication()
    {
        Application app = this.getApplication();
        return    (TransfloApplication) app;
    }

    protected TransfloController getTransfloController()
    {
        return    this.getTransfloApplication().getTransfloController();
    }
    
}
