/*
 * Runs CameraInterface with two shadows in place of the device. ScreenSurface gives the preview a
 * holder whose getSurface is never null. FocusingCamera answers autoFocus with success on a later
 * turn of the main looper. Each test passes the output path through MediaStore.EXTRA_OUTPUT and
 * signals a 480x800 surface change. It then presses the shutter and idles the main looper, so the
 * posted focus answer runs before the result is checked.
 */
package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

/**
 * The scan's built-in camera on Robolectric's camera (ShadowCamera): the preview starts once the screen
 * has a surface, the shutter focuses and takes the picture, written to the path given, RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraInterfaceTest.ScreenSurface.class, CameraInterfaceTest.FocusingCamera.class })
public class CameraInterfaceTest {

	@Test
	public void theShutterWritesThePictureToTheGivenPathAndAnswersOk() throws Exception {
		// Written beforehand so that an earlier file already sits at the path when the shutter
		// fires.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp.jpg");
		FileUtils.writeStringToFile(photo, "an earlier picture", "UTF-8");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraInterface.class)
				.putExtra(MediaStore.EXTRA_OUTPUT, photo.getPath());
		// setup runs the activity through resume before the surface is signalled.
		Activity camera = Robolectric.buildActivity(CameraInterface.class, intent).setup().get();
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.preview);
		((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).emitSurfaceChanged(PixelFormat.RGBX_8888, 480, 800);
		// the preview runs with the default flash mode, Auto, the only flash button left
		assertEquals(View.VISIBLE, camera.findViewById(R.id.buttonFlashAuto).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.buttonFlashOff).getVisibility());

		// The shutter asks FocusingCamera to focus; its success is posted, so nothing is taken
		// until the main looper is idled below.
		camera.findViewById(R.id.buttonClick).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The screen answers its caller by finishing with RESULT_OK.
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// ShadowCamera's picture is an empty JPEG; it replaced the earlier file
		assertTrue(photo.exists());
		assertEquals(0, photo.length());
	}

	@Test
	public void afterAPauseAndResumeTheShutterStillTakesThePicture() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraInterface.class)
				.putExtra(MediaStore.EXTRA_OUTPUT, photo.getPath());
		// The controller is kept so the same activity can be paused and resumed.
		ActivityController<CameraInterface> controller = Robolectric.buildActivity(CameraInterface.class, intent).setup();
		SurfaceView preview = (SurfaceView) controller.get().findViewById(R.id.preview);
		((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).emitSurfaceChanged(PixelFormat.RGBX_8888, 480, 800);
		// another screen covers it for a moment; the surface stays as it was
		controller.pause().resume();

		controller.get().findViewById(R.id.buttonClick).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		assertTrue(photo.exists());
	}

	/** The device's screen: the preview's holder has a surface. */
	@Implements(SurfaceView.class)
	public static class ScreenSurface extends ShadowSurfaceView {
		/**
		 * One holder per shadow, so the holder the test casts and signals is the same one the
		 * activity got from getHolder.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				// Each call returns a new Surface instead of null.
				return new Surface();
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** The device's camera: focusing succeeds right after it is asked for. */
	@Implements(Camera.class)
	public static class FocusingCamera extends ShadowCamera {
		/**
		 * The Camera this shadow belongs to, passed back to the focus callback as a real camera
		 * would be.
		 */
		@RealObject
		private Camera realCamera;

		@Override
		@Implementation
		protected void autoFocus(final Camera.AutoFocusCallback callback) {
			// super records the callback as ShadowCamera does by default.
			super.autoFocus(callback);
			// Posting, instead of calling directly, delivers the answer only after autoFocus has
			// returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.onAutoFocus(true, realCamera);
				}
			});
		}
	}
}
