/*
 * Wires the settings screen in onCreate. Each checkbox starts from Util's reading of appSettings
 * and writes its new state back when toggled: the camera choice through Util.updateCameraConfig,
 * border detection through updateAutoBorderDetectionDisabled. The three buttons each open a
 * screen, two of them with marker extras that change how that screen behaves.
 */
package com.vellaria.transflonow;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Settings reached from Scan's settings icon: the camera app and border detection choices that
 * Util reads from appSettings, the app's version, and the ways to edit the registration, read the
 * quick tips and view the licence again.
 */
public class Setting extends MotionAwareActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		// Used below to make each button three quarters of the screen wide; for example, 480
		// pixels gives 360.
		int width = getWindowManager().getDefaultDisplay().getWidth();

		ImageView back = (ImageView) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Setting.this.finish();
			}
		});

		// Stays empty if the package lookup fails.
		String version = "";
		try {
			PackageManager manager = getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			System.out.println("error in finding version of application ");
		}
		TextView versionView = (TextView) findViewById(R.id.version);
		versionView.setText("Version " + version);

		CheckBox externalCamera = (CheckBox) findViewById(R.id.useExternalCameraApp);
		// The state is set before the listener is attached, so showing the screen writes nothing.
		externalCamera.setChecked(Util.isConfiguredToUseExternalCamera());
		externalCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Opened and closed on the UI thread for each toggle. An exception from
				// updateCameraConfig is not caught here, unlike the border detection write.
				SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
				try {
					Util.updateCameraConfig(db, isChecked);
				} finally {
					db.close();
				}
			}
		});

		CheckBox borderDetectionOff = (CheckBox) findViewById(R.id.autoBorderDetection);
		// Checked means detection is off, the opposite sense of the view's id.
		borderDetectionOff.setChecked(Util.isAutoBorderDetectionDisabled());
		borderDetectionOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateAutoBorderDetectionDisabled(isChecked);
			}
		});

		Button editRegistration = (Button) findViewById(R.id.editregistration);
		editRegistration.setWidth(width - width / 4);
		editRegistration.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(Setting.this, EditRegistration.class));
			}
		});

		Button quickTips = (Button) findViewById(R.id.quicktips);
		quickTips.setWidth(width - width / 4);
		quickTips.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// With "name", QuickTips' Done comes back here.
				Intent qtips = new Intent(Setting.this, QuickTips.class);
				qtips.putExtra("name", "name");
				startActivity(qtips);
			}
		});

		Button licence = (Button) findViewById(R.id.view);
		licence.setWidth(width - width / 4);
		licence.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// With "flag", the licence is only viewed again.
				Intent i = new Intent(Setting.this, LicenceAgreement.class);
				i.putExtra("flag", "flag");
				startActivity(i);
			}
		});
	}

	/**
	 * Replaces the autoBorderDetectionDisabled row of appSettings with CHECKED or UNCHECKED.
	 */
	private void updateAutoBorderDetectionDisabled(boolean disabled) {
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try {
			// Delete then insert keeps at most one row per name. The two steps run outside a
			// transaction, so a failed insert leaves no row.
			db.delete("appSettings", "name = ?", new String[]{ConstantInfo.AUTO_BORDER_DETECTION_DISABLED_SETTING_NAME});
			ContentValues value = new ContentValues();
			value.put("name", ConstantInfo.AUTO_BORDER_DETECTION_DISABLED_SETTING_NAME);
			// Example: ticking the box stores CHECKED, and clearing it stores UNCHECKED.
			value.put("value", disabled ? ConstantInfo.CHECKED : ConstantInfo.UNCHECKED);
			db.insert("appSettings", null, value);
		} catch (Exception e) {
			System.out.println("Error in updateAutoBorderDetectionDisabled " + e.getMessage());
		} finally {
			db.close();
		}
	}
}
