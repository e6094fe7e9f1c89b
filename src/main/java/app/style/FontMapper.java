package app.style;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

/**
 * Maps the report's AWT fonts to the TrueType files of a font folder for PDF export. The fonts
 * are embedded with the Identity-H encoding, so Korean and other non-Latin text keeps its glyphs.
 */
public class FontMapper extends DefaultFontMapper {

	/**
	 * Registers every TTF, TTC and OTF font of the folder under its names; returns their count.
	 */
	public int addFonts(String dir) {
		int count = insertDirectory(dir);
		// Runs after insertDirectory so every font in the mapper, including ones mapped before
		// this call, is embedded with Identity-H rather than the encoding it was registered with.
		for (BaseFontParameters p : getMapper().values()) {
			p.encoding = BaseFont.IDENTITY_H;
		}
		return count;
	}
}
