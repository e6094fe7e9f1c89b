package chart3;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import log.ReportLogger;
import render.ShapeDrawer;
import render.TextUtil;

/**
 * Category labels for one chart item, drawn as text with an optional filled box and a border
 * around each entry.
 */
public class CategoryLabel implements Cloneable {
	
	private boolean visible = true;
	/**
	 * Defaults apply only with the one-argument constructor; the full constructor overwrites them
	 * all.
	 */
	private String fontName = Defaults.fontName;
	private int fontStyle = Defaults.fontStyle;
	private int fontSize = Defaults.fontSize;
	private Color foreground = Defaults.textColor;
	private int padding = Defaults.padding;
	private Color borderColor = Defaults.borderColor;
	private int lineWidth = 0;
	private Color outlineColor = Color.white;
	private boolean plain = true;
	private String topText = "";
	private String bottomText = "";
	
	private int fixedWidth;
	private int fixedHeight;
	
	/**
	 * Null until allocateEntries or setEntries runs, so painting or measuring before then fails.
	 */
	private LabelEntry[] entries;
	private int entryCount = 0;
	
	private ChartItem context;
	
	public CategoryLabel(ChartItem context) {
		this.context = context;
	}
	
	public CategoryLabel(boolean visible, String fontName, int fontStyle, int fontSize, Color foreground,
			int padding, Color borderColor, int lineWidth, Color outlineColor, boolean plain,
			String topText, String bottomText, ChartItem context) {
	
		this.visible = visible;
		setFontName(fontName);
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.foreground = foreground;
		this.padding = padding;
		this.borderColor = borderColor;
		this.lineWidth = lineWidth;
		this.outlineColor = outlineColor;
		this.plain = plain;
		this.topText = topText;
		this.bottomText = bottomText;

		this.context = context;
	}
	
	public final void setFixedHeight(int height) {
		fixedHeight = height;
	}
	
	public final boolean isVisible() {
		return visible;
	}

