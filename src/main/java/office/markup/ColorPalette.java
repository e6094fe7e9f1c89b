/*
 * Ten preset color strings of eight hex digits, shared as constants.
 */
package office.markup;

public interface ColorPalette {
	String[] presetColors = {
		"FF000000",
		"FFC00000",
		"FFFF0000",
		"FFFFC000",
		"FFFFFF00",
		"FF00B050",
		"FF0070C0",
		"FF00B0F0",
		"FF7030A0",
		"FF002060"
	};
}
