/*
 * Base for commands that reach the model and context through a controller given at construction or
 * later through setController.
 */
package garlator.android.mvc;

import android.content.Context;

public abstract class BaseControllerCommand implements ControllerCommand {

	private Controller controller;
	
	public BaseControllerCommand() {
		this(null);
	}
	
	public BaseControllerCommand(Controller aController) {
		setController(aController);
	}
	
	public void setController(Controller aController) {
		controller = aController;
	}
	
	protected Controller getController() {
		return controller;
	}
	
	/**
	 * With no controller set, as after the no-argument constructor, this throws
	 * NullPointerException.
	 */
	protected Model getModel() {
		return controller.getModel();
	}
	
	protected Context getContext() {
		return controller.getContext();
	}
	
}
