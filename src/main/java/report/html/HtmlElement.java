/*
 * Base type for laid-out HTML pieces. It holds each piece's size, its page-split flags and the
 * style map parsed from the node's style attribute by the shared parser. Subclasses implement
 * paint, which draws at a y position and returns the next y. They also implement getHeight, which
 * reports the space still needed.
 */
package report.html;

import report.html.dom.HtmlNode;

import java.awt.Graphics2D;
import java.util.HashMap;

abstract class HtmlElement implements Cloneable {

	public int index, height, width, maxWidth;
	public boolean widthAuto, heightAuto;

	/**
	 * Set when the element did not fit before the page end, so the next paint call continues it.
	 */
	public boolean overflow;
	public int carry;
	public boolean printed, bordered, wrapped;
	final HtmlBlockParser renderer;
	HtmlElement(HtmlBlockParser renderer) {
    index = 0; height = 0;	width = 0; widthAuto = true; heightAuto = true; maxWidth = 0; 
		overflow = false; carry = 0; printed = false; bordered = false; wrapped = false; 
		this.renderer = renderer;
	}

	public abstract int paint(Graphics2D g, int xx, int p, int endY, double nScale, boolean bUseSetXY);
	public abstract int getHeight();
                                                   
	HashMap styles = null;

	public final void init(HtmlNode data) { loadStyles( data, null); }

	public final void loadStyles(HtmlNode data, HashMap inheritedStyles) {
		String styles = "";
		if (data != null) styles = data.getAttribute("style");
		// Inline style declarations are merged over inheritedStyles by the parser, giving the
		// element its effective styles.
		this.styles = renderer.parseStyle( styles, inheritedStyles);
	}

	@Override
	public final HtmlElement clone() {
		HtmlElement object = null;
		// The class implements Cloneable, so super.clone succeeds. The copy is shallow and shares
		// the styles map with the original.
		try { object = (HtmlElement) super.clone(); } catch(Exception e) { }
		return object;
	}
}
