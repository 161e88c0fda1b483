package garlator.android.mvc;

/**
 * 
 * Just an annotation so we remember when we're writing thread-safe modules
 * 
 */
public @interface ThreadSafe { }
