package com.vellaria.transflonow;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 * Shared settings keys and defaults, service base URLs chosen at class load, daily log writing and
 * small image helpers.
 */
public class ConstantInfo {
	public static final int DARKEN = 1;
	public static final int LIGHTEN = -1;
	//camera --- ice cream sandwich based phones support continuous picture
	public static int ICE_CREAM_SANDWICH_VERSION = 14;
	public static String FOCUS_MODE_CONTINUOUS_PICTURE = "continuous-picture";
	public static String CAMERA_TO_USE_SETTING_NAME = "cameraToUse";
	public static String CAMERA_TO_USE_CHECK_EXTERNAL = "checkExternal";
	public static String AUTO_BORDER_DETECTION_DISABLED_SETTING_NAME = "autoBorderDetectionDisabled";
	public static String CHECKED = "checked";
	public static String UNCHECKED = "unchecked";
	public static String CAMERA_INTERNAL = "internal";
	public static String CAMERA_EXTERNAL = "external";
	public static String CAMERA_UNDECIDED = "undecided";
	public static String databaseName = "transflo.db";
	public static String DOMAIN = "mobile-service.example";

	public static String ROOTURLQA1 = "http://203.0.113.71/mobile/"; //QA1
	public static String ROOTURLQA2 = "http://203.0.113.231/mobile/";//QA2 no SSL
	public static String ROOTURLDEV = "http://dev-webapp.example/app.webservice/rest/";
	/**
	 * DOMAIN must be declared above this line. Static fields initialise in text order, so a later
	 * DOMAIN would still be null here.
	 */
	public static String ROOTURLPROD = "https://" + DOMAIN + "/mobile/";

	public static String MIGRATIONQA = "http://203.0.113.75/api/v1/migration/";
	public static String MIGRATIONDEV = "http://dev-webapp.example/migration-service/api/v1/migration/";
	public static String MIGRATIONPROD = "https://migration-service.example/api/v1/migration/";

	//Services webserivce
	//get correct URL
	public static String ROOTURL = ROOTURLConfig();
	/**
	 * Both config methods read the URL constants above. Moving those constants below these lines
	 * would make the methods return null.
	 */
	public static String MIGRATION_URL = MigrationURLConfig();

	public static String MOTION_DETECTED_ACTION = "com.vellaria.location.MOTION_DETECTED";
	//key for moving safeguard in database
	public static String ENABLE_MOTION_SAFEGUARD = "enable_motion_safeguard";
	public static Boolean DEFAULT_ENABLE_MOTION_SAFEGUARD = true;
	//it stores the speed parameters
	public static String MOTION_THRESHOLD_MPH = "motion_threshold_mph_android";
	/**
	 * Five miles per hour.
	 */
	public static int DEFAULT_MOTION_THRESHOLD_MPH = 5;//five miles per hour
	//it stores the count how many times user can use the later option
	public static String MIGRATION_LATER_ALLOWED = "migration_later_allowed";
	public static int DEFAULT_MIGRATION_LATER_ALLOWED = 5;
	//motion detection timeout
	public static String MOTION_TIMEOUT_SEC = "motion_timeout_sec";
	//time in second,
	public static int DEFAULT_MOTION_TIMEOUT_SEC = 30 * 60;
	//interval between motion checks
	public static String MOTION_CHECK_TIME_INTERVAL = "motion_check_time_interval";
	public static int DEFAULT_MOTION_CHECK_TIME_INTERVAL = 0;
	//maximum index fields if configuration is there
	public static int MAX_NUMBER_OF_INDEX_FIELDS = 10;



	/**
	 * Depends on ROOTURL, so it must stay after it. With the release type it is ROOTURLPROD
	 * followed by "Service.svc/".
	 */
	public static String URL = ROOTURL + "Service.svc/";

