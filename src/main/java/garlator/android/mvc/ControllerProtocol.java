package garlator.android.mvc;

/**
 * Protocol for the communication between a Controller and other components that
 * need to deal with a controller.
 * 
 */
public interface ControllerProtocol {

	/**
	 * The REQUEST codes sit in the 100s, apart from the 200s used by the outbox messages below, so
	 * the two sets never share a value.
	 */
	public static final int REQUEST_QUIT = 101;
	public static final int REQUEST_UPDATE = 102;
	public static final int REQUEST_DATA = 103;
	
	public static final int REQUEST_DELETE = 104;
	public static final int REQUEST_EDIT = 105;
	public static final int REQUEST_ADD = 106;
	
	/**
	 * The CONTROLLER_QUIT message should be sent on the outboxHandlers collection of the
	 * Controller to indicate to other components that the controller has
	 * successfully disposed of all of its resources and it is ready to die. Any
	 * components, usually views, should consider removing themselves from the
	 * controller and releasing their references to it at this point.
	 * <p>
	 * arg1 : null
	 * <p>
	 * arg2 : null
	 * <p>
	 * obj : optional data payload object
	 */
	public static final int CONTROLLER_QUIT = 201;

	/**
	 * The CONTROLLER_OPERATION_STARTED message should be sent on the outboxHandlers collection of the
	 * Controller to indicate that the controller's state has changed to one that
	 * will perform a lengthy (non-instantaneous) operation.
	 * <p>
	 * arg1 : A Controller-specific ID indicating the operation in question (e.g.
	 * the old state's request)
	 * <p>
	 * arg2 : null
	 * <p>
	 * obj : optional data payload object
	 */
	public static final int CONTROLLER_OPERATION_STARTED = 202;

	/**
	 * When a time-consuming operation performed within a controller has finished its
	 * operation and successfully (or unsuccessfully?) transitioned the controller to a new
	 * state, it should send a CONTROLLER_OPERATION_FINISHED message to the outboxHandlers.
	 * <p>
	 * It should do this even if no "long" operation has actually been performed, so that
	 * the Activity can safely assume that this message will always be sent when a 
	 * dialog is displayed.
	 * <p>
	 * arg1 : A Controller-specific ID indicating the operation in question (e.g.
	 * the old state's request)
	 * <p>
	 * arg2 : OPERATION_SUCCESS or OPERATION_FAILURE to indicate the success of 
	 * the operation.
	 * <p>
	 * obj : optional data payload object
	 */
	public static final int CONTROLLER_OPERATION_FINISHED = 203;

	public static final int CONTROLLER_DATA = 204;
	
	/**
	 * These are the arg2 values of CONTROLLER_OPERATION_FINISHED.
	 */
	public static final int OPERATION_FAILURE = 0;
	public static final int OPERATION_SUCCESS = 1;

	/**
	 * These lie well above both the 100s and the 200s used here.
	 */
	public static final int FIRST_EXTENDED_VALUE = 1000;
	public static final int SECOND_EXTENDED_VALUE = 2000;
	
}
