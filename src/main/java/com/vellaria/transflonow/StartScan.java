/*
 * Starts or continues a scan session and acts as its hub screen. onCreate counts the pages already
 * stored in the bitmapInfo table, and onResume picks the active recipient from the intent, the
 * session, the database or a pending scheme request. A camera or gallery button then launches a
 * capture, and onActivityResult works out the image orientation, passes the photo path and
 * recipient extras to RotateImage, and finishes this screen. The static recipient_Id carries the
 * recipient across instances of this screen, and acquiredPage decides between the "start" and
 * "continue or discard" layouts. Cancel and discard paths wipe the stored pages, field values and
 * scheme data through cleanUp before returning to Scan.
 */
package com.vellaria.transflonow;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.metadata.DeleteData;
import com.vellaria.model.RecipientModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Upon starting a new scan, this is the first screen the user sees.
 * Allows the user to scan a document with the camera or to import a picture
 * from their gallery.
 */
public class StartScan extends MotionAwareActivity{
	
	/**
	 * Set only by the camera button to the temp.jpg file URI; in onActivityResult a non-null value
	 * selects the file-path branch for request code 0.
	 */
	private Uri current_Uri = null;
	private ImageView back;
	/**
	 * Static, so a freshly started StartScan still sees the recipient of the running session, and
	 * setupRecipients reuses it once at least one page exists.
	 */
	private static String recipient_Id;
	private String recipient_Type;
	private String recipient_Description;
	private ArrayList<RecipientModel> recipientModels;
	private RecipientModel defaultRecipient;
	private Button btnChangeRecipient;
	private TextView recipientName;
	/**
	 * acquiredPage is the row count of bitmapInfo, read in onCreate. captureLastId is the highest
	 * media-store image id recorded just before an external camera launch;
	 * cleanupAndGetOrientationOfLastImageFromCamera compares ids against it.
	 */
	private int acquiredPage = 0, captureLastId; 	
	
	private int width;
	public static ArrayList<String> recipientId;
	
