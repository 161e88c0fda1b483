package garlator.android.widget.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import garlator.android.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlphabetizedIndexedArrayAdapterTest {

	@Test
	public void indexesSortedItemsByFirstLetterAndShowsTheirLabels() {
		AlphabetizedIndexedArrayAdapter<String> adapter = new AlphabetizedIndexedArrayAdapter<String>(
				RuntimeEnvironment.getApplication(), R.layout.list_item, R.id.list_item_title,
				Arrays.asList("apple", "Avocado", "cherry", "Date", "dill"));
		adapter.setLabeler(item -> item.toUpperCase());

		// Sections are " ", "A".."Z": "C" is 3, "D" is 4.
		assertEquals(2, adapter.getPositionForSection(3));
		assertEquals(3, adapter.getPositionForSection(4));
		// No "B": the position of the first item after it.
		assertEquals(2, adapter.getPositionForSection(2));
		// Past every item.
		assertEquals(5, adapter.getPositionForSection(26));
		assertEquals(4, adapter.getSectionForPosition(4));

		TextView row = (TextView) adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("AVOCADO", row.getText().toString());
	}

	@Test
	public void sectionPositionsFollowNewItemsAndANewLabeler() {
		AlphabetizedIndexedArrayAdapter<String> adapter = new AlphabetizedIndexedArrayAdapter<String>(
				RuntimeEnvironment.getApplication(), R.layout.list_item, R.id.list_item_title,
				new ArrayList<String>(Arrays.asList("Ann Baker", "Cid Dunn")));
		assertEquals(1, adapter.getPositionForSection(3));

		adapter.getDelegate().insert("Bea Cole", 1);
		assertEquals(2, adapter.getPositionForSection(3));

		// By surname the items read Baker, Cole, Dunn.
		adapter.setLabeler(item -> item.substring(item.indexOf(' ') + 1));
		assertEquals(1, adapter.getPositionForSection(3));
	}
}