	public static String Instance_id="00000000-0000-0000-0000-000000000000";
	/**
	 * Stepping by 3 from 88 lands exactly on both limits: 88, 91, 94, 97 upward and 88, 85, 82, 79
	 * downward.
	 */
	public static int DEFAULT_DARKNESS = 88;
	public static int MIN_DARKNESS_LIMIT = 79;
	public static int MAX_DARKNESS_LIMIT = 97;
	public static int DARKNESS_INCREMENT = 3;


	//this decides whether the focus threshold should be used, by default it is used.
	public static boolean DEFAULT_ENABLE_FOCUS_THRESHOLD = true;
	public static int BAD_FOCUS_THRESHOLD = 325;
	public static int GOOD_FOCUS_THRESHOLD = 525;
	//Messages to be shown to users for questionable and bad images quality
	public static String BAD_IMAGE_MESSAGE_TITLE = "Image NOT in Focus";
	public static String BAD_IMAGE_MESSAGE = "This image is not in focus. Please retake the picture with focus and good lighting.";
	public static String QUESTIONABLE_IMAGE_MESSAGE_TITLE = "Image Quality Alert";
	public static String QUESTIONABLE_IMAGE_MESSAGE = "This image may not be readable. Please Review it carefully or Retake it.";

	public static String CAMERA_SERVICE_LOCK_PROBLEM_NOTIFICATION_TIME = "Camera_Service_Lock_Problem_Notification_Time";
	//package name of the companion app
	public static String TRANSFLO_MOBILE_PLUS_PACKAGE = "com.vellaria.transflonowplus";
	//has main screen countdown expired
	public static String TIMER_POPUP_MAIN_SCREEN_KEY = "main_screen_popup_timer";
	//current state in migration flow
	public static String APPLICATION_MIGRATION_KEY = "migration_state_key";
	//stores current number of later click
	public static String MIGRATION_LATER_TAPS = "key_current_later_taps";
	//minimum free storage space
	public static int MIN_STORAGE_SPACE_MB = 10; //10MB
	//this functions returns matched url based on build type
	public static  String ROOTURLConfig(){
		// build type of this build
		String typeSelected = "release";
		String buildDebug = "debug";
		String buildQA = "qa";
		//other will be release
		if(buildDebug.equals(typeSelected)) {
			return ROOTURLDEV;
		} else if (buildQA.equals(typeSelected)) {
			return ROOTURLQA1;
		}
		return  ROOTURLPROD;
	}

	public static String MigrationURLConfig(){
		// build type of this build
		String typeSelected = "release";
		String buildDebug = "debug";
		String buildQA = "qa";
		//other will be release
		if(buildDebug.equals(typeSelected)) {
			return MIGRATIONDEV;
		} else if (buildQA.equals(typeSelected)) {
			return MIGRATIONQA;
		}
		return MIGRATIONPROD;
	}

