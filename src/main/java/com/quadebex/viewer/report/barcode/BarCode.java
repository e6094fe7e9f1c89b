package com.quadebex.viewer.report.barcode;

import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import com.google.zxing.oned.UPCEWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.Map;

/**
 * Linear barcode of the item's code type 0 to 17, the bar pattern encoded by ZXing. A module is
 * barWidthScale item units wide, the bars fill the item's height above the text line (when the
 * text is visible) and are aligned across the item like QRCode.
 */
public class BarCode {
    /** ZXing writer of each code type; null where ZXing writes none and encodeOwn draws the bars. */
    private static final OneDimensionalCodeWriter[] WRITERS = {
        new Code39Writer(),  // 0 Code 39
        new Code39Writer(),  // 1 Code 39 full ASCII
        new ITFWriter(),     // 2 Interleaved 2 of 5
        null,                // 3 Code 11
        new CodaBarWriter(), // 4 Codabar
        null,                // 5 MSI
        new EAN13Writer(),   // 6 UPC-A, the bars of the EAN-13 0 + code
        null,                // 7 Industrial 2 of 5
        null,                // 8 Matrix 2 of 5
        new Code93Writer(),  // 9 Code 93
        new EAN13Writer(),   // 10 EAN-13
        new EAN8Writer(),    // 11 EAN-8
        new UPCEWriter(),    // 12 UPC-E
        new Code128Writer(), // 13 Code 128, the subtype A, B or C forces that code set
        new Code93Writer(),  // 14 Code 93 full ASCII
        null,                // 15 POSTNET
        null,                // 16 PLANET
        new Code128Writer(), // 17 UCC/EAN-128
    };
    /**
     * A character's index here is its value, used both by the check sums and to find its pattern.
     */
    private static final String CODE11 = "0123456789-";
    /** Bars and spaces of each Code 11 character, 1 = wide. */
    private static final String[] CODE11_PATTERNS = {"00001", "10001", "01001", "11000", "00101", "10100", "01100", "00011", "10010", "10000", "00100"};
    /** Elements of each 2 of 5 digit, 1 = wide. */
    private static final String[] TWO_OF_FIVE = {"00110", "10001", "01001", "11000", "00101", "10100", "01100", "00011", "10010", "01010"};
    /** Bars of each POSTNET digit, 1 = full height; PLANET swaps full and half bars. */
    private static final String[] POSTNET = {"11000", "00011", "00101", "00110", "01001", "01010", "01100", "10001", "10010", "10100"};
    private final int type;
    private final String subtype;
    String code = "";
    public Color barColor;
    public Color backColor;
    public Color fontColor;
    private Font font;
    private int halign;
    private boolean textVisible;
    private double barWidthScale = 1.0;
    /** The item's Code 39 bar height option: what its values choose isn't in the tree, so the bars fill the height whatever it is. */
    private int barHeightOption;

    /** backColor may be null: the background is then left as it is. */
    public BarCode(int type, String subtype, Color barColor, Color backColor, Color fontColor, Font font,
            int halign, int valign, int width, int height, String code, boolean textVisible) {
        this.type = type;
        this.subtype = subtype;
        this.barColor = barColor;
        this.backColor = backColor;
        this.fontColor = fontColor;
        this.font = font;
        this.halign = halign;
        this.code = code;
        this.textVisible = textVisible;
    }

    public void setBarWidthScale(double barWidthScale) {
        this.barWidthScale = barWidthScale;
    }

    public void setBarHeightOption(int barHeightOption) {
        this.barHeightOption = barHeightOption;
    }

