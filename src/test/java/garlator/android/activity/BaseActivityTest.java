/*
 * Exercises helpers of BaseActivity and related classes through small subclasses. Covered are an
 * alert builder, class-based startActivity and finishWithResult, and a WebViewActivity that loads
 * its page into its layout's WebView. Also covered are per-call external storage directories,
 * ActivityUtils resolving a content Uri to a file, and TabGroupActivity going back among children.
 * FormActivity and NextActivity exist only to be built or started; ImagesProvider and HelpActivity
 * supply the fixed data that those helpers read.
 */
package garlator.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.vellaria.transflonow.ScreenFlowBase;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	public static class FormActivity extends BaseActivity {
	}

	public static class NextActivity extends Activity {
	}

	/** An image store holding one picture. */
	public static class ImagesProvider extends ScreenFlowBase.MediaStandIn {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// An in-memory SQLite database yields a real cursor with the _data, _id and
			// orientation columns, whatever the Uri or projection.
			return SQLiteDatabase.create(null).rawQuery("SELECT '/sdcard/DCIM/page.jpg' AS _data, 1 AS _id, 0 AS orientation", null);
		}
	}

	public static class HelpActivity extends WebViewActivity {
		public HelpActivity() {
			// The layout and WebView id are handed to WebViewActivity, which is expected to find
			// the view in that layout.
			super(com.vellaria.transflonow.R.layout.quicktips, com.vellaria.transflonow.R.id.webView1);
		}

		@Override
		protected String getWebContentURL() {
			// Robolectric's WebView records the URL it is asked to load rather than fetching it.
			return "http://127.0.0.1:8080/help.aspx?id=7";
		}
	}

	@Test
	public void alertDialogLaunchAndFinishWithResultHelpers() {
		FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();

		activity.buildAlertDialog("Disk full").show();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Disk full", shadowOf(alert).getMessage().toString());
		// The helper adds a single neutral OK button, which closes the alert once the looper runs.
		assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());

		// The helper takes a class and builds the explicit intent itself.
		activity.startActivity(NextActivity.class);
		assertEquals(NextActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The result code, one extra given as key and value, and finishing all happen in one call.
		activity.finishWithResult(Activity.RESULT_OK, "name", "Ann");
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("Ann", shadow.getResultIntent().getStringExtra("name"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webViewActivityLoadsItsPageIntoTheLayoutsWebView() {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, new Intent()).setup().get();

		WebView webView = activity.getWebView();
		assertEquals("http://127.0.0.1:8080/help.aspx?id=7", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void storageDirectoryFollowsEachCallsSubDirectory() throws IOException {
		FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();

		// Two calls with different names give two directories, so no call reuses the first one's
		// subdirectory.
		assertEquals("scans", activity.getExternalStorageDirectory("scans").getName());
		assertEquals("logs", activity.getExternalStorageDirectory("logs").getName());
	}

	@Test
	public void resolvingAnImageUriLeavesTheActivityNoClosedCursorToRequery() {
		Robolectric.setupContentProvider(ImagesProvider.class, "images");
		FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();

		// The path comes from the _data column of ImagesProvider's row.
		File image = ActivityUtils.convertImageUriToFile(Uri.parse("content://images/1"), activity);
		assertEquals("/sdcard/DCIM/page.jpg", image.getPath());
		// An activity requeries the cursors it manages when it restarts, and a closed one throws.
		for (Cursor cursor : shadowOf(activity).getManagedCursors()) {
			assertFalse(cursor.isClosed());
		}
	}

	@Test
	public void tabGroupBackAfterAChildStartedTwiceShowsTheChildBelow() {
		// Children start through the real activity thread, which here must not look for an SDK sandbox.
		Object defaultFlags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) defaultFlags);
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		try {
			TabGroupActivity group = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
			// Both children are registered with the package manager so that their intents resolve.
			shadowOf(group.getPackageManager()).addActivityIfNotPresent(new ComponentName(group, NextActivity.class));
			shadowOf(group.getPackageManager()).addActivityIfNotPresent(new ComponentName(group, FormActivity.class));
			LocalActivityManager children = group.getLocalActivityManager();

			group.startChildActivity("list", new Intent(group, NextActivity.class));
			group.startChildActivity("form", new Intent(group, FormActivity.class));
			// The second start reuses the id form.
			group.startChildActivity("form", new Intent(group, FormActivity.class));
			// Back finishes the top child, and a finishing child hands itself to finishFromChild.
			group.finishFromChild(children.getActivity("form"));
			// One back from the form leaves list on top, not a second form.
			assertTrue(children.getCurrentActivity() instanceof NextActivity);
		} finally {
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", defaultFlags);
		}
	}
}
