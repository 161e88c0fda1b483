/*
 * List item that sorts by name and files itself under its name's first character.
 */
package garlator.android.listview;

@SuppressWarnings("unchecked")
public class SimpleListItem implements ListItem {

	private String name;
	
	public SimpleListItem(String aName) {
		name = aName;
	}
	
	public int compareTo(Object another) {
		// Comparing with any other ListItem implementation throws ClassCastException.
		String otherName = ((SimpleListItem)another).getName();
		return getName().compareTo(otherName);
	}

	public String getName() {
		return name;
	}
	
	public String toString() {
		return name;
	}

	public String getHeaderLabel() {
		// "Bob" gives header "B"; an empty name throws StringIndexOutOfBoundsException.
		return Character.toString(name.charAt(0));
	}
	
}
