package com.vellaria.transflonow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;

public class CameraInterface extends MotionAwareActivity {

	private SurfaceView preview = null;
	private SurfaceHolder previewHolder = null;
	private Camera camera = null;
	private boolean inPreview = false;
	private boolean cameraConfigured = false;
	private boolean bIsAutoFocused = false;
	private boolean bIsPictureTaking = false;
	private Button buttonClick;
	private int imageRotatedBy = 0;
	private boolean cameraReleased = false;
	private boolean cameraServiceLocked = false;
	private boolean doingAutoFocus = false;
	private boolean secondAutoFocusAttempt = false;
	/**
	 * Upper bound on picture area in pixels, width times height.
	 */
	private final static int MAX_PICTURE_SIZE = 10000000;
	private static Camera.Size bestPictureSize = null;
	private static String errorMessage = ""; 

	/**
	 * The same callback serves the first focus and the retry.
	 */
	private Camera.AutoFocusCallback autoFocusCallBack = new TakePictureAutoFocus();

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.camera_main);

		preview = (SurfaceView) findViewById(R.id.preview);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		// Needed for camera preview surfaces on Android before 3.0; later versions ignore it.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		disablePhoneSleep();

		handler = new Handler();

		buttonClick = (Button) findViewById(R.id.buttonClick);
		buttonClick.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.out.println("buttonClick.setOnClickListener pressed");
				takePicture();
			}
		});

		Button buttonFlashTorch = (Button) this
				.findViewById(R.id.buttonFlashTorch);
		buttonFlashTorch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With all choices visible a tap selects this mode and hides the rest; otherwise
				// it opens the choices.
				if (areFlashChoiceButtonsVisible(FlashMode.TORCH)) {
					setFlashMode(FlashMode.TORCH);
				} else {
					showAllFlashButtons();
				}
			}
		});

		Button buttonFlashAuto = (Button) this
				.findViewById(R.id.buttonFlashAuto);
		buttonFlashAuto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (areFlashChoiceButtonsVisible(FlashMode.AUTO)) {
					setFlashMode(FlashMode.AUTO);
				} else {
					showAllFlashButtons();
				}
			}
		});

		Button buttonFlashOn = (Button) this.findViewById(R.id.buttonFlashOn);
		buttonFlashOn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (areFlashChoiceButtonsVisible(FlashMode.ON)) {
					setFlashMode(FlashMode.ON);
				} else {
					showAllFlashButtons();
				}
			}
		});

		Button buttonFlashOff = (Button) this.findViewById(R.id.buttonFlashOff);
		buttonFlashOff.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (areFlashChoiceButtonsVisible(FlashMode.OFF)) {
					setFlashMode(FlashMode.OFF);
				} else {
					showAllFlashButtons();
				}
			}
		});
	}

	private void disablePhoneSleep() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/************************************************************************************************************
	 * Flash button helpers:
	 * showAllFlashButtons
	 * areFlashChoiceButtonsVisible
	 * setFlashMode
	 ************************************************************************************************************/

	protected void showAllFlashButtons() {
		Button buttonFlashAuto = (Button) this
				.findViewById(R.id.buttonFlashAuto);
		Button buttonFlashOn = (Button) this.findViewById(R.id.buttonFlashOn);
		Button buttonFlashOff = (Button) this.findViewById(R.id.buttonFlashOff);
		Button buttonFlashTorch = (Button) this
				.findViewById(R.id.buttonFlashTorch);

		buttonFlashAuto.setVisibility(View.VISIBLE);
		buttonFlashOn.setVisibility(View.VISIBLE);
		buttonFlashOff.setVisibility(View.VISIBLE);
		// Torch stays hidden while the other choices are shown.
		buttonFlashTorch.setVisibility(View.GONE);
	}

	private Boolean areFlashChoiceButtonsVisible(FlashMode flashMode) {
		Button buttonFlashOn = (Button) this.findViewById(R.id.buttonFlashOn);
		Button buttonFlashOff = (Button) this.findViewById(R.id.buttonFlashOff);

		Boolean visible;

		// Cases fall through: a mode returns true only if every check from its own case down finds
		// the button visible. AUTO and ON need both On and Off visible; TORCH checks only Off.
		switch (flashMode) {
		case AUTO:
			if (buttonFlashOn.getVisibility() == View.GONE) {
				visible = false;
				break;
			}
		case ON:
			if (buttonFlashOff.getVisibility() == View.GONE) {
				visible = false;
				break;
			}
		case OFF:
			if (buttonFlashOn.getVisibility() == View.GONE) {
				visible = false;
				break;
			}
		case TORCH:
			if (buttonFlashOff.getVisibility() == View.GONE) {
				visible = false;
				break;
			}
		default:
			visible = true;
			break;
		}

		return visible;
	}

	private void setFlashMode(FlashMode flashMode) {
		try {
			Camera.Parameters parameters = camera.getParameters();

			Button buttonFlashAuto = (Button) this
					.findViewById(R.id.buttonFlashAuto);
			Button buttonFlashOn = (Button) this.findViewById(R.id.buttonFlashOn);
			Button buttonFlashOff = (Button) this.findViewById(R.id.buttonFlashOff);
			Button buttonFlashTorch = (Button) this
					.findViewById(R.id.buttonFlashTorch);

			switch (flashMode) {
			case AUTO:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				buttonFlashAuto.setVisibility(View.VISIBLE);
				buttonFlashOn.setVisibility(View.GONE);
				buttonFlashOff.setVisibility(View.GONE);
				buttonFlashTorch.setVisibility(View.GONE);
				break;
			case ON:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				buttonFlashAuto.setVisibility(View.GONE);
				buttonFlashOn.setVisibility(View.VISIBLE);
				buttonFlashOff.setVisibility(View.GONE);
				buttonFlashTorch.setVisibility(View.GONE);
				break;
			case OFF:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				buttonFlashAuto.setVisibility(View.GONE);
				buttonFlashOn.setVisibility(View.GONE);
				buttonFlashOff.setVisibility(View.VISIBLE);
				buttonFlashTorch.setVisibility(View.GONE);
				break;
			case TORCH:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				buttonFlashAuto.setVisibility(View.GONE);
				buttonFlashOn.setVisibility(View.GONE);
				buttonFlashOff.setVisibility(View.GONE);
				buttonFlashTorch.setVisibility(View.VISIBLE);
			}

			camera.setParameters(parameters);
		} catch (Exception ex) {
			ConstantInfo.writeLogInfo(ex.getMessage()
					+ ":::setFlashMode error :::" + ex.getCause());
		}
	}

	private enum FlashMode {
		AUTO, ON, OFF, TORCH
	}

	/**
	 * Starts an auto focus unless one is already running; the picture is
	 * taken from autoFocusCallBack once focusing has ended. Finishes the
	 * activity if there is no camera.
	 */
	private void takePicture() {
		// doingAutoFocus is shared with onTouchEvent, so a shutter press during a touch focus is
		// ignored.
		if (!doingAutoFocus) {
			doingAutoFocus = true; // block further triggers while focusing
			if (inPreview) {
				if (camera != null) {
					camera.autoFocus(autoFocusCallBack);
				} else {
					finish();
				}
			} else {
				// Cleared again when no focus is started, or every later trigger would stay
				// blocked.
				doingAutoFocus = false;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		/*
		 * Open the camera. If the camera service is locked, show a dialog
		 * asking the user to power the phone off and on.
		 */
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException ex) {
				System.out.println("Camera Service Error: " + ex.getMessage());
				if (ex.getMessage().equals(
						"Fail to connect to camera service")) {
					// Posted, so the dialog is built after onResume returns; camera stays null in
					// this case.
					cameraServiceLocked = true;
					handler.post(showCameraServiceErrorDialog());
				} else {
					// Any other open failure propagates out of onResume.
					throw ex;
				}
			}

			// Only after onPause: the surface may not change again on return, so orientation and
			// preview are set up here. releaseCamera cleared cameraConfigured, so initPreview also
			// configures the reopened camera, and the preview is started again.
			if (cameraReleased) {
				fixCameraOrientation();

				initPreview();
				startPreview();

				cameraReleased = false;
			}
		}
	}

	@Override
	public void onPause() {
		releaseCamera();
		// Marks that the next onResume must set up the reopened camera.
		cameraReleased = true;

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		releaseCamera();
		super.onStop();
	}

	/**
	 * Called from onPause, onStop and onDestroy; the null check makes repeat calls do nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			if (inPreview)
				camera.stopPreview();

			System.out.println("releaseCamera invoked");

			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
			inPreview = false;
			// The reopened camera has to be configured again, and a focus still running on the
			// released one never reports back.
			cameraConfigured = false;
			doingAutoFocus = false;
		}
	}

	/*
	 * The hardware camera button takes a picture.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_CAMERA: {
				takePicture();
				break;
			}

			default:
				break;
			}
		}

		// The camera key still reaches the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops a running preview, then sets the display to portrait and the
	 * picture rotation to 90 degrees with JPEG output. Finishes the activity
	 * if there is no camera, unless the locked-camera dialog is to end it.
	 */
	private void fixCameraOrientation() {
		if (inPreview) {
			camera.stopPreview();
			inPreview = false;
		}

		try {
			if (camera != null) {
				// set the display orientation through reflection
				setDisplayOrientation(camera, 90);
				// and directly
				camera.setDisplayOrientation(90);

				Camera.Parameters p = camera.getParameters();
				p.setRotation(90);
				p.set("orientation", "portrait");
				p.set("rotation", 90);
				p.setPictureFormat(ImageFormat.JPEG);

				camera.setParameters(p);
			} else if (!cameraServiceLocked) {
				// With the camera service locked, the error dialog's OK ends the activity.
				finish();
			}
		} catch (Exception ex) {
			ConstantInfo.writeLogInfo(ex.getMessage()
					+ ":::fixCameraOrientation error camera.setParameters:::"
					+ ex.getCause());
		}
	}

	/*
	 * Calls Camera.setDisplayOrientation through reflection; failures are
	 * ignored.
	 */
	private void setDisplayOrientation(Camera camera, int angle) {
		try {
			// Reflection lets this call fail quietly; the direct call below runs regardless.
			Method downPolymorphic;
			downPolymorphic = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] { int.class });
			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, new Object[] { angle });
		} catch (Exception e1) {
		}
	}

	/**
	 * A touch on the screen starts an auto focus, unless one is already
	 * running, a picture is being taken or the device supports continuous
	 * auto focus. Finishes the activity if there is no camera.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch, started focus or not.
		if (!doingAutoFocus) {
			doingAutoFocus = true;
			bIsAutoFocused = false;
			if (!bIsPictureTaking && !bIsAutoFocused
					&& !IceCreamSandwichExtensions.isContinuousAutoFocusSupported()) {
				System.out.println("onTouchEvent autoFocus started");
				if (camera != null) {
					camera.autoFocus(new AutoFocusCallBackImpl());
				} else {
					finish();
				}
			} else {
				// Cleared when no focus is started, or later touches and shutter presses would
				// stay blocked.
				doingAutoFocus = false;
			}
		}
		return true;
	}

	public class AutoFocusCallBackImpl implements
			android.hardware.Camera.AutoFocusCallback {

		public void onAutoFocus(boolean success, Camera camera) {
			System.out.println("onTouchEvent autoFocus ended");
			// Clearing the flag lets the next touch or shutter press start focusing.
			doingAutoFocus = false;
			bIsAutoFocused = success;
		}
	}

	/**
	 * Cached in a static field, so the size is computed once and reused by later instances of this
	 * activity.
	 */
	private Camera.Size getBestPictureSize(Camera.Parameters parameters) {
		if (bestPictureSize == null) {
			bestPictureSize = doGetBestPictureSize(parameters);
		}

		return bestPictureSize;
	}

	/**
	 * Returns the largest supported picture size whose area does not exceed
	 * MAX_PICTURE_SIZE.
	 */
	private Camera.Size doGetBestPictureSize(Camera.Parameters parameters) {
		Camera.Size result = null;

		for (Camera.Size size : parameters.getSupportedPictureSizes()) {
			int newArea = size.width * size.height;
			if (newArea <= MAX_PICTURE_SIZE) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;

					if (newArea > resultArea) {
						result = size;
					}
				}
			}
		}

		return (result);
	}

	/*
	 * Attaches the preview surface to the camera and, once per opened camera, configures the
	 * best picture size, JPEG format with quality 100 and continuous auto
	 * focus. Each configuration step is applied and logged separately.
	 */
	private void initPreview() {
		if (camera != null && previewHolder.getSurface() != null) {
			try {
				camera.setPreviewDisplay(previewHolder);
			} catch (Throwable t) {
				Log.e("surfaceCallback", "Exception in initPreview()", t);
				Toast.makeText(CameraInterface.this, t.getMessage(),
						Toast.LENGTH_LONG).show();
			}

			if (!cameraConfigured) {
				Camera.Parameters parameters = null;
				// The three settings are applied in separate try blocks, each re-reading the
				// parameters, so one rejected setting does not stop the others.
				try {
					parameters = camera.getParameters();
					Camera.Size size = getBestPictureSize(parameters);
					// A null best size throws here; it is logged and the picture size is left
					// unchanged.
					parameters.setPictureSize(size.width, size.height);
					camera.setParameters(parameters);
				} catch (Exception ex) {
					ConstantInfo.writeLogInfo(ex.getMessage()
							+ ":::initPreview error setPictureSize:::"
							+ ex.getCause());
				}

				try {
					parameters = camera.getParameters();
					parameters.setPictureFormat(ImageFormat.JPEG);
					parameters.setJpegQuality(100);
					camera.setParameters(parameters);
				} catch (Exception ex) {
					ConstantInfo.writeLogInfo(ex.getMessage()
							+ ":::initPreview error setPictureFormat:::"
							+ ex.getCause());
				}

				try {
					parameters = camera.getParameters();
					IceCreamSandwichExtensions.setContinuousAutoFocus(parameters);
					camera.setParameters(parameters);
				} catch (Exception ex) {
					ConstantInfo.writeLogInfo(ex.getMessage()
							+ ":::initPreview error setContinuousAutoFocus:::"
							+ ex.getCause());
				}

				// Set even if some steps failed, so they are not retried for this camera.
				cameraConfigured = true;
			}
		}
	}

	private FlashMode getDefaultFlashMode() {
		return FlashMode.AUTO;
	}

	/**
	 * Starts the preview with the flash off, then switches to the default
	 * flash mode.
	 */
	private void startPreview() {
		// Does nothing until initPreview has configured the camera.
		if (cameraConfigured && camera != null) {
			setFlashMode(FlashMode.OFF);
			camera.startPreview();
			// setFlashMode also updates the buttons, so after start only the Auto button shows.
			setFlashMode(getDefaultFlashMode());
			inPreview = true;
		}
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Order matters: orientation stops any running preview before the surface is attached
			// and the preview restarted.
			fixCameraOrientation();
			initPreview();
			startPreview();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	private final ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {
			// Play the shutter sound: a click, the sound effect AudioManager has for it
			AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
			mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	};

	/*
	 * Saves the JPEG data and releases the camera.
	 */
	Camera.PictureCallback photoCallback = new Camera.PictureCallback() {
		public void onPictureTaken(final byte[] data, Camera camera) {
			// While set, touches start no focus during the save.
			bIsPictureTaking = true;
			bIsAutoFocused = false;
			// savePhoto finishes the activity, so the camera is released while the activity is
			// closing.
			savePhoto(data);
			releaseCamera();
			inPreview = true;
			bIsPictureTaking = false;
		}
	};

	/**
	 * Returns the app's private "PictureDemo" folder, creating it and a
	 * .nomedia file in it if missing.
	 */
	public static File getAppPath() {
		File dir = TransfloApplication.getAppContext().getDir("PictureDemo", MODE_PRIVATE);

		if (!dir.exists()) {
			dir.mkdir();
		}

		// .nomedia keeps the media scanner from indexing the pictures.
		File f = new File(dir, ".nomedia");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return (dir);
	}

	/*
	 * Message of the last failed save, empty if the last save succeeded.
	 */
	public static String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Writes the picture to the path given in the "output" extra of the
	 * starting intent, replacing any existing file, and finishes with
	 * RESULT_OK and the "imageRotatedBy" extra. On failure the error message
	 * is kept and the activity finishes with RESULT_CANCELED.
	 */
	private void savePhoto(byte[]... jpeg) {

		try {
			// Static, so getErrorMessage reports the last save from any instance.
			errorMessage = "";

			Intent i = getIntent();
			System.out.println("Camera Interface started by: " + i);

			String filepath = i.getStringExtra("output");
			System.out.println("filepath: " + filepath);

			// A missing "output" extra throws here and ends in RESULT_CANCELED.
			File photo = new File(filepath);

			if (photo.exists()) {
				photo.delete();
			}

			FileOutputStream fos = new FileOutputStream(filepath);
			// Only the first array is written.
			try {
				fos.write(jpeg[0]);
			} finally {
				fos.close();
			}

			i = new Intent();
			// imageRotatedBy is never changed in this class, so this extra is 0.
			i.putExtra("imageRotatedBy", imageRotatedBy);
			setResult(Activity.RESULT_OK, i);

			finish();
		} catch (Exception e) {
			Log.e("PictureDemo", "Exception in photoCallback", e);
			errorMessage = e.getMessage();

			setResult(Activity.RESULT_CANCELED);
			finish();
		} finally {
			// Runs on every outcome; the focus flag is cleared whether or not the save worked.
			doingAutoFocus = false;
			finish();
		}
	}

	/**
	 * Saves a photo in the background; not used.
	 */
	class SavePhotoTask extends AsyncTask<byte[], String, String> {

		@Override
		protected String doInBackground(byte[]... jpeg) {
			savePhoto(jpeg);
			return (null);
		}
	}

	public class TakePictureAutoFocus implements
			android.hardware.Camera.AutoFocusCallback {
		/**
		 * If focusing failed on the first attempt, focuses once more;
		 * otherwise takes the picture, or finishes the activity if there is
		 * no camera.
		 */
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			System.out.println("takePicture autoFocus ended");
			bIsAutoFocused = success;
			// Only one retry: a failed first focus starts a second one, and the picture is then
			// taken whether or not that one succeeds. doingAutoFocus stays true through the retry.
			if (!bIsAutoFocused && !secondAutoFocusAttempt) {
				System.out.println("AUTOFOCUS: False");
				secondAutoFocusAttempt = true;
				camera.autoFocus(autoFocusCallBack);
			} else {
				System.out.println("AUTOFOCUS: " + bIsAutoFocused);
				doingAutoFocus = false;
				if (camera != null) {
					camera.takePicture(shutterCallback, null, photoCallback);
					// The retry flag is cleared only here, so each picture allows a fresh second
					// attempt.
					secondAutoFocusAttempt = false;
					inPreview = false;
				} else {
					finish();
				}
			}
		}
	}

	private Runnable showCameraServiceErrorDialog() {
		return new Runnable() {
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(CameraInterface.this)
						.create();
				alertDialog.setTitle("Error Using Camera...");
				alertDialog
						.setMessage("Camera service is locked.\r\n\r\nPlease power off then power on your phone to release the camera.");
				// Not cancellable, so OK is the only way out, and it ends the activity with
				// RESULT_CANCELED.
				alertDialog.setCancelable(false);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Save the time we shown this notification to
								// the user
								Util.putSharedPreferenceAsDate(
										CameraInterface.this,
										ConstantInfo.CAMERA_SERVICE_LOCK_PROBLEM_NOTIFICATION_TIME,
										new Date());
								System.out
										.println("Saved camera lock date shared preference");

								alertDialog.dismiss();

								// Cancel and close the camera
								setResult(Activity.RESULT_CANCELED);
								finish();

							}
						});

				alertDialog.show();
			}
		};
	}
}
