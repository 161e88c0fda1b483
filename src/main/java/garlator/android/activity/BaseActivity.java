package garlator.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.activities.BetterDefaultActivity;

import garlator.android.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.io.FileUtils;

/**
 * Provides a base for all required logic for working with
 * {@link Activity}s.
 * 
 * 
 */
public abstract class BaseActivity extends BetterDefaultActivity {

    /**
     * The app's folder, set on the first call to getExternalStorageDirectory and reused afterwards;
     * each call adds its own sub-directory.
     */
    private File externalStorageDirectory;

        /**
     * 
     * @param message the message to log
     */
    protected void logDebug(String message) {
        // These wrappers pass this activity as sender, so the tag is the subclass's package and
        // messages carry its simple class name.
        LogUtils.logDebug(this, message);
    }
    
    /**
     * 
     * @param lifecycleEvent the lifecycle event to log
     */
    protected void logLifecycle(String lifecycleEvent) {
        LogUtils.logLifecycle(this, lifecycleEvent);
    }
    
    /**
     * 
     * @param message the message to log
     */
    protected void logInfo(String message) {
        LogUtils.logInfo(this, message);
    }
    
    /**
     * 
     * @param message the message to log
     */
    protected void logWarning(String message) {
        LogUtils.logWarning(this, message);
    }    
    
    /**
     * 
     * @param message the message to log
     */
    protected void logError(String message) {
        LogUtils.logError(this, message);
    }
    
    /**
     * 
     * @param message the message to log
     * @param t the error
     */
    protected void logError(String message, Throwable t) {
        LogUtils.logError(this, message, t);
    }
    
    /**
     * Hides the soft-keyboard if it's currently visible.
     */
    protected void hideSoftKeyboard() {
        UIUtils.hideSoftKeyboard(this);
    }
    
    /**
     * Gets a reference to an {@link EditText} with a given ID
     * @param editTextId the ID of the {@link EditText} to be retrieved
     * @return the {@link EditText} with the specified ID
     */
    protected EditText getEditText(int editTextId) {    
        return UIUtils.getEditText(this, editTextId);
    }
    
    /**
     * Gets the contents of the specified {@link TextView}
     * @param textViewId the ID of the {@link TextView} to read
     * @return the text contents of the specified TextView
     */
    protected String getTextViewValue(int textViewId) {         
        return UIUtils.getTextViewValue(this, textViewId);
    }

    protected TextView getTextView(int textViewId) {    
        return UIUtils.getTextView(this, textViewId);
    }
    
    protected ImageView getImageView(int imageViewId) {         
        // Returns null if no view has this ID, and throws ClassCastException if the view is not an
        // ImageView.
        return (ImageView)this.findViewById(imageViewId);
    }
    
    protected Button getButton(int buttonId) {  
        return (Button)this.findViewById(buttonId);
    }   
    
    public Bitmap getAssetImage(String assetLocation) throws IOException {
        return ActivityUtils.getAssetImage(this, assetLocation);
    }

