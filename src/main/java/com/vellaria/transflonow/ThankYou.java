/*
 * Screen with a single Next button, three quarters of the screen wide, that opens QuickTips; back
 * is ignored, so the user can only move forward.
 */
package com.vellaria.transflonow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ThankYou extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.thanku);		
		int width = getWindowManager().getDefaultDisplay().getWidth();

		Button next = (Button)findViewById(R.id.nextButton);
		next.setWidth(width-width/4);
		next.setFocusableInTouchMode(true);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This screen is not finished, so it stays beneath QuickTips.
				Intent i = new Intent(ThankYou.this, QuickTips.class);
				startActivity(i);

			}
		});
	}
	
	@Override
	public void onBackPressed(){
		
		// Back press disabled
		
		//only forward
	}
}
