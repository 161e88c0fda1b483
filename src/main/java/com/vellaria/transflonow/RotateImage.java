/*
 * Shows a captured photo for the user to straighten and frame before acceptance. On resume it
 * measures sharpness, then either offers a retake or starts a background load that undoes the
 * capture orientation and detects the page border. The user can then turn the photo a quarter turn
 * at a time or drag corner handles, and continue to crop. Rotation and orientation correction
 * rewrite the photo file in place at origImagePath, and every step after them reads that file.
 * Screen bounds from handDraw, the handle coordinates and the touch flags are shared by onTouch
 * and the crop task, which hands the corners, angle and output paths to AcceptClass; back, discard
 * and retake delete the photo and return to StartScan.
 */
package com.vellaria.transflonow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellaren.metadata.DeleteData;
import com.vellaria.ImageEditView;
import com.thegrizzlylabs.geniusscan.sdk.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.Quadrangle;

import java.io.File;
import java.io.IOException;

public class RotateImage extends MotionAwareActivity implements View.OnTouchListener{

	private String origImagePath;
	private Handler handle;
	private String fleet_id;
	private String fleet_name;
	private String recipient_Type;
	/**
	 * Set to true after each load or rotation finishes; it is static, so the value outlives this
	 * activity instance.
	 */
	public static boolean rotateBool = false; 
	/**
	 * The "photo" extra as a URI string; its path is the file that is rotated, cropped from and
	 * deleted on cleanup.
	 */
	public static String photoUriString;
	private ImageEditView mZoomView;
	private LinearLayout layout;
	private TextView viewOfTheText;
	/**
	 * Twice the photo's pixel size, matching the times-two factor in the crop task; untouched
	 * corners fall back to these extents.
	 */
	private int originalMaxHeight,originalMaxWidth;
	private int originalImageOrientation;
	/**
	 * Corner coordinates in image space that are sent as extras to AcceptClass.
	 */
	private int topLeftx, topLefty, topRightx, topRighty, bottomLeftx, bottomLefty, bottomRightx, bottomRighty;
	private Button rotateButton;
	/**
	 * The number of quarter turns applied so far, kept modulo 4 and turned into an angle by
	 * ConstantInfo.getAngle.
	 */
	private int rotateCount = 0;
	private File saveToPath;
	private int width,height;
	private LinearLayout imagelayout;
	private int layoutWidth, layoutHeight, photoWidth, photoHeight;
	/**
	 * The last finger position, used as the reference for the next move event's delta.
	 */
	private static float mX=0,mY=0;
	/**
	 * Static, so it is reset in onCreate; while true, the image bounds have not been computed yet,
	 * and the first touch or crop computes them.
	 */
	private static boolean firstTime = true;
	/**
	 * Each corner flag records whether that quadrant's handle was ever dragged; the crop task uses
	 * the image edge for any corner not dragged.
	 */
	private boolean onTouch = false, topLeftTouch = false, topRightTouch = false, bottomLeftTouch = false, bottomRightTouch = false;
	/**
	 * Screen rectangle of the displayed image, set by handDraw; touches outside it are ignored.
	 */
	private int startX, startY, maxX, maxY;
	private float sc_width, sc_height;	
	/**
	 * Screen positions of the four drag handles; xUL and yUL move in the top-left quadrant, LL
	 * bottom-left, UR top-right and LR bottom-right. All start at 0.
	 */
	private float xUL,yUL,xLL,yLL,xUR,yUR,xLR,yLR;
	/**
	 * Corner quad that is shown in the zoom view and warped during cropping; it starts as the full
	 * image and is replaced by border detection.
	 */
	private Quadrangle imageQuad;
	/**
	 * Bounding box of the four handles, set in the crop task; only the comparison of w and h is
	 * used, to choose the scale axis.
	 */
	private int x, y, w=0, h=0;	
	private boolean firstTimeFlag = true;
	private Uri uri;
	private boolean externalCamera;
	private String bitonalPath;
	private int sharpness;
	private int acquiredPage;
	
	
	