	/**
	 * Builds the layout in one of two modes. With zero stored pages, only camera and gallery are
	 * shown and the scan start time is saved. With pages, continue and discard appear, the page
	 * count is shown and focus moves from camera to continue.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   requestWindowFeature(Window.FEATURE_NO_TITLE);
		   setContentView(R.layout.start_scan);
		   captureLastId = 0;
		    // Every main button is sized to three quarters of this width: for a width of 800 px,
		    // 800 - 800/4 = 600 px.
		    width = this.getWindowManager().getDefaultDisplay().getWidth();
		    // getAcquiredPages also writes the field itself; the layout choices below and the
		    // later recipient choice in onResume both depend on this count.
		    acquiredPage = getAcquiredPages(); 
			
		    back = (ImageView) findViewById(R.id.backButton);
			
			// INVISIBLE keeps the view's layout space.
			if(acquiredPage > 0)
				back.setVisibility(View.INVISIBLE);
			
			back.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					goBack();
				}
			});
			
			final Button camera = (Button) findViewById(R.id.cameraButton);
			camera.setWidth(width - (width/4));
			camera.setFocusableInTouchMode(true);
			Button gallery = (Button) findViewById(R.id.galButton);
			gallery.setWidth(width - (width/4));
			
			
			final Button continueButton = (Button) findViewById(R.id.continueButton);
			continueButton.setWidth(width - (width/4));
			continueButton.setVisibility(View.INVISIBLE);
			
			Button discard = (Button) findViewById(R.id.discardButton);
			discard.setWidth(width - (width/4));
			discard.setVisibility(View.INVISIBLE);
			
			continueButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Resets the page cursor before field entry starts on the first page. The same
					// id goes out under both "fleet_Id" and IntentData.RECIPIENT_ID.
					TabHere.pageIndex = 0;
					Intent i = new Intent(StartScan.this, FieldValue.class);
					i.putExtra("fleet_Id", recipient_Id);
					i.putExtra(IntentData.RECIPIENT_ID, recipient_Id);
					i.putExtra("fleet_Name", recipient_Description);
					i.putExtra("recipient_Type", recipient_Type);
					startActivity(i);
					
				}
			});
			
			discard.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					discardWork();
				}
			});
			
		    TextView startScan = (TextView) findViewById(R.id.startScaning);
			TextView addAnother = (TextView) findViewById(R.id.addAnother);
			addAnother.setVisibility(View.INVISIBLE);
			
			if(acquiredPage > 0) {
				continueButton.setVisibility(View.VISIBLE);
				discard.setVisibility(View.VISIBLE);
				camera.setFocusableInTouchMode(false);
				continueButton.setFocusableInTouchMode(true);
				startScan.setText((acquiredPage) + " Page Acquired");
				addAnother.setVisibility(View.VISIBLE);
			 
			} else {
				// The start time is recorded only when the session has no pages yet, so returning
				// here to add pages keeps the original start time.
				saveStartTime();
			}
			
			camera.setOnClickListener(new OnClickListener() {
					
				public void onClick(View v) {
					boolean useExternal = Util.isConfiguredToUseExternalCamera();
					
					File photo = new File(Util.getAppPath(), "temp.jpg");
					// Any earlier temp.jpg is removed so both camera paths below write into a
					// fresh file at the same path.
					DeleteData.deleteFile(photo);
					
					current_Uri = Uri.fromFile(photo);
					
					Intent intent;

					if(useExternal) {
						// The system camera receives a file URI as output, while CameraInterface
						// receives the plain file path under the same extra key.
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, current_Uri); 
					} else {
						intent = new Intent(StartScan.this, CameraInterface.class);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photo.getPath());
					}
					 
					intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					intent.putExtra("fleet_Id", recipient_Id);
					intent.putExtra(IntentData.RECIPIENT_ID, recipient_Id);
					intent.putExtra("fleet_Name", recipient_Description);
					
					if(useExternal)
						captureLastId = getLastImageId();

					// Request code 0 marks a camera capture and 1 a gallery pick; onActivityResult
					// switches on these values.
					startActivityForResult(intent, 0);
											
				}
			});
			
			gallery.setOnClickListener(new OnClickListener() {
			
				public void onClick(View v) {
					Intent i = null;

					Intent gallIntent = new Intent();
					gallIntent.setType("image/*");
					i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
					startActivityForResult(i, 1);

				}
			});
	  }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Recipients are reloaded on every resume, so returning from RecipientInfo picks up the new
	 * choice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		setupRecipients();
	}
	
	/**
	 * Priority of the recipient choice: the intent's RECIPIENT_ID, then the session's recipient
	 * once a page exists, then the first recipient when no default is flagged, and otherwise the
	 * default. A failed assignRecipient leaves the earlier values in place.
	 */
	private void setupRecipients() {
		getAllRecipients();
		
		// check intent
		// if id is provided, try and set the recipient
		String requestedRecipientId = getIntent().getStringExtra(IntentData.RECIPIENT_ID);
		
		if(requestedRecipientId != null)
			assignRecipient(requestedRecipientId);
		else if(recipient_Id != null && !recipient_Id.equals("") && acquiredPage >= 1) { // if already scanning recipient documents, reuse recipient
			assignRecipient(recipient_Id);
		} else if(defaultRecipient == null && !recipientModels.isEmpty())
			assignRecipient(recipientModels.get(0).getID());
		else if(defaultRecipient != null)
			assignRecipient(defaultRecipient.getID());
		
		// Runs after the choice above, so a scheme recipient found in the list overrides it; one
		// that is not found clears the scheme data instead.
		checkSchemeRequest();
		
		recipientName = (TextView) findViewById(R.id.recipientName);
		
		// The description is moved to its own line. A null description becomes an empty string, so
		// no "null" text is shown.
		if(recipient_Description != null)
			recipient_Description = "\r\n" + recipient_Description;
		else
			recipient_Description = "";
		
		// With type "Fleet", id "123" and description "North", this shows "Fleet: 123" and "North"
		// on the next line.
		recipientName.setText(recipient_Type + ": " + recipient_Id + recipient_Description);
		
		btnChangeRecipient = (Button) findViewById(R.id.recipientButton);
		
		// The change button is shown only with two or more recipients and hidden with exactly one.
		// An empty list shows an error and closes the screen.
		if (!recipientModels.isEmpty()) {
			if(recipientModels.size() > 1) {
				btnChangeRecipient.setWidth(width - (width/4));
				btnChangeRecipient.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent in = new Intent(StartScan.this, RecipientInfo.class);
						in.putExtra("isFromChangeRecipient", "yes");
						startActivity(in);
						// Field values and page doc types of the old recipient are wiped as
						// RecipientInfo opens, so they are not carried over to the newly chosen
						// one.
						clearFieldAndDocTypeData();
					}
				});
			} else { // if there are less than 2 recipients, they aren't needed
				btnChangeRecipient.setVisibility(View.GONE);
			}
		} else { // show error and kick user out if there aren't any fleets
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			
			alert.setTitle("Recipient Problem");
			alert.setMessage("Recipients could not be found. Please try again...");
			alert.setButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					alert.dismiss();
				}
			});
			
			alert.show();
			
			this.finish();
		}
	}
	
	/**
	 * Copies id, type and description from the matching model. Returns false and changes nothing
	 * when the id is not in recipientModels.
	 */
	private boolean assignRecipient(String requestedRecipientId) {
		RecipientModel requestedRecipient = this.getRecipientModel(requestedRecipientId);
		boolean success = false;
		
		if(requestedRecipient != null) {
			recipient_Id = requestedRecipient.getID();
			recipient_Type = requestedRecipient.getType();
			recipient_Description = requestedRecipient.getDescription();
			success = true;
		}
		
		return success;
	}

	/**
	 * Deletes every stored page row, so a later getAcquiredPages returns 0. Errors are only
	 * printed, and the database is closed in every case.
	 */
	private void cleanupSqlRecords(){
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		String query = "DELETE from bitmapInfo ";
		try{
			db.execSQL(query);
		}catch(Exception e){
			System.out.println("dataBase not found:8");
		}finally{
			db.close();	
		}
	}

	/**
	 * Gets last image id from the media store.
	 */
	private int getLastImageId(){
	    final String[] imageColumns = { MediaStore.Images.Media._ID };
	    final String imageOrderBy = MediaStore.Images.Media._ID+" DESC";
	    
	    String imageWhere = null;
	    String[] imageArguments = null;
	    // Ordering by _ID descending puts the largest id in the first row. An empty store yields
	    // 0, which makes every later image count as new.
	    Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, imageWhere, imageArguments, imageOrderBy);
	    if(imageCursor.moveToFirst()){
	        int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
	        
	        imageCursor.close();
	        return id;
	    }else{
	        imageCursor.close();
	        return 0;
		}
	}
	
	/**
	 * Reads the orientation of the given image from the media store.
	 * @return the orientation in degrees, or -1 if it could not be read
	 */
	private int getImageOrientation(Uri imageUri){
		
		final String[] imageColumns = { MediaStore.Images.ImageColumns.ORIENTATION };
		final String imageOrderBy = null;
		Cursor cur = getContentResolver().query(imageUri, imageColumns, null, null, imageOrderBy);
		
		int orientation = -1;
		if (cur != null) {
			if(cur.moveToFirst()) {
		    	// The ORIENTATION column of the first row is used; a cursor with no rows keeps the
		    	// -1 result.
		    	orientation = cur.getInt(cur.getColumnIndex(imageColumns[0]));
			}
			cur.close();
		}
		
		return orientation;
	}
	
	/**
	 * Checks image orientation from Exif Interface.
	 */
	private int getImageExifOrientation(Uri imageUri) {
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(imageUri.getPath());
			// EXIF value 6 maps to 90, 8 to 270 and 3 to 180. Any other value, a missing tag or an
			// IOException gives 0. The file is read from the URI's path, which suits the file URI
			// built from temp.jpg.
			if("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				orientation = 90;
			} else if("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				orientation = 270;
			} else if("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				orientation = 180;
			}
		} catch (IOException e) {
			System.out.println(e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return orientation;
	}
	
	/**
	 * Finds the newest image the external camera added after the capture started,
	 * reads its orientation and removes it from the media store.
	 */
	private int cleanupAndGetOrientationOfLastImageFromCamera(){

		final String[] imageColumns = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID };
		final String imageOrderBy = MediaStore.Images.Media._ID+" DESC";

		String[] imageArguments = {Integer.toString(captureLastId)};

		// Only images with an id above captureLastId are returned, newest first, so the first row
		// read is the newest image added since the capture started.
		Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, MediaStore.Images.Media._ID+">?", imageArguments, imageOrderBy);
		
		int lastImageOrientation = 0;
		if (imageCursor.getCount() > 0) {
			
			while(imageCursor.moveToNext()){
				
				int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
				
				if(id > captureLastId) {
					ContentResolver cr = getContentResolver();
					lastImageOrientation = getImageOrientation(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""+id));
					
					// Only that one newest image is handled: its orientation is read first, then
					// its media-store entry is deleted, and the loop stops.
					cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID+"=?", new String[]{Long.toString(id)});
					break;
				}
			}
		}
		
		imageCursor.close();
		
		// Stays 0 when the camera added no image to the external store.
		return lastImageOrientation;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode , final Intent data) {
			
			if (resultCode != RESULT_OK) {
    			Intent i = new Intent(StartScan.this, StartScan.class);
    			startActivity(i);
    			finish();
			} else {
				
				ConstantInfo.writeLogInfo("\n StartScan.onActivityResult() -> recipient_Id = " + (recipient_Id != null ? recipient_Id : "NULL"));
				
				switch (requestCode) {
					case 0:
						if (current_Uri != null) {
							
							String photoPath = current_Uri.getEncodedPath();
							Intent i = new Intent(StartScan.this, RotateImage.class);
							i.putExtra("photo", photoPath);
							i.putExtra("fleet_Id", recipient_Id);
							i.putExtra(IntentData.RECIPIENT_ID, recipient_Id);
							i.putExtra("fleet_Name", recipient_Description);
							i.putExtra("recipient_Type", recipient_Type);
							
							int orientation;
							// The external camera's orientation comes from its media-store entry,
							// which is also deleted. The in-app camera's orientation comes from
							// the EXIF tag of temp.jpg.
							if(Util.isConfiguredToUseExternalCamera()) {
								orientation = cleanupAndGetOrientationOfLastImageFromCamera();
							} else {
								orientation = getImageExifOrientation(current_Uri);
							}
							
							i.putExtra("orientation", orientation);
	
							startActivity(i);
							finish();															
						} else if (data != null && data.getData() != null) {
							current_Uri = data.getData();
	
							String photoPath = current_Uri.getEncodedPath();
							Intent i = new Intent(StartScan.this, RotateImage.class);
							i.putExtra("photo", photoPath);
							i.putExtra("fleet_Id", recipient_Id);
							i.putExtra(IntentData.RECIPIENT_ID, recipient_Id);
							i.putExtra("fleet_Name", recipient_Description);
							i.putExtra("recipient_Type", recipient_Type);
							i.putExtra("orientation", getImageOrientation(current_Uri));
							
							startActivity(i);
							finish();
						} else {
							final AlertDialog alert = new AlertDialog.Builder(this).create();
							
							alert.setTitle("Camera Problem");
							alert.setMessage("There was a problem acquiring picture from camera. Please try again...");
							alert.setButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {	
									alert.dismiss();
								}
							});
							
							alert.show();
						}
						break;
						
					case 1:
						if (data != null && data.getData() != null) {

							Uri uri = data.getData();
							// Gallery picks return a content URI; RotateImage is given the file
							// path stored in its DATA column, while the orientation is still read
							// through the URI.
							String photoPath = getRealPathFromURI(uri);
							Intent i = new Intent(StartScan.this, RotateImage.class);
							i.putExtra("photo", photoPath);
							i.putExtra("fleet_Id", recipient_Id);
							i.putExtra(IntentData.RECIPIENT_ID, recipient_Id);
							i.putExtra("fleet_Name", recipient_Description);
							i.putExtra("recipient_Type", recipient_Type);
							i.putExtra("orientation", getImageOrientation(uri));
							
							startActivity(i);
							finish();
						} else {
							final AlertDialog alert = new AlertDialog.Builder(this).create();
							
							alert.setTitle("Import Problem");
							alert.setMessage("There was a problem importing picture from gallery. Please try again...");
							alert.setButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {	
									alert.dismiss();
								}
							});
							
							alert.show();
						}
						break;
						
				}
			}
			
	}
	
    /**
     * Looks up the DATA column of the first row for the given content URI through the
     * activity-managed query.
     */
    public String getRealPathFromURI(Uri contentUri) {
      String [] proj={MediaStore.Images.Media.DATA};
      Cursor cursor = managedQuery( contentUri,proj,null, null,null);

      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

      cursor.moveToFirst();

      return cursor.getString(column_index);
    }	
	
    
    
	/**
	 * Only the row count of bitmapInfo matters here. When the query fails, the current
	 * acquiredPage value is returned unchanged.
	 */
	private int getAcquiredPages() {
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor cursor = null;
		String query = "SELECT my_Image from bitmapInfo ";
		
		try{
			cursor = db.rawQuery(query, null);
			acquiredPage = cursor.getCount();
		}catch(Exception e){
			System.out.println("dataBase error in getAcquiredPage() " + e.getMessage());
		} finally {
			db.close();
			if(cursor != null) 
				cursor.close();
		}
		
		return acquiredPage;
	}
	
	/**
	 * Ends the whole scan: scheme data, stored pages, field values, temporary files and TabHere.pageIndex
	 * are all reset.
	 */
	private void cleanUp() {
		SchemeHandler.clearData();
		cleanupSqlRecords();
		clearFieldValue();
		DeleteData.cleanUpTempWork();
		TabHere.pageIndex = 0;
	}
	
	/**
	 * Empties the FieldValue store, scheme data and the "Field Values" preferences. commit writes
	 * the cleared preferences synchronously before the next step.
	 */
	private void clearFieldValue() {
		FieldValue.clear();
	
		SchemeHandler.clearData();
		
	    SharedPreferences preferences = getSharedPreferences("Field Values", MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.clear();
	    editor.commit();
	}

	/**
	 * Writes the current time in UTC, formatted as month/day/year hours:minutes:seconds, into the
	 * registerInfo row with id 1. Errors are printed only.
	 */
	private void saveStartTime() {
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String currentTime=sdf.format(new Date());
		
		String update = "UPDATE registerInfo SET scan_start_time='" + currentTime + "'WHERE id = 1";
		try{
			db.execSQL(update);
		}catch(Exception e){
			System.out.println("date base error in saveStartTime() " + e.getMessage());
		}finally{
			db.close();	
		}
	}
	
	/**
	 * Backing out with pages stored always goes through the discard confirmation, so pages are
	 * never dropped without it.
	 */
	@Override
	public void onBackPressed() {
		// if no pages have been acquired, go back to choose a recipient
		if(acquiredPage == 0)
			goBack();
		else
			discardWork();
	}
	
	/**
	 * With pending scheme data, the user must confirm before that data is dropped; otherwise this
	 * returns straight to Scan without touching stored data.
	 */
	private void goBack() {
		// if there is scheme data show message about canceling scheme
		if(SchemeHandler.hasData()) {
			showCancelSchemeAlert();
		} else { // end scan as normal
			Intent i = new Intent(StartScan.this, Scan.class);
			startActivity(i);
			finish();
		}
	}
	
	private void showCancelSchemeAlert() {
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert");
		
		String loadNumberString = "";
		
		if(SchemeHandler.hasLoadNumber()) {
			// For recipient "123" and load "45", the message reads "...for recipient ID 123 (Load
			// 45)?"; without a load number, the bracket part is left out.
			loadNumberString = String.format(" (Load %s)", SchemeHandler.getLoadNumber());
		}

		builder.setMessage(String.format("Are you sure you want to cancel scanning documents for recipient ID %s%s?", SchemeHandler.getRecipientId(), loadNumberString));
		// Not cancelable, so the dialog closes only through Yes or No.
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Yes wipes the whole session before Scan opens with ACTION_VIEW. No only closes
				// the dialog and leaves all data in place.
				StartScan.this.cleanUp();

				Intent intent = new Intent(StartScan.this, Scan.class);
				intent.setAction(Intent.ACTION_VIEW);
				StartScan.this.startActivity(intent);
				StartScan.this.finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * OK runs cleanUp before opening Scan, so Scan starts with no stored pages; Cancel keeps
	 * everything.
	 */
	private void discardWork() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
		alertDialog.setTitle("Alert");
		alertDialog.setMessage("Are you sure you want to discard all pages?");
			
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				cleanUp();
				Intent i = new Intent(StartScan.this, Scan.class);
				startActivity(i);
				alertDialog.dismiss();
				finish();
			}
		});
		
		alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		
		alertDialog.show();
	}
	
	/**
	 * Clears field values and resets the doc type of all stored pages.
	 */
	private void clearFieldAndDocTypeData() {
		FieldValue.clear();
		
	    SharedPreferences preferences = getSharedPreferences("Field Values", MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.clear();
	    editor.commit();
	    
	    // The page rows stay, but each doc_type is reset to 'type' so pages must be classified
	    // again for the new recipient.
	    clearAllDocTypesInDb();
	    TabHere.pageIndex = 0;
	}
	
	private void clearAllDocTypesInDb() {
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String query = "UPDATE  bitmapInfo SET doc_type = 'type' ";
		try {
			db.execSQL(query);
		} catch(Exception e) {
			System.out.println("dataBase not found::::::");
		} finally {
			db.close();
		}
	}
	
	/**
	 * Rebuilds both lists on every call. Columns are matched by name, so their order in the query
	 * does not matter. A row with Is_defualt equal to 1 becomes defaultRecipient, and if several
	 * are flagged the last one in fleet_ID order wins. On an error, the rows read so far remain in
	 * the list.
	 */
	public void getAllRecipients(){
		recipientModels = new ArrayList<RecipientModel>();
		recipientId = new ArrayList<String>();
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor cursor = null;
		String query = "SELECT fleet_ID, recipient_type, Is_defualt, description, id" +
				" from fleetInfo order by fleet_ID";
		
		try{
			cursor = db.rawQuery(query, null);
			int columns = cursor.getColumnCount();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				RecipientModel newRecipient = new RecipientModel();
				for(int i = 0; i < columns; i++){
					if(cursor.getColumnName(i).equals("driver_ID")){}
					if(cursor.getColumnName(i).equals("fleet_ID")){
						newRecipient.setID(cursor.getString(i));
					}
					if(cursor.getColumnName(i).equals("recipient_type")){
						newRecipient.setType(cursor.getString(i));
					}
					if(cursor.getColumnName(i).equals("description")){
						newRecipient.setDescription(cursor.getString(i));
					}
					if(cursor.getColumnName(i).equals("Is_defualt")){
						if(cursor.getInt(i) == 1) {
							defaultRecipient = newRecipient;
						}
					}
				}
				recipientModels.add(newRecipient);
				cursor.moveToNext();		
			}
		}catch(Exception e){
			System.out.println("dataBase error in getAllFleet() " + e.getMessage());
			e.printStackTrace();
			System.out.println("class name is " + e.getClass());
			ConstantInfo.writeLogInfo(e.getMessage() + "::: dataBase error in getAllFleet() :::" + e.getCause());
			
		}finally{
			db.close();
			if(cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Linear search by id; an empty list returns null.
	 */
	private RecipientModel getRecipientModel(String recipient_id) {
		RecipientModel rm = null;
		
		for(int i = 0; i < recipientModels.size(); i++) {
			rm = recipientModels.get(i);
			
			if(rm.getID().equals(recipient_id))
				break;
		}
		
		// rm is the last recipient looked at, so it is returned only when it matched.
		return (rm != null && rm.getID().equals(recipient_id)) ? rm : null;
	}
	
	private void checkSchemeRequest() {
		// The scheme recipient id is applied only when it is present and found among the loaded
		// recipients; an unknown id clears the scheme data.
		if(SchemeHandler.hasRecipient()) {
			String recipientId = SchemeHandler.getRecipientId();
			
			if(recipientId != null)
				if(!assignRecipient(recipientId))
					SchemeHandler.clearData();
		}
	}
}
