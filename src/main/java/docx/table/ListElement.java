package docx.table;

import java.awt.Color;

/**
 * WordprocessingML value helpers.
 */
public class ListElement {

	/** Page units (points) to twips. */
	public static int toTwips(int points) {
		return points * 20;
	}

	/** Page units (points) to EMU, the unit of drawings. */
	public static long toEmu(double points) {
		return Math.round(points * 12700);
	}

	/** The colour as RRGGBB. */
	public static String toHex(Color c) {
		return String.format("%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
	}
}
