/*
 * Forwards counts, items, IDs, view types and observers to a delegate adapter, and adds a
 * fast-scroll section index over a space followed by A to Z. Each row's label comes from a
 * labeler, by default the item's toString, and overwrites the label view after the delegate builds
 * the row. Section lookups compare a label's first character with a primary-strength Collator and
 * binary-search the items, so items must already be sorted by label. Found positions are cached
 * per letter and cleared when the labeler changes or the delegate reports a change.
 */
package garlator.android.widget.adapters;

import android.database.DataSetObserver;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.text.Collator;

public abstract class AlphabetizedIndexedListAdapter<ItemType> extends BaseAdapter implements SectionIndexer {

  /**
   * With this ID the whole row view is cast to TextView and used as the label.
   */
  public static final int NO_EXPLICIT_LABEL_VIEW = 0;

  private static AlphabeticLabeler DEFAULT_LABELER = new AlphabeticLabeler() {
    public String getItemAlphabetizingLabel(Object anItem) { return anItem.toString(); }
  };

  public interface AlphabeticLabeler<ItemType> {
    public String getItemAlphabetizingLabel(ItemType anItem);
  }

  private AlphabeticLabeler<ItemType> labeler;
  private String[] alphabetArray;
  /**
   * Maps a section letter's char code to the position found for it; Integer.MIN_VALUE is the
   * not-cached marker on reads.
   */
  private SparseIntArray alphaMap;
  private Collator collator;
  private DataSetObserver alphaMapClearer;

  /**
   * Section 0 is a space, which also catches empty labels, because compare treats them as " ".
   */
  private static final CharSequence ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  private static final int ALPHABET_LENGTH = ALPHABET.length();

  public AlphabetizedIndexedListAdapter() {
    this(DEFAULT_LABELER);
  }

  public AlphabetizedIndexedListAdapter(AlphabeticLabeler<ItemType> labeler) {
    this.labeler = labeler;

    this.alphabetArray = new String[ALPHABET_LENGTH];    
    for (int i=0; i < ALPHABET_LENGTH; i++) {
      this.alphabetArray[i] = Character.toString(ALPHABET.charAt(i));
    }
    
    this.alphaMap = new SparseIntArray(ALPHABET_LENGTH);
    
    this.collator = Collator.getInstance();
    // PRIMARY strength ignores case and accents, so "apple" matches section "A".
    this.collator.setStrength(Collator.PRIMARY);
  }

  public void setLabeler(AlphabeticLabeler<ItemType> labeler) {
    this.labeler = labeler;
    // Cached positions were found with the old labels, so they are dropped.
    this.alphaMap.clear();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View itemView = this.getDelegate().getView(position, convertView, parent);
    this.populate(itemView, this.getItem(position));
    return itemView;
  }

  protected void populate(View itemView, ItemType anItem) {
    TextView label = this.getLabelView(itemView);
    if (label != null) {
      label.setText(this.getItemAlphabetizingLabel(anItem));
    }
  }

  protected TextView getLabelView(View itemView) {
    int labelViewID = this.getLabelViewID();
    return (NO_EXPLICIT_LABEL_VIEW == labelViewID) ? (TextView) itemView : (TextView) itemView.findViewById(labelViewID);
  }

  protected String getItemAlphabetizingLabel(ItemType anItem) {
    return this.labeler.getItemAlphabetizingLabel(anItem);
  }

  public Object[] getSections() {
    return this.alphabetArray;
  }

  /**
   * Returns negative, zero or positive as the word's first character sorts before, with or after
   * the letter; for example, "banana" against "B" gives 0.
   */
  protected int compare(String word, String letter) {
    final String firstLetter;
    if (word.length() == 0) {
      firstLetter = " ";
    } else {
      firstLetter = word.substring(0, 1);
    }

    return this.collator.compare(firstLetter, letter);
  }

