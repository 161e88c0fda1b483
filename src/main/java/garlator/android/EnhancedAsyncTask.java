package garlator.android;

import android.app.Activity;
import android.content.Context;

import com.github.droidfu.concurrent.BetterAsyncTask;

/**
 * An extension of the {@link BetterAsyncTask} (from droidfu) that exposes
 * the Activity and dialog ID as bean properties so that they 
 * can be looked up / used during the before, after, etc. methods instead
 * of trying to pass around a bunch of different parameters.
 * 
 * This class also shows and removes a custom progress dialog on the
 * {@link Activity} when one has been set.
 *
 * @param <ParameterT>  see {@link BetterAsyncTask}
 * @param <ProgressT>  see {@link BetterAsyncTask}
 * @param <ReturnT>  see {@link BetterAsyncTask}
 */
public abstract class EnhancedAsyncTask<ParameterT, ProgressT, ReturnT> extends BetterAsyncTask<ParameterT, ProgressT, ReturnT> {

    private Activity activity;
    /**
     * -1 means no custom dialog. Only IDs above zero are ever shown or removed, so an ID of 0 also
     * counts as none.
     */
    private int progressDialogID = -1;
    
    /**
     * Convenience constructor 
     * @param activity the activity doing the async operation
     */
    public EnhancedAsyncTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }
 
    protected Activity getActivity() {
        return activity;
    }   
  
    protected int getProgesssDialogID() {
        return progressDialogID;
    }

    @Override
    protected void before(Context dialogContext) {
        // The parent's setup runs first, then the custom dialog is shown on the activity.
        super.before(dialogContext);
        if(progressDialogID > 0) {
            activity.showDialog(progressDialogID);
        }
    }

    /**
     * Sets up the async task to use the progress dialog with a given ID
     */
    @Override
    public void useCustomDialog(int dialogID) {
        super.useCustomDialog(dialogID);
        // The ID is also kept here because before() and dismissDialog() read it.
        this.progressDialogID  = dialogID;
    }
    
    /**
     * Disables the progress dialog entirely
     */
    @Override
    public void disableDialog() {
        super.disableDialog();
        this.progressDialogID = -1;
    }    
    
    protected void dismissDialog() {
        if(progressDialogID > 0) {
            // removeDialog drops the managed dialog, so the next showDialog builds it again.
            this.activity.removeDialog(progressDialogID);
        }
    }
    
    @Override
    protected void handleError(Context dialogContext, Exception e) {
        // The error path and the success path both end by removing the dialog, so it is gone
        // whichever way the task ends.
        dismissDialog();
    }
    
    @Override
    protected void after(Context dialogContext, ReturnT result) {
        dismissDialog();
    }
}
