package garlator.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	public static class FormActivity extends BaseActivity {
	}

	public static class NextActivity extends Activity {
	}

	public static class HelpActivity extends WebViewActivity {
		public HelpActivity() {
			super(com.vellaria.transflonow.R.layout.quicktips, com.vellaria.transflonow.R.id.webView1);
		}

		@Override
		protected String getWebContentURL() {
			return "http://127.0.0.1:8080/help.aspx?id=7";
		}
	}

	@Test
	public void alertDialogLaunchAndFinishWithResultHelpers() {
		FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();

		activity.buildAlertDialog("Disk full").show();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Disk full", shadowOf(alert).getMessage().toString());
		assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());

		activity.startActivity(NextActivity.class);
		assertEquals(NextActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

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
}
