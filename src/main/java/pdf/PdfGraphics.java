package pdf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.Hashtable;

/**
 * The contract of an item-based PDF target (a Graphics2D that takes each page item with its
 * settings) as the chart band draws on it. The PDF export draws on app.style.ExtendedGraphics;
 * nothing in the program creates such a target, so the band's PdfGraphics branches run only for
 * one handed in from outside.
 */
public interface PdfGraphics {

	void setItemBackground(Color color);

	void setFont(Font font);

	void setHorizontalAlignment(int align);

	void setVerticalAlignment(int align);

	void setItemType(String type);

	void setLink(String link);

	void setAttributes(Hashtable attributes);

	void drawImageItem(double x, double y, double width, double height, Image image);
}
