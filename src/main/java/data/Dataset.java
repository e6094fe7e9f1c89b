package data;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.Hashtable;

/**
 * The contract of a data-set export target (a Graphics2D that collects each page item as a cell
 * with its text, style and data type) as UbiDocument paints URF pages onto it. No writer of this
 * format is part of the program: nothing in it creates such a target, so UbiDocument's Dataset
 * branches run only for a target handed in from outside.
 */
public interface Dataset {

	/**
	 * These setters describe the next item. drawText or drawImageItem then takes it as one cell
	 * with those settings.
	 */
	void setTextColor(Color color);

	void setColor(Color color);

	void setBackground(Color color);

	void setFont(Font font);

	void setWordWrap(boolean wordWrap);

	void setHorizontalAlign(int align);

	void setVerticalAlign(int align);

	/**
	 * The autoshrink mode of the next text, as the item gives it.
	 */
	void setAutoShrink(int autoShrink);

	/** The value's type ("String", "Number", ...) and format, for a raw value drawn as text. */
	void setDataType(String type);

	void setDataFormat(String format);

	/** CSS-like border properties of the next item (see html.HtmlStyle). */
	void setStyles(Hashtable styles);

	/** "Text", "Image", "Line" or "Rect". */
	void setItemType(String type);

	void setHyperlink(String link);

	/**
	 * The box is in page units; the text is the one shown.
	 */
	void drawText(double x, double y, double width, double height, String text);

	void drawImageItem(double x, double y, double width, double height, Image image);
}