	public final void setFontName(String fontName) {
		// Maps the two logical Java font names to the default font; a null name throws here.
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
	
	public final Color getForeground() {
		return foreground;
	}
	
	public final int getPadding() {
		return padding;
	}
	
	public final Color getBorderColor() {
		return borderColor;
	}
	
	public final int getLineWidth() {
		return lineWidth;
	}
	
	public final Color getOutlineColor() {
		return outlineColor;
	}
	
	public final boolean isPlain() {
		return plain;
	}

	public final String getTopText() {
		return topText;
	}
	
	public final String getBottomText() {
		return bottomText;
	}
	
	/**
	 * Sizes the array for later addEntry calls; addEntry past count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void allocateEntries(int count) {
		entries = new LabelEntry[count];
		entryCount = 0;
	}

	/**
	 * Fills every slot but resets entryCount to 0, so paint draws nothing from these entries until
	 * addEntry overwrites them from slot 0.
	 */
	public final void setEntries(String[] labels, int maxWidth) {
		fixedWidth = maxWidth;
		int count = labels.length;
		entries = new LabelEntry[labels.length];

		for(int i = 0; i < count; i++) {
			entries[i] = new LabelEntry(this, i, labels[i]);
		}
		entryCount = 0;
	}
	
	public final void addEntry(int x, int y, int index, String text, int width) {
		entries[entryCount++] = new LabelEntry(this, x, y, index, text, width);
	}

	/**
	 * Walks the whole array, not just entryCount, so every slot must be filled; the result is at
	 * least 1 even with no entries.
	 */
	public final int getMaxTextWidth(Graphics g) {
		int len = 0;
		int maxWidth = 1;
		
		for (int i = 0; i < entries.length; i++) {
			LabelEntry entry = entries[i];
			String text = entry.text;

			// Points the context at this entry's category before formatting, so formatting
			// resolves against it; the context is left pointing at the last entry.
			context.setThirdIndex(entry.index);
			context.setFirstIndex(-1);
			text = TextFormat.formatWithOwner(context.getViewer().reportForm, context, text, bottomText, "STRING");
			String labelText = TextFormat.format(text, topText);
			
			len = TextUtil.measureLines(g, labelText, fixedWidth);
			if (len > maxWidth)
				maxWidth = len;
		}
		
		return maxWidth;
	}

	public final void paint(Graphics g, int offsetX, int offsetY, double zoomRatio) {
		if (!visible) {
			return;
		}
		
		g.setFont(new Font(fontName, fontStyle, fontSize));
		g.setColor(foreground);

		for (int i = 0; i < entryCount; i++) {
			LabelEntry entry = entries[i];
			String text = entry.text;
			String labelText = text;
			
			// On a formatting failure the raw entry text is drawn instead.
			try {
				context.setThirdIndex(entry.index);
				context.setFirstIndex(-1);
				text = TextFormat.formatWithOwner(context.getViewer().reportForm, context, text, bottomText, "STRING");
				labelText = TextFormat.format(text, topText);
			} catch (Exception e) {
				
			}
			
			int len = g.getFontMetrics().stringWidth(labelText);
			
			// A non-plain label gets a box filled in outline colour before the text so the text is
			// drawn on top.
			if (!plain) {
				g.setColor(outlineColor);
				
				// chart type 9 wraps the label to the entry's width
				if (context.getChartType() == 9) {
					int lines = TextUtil.measureLines(g, labelText, entry.width);
					ShapeDrawer.drawScaledRect(g, entry.x - padding, entry.y - fontSize / 2 - padding,
							entry.width + padding * 2, fontSize * lines + padding * 2,
							offsetX, offsetY, zoomRatio);
				} else if (fixedWidth > 0 && fixedHeight > 0) {
					ShapeDrawer.drawScaledRect(g,
							entry.x - fixedWidth / 2 - padding, entry.y - fontSize - fontSize / 2 - padding,
							fixedWidth + padding * 2, fixedHeight + padding * 2,
							offsetX, offsetY, zoomRatio);
				} else {
					ShapeDrawer.drawScaledRect(g,
							entry.x - len / 2 - padding, entry.y - fontSize - fontSize / 2 - padding,
							len + padding * 2, fontSize + padding * 2,
							offsetX, offsetY, zoomRatio);
				}
			}

			g.setColor(foreground);

			if (context.getChartType() == 9) {
				int lines = TextUtil.measureLines(g, labelText, entry.width);
				TextUtil.drawText(g, labelText, entry.x, entry.y - fontSize / 2,
						entry.width, fontSize * lines, 0, 0, offsetX, offsetY, zoomRatio);
			} else if (fixedWidth > 0 && fixedHeight > 0) {
				TextUtil.drawText(g, labelText,
						entry.x - fixedWidth / 2, entry.y - fontSize / 2 - fontSize,
						fixedWidth, fixedHeight, 1, 1,
						offsetX, offsetY, zoomRatio);
			} else {
				TextUtil.drawText(g, labelText, entry.x - len / 2, entry.y - fontSize / 2,
						offsetX, offsetY, zoomRatio);
			}
			
			// The border is drawn last so it stays visible over the fill and text.
			g.setColor(borderColor);
			if (context.getChartType() == 9) {
				int lines = TextUtil.measureLines(g, labelText, entry.width);
				ShapeDrawer.drawScaledRect(g, entry.x - padding, entry.y - fontSize / 2 - padding,
						entry.width + padding * 2, fontSize * lines + padding * 2,
						padding, lineWidth, offsetX, offsetY, zoomRatio);
			} else if (fixedWidth > 0 && fixedHeight > 0) {
				ShapeDrawer.drawScaledRect(g,
						entry.x - fixedWidth / 2 - padding, entry.y - fontSize - fontSize / 2 - padding,
						fixedWidth + padding * 2, fixedHeight + padding * 2,
						padding, lineWidth, offsetX, offsetY, zoomRatio);
			} else {
				ShapeDrawer.drawScaledRect(g,
						entry.x - len / 2 - padding, entry.y - fontSize - fontSize / 2 - padding,
						len + padding * 2, fontSize + padding * 2,
						padding, lineWidth, offsetX, offsetY, zoomRatio);
			}
		}
	}
	
	@Override
	public final Object clone() {
	    CategoryLabel newObject = null;
	    try {
	      newObject = (CategoryLabel)super.clone();
	    }
	    catch (CloneNotSupportedException e) {
	    	ReportLogger.error("CategoryLabel : " + e.getMessage());
	    }
	    return newObject;
	}

	public final void setContext(ChartItem context) {
		this.context = context;
	}
	
	/**
	 * An overload, not Object.equals; it ignores plain, the fixed sizes, entries and context, and
	 * any null field on either side throws.
	 */
	public final boolean equals(CategoryLabel that) {
		if (this.visible != that.isVisible())
			return false;
		else if (!this.fontName.equals(that.getFontName()))
			return false;
		else if (this.fontStyle != that.getFontStyle())
			return false;
		else if (this.fontSize != that.getFontSize())
			return false;
		else if (!this.foreground.equals(that.getForeground()))
			return false;
		else if (this.padding != that.getPadding())
			return false;
		else if (!this.borderColor.equals(that.getBorderColor()))
			return false;
		else if (this.lineWidth != that.getLineWidth())
			return false;
		else if (!this.outlineColor.equals(that.getOutlineColor()))
			return false;
		else if (!this.topText.equals(that.getTopText()))
			return false;
		else if (!this.bottomText.equals(that.getBottomText()))
			return false;
		
		return true;
	}
}
