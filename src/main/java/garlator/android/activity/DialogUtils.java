package garlator.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * A set of utility classes for building and working with
 * dialogs.
 *
 */
public abstract class DialogUtils {

	/**
     * Creates a {@link ProgressDialog} that does not recieve result information but
     * is, instead, just used solely to monitor progress of an ongoing operation.  
     * The contents of the progressDialog will be populated with a localized resource
     * that accepts parameters (typically the status of an ongoing async operation).    
     * @param progressDialogTextResourceID define what text to display in the dialog that will
     * be formatted with progressOperationParameters
     * @param progressOperationParameters the parameters to use when formatting the progressDialogTextResource
     */
	public static ProgressDialog buildProgressDialog(Activity activity, 
            int progressDialogTextResourceID, Object ... progressOperationParameters) {

		ProgressDialog dialog = new ProgressDialog(activity);
		// The resource text is a format string. For example, "Loading %1$d of %2$d" with 3 and 10
		// gives "Loading 3 of 10".
		String message = activity.getResources().getString(progressDialogTextResourceID, progressOperationParameters);

        dialog.setMessage(message);        
        // Indeterminate mode shows a spinner with no progress values.
        dialog.setIndeterminate(true);

        // The back key cannot dismiss this dialog, so the code that shows it must also dismiss it.
        dialog.setCancelable(false);

        return dialog;
	}
	
	/**
     * Will construct a informational dialog with the given message constructed
     * but not yet displayed to the user. The button will be displayed with a label
     * of "OK" and will be dismiss the dialog when clicked
     * @param message the message to display
     */
    public static AlertDialog buildNotificationDialog(Activity activity, CharSequence message) {           
            // The button label is the fixed literal "OK", not a localized string.
            return buildNotificationDialog(activity, message,"OK");   
    }
    
    /**
     * Will construct a notification dialog with the given message constructed
     * but not yet displayed to the user. The button will be displayed with the given label
     * and will be dismiss the dialog when clicked
     * @param message the message to display
     * @param buttonLabel the label to display on the button
     */
    public static AlertDialog buildNotificationDialog(Activity activity, 
    		CharSequence message, CharSequence buttonLabel) {         
            return buildAlertDialog(activity, message, buttonLabel, null);
    }

    /**
     * Will construct a basic alert dialog with the given message constructed
     * but not yet displayed to the user. The button will be displayed with a label
     * of "OK" and will be dismiss the dialog when clicked
     * @param message the message to display
     */
    public static AlertDialog buildAlertDialog(Activity activity, CharSequence message) {          
            return buildAlertDialog(activity, message,"OK");    
    }
    
    /**
     * Will construct a basic alert dialog with the given message constructed
     * but not yet displayed to the user. The button will be displayed with the given label
     * and will be dismiss the dialog when clicked
     * @param message the message to display
     * @param buttonLabel the label to display on the button
     */
    public static AlertDialog buildAlertDialog(Activity activity, 
    		CharSequence message, CharSequence buttonLabel) {                
            // The int resource ID is autoboxed to the Integer overload, so alert dialogs always
            // carry the alert icon.
            return buildAlertDialog(activity, message, buttonLabel, 
            		android.R.drawable.ic_dialog_alert);
    }

    /**
     * Will construct a basic alert dialog with the given message constructed
     * but not yet displayed to the user. The button will be displayed with the given label
     * and will be dismiss the dialog when clicked
     * @param message the message to display
     * @param buttonLabel the label to display on the button
     * @param iconDrawableID the icon to use
     */
    public static AlertDialog buildAlertDialog(Activity activity, 
    		CharSequence message, CharSequence buttonLabel, Integer iconDrawableID) {                
    	
    	// A null click listener means the neutral button only dismisses the dialog.
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(buttonLabel, null);
    	
    	// A null icon ID leaves the builder's default of no icon.
    	if(iconDrawableID != null) {
        	builder.setIcon(iconDrawableID);        		
    	}
             
        // The dialog is created but not shown; the caller decides when to show it.
        return builder.create();
    }
    
    /**
     * Will construct a basic alert dialog with the given message constructed
     * but not yet displayed to the user. The button will be displayed with the given label;
     * when the dialog is dismissed the parent activity is finished with
     * {@link Activity#RESULT_CANCELED}
     * @param message the message to display
     * @param buttonTextID the ID of the {@link String} to use for the text of the button
     */
    public static AlertDialog buildActivityErrorDialog(final Activity activity, CharSequence message, int buttonTextID) {                
            // The parent activity receives RESULT_CANCELED by default.
            return buildActivityErrorDialog(activity, message, buttonTextID, Activity.RESULT_CANCELED);    
    }
    
    /**
     * Will construct a basic alert dialog with the given message constructed
     * but not yet displayed to the user. The button will be displayed with the given label;
     * when the dialog is dismissed the parent activity is finished with the given result
     * @param message the message to display
     * @param buttonTextID the ID of the {@link String} to use for the text of the button
     * @param parentActivityResult the result to return to the parent {@link Activity}
     */
    public static AlertDialog buildActivityErrorDialog(final Activity activity, 
    		CharSequence message, int buttonTextID, final int parentActivityResult) {                
            
    	AlertDialog result = 
				new AlertDialog.Builder(activity)
					.setMessage(message)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNeutralButton(buttonTextID, null)
					.create();
    	
    	// The listener is on dismissal, not on the button. Any way the dialog closes, including
    	// the back key or a programmatic dismiss, finishes the activity.
    	result.setOnDismissListener(new DialogInterface.OnDismissListener() { 
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The result is set before finish() so that it is delivered.
				activity.setResult(parentActivityResult);
		        activity.finish();
			}
		});
    	
    	return result;
    }        

}
