/*
 * Lays out a table cell from its HtmlNode. It first runs TextCell's text setup, then reads size,
 * span, border, background, alignment and padding from the cell's attributes and style; style
 * values are applied later and so override attributes. A cell containing an image, or a table with
 * no explicit width, gets a nested TableLayout laid out in its padded content box, and that
 * layout's size feeds back into the cell's width and height. paint draws any background image and
 * the inner table, and uses overflow to resume the inner table after a page break.
 */
package report.html;

import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.repository.item.ImageColumnItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.HashMap;
import java.util.Hashtable;
import report.html.dom.HtmlNode;

class TableCell extends TextCell {
  final HtmlBlockParser grid;
	public HtmlNode element = null;
	public int colSpan = 1;                 // column span
	public int rowSpan = 1;                 // row span
	public int extraX = 0;
	public int extraY = 0;
	public int textAlign = 0;
	public int verticalAlign = 1;           // 1: middle, 2: bottom
	public int paddingTop    = 1;
	public int paddingBottom = 1; 
	public int paddingLeft   = 1; 
	public int paddingRight  = 1;
	public Color background = null;         // cell.background
	public String backgroundImage = "";     // cell.background
	public BorderSpec border = null;
	public TableLayout innerTable = null;
	public int startRow = -1;               // start row number
	public int startCol = -1;               // start column number
	public boolean hidden = false;
	public boolean borderSet = false;

	TableCell(HtmlBlockParser renderer) { super(renderer); grid = renderer; }

	public final void loadCell(HtmlNode data, int maxWidth, HashMap inheritedStyles) {
		super.loadText(data, maxWidth);

		// inherited styles without the row skip marker
		HashMap parentStyles = null;
		// The skiprow marker is removed from a copy, so the caller's map keeps it and the cell's
		// own styles do not.
		if (inheritedStyles != null) { parentStyles = (HashMap) inheritedStyles.clone(); parentStyles.remove("skiprow"); }

		element = data;
		loadStyles( data, parentStyles);
		// Clears the size loadText set, so only explicit values or the inner layout below decide
		// the cell's size.
		width = height = 0;

		HashMap stylesElement = grid.parseStyle( data.getAttribute("style"), null);

		// The attribute width is read first; a width in the cell's own style then overrides it.
		// Presence is checked in stylesElement, but the value is read from the merged styles.
		String tmpValue = data.getAttribute("width");     if (!StrUtil.isEmpty(tmpValue)) { width  = grid.getSize( tmpValue, maxWidth, true); widthAuto = false; }
		tmpValue = (String) stylesElement.get("width");  
		if (!StrUtil.isEmpty(tmpValue)) { width  = grid.getSize( (String) styles.get("width"), maxWidth, true); widthAuto = false; }

		tmpValue = data.getAttribute("height");    if (!StrUtil.isEmpty(tmpValue)) { height = grid.getSize( tmpValue, maxWidth, true); heightAuto = false; }
		tmpValue = (String) stylesElement.get("height");
		// The style height uses the single-argument getSize, unlike the attribute height, which is
		// resolved against maxWidth.
		if (!StrUtil.isEmpty(tmpValue)) { height = grid.getSize( (String) styles.get("height")); heightAuto = false; }

		// colspan and rowspan must be integers, or new Integer throws NumberFormatException.
		if (!StrUtil.isEmpty( tmpValue=data.getAttribute("colspan"))) colSpan = new Integer( tmpValue );
		if (!StrUtil.isEmpty( tmpValue=data.getAttribute("rowspan"))) rowSpan = new Integer( tmpValue );

		// The border comes from the merged styles, then the cell's own style is applied over it.
		border = grid.parseBorder( styles);
		border = grid.applyBorder( border, stylesElement);

		// Precedence is bgcolor, then background-color, then background only while no color is
		// found. Any color makes the cell opaque.
		if(!StrUtil.isEmpty(data.getAttribute("bgcolor"))) background = grid.parseColor( data.getAttribute("bgcolor") );
		if (!StrUtil.isEmpty(tmpValue = (String) styles.get("background-color"))) background = grid.parseColor( tmpValue );
		if (background == null && !StrUtil.isEmpty(tmpValue = (String) styles.get("background"))) background = grid.parseColor( tmpValue );
		if (background != null)	transparent = false;

		if(!StrUtil.isEmpty(data.getAttribute("valign"))) verticalAlign = HtmlBlockParser.verticalAlignOf( grid, data.getAttribute("valign"));
		if (!StrUtil.isEmpty(tmpValue = (String) styles.get("vertical-align"))) verticalAlign = HtmlBlockParser.verticalAlignOf( grid, tmpValue );

		// The align attribute and text-align are mapped with the same verticalAlignOf used for
		// valign.
		if(!StrUtil.isEmpty(data.getAttribute("align"))) textAlign = HtmlBlockParser.verticalAlignOf( grid, data.getAttribute("align"));
		if(!StrUtil.isEmpty(tmpValue = (String) styles.get("text-align"))) textAlign = HtmlBlockParser.verticalAlignOf( grid, tmpValue );

		tmpValue = "";
		// A background image is only taken when no background color was set.
		if (background == null) {
			if (!StrUtil.isEmpty(tmpValue=data.getAttribute("background")))   backgroundImage = tmpValue;
			if (!StrUtil.isEmpty(tmpValue = (String) styles.get("background-image"))) backgroundImage = tmpValue;
		}

		// The padding shorthand sets all four sides first. Each per-side property then overrides
		// its side, with a floor of 1, so padding-top 0 gives 1.
		if (!StrUtil.isEmpty(tmpValue=(String) styles.get("padding"))) {
			Padding padding = HtmlBlockParser.paddingOf( grid, tmpValue);
			paddingTop    = padding.top;
			paddingRight  = padding.right;
			paddingBottom = padding.bottom;
			paddingLeft   = padding.left; 
		}
		if (!StrUtil.isEmpty(tmpValue = (String) styles.get("padding-top"   ))) paddingTop    = Math.max(grid.getSize(tmpValue), 1);
		if (!StrUtil.isEmpty(tmpValue = (String) styles.get("padding-right" ))) paddingRight  = Math.max(grid.getSize(tmpValue), 1);
		if (!StrUtil.isEmpty(tmpValue = (String) styles.get("padding-bottom"))) paddingBottom = Math.max(grid.getSize(tmpValue), 1);
		if (!StrUtil.isEmpty(tmpValue = (String) styles.get("padding-left"  ))) paddingLeft   = Math.max(grid.getSize(tmpValue), 1);

		// calculate column widths from cell elements
		boolean hasImage = false;
		boolean hasTable = false;

		if ( data.getElementsByTag("IMG").size() > 0) hasImage = true;
		if ( data.getElementsByTag("TABLE").size() > 0) hasTable = true;

		// The cell starts at maxWidth for the inner layout, then shrinks to the inner table's
		// width plus horizontal padding. With maxWidth 500, an inner width of 300 and padding 2+2,
		// the width becomes 304.
		if (hasImage || (width == 0 && hasTable)) {
			width = maxWidth;
			layoutInner();
			if (innerTable != null)	width = innerTable.innerWidth + paddingLeft + paddingRight;
		}
	}

