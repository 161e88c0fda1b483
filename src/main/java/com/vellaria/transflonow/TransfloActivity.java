/*
 * Base activity that gives subclasses the app's TransfloApplication and its controller; the cast
 * throws ClassCastException if the running Application is another class.
 */
package com.vellaria.transflonow;

import android.os.Bundle;

public class TransfloActivity extends MotionAwareActivity
{
    @Override
    protected void onCreate( Bundle state)
    {
        super.onCreate( state);
    }
    
    public TransfloApplication getTransfloApplication()
    {
        return    (TransfloApplication) this.getApplication();
    }

    protected TransfloController getTransfloController()
    {
        return    this.getTransfloApplication().getTransfloController();
    }
    
}
