/*
 * Keeps a listener list and tells each listener of a change, passing the source model and a change
 * type. Every add, remove and notify locks the list.
 */
package garlator.android.mvc;

import java.util.ArrayList;
import java.util.List;

@ThreadSafe
public class BaseModel implements Model {

	private final List<Model.Listener> listeners = new ArrayList<Model.Listener>();

	/**
	 * The model handed to the listeners: this one, or the model that delegates its listeners here.
	 */
	private final Model source;

	public BaseModel() {
		this.source = this;
	}

	public BaseModel(Model source) {
		this.source = source;
	}
	
	@SuppressWarnings("unchecked")
	public void notifyListeners(ChangeType changeType) {
		synchronized (listeners) {
			// Looping over a copy lets a listener add or remove listeners in its callback. The
			// lock is reentrant, so that same thread can take it again.
			final List<Model.Listener> listenersCopy = new ArrayList<Model.Listener>(listeners);
			for (final Model.Listener listener : listenersCopy) {
				// Callbacks run while the lock is held.
				listener.onModelStateUpdated(source, changeType);
			}
		}
	}

	public final void addListener(Model.Listener<? extends Model> l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}
	
	public final void removeListener(Model.Listener<? extends Model> l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}
	
}
