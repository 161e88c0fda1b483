package garlator.android.mvc;

import android.content.Context;

/**
 * The base state class for the controller.  Provides access to the model, context 
 * and running commands.
 */
public abstract class BaseControllerState implements ControllerState {

	private Controller controller;
	
	/**
	 * Sets the controller.  The controller should always be set before any other method
	 * is invoked..
	 * @param aController The controller associated with this state
	 */
	public void setController(Controller aController) {
		controller = aController;
	}
	
	/**
	 * Fetches the controller, or <code>null</code> if none has been set.
	 * @return The controller
	 */
	protected Controller getController() {
		return controller;
	}
	
	/**
	 * Fetches the model.
	 * @return The model
	 */
	protected Model getModel() {
		// Like getContext, this throws if setController has not been called yet.
		return controller.getModel();
	}
	
	/**
	 * Fetches the controller's context.
	 * @return The context
	 */
	protected Context getContext() {
		return controller.getContext();
	}

	/**
	 * Replaces any controller the command held with this state's controller, then runs it
	 * synchronously on the calling thread.
	 */
	public void runCommand(ControllerCommand command) {
		command.setController(getController());
		command.run();
	}
	
}
