/*
 * Shows a cropped page image that arrives through intent extras, checks its sharpness, and lets
 * the user adjust the black-and-white enhancement, rotate, discard or accept it. Each enhancement
 * pass runs GeniusScanLibrary.enhanceImage from croppedPath into bitonalImagePath using
 * currentDarknessValue. It then posts a runnable to the main-thread handler, which sets the button
 * states and reloads the bitonal file into the zoom view. Rotation passes -90 to rotateImage for
 * both files and turns the in-memory bitmap, counting quarter turns in rotateCount. Accepting
 * copies the bitonal file into the "ready" folder and inserts a bitmapInfo row with the corners
 * and angles before returning to StartScan; discarding deletes the work files and starts StartScan
 * again.
 */
package com.vellaria.transflonow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellaren.metadata.DeleteData;
import com.vellaria.imagezoom.ImageViewTouch;
import com.vellaria.util.ImageLoader;
import com.thegrizzlylabs.geniusscan.sdk.GeniusScanLibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class AcceptClass extends MotionAwareActivity {

	/**
	 * Crop corner coordinates read from intent extras, 0 when an extra is absent; they are only
	 * written into the database row on accept.
	 */
	private int bottomLeftx;
	private int bottomLefty;
	private int topLeftx;
	private int topLefty;
	private int bottomRightx;
	private int bottomRighty;
	private int topRightx;
	private int topRighty;
	/**
	 * Row count of bitmapInfo as last read by getAcquiredPages; it keeps its earlier value if the
	 * query throws.
	 */
	private int acquiredPage;
	private int anglebefore;
	private int width;
	private int sharpness;
	/**
	 * Quarter turns made on this screen, kept in 0..3 by the modulo in the rotate handler; static,
	 * so onCreate resets it. It is stored as angleafter = rotateCount * 90, so three taps give
	 * 270.
	 */
	private static int rotateCount = 0;
	/**
	 * Darkness used by the last enhancement pass; lighten and darken step from it.
	 */
	private int currentDarknessValue;

	/**
	 * croppedPath is the input to sharpness detection and enhancement, bitonalImagePath is the
	 * enhanced output that is shown and stored, and originalImagePath is only deleted on discard,
	 * and only when it contains "temp".
	 */
	private String originalImagePath, bitonalImagePath, croppedPath;

	private ImageView back, discard;
	private Button accept, lighten, darken, rotate;

	private ImageViewTouch mZoomView;
	private Bitmap mBitmap;

	/**
	 * Created on the main thread, so runnables posted from worker threads touch views on the UI
	 * thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accept);
		System.gc();
		width = getWindowManager().getDefaultDisplay().getWidth();
		topLeftx = getIntent().getIntExtra("topLeftx", 0);
		topLefty = getIntent().getIntExtra("topLefty", 0);
		topRightx = getIntent().getIntExtra("topRightx", 0);
		topRighty = getIntent().getIntExtra("topRighty", 0);
		bottomLeftx = getIntent().getIntExtra("bottomLeftx", 0);
		bottomLefty = getIntent().getIntExtra("bottomLefty", 0);
		bottomRightx = getIntent().getIntExtra("bottomRightx", 0);
		bottomRighty = getIntent().getIntExtra("bottomRighty", 0);
		anglebefore = getIntent().getIntExtra("anglebefore", 0);
		originalImagePath = getIntent().getStringExtra("uri");
		bitonalImagePath = getIntent().getStringExtra("bitonal");
		croppedPath = getIntent().getStringExtra("croppedPath");
		rotateCount = 0;
		currentDarknessValue = ConstantInfo.DEFAULT_DARKNESS;
		handler = new Handler();
		System.out.println("originalImagePath:::"+originalImagePath);
		System.out.println("bitonalImagePath::"+bitonalImagePath);
		System.out.println("croppedPath:::"+croppedPath);
		
		mZoomView = (ImageViewTouch) findViewById(R.id.accept_photo);

		displayCroppedImageOnZoomView();

		// Sharpness has to be known before the threshold check below; if detection throws,
		// sharpness keeps its previous value, 0 for a fresh instance.
		getImageSharpness();
		
		String badMsg = ConstantInfo.BAD_IMAGE_MESSAGE;
		String quesMsg = ConstantInfo.QUESTIONABLE_IMAGE_MESSAGE;
		
		if (Util.isDevBuild()) {
			TextView helpHint = (TextView)findViewById(R.id.textView1);
			helpHint.append(String.valueOf(sharpness));
			badMsg = String.format("%s (%d)", badMsg, sharpness);
			quesMsg = String.format("%s (%d)", quesMsg, sharpness);
		}
		
		// Three cases: at or below the bad threshold only Retake is offered; at or above the good
		// threshold enhancement starts at once; in between Review is also offered. With the check
		// disabled no enhancement runs and the cropped image stays on screen.
		if (ConstantInfo.DEFAULT_ENABLE_FOCUS_THRESHOLD) {
			if (sharpness <= ConstantInfo.BAD_FOCUS_THRESHOLD) {
				showImageFocusMessage(badMsg, ConstantInfo.BAD_IMAGE_MESSAGE_TITLE, false);
			} else if (sharpness >= ConstantInfo.GOOD_FOCUS_THRESHOLD) {
				new AsyncTaskOptimizeImage().execute();
			} else {
				showImageFocusMessage(quesMsg, ConstantInfo.QUESTIONABLE_IMAGE_MESSAGE_TITLE, true);
			}
		}
		
	
			
		back = (ImageView) this.findViewById(R.id.backButton);
		discard = (ImageView) this.findViewById(R.id.discardButton);
		rotate = (Button) this.findViewById(R.id.rotateButton);
		accept = (Button) this.findViewById(R.id.acceptButton);

		lighten = (Button) this.findViewById(R.id.lighterButton);
		darken = (Button) this.findViewById(R.id.darkerButton);

		accept.setFocusableInTouchMode(true);
		lighten.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// The percentage shown is computed before the worker starts and matches the value
				// lightenImage will compute, because getNewDarknessValue does not change state.
				final ProgressDialog MyDialog = ProgressDialog.show(
						AcceptClass.this, "Please Wait", String.format("Lightening... %d%%", getNewDarknessValue(-1)),
						true);
				new Thread(new Runnable() {
					public void run() {
						lightenImage();
						MyDialog.dismiss();
					}
				}).start();
			}
		});

		darken.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				final ProgressDialog MyDialog = ProgressDialog.show(
						AcceptClass.this, "Please Wait", String.format("Darkening... %d%%", getNewDarknessValue(1)),
						true);
				new Thread(new Runnable() {

					public void run() {
						darkenImage();
						MyDialog.dismiss();
					}
				}).start();

			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});

		discard.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				cleanupCurrent();
			}
		});

		rotate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				final ProgressDialog dialog = ProgressDialog.show(
						AcceptClass.this,
						"Please wait...",
						"Rotating...",
						true);
				// Lets the bitonal thread keep the dialog open until the cropped rotation ends;
				// countDown sits in finally, so a failed cropped rotation still releases it.
				final CountDownLatch croppedTurned = new CountDownLatch(1);

				new Thread(new Runnable() {
					public void run() {
						try {
							GeniusScanLibrary.rotateImage(bitonalImagePath, bitonalImagePath, -90);
							croppedTurned.await();
							if (dialog != null) {
								dialog.dismiss();
							}
						} catch (final Exception e) {
							String message = e.getMessage() + ":::GeniusScanLibrary.rotateImage bitonal error:::"+e.getCause();
							ConstantInfo.writeLogInfo(message);
							System.out.println(message);
							e.printStackTrace();
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}
				}).start();
				
				// This runs at the same time as the bitonal rotation, and the dialog waits for it,
				// so no lighten or darken pass reads the cropped file while it is rewritten.
				new Thread(new Runnable() {
					public void run() {
						try {
							GeniusScanLibrary.rotateImage(croppedPath, croppedPath, -90);
						} catch (final Exception e) {
							String message = e.getMessage() + ":::GeniusScanLibrary.rotateImage cropped error:::"+e.getCause();
							ConstantInfo.writeLogInfo(message);
							System.out.println(message);
							e.printStackTrace();
						} finally {
							croppedTurned.countDown();
						}
					}
				}).start();
				// The displayed bitmap is turned on the UI thread right away, without waiting for
				// the file rotations.
				rotateCount = (rotateCount + 1) % 4;
				Matrix mat = new Matrix();
				mat.postRotate(90);
				mBitmap = Bitmap.createBitmap(
						mBitmap, 0, 0, 
						mBitmap.getWidth(), 
						mBitmap.getHeight(),
						mat, 
						true);
				mZoomView.clear();
				mZoomView.setImageBitmapReset(mBitmap, 0, true);

			}
		});
		
		
		accept.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				final ProgressDialog MyDialog = ProgressDialog.show(
						AcceptClass.this, "Please Wait", "Accepting....", true);
				new Thread(new Runnable() {

					public void run() {
						// On failure storeBitmap has already posted an alert, and the user stays
						// on this screen with the picture still shown.
						Boolean success = storeBitmap();
						if (success && mBitmap != null) {
							mBitmap.recycle();
							System.gc();
						}

						if (success) {
							Intent i = new Intent(AcceptClass.this,StartScan.class);
							// With CLEAR_TOP an existing StartScan in the task comes to the front
							// and the activities above it are finished.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							finish();
						}

						MyDialog.dismiss();
					}
				}).start();

			}
		});

	}
	
	/**
	 * Builds a non-cancelable alert, so the user must choose: Retake discards everything through
	 * cleanupCurrent, and when optional is true Review starts enhancement on the current image.
	 */
	private void showImageFocusMessage(String msg, String title, boolean optional){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(msg);
		alertBuilder.setCancelable(false);
		alertBuilder.setPositiveButton("Retake",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cleanupCurrent();
				}
		});
		if (optional) {
			alertBuilder.setNegativeButton("Review",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new AsyncTaskOptimizeImage().execute();
					}
				}
			);
		}
		alertBuilder.create().show();
	}
	
