package hwp.body;

import java.awt.Color;

/**
 * Colour values as HWPML writes them: one int with blue in the high byte, then green, then red.
 */
public class ColorUtil {

    /** A missing colour is black. */
    public static int toInt(Color color) {
        if (color == null) {
            return 0;
        }
        // Pure blue (0,0,255) gives 16711680; alpha is dropped.
        return (color.getBlue() << 16) | (color.getGreen() << 8) | color.getRed();
    }
}
