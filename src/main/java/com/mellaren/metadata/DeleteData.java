/*
 * Clears what a scan leaves behind in Util's app folder: three fixed files, everything inside temp
 * and ready, and every top-level .zip file. Every removal goes through deleteFile, so a missing or
 * undeletable file never throws here.
 */
package com.mellaren.metadata;

import com.vellaria.transflonow.Util;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Deletes the files a scan leaves in the app folder. Deletion is quiet: a missing file is not an
 * error.
 */
public class DeleteData
{
	/**
	 * Removes temp.jpg, the contents of temp/ and ready/, BatchInfo.xml, the zipped batches and
	 * crop_temp.png. The daily logs in transflo_logInfo stay.
	 */
	public static void cleanUpTempWork()
	{
		File appPath = Util.getAppPath();
		deleteFile(new File(appPath, "temp.jpg"));
		deleteFile(new File(appPath, "BatchInfo.xml"));
		deleteFile(new File(appPath, "crop_temp.png"));
		deleteContents(new File(appPath, "temp"));
		// The next batch numbers its pages from an empty bitmapInfo, so old pages must go too.
		deleteContents(new File(appPath, "ready"));
		// listFiles gives null when appPath is missing or unreadable. The suffix test is
		// case-sensitive, so "a.ZIP" stays.
		File[] files = appPath.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.getName().endsWith(".zip"))
					deleteFile(file);
			}
		}
	}

	public static void deleteFile(File file)
	{
		FileUtils.deleteQuietly(file);
	}

	public static void deleteFile(String path)
	{
		if (path != null)
			deleteFile(new File(path));
	}

	/**
	 * Keeps the folder itself. Subfolders inside it go too, because deleteQuietly removes
	 * directories recursively.
	 */
	private static void deleteContents(File folder)
	{
		File[] files = folder.listFiles();
		if (files != null)
		{
			for (File file : files)
				deleteFile(file);
		}
	}
}
