package garlator.android;

import android.util.Log;

/**
 * A set of utility classes for {@link Log}-based logging.  
 *
 */
public abstract class LogUtils {

	/**
	 * All lifecycle entries share this one fixed tag instead of the per-package tag.
	 */
	public static final String TAG_LIFECYCLE = "LIFECYCLE";
	
    /**
     * Gets the log tag for a given sender.  
     * @param sender the object or {@link Class} to be logged.
     * @return the logging tag (in this case, the class's package name)
     */
    public static String getLogTag(Object sender) {     
        Class clz = getClass(sender);
        // The tag is the package name, so every class in one package logs under the same tag.
        return clz.getPackage().getName();       
    }
   
    
    /**
     * Builds a log message identifying the responsible class
     * @return the log message (including the responsible class name)
     */
    public static StringBuilder buildLogMessage(Object sender, 
            String message) {
        // The default uses the simple class name, e.g. "LoginActivity: started".
        return buildLogMessage(sender, message, false);
    }
    
    /**
     * Builds a log message identifying the responsible class
     * @return the log message (including the responsible class name)
     */
    public static StringBuilder buildLogMessage(Object sender, 
            String message, boolean useFullClassName) {
        StringBuilder buffer = new StringBuilder();

        Class clz = getClass(sender);
        // Full names are used where the tag does not identify the package, as with lifecycle
        // logging.
        if(useFullClassName) {
        		buffer.append(clz.getName());
        } else {
        		buffer.append(clz.getSimpleName());
        }
        buffer.append(": ").append(message);
        
        return buffer;            
    }
    
    protected static Class getClass(Object sender) {
        // A Class passed as sender is used as is, so static code can pass Foo.class. Any other
        // object contributes its runtime class, and a null sender throws.
        return (sender instanceof Class) ? (Class)sender : sender.getClass();        
    }
    
    /**
     * 
     * @param message the message to log
     */
    public static void logDebug(Object sender, String message) {        
        Log.d(getLogTag(sender), buildLogMessage(sender, message).toString());
    }
    
    /**
     * 
     * @param message the message to log
     */
    public static void logInfo(Object sender, String message) {
        Log.i(getLogTag(sender), buildLogMessage(sender, message).toString());
    }
    
    /**
     * 
     * @param message the message to log
     */
    public static void logWarning(Object sender, String message) {
        Log.w(getLogTag(sender), buildLogMessage(sender, message).toString());
    }    
    
    /**
     * 
     * @param message the message to log
     * @param t the error
     */
    public static void logWarning(Object sender, String message, Throwable t) {
        Log.w(getLogTag(sender), buildLogMessage(sender, message).toString(), t);
    }
    
    /**
     * 
     * @param message the message to log
     */
    public static void logError(Object sender, String message) {
        Log.e(getLogTag(sender), buildLogMessage(sender, message).toString());
    }
    
    /**
     * 
     * @param message the message to log
     * @param t the error
     */
    public static void logError(Object sender, String message, Throwable t) {
        Log.e(getLogTag(sender), buildLogMessage(sender, message).toString(), t);
    }
    
    
    /**
     * 
     * @param lifecycleEvent the lifecycle event to log
     */
    public static void logLifecycle(Object sender, String lifecycleEvent) {
        // The full class name goes into the message because the fixed lifecycle tag carries no
        // package.
        Log.d(LogUtils.TAG_LIFECYCLE, buildLogMessage(sender, lifecycleEvent, true).toString());
    }
}