	/**
	 * Prepares the temp folder, reads the intent extras and wires the buttons; image loading waits
	 * for onResume, which calls setImage.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rotate);	
		 System.gc();
		// Cropped outputs are written into this temp folder, and bitonal outputs are named there.
		saveToPath = new File(Util.getAppPath(), "temp");
		if (!saveToPath.exists()) {
			saveToPath.mkdir();
		}

		// -- Initialising the corners --//
		imageQuad = new Quadrangle(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);

		// -- Initialising the view --//
		layout = (LinearLayout) findViewById(R.id.header);
		viewOfTheText = (TextView) findViewById(R.id.textView1);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		imagelayout = (LinearLayout) findViewById(R.id.photo_linearlayout);
		// The layout has not been measured yet during onCreate, so these sizes read as zero;
		// handDraw reads them again once it is drawn.
		layoutHeight = imagelayout.getHeight();
		layoutWidth = imagelayout.getWidth();
		fleet_id = getIntent().getStringExtra("fleet_Id");
		fleet_name = getIntent().getStringExtra("fleet_Name");
		recipient_Type = getIntent().getStringExtra("recipient_Type");
		originalImageOrientation = getIntent().getIntExtra("orientation", 0);
		mZoomView = (ImageEditView)findViewById(R.id.iv_photo);

		photoUriString=getIntent().getStringExtra("photo");
		uri=Uri.parse(photoUriString);
		origImagePath = uri.getPath();
		rotateCount = 0;		
		handle = new Handler();
		// getAcquiredPages also assigns acquiredPage itself; the result is the row count of the
		// bitmapInfo table.
		acquiredPage = getAcquiredPages();		
		// firstTime is static, so it is reset here to stop a value left by an earlier instance
		// from skipping handDraw.
		firstTime = true;
		externalCamera = Util.isConfiguredToUseExternalCamera();
		
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear_layout);
		linear.setOnTouchListener(this);
		rotateButton = (Button)findViewById(R.id.rotateButton);
		// Each button gets half of three quarters of the screen width; for example, a 1080 px
		// screen gives (1080 - 270) / 2 = 405 px.
		rotateButton.setWidth((width-(width/4))/2);
		Button conti = (Button)findViewById(R.id.continueButton);
		conti.setWidth((width-(width/4))/2);
		conti.setFocusableInTouchMode(true);
		ImageView back = (ImageView)findViewById(R.id.backButton);
		ImageView discard = (ImageView)findViewById(R.id.discardButton);
		// The back and discard icons both delete the temp photo and return to StartScan.
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				cleanupCurrent();			
			}
		});
		discard.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				cleanupCurrent();
			}
		});
		
		rotateButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {	
				// Each tap starts a new background rotation, and a progress dialog covers the
				// screen while it runs.
				new AsyncTaskRotate().execute();
			}
		});
		conti.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				new AsyncTaskCrop().execute();			
			}
		});	
    }
	
	/**
	 * Shows an informational dialog only; its Ok button does nothing beyond closing it.
	 */
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("onLowmemeory method::");
		AlertDialog memoryDialog = new AlertDialog.Builder(this).create();
		memoryDialog.setTitle("Memory Low");
		memoryDialog.setMessage("Memory low sent the Batch first");
		memoryDialog.setButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			
			}
		});
		memoryDialog.show();
	}	
	
	 /**
	  * cleanupCurrent already starts StartScan and finishes this activity before the default back
	  * handling runs.
	  */
	 @Override
	 public void onBackPressed() {
		cleanupCurrent();
		 super.onBackPressed();
	}
	 
	/**
	 * Gets acquired pages.
	 * 
	 * @return the acquired pages.
	 */
	private int getAcquiredPages() {
		// If the query throws, the error is printed and the earlier acquiredPage value is
		// returned, which is 0 on the first call.
		final String my_query = "SELECT my_Image from bitmapInfo ";
		Cursor cursor = null;
		SQLiteDatabase mydb = this.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);

		try {

			cursor = mydb.rawQuery(my_query, null);
			// The count is the number of rows in bitmapInfo; the cursor is closed in finally,
			// after the database.
			acquiredPage = cursor.getCount();
		} catch (Exception e) {
			System.out.println("dataBase not found::::::");

		} finally {
			mydb.close();
			if(cursor != null)
				cursor.close();
		}
		return acquiredPage;
	}
	
	
	/**
	 * Runs on the rotate task's worker thread; it turns the file a quarter turn, detects the frame
	 * again, refreshes the view on the UI thread and recomputes the screen bounds for the new
	 * shape.
	 */
	private void rotateImage() {	

			try {
				
				try {
					GeniusScanLibrary.rotateImage(origImagePath, origImagePath, -90);					
					// Four taps bring the count back to 0; for example, (3 + 1) % 4 = 0.
					rotateCount = (rotateCount + 1) % 4;
					// Detection runs on the rotated file, so its result replaces any handles the
					// user had already placed.
					imageQuad = GeniusScanLibrary.detectFrame(origImagePath);												
				}
				catch (IOException e) {
					e.printStackTrace();
					// The turn is not shown as done: the image problem alert is shown instead.
					handle.post(showImageProcessErrorAlert());
					return;
				}					
				
				// This runs from doInBackground, so view updates are posted through handle to the UI thread.
				handle.post(new Runnable() {
					
					public void run() {
						mZoomView.setImageFromUrl(origImagePath);
						mZoomView.setOffsetPoints(imageQuad.getPoints());					
					}
				});						
				
				// The size is read after rotating because a quarter turn swaps width and height,
				// and handDraw depends on both.
				readPhotoSize();
				originalMaxHeight = photoHeight * 2;
				originalMaxWidth = photoWidth * 2;				
				 System.gc();
				rotateBool = true;	
				// The displayed aspect ratio changes with the rotation, so the touch bounds must
				// be recomputed.
				handDraw();
			}catch (Exception e) {			
				e.printStackTrace();
			}					
		}
	
	/**
	 * Display the image in the zoom view.
	 */
	private void displayOriginalImageOnZoomView() {
		mZoomView.setImageFromUrl(origImagePath);
	}
	
	
	/**
	 * Clear the image view.
	 * 
	 * @return the Runnable to clear.
	 */
	private Runnable clearImageView() {
		// Returns a runnable for posting from a worker thread; it detaches the touch listener and
		// queues the image clear on the view's own message queue.
		return new Runnable() {
			
			public void run() {
				mZoomView.post(new Runnable() {
					
					public void run() {
						mZoomView.setImageFromUrl(null);										
					}
				});
				mZoomView.setOnTouchListener(null);	
			}
		};
	}
	
	
	/**
	 * setImage runs on every resume, so the sharpness check and the load task can run more than
	 * once; the load task zeroes the orientation so the file is not rotated twice.
	 */
	protected void onResume() {		
		setImage();
		super.onResume();
	}
	
	
	
	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Listens on the outer layout: a down event records a start point, and a move event shifts
		// whichever handle's quadrant the finger is in.
		onTouch = true;
		// The bounds are computed here rather than in onCreate, because the layout has a real size
		// by the time the user touches it.
		if(firstTime){
			handDraw();
			firstTime = false;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:	
						
			// Down events outside the image rectangle leave mX and mY unchanged, but the view is
			// still invalidated.
			if(event.getX() > startX && event.getY() > startY 
					&& event.getX() < maxX && event.getY() < maxY){					
				// In every quadrant, the down position becomes the reference point for the next
				// move event.
				if(event.getX() < (maxX+startX)/2){
					if(event.getY() < (maxY+startY)/2){
						mX = event.getX();
						mY = event.getY();						
					}else{
						mX = event.getX();
						mY = event.getY();						
					}
				}else{
					if(event.getY() < (maxY+startY)/2){
						mX = event.getX();
						mY = event.getY();						
					}else{
						mX = event.getX();
						mY = event.getY();												
					}
				}									
			}
			v.invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			
			if(event.getX() > startX && event.getY() > startY 
					&& event.getX() < maxX && event.getY() < maxY){
				
				// The quadrant comes from the current finger position and the rectangle's integer
				// midpoints; for example, with startX 0 and maxX 1000, x = 300 is in the left
				// half.
				if(event.getX() < (maxX+startX)/2){
					if(event.getY() < (maxY+startY)/2){
						topLeftTouch = true;
						// The deltas are magnitudes, and the direction comes from comparing with
						// mX and mY; for example, mX 200 moving to 215 gives dx 15, and xUL grows
						// by 15.
						float dx = Math.abs(mX - event.getX());
						float dy = Math.abs(mY - event.getY());
						if(event.getX() > mX){
							// A step is dropped entirely, not clamped, if it would carry the
							// handle outside its quadrant's half of the rectangle.
							if((xUL + dx) < (maxX+startX)/2){
								xUL += dx;
							}
						}else{
							if((xUL - dx) > startX){
								xUL -= dx;
							}
						}
						if(event.getY() > mY){
							if((yUL + dy) < (maxY+startY)/2){
								yUL += dy;
							}
						}else{
							if((yUL - dy) > startY){
								yUL -= dy;
							}
						}					
						// Updating the reference makes each delta relative to the previous event
						// rather than to the down point.
						mX = event.getX();
						mY = event.getY();	

					}else{
						// The bottom-left handle keeps the left-half x limits, and its y stays
						// between the vertical midpoint and maxY.
						float dx = Math.abs(mX - event.getX());
						float dy = Math.abs(mY - event.getY());
						bottomLeftTouch = true;
						if(event.getX() > mX){
							if((xLL + dx) < (maxX+startX)/2){
								xLL += dx;
							}
						}else{
							if((xLL - dx) > startX){
								xLL -= dx;
							}
						}
						if(event.getY() > mY){
							if((yLL + dy) < maxY){
								yLL += dy;
							}
						}else{
							if((yLL - dy) > (maxY + startY)/2){
								yLL -= dy;
							}
						}	
						mX = event.getX();
						mY = event.getY();												
					}
				}else{
					// The top-right handle's x stays between the horizontal midpoint and maxX, and
					// its y stays in the upper half.
					if(event.getY() < (maxY+startY)/2){
						float dx = Math.abs(mX - event.getX());
						float dy = Math.abs(mY - event.getY());		
						topRightTouch = true;
						if(event.getX() > mX){
							if((xUR + dx) < maxX){
								xUR += dx;
							}
						}else{
							if((xUR - dx) > (maxX+startX)/2){
								xUR -= dx;
							}
						}
						if(event.getY() > mY){
							if((yUR + dy) < (maxY+startY)/2){
								yUR += dy;
							}
						}else{
							if((yUR - dy) > startY){
								yUR -= dy;
							}
						}	
						mX = event.getX();
						mY = event.getY();						
					}else{
						// The bottom-right handle is kept in the right half and the lower half.
						bottomRightTouch = true;
						float dx = Math.abs(mX - event.getX());
						float dy = Math.abs(mY - event.getY());		
						if(event.getX() > mX){
							if((xLR + dx) < maxX){
								xLR += dx;
							}
						}else{
							if((xLR - dx) > (maxX+startX)/2){
								xLR -= dx;
							}
						}
						if(event.getY() > mY){
							if((yLR + dy) < (maxY)){
								yLR += dy;
							}
						}else{
							if((yLR - dy) > (maxY+startY)/2){
								yLR -= dy;
							}
						}	
						mX = event.getX();
						mY = event.getY();						
					}
				}
			}
			v.invalidate();
			break;
		default:
			v.invalidate();
		}            
		// Returning true for every event keeps the move events coming after the down event.
		return true;
	}
	
	/**
	 * Gets the new file name.
	 * 
	 * @param sourceFileName the source file name.
	 * @param newSuffix the new suffix.
	 * @return the new file name.
	 */
	private String getNewFileName(String sourceFileName, String newSuffix) {
		// Replaces everything from the last dot; for example, "IMG_01.jpg" with "_cropped.png"
		// gives "IMG_01_cropped.png". A name with no dot gives index -1, and delete throws
		// StringIndexOutOfBoundsException.
		int index = sourceFileName.lastIndexOf("."); //$NON-NLS-1$
		StringBuffer sourceBuf = new StringBuffer(sourceFileName);
		sourceBuf.delete(index, sourceFileName.length());
		sourceBuf.append(newSuffix);

		return sourceBuf.toString();
	}
	
	/**
	 * Crop the image.
	 * @param croppingNeeded is cropping necessary. 
	 * @return the cropped file path.
	 */
	public String cropImage(boolean croppingNeeded) {
		// Copies the photo unchanged when no cropping is needed, otherwise warps the zoom view's
		// quad into a PNG; this method only sets the bitonal path and writes no file there.
		File sourceFile = new File(origImagePath);
		String sourceFileName = sourceFile.getName();
		// get the cropped file path
		String croppedPath = new File(saveToPath, getNewFileName(sourceFileName, "_cropped.png")).getPath(); //$NON-NLS-1$
		// get the biton image path
		bitonalPath = new File(saveToPath, getNewFileName(sourceFileName, "_bitonal.png")).getPath(); //$NON-NLS-1$

		if (!croppingNeeded) {
			Util.copyFile(origImagePath, croppedPath);
		} else {
			// get the offset points.
			float[][] offsetPoints = mZoomView.getOffsetPoints();
			// The view returns its points clockwise from top-left, while this constructor takes
			// top-left, top-right, bottom-left, bottom-right, as the full-image quad in onCreate
			// shows, so points 3 and 2 are swapped here.
			imageQuad = new Quadrangle(offsetPoints[0][0], offsetPoints[0][1], offsetPoints[1][0], offsetPoints[1][1],
					offsetPoints[3][0], offsetPoints[3][1], offsetPoints[2][0], offsetPoints[2][1]);
			try {
				// crop the image.
				GeniusScanLibrary.warpImage(origImagePath, croppedPath, imageQuad);
			} catch (IOException e) {

				e.printStackTrace();
				// The IOException is rethrown unchecked so the crop task's catch block can show
				// its toast and skip starting AcceptClass.
				throw new RuntimeException(e);
			}
		}
		return croppedPath;
	}
	
	/**
	 * Gets the image sharpness.
	 */
	private void getImageSharpness() {		
		try {
			// If detection throws, sharpness keeps its previous value.
			sharpness = GeniusScanLibrary.detectImageSharpness(origImagePath);
		} catch (Exception e1) {
			
		e1.printStackTrace();	
		}
	}
	
	
	/**
	 * Reads the width and height of the photo file, as it is after any rotation.
	 */
	private void readPhotoSize() {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the header is read to fill outWidth and outHeight, and
		// no pixel memory is allocated.
		BitmapFactory.decodeFile(origImagePath, bounds);
		photoWidth = bounds.outWidth;
		photoHeight = bounds.outHeight;
	}
	
	/**
	 * Fits the photo into the layout, keeping its aspect ratio, to find the on-screen image
	 * rectangle that bounds the handles.
	 */
	private void handDraw(){		
		layoutHeight = imagelayout.getHeight();
		layoutWidth = imagelayout.getWidth();
		sc_width = layoutWidth;
		sc_height = layoutHeight;
		float scale;
		// A portrait photo fills the layout height and is centred across; for example, 1000x2000
		// in 900x1200 gives scale 1.667, sc_width 600, startX 150 and maxX 750.
		if(photoHeight > photoWidth){						
			scale = photoHeight/(float)layoutHeight;
			sc_width = photoWidth/scale;				
			startX = (int) ((layoutWidth - sc_width)/2);
			startY = imagelayout.getTop();
			maxX = (int) (startX+sc_width);
			maxY = (int) (startY+sc_height);				
		}else{			
				// A landscape or square photo fills the width from x 0 and is centred down; for
				// example, 2000x1000 in 900x1200 gives scale 2.222, sc_height 450 and startY top +
				// 375.
				scale = photoWidth/(float)layoutWidth;
				sc_height = photoHeight/scale;
				startX = 0;
				startY = (int) (imagelayout.getTop()+(layoutHeight-sc_height)/2);
				maxX = (int) (startX+sc_width);
				maxY = (int) (startY+sc_height);			
		}			
	}
	
	
	
	/**
	 * Set the image to the zoom view and do validation.
	 */
	private void setImage(){
		// The image is shown before the sharpness check, so the retake dialog appears over the
		// photo.
		displayOriginalImageOnZoomView();//set image to zoom view
								
		// get the blur level
		getImageSharpness();
		
		String msg = ConstantInfo.BAD_IMAGE_MESSAGE;
		if (Util.isDevBuild()) {
			// Development builds append the score, for example "<message> (42)".
			msg = String.format("%s (%d)", msg, sharpness); //$NON-NLS-1$
		}
		
		// With the focus check disabled, neither the dialog nor the load task runs from here, so
		// no orientation correction or border detection happens.
		if (ConstantInfo.DEFAULT_ENABLE_FOCUS_THRESHOLD) {
			// image has low focus threshold
			if (sharpness <= ConstantInfo.BAD_FOCUS_THRESHOLD) {
				showImageFocusMessage(msg, ConstantInfo.BAD_IMAGE_MESSAGE_TITLE);
			} else {
				new AsyncTaskLoadOriginalImage().execute();
			}

		}	
		
	}
	
	/**
	 * Shows the image focus message.
	 * 
	 * @param message the message.
	 * @param title the title.
	 */
	private void showImageFocusMessage(String message, String title) {
		// The dialog cannot be cancelled; its only button discards the photo and returns to
		// StartScan.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RotateImage.this);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton("Retake", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				//clean up the current captured picture.
				
				cleanupCurrent();
			
			}
		});
		
		dialogBuilder.create().show();		
	}
	
	
	/**
	 * Show image process error alert.
	 * @return the Runnable of show image process error alert.
	 */
	private Runnable showImageProcessErrorAlert() {
		// Returns a runnable so worker threads can post it through handle; its Cancel button
		// dismisses the alert and then cleans up.
		return new Runnable() {			
			
			public void run() {
				
				final AlertDialog alert = new AlertDialog.Builder(RotateImage.this).create();
				alert.setTitle("Image Problem");
				alert.setMessage("Image processing failed. Please use another image and try again.");
				alert.setCancelable(false);
				alert.setButton("Cancel", new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {													
						alert.dismiss();	
						cleanupCurrent();
					}
				});									

				alert.show();	
			}
		};
	}
	
	
	/**
	 * clean up the current acquired page.
	 */
	private void cleanupCurrent(){

		// A failed delete is logged and ignored, so the return to StartScan always happens.
		try{
		
			System.out.println("Trying to delete: " + uri.getPath());
			deleteDataOnPhone(uri.getPath());					
			 System.gc();
		}
		catch(Exception e){
			System.out.println("cleanupCurrent() error: " + e.getMessage() + e.getCause());
			e.printStackTrace();
		}
		
		Intent i = new Intent(RotateImage.this,StartScan.class);		
		// fleet_id is sent both under "fleet_Id" and as the recipient id extra.
		i.putExtra("fleet_Id", fleet_id);
		i.putExtra(IntentData.RECIPIENT_ID, fleet_id);
		i.putExtra("fleet_Name", fleet_name);
		i.putExtra("recipient_Type", recipient_Type);	
		startActivity(i);
		finish();
		
	}
	
	
	/**
	 * Delete the data on phone.
	 * @param Image_Uri the image uri path.
	 */
	private void deleteDataOnPhone(String Image_Uri) {
		
		// Only paths that contain "temp" anywhere are deleted; other photos are left in place.
		if (Image_Uri.contains("temp")) {
			DeleteData.deleteFile(Image_Uri);
			// Tells the media scanner to scan the deleted file's path so it disappears from
			// galleries.
			MediaScannerConnection.scanFile(this, new String[] { Image_Uri }, null, null);

		}

	}

	
	
	
	
	
	
	/**
	 * Loads the photo with a progress dialog: it undoes the capture orientation, optionally
	 * detects the border, shows the result and computes the screen bounds.
	 */
	private class AsyncTaskLoadOriginalImage extends AsyncTask<String, String, String>
	{
		ProgressDialog	MyDialog;
		
		protected void onPreExecute(){
			MyDialog = ProgressDialog.show(RotateImage.this,"Please Wait...", "Loading Image...", true);
			MyDialog.show();
		}
		
		@Override
		protected String doInBackground(String... resstr)
		{
		
			try {
				ConstantInfo.writeLogInfo("Enter AsyncTaskLoadOriginalImage");
				
				// An IOException from these library steps is printed and loading continues with
				// the current file and quad; other exceptions show the image problem alert.
				try {					
					//Rotating image as per the original orientation.			
					if(originalImageOrientation>0 && originalImageOrientation < 360) {
						// The file is turned back by the capture angle; for example, orientation
						// 90 rotates by -90. Values of 0 and 360 skip this step.
						publishProgress("Correcting Orientation...");
						GeniusScanLibrary.rotateImage(origImagePath, origImagePath, -1*originalImageOrientation);
					}
					
					//Performing border detection on the original image.
					if (!Util.isAutoBorderDetectionDisabled()) {
						publishProgress("Detecting Border...");		
						imageQuad = GeniusScanLibrary.detectFrame(origImagePath);
					}
					
					

				}
				catch (IOException e) {
					e.printStackTrace();
				}					
				
				// The view is updated on the UI thread; with detection disabled, imageQuad is
				// still the full-image quad set in onCreate.
				handle.post(new Runnable() {
					
					public void run() {
						mZoomView.setImageFromUrl(origImagePath);
						mZoomView.setOffsetPoints(imageQuad.getPoints());				
					}
				});

				readPhotoSize();
				originalMaxHeight = photoHeight * 2;
				originalMaxWidth = photoWidth * 2;
				 System.gc();
				rotateBool = true;
				handDraw();
				// Zeroed so that a later resume, which reruns setImage, does not rotate the
				// corrected file again.
				originalImageOrientation = 0;
				
				ConstantInfo.writeLogInfo("photoHeight = " + photoHeight + ", photoWidth = " + photoWidth);
				
			} catch (Exception e) {				
				String message = e.getMessage() + ":::callMeForRotate error:::" + e.getCause();
				ConstantInfo.writeLogInfo(message);
				System.out.println(message);
				e.printStackTrace();
				
				handle.post(showImageProcessErrorAlert());
			}		
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... text) {
			// Shows the step names sent by publishProgress in doInBackground.
			MyDialog.setMessage(text[0]);
		}

		@Override
		protected void onPostExecute(String update)
		{
			MyDialog.dismiss();
		}
		
	  }

	
	/**
	 * Wraps rotateImage in a progress dialog; exceptions that escape it are logged, and the dialog
	 * is dismissed either way.
	 */
	private class AsyncTaskRotate extends AsyncTask<String, String, String>{  
		
		ProgressDialog	MyDialog;
		
		@Override
		protected void onPreExecute() {
			MyDialog = ProgressDialog.show(RotateImage.this, "Rotating...", "Please Wait...", true);
			MyDialog.show();
			}

		@Override
		protected String doInBackground(String... resstr){			
			
			try {				
				rotateImage();			
			} catch (Exception e) {				
				String message = e.getMessage() + ":::callMeForRotate error:::" + e.getCause();
				ConstantInfo.writeLogInfo(message);
				System.out.println(message);
				e.printStackTrace();
			}		
		
			return null;
		}
		@Override
		protected void onProgressUpdate(String... text) {
			final int duration = 15;
			Toast.makeText(getBaseContext(), "Rotating...", duration);
		}

		@Override
		protected void onPostExecute(String update)
		{
			MyDialog.dismiss();
		}
		
	}
	
	
	/**
	 * Turns the dragged handles into image coordinates, crops the photo and opens AcceptClass with
	 * the corners, angle and output paths.
	 */
	private class AsyncTaskCrop extends AsyncTask<String, String, String>{ 
		
		ProgressDialog	MyDialog;
		private boolean croppingNeeded;
		
		@Override
		protected void onPreExecute() {
			// Cropping is always needed when auto border detection is on; when it is off, cropping
			// happens only if the user moved a corner point in the zoom view.
			croppingNeeded = isCroppingNecessary();
			if(firstTime){
				handDraw();
				firstTime = false;		
			}
		
			// x is the smaller of the two left-handle x values; for example, xUL 100, xLL 120, xUR
			// 500 and xLR 480 give x 100 and w 400.
			x = (int) ((xUL < xLL)? xUL : xLL);
			y = (int) ((yUL < yUR)? yUL : yUR);
			w = (int) (((xUR > xLR)? xUR : xLR)-x);
			h = (int) (((yLL > yLR)? yLL : yLR)-y);	
			
			if (croppingNeeded) {
				// display the spinning icon to tell user is cropping the image.
				MyDialog = ProgressDialog.show(RotateImage.this, "Please Wait...", "Cropping...", true);
				MyDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... resstr){			
			
			try {
				
				float scale;		
				// A box taller than it is wide scales by height, otherwise by width, against the
				// layout size.
				if(h > w){
					scale = h / (float) layoutHeight;
					
				}else{
					scale = w / (float) layoutWidth;
					
				}
				// Each handle is taken relative to the image origin and then scaled times two; for
				// example, xUL 150, startX 100 and scale 1.5 give (50) * 1.5 * 2 = 150.
				topLeftx = (int) ((xUL - startX)*scale*2);
				topLefty = (int) ((yUL - startY)*scale*2);
				topRightx = (int) ((xUR - startX)*scale*2);
				topRighty = (int) ((yUR - startY)*scale*2);
				bottomLeftx = (int) ((xLL - startX)*scale*2);
				bottomLefty = (int) ((yLL - startY)*scale*2);
				bottomRightx = (int) ((xLR - startX)*scale*2);
				bottomRighty = (int) ((yLR - startY)*scale*2);
				
				// Without any touch, every corner becomes the full doubled image extent; the
				// per-corner checks below do the same for each corner that was never dragged.
				if(!onTouch){
					topLeftx = 0;
					topLefty = 0;
					topRightx = originalMaxWidth;
					topRighty = 0;
					bottomLeftx = 0;
					bottomLefty = originalMaxHeight;
					bottomRightx = originalMaxWidth;
					bottomRighty = originalMaxHeight;				
				}
				if(!topLeftTouch){
					topLeftx = 0;
					topLefty = 0;
				}
				if(!topRightTouch){
					topRightx = originalMaxWidth;
					topRighty = 0;
				}
				if(!bottomLeftTouch){
					bottomLeftx = 0;
					bottomLefty = originalMaxHeight;
				}
				if(!bottomRightTouch){
					bottomRightx = originalMaxWidth;
					bottomRighty = originalMaxHeight;
				}
				
				
				Intent i = new Intent(RotateImage.this,AcceptClass.class);
				i.putExtra("topLeftx",topLeftx);
				i.putExtra("topLefty",topLefty);
				i.putExtra("topRightx",topRightx);
				i.putExtra("topRighty",topRighty);
				i.putExtra("bottomLeftx",bottomLeftx);
				i.putExtra("bottomLefty",bottomLefty);
				i.putExtra("bottomRighty", bottomRighty);
				i.putExtra("bottomRightx", bottomRightx);
				// The angle reflects only the quarter turns made here, not the capture orientation
				// already undone by the load task.
				i.putExtra("anglebefore",ConstantInfo.getAngle(rotateCount)); //Angle of the photo 
				i.putExtra("uri", origImagePath); //Passing the original uri path to the AcceptClass			
				
				// Cropping runs after the extras are set but before the activity starts; if it
				// throws, AcceptClass is not opened and the toast is shown instead.
				String croppedPath = cropImage(croppingNeeded);
				// The zoom view is cleared through the UI thread once the cropped file exists.
				handle.post(clearImageView());
				 System.gc();
				i.putExtra("bitonal", Uri.parse(bitonalPath).getEncodedPath());
				i.putExtra("croppedPath", Uri.parse(croppedPath).getEncodedPath());							
				startActivity(i);
			}catch (Exception e) {			
				e.printStackTrace();
				// doInBackground runs on a worker thread, so the toast is shown through handle.
				handle.post(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),"Select Properly", (Toast.LENGTH_SHORT)).show();
					}
				});
			}						
			
			return null;
		}
		@Override
		protected void onProgressUpdate(String... text) {
			MyDialog.setMessage(text[0]);
		}

		@Override
		protected void onPostExecute(String update)
		{
			// The dialog was created only when cropping was needed, so it is dismissed only in
			// that case.
			if (croppingNeeded && MyDialog != null) {
				MyDialog.dismiss();
			}
		}
		
		/**
		 * Check whether we need to crop the image or not.
		 * @return true if setting is enabled(cropping is necessary) or corner points are moved else false(cropping is not necessary)
		 */
		private boolean isCroppingNecessary() {
			return Util.isAutoBorderDetectionDisabled() ? mZoomView.getCornerPointsMoved() : true;
		}
	}

		
}
