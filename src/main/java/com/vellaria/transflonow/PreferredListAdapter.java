/*
 * Maps a type-to-recipients map onto an expandable list. The constructor sorts the map's keys once
 * into headers; group positions index headers, and child positions index the list under that
 * header. Row views are inflated anew on every call, ignoring convertView. A tap on a recipient
 * row either returns to StartScan or opens EditRecipient, according to isFromChangeRecipient.
 */
package com.vellaria.transflonow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.model.RecipientModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * RecipientInfo's list: the recipients grouped under their types (the groups sorted by type), the
 * default one marked. Tapping a recipient opens EditRecipient, or, when RecipientInfo was opened
 * from StartScan's "change recipient", makes it the scan's recipient.
 */
public class PreferredListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Held by reference, so list changes show after a refresh. Keys added later never appear,
	 * because headers is fixed at construction, and every header must keep a non-null list in this
	 * map.
	 */
	private Map<String, List<RecipientModel>> groups;
	private ArrayList<String> headers;
	private String defaultRecipientId;
	private boolean isFromChangeRecipient;

	public PreferredListAdapter(Context context, Map<String, List<RecipientModel>> groups, String defaultRecipientId, boolean isFromChangeRecipient) {
		this.context = context;
		this.groups = groups;
		this.defaultRecipientId = defaultRecipientId;
		this.isFromChangeRecipient = isFromChangeRecipient;
		// The map keeps no order, so the headers are sorted here.
		headers = new ArrayList<String>(groups.keySet());
		// Natural String order is case-sensitive: "Zeta" comes before "alpha".
		Collections.sort(headers);
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(headers.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(headers.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions. hasStableIds returns false, so the list does not rely on them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(R.layout.header_row, parent, false);
		TextView title = (TextView) row.findViewById(R.id.title);
		title.setText(headers.get(groupPosition));
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final RecipientModel recipient = (RecipientModel) getChild(groupPosition, childPosition);
		View row = LayoutInflater.from(context).inflate(R.layout.preferred_row, parent, false);

		TextView title = (TextView) row.findViewById(R.id.title);
		// A null ID is never compared, and a null defaultRecipientId matches nothing, so then no
		// row is marked.
		if(recipient.getID() != null && recipient.getID().equals(defaultRecipientId))
			title.setText(recipient.getID() + " (default)");
		else
			title.setText(recipient.getID());
		TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
		subtitle.setText(recipient.getDescription());

		// The edit icon only shows where a tap edits the recipient.
		ImageView edit = (ImageView) row.findViewById(R.id.edit_delete);
		if(isFromChangeRecipient)
			edit.setVisibility(View.GONE);

		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isFromChangeRecipient) {
					// The scan goes on with this recipient; the StartScan below is replaced.
					Intent in = new Intent(context, StartScan.class);
					in.putExtra(IntentData.RECIPIENT_ID, recipient.getID());
					// CLEAR_TOP closes the activities above an existing StartScan in the task. The
					// cast below requires the context to be an Activity.
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(in);
					((Activity) context).finish();
				} else {
					Intent in = new Intent(context, EditRecipient.class);
					in.putExtra(IntentData.RECIPIENT_ID, recipient.getID());
					// Set by EnterRecipient's back button when that screen was reached from a
					// scan.
					if(RecipientInfo.fromWhere)
						in.putExtra("fromScan", "fromScan");
					context.startActivity(in);
				}
			}
		});
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
