/*
 * Packs every file in the app's ready directory, followed by BatchInfo.xml from the app path, into
 * one zip archive at the path given to the constructor. Construct it with the target path, then
 * call zip. Any exception is printed and rethrown, and the finally block quietly closes the
 * current input stream and the zip stream.
 */
package com.vellaria.transflonow;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class Compress {
	/**
	 * Size of the read buffer and of each chunk copied into the archive.
	 */
	private static final int BUFFER = 2048;
	private String _zipFile;
	/**
	 * Filled by zip from the ready directory listing; entries use each file's bare name, so the
	 * archive holds no folders.
	 */
	private File[] file_Names=null;

	public Compress(String zipFile) {
		_zipFile = zipFile;
	}

	public void zip() throws IOException {
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try {
			FileOutputStream dest = new FileOutputStream(_zipFile);
			out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			File readyDir = new File(Util.getAppPath()+"/ready");

			if(readyDir.isDirectory()){
				file_Names = new File[readyDir.listFiles().length];
				file_Names = readyDir.listFiles();
			}

			byte data[] = new byte[BUFFER];
			
			// Deflate level 8 on the 0 to 9 scale, close to maximum compression.
			out.setLevel(8);
			ZipEntry entry ;
			for (int i = 0; i <file_Names.length; i++) {
					FileInputStream fin = new FileInputStream(file_Names[i]);
					long fileLength = file_Names[i].length();
					origin = new BufferedInputStream(fin, BUFFER);
					entry = new ZipEntry(file_Names[i].getName());
					entry.setSize(fileLength);
					System.out.println("size of entry file is ++++++++++++++  "+entry.getSize());
					
					out.putNextEntry(entry);
					System.out.println("compressed size:::::"+entry.getCompressedSize());
					System.out.println("uncompressed size:::::"+entry.getSize());
					int count;
					// Copies the file in chunks of up to BUFFER bytes until read returns -1 at end
					// of file.
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					out.closeEntry();
					origin.close();
			}

			File  batch = new File(Util.getAppPath()+"/BatchInfo.xml");
			InputStream inputStream = new FileInputStream(batch);
			origin = new BufferedInputStream(inputStream, BUFFER);
			// BatchInfo.xml is added after all the ready files, so it is the last entry in the
			// archive.
			ZipEntry batchInfoEntry = new ZipEntry("BatchInfo.xml");
			batchInfoEntry.setSize(batch.length());
			out.putNextEntry(batchInfoEntry);
			int count;
			while ((count = origin.read(data, 0, BUFFER)) != -1) {
				out.write(data, 0, count);
			}
			out.closeEntry();
			origin.close();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			IOUtils.closeQuietly(origin);
			IOUtils.closeQuietly(out);
		}
	}
}