    public void paint(Graphics graphics, int x, int y, double scale, int width, int height) {
        if (this.backColor != null) {
            graphics.setColor(this.backColor);
            // Rounded up so that no unfilled edge is left at fractional scales: width 101 at scale
            // 1.5 fills 152.
            graphics.fillRect(x, y, (int)Math.ceil(width * scale), (int)Math.ceil(height * scale));
        }
        boolean[][] bars;
        try {
            // Only a subtype of exactly A, B or C forces a code set. Any other subtype encodes as
            // plain Code 128.
            if (this.type == 13 && this.subtype != null && this.subtype.matches("[ABC]")) {
                bars = new boolean[][] { WRITERS[this.type].encode(this.code, Map.of(EncodeHintType.FORCE_CODE_SET, this.subtype)) };
            } else if (WRITERS[this.type] != null) {
                // The GS1 hint is true only for type 17; every other writer gets it as false.
                bars = new boolean[][] { WRITERS[this.type].encode(this.type == 6 ? "0" + this.code : this.code, Map.of(EncodeHintType.GS1_FORMAT, this.type == 17)) };
            } else {
                bars = this.encodeOwn();
            }
        }
        catch (RuntimeException e) { // a type out of range, or a text the type can't encode
            // Neither bars nor text are drawn then, only the background.
            return;
        }
        // The font scales with the drawing, so the text keeps its size relative to the bars.
        Font textFont = this.textVisible && this.font != null ? this.font.deriveFont((float)(this.font.getSize2D() * scale)) : null;
        FontMetrics metrics = textFont == null ? null : graphics.getFontMetrics(textFont);
        int barsWidth = bars[0].length;
        // The room is the item's width minus the bars' width in item units: 95 modules at
        // barWidthScale 2 in an item 200 wide leave 10, so centred bars start at x + 5 at scale 1.
        int barsX = align(x, this.halign, (int)(width - barsWidth * this.barWidthScale), scale);
        // The text line's height comes off the bottom. A negative result gives the bars no height,
        // so none are drawn.
        int barsHeight = (int)(height * scale) - (metrics == null ? 0 : metrics.getHeight());
        // A two-row symbol (POSTNET, PLANET) splits the bar height between its rows.
        fillModules(graphics, this.barColor, bars, barsX, y, this.barWidthScale * scale, (double)barsHeight / bars.length);
        if (metrics != null) {
            graphics.setFont(textFont);
            graphics.setColor(this.fontColor);
            // The text is centred under the bars, not under the item, and overhangs the bars when
            // it is wider.
            graphics.drawString(this.code, barsX + (int)((barsWidth * this.barWidthScale * scale - metrics.stringWidth(this.code)) / 2),
                    y + barsHeight + metrics.getAscent());
        }
    }

    /**
     * Encodes the types ZXing doesn't write: Code 11, MSI, Industrial and Matrix 2 of 5 as one row
     * of modules, POSTNET and PLANET as two (full bars reach into the upper row). Throws for a text
     * of other characters than digits (and, in Code 11, dashes).
     */
    private boolean[][] encodeOwn() {
        // An empty text throws too, since + needs at least one character.
        if (!this.code.matches(this.type == 3 ? "[0-9-]+" : "[0-9]+")) {
            throw new IllegalArgumentException(this.code);
        }
        StringBuilder widths = new StringBuilder(); // element widths, bars and spaces by turns
        if (this.type == 3) {
            // Texts of 10 or more characters get a second check over the text and the first check,
            // with weights up to 9.
            String text = this.code + code11Check(this.code, 10);
            if (this.code.length() >= 10) {
                text += code11Check(text, 9);
            }
            // Start and stop share one pattern, and a narrow space ('1') separates every
            // character.
            widths.append(wide("00110"));
            for (char c : text.toCharArray()) {
                widths.append('1').append(wide(CODE11_PATTERNS[CODE11.indexOf(c)]));
            }
            widths.append('1').append(wide("00110"));
        } else if (this.type == 5) {
            // Start: wide bar, narrow space. Each digit is 4 bits, high bit first; a 1 is a wide
            // bar then a narrow space, a 0 the reverse. Digit 5 (0101) gives 12 21 12 21.
            widths.append("21");
            for (char c : (this.code + luhnCheck(this.code)).toCharArray()) {
                for (int bit = 8; bit > 0; bit >>= 1) {
                    widths.append(((c - '0') & bit) != 0 ? "21" : "12");
                }
            }
            widths.append("121");
        } else if (this.type == 7 || this.type == 8) {
            // Industrial 2 of 5 codes only its bars, so join puts a narrow space between the five
            // widths. Matrix 2 of 5 uses the five elements as bar and space by turns.
            widths.append(this.type == 7 ? "31311" : "31111");
            for (char c : this.code.toCharArray()) {
                String pattern = wide(TWO_OF_FIVE[c - '0']);
                widths.append('1').append(this.type == 7 ? String.join("1", pattern.split("")) : pattern);
            }
            widths.append('1').append(this.type == 7 ? "31113" : "31111");
        } else {
            // The check digit brings the digit sum to a multiple of 10: 123 sums to 6, check 4;
            // 1234 sums to 10, check 0.
            String text = this.code + (10 - this.code.chars().map(c -> c - '0').sum() % 10) % 10;
            // A full frame bar opens and closes the code.
            StringBuilder full = new StringBuilder("1");
            for (char c : text.toCharArray()) {
                // The three replacements swap 0 and 1 through a temporary 2.
                full.append(this.type == 16 ? POSTNET[c - '0'].replace('0', '2').replace('1', '0').replace('2', '1') : POSTNET[c - '0']);
            }
            full.append('1');
            // Bars sit on even columns with a one-module space between, so n bars take 2n - 1
            // columns. The lower row is dark for every bar, the upper only for full bars.
            boolean[][] rows = new boolean[2][full.length() * 2 - 1];
            for (int i = 0; i < full.length(); i++) {
                rows[0][2 * i] = full.charAt(i) == '1';
                rows[1][2 * i] = true;
            }
            return rows;
        }
        // The module count is the sum of the widths, and the elements at even positions are bars:
        // the MSI start "21" makes modules 0 and 1 dark and module 2 light.
        boolean[] bars = new boolean[widths.chars().map(c -> c - '0').sum()];
        for (int i = 0, pos = 0; i < widths.length(); pos += widths.charAt(i++) - '0') {
            Arrays.fill(bars, pos, pos + widths.charAt(i) - '0', i % 2 == 0);
        }
        return new boolean[][] { bars };
    }

