/*
 * Orders RecipientModel objects by the natural order of their getID values.
 */
package com.vellaria.transflonow;

import com.vellaria.model.RecipientModel;

import java.util.Comparator;

public class idComparator implements Comparator<RecipientModel> {

	@Override
	public int compare(RecipientModel lhs, RecipientModel rhs) {
		return lhs.getID().compareTo(rhs.getID());
	}

}