    /**
     * Will set the layout animation for a {@link ViewGroup} with a given ID
     * @param viewGroupID the ID of the container to be animated
     * @param animationID the ID of the animation to use
     */
    protected void animateLayout(int viewGroupID, int animationID) {        
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, animationID);
        // The group must exist in the current layout, or the next line throws.
        ViewGroup viewGroup = (ViewGroup) findViewById(viewGroupID);
        viewGroup.setLayoutAnimation(controller);
    }
    
    protected View getMainContentView() {
    	// android.R.id.content is the frame that holds the layout set with setContentView, not the
    	// root of that layout.
    	return getWindow().findViewById(android.R.id.content);
    }

    /**
         * Will display the supplied message for a short period of time
         * @param message the message to display
         */
        protected void showShortToast(CharSequence message) {           
            this.showToast(message, Toast.LENGTH_SHORT);     
        }
        
        /**
         * Will display the supplied message for a short period of time
         * @param messageResource the resource ID for the string to be loaded and displayed
         */
        protected void showShortToast(int messageResource) {    
            this.showToast(messageResource, Toast.LENGTH_SHORT);             
        }
    
        /**
         * Will display the supplied message for a long period of time
         * @param message the message to display
         */
        protected void showLongToast(CharSequence message) {            
            this.showToast(message, Toast.LENGTH_LONG);      
        }
    
        /**
         * Will display the supplied message for a long period of time
         * @param messageResource the resource ID for the string to be loaded and displayed
         */
        protected void showLongToast(int messageResource) {             
            this.showToast(messageResource, Toast.LENGTH_LONG);      
        }

        /**
         * Will display the supplied message for the given duration of time
         * @param message the message to display
         * @param toastDurationInt Toast.LENGTH_SHORT or Toast.LENGTH_LONG
         * @see Toast#LENGTH_SHORT
         * @see Toast#LENGTH_LONG
         */
        protected void showToast(CharSequence message, int toastDurationInt) {          
            // The toast is shown at once and, like any Toast, must be made on a thread with a
            // Looper, normally the UI thread.
            Toast.makeText(this, message, toastDurationInt).show(); 
        }

        /**
         * Will display the supplied message for the given duration of time
         * @param messageResource the resource ID for the string to be loaded and displayed
         */
        protected void showToast(int messageResource, int toastDurationInt) {     
            Toast.makeText(this, messageResource, toastDurationInt).show(); 
        }
        
        /**
         * Will construct a informational dialog with the given message constructed
         * but not yet displayed to the user. The button will be displayed with a label
         * of "OK" and will be dismiss the dialog when clicked
         */
        protected AlertDialog buildNotificationDialog(CharSequence message) {           
                // "OK" is a fixed literal, not a localized resource. Notification dialogs differ
                // from alert dialogs only by having no icon.
                return DialogUtils.buildNotificationDialog(this, message, "OK");   
        }
        
        /**
         * Will construct a notification dialog with the given message constructed
         * but not yet displayed to the user. The button will be displayed with the given label
         * and will be dismiss the dialog when clicked
         * @param message the message to display
         * @param buttonLabel the label to display on the button
         */
        protected AlertDialog buildNotificationDialog(CharSequence message, CharSequence buttonLabel) {         
                return DialogUtils.buildAlertDialog(this, message, buttonLabel, null);
        }
        
        /**
         * Will construct a basic alert dialog with the given message constructed
         * but not yet displayed to the user. The button will be displayed with a label
         * of "OK" and will be dismiss the dialog when clicked
         */
        protected AlertDialog buildAlertDialog(CharSequence message) {          
                return DialogUtils.buildAlertDialog(this, message, "OK");    
        }
        
        /**
         * Will construct a basic alert dialog with the given message constructed
         * but not yet displayed to the user. The button will be displayed with the given label
         * and will be dismiss the dialog when clicked
         * @param message the message to display
         * @param buttonLabel the label to display on the button
         */
        protected AlertDialog buildAlertDialog(CharSequence message, CharSequence buttonLabel) {                
                // The int is boxed because the four-argument overload takes an Integer, where null
                // means no icon.
                return DialogUtils.buildAlertDialog(this, message, buttonLabel,
                        Integer.valueOf(android.R.drawable.ic_dialog_alert));
        }

        /**
         * Will construct a basic alert dialog with the given message constructed
         * but not yet displayed to the user. The button will be displayed with the given label
         * and will be dismiss the dialog when clicked
         * @param message the message to display
         * @param buttonLabel the label to display on the button
         * @param iconDrawableID the icon to use
         */
        protected AlertDialog buildAlertDialog(CharSequence message, CharSequence buttonLabel, Integer iconDrawableID) {                
                return DialogUtils.buildAlertDialog(this, message, buttonLabel, iconDrawableID);
        }        
        
        public String getAppVersionName() {
            
            String versionName;
            
            try {
                // A flags value of 0 requests only the basic package fields.
                versionName = this.getPackageManager()
                        .getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ex) {      
                // An empty string marks a failed lookup; callers cannot tell it apart from an
                // empty versionName.
                versionName = "";
                logError("Could not get PackageInfo for " + this.getPackageName(), ex);
            }
            
            return versionName;
        }
        
        public int getAppVersionCode() {
            
            int versionCode;  
            
            try {
                versionCode = this.getPackageManager()
                        .getPackageInfo(this.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ex) {
                // -1 marks a failed lookup.
                versionCode = -1;
                logError("Could not get PackageInfo for " + this.getPackageName(), ex);
            }
            
            return versionCode;
        }
        
        protected void startActivity(Class<? extends Activity> activityClass) {         
            Intent myIntent = new Intent(this, activityClass);
            this.startActivity(myIntent);
        }
        
        protected void finishWithResult(int resultCode) {
            // A null data intent means the caller receives no extras.
            finishWithResult(resultCode,null);
        }
        
        protected void finishWithResult(int resultCode, String name, String value) {            
            // Each overload wraps a single extra in a new Intent with no component; putExtra
            // returns that same Intent.
            Intent data = new Intent().putExtra(name, value);
            finishWithResult(resultCode, data);
        }
        
        protected void finishWithResult(int resultCode, String name, Parcelable value) {               
            Intent data = new Intent().putExtra(name, value);
            finishWithResult(resultCode, data);
        }
        
        protected void finishWithResult(int resultCode, String name, Serializable value) {               
            Intent data = new Intent().putExtra(name, value);
            finishWithResult(resultCode, data);
        }
        
        protected void finishWithResult(int resultCode, Intent dataIntent) {               
            // The result must be set before finish() for it to be delivered to the caller.
            setResult(resultCode,dataIntent);
            finish();
        }
        
        protected File getExternalStorageDirectory() throws IOException {
            return getExternalStorageDirectory(null);
        }
        
        protected File getExternalStorageDirectory(String subDir) throws IOException {
                
                // load the directory
                if(externalStorageDirectory == null) {
                        StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getPath());
                        sb.append("/Android/data/").append(getPackageName());
                        externalStorageDirectory = new File(sb.toString());
                }               
                File directory = externalStorageDirectory;
                // A null or blank subDir is ignored.
                if(subDir != null && subDir.trim().length() > 0) {
                        directory = new File(externalStorageDirectory, subDir);
                }
                               
                // touch a temp file inside the directory
                File touchedFile = new File(directory, "temp");
                // FileUtils.touch creates any missing parent directories and the file, so the
                // directory exists after this line. If the storage cannot be written, an
                // IOException is thrown. A file named temp is left behind.
                FileUtils.touch(touchedFile);
                
                return directory;
        }
        
        protected void unwindToRootActivity(Class<? extends Activity> rootActivityClass) {
                ActivityUtils.unwindToRootActivity(rootActivityClass, this);    
        }
        
        /**
         * Cancels this Activity, hiding the keyboard.
         */
        public void cancel() {
                // The null argument can only match cancel(View), not cancel(boolean), so this
                // always hides the keyboard.
                this.cancel(null);
        }

        /**
         * Cancels this Activity, hiding the keyboard, and finishes it with
         * {@link Activity#RESULT_CANCELED}
         */
        public void cancel(View view) {              
            // The View is ignored. This signature lets the method serve as an android:onClick
            // handler from layout XML.
            this.cancel(true);
        }

        /**
         * Cancels this Activity, optionally hiding the keyboard, and finishes it with
         * {@link Activity#RESULT_CANCELED}
         */
        public void cancel(boolean hideKeyBoard) {                      
                ActivityUtils.cancel(this, hideKeyBoard);
        }       
        
        protected void setError(int textViewId, int errorResourceId) {
                setError(getTextView(textViewId), errorResourceId);
        }
        
        protected void setError(TextView textView, int errorResourceId) {
                // An unknown resource ID throws here.
                String errorText = getString(errorResourceId);
                setError(textView, errorText);
        }
        
        protected void setError(int textViewId, CharSequence errorText) {
                    setError(getTextView(textViewId), errorText);
        }
        
        protected void setError(TextView textView, CharSequence errorText) {
                textView.setError(errorText);      
            // Focus moves to the field so that its error popup is shown.
            textView.requestFocus();
        }
}