    /** Widths of a pattern of narrow (0) and wide (1) elements, wide being 3 modules. */
    private static String wide(String pattern) {
        // For example "00110" gives "11331".
        return pattern.replace('1', '3').replace('0', '1');
    }

    /** Code 11 check character: the values weighted 1 to maxWeight from the right, modulo 11. */
    private static char code11Check(String text, int maxWeight) {
        int sum = 0;
        for (int i = 0; i < text.length(); i++) {
            // Weights cycle from the rightmost character: with maxWeight 10, the 11th character
            // from the right weighs 1 again. A dash counts 10.
            sum += (i % maxWeight + 1) * CODE11.indexOf(text.charAt(text.length() - 1 - i));
        }
        // A remainder of 10 gives the dash.
        return CODE11.charAt(sum % 11);
    }

    /** MSI modulo 10 check digit: every other digit from the right doubled, digit sums added. */
    private static int luhnCheck(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            // Doubles the rightmost digit and every second digit left of it. A doubled 7 gives 14
            // and adds 1 + 4.
            int d = (digits.charAt(digits.length() - 1 - i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += d / 10 + d % 10;
        }
        // For "1234": 8 + 3 + 4 + 1 = 16, check 4. A sum that is already a multiple of 10 gives 0.
        return (10 - sum % 10) % 10;
    }

    /** Moves pos by the room left in the item (in item units) for align 1 (center) or 2 (right, bottom). */
    static int align(int pos, int align, int room, double scale) {
        // The room is in item units and is scaled here: room 10 at scale 2 centred moves pos by
        // 10. A negative room, for a symbol larger than the item, moves it left or up so it
        // overhangs.
        return align == 1 ? (int)(pos + room * scale / 2.0) : align == 2 ? (int)(pos + room * scale) : pos;
    }

    /** Fills the dark modules (true), each run of a row as one rectangle, from x, y on. */
    static void fillModules(Graphics graphics, Color color, boolean[][] modules, int x, int y, double moduleWidth, double moduleHeight) {
        graphics.setColor(color);
        for (int row = 0; row < modules.length; row++) {
            // Edges are rounded from exact positions, not from summed widths, so rounding never
            // accumulates and adjacent runs meet without gaps.
            int top = (int)Math.round(y + row * moduleHeight);
            int bottom = (int)Math.round(y + (row + 1) * moduleHeight);
            for (int col = 0; col < modules[row].length; col++) {
                int end = col;
                while (end < modules[row].length && modules[row][end]) {
                    end++;
                }
                if (end > col) {
                    int left = (int)Math.round(x + col * moduleWidth);
                    graphics.fillRect(left, top, (int)Math.round(x + end * moduleWidth) - left, bottom - top);
                    // end is a light module or the row's end, so the loop's increment skips it
                    // without missing a dark one.
                    col = end;
                }
            }
        }
    }
}
