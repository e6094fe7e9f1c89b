package hwpx;

import java.awt.Color;
import java.awt.Image;

import sort.BorderStyle;

/**
 * The contract of an HWPX (OWPML) page target as UbiDocument paints URF pages onto it: text cells,
 * boxes, lines and images. No HWPX writer is part of the program (HWP output goes through
 * hwp.HwpGraphics), so UbiDocument's HwpxGraphics branches run only for a target handed in from
 * outside.
 */
public interface HwpxGraphics {

	void beginText();

	void setTextColor(Color color);

	void setColor(Color color);

	void setBackground(Color color);

	void setFontInfo(String name, int style, int size);

	void setHorizontalAlign(int align);

	void setVerticalAlign(int align);

	void setWordWrap(boolean wordWrap);

	void setLineSpacing(int lineSpacing);

	void setBorderStyle(BorderStyle style);

	/** 0 for a line from top left to bottom right, 1 for the other diagonal. */
	void setDirection(int direction);

	void setLineStyle(int style);

	void setLineWidth(int width);

	/** A text cell; link "LINE" draws the box's line instead of text. */
	void drawText(double x, double y, double width, double height, String text, String link, int rotation,
			int padLeft, int padRight, int padTop, int padBottom, int autoShrink, boolean justify, int halign,
			int valign);

	void drawBox(double x, double y, double width, double height, String link);

	void drawImageItem(double x, double y, double width, double height, Image image, int rotation);
}
