package chart3;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import log.ReportLogger;
import render.ShapeDrawer;
import render.TextUtil;

/**
 * The chart item's title, drawn as text over an optional background inside a rounded border.
 */
public class ChartTitle implements Cloneable {
	private int x;
	private int y;
	private int paddingX;
	private int paddingY;
	private boolean visible;
	private String fontName;
	private int fontStyle;
	private int fontSize;
	private Color textColor;
	private int borderWidth;
	private Color borderColor;
	private int borderRadius;
	private Color backgroundColor;
	private String text;
	private boolean transparent;
	private int alignment;
	private ChartItem context;
	
	public ChartTitle(int x, int y,
			int xMargin, int yMargin,
			boolean visible, String fontName, int fontStyle, int fontSize, Color textColor,
			int borderWidth, Color borderColor, int borderRadius, Color backgroundColor,
			boolean transparent, String text, int alignment,
			ChartItem context) {
		
		this.x = x;
		this.y = y;
		this.paddingX = xMargin;
		this.paddingY = yMargin;
		this.visible = visible;
		setFontName(fontName);
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.textColor = textColor;
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
		this.borderRadius = borderRadius;
		this.backgroundColor = backgroundColor;
		this.text = text;
		this.transparent = transparent;
		this.alignment = alignment;
		
		this.context = context;
	}
	
	public final int getX() { return x; }
	public final int getY() { return y; }
	public final void setPaddingX(int paddingX) {
		this.paddingX = paddingX;
	}
	public final int getPaddingX() {
		return paddingX;
	}
	
	public final void setPaddingY(int paddingY) {
		this.paddingY = paddingY;
	}
	
	public final int getPaddingY() {
		return paddingY;
	}
	
	public final boolean isVisible() {
		return visible;
	}

	public final void setFontName(String fontName) {
		this.fontName = (fontName.equals("Dialog") || fontName.equals("DialogInput")) ? Defaults.fontName : fontName;
	}
	
	public final String getFontName() {
		return fontName;
	}
	
	public final int getFontStyle() {
		return fontStyle;
	}
	
	public final int getFontSize() {
		return fontSize;
	}
	
	public final Color getTextColor() {
		return this.textColor;
	}

	public final int getBorderWidth() {
		return this.borderWidth;
	}
	
	public final Color getBorderColor() {
		return this.borderColor;
	}

	public final int getBorderRadius() {
		return this.borderRadius;
	}
	
	public final Color getBackgroundColor() {
		return this.backgroundColor;
	}
	
	public final boolean isTransparent() {
		return this.transparent;
	}

	public final String getText() {
		return this.text;
	}
	
	public final int getAlignment() {
		return alignment;
	}
	
	public final void paint(Graphics g, int offsetX, int offsetY, double zoomRatio) {
		if (!visible) {
			return;
		}
		
		// Position and box size come from the context item scaled by zoom; the stored x and y are
		// not used for drawing.
		int myX = (int) (this.context.getX() * zoomRatio);
		// The title sits a fixed fraction of the box height down, set by Defaults.scale.
		int myY = (int) ((double) this.context.getBoxHeight() / Defaults.scale * zoomRatio);
		int width = (int) (this.context.getBoxWidth() * zoomRatio);
		// The title band is one tenth of the zoomed box height; a 200-pixel box at zoom 1.5 gives
		// 30.
		int height = (int) (this.context.getBoxHeight() * zoomRatio) / 10;
		
		// The font scales with zoom; the truncated size can reach zero for small zooms.
		int newFontSize = (int)(fontSize * zoomRatio);

		String formattedText = TextFormat.formatForItem(context, "", text, "String");
		
		g.setFont(new Font(fontName, fontStyle, newFontSize));

		int len = g.getFontMetrics().stringWidth(formattedText);

		// 0 = left, 1 = centered, 2 = right
		if(alignment == 0){
			myX += 10;
		}else if(alignment == 1){
			// Centring uses only the width, so the result ignores the context x; width 400 and
			// text 100 gives 150.
			myX = (width - len)/2;
		}else if(alignment == 2){
			myX= width - len - 10 ;
		}
		if (!transparent) {
			// The background reaches 10 pixels past the text on each side, matching the border
			// below.
			g.setColor(backgroundColor);
			g.fillRect(myX + offsetX - 10, myY + offsetY, len + 20, height);
		}

		g.setColor(borderColor);
		ShapeDrawer.drawRoundRect(g, myX + offsetX - 10, myY + offsetY, len + 20, height,
				borderWidth, borderRadius);

		g.setColor(textColor);
		TextUtil.drawText(g, formattedText, myX + offsetX, myY + offsetY, len, height);
	}
	
	@Override
	public final Object clone() {
	    ChartTitle newObject = null;
	    try {
	      newObject = (ChartTitle)super.clone();
	    }
	    catch (CloneNotSupportedException e) {
	    	ReportLogger.error("ChartTitle : " + e.getMessage());
	    }
	    return newObject;
	}

	public final void setContext(ChartItem context) {
		this.context = context;
	}
	
	/**
	 * An overload, not Object.equals; it skips transparent and alignment, and null fields throw.
	 */
	public final boolean equals(ChartTitle that) {
		if (this.x != that.getX())
			return false;
		else if (this.y != that.getY())
			return false;
		else if (this.paddingX != that.getPaddingX())
			return false;
		else if (this.paddingY != that.getPaddingY())
			return false;
		else if (this.visible != that.isVisible())
			return false;
		else if (!this.fontName.equals(that.getFontName()))
			return false;
		else if (this.fontStyle != that.getFontStyle())
			return false;
		else if (this.fontSize != that.getFontSize())
			return false;
		else if (!this.textColor.equals(that.getTextColor()))
			return false;
		else if (this.borderWidth != that.getBorderWidth())
			return false;
		else if (!this.borderColor.equals(that.getBorderColor()))
			return false;
		else if (this.borderRadius != that.getBorderRadius())
			return false;
		else if (!this.backgroundColor.equals(that.getBackgroundColor()))
			return false;
		else if (!this.text.equals(that.getText()))
			return false;
		
		return true;
	}
	
}
