package garlator.android.mvc;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A model for an ArrayList.
 * 
 * @param <ElementType> the type of the list's elements
 */
public class ListModel<ElementType> extends ArrayList<ElementType> implements Model {

	private static final long serialVersionUID = 1L;

	/**
	 * Listener bookkeeping and locking are delegated here, since this class already extends
	 * ArrayList. Listeners are handed this list.
	 */
	private BaseModel delegate = new BaseModel(this);
	
	public enum ListChange implements ChangeType {
		Addition,
		Removal;
	}
	
	public void addListener(Listener l) {
		delegate.addListener(l);
	}

	public void removeListener(Listener l) {
		delegate.removeListener(l);
	}

	@Override 
	public boolean add(ElementType anObject) {
		// ArrayList.add always returns true, so every add notifies listeners.
		boolean result = super.add(anObject);
		if (result) {
			delegate.notifyListeners(ListChange.Addition);
		}
		return result;
	}
	
	@Override
	public boolean remove(Object anObject) {
		boolean result = false;
		if (super.remove(anObject)) {
			delegate.notifyListeners(ListChange.Removal);
			result = true;
		}
		return result;
	}
	
	@Override
	public void clear() {
		super.clear();
		// This notifies listeners even when the list was already empty.
		delegate.notifyListeners(ListChange.Removal);
	}
	
	@Override
	public boolean addAll(Collection<? extends ElementType> objects) {
		// No notification is sent for an empty collection, since addAll then returns false.
		boolean result = super.addAll(objects);
		if (result) {
			delegate.notifyListeners(ListChange.Addition);
		}
		return result;
	}
	
}
