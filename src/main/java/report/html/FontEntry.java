package report.html;

/**
 * One entry of log.FontNames.fontMap: a font name the engine knows.
 */
public class FontEntry {

	/**
	 * This is the font name as the map lists it, fixed at construction.
	 */
	public final String name;

	public FontEntry(String name) {
		this.name = name;
	}
}
