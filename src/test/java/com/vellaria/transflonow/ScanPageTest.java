/*
 * Tests the page-scanning path under Robolectric. StartScan hands off to the camera or the
 * gallery, and RotateImage finds the page corners and crops the page. AcceptClass then shows a
 * black-and-white version with lighter and darker controls. Accepting stores ready/1.jpg and a
 * bitmapInfo row. Pictures are written by writePicture, where the second argument true makes the
 * page blurred. The @Before step stores recipient 1001 so the screens have a recipient. Image work
 * finishes off the main thread, so the helpers poll the main looper with sleeps and give up after
 * a bounded number of tries.
 */
package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.ImageEditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Scanning a page, from StartScan through the crop and the black-and-white page to ready/1.jpg. */
@RunWith(RobolectricTestRunner.class)
public class ScanPageTest extends ScreenFlowBase {

	/**
	 * Runs before every test and inserts Carrier 1001, flagged as default with id 1, into
	 * fleetInfo. The screens and the intents below refer to this recipient.
	 */
	@Before
	public void addRecipient() {
		SQLiteDatabase db = TransfloApplication.getAppContext()
				.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.execSQL("INSERT INTO fleetInfo (fleet_ID, fleet_Name, description, recipient_type, Is_defualt, id) VALUES"
				+ " ('1001', 'Blue Ridge Freight', 'Blue Ridge Freight', 'Carrier', 1, 1)");
		db.close();
	}

	@Test
	public void aPhotographedPageIsCroppedMadeBlackAndWhiteAndStored() throws Exception {
		StartScan start = Robolectric.buildActivity(StartScan.class).setup().get();
		start.findViewById(R.id.cameraButton).performClick();
		// The camera is started for a result, which also puts the same intent in the plain started
		// list. Draining it there makes the next getNextStartedActivity return the screen opened
		// after the result.
		Intent toCamera = shadowOf(start).getNextStartedActivityForResult().intent;
		shadowOf(start).getNextStartedActivity();
		assertEquals(CameraInterface.class.getName(), toCamera.getComponent().getClassName());
		// the built-in camera's part: the picture at the path it was given
		writePicture(toCamera.getStringExtra(MediaStore.EXTRA_OUTPUT), false);
		shadowOf(start).receiveResult(toCamera, Activity.RESULT_OK, new Intent());

		// RotateImage is built from the intent StartScan started after the camera result.
		RotateImage rotate = Robolectric.buildActivity(RotateImage.class, shadowOf(start).getNextStartedActivity()).setup().get();
		// the page lies at 20%..80% across and 10%..90% down; corners clockwise from top-left
		float[][] found = awaitCorners(rotate);
		// Corners are fractions of the photo's width and height, with index 0 at top-left and
		// index 2 at bottom-right.
		assertEquals(0.2f, found[0][0], 0.01f);
		assertEquals(0.1f, found[0][1], 0.01f);
		assertEquals(0.8f, found[2][0], 0.01f);
		assertEquals(0.9f, found[2][1], 0.01f);
		rotate.findViewById(R.id.continueButton).performClick();
		Intent toAccept = awaitStarted(rotate);
		Bitmap cropped = BitmapFactory.decodeFile(toAccept.getStringExtra("croppedPath"));
		// The 600x800 photo cropped to 20%..80% across and 10%..90% down gives 0.6 × 600 = 360 by
		// 0.8 × 800 = 640, with a tolerance of 6 pixels.
		assertEquals(360, cropped.getWidth(), 6);
		assertEquals(640, cropped.getHeight(), 6);
		// A bright pixel at (2,2) shows the crop left out the dark surround.
		assertTrue("no dark background left", grey(cropped.getPixel(2, 2)) > 180);

		AcceptClass accept = Robolectric.buildActivity(AcceptClass.class, toAccept).setup().get();
		ImageView shown = (ImageView) accept.findViewById(R.id.accept_photo);
		Bitmap blackAndWhite = awaitNewPicture(shown, null);
		// Black pixels at the default threshold are counted as the baseline. Lighter must give
		// fewer, and darker must then give more than lighter did.
		int blackAtDefault = blackPixels(blackAndWhite);
		accept.findViewById(R.id.lighterButton).performClick();
		Bitmap lighter = awaitNewPicture(shown, blackAndWhite);
		assertTrue(blackPixels(lighter) < blackAtDefault);
		accept.findViewById(R.id.darkerButton).performClick();
		Bitmap darker = awaitNewPicture(shown, lighter);
		assertTrue(blackPixels(darker) > blackPixels(lighter));

		accept.findViewById(R.id.acceptButton).performClick();
		Intent back = awaitStarted(accept);
		// The accepted page must be a JPEG at ready/1.jpg with the same width as the crop, so it
		// is stored without scaling.
		File stored = new File(Util.getAppPath(), "ready/1.jpg");
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(stored.getPath(), bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
		assertEquals(cropped.getWidth(), bounds.outWidth);
		SQLiteDatabase db = accept.openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		// Exactly one bitmapInfo row must exist, with id 1 and my_Image set to "true".
		Cursor rows = db.rawQuery("SELECT id, my_Image FROM bitmapInfo", null);
		assertTrue(rows.moveToFirst());
		assertEquals(1, rows.getInt(0));
		assertEquals("true", rows.getString(1));
		assertEquals(1, rows.getCount());
		rows.close();
		db.close();

		// StartScan rebuilt from the intent AcceptClass started must count the stored page.
		StartScan again = Robolectric.buildActivity(StartScan.class, back).setup().get();
		assertEquals("1 Page Acquired", ((TextView) again.findViewById(R.id.startScaning)).getText().toString());
	}

	@Test
	public void aPagePickedFromTheGalleryOpensInRotateImage() throws Exception {
		// Registers MediaStandIn under the media authority. Its galleryPicture field is the file
		// path the provider reports for a picked item.
		MediaStandIn media = Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		media.galleryPicture = new File(Environment.getExternalStorageDirectory(), "page.jpg").getPath();
		writePicture(media.galleryPicture, false);
		StartScan start = Robolectric.buildActivity(StartScan.class).setup().get();
		start.findViewById(R.id.galButton).performClick();
		Intent pick = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result is the pick URI with item 7 appended. StartScan must resolve it through
		// the provider to galleryPicture, as the photo extra checks.
		shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));

