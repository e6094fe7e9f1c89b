/*
 * Groups report elements together with a symbol, a first index and an X/Y offset, and passes its
 * members on as a unit. accept adds them to an ArgStack one by one, and flatten joins each
 * member's own flattened list.
 */
package report.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class ElementGroup implements Typed, Propertied {
	
	private ArrayList elements;
	private int index;
	private Symbol symbol;
	private float offsetX;
	private float offsetY;	
	
	protected Properties properties;
	
	public final boolean accept(ArgStack r) {
		try {
			ArrayList list = elements;
			// Elements are added in list order. An ExportException stops the loop and returns
			// false, and the elements already added stay on the stack.
			for (Iterator it = list.iterator(); it.hasNext(); ) {
				ReportElement e = (ReportElement)it.next();
				r.add(e);
			}
			return true;
		} catch (ExportException e) {			
			return false;
		}
	}
		
	public final int type() {
		return 14;
	}

	public final ArrayList flatten() {
		ArrayList ret = new ArrayList();
		ArrayList list = elements;
		for (Iterator it = list.iterator(); it.hasNext(); ) {
			ret.addAll(((ReportElement)it.next()).flatten());
		}
		return    ret;
	}
	
	public final void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}
	
	public final void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
	
	public final ArrayList getElements() {
		return elements;
	}
	
	public final int size() {
		return elements.size();
	}
	
	public final float getFirstWidth() {
		// An empty group gives -1.0f; otherwise the first element must be a SymbolElement, or the
		// cast fails.
		return elements.size() < 1 ? -1.0f : ((SymbolElement)elements.get(0)).getWidth();
	}
	
	public final Symbol symbol() {
		return symbol;
	}
	
	public final int first() {
		return index;
	}
	
	public final float getOffsetX() {
		return offsetX;
	}
		
	public final float getOffsetY() {
		return offsetY;
	}

	public final void setProperties(Properties properties) {
		this.properties = properties;		
	}
	
	public final Properties getProperties() {
		return properties;
	}
	
}
