package garlator.android.mvc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import garlator.android.activity.BaseActivity;

public abstract class ControllerActivity extends BaseActivity implements Handler.Callback {

	/**
	 * Returned by getDialogForControllerOperation when no dialog belongs to the
	 * operation.
	 */
	protected static final int DIALOG_UNRECOGNIZED_OPERATION = -1;
	
	private Handler handler;
	
	protected Handler getHandler() {
		return this.handler;
	}

	/**
	 * Don't forget to call up
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here, so outbox messages are handled on this activity's main thread.
		handler = new Handler(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and removing in onPause limits new outbox messages to the time the
		// activity is resumed.
		registerHandler(handler);
	}

	@Override
	protected void onPause() {
		unRegisterHandler(handler);
		super.onPause();
	}
	
	/**
	 * Attaches the given Handler to the primary controller's outboxHandlers
	 * collection. This causes this activity to receive outbox messages from the
	 * controller
	 * 
	 * @param theHandler
	 *            the outbox Handler
	 */
	protected void registerHandler(Handler theHandler) {
		Controller primaryController = this.getPrimaryController();
		// A null controller means it is not ready yet. Registration is then skipped, and no outbox
		// messages arrive until the next onResume.
		if (primaryController != null) {
			primaryController.addOutboxHandler(theHandler);
		}
	}

	/**
	 * Removes the given Handler from the primary controller's outboxHandlers
	 * collection.
	 * 
	 * @param theHandler
	 *            the outbox Handler
	 */
	protected void unRegisterHandler(Handler theHandler) {
		Controller primaryController = this.getPrimaryController();
		if (primaryController != null) {
			primaryController.removeOutboxHandler(theHandler);
		}
	}

	/**
	 * Implementation of Handler.Callback.
	 * 
	 * Handles the incoming messages from the controller.
	 * 
	 * Specifically this method handles the CONTROLLER_OPERATION_STARTED and
	 * CONTROLLER_OPERATION_FINISHED messages from the Controller to show and
	 * clear dialogs.
	 * 
	 * @returns true if the message was handled.
	 */
	public boolean handleMessage(final Message message) {
		boolean handled = false;
		
		// Any other message is reported as unhandled.
		switch (message.what) {
		case ControllerProtocol.CONTROLLER_OPERATION_STARTED:
			handled = this.onOperationStarted(message);
			break;
		case ControllerProtocol.CONTROLLER_OPERATION_FINISHED:
			handled = this.onOperationFinished(message);
			break;
		}
		
		return handled;
	}

	/**
	 * Implement to return the Dialog ID to be shown for the given
	 * ControllerOperationID.
	 * 
	 * @param controllerOperationID
	 *            ControllerOperationID. This value equals {@link Message#arg1}
	 * @return Dialog ID to show, or
	 *         {@link ControllerActivity#DIALOG_UNRECOGNIZED_OPERATION} to ignore the
	 *         operation.
	 */
	protected abstract int getDialogForControllerOperation(int controllerOperationID);

	protected boolean onOperationStarted(Message message) {
		boolean handled = false;
		
		// arg1 carries the operation ID. Because onOperationFinished uses the same mapping, the
		// dialog it removes is the one shown here.
		final int dialogID = getDialogForControllerOperation(message.arg1);
		if (dialogID != DIALOG_UNRECOGNIZED_OPERATION) {
			showDialog(dialogID);
			handled = true;
		}
		
		return handled;
	}

	protected boolean onOperationFinished(Message message) {
		boolean handled = false;
		
		final int dialogID = getDialogForControllerOperation(message.arg1);
		if (dialogID != DIALOG_UNRECOGNIZED_OPERATION) {
			removeDialog(dialogID);
			handled = true;
		}
		
		return handled;
	}

	/**
	 * Return a {@link Controller}. Register activities handlers to this
	 * controller's outboxHandlers collection.
	 * 
	 * @return the primary controller or null if the controller is not ready
	 *         (e.g. initialized in onResume)
	 */
	protected abstract Controller getPrimaryController();
	
}
