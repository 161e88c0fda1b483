/*
 * Confirmation screen shown after a submission. It displays the number passed as the "confNumber"
 * extra and offers a way back to Scan. When SchemeHandler reports the LoadTrack source, it also
 * offers a link into that app. cleanUp wipes the finished session (scheme data, every bitmapInfo
 * row, field values in memory and in preferences, temp work) and resets TabHere.pageIndex. It runs
 * when the screen is created and again on each way out.
 */
package com.vellaria.transflonow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mellaren.metadata.DeleteData;

public class SuccessfullySubmit extends Activity{

	private int width;
	private String confNum;
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.successfully_submit);

		width = getWindowManager().getDefaultDisplay().getWidth();
		TextView confirmNum = (TextView)findViewById(R.id.confirmNumber);
		if(getIntent().getExtras()!=null){
			confNum = getIntent().getStringExtra("confNumber");
			confirmNum.setText(confNum);
		}		
		Button mainMenu = (Button) findViewById(R.id.mainMenuButon);
		// Three quarters of the screen width, e.g. 720 px gives 720 - 180 = 540.
		mainMenu.setWidth(width-width/4);
		mainMenu.setFocusableInTouchMode(true);
		mainMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SuccessfullySubmit.this,Scan.class);
				i.putExtra("caller", "SuccessfullySubmit");
				// CLEAR_TOP finishes any activities above an existing Scan instance, so the
				// finished flow's screens don't stay on the stack.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				cleanUp();
				startActivity(i);
				finish();
				
			}
		});

		Button gotoLoadTrack	=	(Button) findViewById(R.id.gotoLoadTrack);
		gotoLoadTrack.setWidth(width-width/4);
		gotoLoadTrack.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		       Intent intent = new Intent();
		       intent.setAction(Intent.ACTION_VIEW);
		       // NEW_TASK with ACTION_VIEW lets whichever app handles this URI scheme open in its
		       // own task.
		       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       intent.setData(Uri.parse("ttapp://"));
		       startActivity(intent);
			}
		});
		if(SchemeHandler.isSourceAppLoadTrack()){
			gotoLoadTrack.setVisibility(Button.VISIBLE);
		}else{
			// INVISIBLE, not GONE, so the button keeps its space in the layout.
			gotoLoadTrack.setVisibility(Button.INVISIBLE);
		}
				
		cleanUp();
	}

	
	@Override
	public void onBackPressed(){
		
		Intent i = new Intent(SuccessfullySubmit.this, Scan.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		cleanUp();
		startActivity(i);			
		finish();
		super.onBackPressed();
	}

	private void deleteBitmap(){			

		Cursor cursor	=	null;
		SQLiteDatabase publicDataBase	=	openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY , null);	

		String bitMapTable	=	"DELETE from bitmapInfo ";

		try{  		
			publicDataBase.execSQL(bitMapTable);
		}catch(Exception e){	
			System.out.println("dataBase not found:8");
		}finally{
			publicDataBase.close();
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
	private void clearFieldValue() {
		FieldValue.clear();
		SharedPreferences preferences = getSharedPreferences("Field Values", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	private void cleanUp(){
		SchemeHandler.clearData();
		deleteBitmap();
		clearFieldValue();
		DeleteData.cleanUpTempWork();				
		// pageIndex is static and shared with TabHere; setting it to zero makes the next review
		// start at page 1.
		TabHere.pageIndex	=	0;
	}
	
}
