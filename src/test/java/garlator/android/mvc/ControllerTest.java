/*
 * Checks Controller's message path. sendMessage hands REQUEST_DATA to the initial state, which
 * adds the note to a ListModel. The list's listener then sends the note back out with
 * notifyOutboxHandlers, and handleOutboxMessage stores it and releases the latch the test waits
 * on. The test pumps the main looper while it waits, because the answer may arrive there from
 * another thread.
 */
package garlator.android.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

	/** Answers REQUEST_DATA by adding the data it was given to the controller's list of notes. */
	static class ReadyState extends BaseControllerState {
		/**
		 * volatile, like answer, because it may be set on a thread other than the test's.
		 */
		volatile boolean started;

		public void start() {
			started = true;
		}

		public boolean handleMessage(Message message) {
			if (message.what != ControllerProtocol.REQUEST_DATA) {
				// Returning false leaves other messages unhandled by this state.
				return false;
			}
			((NotesController) getController()).notes.add((String) message.obj);
			return true;
		}
	}

	static class NotesController extends Controller {
		final ReadyState initial = new ReadyState();
		final CountDownLatch answered = new CountDownLatch(1);
		volatile Object answer;
		final ListModel<String> notes = new ListModel<String>();

		/** A listener of the list sends each added note to the outboxes. */
		NotesController() {
			super(RuntimeEnvironment.getApplication());
			notes.addListener(new Model.Listener<ListModel<String>>() {
				public void onModelStateUpdated(ListModel<String> list, Model.ChangeType change) {
					// The last element is the note just added, since adds are the only change in
					// this test.
					notifyOutboxHandlers(ControllerProtocol.CONTROLLER_DATA, 0, 0, list.get(list.size() - 1));
				}
			});
		}

		@Override
		protected ControllerState getInitialState() {
			return initial;
		}

		@Override
		public Model getModel() {
			return notes;
		}

		@Override
		protected boolean handleOutboxMessage(Message message) {
			answer = message.obj;
			answered.countDown();
			return true;
		}
	}

	@Test
	public void aMessageReachesTheStateAndTheListModelsListenerAnswersOnTheOutbox() throws Exception {
		NotesController controller = new NotesController();
		try {
			controller.sendMessage(ControllerProtocol.REQUEST_DATA, "note 1");

			long end = System.currentTimeMillis() + 5000;
			// Waits up to 5 seconds; each round runs 10 ms of main-looper work and then sleeps 10
			// ms.
			while (controller.answered.getCount() > 0 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
				Thread.sleep(10);
			}
			assertTrue(controller.initial.started);
			assertEquals("note 1", controller.answer);
		} finally {
			controller.dispose();
		}
	}
}
