package filefilter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A save-dialog filter for one file extension, such as ".pdf". It shows folders and the files that
 * end with the extension, in any case.
 */
public class ExtensionFileFilter extends FileFilter {

	private final String extension;

	private final String description;

	/**
	 * The extension must include its dot. Without it, "pdf" would also match a file named "mypdf".
	 */
	public ExtensionFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	/**
	 * The extension with its dot, as the exporters append it to the chosen name.
	 */
	public String getExtension() {
		return extension;
	}

	@Override
	public boolean accept(File f) {
		// Folders are always shown so the user can move between them. The extension is matched in
		// any case.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension.toLowerCase());
	}

	@Override
	public String getDescription() {
		return description;
	}
}