/**
 * Stores the library's sharpness score for the cropped file; errors are only printed, and
 * sharpness is left unchanged.
 */
private void getImageSharpness() { 
	try {
		sharpness = GeniusScanLibrary.detectImageSharpness(croppedPath);
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	

}

	/**
	 * Reloads the enhanced file after each pass, passing 2048 for both bounds; load errors are
	 * shown as a toast and the previous bitmap stays on the view.
	 */
	private void displayOptimizedImageOnZoomView(){
		try {
			mBitmap = ImageLoader.loadFromUri(
					AcceptClass.this, 
					Uri.fromFile(new File(bitonalImagePath)).toString(),
					2048,
					2048);
			mZoomView.setImageBitmapReset(mBitmap, 0, true);
		} catch (Exception e) {
			Toast.makeText(AcceptClass.this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	private void displayCroppedImageOnZoomView(){
		try {
			mBitmap = ImageLoader.loadFromUri(
					AcceptClass.this, 
					Uri.fromFile(new File(croppedPath)).toString(),
					2048,
					2048);
			mZoomView.setImageBitmapReset(mBitmap, 0, true);
		} catch (Exception e) {
			Toast.makeText(AcceptClass.this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void darkenImage(){
		optimizeImageWithDarknessLevel(getNewDarknessValue(1));
	}

	private void lightenImage(){
		optimizeImageWithDarknessLevel(getNewDarknessValue(-1));
	}
	
	/**
	 * Runs on worker threads. The value is stored before the call, so it stays advanced even if
	 * enhanceImage throws; in that case no UI update is posted.
	 */
	private void optimizeImageWithDarknessLevel(int newDarknessValue){
		try{
			currentDarknessValue = newDarknessValue;
			GeniusScanLibrary.enhanceImage(
					croppedPath,
					bitonalImagePath, 
					GeniusScanLibrary.ImageType.BLACK_WHITE, 
					currentDarknessValue);
			// Posted to the handler because this method runs off the UI thread.
			handler.post(updateUiForChangeDarkness(currentDarknessValue));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pure calculation with no clamping: with darkness d and increment k, factor 1 gives d + k and
	 * -1 gives d - k.
	 */
	private int getNewDarknessValue(int newDarknessFactor){
		return currentDarknessValue + (ConstantInfo.DARKNESS_INCREMENT * newDarknessFactor);
	}
	
	/**
	 * Both buttons are enabled first, so stepping away from a limit restores the other button;
	 * limits are checked with ==, so only a value exactly at a limit disables a button.
	 */
	private Runnable updateUiForChangeDarkness(final int newDarkessValue){
		return new Runnable(){
			public void run() {
				enableDarknessButtons();
				if (newDarkessValue == ConstantInfo.MAX_DARKNESS_LIMIT){
					disableDarkenButton();
				}
				if (newDarkessValue == ConstantInfo.MIN_DARKNESS_LIMIT){
					disableLightenButton();
				}
				displayOptimizedImageOnZoomView();
			}
		};
	}
	
	private void enableDarknessButtons(){
		lighten.setEnabled(true);
		darken.setEnabled(true);
		lighten.setBackgroundResource(R.drawable.lighton);
		darken.setBackgroundResource(R.drawable.darkeron);
	}
	
	private void disableLightenButton(){
		lighten.setEnabled(false);
		lighten.setBackgroundResource(R.drawable.lightoff);
	}
	
	private void disableDarkenButton(){
		darken.setEnabled(false);
		darken.setBackgroundResource(R.drawable.darkeroff);
	}
		

	/**
	 * Runs on a worker thread and returns whether the copy and insert completed. The id column is
	 * MAX(ROWID) + 1; on an empty table MAX yields one NULL row, getInt gives 0, and count is 1.
	 */
	private Boolean storeBitmap() {
		int count = 1;
		
		Cursor cursor = null;
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName,SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		ContentValues values = new ContentValues();
		
		String query = "SELECT MAX(ROWID) from bitmapInfo ";
		
		try {
			cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				count = cursor.getInt(0) + 1;
				cursor.moveToNext();
			}
		} catch (Exception E) {
			System.out.println("dataBase not found::::::");
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}

		int id = 0;
		
		// File names come from the row count, so three existing rows give "4.jpg".
		id = getAcquiredPages() + 1;		
		
		// mkdir creates only this last folder level, so the app path must already exist.
		File path = new File(Util.getAppPath(), "ready");
		if (!path.exists()) {
			path.mkdir();
		}
		
		File dataToStore = new File(path, String.valueOf(id) + "." + "jpg");
		String name = null;
		try {

			name = bitonalImagePath;
			File fileInput = new File(name);
			FileInputStream finput = new FileInputStream(fileInput);
			// The whole bitonal file is buffered in memory, then written to the ready folder in
			// one write.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];

			int bytesRead = 0;
			try {
				while ((bytesRead = finput.read(buffer)) > 0) {
					baos.write(buffer, 0, bytesRead);
				}
			} finally {
				finput.close();
			}
			byte[] inputStreamByteArray = baos.toByteArray();

			FileOutputStream fout = new FileOutputStream(dataToStore);
			try {
				fout.write(inputStreamByteArray);
			} finally {
				fout.close();
			}
			values.put("my_Image", "true");
			values.put("id", count);
			values.put("topLeftx", topLeftx);
			values.put("topLefty", topLefty);
			values.put("topRightx", topRightx);
			values.put("topRighty", topRighty);
			values.put("bottomLeftx", bottomLeftx);
			values.put("bottomLefty", bottomLefty);
			values.put("bottomRightx", bottomRightx);
			values.put("bottomRighty", bottomRighty);
			values.put("anglebefore", anglebefore);
			values.put("angleafter", (rotateCount * 90));
			
			db.insert("bitmapInfo", null, values);
			// The bitonal work file is deleted once it is stored, with one retry; on failure it is
			// kept for the next try.
			if (!new File(name).delete()) {
				new File(name).delete();
			}
			return true;

		} catch (Exception E) {

			// Alerts must be posted because this method runs off the UI thread.
			handler.post(Util.showAlert("An error occurred saving the accepted image. Please try again. Error: " + E.getMessage(),
					AcceptClass.this));
			System.out.println("error in storing the image:::::::::");
			E.printStackTrace();
			return false;
		} finally {
			// The database opened above is closed on both the success and the failure path.
			db.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}
	
	/**
	 * Counts the rows of bitmapInfo through the cursor; on failure it returns the previous
	 * acquiredPage.
	 */
	private int getAcquiredPages(){
		Cursor cursor = null;
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String query = "SELECT my_Image from bitmapInfo ";
			
		try {
			cursor = db.rawQuery(query, null);
			acquiredPage = cursor.getCount();
			System.out.println("Acquire page is "+ acquiredPage);
		} catch (Exception E) {
			System.out.println("dataBase not found::::::");
		}finally{
			db.close();
			if(cursor != null) {
		    	 cursor.close();
			}
		} 
		
		return acquiredPage;
	}

	/**
	 * Frees the bitmap and deletes the work files, then starts StartScan without CLEAR_TOP and
	 * finishes this screen.
	 */
	private void cleanupCurrent() {
		if (mBitmap != null) {
			mBitmap.recycle();
		}		
		System.gc();
		deleteDataOnPhone(originalImagePath);
		Intent i = new Intent(AcceptClass.this,StartScan.class);
		startActivity(i);
		finish();
		System.gc();
	}
	
	private void deleteDataOnPhone(String path) {
		DeleteData.deleteFile(bitonalImagePath);
		DeleteData.deleteFile(croppedPath);
		// only the temporary source image is removed; gallery files are kept
		if(path.contains("temp")) {
			DeleteData.deleteFile(path);
			// Asks the media scanner to scan the deleted file's path so it drops out of gallery
			// listings.
			MediaScannerConnection.scanFile(this, new String[] { path }, null, null);
		}
	}
	
	/**
	 * The dialog is created when the task object is built, which happens on the UI thread in
	 * onCreate or in the Review click, and it is dismissed when the pass returns.
	 */
	private class AsyncTaskOptimizeImage extends
		AsyncTask<String, String, String> {
		
		final ProgressDialog MyDialog = ProgressDialog.show(
				AcceptClass.this, "Please Wait...",
						"Optimizing Image...", true);

		@Override
		protected String doInBackground(String... params) {
			try {
				// Always starts from the default darkness, so a new optimize pass discards earlier
				// lighten and darken steps.
				optimizeImageWithDarknessLevel(ConstantInfo.DEFAULT_DARKNESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String update) {
			MyDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			MyDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... text) {
			MyDialog.setMessage(text[0]);
		}

	}
}
