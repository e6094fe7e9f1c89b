package report.html;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lays out the HTML value of an item inside its box (less borders and margins), for the bands
 * that draw items holding HTML. The result is {Vector with the laid-out HtmlBlockParser, Vector
 * with the content height and the box width, the body's background colour or null}; the item
 * paints the parser page by page.
 */
public class HtmlCellRenderer {

    /**
     * Takes only the first background or background-color declaration in the body tag's style
     * attribute; the value runs to the next ';' or quote, and it is trimmed before parseColor.
     */
    private static final Pattern BODY_BACKGROUND = Pattern
            .compile("<body[^>]*style\\s*=\\s*['\"][^'\"]*background(?:-color)?\\s*:\\s*([^;'\"]+)", Pattern.CASE_INSENSITIVE);

    public Vector render(Graphics2D g, String html, double x, int y, int width, int height, int topBorder,
            int bottomBorder, int leftBorder, int rightBorder, int topMargin, int bottomMargin, int leftMargin,
            int rightMargin, String fontName, int fontStyle, int fontSize, double zoom) {
        // The parser pages at the inner height: box height less top and bottom borders and
        // margins.
        HtmlBlockParser parser = new HtmlBlockParser(null, new Font(fontName, fontStyle, fontSize),
                height - topBorder - bottomBorder - topMargin - bottomMargin);
        int innerWidth = width - leftBorder - rightBorder - leftMargin - rightMargin;
        // A null html is read as "", here and in the background search.
        int contentHeight = parser.layout(html == null ? "" : html, innerWidth);
        Vector layout = new Vector();
        layout.add(parser);
        Vector size = new Vector();
        // Reported height is the laid-out content plus both vertical borders and margins; the
        // width is passed back unchanged.
        size.add(Integer.valueOf(contentHeight + topBorder + bottomBorder + topMargin + bottomMargin));
        size.add(Integer.valueOf(width));
        Color background = null;
        Matcher m = BODY_BACKGROUND.matcher(html == null ? "" : html);
        if (m.find()) {
            background = parser.parseColor(m.group(1).trim());
        }
        Vector result = new Vector();
        result.add(layout);
        result.add(size);
        result.add(background);
        return result;
    }
}