	/**
	 * Lays out the cell's content as a nested TableLayout inside the padded box, growing the
	 * cell's height when the content is taller.
	 */
	public final void layoutInner() {
		int innerW = Math.max(width  - paddingLeft - paddingRight, 0);
		int innerH = Math.max(height - paddingTop - paddingBottom, 0);

		int containerWidthBackup = grid.containerWidth;
		// containerWidth is reduced by the vertical padding while the inner layout runs, because
		// ImageCell uses it as a height limit. It is restored afterwards.
		grid.containerWidth -= (paddingTop + paddingBottom);

		innerTable = new TableLayout(grid);
		// Styles are loaded before the layout width is applied.
		innerTable.load( element, styles);
		innerTable.load( element, innerW);
		if (innerTable != null) {
			if (textAlign == 0 && innerTable.textAlign > 0) textAlign = innerTable.textAlign;
			// With height 0, padding 1+1 and inner height 40, the cell becomes 42 tall.
			if (innerH < innerTable.innerHeight) height = innerTable.innerHeight + paddingTop + paddingBottom;
		}

		grid.containerWidth = containerWidthBackup;
	}

	@Override
	public final int paint(Graphics2D g, int x, int p, int endY, double scale, boolean bUseSetXY) {
		// A printed cell draws nothing and takes no space.
		if (printed) return p;
		int outY = p;
		int xx, yy;

		if (innerTable != null) {
			xx = x + paddingLeft; yy = p + (overflow ? 0 : paddingTop); // no top padding when continuing after a page break
			if (bUseSetXY) {
				int innerHeight = endY - p;
				// Centering uses all the space left on the page. With 100 left, an inner height of
				// 40 and padding 1, middle gives yy = p+30 and bottom gives yy = p+60. A continued
				// cell is never re-centered.
				if (!overflow && innerHeight > innerTable.innerHeight + paddingTop + paddingBottom) {
					if (verticalAlign == 1)      yy =       p + (innerHeight - innerTable.innerHeight) / 2;
					else if (verticalAlign == 2) yy =       p + (innerHeight - innerTable.innerHeight);
				}

				// The background image is inset by 1 on every side, so it is sized (width-2) by
				// (innerHeight-2) and drawn at x+1, p+1.
				if (!StrUtil.isEmpty(backgroundImage)) {
					ImageColumnItem image = new ImageColumnItem("IMAGECOLUMN","",new Point(0,0),new Point(width-2,innerHeight-2),Color.black, new Hashtable(),true,Color.white, true,"",null,0,0,false,false,0,0,0,"","","","",0,false,"",new Hashtable(),"","H",new Hashtable(),false,0);

					image.setUbiViewer(HtmlBlockParser.viewerOf(grid));

					image.setWidth(width - 2);
					image.setHeight(innerHeight -2);
					image.setValue(backgroundImage);
					image.setIsHtmlItem(true);
					image.setOriginalSize(true);
					image.setFixedRate(true);

					image.setBorderProps(image.makeBorderProperties());
					image.drawAtPrint(g, x + 1, p + 1, scale);
				}
			}

			outY = innerTable.paint( g, xx, yy, endY, scale, bUseSetXY);
			// When the inner table spills past endY, the cell stays unprinted with overflow set,
			// and the next call resumes the inner table without top padding.
			if (innerTable.overflow) {
				overflow = true; printed = false; carry = 0;
				return outY;
			}
		}
		else outY = p + height;
		// A cell with no inner table simply advances by its height.
		printed = true; overflow = false; carry = 0;
		return outY;
	}

	@Override
	public final int getHeight() {
		if (printed) return 0;
		int tmpH = height;
		// While continuing, only the inner table's remaining height plus the bottom padding is
		// still needed.
		if (innerTable != null && overflow) tmpH = innerTable.getHeight() + paddingBottom;
		return tmpH;
	}
}
