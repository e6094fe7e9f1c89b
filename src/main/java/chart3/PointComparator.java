/*
 * Orders DataPoints by the chosen axis (0 for x, anything else for y), then by the other axis, and
 * then puts the larger numeric value first. Passing "DESC" negates every result; any other string
 * sorts ascending. A null point sorts after a non-null one in ascending order and before it when
 * descending.
 */
package chart3;

import java.util.Comparator;

class PointComparator implements Comparator {
	
	private int direction;
	private int axis = 0;
	
	final protected DataSet owner;
	
	public PointComparator(DataSet owner, String direction, int axis) {
		
		this.owner = owner;
		
		if (direction.equals("DESC"))
			this.direction = -1;
		else
			this.direction = 1;
		
		this.axis = axis;
	}
	
	@Override
	public final int compare(Object o1, Object o2) {
		DataPoint pt1 = (DataPoint) o1;
		DataPoint pt2 = (DataPoint) o2;
		int result = 0;
		
		if (o1 == null) {
			result = 1;
		}
		else if (o2 == null) {
			result = -1;
		}
		else {
			// Example with axis 0: points (10, 5) and (10, 8) tie on x, and 5 < 8 gives -1, so the
			// first point comes first in ascending order. A value that does not parse as a number
			// throws, and the catch leaves the result at 0.
			try {
				// first compare along the chosen axis
				int axis1, axis2, tmp1, tmp2;
				
				if (axis == 0) {
					axis1 = pt1.x;
					axis2 = pt2.x;
				} else {
					axis1 = pt1.y;
					axis2 = pt2.y;
				}
				
				if (axis1 > axis2) {
					result = 1;
				}
				else if (axis1 == axis2) {
					// next compare along the other axis
					if (axis == 0) {
						tmp1 = pt1.y;
						tmp2 = pt2.y;
					} else {
						tmp1 = pt1.x;
						tmp2 = pt2.x;
					}
					
					if (tmp1 > tmp2) {
						result = 1;
					}
					else if (tmp1 == tmp2) {
						// same position: the larger value comes first
						Double dbl1 = new Double(pt1.value);
						Double dbl2 = new Double(pt2.value);
						
						// Equal values give 0, so ties are symmetric.
						if (dbl1.doubleValue() < dbl2.doubleValue())
							result = 1;
						else if (dbl1.doubleValue() > dbl2.doubleValue())
							result = -1;
						else
							result = 0;
					}
					else
						result = -1;
				}
				else
					result = -1;
			}
			catch (Exception e) {
			}
		}
		return result * direction;
	}
}
