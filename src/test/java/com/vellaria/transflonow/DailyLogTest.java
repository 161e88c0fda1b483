/*
 * Seeds six daily log files for the days before today, then calls ConstantInfo.writeLogInfo twice.
 * It expects both texts appended to one file named after today's date, the oldest dated file
 * deleted, and only the newest past files kept beside today's.
 */
package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyLogTest {

	@Test
	public void writeLogInfoAppendsToTodaysFileAndDropsOnlyTheOldestPastFive() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Log files live in this folder under the app path and are named by the dd-MM-yyyy date
		// plus ".txt".
		File logs = new File(Util.getAppPath(), "transflo_logInfo");
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		Calendar day = Calendar.getInstance();
		// Each pass steps one day back first, so the files cover yesterday through six days ago.
		for (int i = 0; i < 6; i++) {
			day.add(Calendar.DAY_OF_MONTH, -1);
			FileUtils.writeStringToFile(new File(logs, format.format(day.getTime()) + ".txt"), "old", StandardCharsets.UTF_8);
		}
		// After the loop, day still points six days back, so this is the oldest seeded file.
		File oldest = new File(logs, format.format(day.getTime()) + ".txt");

		ConstantInfo.writeLogInfo("one ");
		ConstantInfo.writeLogInfo("two");

		File today = new File(logs, format.format(new Date()) + ".txt");
		// The second call appends to the same file with no separator added, so "one " followed by
		// "two" reads "one two".
		assertEquals("one two", FileUtils.readFileToString(today, StandardCharsets.UTF_8));
		assertFalse(oldest.exists());
		// Six old files plus today's is seven, and one is dropped, leaving six.
		assertEquals(6, logs.list().length);
	}
}
