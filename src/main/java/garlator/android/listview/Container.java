/*
 * Holds one arbitrary object plus two int tags, type and source, which stay 0 until set.
 */
package garlator.android.listview;

public class Container {
	
	Object object;
	int type;
	int source;
	
	public Container(Object anObject) {
		object = anObject;
	} 
	
	public void setData(Object anObject) {
		object = anObject;
	}
	
	public void setType(int aType) {
		type = aType;
	}
	
	public void setSource(int aSource) {
		source = aSource;
	}
	
	public Object getData() {
		// A fresh Object stands in for null data, so callers never receive null.
		return object == null ? new Object() : object;
	}
	
	public int getType() {
		return type;
	}
	
	public int getSource() {
		return source;
	}
	
}
