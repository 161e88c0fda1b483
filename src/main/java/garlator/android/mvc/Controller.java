package garlator.android.mvc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import garlator.android.LogUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The base Controller class implements the features of a controllerwith a state.
 * Subclasses should override getInitialState() to return the controller's 
 * initial state.  The delegation to the state is done through the Handler in this
 * class.  Prepackaged state management is found in the BaseControllerState.
 * 
 */
public abstract class Controller {
	
	private final HandlerThread inboxHandlerThread; 
	private final Set<Handler> outboxHandlers;
	private final Handler inboxHandler;
	private ControllerState state;
	private Handler myOutboxHandler;
	private Context context;

	public Controller(Context context) {
		this.context = context;
		
		// Inbox messages are handled on this dedicated thread, one at a time and in order.
		inboxHandlerThread = new HandlerThread("Controller Inbox");
		inboxHandlerThread.start();
		outboxHandlers = Collections.synchronizedSet(new HashSet<Handler>());
		
		// A Handler built without a Looper binds to the constructing thread's looper, so the
		// constructor must run on a thread that has one.
		myOutboxHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message message) {
				return handleOutboxMessage(message);
			}
		});
		// Registered as an outbox so subclasses can see this controller's own broadcasts in
		// handleOutboxMessage.
		addOutboxHandler(myOutboxHandler);
		
		inboxHandler = new Handler(inboxHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Controller.this.handleInboxMessage(msg);
			}
		};
	}

	/**
	 * The first call enters getInitialState(), which also runs its start().
	 */
	protected synchronized ControllerState getState() {
		if (this.state == null) {
			this.changeState(getInitialState());
		}
		return this.state;
	}

	public void dispose() {
		// Quitting the looper ends the inbox thread, and messages sent to the inbox afterwards are
		// not handled.
		inboxHandlerThread.getLooper().quit();
		removeOutboxHandler(myOutboxHandler);
	}

	public Context getContext() {
		return context;
	}
	
	public Handler getInboxHandler() {
		return inboxHandler;
	}
	
	public void sendMessage(final int what) {
		sendMessage(what, null);
	}

	public void sendMessage(int what, Object data) {
		Message message = new Message();
		message.what = what;
		message.obj = data;
		sendMessage(message);
	}
	
	public void sendMessage(Message message) {
		// The message is handed to the current state on the inbox thread, not on the caller's
		// thread.
		getInboxHandler().sendMessage(message);
	}
	
	public void sendMessageDelayed(Message message, long delayMilliseconds) {
		getInboxHandler().sendMessageDelayed(message, delayMilliseconds);
	}
	
	/**
	 * Adds a handler that will receive outgoing messages from {@link #notifyOutboxHandlers}.
	 * This allows interested components to receive messages from the controller.
	 * The data of the message is defined in the ControllerProtocol.
	 * 
	 * @param handler the message Handler
	 * @throws IllegalArgumentException if the handler is null
	 * @see garlator.android.mvc.ControllerProtocol
	 */
	public void addOutboxHandler(final Handler handler) {
		if (handler == null) {
			throw new IllegalArgumentException("Can not add a null Handler");
		}
		outboxHandlers.add(handler);
	}
	
	/**
	 * Removes a handler that will receive outgoing messages through the
	 * registered outboxHandlers beginning now.
	 * 
	 * @param handler The Handler to remove.
	 */
	public void removeOutboxHandler(final Handler handler) {
		outboxHandlers.remove(handler);
	}

	/**
	 * Called by this class and its subclasses so that concrete classes can send
	 * responses to other components (views, interested parties, etc.) in the
	 * system.
	 * <p>
	 * Call this method to send a message to whatever Handlers are registered
	 * with the outboxHandlers collection field.
	 * 
	 * @param what
	 *            Message what (definitions found in ControllerProtocol)
	 * @param arg1
	 *            Variable 1 (may be anything)
	 * @param arg2
	 *            Variable 2 (may be anything)
	 * @param obj
	 *            Data payload
	 */
	public void notifyOutboxHandlers(int what, int arg1, int arg2, final Object obj) {
		notifyOutboxHandlersDelayed(what, arg1, arg2, obj, null);
	}

	/**
	 * Called by this class and its subclasses so that concrete classes can send
	 * responses to other components (views, interested parties, etc.) in the
	 * system.
	 * <p>
	 * This version of the method allows clients to pass in a delay for the
	 * delivery of the message to the handlers.
	 * <p>
	 * Call this method to send a message to whatever Handlers are registered
	 * with the outboxHandlers collection field.
	 * 
	 * @param what
	 *            Message what (definitions found in ControllerProtocol)
	 * @param arg1
	 *            Variable 1 (may be anything)
	 * @param arg2
	 *            Variable 2 (may be anything)
	 * @param obj
	 *            Data payload
	 * @param delayMilliseconds
	 *            if not null, cause a delay of this many milliseconds before
	 *            the message is sent to the handler.
	 */
	public void notifyOutboxHandlersDelayed(int what, int arg1, int arg2, final Object obj, final Long delayMilliseconds) {
		// With no outbox handlers, the message is only logged.
		if (this.outboxHandlers.isEmpty()) {
			LogUtils.logInfo(this, String.format("No outbox handler to handle outgoing message (%d)", what));
		} else {
			// Iterating a synchronized set requires holding its lock by hand.
			synchronized (this.outboxHandlers) {
				for (Handler handler : this.outboxHandlers) {
					// Each handler gets a fresh Message, because a Message carries a single
					// target.
					Message msg = Message.obtain(handler, what, arg1, arg2, obj);
					if (delayMilliseconds == null) {
						msg.sendToTarget();
					} else {
						handler.sendMessageDelayed(msg, delayMilliseconds);
					}
				}
			}
		}
	}

	/**
	 * Posts a task to the inbox handler that changes the state <code>this.state</code>
	 * to <code>state</code>, starts <code>state</code>, then sends a broadcast to the
	 * outboxes.
	 * 
	 * @param state
	 *            the ControllerState to transition to
	 * @param what
	 *            Message what (definitions found in ControllerProtocol)
	 * @param arg1
	 *            Variable 1 (may be anything)
	 * @param arg2
	 *            Variable 2 (may be anything)
	 * @param obj
	 *            Data payload
	 */
	public void transitionAndNotify(final ControllerState state, final int what, final int arg1, final int arg2, final Object obj) {
		// This runs on the inbox thread, so the switch cannot interleave with message handling.
		// Outboxes hear of it only after the new state's start().
		getInboxHandler().post(new Runnable() {
			public void run() {
				changeState(state);
				notifyOutboxHandlers(what, arg1, arg2, obj);
			}
		});
	}
	
	/**
	 * Posts a task to the inbox handler that calls notifyOutboxHandlers.
	 * 
	 * @param what
	 *            Message what (definitions found in ControllerProtocol)
	 * @param arg1
	 *            Variable 1 (may be anything)
	 * @param arg2
	 *            Variable 2 (may be anything)
	 * @param obj
	 *            Data payload
	 */
	public void backgroundNotify(final int what, final int arg1, final int arg2, final Object obj) {
		getInboxHandler().post(new Runnable() {
			public void run() {
				notifyOutboxHandlers(what, arg1, arg2, obj);
			}
		});
	}

	/* -------------------------- Message Handling ------------------------- */
	
	protected void handleInboxMessage(Message msg) {
		LogUtils.logDebug(this, "Received message: " + msg);
		// When a state returns false, the message is only logged; it is not retried or passed on.
		if (!getState().handleMessage(msg)) {
			LogUtils.logDebug(this, "Unknown message: " + msg);
		}
	}
	
	/**
	 * Called on the constructing thread's looper for every broadcast this controller sends.
	 * Override it to react to those broadcasts.
	 */
	protected boolean handleOutboxMessage(Message message) {
		return false;
	}
	
	protected abstract ControllerState getInitialState();

	public abstract Model getModel();	
	
	/**
	 * setController must come before start(), because states use the controller from start() on.
	 */
	public void changeState(ControllerState newState) {
		LogUtils.logDebug(this, String.format("Changing state from %s to %s", this.state, newState));
		this.state = newState;
		this.state.setController(this);
		this.state.start();
	}
	
}
