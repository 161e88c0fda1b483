package garlator.android.listview;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import garlator.android.R;
import garlator.android.widget.adapters.SeparatedListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * A list activity that groups its items into sections under header labels.
 * 
 */
public abstract class ListWithHeaders extends ListActivity {
	
	/** Called when the activity is first created. */
	@SuppressWarnings("unchecked") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs inside onCreate, so a subclass must be able to return its container before any
		// code that follows its own super.onCreate call.
		Map<String, ArrayList<ListItem>> sortedItems = getItemsContainer().getSortedData();
		SeparatedListAdapter adapter = makeAdapter(sortedItems);
		setListAdapter(adapter);
	}
	
	protected abstract ListItemContainer getItemsContainer();
	
	@SuppressWarnings("unchecked")
	public <T extends ListItem> SeparatedListAdapter makeAdapter(Map<String, ArrayList<T>> sortedObjects) {
		Iterator<Map.Entry<String, ArrayList<T>>> it = sortedObjects.entrySet().iterator();
		SeparatedListAdapter adapter = new SeparatedListAdapter(this);
		ArrayList<T> section;
		String label;
		while (it.hasNext()) {
			Map.Entry<String, ArrayList<T>> entry = it.next();
			section = entry.getValue();
			label = entry.getKey();
			adapter.addSection(label, new ArrayAdapter<T>(this, getListItemLayoutID(), section));
		}
		return adapter;
	}

	/**
	 * The row layout, whose root must be a TextView. Override this to use an alternate layout.
	 * @return the library's list_item layout by default
	 */
	protected int getListItemLayoutID() {
		return R.layout.list_item;
	}
	
}
