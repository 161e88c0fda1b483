/*
 * Runnable command that is handed its controller before it runs.
 */
package garlator.android.mvc;

public interface ControllerCommand extends Runnable {
	public void setController(Controller controller);
}
