/*
 * Gives the base class's alphabetized, section-indexed list behaviour to items held in a plain
 * ArrayAdapter. That delegate stores the items and inflates each row. Every constructor passes its
 * arguments unchanged to the matching ArrayAdapter constructor and records textViewResourceId as
 * the label view ID. After the delegate binds a row, the base class writes the item's
 * alphabetizing label into that view.
 */
package garlator.android.widget.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class AlphabetizedIndexedArrayAdapter<ItemType> extends AlphabetizedIndexedListAdapter<ItemType> {

  /**
   * The ID the base class looks up in each row. It is textViewResourceId from whichever
   * constructor ran, and NO_EXPLICIT_LABEL_VIEW (0) would make the row view itself the label.
   */
  private int labelViewID;
  private ArrayAdapter<ItemType> delegate;

  public AlphabetizedIndexedArrayAdapter(Context context, int textViewResourceId) {
    this.labelViewID = textViewResourceId;
    this.delegate = new ArrayAdapter<ItemType>(context, textViewResourceId);
  }

  public AlphabetizedIndexedArrayAdapter(Context context, int resource, int textViewResourceId) {
    this.labelViewID = textViewResourceId;
    this.delegate = new ArrayAdapter<ItemType>(context, resource, textViewResourceId);
  }

  public AlphabetizedIndexedArrayAdapter(Context context, int textViewResourceId, ItemType[] objects) {
    this.labelViewID = textViewResourceId;
    this.delegate = new ArrayAdapter<ItemType>(context, textViewResourceId, objects);
  }

  public AlphabetizedIndexedArrayAdapter(Context context, int resource, int textViewResourceId, ItemType[] objects) {
    this.labelViewID = textViewResourceId;
    this.delegate = new ArrayAdapter<ItemType>(context, resource, textViewResourceId, objects);
  }

  public AlphabetizedIndexedArrayAdapter(Context context, int textViewResourceId, List<ItemType> objects) {
    this.labelViewID = textViewResourceId;
    this.delegate = new ArrayAdapter<ItemType>(context, textViewResourceId, objects);
  }

  public AlphabetizedIndexedArrayAdapter(Context context, int resource, int textViewResourceId, List<ItemType> objects) {
    this.labelViewID = textViewResourceId;
    this.delegate = new ArrayAdapter<ItemType>(context, resource, textViewResourceId, objects);
  }

  @Override
  public ArrayAdapter<ItemType> getDelegate() {
    return this.delegate;
  }

  @Override
  public ItemType getItem(int position) {
    return this.getDelegate().getItem(position);
  }

  @Override
  protected int getLabelViewID() {
    return this.labelViewID;
  }

}
