/*
 * Flattens labelled sections into one list for a ListView, each section taking one header row and
 * then its adapter's rows. getItem, getItemViewType and getView all walk the sections in insertion
 * order, subtracting each section's size until the position falls inside one. The headers adapter
 * holds the labels in the same order as the sections map, so the section index found during the
 * walk is also the header's index.
 */
package garlator.android.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import garlator.android.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows each added section as a header row followed by the rows of that section's adapter, in the
 * order the sections were added. Header rows use the list_header layout and are not enabled.
 */
public class SeparatedListAdapter extends BaseAdapter {

  private static final int TYPE_SECTION_HEADER = 0;

  /**
   * LinkedHashMap keeps the order in which sections were added, which the position walks depend
   * on; putting an existing label again keeps its original place.
   */
  private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
  private final ArrayAdapter<String> headers;

  public SeparatedListAdapter(Context context) {
    this.headers = new ArrayAdapter<String>(context, R.layout.list_header, R.id.list_header);
  }

  /**
   * A label added again replaces its earlier section's rows, keeping the header in place.
   */
  public void addSection(String label, Adapter adapter) {
    // A header is added only for a new label, which keeps the headers aligned with the map's
    // order.
    if (!this.sections.containsKey(label)) {
      this.headers.add(label);
    }
    this.sections.put(label, adapter);
  }

  /**
   * Returns the header label for a header row, otherwise the section adapter's item.
   */
  @Override
  public Object getItem(int position) {
    for (Map.Entry<String, Adapter> section : this.sections.entrySet()) {
      // For example, with sections of 2 and 3 rows: position 0 is the first header, 1 and 2 are
      // its rows, 3 is the second header, and 4 to 6 are its rows; getCount gives 7.
      int size = section.getValue().getCount() + 1;
      if (position == 0) {
        return section.getKey();
      }
      if (position < size) {
        return section.getValue().getItem(position - 1);
      }
      position -= size;
    }
    return null;
  }

  @Override
  public int getCount() {
    // One header row per section plus its rows.
    int total = 0;
    for (Adapter adapter : this.sections.values()) {
      total += adapter.getCount() + 1;
    }
    return total;
  }

  /**
   * Headers share one type; the types of each section follow, offset past the types of the
   * sections before it.
   */
  @Override
  public int getViewTypeCount() {
    int total = 1;
    for (Adapter adapter : this.sections.values()) {
      total += adapter.getViewTypeCount();
    }
    return total;
  }

  @Override
  public int getItemViewType(int position) {
    // Headers use type 0, so section types start at 1. With sections of 1 and 2 view types, the
    // second section's types 0 and 1 become 2 and 3, out of a getViewTypeCount of 4.
    int type = 1;
    for (Adapter adapter : this.sections.values()) {
      int size = adapter.getCount() + 1;
      if (position == 0) {
        return TYPE_SECTION_HEADER;
      }
      if (position < size) {
        return type + adapter.getItemViewType(position - 1);
      }
      position -= size;
      type += adapter.getViewTypeCount();
    }
    return -1;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    // A position past the end gives -1 and so counts as enabled.
    return getItemViewType(position) != TYPE_SECTION_HEADER;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int sectionIndex = 0;
    for (Adapter adapter : this.sections.values()) {
      int size = adapter.getCount() + 1;
      if (position == 0) {
        // ListView passes a recycled convertView only when its getItemViewType matches, which
        // keeps header views and row views apart.
        return this.headers.getView(sectionIndex, convertView, parent);
      }
      if (position < size) {
        return adapter.getView(position - 1, convertView, parent);
      }
      position -= size;
      sectionIndex++;
    }
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

}
