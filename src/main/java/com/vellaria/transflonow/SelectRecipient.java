/*
 * Shows the recipients stored in the local fleetInfo table and opens StartScan for the one tapped.
 * getAllFleet fills three parallel lists, one entry per column hit per row, and onCreate tags the
 * default entry before handing the names to the adapter; the adapter and click handler both index
 * these lists by list position.
 */
package com.vellaria.transflonow;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class SelectRecipient extends MotionAwareActivity {

	private ArrayList<String> fleetNames;
	private ArrayList<String> fleetId;
	/**
	 * One "true" or "false" per row; any stored value other than exactly "true" is recorded as
	 * "false".
	 */
	private ArrayList<String> is_default;
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_fleet);

		fleetNames = new ArrayList<String>(); 
		fleetId = new ArrayList<String>(); 
		is_default = new ArrayList<String>(); 
		// Must run before the default lookup and adapter setup below, since both read the filled
		// lists.
		getAllFleet();

		ImageView back = (ImageView) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectRecipient.this.finish();
			}
		});

		ListView lv = (ListView) findViewById(R.id.fleet_list);
		// indexOf returns the first match, so only one row gets the suffix; for example,
		// is_default ["false","true"] gives 1 and turns a second name "North" into "North
		// (default)".
		int defaultIndex = is_default.indexOf("true");
		if(defaultIndex>-1){
			System.out.println("index of the true::::"+defaultIndex);
			fleetNames.set(defaultIndex, fleetNames.get(defaultIndex)+" (default)");
		}

		adapter = new ListArrayAdapter(this, R.layout.fleet_row, fleetNames);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				Intent in = new Intent(SelectRecipient.this, StartScan.class);
				ConstantInfo.writeLogInfo("\n"+new Date().toGMTString()+" Selected FleetID: "+fleetId.get(position));
				in.putExtra("fleet_Id", fleetId.get(position));
				in.putExtra(IntentData.RECIPIENT_ID, fleetId.get(position));
				// This name carries the " (default)" suffix when the default row was chosen.
				in.putExtra("fleet_Name", fleetNames.get(position));
				startActivity(in);
				// Closing here means pressing back in StartScan skips this list.
				finish();
			}
		});
	}

	private void getAllFleet() {
		SQLiteDatabase db = this.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String query = "SELECT * from fleetInfo ";
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(query, null);

			cursor.moveToFirst();
			// Columns are matched by name, so a row lacking one of them adds nothing to that
			// column's list.
			while (cursor.isAfterLast() == false) {
				for(int i=0; i<cursor.getColumnCount(); i++){
					if(cursor.getColumnName(i).equals("description")){
						fleetNames.add(cursor.getString(i));
						System.out.println(cursor.getString(i));
					}
					if(cursor.getColumnName(i).equals("fleet_ID")){
						fleetId.add(cursor.getString(i));
					}
					if(cursor.getColumnName(i).equals("Is_defualt")){
						if("true".equals(cursor.getString(i))){
							is_default.add("true");
						}else{
							is_default.add("false");
						}
					}
				}
				cursor.moveToNext();
			} 
		}catch(Exception e){
			System.out.println("dataBase not found::::::");
		}finally{
			db.close();
			if(cursor != null){
				cursor.close();
			}
		}
	}

	private class ListArrayAdapter extends ArrayAdapter<String> {
		public ListArrayAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Create a new View
			View view = getLayoutInflater().inflate(R.layout.fleet_row, parent, false);

			// Hide the edit/delete options.
			ImageView edit_delete = (ImageView)view.findViewById(R.id.edit_delete);
			edit_delete.setVisibility(View.INVISIBLE);
			TextView tv = (TextView) view.findViewById(R.id.title);
			// fleetNames is the same list passed to the super constructor, so position indexes the
			// displayed items.
			tv.setText(fleetNames.get(position));
			return view;
		}
	}
}
