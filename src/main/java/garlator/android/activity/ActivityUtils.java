package garlator.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import garlator.android.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Various useful utility methods that may be invoked by {@link Activity}s
 * without needing to directly reference the {@link Activity} being targeted.
 *
 */
public abstract class ActivityUtils {

	/**
	 * Returns null rather than throwing when the lookup fails, so callers must check. Flags of 0
	 * request no optional sections.
	 */
	public static PackageInfo getPacakgeInfo(Activity activity) {
		PackageInfo packageInfo;
		try {
			packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ex) { 
			LogUtils.logError(activity, "Could not load PackageInfo for activity " +  activity.getLocalClassName(), ex);
			packageInfo = null;
		} 
		return packageInfo;
	}
	
	 /**
	  * Resolves a URI pointing to a local file to a {@link File} that can be 
	  * used to load the same contents. 
	  * @param imageUri the URI to be resolved
	  * @param activity the content resolver-enabled {@link Activity}
	  * @return the file handle if it was able to be resolved otherwise null
	  */
	 public static File convertImageUriToFile(Uri imageUri, Activity activity) {
	         
	         Cursor cursor = null;
	         try {        
	                 // DATA is the column holding the file-system path of the media row.
	                 String[] projection = { MediaStore.Images.ImageColumns.DATA, 
	                                 BaseColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION };
	                 cursor = activity.getContentResolver().query(imageUri, projection, null, null, null);
	                 int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
	
	                 // Only the first row is used. An empty result gives null.
	                 if (cursor.moveToFirst()) {
	                         return new File(cursor.getString(file_ColumnIndex));
	                 }
	                 return null;
	         } finally {
	             if(cursor != null) {
	                 cursor.close();
	             }
	         }
	 }
	 
	 public static Bitmap getAssetImage(Activity activity, 
	         String assetLocation) throws IOException {
	         
	         Bitmap result = null;
	 
	         InputStream inStream = null;
	         try {
	                 
	                 /* load content from the asset */
	                 inStream = activity.getAssets().open(assetLocation);
	                 // decodeStream returns null for data it cannot decode, so a null result can
	                 // come back without any exception.
	                 result = BitmapFactory.decodeStream(inStream);
	         } catch (IOException ex) {
	                 LogUtils.logError(activity, "Error while reading Bitmap from asset " + assetLocation, ex);
	                 // The error is logged here and rethrown so the caller still sees it.
	                 throw ex;
	         } finally { 
	             // closeQuietly also copes with a null stream when open() itself failed.
	             IOUtils.closeQuietly(inStream);                 
	         }
	         
	         return result;
	 }
	       
	 public static void unwindToRootActivity(Class<? extends Activity> rootActivityClass, Activity currentActivity) {
	         
	         Intent intent = new Intent(currentActivity, rootActivityClass);
	         // With CLEAR_TOP, activities above an existing instance of the root are finished,
	         // rather than stacking a new root on top.
	         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         currentActivity.startActivity(intent);         
	 }
	 
	 public static void startActivity(Activity currentActivity, Class<? extends Activity> activityClass) {
	         Intent intent = new Intent(currentActivity, activityClass);
	         currentActivity.startActivity(intent);         
	 }

	 /**
	  * Cancels the given {@link Activity}, finishing it with {@link Activity#RESULT_CANCELED}
	  * @param hideKeyboard set to true if the keyboard should be hidden
	  */
	 public static void cancel(Activity activity, boolean hideKeyboard) {                  
	         
	         if(hideKeyboard) {
	                 // The keyboard is hidden while the activity's window still exists, before
	                 // finish.
	                 UIUtils.hideSoftKeyboard(activity);
	         }
	         
	         activity.setResult(Activity.RESULT_CANCELED);
	         activity.finish();
	 }    
	
	 /**
	  * Cancels the given {@link Activity} without hiding the keyboard, finishing it
	  * with {@link Activity#RESULT_CANCELED}
	  */
	 public static void cancel(Activity activity) {                  
	         cancel(activity,false);
	 }
}
