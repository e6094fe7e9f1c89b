package com.quadebex.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The viewer's temporary files: each form download gets a directory of its own under the
 * system temp directory, holding the raw download (cache), its decoded copy, the jrf file and
 * the commonitem file.
 */
public class TempPaths {

	/** Makes a new, empty directory for one download and returns its path; it goes at exit. */
	public static String getTempDir() throws IOException {
		File dir = Files.createTempDirectory("ubiviewer").toFile();
		// deleteOnExit removes the directory only if it is empty at exit; files put in it need
		// their own deletion.
		dir.deleteOnExit();
		// The trailing separator lets callers append a file name directly.
		return dir.getPath() + File.separator;
	}

	public static String getCacheFile(String tempDir) {
		return path(tempDir, "download.cache");
	}

	public static String getDecodedFile(String tempDir) {
		return path(tempDir, "download.dec");
	}

	public static String getJrfFile(String tempDir) {
		return path(tempDir, "form.jrf");
	}

	public static String getCommonFile(String tempDir) {
		return path(tempDir, "commonitem.xml");
	}

	private static String path(String tempDir, String name) {
		if (tempDir == null || tempDir.length() == 0)
			tempDir = System.getProperty("java.io.tmpdir");
		return new File(tempDir, name).getPath();
	}
}
