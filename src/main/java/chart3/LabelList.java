/*
 * Holds two Vectors of label strings and looks them up by index. A null slot, an index out of
 * range or a non-String element each read as an empty string. clone copies both Vectors, so the
 * copy can be reordered or resized on its own while it still shares the element references.
 */
package chart3;

import java.util.Vector;

import log.ReportLogger;

public class LabelList implements Cloneable {
	
	private Vector primaryLabels = new Vector();
	
	private Vector secondaryLabels = new Vector();
	
	/**
	 * Both setters keep the given Vector itself, so later changes the caller makes to it show up
	 * here.
	 */
	public final void setPrimaryLabels(Vector aVector) {
		this.primaryLabels = aVector;
	}
	
	public final void setSecondaryLabels(Vector aVector) {
		this.secondaryLabels = aVector;
	}
	
	public final Vector getSecondaryLabels() {
		return secondaryLabels;
	}
	
	public final String getPrimaryLabel(int index) {
		try {
			// An index out of range throws ArrayIndexOutOfBoundsException and a non-String element
			// throws ClassCastException; the catch turns both into an empty string.
			String lbl = (String) primaryLabels.elementAt(index);
			if (lbl == null)
				return "";
			else
				return lbl;
		}
		catch (Exception e) {
			return "";
		}
	}
	
	public final String getSecondaryLabel(int index) {
		try {
			String lbl = (String) secondaryLabels.elementAt(index);
			if (lbl == null)
				return "";
			else
				return lbl;
		}
		catch(Exception e) {
			return "";
		}
	}

	public final int getSize() {
		int count = getSecondaryLabels().size();
		
		for (int i = 0; i < 10; i++) {
			if (getSecondaryLabel(i) == null)
				count--;
		}
		return count;
	}
	
	@Override
	public final Object clone() {
	    LabelList newObject = null;
	    try {
	      newObject = (LabelList)super.clone();
	      newObject.primaryLabels = (Vector)primaryLabels.clone();
	      newObject.secondaryLabels = (Vector)secondaryLabels.clone();
	    }
	    catch (CloneNotSupportedException e) {
	    	ReportLogger.error("ColorInfo : " + e.getMessage());
	    }
	    return newObject;
	}
	
	public final boolean equals(LabelList that) {
		if (!this.primaryLabels.equals(that.primaryLabels))
			return false;
		else if (!this.secondaryLabels.equals(that.secondaryLabels))
			return false;
		
		return true;
	}
}
