/*
 * Sortable list items, each naming the header of its section.
 */
package garlator.android.listview;

@SuppressWarnings("unchecked")
public interface ListItem extends Comparable {

	int compareTo(Object object);
	
	String getHeaderLabel();
	
}
