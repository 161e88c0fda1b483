package garlator.android.database;

import android.database.AbstractCursor;

import java.util.List;

/**
 * An abstract {@link android.database.Cursor} implementation which presents a list of objects of type <code>T</code> as
 * if they were stored in a database table with particular column names.
 *
 * Extending classes must implement the methods for translating value from objects of type <code>T</code>
 * for a specified column.
 */
public abstract class ListCursor<T> extends AbstractCursor {

	/**
	 * The list is kept by reference, so later changes to it show through this cursor.
	 */
	private List<T> rows;
	private String[] columnNames;
	
	/**
	 * A constructor.
	 * @param rows The rows which the {@link android.database.Cursor} will iterate over.
	 * @param columnNames The column names which the {@link android.database.Cursor} will expose.
	 */
	public ListCursor(List<T> rows, String[] columnNames) {
		this.rows = rows;
		this.columnNames = columnNames;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * Returns the object associated with the current row.
	 * @return The current object.
	 */
	protected T getCurrentItem() {
		// mPos is the cursor position. It is only valid after moving to a row from 0 to
		// getCount()-1; before the first move, List.get throws IndexOutOfBoundsException.
		return rows.get(mPos);
	}

	/**
	 * Converts a value pulled from an object to a <code>String</code> representation
	 * in the {@link android.database.Cursor}.
	 * @param obj The object.
	 * @param column The column for which to return data.
	 * @return The data.
	 */
	protected String getString(T obj, int column) {
		// Throws NullPointerException when getValue returns null, so callers should check isNull
		// first.
		return getValue(obj, column).toString();
	}
	
	/**
	 * Returns data from the current object for a specified column as a <code>String</code>.
	 * @param column The column for which to return data.
	 * @return The data as a <code>String</code>.
	 */
	protected String getCurrentRowString(int column) {
		return getString(this.getCurrentItem(), column);
	}
	
	@Override
	public String getString(int column) {
		return getCurrentRowString(column);
	}
	
	@Override
	public short getShort(int column) {
		// The numeric getters parse the String form. Integer 42 reads back as 42, but "1.5" passed
		// to getInt or "40000" passed to getShort throws NumberFormatException.
		return new Short(getCurrentRowString(column));
	}
	
	@Override
	public int getInt(int column) {
		return new Integer(getCurrentRowString(column));
	}

	@Override
	public long getLong(int column) {
		return new Long(getCurrentRowString(column));
	}
	
	@Override
	public float getFloat(int column) {
		return new Float(getCurrentRowString(column));
	}
	
	@Override
	public double getDouble(int column) {
		return new Double(getCurrentRowString(column));
	}
	
	@Override
	public boolean isNull(int column) {
		// The test looks at the native value, not its String form.
		return getValue(getCurrentItem(), column) == null;
	}

	/**
	 * Returns a data value from the current object for a specified column in its native type.
	 * @param obj The object.
	 * @param column The column for which to return data.
	 * @return The value.
	 */
	protected abstract Object getValue(T obj, int column);
}
