/*
 * Small static helpers for file paths and URIs: deciding whether a URL is local or remote,
 * extracting an extension, recognizing media store audio and video URIs, converting between File
 * and Uri, and splitting or joining directory and file names.
 */
package com.ralmevex.android.util;

import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {
	static final String TAG = "FileUtils";

	/** Closes c, if there is one; a failure to close is only logged. */
	public static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			Log.d(TAG, "Error closing stream :: " + e);
		}
	}

	public static boolean isLocal(String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		return true;
	}

	public static String getExtension(String uri) {
		if (uri == null) {
			return null;
		}

		int dot = uri.lastIndexOf(".");
		// Returns the extension with its dot, taken from the last dot only when that dot comes
		// after the last slash: "a/b.txt" gives ".txt", while "dir.v1/readme" gives an empty
		// string.
		return (dot >= 0 && dot > uri.lastIndexOf("/")) ? uri.substring(dot) : "";
	}

	/**
	 * Prefix match against the internal and external audio and video content URIs; uri must not be
	 * null.
	 */
	public static boolean isMediaUri(String uri) {
		return uri.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI
				.toString())
				|| uri.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						.toString())
				|| uri.startsWith(MediaStore.Video.Media.INTERNAL_CONTENT_URI
						.toString())
				|| uri.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						.toString());
	}

	public static Uri getUri(File file) {
		if (file != null) {
			return Uri.fromFile(file);
		}
		return null;
	}

	public static File getFile(Uri uri) {
		if (uri != null) {
			String filepath = uri.getPath();
			if (filepath != null) {
				return new File(filepath);
			}
		}
		return null;
	}

	/**
	 * For a file, strips the name and one trailing slash from the absolute path, so
	 * /sdcard/app/x.apk gives /sdcard/app. A directory is returned as is, and null gives null.
	 */
	public static File getPathWithoutFilename(File file) {
		if (file != null) {
			if (file.isDirectory()) {
				// no file to be split off. Return everything
				return file;
			} else {
				String filename = file.getName();
				String filepath = file.getAbsolutePath();

				// Construct path without file name.
				String pathwithoutname = filepath.substring(0,
						filepath.length() - filename.length());
				if (pathwithoutname.endsWith("/")) {
					pathwithoutname = pathwithoutname.substring(0,
							pathwithoutname.length() - 1);
				}
				return new File(pathwithoutname);
			}
		}
		return null;
	}

	/**
	 * Adds a slash between dir and file only when dir does not already end with one.
	 */
	public static File getFile(String dir, String file) {
		String separator = "/";
		if (dir.endsWith("/")) {
			separator = "";
		}
		File fileObj = new File(dir + separator + file);
		return fileObj;
	}

	public static File getFile(File dir, String file) {
		return getFile(dir.getAbsolutePath(), file);
	}

}
