package garlator.android.mvc;

import android.os.Message;

/**
 * Controller calls setController and then start on each state it enters. It passes every inbox
 * message to handleMessage on its inbox thread.
 */
public interface ControllerState {

	/**
	 * Called when the state is entered.
	 */
	void start();
	
	/**
	 * Sets the controller that the state operates on.
	 * @param controller the controller
	 */
	void setController(Controller controller);
	
	/**
	 * Passes an Android message to the state for processing.
	 * @param message the incoming android message
	 * @return true if the state could process the message, false otherwise
	 */
	boolean handleMessage(Message message);
	
}
