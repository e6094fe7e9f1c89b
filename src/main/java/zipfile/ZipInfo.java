package zipfile;

/**
 * The zip packaging of an export (UbiViewer.zipInfo). Nothing in this tree sets or reads its
 * contents yet; the field stays null.
 */
public class ZipInfo {
}
