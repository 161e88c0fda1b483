/*
 * Shows a screen whose button and settings icon both open RegisterInfo and finish this activity,
 * so going back does not return here.
 */
package com.vellaria.transflonow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

public class EditRegistration extends MotionAwareActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_registeration);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		Button edit_reg = (Button) findViewById(R.id.edit_reg_Button);
		// Three quarters of the screen width; for example, 480 px gives 360.
		edit_reg.setWidth(width - width / 4);
		edit_reg.setFocusableInTouchMode(true);
		edit_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				Intent i = new Intent(EditRegistration.this, RegisterInfo.class);
				EditRegistration.this.startActivity(i);
				EditRegistration.this.finish();

			}
		});
	
		ImageView setting = (ImageView) findViewById(R.id.settingButton);
		setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Same action as the edit button: open RegisterInfo and close this screen.
				Intent i = new Intent(EditRegistration.this, RegisterInfo.class);
				EditRegistration.this.startActivity(i);
				EditRegistration.this.finish();

			}
		});
		
	}


}