  // Use a binary search to retrieve the index of the first item that
  // starts with the section's character.
  public int getPositionForSection(int sectionIndex) {
    // Section 0 always maps to the top, and indexes past Z are clamped to Z.
    if (sectionIndex <= 0) {
      return 0;
    } else if (sectionIndex >= ALPHABET_LENGTH) {
      sectionIndex = ALPHABET_LENGTH - 1;
    }
    
    int start = 0;
    int end = this.getCount();
    
    final char letter = ALPHABET.charAt(sectionIndex);
    final String targetLetter = Character.toString(letter);
    final int key = letter;
    final int cached = this.alphaMap.get(key, Integer.MIN_VALUE);
    if (Integer.MIN_VALUE != cached) {
      if (cached >= 0) {
        return cached;
      } else {
        // A negative cached entry is used as an exclusive upper bound for the search rather than
        // as the answer.
        end = -cached;
      }
    }
    
    // Items of this letter cannot come before the previous letter's cached position, so the search
    // starts there.
    if (sectionIndex > 0)  {
      final char prevLetter = ALPHABET.charAt(sectionIndex - 1);
      final int prevLetterPos = this.alphaMap.get(prevLetter, Integer.MIN_VALUE);
      if (Integer.MIN_VALUE != prevLetterPos) {
        start = Math.abs(prevLetterPos);
      }
    }

    // Example: for [Apple, Banana, Cherry] and section B, start is 0, end is 3 and pos is 1.
    // Banana matches, but start is not pos, so end becomes 1 and pos becomes 0. Apple sorts before
    // B, so start becomes 1 and pos becomes 1. The loop then stops at pos 1, which equals end.
    int pos = (start + end) / 2;

    while (pos < end) {
      final String curName = this.getItemAlphabetizingLabel(this.getItem(pos));
      // A null label steps pos down by one without changing start or end; at position 0 the search
      // stops there.
      if (curName == null) {
        if (pos == 0) {
          // degenerate case: bad data
          break;
        }
        pos--;
      } else {
        int diff = this.compare(curName, targetLetter);
        if (diff != 0) {
          if (diff < 0) {
            start = pos + 1;
            if (start >= this.getCount()) {
              // Every item sorts before the letter, so the result is the count, one past the last
              // item.
              pos = this.getCount();
              break;
            }
          } else {
            end = pos;
          }
        } else {
          // They're the same, but that doesn't mean it's the start
          if (start == pos) {
            // This is the start, break
            break;
          } else {
            // Need to go further lower to find the first item
            end = pos;
          }
        }
        pos = (start + end) / 2;
      }
    }
    
    // When no item starts with the letter, pos is the first item sorting after it. For [Apple,
    // Cherry], section B gives 1. That result is cached too, until the delegate's data changes.
    if (this.alphaMapClearer == null) {
      // Registered once, on the first lookup, so every later change reported by the delegate
      // clears the cache.
      this.alphaMapClearer = new DataSetObserver() {
        @Override
        public void onChanged() { alphaMap.clear(); }
        @Override
        public void onInvalidated() { alphaMap.clear(); }
      };
      this.getDelegate().registerDataSetObserver(this.alphaMapClearer);
    }
    this.alphaMap.put(key, pos);
    return pos;
  }

  public int getSectionForPosition(int position) {
    // Labels starting outside A to Z, such as with a digit, fall through to section 0; a null
    // label throws inside compare.
    String curName = this.getItemAlphabetizingLabel(this.getItem(position));

    for (int i=0; i < ALPHABET_LENGTH; i++) {
      final char letter = ALPHABET.charAt(i);
      String targetLetter = Character.toString(letter);
      if (this.compare(curName, targetLetter) == 0) {
        return i;
      }
    }

    return 0;
  }

  /**
   * From here on each method forwards to the delegate, so observers registered on this adapter
   * receive the same notifications that clear the cache.
   */
  @Override
  public boolean areAllItemsEnabled() {
    return this.getDelegate().areAllItemsEnabled();
  }

  @Override
  public boolean isEnabled(int position) {
    return this.getDelegate().isEnabled(position);
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    this.getDelegate().registerDataSetObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    this.getDelegate().unregisterDataSetObserver(observer);
  }

  @Override
  public int getCount() {
    return this.getDelegate().getCount();
  }

  @Override
  public long getItemId(int position) {
    return this.getDelegate().getItemId(position);
  }

  @Override
  public boolean hasStableIds() {
    return this.getDelegate().hasStableIds();
  }

  @Override
  public int getItemViewType(int position) {
    return this.getDelegate().getItemViewType(position);
  }

  @Override
  public int getViewTypeCount() {
    return this.getDelegate().getViewTypeCount();
  }

  @Override
  public boolean isEmpty() {
    return this.getDelegate().isEmpty();
  }

  /**
   * Holds the items and builds row views; getView calls its getView before relabelling the row.
   */
  protected abstract ListAdapter getDelegate();

  protected abstract int getLabelViewID();

  public abstract ItemType getItem(int position);

}
