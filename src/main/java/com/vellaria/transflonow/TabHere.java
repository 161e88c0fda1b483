/*
 * Steps through scanned pages stored as 1.jpg, 2.jpg and so on in the app's ready folder, one page
 * per activity instance, showing each in a zoom view and letting the user set its document type
 * through SelectDoctype. The static pageIndex is the shared cursor: Continue starts a new instance
 * and advances it, and back steps it down. Each page's type is kept in FieldValue.docTypeList at
 * pageIndex and in the bitmapInfo row whose id is pageIndex + 1. On the last page, Continue opens
 * SendOrDiscard with the fleet details.
 */
package com.vellaria.transflonow;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.util.ImageLoader;
import com.vellaria.zoom.ImageZoomView;
import com.vellaria.zoom.ZoomState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

public class TabHere extends MotionAwareActivity{
	private ZoomState mZoomState;
	private ImageZoomView mZoomView;
	private Bitmap bitmap;
	/**
	 * Zero-based and static, so every stacked instance and other screens see the same page; the
	 * file shown is pageIndex + 1.
	 */
	public static int pageIndex;
	private Button tabButton;
	/**
	 * Type of the shown page; the literal "type" counts as not chosen.
	 */
	private String docType;
	private String fromWhere;
	private int width;
	private double lat = 27.94653;	
	private double lng = 82.459269;	
	private String driverId;
	private String email;
	private int totalImage;
	public static String docTypeSelected;
	/**
	 * Static so fleet details from the intent that carried them stay available to later page
	 * instances, whose intents omit them.
	 */
	private static String fleet_Id;
	private static String fleet_Name;
	private static String recipient_Type;
	/**
	 * Joins each key and value in the summary entries built on the last page.
	 */
	private String spliter = "tranfloNow Splitter";
	/**
	 * doc_type of each bitmapInfo row, in query order; reloaded on create and on resume.
	 */
	private ArrayList<String> storedDocType;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		System.out.println("ENTERED TAB HERE ON CREATE");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_here);
		getDocTypeForImages();
		width = getWindowManager().getDefaultDisplay().getWidth();
		if(getIntent().getExtras()!=null){	

			// Fleet fields are replaced only when the intent carries fleet_Name; otherwise earlier
			// values remain.
			if(getIntent().getStringExtra("fleet_Name") != null){				
				fleet_Id = getIntent().getStringExtra("fleet_Id");				
				fleet_Name = getIntent().getStringExtra("fleet_Name");
				recipient_Type = getIntent().getStringExtra("recipient_Type"); 
			}

			// With a "namefrom" extra the first saved type is used; without it the type comes from
			// the "type" extra and may be null.
			fromWhere = getIntent().getStringExtra("namefrom");
			if(fromWhere!=null){
				if(storedDocType != null){					
					docType = FieldValue.docTypeList.get(0);
				}else{
					docType = storedDocType.get(0);
				}
			}else{
				docType = getIntent().getExtras().getString("type");  
			}
		}		

		// The page count must be known before the label is set, e.g. pageIndex = 2 with 5 files shows
		// "Page 3 of 5".
		totalImages();
		getImage(pageIndex);

		TextView pageNumber = (TextView)findViewById(R.id.pageNumber);
		pageNumber.setText("Page "+ (pageIndex+1) +" of "+ totalImage);

		ImageView back	=	(ImageView)findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();				
			}
		});

		tabButton= (Button) findViewById(R.id.tap_here_Button);
		tabButton.setFocusableInTouchMode(true);
		tabButton.setWidth(width-width/4);
		tabButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(TabHere.this, SelectDoctype.class);	
				// The bitmap is freed before leaving; onResume reloads it when this screen
				// returns.
				bitmap.recycle();
				startActivity(i);			
			}
		});

		Button conti = (Button)findViewById(R.id.continueButton);
		conti.setWidth(width-width/4);
		conti.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {					

				// Pages before the last go forward, e.g. with 5 images pageIndex 0 to 3 open the
				// next page and 4 takes the final branch.
				if(pageIndex < totalImage-1){				


					if(docType!=null){			
						// A page visited before already has its entry, which is replaced.
						if(pageIndex < FieldValue.docTypeList.size())
							FieldValue.docTypeList.set(pageIndex, docType);
						else
							FieldValue.docTypeList.add(pageIndex, docType);
						// bitmapInfo ids are one-based, so pageIndex 2 updates row 3.
						updatebitmapInfo(pageIndex+1, docType);		
					}
					if(docType != null) {

						Intent i = new Intent (TabHere.this, TabHere.class);
						i.putExtra("flag", "");

						// The next page's saved type is passed along unless it is the "type"
						// placeholder.
						if(storedDocType.get(TabHere.pageIndex + 1) != null && ! storedDocType.get(TabHere.pageIndex + 1).equals("type")){
							i.putExtra("type",storedDocType.get(TabHere.pageIndex + 1));
						}

						startActivity(i);
						// The new instance's onCreate runs after this handler returns, so it reads
						// the advanced index.
						TabHere.pageIndex++;						
						bitmap.recycle();
					}			
				}else{		

					if(pageIndex < FieldValue.docTypeList.size())
						FieldValue.docTypeList.set(pageIndex, docType);
					else
						FieldValue.docTypeList.add(pageIndex, docType);

					selectEmail();
					selectDriverId();	
					updatebitmapInfo(pageIndex+1, docType);


					// Each entry is key + spliter + value, e.g. "PageCount", the splitter, then
					// "5".
					Vector<String> table = new Vector<String>();	
					// Random UUID with hyphens removed, leaving 32 hex characters.
					table.add("TransactionId"+spliter+ UUID.randomUUID().toString().replaceAll("-", ""));	
					table.add("FleetId"+spliter+ fleet_Id);		
					table.add("DriverId"+spliter+driverId);		
					table.add("PageCount"+spliter+ String.valueOf(totalImage));
					// Start time comes from registerInfo row 1; if it can't be read, the text
					// "null" precedes " GMT".
					table.add("StartDateTime"+spliter+ getStartTime()+" GMT");
					SimpleDateFormat sdf	=	new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					// Completion time is formatted in UTC as month/day/year and 24-hour time.
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					table.add("CompletionDateTime"+spliter+ sdf.format(new Date())+" GMT");

					// If the package lookup fails, the version stays empty.
					String version = "";
					try {
						PackageManager manager = TabHere.this.getApplicationContext().getPackageManager();
						PackageInfo info = manager.getPackageInfo(TabHere.this.getApplicationContext().getPackageName(), 0);
						version = info.versionName;
					} catch (Exception e) {
					}
					table.add("SoftwareVersion"+spliter+version);
					Intent i = new Intent(TabHere.this, SendOrDiscard.class);
					i.putExtra("fleet_Id", fleet_Id);
					// The fleet id is sent both as fleet_Id and as the recipient id.
					i.putExtra(IntentData.RECIPIENT_ID, fleet_Id);
					i.putExtra("fleet_Name", fleet_Name);
					i.putExtra("recipient_Type", recipient_Type);
					startActivity(i);		
					bitmap.recycle();

				}

			}
		});
		// Continue stays hidden until a type is known for this page.
		conti.setVisibility(Button.INVISIBLE);		

		// Without a type extra, the saved type for this page is used, unless the first saved entry
		// is the placeholder.
		if((docType==null)&&(storedDocType.size()>0)&&(!storedDocType.get(0).equals("type"))) {
			docType = storedDocType.get(pageIndex);
		}
		if((docType!=null)||(fromWhere!=null)){
			if(!docType.equals("type")){
				tabButton.setText("Tap here to change");
				conti.setVisibility(Button.VISIBLE);		
				tabButton.setFocusableInTouchMode(false);
				conti.setFocusableInTouchMode(true);
				TextView docTypeText = (TextView)findViewById(R.id.docType);
				docTypeText.setText("Doc Type:"+docType);		 		
			}
		}

		mZoomView	=	(ImageZoomView)findViewById(R.id.page);

		// Pan 0.5 on both axes centres the image at zoom 1; notifyObservers lets the view redraw
		// with this state.
		mZoomState = new ZoomState();		
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomView.setZoomState(mZoomState);
		mZoomState.setZoom(1f);		
		mZoomState.notifyObservers();
		mZoomView.setImage(bitmap);

	}

	/**
	 * Writes the type into the bitmapInfo row with this id; a null type writes nothing, and
	 * database errors are only printed.
	 */
	private void updatebitmapInfo(int id, String doc_type) {

		System.out.println("doc_type====="+doc_type);

		if(doc_type != null) {

			SQLiteDatabase publicDataBase = openOrCreateDatabase(ConstantInfo.databaseName,	SQLiteDatabase.CREATE_IF_NECESSARY, null);

			ContentValues docTypeValues = new ContentValues();
			docTypeValues.put("doc_type", doc_type);

			try {
				publicDataBase.update("bitmapInfo", docTypeValues, "id = ?", new String[] { String.valueOf(id) });
			}catch(Exception e){
				System.out.println("dataBase not found::::::");
			}finally{
				publicDataBase.close();				
			}
		}		
	}


	@Override
	protected void onResume(){
		// Only a recycled bitmap is reloaded, since leaving through this screen's buttons or back
		// recycles it. Types are reread so rows written while the screen was hidden are seen.
		if (bitmap.isRecycled()) {				
			System.out.println("i is  ::::::::"+pageIndex);
			getImage(TabHere.pageIndex);
			mZoomView.setImage(bitmap);
		}
		getDocTypeForImages();

		super.onResume();
	}

	@Override
	public void onBackPressed(){

		goBack();
	}

	private void getDocTypeForImages(){

		// A fresh list on each call keeps earlier results from piling up; the query has one
		// column, so there is one entry per row.
		storedDocType = new ArrayList<String>();

		Cursor cursor	=	null;
		SQLiteDatabase publicDataBase	=	openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY , null);	

		String bitMapTable	=	"SELECT doc_type from bitmapInfo";

		try{  		
			cursor	=	publicDataBase.rawQuery(bitMapTable, null);
			int columns	=	cursor.getColumnCount();
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and the list stays empty.
			cursor.moveToFirst();
			while(cursor.isAfterLast()==false){	
				for(int i=0;i<columns;i++){	
					storedDocType.add(cursor.getString(i));
				}
				cursor.moveToNext();
			}

		}catch(Exception e){	
			System.out.println("dataBase not found::::::");
		}finally{
			publicDataBase.close();
			if(cursor!=null){
				cursor.close();
			}
		}

	}

	private void getImage(int i) {

		try {
			System.out.println("image to select in getImage:::::"+i);
			// Files are one-based: index 0 loads ready/1.jpg. If loading throws, bitmap keeps its
			// previous value.
			int imageCounter = i + 1;
			String imageName = Util.getAppPath()+"/ready/"+imageCounter+".jpg";

			File readyFile = new File(imageName);

	          Uri imageUri = Uri.fromFile(readyFile);

	          bitmap = ImageLoader.loadFromUri(this, imageUri.toString(), 2048, 2048);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	

	}

	private void totalImages(){
		String SD_CARD_PATH = Util.getAppPath().getPath();	
		File readyFolder = new File(SD_CARD_PATH+"/ready");

		File [] images = readyFolder.listFiles();
		// Every entry in the folder counts as a page; this total drives the page label and the
		// last-page test.
		totalImage	= images.length;

	}

	/**
	 * Walks all personInfo rows; the email of the last row is kept.
	 */
	private void selectEmail(){

		Cursor cursor	=	null;
		SQLiteDatabase publicDataBase	=	openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY , null);	

		String selectTable	=	"SELECT email , password from personInfo";

		try{  		
			cursor	=	publicDataBase.rawQuery(selectTable, null);
			int columns	=	cursor.getColumnCount();
			cursor.moveToFirst();
			while(cursor.isAfterLast()==false){	
				for(int i=0;i<columns;i++){
					if((cursor.getColumnName(i).equals("email"))){
						email	=	cursor.getString(i);
					}
				}
				cursor.moveToNext();
			}

		}catch(Exception e){	
			System.out.println("dataBase not found::::::");
		}finally{
			publicDataBase.close();
			if(cursor!=null){
				cursor.close();
			}
		}
	}

	private void selectDriverId(){

		Cursor cursor	=	null;
		SQLiteDatabase publicDataBase	=	openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY , null);	

		String selectTable	=	"SELECT driver_ID from fleetInfo where fleet_ID = ?";

		try{  	
			// The bound fleet_Id selects the rows. The last match sets driverId, and with no match
			// driverId keeps its earlier value.
			cursor = publicDataBase.rawQuery(selectTable, new String[] { fleet_Id });	

			cursor.moveToFirst();
			while(cursor.isAfterLast()==false){	

				driverId	=	cursor.getString(0);				

				cursor.moveToNext();
			}

		}catch(Exception e){	
			e.printStackTrace();

			System.out.println("dataBase not found in driverid");
		}finally{
			publicDataBase.close();
			if(cursor!=null){
				cursor.close();
			}
		}

	}

	/**
	 * Returns scan_start_time from registerInfo row 1, or null when there is no row or the query
	 * fails; the finally block closes the database before the value reaches the caller.
	 */
	private String getStartTime() {
		Cursor cursor = null;
		SQLiteDatabase publicDataBase = openOrCreateDatabase(
				ConstantInfo.databaseName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		String selectTable = "SELECT scan_start_time from registerInfo where id = 1";

		try {
			cursor = publicDataBase.rawQuery(selectTable, null);
			int columns = cursor.getColumnCount();
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				for (int i = 0; i < columns; i++) {
					String startTime = cursor.getString(i);
					System.out.println("is registered or not:::;" + startTime);
					return startTime;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			System.out.println("dataBase not found::::::");
		} finally {
			publicDataBase.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Saves this page's type before leaving. Unless this screen was opened by SelectDoctype (the
	 * same page's earlier screen lies beneath it) or is the first page, the index steps back to the
	 * previous page.
	 */
	private void goBack() {
		bitmap.recycle();
		if(docType!=null) {
			updatebitmapInfo(pageIndex+1, docType);

		}
		// Comparing from the constant side means a missing flag extra reads as not from
		// SelectDoctype instead of throwing.
		if(!"fromSelectDoctype".equals(getIntent().getStringExtra("flag")) && pageIndex > 0){

			pageIndex--;
		}
		finish();
		System.gc();
	}

}
