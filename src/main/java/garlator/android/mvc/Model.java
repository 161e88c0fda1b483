/*
 * Observable model: registered listeners receive the model and a ChangeType marker on each update.
 */
package garlator.android.mvc;

@ThreadSafe
public interface Model {
	
	public interface ChangeType {}
	
	public interface Listener<DataType extends Model> {
		public void onModelStateUpdated(DataType model, ChangeType changeType);	
	}
	
	void addListener(Listener<? extends Model> l);
	
	void removeListener(Listener<? extends Model> l);
	
}
