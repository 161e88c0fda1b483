/*
 * Iterates over a single object, returning it exactly once, and can optionally let that one
 * element be removed.
 */
package garlator.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class SingletonIterator implements Iterator {

    private boolean beforeFirst = true;
    private boolean removed = false;
    private final boolean removeAllowed;
    private Object object;

    public SingletonIterator(Object object, boolean removeAllowed) {
        this.object = object;
        this.removeAllowed = removeAllowed;
    }

    /**
     * Removal is allowed by default.
     */
    public SingletonIterator(Object object) {
        this(object,true);
    }

    @Override
    public boolean hasNext() {
        return beforeFirst && !removed;
    }

    @Override
    public Object next() {
        if(!beforeFirst || removed) {
            throw new NoSuchElementException();
        }
        beforeFirst = false;
        return object;
    }

    @Override
    public void remove() {
        if(!removeAllowed) {
            throw new UnsupportedOperationException();
        }
        // Removal works only after next has returned the object, and only once; it drops the
        // reference, and later calls to next throw NoSuchElementException.
        if(removed || beforeFirst) {
            throw new IllegalStateException();
        }
        object = null;
        removed = true;
    }
}
