package hwpwriter;

import hmlwriter.HmlWriter;

/**
 * The writer of the "Hwp" export format. It writes the HWPML of HmlWriter under the .hwp name, as
 * the report service does for its HWP requests; the binary HWP format is not written. It takes
 * the page size and the left, top, right and bottom margins, in points.
 */
public class HwpWriter extends HmlWriter {

    public HwpWriter(String path, int pageWidth, int pageHeight, int leftMargin, int topMargin, int rightMargin,
            int bottomMargin) {
        // The last two arguments are the text area: a 595 by 842 page with 56-point margins gives
        // 730 high and 483 wide. The left and top margins enter only through these two.
        super(path, pageWidth, pageHeight, bottomMargin, rightMargin, pageHeight - topMargin - bottomMargin,
                pageWidth - leftMargin - rightMargin);
    }
}