	/**
	 * Appends text to a per-day file named with the dd-MM-yyyy pattern plus ".txt" under
	 * transflo_logInfo. This happens only when external storage is mounted; otherwise the text
	 * goes only to standard output.
	 */
	public static void writeLogInfo(String text) {
		System.out.println(text);
		boolean doTheWriteWork = true;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		String dateNow = formatter.format(cal.getTime());
		boolean isSdCardThere = ConstantInfo.isSdCard();
		FileOutputStream fout = null;
		if(isSdCardThere)
		{
			File path = new File(Util.getAppPath(), "transflo_logInfo");
			if(!path.exists()) {
				path.mkdir();
			}
			File[] fileArray = path.listFiles();
			int length = fileArray.length;
			// With zero or one existing file, it writes straight to today's file.
			if(length > 1) {
				for(int i = 0; i < length; i++) {
					String name = fileArray[i].getName();
					if(name.equals(dateNow + ".txt")) {
						doTheWriteWork = false;
						try {
							fout = new FileOutputStream(new File(fileArray[i].getAbsolutePath()), true);
							break;
						} catch (FileNotFoundException e) {
							System.out.println("error in finding the file:::::::");
							e.printStackTrace();
						}
					}
				}

				if(doTheWriteWork) {
					// Above five files, the file whose name parses to the earliest date is deleted
					// before today's file is opened.
					if(length > 5) {
						// find and delete the oldest log file
						String nameOfFirstFile = fileArray[0].toString();
						String dateInStringFormat = nameOfFirstFile.substring(nameOfFirstFile.lastIndexOf("/") + 1,nameOfFirstFile.lastIndexOf("."));

						Date oldestDate = null;
						DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
						try {
							oldestDate = df.parse(dateInStringFormat);
						} catch (ParseException e) {
							System.out.println("error in parsing the dateinString format11111111111::");
							e.printStackTrace();
						}

						for(int i = 0; i < length; i++) {
							String name = fileArray[i].toString();
							Date fileNameWithDate = null;
							try {
								fileNameWithDate = df.parse(name.substring(name.lastIndexOf("/") + 1, name.lastIndexOf(".")));
							} catch (ParseException e) {
								System.out.println("error in parsing the dateinString format222222222222222::");
								e.printStackTrace();
							}
							if(fileNameWithDate.before(oldestDate)) {
								System.out.println("in before:::::");
								oldestDate = fileNameWithDate;
							}
						}
						// Rebuilds the file name from that earliest date with the same pattern.
						File fileToDelete = new File(path + "/" + formatter.format(oldestDate) + ".txt");
						System.out.println("fileToDelete::::" + fileToDelete );
						if(fileToDelete.exists()) {
							fileToDelete.delete();
						}
					}
					try {
						// Append mode, so repeated calls on the same day add to one file.
						fout = new FileOutputStream(new File(path, dateNow + ".txt"), true);
					} catch (FileNotFoundException e) {
						System.out.println(e.getMessage() + e.getClass());
						System.out.println("error::::::::::::::::");
						e.printStackTrace();
					}
				}
			} else {
				try {
					fout = new FileOutputStream(new File(path, dateNow + ".txt"), true);
				} catch (FileNotFoundException e) {
					System.out.println("error::::::::::::::::1111111111111111");
					e.printStackTrace();
				}
			}

			if(fout != null) {
				if(text != null) {
					try {
						// No line break is added, so callers supply their own separators.
						fout.write(text.getBytes());
					} catch (IOException e) {
						System.out.println("error::::::::::::::::1111111111111111sssssssssss");
						e.printStackTrace();
					}
				}
				IOUtils.closeQuietly(fout);
			}
		}
	}

	/**
	 * This method takes the image, writes it to a temporary file
	 * and returns its absolute path.
	 * @param mBitmap
	 * @return the absolute path, or null on failure
	 */
	public String writeCropImage( Bitmap  mBitmap) {
		String imagePath;
		//Creates the file to store path
		File file;
		// Without mounted storage the file is a relative "crop_temp.png". The fixed name means
		// each call overwrites the last image.
		if( isSdCard() ) { // external storage mounted
			file = new File( Util.getAppPath(), "crop_temp.png" );
		} else {
			file = new File( "crop_temp.png" );
		}

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// PNG is lossless, so the quality value 100 has no effect.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			byte[] photoByte = out.toByteArray();
			fout.write(photoByte);
			fout.close();

			// Genrate the Link
			imagePath = file.getAbsolutePath();
		} catch (Exception e) {
			imagePath = null;
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fout);
		}
		return imagePath;
	}

	/**
	 * Maps a rotation count to degrees: 1→90, 2→180, 3→270. Any other value, including 0, 4 or 5,
	 * gives 0 because there is no modulo.
	 */
	public static int getAngle(int rotateCount) {
		int angle = 0;
		switch (rotateCount) {
		case 1:
			angle = 90;
			break;
		case 2:
			angle = 180;
			break;
		case 3:
			angle = 270;
			break;
		default:
			break;
		}
		return angle;
	}



	/**
	 * True only for MEDIA_MOUNTED. Read-only media counts as absent.
	 */
	private static boolean isSdCard()
	{
		String status = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals( status );
	}
}
