package report.html;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fonts of the languages a report mixes: each language (tag) has a font family and the
 * Unicode ranges of its script. A character in one of these ranges is drawn with its language's
 * font, unless the text's own font is that font.
 */
public class CharFallback {
    private final HashMap fonts = new HashMap();
    /**
     * Ranges are checked in the order added, bounds inclusive, and the first one whose language
     * has a font wins.
     */
    private final ArrayList ranges = new ArrayList();

    public void addFont(String language, String family) {
        this.fonts.put(language, family);
    }

    public void addRange(String language, char startChar, char endChar) {
        this.ranges.add(new Object[] { language, Character.valueOf(startChar), Character.valueOf(endChar) });
    }

    /** The family for c, or null when no language with a font covers it. */
    public String fallbackFontName(char c) {
        for (int i = 0; i < this.ranges.size(); ++i) {
            Object[] range = (Object[]) this.ranges.get(i);
            // A range whose language has no font is passed over, so a later range can still match
            // c.
            if (c >= (Character) range[1] && c <= (Character) range[2] && this.fonts.get(range[0]) != null) {
                return (String) this.fonts.get(range[0]);
            }
        }
        return null;
    }

    /** True when font itself draws c. */
    public boolean canDisplay(Font font, char c) {
        String family = this.fallbackFontName(c);
        if (family != null) {
            // When a language font covers c, the font's own glyphs are not consulted. Only its
            // family or face name, compared ignoring case, decides.
            return family.equalsIgnoreCase(font.getFamily()) || family.equalsIgnoreCase(font.getName());
        }
        // With no language font for c, the font's own coverage decides.
        return font.canDisplay(c);
    }
}
