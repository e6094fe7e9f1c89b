/*
 * Sizes and draws an img element. loadImage tries width and height from the style first, then from
 * the attributes, and then from the image file's own size scaled by 0.75. When only one dimension
 * is known it keeps the image's aspect ratio, and it shrinks the result to fit maxWidth and the
 * parser's containerWidth. paint either defers the image to the next page or draws it through an
 * ImageColumnItem.
 */
package report.html;

import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.repository.item.ImageColumnItem;

import report.html.dom.HtmlNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.util.Hashtable;

class ImageCell extends HtmlElement {
  final HtmlBlockParser renderer2;
	public String src="";

	ImageCell(HtmlBlockParser renderer) { super(renderer); renderer2 = renderer; }

	public final void loadImage(HtmlNode node, int maxWidth) {
		init(node);
		this.maxWidth = maxWidth;

		src = node.getAttribute("src");
		width  = (int) Math.ceil( renderer2.getSize( (String) styles.get("width")));
		height = (int) Math.ceil( renderer2.getSize( (String) styles.get("height")));
		// A negative size from the style counts as unset, so the matching attribute is tried next.
		if (width < 0 && node.getAttribute("width") != null  ) width  = (int) Math.ceil( renderer2.getSize( node.getAttribute("width")));
		if (height < 0 && node.getAttribute("height") != null) height = (int) Math.ceil( renderer2.getSize( node.getAttribute("height")));

		if (!StrUtil.isEmpty(src)) {
			if (width < 0 || height < 0) {
				int w = 0;
				int h = 0;
				
				try {
					// a missing image is ignored silently
					Image image = ImageLoader.load(src);
					// The file's size is scaled by 0.75; a 200x100 image gives w=150, h=75. A load
					// failure leaves both at 0, so the size stays unset.
					w = (int)(image.getWidth(null)*0.75); h = (int)(image.getHeight(null)*0.75); 
				} catch (Exception e) {}
				
				if (w > 0 && h > 0) {
					if (width < 0 && height < 0) { width  = w; height = h; }
					else {
						// Only one side was given, so the other follows the ratio. For width 300
						// and a 150x75 image, height = ceil(75*300/150) = 150. The next line then
						// recomputes width from that height, which gives the same value when the
						// division is exact.
						if (width  > 0) height = (int) Math.ceil( (float) h * width / w);
						if (height > 0) width  = (int) Math.ceil( (float) w * height / h);
					}
				}
			}
		}

		// aspect ratio
		if (width > maxWidth || height > renderer2.containerWidth) {
			// Height is limited by containerWidth and width by maxWidth, and the smaller ratio
			// wins. Width 800 with maxWidth 400 gives ratio 0.5, so an 800x600 image becomes
			// 400x300.
			float ratio = 1f; // zoom ratio
			if (width > maxWidth) ratio = maxWidth / (float)width; 
			if (height > renderer2.containerWidth) ratio = Math.min( ratio, renderer2.containerWidth / (float)height);
			width = (int)(width * ratio); height = (int)(height * ratio);
		}
	}

	@Override
	public final int paint(Graphics2D g, int x, int p, int endY, double scale, boolean bUseSetXY) {
		// The first time the image does not fit, p is returned unchanged with overflow set, so the
		// caller moves it to the next page. On the following call it is clipped to the space left.
		if (p + height > endY) {
			if (overflow == false) { printed = false; overflow = true; return p; } 
			else { overflow = false; height = endY - p; }
		}
		// When bUseSetXY is false nothing is drawn; the call only advances p and marks the image
		// printed.
		if (bUseSetXY) {
			ImageColumnItem canvas = new ImageColumnItem("IMAGECOLUMN","",new Point(0,0),new Point(width,height),Color.black, new Hashtable(),true,Color.white, true,"",null,0,0,false,false,0,0,0,"","","","",0,false,"",new Hashtable(),"","H",new Hashtable(),false,0);

			canvas.setUbiViewer(HtmlBlockParser.viewerOf(renderer2));

			canvas.setWidth(width);
			canvas.setHeight(height);
			canvas.setValue(src);
			canvas.setIsHtmlItem(true);
			canvas.setOriginalSize(false);
			canvas.setFixedRate(true);

			canvas.setBorderProps(canvas.makeBorderProperties());
			canvas.drawAtPrint(g, x, p, scale);
		}
		p += height;
		printed = true;
		return p;
	}

	@Override
	public final int getHeight() { return printed ? 0 : height; }
}
