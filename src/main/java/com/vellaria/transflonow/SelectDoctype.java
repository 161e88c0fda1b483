/*
 * Lists the document types of the class in FieldValue.doc_class_id, sorted by display_order,
 * showing a name and a description for each. Tapping a row sets TabHere.docTypeSelected, starts
 * TabHere with the flag and type extras, and finishes this screen.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectDoctype extends MotionAwareActivity {
	/**
	 * Kept parallel to description: index i of each list comes from the same database row, which
	 * getView relies on.
	 */
	private ArrayList<String> name;
	private ArrayList<String> description;
	private ArrayAdapter<String> adapter;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_doctype);
        name = new ArrayList<String>();
        description = new ArrayList<String>();
        getFieldData();
        final ListView lv = (ListView)findViewById(R.id.fleet_list);
        // The adapter is backed by name only, which sets the row count; getView reads description
        // by the same position.
        adapter = new ListArrayAdapter(this, R.layout.doc_type_row, name);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(SelectDoctype.this, TabHere.class);
				i.putExtra("flag", "fromSelectDoctype");
				TabHere.docTypeSelected = name.get(position);
				i.putExtra("type", name.get(position));
				startActivity(i);
				finish();
			}
		});
    }
    
    private class ListArrayAdapter extends ArrayAdapter<String>{
		public ListArrayAdapter(Context context, int textViewResourceId,
				ArrayList<String> al) {
			super(context, textViewResourceId, al);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not used.
			View row = getLayoutInflater().inflate(R.layout.doc_type_row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.title);
			label.setText(name.get(position));
			
			TextView sub_label = (TextView)row.findViewById(R.id.subtitle);
			sub_label.setText(description.get(position));
			return row;
		}
	}
    
    private void getFieldData(){
		Cursor cursor = null;
		SQLiteDatabase db = openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String query = "SELECT name, description from doc_type where doc_class_id = ? order by display_order";
		try {					
			// The class id is passed as a bound string argument rather than written into the SQL
			// text.
			cursor = db.rawQuery(query, new String[]{""+FieldValue.doc_class_id});
			cursor.moveToFirst();								
			while (cursor.isAfterLast() == false){
				// Columns are matched by name, and a null description is still added, so both
				// lists grow by one per row.
				for(int i=0;i<cursor.getColumnCount();i++){
					if(cursor.getColumnName(i).equals("name")){
						name.add(cursor.getString(i));
					}
					if(cursor.getColumnName(i).equals("description")){
						description.add(cursor.getString(i));
					}
				}
				cursor.moveToNext();
			}				
		} catch (Exception e) {
			System.out.println("dataBase not found::::::");
		}finally{
			db.close();					
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