		Intent toRotate = shadowOf(start).getNextStartedActivity();
		assertEquals(media.galleryPicture, toRotate.getStringExtra("photo"));
		float[][] found = awaitCorners(Robolectric.buildActivity(RotateImage.class, toRotate).setup().get());
		assertEquals(0.2f, found[0][0], 0.01f);
		assertEquals(0.9f, found[2][1], 0.01f);
	}

	@Test
	public void theExternalCameraCopyIsRemovedFromTheMediaStoreAndItsOrientationKept() throws Exception {
		// Picture 5 is in the media store before the camera runs, so it must survive the cleanup.
		CameraRollStandIn media = Robolectric.setupContentProvider(CameraRollStandIn.class, MediaStore.AUTHORITY);
		media.add(5, 0); // a picture taken earlier
		SQLiteDatabase db = TransfloApplication.getAppContext().openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		// With the camera setting switched to true, StartScan uses the external
		// ACTION_IMAGE_CAPTURE with a Uri output instead of CameraInterface.
		Util.updateCameraConfig(db, true);
		db.close();
		StartScan start = Robolectric.buildActivity(StartScan.class).setup().get();
		start.findViewById(R.id.cameraButton).performClick();
		Intent toCamera = shadowOf(start).getNextStartedActivityForResult().intent;
		shadowOf(start).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
		// the camera app's part: the picture where it was asked, and its own copy, turned, in the media store
		writePicture(((Uri) toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), false);
		// The camera app's own copy, picture 6, is rotated 90 degrees.
		media.add(6, 90);
		shadowOf(start).receiveResult(toCamera, Activity.RESULT_OK, new Intent());

		// The orientation of the new copy, 90, is passed on, and the copy is deleted. Only "5"
		// remains in the table.
		assertEquals(90, shadowOf(start).getNextStartedActivity().getIntExtra("orientation", -1));
		assertEquals("5", DatabaseUtils.stringForQuery(media.images, "SELECT group_concat(_id) FROM images", null));
	}

	@Test
	public void aSchemeRecipientNotStoredIsDroppedAndNoRecipientsAtAllShowsTheProblem() {
		SQLiteDatabase db = TransfloApplication.getAppContext().openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		db.execSQL("INSERT INTO fleetInfo (fleet_ID, fleet_Name, description, recipient_type, Is_defualt, id) VALUES"
				+ " ('2002', 'Lakeside Logistics', 'Lakeside Logistics', 'Broker', 0, 2)");
		// The scheme asks for recipient 9999, which is not stored. StartScan falls back to the
		// default recipient 1001 and consumes the scheme data.
		SchemeHandler.setSchemeData(Uri.parse("transflomobile://scan?recipientid=9999&loadnumber=L7"));
		StartScan start = Robolectric.buildActivity(StartScan.class).setup().get();
		assertEquals("Carrier: 1001\r\nBlue Ridge Freight", ((TextView) start.findViewById(R.id.recipientName)).getText().toString());
		assertFalse(SchemeHandler.hasData());

		// With every recipient deleted, StartScan shows the alert and finishes itself.
		db.execSQL("DELETE FROM fleetInfo");
		db.close();
		start = Robolectric.buildActivity(StartScan.class).setup().get();
		assertEquals("Recipients could not be found. Please try again...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(start.isFinishing());
	}

	@Test
	public void aBlurredPictureRaisesTheFocusAlertAndRetakeDropsIt() throws Exception {
		File photo = new File(Util.getAppPath(), "temp.jpg");
		// Passing true writes a blurred page, which must raise the bad-image alert.
		writePicture(photo.getPath(), true);
		Intent intent = new Intent(TransfloApplication.getAppContext(), RotateImage.class)
				.putExtra("photo", photo.getPath()).putExtra("fleet_Id", "1001");
		RotateImage rotate = Robolectric.buildActivity(RotateImage.class, intent).setup().get();

		assertEquals(ConstantInfo.BAD_IMAGE_MESSAGE, awaitAlert());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StartScan.class.getName(), shadowOf(rotate).getNextStartedActivity().getComponent().getClassName());
		assertFalse(photo.exists());
	}

	/** The device's media store as a camera app leaves it: pictures on external storage only, each with its orientation. */
	public static class CameraRollStandIn extends MediaStandIn {
		/**
		 * An in-memory database, created with a null path, so the table starts empty in each
		 * instance.
		 */
		final SQLiteDatabase images = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			// The columns a media query may ask for. Rows added through add() fill only _id and
			// orientation, so the other columns stay null.
			images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER, _size INTEGER, orientation INTEGER)");
			return true;
		}

		/**
		 * Inserts a picture with its id and rotation in degrees, with no file data.
		 */
		void add(int id, int orientation) {
			images.execSQL("INSERT INTO images (_id, orientation) VALUES (?, ?)", new Object[] { id, orientation });
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Only external-storage URIs see pictures. Any other volume returns an empty cursor
			// that still has the requested columns.
			if (!uri.getPathSegments().get(0).equals("external"))
				return new MatrixCursor(projection);
			// A single-item URI such as external/images/media/6 has four path segments. The
			// caller's selection is replaced by a match on that id.
			if (uri.getPathSegments().size() > 3) { // one picture: external/images/media/ID
				selection = "_id = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			return images.query("images", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// Deletes only on the external volume and returns the number of rows removed, or 0
			// elsewhere.
			return uri.getPathSegments().get(0).equals("external") ? images.delete("images", selection, selectionArgs) : 0;
		}
	}

	@Test
	public void turnsOnBothScreensAreStoredWithThePage() throws Exception {
		RotateImage rotate = rotateScreenOnASharpPage();
		awaitCorners(rotate);
		// Turning the page recomputes the corners, so the test waits for them again before
		// continuing.
		rotate.findViewById(R.id.rotateButton).performClick();
		awaitCorners(rotate);
		rotate.findViewById(R.id.continueButton).performClick();
		Intent toAccept = awaitStarted(rotate);
		assertEquals(90, toAccept.getIntExtra("anglebefore", 0));
		// no corner dragged: the whole turned photo (800x600), in the screen's twice-size units
		assertEquals(1600, toAccept.getIntExtra("bottomRightx", 0));
		assertEquals(1200, toAccept.getIntExtra("bottomRighty", 0));

		AcceptClass accept = Robolectric.buildActivity(AcceptClass.class, toAccept).setup().get();
		awaitNewPicture((ImageView) accept.findViewById(R.id.accept_photo), null);
		// Rotating on the accept screen shows a dialog while it works. The loop drains the looper
		// every 50 ms for up to 300 tries until the latest dialog closes.
		accept.findViewById(R.id.rotateButton).performClick();
		for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		accept.findViewById(R.id.acceptButton).performClick();
		awaitStarted(accept);
		SQLiteDatabase db = accept.openOrCreateDatabase(ConstantInfo.databaseName, 0, null);
		Cursor rows = db.rawQuery("SELECT anglebefore, angleafter FROM bitmapInfo", null);
		assertTrue(rows.moveToFirst());
		// Both the turn made before the crop and the one made on the accept screen are stored as
		// 90.
		assertEquals(90, rows.getInt(0));
		assertEquals(90, rows.getInt(1));
		rows.close();
		db.close();
	}

	@Test
	public void anAcceptThatFailsKeepsThePageForTheNextTry() throws Exception {
		RotateImage rotate = rotateScreenOnASharpPage();
		awaitCorners(rotate);
		rotate.findViewById(R.id.continueButton).performClick();
		AcceptClass accept = Robolectric.buildActivity(AcceptClass.class, awaitStarted(rotate)).setup().get();
		Bitmap page = awaitNewPicture((ImageView) accept.findViewById(R.id.accept_photo), null);
		// a folder named ready/1.jpg is in the way of the copy
		File stored = new File(Util.getAppPath(), "ready/1.jpg");
		// mkdirs makes a folder at the target path, so the copy to ready/1.jpg fails.
		assertTrue(stored.mkdirs());
		accept.findViewById(R.id.acceptButton).performClick();
		assertTrue(awaitAlert().startsWith("An error occurred saving the accepted image."));
		// After the failure the shown page is not recycled, so it can still be stored on a retry.
		assertFalse(page.isRecycled());

		dismissAlerts();
		// Once the folder is removed, the same accept succeeds and writes a file.
		assertTrue(stored.delete());
		accept.findViewById(R.id.acceptButton).performClick();
		awaitStarted(accept);
		assertTrue(stored.isFile());
	}

	@Test
	public void aCropThatFailsIsToldAndTheScreenStays() throws Exception {
		RotateImage rotate = rotateScreenOnASharpPage();
		awaitCorners(rotate);
		// a folder named like the cropped file is in the way of the crop
		assertTrue(new File(Util.getAppPath(), "temp/temp_cropped.png").mkdirs());
		rotate.findViewById(R.id.continueButton).performClick();
		// After the failed crop the corners are awaited again. The toast and the absence of a
		// started activity show the screen stayed.
		awaitCorners(rotate);
		assertEquals("Select Properly", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(rotate).getNextStartedActivity());
	}

	@Test
	public void aCornerDraggedAfterTheViewIsLaidOutAgainFollowsTheFinger() throws Exception {
		RotateImage rotate = rotateScreenOnASharpPage();
		float[][] corners = awaitCorners(rotate);
		float left = corners[0][0];
		ImageEditView view = (ImageEditView) rotate.findViewById(R.id.iv_photo);
		// the window is resized: the view is laid out 160 wide, the page (600x800) drawn 160x213
		view.layout(0, 0, 160, view.getHeight());
		// A draw at the new size happens before the touches, as it would after a real relayout.
		view.draw(new Canvas(Bitmap.createBitmap(160, view.getHeight(), Bitmap.Config.ARGB_8888)));
		// a finger near the top-left corner moves 36 pixels to the right
		long t = SystemClock.uptimeMillis();
		// A finger goes down at (40,110), near the top-left corner, then moves 20 and 16 pixels
		// right, 36 in all.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 110, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 110, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 76, 110, 0));
		// The array awaitCorners returned is read again after the moves and must show the shift.
		// 36 / 160 = 0.225 of the width, so it reflects the view's current corners.
		assertEquals(left + 36 / 160f, corners[0][0], 0.01f);
	}

	/** A sharp page photographed to temp.jpg, opened in RotateImage. */
	private static RotateImage rotateScreenOnASharpPage() throws Exception {
		File photo = new File(Util.getAppPath(), "temp.jpg");
		writePicture(photo.getPath(), false);
		// fleet_Id 1001 matches the recipient the @Before step stores.
		Intent intent = new Intent(TransfloApplication.getAppContext(), RotateImage.class)
				.putExtra("photo", photo.getPath()).putExtra("fleet_Id", "1001");
		return Robolectric.buildActivity(RotateImage.class, intent).setup().get();
	}

	/** Runs the main looper until the view shows a picture other than the one given. */
	private static Bitmap awaitNewPicture(ImageView view, Bitmap before) throws InterruptedException {
		// Tries up to 300 times, 50 ms apart, about 15 seconds, draining the looper each time. It
		// throws AssertionError if no new picture appears.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (view.getDrawable() instanceof BitmapDrawable) {
				Bitmap now = ((BitmapDrawable) view.getDrawable()).getBitmap();
				// the cropped page shows first, then the black-and-white one
				if (now != before && isBitonal(now))
					return now;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no new picture shown");
	}

	/** The black-and-white page's paper is white; the photographed paper is not. */
	private static boolean isBitonal(Bitmap bitmap) {
		// A single pixel at (3,3) near the corner decides. The mean of its channels must be above
		// 250.
		return grey(bitmap.getPixel(3, 3)) > 250;
	}

	/**
	 * Counts every pixel whose channel mean is below 128, which is O(width × height).
	 */
	private static int blackPixels(Bitmap bitmap) {
		int n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (grey(bitmap.getPixel(x, y)) < 128)
					n++;
		return n;
	}

	private static int grey(int color) {
		// Integer mean of the red, green and blue channels, ignoring alpha. For example, (255,
		// 255, 0) gives 510 / 3 = 170.
		return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
	}
}
