package garlator.android.listview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * An object for managing and sorting ArrayLists of ListItems
 *
 * @param <ListItemType> - must implement ListItem
 */
public class ListItemContainer<ListItemType extends ListItem> {

	ArrayList<ListItemType> listItems;
	
	public ListItemContainer() {
		listItems = new ArrayList<ListItemType>();
	}
	
	public void addData(ListItemType anItem) {
		listItems.add(anItem);
		// Re-sorting on every add keeps the list ordered, which getSortedData relies on to find
		// each header's items side by side.
		Collections.sort(listItems);
	}
	
	/**
	 * Groups consecutive items by header label, in sorted order, and an empty container gives an
	 * empty map. For example, sorted Ann, Bea, Bob give {"A": [Ann], "B": [Bea, Bob]}.
	 */
	public Map<String, ArrayList<ListItemType>> getSortedData() {
		Map<String, ArrayList<ListItemType>> results = new LinkedHashMap<String, ArrayList<ListItemType>>();
		ArrayList<ListItemType> sectionItems = null;
		String currentHeaderLabel = null;
		for (ListItemType anItem : listItems) {
			// A label that shows up again after another label gets a new list, and put replaces
			// its earlier section.
			if (!anItem.getHeaderLabel().equals(currentHeaderLabel)) {
				sectionItems = new ArrayList<ListItemType>();
				currentHeaderLabel = anItem.getHeaderLabel();
				results.put(currentHeaderLabel, sectionItems);
			}
			sectionItems.add(anItem);
		}
		return results;
	}
	
}
