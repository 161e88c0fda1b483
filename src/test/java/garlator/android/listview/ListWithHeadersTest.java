/*
 * Checks that ListWithHeaders sorts the items from getItemsContainer into sections under
 * first-letter headers: four unordered names become A, Ann, B, Bea, Bob, P, Paul. Headers cannot
 * be clicked, share one view type, and count in the adapter's positions.
 */
package garlator.android.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListWithHeadersTest {

	public static class ContactsActivity extends ListWithHeaders {
		@Override
		protected ListItemContainer getItemsContainer() {
			ListItemContainer<SimpleListItem> contacts = new ListItemContainer<SimpleListItem>();
			// The names are given out of order, so the order shown proves the sorting.
			for (String name : new String[] { "Paul", "Bob", "Ann", "Bea" }) {
				contacts.addData(new SimpleListItem(name));
			}
			return contacts;
		}
	}

	@Test
	public void showsEachSectionHeaderInOrderAboveItsRows() {
		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();

		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			shown.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		assertEquals(List.of("A", "Ann", "B", "Bea", "Bob", "P", "Paul"), shown);

		assertFalse(adapter.isEnabled(0));
		assertTrue(adapter.isEnabled(1));
		// One type for the headers, then one per ArrayAdapter section.
		assertEquals(4, adapter.getViewTypeCount());
		assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(2));
		// Position 4 counts the headers at 0 and 2: A, Ann, B, Bea, Bob.
		assertEquals("Bob", adapter.getItem(4).toString());
	}
}
