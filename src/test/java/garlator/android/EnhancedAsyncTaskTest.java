/*
 * Checks that EnhancedAsyncTask shows an activity-managed dialog, chosen by id with
 * useCustomDialog, while its background work runs. It also checks that the dialog is removed when
 * the work ends, whether with a result or with an exception. UploadTask counts its arguments in
 * the background and throws when there are none. Its after and handleError record what reached
 * them, so each test can see which path ran once the main looper has handled the task's
 * completion.
 */
package garlator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnhancedAsyncTaskTest {

	/**
	 * Any id works, because UploadActivity builds the same alert for every id.
	 */
	static final int UPLOAD_DIALOG = 7;

	public static class UploadActivity extends Activity {
		@Override
		protected Dialog onCreateDialog(int id) {
			return new AlertDialog.Builder(this).setMessage("Uploading").create();
		}
	}

	static class UploadTask extends EnhancedAsyncTask<String, Void, Integer> {
		String result;
		Exception error;

		UploadTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Integer doCheckedInBackground(Context context, String... names) throws Exception {
			// No names means an IOException, which reaches handleError instead of after.
			if (names.length == 0) {
				throw new IOException("nothing to send");
			}
			return names.length;
		}

		@Override
		protected void after(Context context, Integer sent) {
			// The base handling runs first, then the outcome is recorded for the assertions;
			// handleError does the same below.
			super.after(context, sent);
			result = sent + " sent";
		}

		@Override
		protected void handleError(Context context, Exception e) {
			super.handleError(context, e);
			error = e;
		}
	}

	@Test
	public void customDialogIsShownWhileTheWorkRunsAndRemovedWithTheResult() throws Exception {
		UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
		UploadTask task = new UploadTask(activity);
		task.useCustomDialog(UPLOAD_DIALOG);

		task.execute("a.jpg", "b.jpg");
		// The dialog is already showing when execute returns, before any looper work.
		assertTrue(shadowOf(activity).getDialogById(UPLOAD_DIALOG).isShowing());
		// get waits for the background result, where two names give 2; after has not run yet,
		// because it waits for the main looper to idle.
		assertEquals(Integer.valueOf(2), task.get());

		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric's removeDialog forgets the managed dialog without dismissing it.
		assertNull(shadowOf(activity).getDialogById(UPLOAD_DIALOG));
		assertEquals("2 sent", task.result);
		assertNull(task.error);
	}

	@Test
	public void customDialogIsRemovedAndTheErrorHandedOverWhenTheWorkThrows() throws Exception {
		UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
		UploadTask task = new UploadTask(activity);
		task.useCustomDialog(UPLOAD_DIALOG);

		task.execute();
		assertTrue(shadowOf(activity).getDialogById(UPLOAD_DIALOG).isShowing());
		// get returns without throwing; the exception reaches handleError once the main looper
		// runs.
		task.get();

		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getDialogById(UPLOAD_DIALOG));
		assertEquals("nothing to send", task.error.getMessage());
		assertNull(task.result);
	}
}
