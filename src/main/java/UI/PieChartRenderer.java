/*
 * Lays out and paints pie charts: with extras on, one pie per category is placed in a grid with a
 * slice per series, otherwise a single pie gets a slice per category. Slice geometry is stored in
 * shapes, labels collects formatted value text, and each slice is reported to the title renderer
 * (and, in the grid, each pie to the mark renderer) as it is built. Slices are painted in a fixed
 * up-then-down order after all angles of a pie are known. drawTooltips reuses shapes and labels to
 * add one arc hover area per stored entry, so it depends on a prior draw.
 */
package UI;

import render.AnnotatedGraphics;
import app.expr.Evaluator;
import chart3.ChartItem;
import chart3.TextFormat;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import numeric.Rounding;
import render.MathUtil;
import render.ShapeDrawer;
import render.TextUtil;
import report.section.ReportTreeNode;
import report.text.ShapeUtil;

public class PieChartRenderer extends Graph {
	
	/**
	 * Each entry [category][series] holds x, y, width, height, then start and end angle in
	 * degrees, written and read only through setRect, setBounds, setPoint, rectAt and pointAt.
	 */
	double[][][] shapes;
	
	/**
	 * Flat label list ordered category-major: entry = category * seriesCount + series. drawTooltips
	 * reads it with the same formula.
	 */
	String[] labels;
	
	/**
	 * Grid size chosen in the per-category layout; both stay 1 for the single pie.
	 */
	int cols;
	
	int rows;
	
	int gapX;
	
	int gapY;
	
	/**
	 * Whole drawing rectangle; cell positions are computed from it because boundsX and boundsY are
	 * overwritten for each pie.
	 */
	Rectangle area;
	
	/**
	 * Set to -1 for each category that gets at least one non-empty slice.
	 */
	int[] flags;
	
public PieChartRenderer(int edges,int leftMargin,int rightMargin,int set,int valY,int valType,int orig,int ind,int arrowFormat,boolean ar,boolean rep,
					   boolean line,ChartItem data) {
		
		super(edges,leftMargin,rightMargin,set,valY,valType,orig,ind,arrowFormat,ar,rep,line,data);
	}

/** Overrides Graph.draw to draw a layer of a pie chart. */
@Override
public final void draw(Graphics g,int offset,int topY,double scale) {
	
	area = data.getBounds();
	
	int addSize = data.getTotalSize();
	
	boundsX = area.x;
	
	boundsY = area.y;
	
	boundsWidth = area.width;
	
	boundsHeight = area.height;
	
	rows = 1;
	
	cols = 1;
	
	// Every slot starts as the full bounds with zero angles, so slices never laid out keep a
	// zero-width arc.
	shapes = new double[pointCount][seriesCount][6];
	
	labels = new String[totalCount];
	
	int pos = 0;
	
	for(int j = 0;j < seriesCount;j++) {
		
		for(int i = 0;i < pointCount;i++) {
			
			setRect(shapes,j,i,boundsX,boundsY,boundsWidth,boundsHeight);
			
			setPoint(shapes,j,i,0,0);
			
			labels[pos] = "";
			
			pos++;
		}
	}
	
	data.getTitleRenderer().allocateLabels(pointCount * seriesCount);
	
	String addString = "";
	
	if(data.isShowExtra()) {
		
		boolean markOn = data.getMarkRenderer().isVisible();
		
		flags = new int[pointCount];
		
		double gridSize = 1.0;
		
		//grows the grid until every pie has a cell.
		
		while(true) {
			
			// E.g. bounds 600 by 300 with 5 pies: gridSize 1 gives 1 row of 2 columns, too few,
			// and gridSize 2 gives 2 rows of 4, which fits.
			if(boundsWidth >= boundsHeight) {
				
				rows = (int) gridSize;
				
				cols = (int) (gridSize * boundsWidth / boundsHeight);
			
			} else{
				
				cols = (int) gridSize;
				
				rows = (int) (gridSize * boundsHeight / boundsWidth);
			}
			
			if(cols * rows >= pointCount) {
				
				break;
			}
			
			gridSize += 1.0;
		}
		
		// Drops whole rows, then columns, while the rest still fit; in the example 3 columns by 2
		// rows still hold 5 pies but 2 by 2 do not, so the grid ends 3 by 2.
		while(cols * (rows - 1) >= pointCount) {
			
			rows--;
		}
		
		while((cols - 1) * rows >= pointCount) {
			
			cols--;
		}
		
		// Each cell gets an equal share, minus gaps (wider when labels are angled), the arrow size
		// and, with marks, room for the mark text.
		boundsWidth /= cols;
		
		boundsHeight /= rows;
		
		gapX = data.getTitleRenderer().isAngled() ? boundsWidth / 8 : boundsWidth / 10;
		
		gapY = data.getTitleRenderer().isAngled() ? boundsHeight / 10 : boundsHeight / 11;
		
		boundsWidth -= gapX * 2;
		
		boundsHeight -= gapY * 2 + arrowSize;
		
		int topAppearance = 1;
		
		if(markOn) {
			
			data.getMarkRenderer().setEntries(xValues,boundsWidth);
			
			// The value from getMaxTextWidth is used as a number of mark lines, each getLineHeight
			// high, reserved above the pies.
			topAppearance = data.getMarkRenderer().getMaxTextWidth(g);
			
			data.getMarkRenderer().setFixedHeight
			(data.getMarkRenderer().getLineHeight() * topAppearance);
			
			boundsHeight -= data.getMarkRenderer().getLineHeight() * topAppearance;
		}
		
		// A negative cell size draws nothing.
		if(boundsWidth >= 0 && boundsHeight >= 0) {
			
			boolean geometry = false;
			
			int squaredShift = 0;
			
			// Squares the pie to the shorter side and centres it along the longer one; e.g. 200
			// wide by 120 high gives width 120 and an x shift of 40, while a taller cell shifts y
			// instead.
			if(boundsWidth < boundsHeight) {
				
				squaredShift = (boundsHeight - boundsWidth) / 2;
				
				boundsHeight = boundsWidth;
			
			} else if(boundsHeight < boundsWidth) {
				
				squaredShift = (boundsWidth - boundsHeight) / 2;
				
				boundsWidth = boundsHeight;
				
				geometry = true;
			}
			
			try {
				
				int j = 0;
				
				int pos2 = 0;
				
				int k = 0;
				
				for(int pos3 = 0;pos3 < pointCount;pos3++) {
					
					// k is the column and j the row; after cols pies the next row starts.
					if(k == cols) {
						
						k = 0;
						
						j++;
					}
				
					boundsX = area.x + gapX + (k * area.width) / cols;
					
					if(markOn) {
						
						boundsY = area.y + gapY + (j * area.height) / rows + 
						data.getMarkRenderer().getLineHeight() * topAppearance;
					
					} else{
						
						boundsY = area.y + gapY + (j * area.height) / rows;
					}
					
					if(geometry) {
						
						boundsX += squaredShift;
					
					} else{
					
						boundsY += squaredShift;
					}
					
					if(addSize == 3) {
										
						boundsY -= arrowSize;
					}
					
					double start = 0;
					
					double finish = 0;
					
					// The share cut off for labels is f / (1 + f) with f = font size / 100; e.g.
					// font size 25 gives 0.2, so the pie shrinks by 20% each way and moves by half
					// that to stay centred.
					double percentile = (double) getFontSize() / 100;
					
					percentile /= 1 + percentile;
					
					double baseArea = 0;
				
					// r keeps the pie before that shrink; it bounds exploded slices, places the
					// mark entry and restores the size afterwards.
					Rectangle2D.Double r = 
					new Rectangle2D.Double(boundsX,boundsY,boundsWidth,boundsHeight);
				
					// Unshrunk pie, given to addLabel so labels are placed around the full pie.
					int x = boundsX;
				
					int y = boundsY;
					
					int actualWidth = boundsWidth;
					
					int actualHeight = boundsHeight;
				
					if(isShowLabels()) {
					
						double decWidth = percentile * (double) boundsWidth;
						
						double decHeight = percentile * (double) boundsHeight;
					
						boundsX += (int) Math.round(decWidth / 2);
					
						boundsY += (int) Math.round(decHeight / 2);
					
						boundsWidth = (int) Math.round(boundsWidth - decWidth);
					
						boundsHeight = (int) Math.round(boundsHeight - decHeight);
					}
				
					for(int i = 0;i < seriesCount;i++) {
					    
						setRect(shapes,i,pos3,boundsX,boundsY,boundsWidth,boundsHeight);
						
						setPoint(shapes,i,pos3,0,0);
					}
				
					for(int j2 = 0;j2 < seriesCount;j2++) {
						
						String percentage = "";
						
						// Outside value mode, a missing, blank, zero or negative value gives an
						// empty slice at the current start angle and no label text.
						if(!isValueMode() && (values[0][j2][pos3] == null ||
							rawValues[0][j2][pos3] == null || values[0][j2][pos3].trim().equals("") ||
							rawValues[0][j2][pos3].trim().equals("") ||
							new Double(values[0][j2][pos3]).doubleValue() <= 0.0 ||
							new Double(rawValues[0][j2][pos3]).doubleValue() <= 0.0)) {
					
							setPoint(shapes,j2,pos3,start,start);
				
							if(data.isShowValues()) {
						
								labels[pos2] = null;
							}
					
						} else{
						
							flags[pos3] = - 1;
							
							//baseArea is the running total that sets the end angle of each slice
							
							if(!isValueMode()) {
							
								// End angles come from the running sum over the category's posSums
								// entry; e.g. values 30, 50, 20 summing to 100 end at 108, 288 and
								// 360. In value mode each series gets round(360 / seriesCount)
								// degrees.
								baseArea = new Double(values[0][j2][pos3]).doubleValue() + baseArea;
								
								finish = (int) Math.round(MathUtil.divide
								(360.0 * new Double(baseArea).doubleValue(),posSums[pos3]));
						
							} else{
								
								baseArea = (double) Math.round(MathUtil.divide(360.0,seriesCount)) + baseArea;
								
								finish = (int) Math.round(MathUtil.divide
								(360.0 * new Double(baseArea).doubleValue(),360.0));
							}
						
							setPoint(shapes,j2,pos3,start,finish);
							
							percentage = TextUtil.trim(MathUtil.divide
							(new Double(rawValues[0][j2][pos3]).doubleValue() * 100,posSums[pos3]));
					
							if(isShowLabels()) {
					
								// The title expression is formatted against this slice; only the
								// result true explodes it, with ShapeUtil moving its rectangle
								// relative to r, and any failure leaves the slice in place.
								try {
						
									data.setFirstIndex(j2);
							
									data.setThirdIndex(pos3);
								
									boolean checked = 
									new Boolean(TextFormat.formatForItem(data,"true",getTitle(),"String")).booleanValue();
							
									if(checked) {
							
										Rectangle2D exploded = ShapeUtil.explodeSlice(rectAt
										(shapes,j2,pos3),r,pointAt(shapes,j2,pos3));
									
										setBounds(shapes,j2,pos3,exploded);
									}
							
								} catch(Exception excp) {
							
								}
							}
					
							data.getTitleRenderer().addLabel
							(x,y,actualWidth,actualHeight,start,finish,pos3,j2,
							TextUtil.trim(new Double(rawValues[0][j2][pos3]).doubleValue()),percentage,expanded);
						
							if(data.isShowValues()) {
						
								String labelText = data.getTitleRenderer().getMode() == 0 || 
								!expanded ? TextUtil.trim(new Double(rawValues[0][j2][pos3]).doubleValue()) : percentage;
						
								try {
									
									// These setters choose the item TextFormat works on and must
									// run before it; on failure the plain text is stored.
									data.setFirstSeries(expanded);
									
									data.setFirstIndex(j2);
									
									data.setThirdIndex(pos3);
							
									labels[pos2] = TextFormat.format(TextFormat.formatForItem
									(data,labelText,data.getUnitText(),"NUMBER"),data.getTitleText());
							
								} catch(Exception e) {
							
									labels[pos2] = labelText;
								}
							}
						
							setPoint(shapes,j2,pos3,start,finish);
							
							// The next slice begins where this one ends.
							start = finish;
						}
						
						// Advances for every series, empty or not, so labels stays aligned with
						// the category * seriesCount + series index.
						pos2++;
					}
					
					if(markOn) {
						
						// The mark entry is centred over the pie and lifted by all but one of the
						// reserved mark lines.
						int x2 = (int) Math.round(r.x + r.width / 2);
						
						int y2 = (int) Math.round(r.y - data.getMarkRenderer().getLineHeight() * 
						(topAppearance - 1));
						
						data.getMarkRenderer().addEntry(x2,y2,pos3,xValues[pos3],0);
					}
					
					// Slices are painted upward from the first until one ends past 180 degrees; j
					// then jumps to the last series and walks down, so later-painted slices cover
					// earlier ones where they overlap. Empty slices count towards iter but are not
					// painted; e.g. end angles 90, 200, 300, 360 paint slices 0, 3, 2, 1.
					boolean reversal = false;
					
					int j2 = 0;
					
					int iter = 0;
					
					//time complexity for loop is theta(n) where n = num of expanded layers
					
					while(iter < seriesCount) {
						    
						Point2D point = pointAt(shapes,j2,pos3);
						
						if(point.getX() == point.getY()) {
						    
						    iter++;
						    
						    if(reversal) {
							    
								j2--;
							
							} else{
								
								j2++;
							}
							
							continue;
						
						} else if(!reversal && point.getY() > 180) {
						
							reversal = true;
						    
						    j2 = seriesCount - 1;
						    
						    continue;						
						}
						
						iter++;
						
						g.setColor(new Color(colors[j2 % 30]));
		
						ShapeDrawer.drawSlice(g,rectAt(shapes,j2,pos3),pointAt(shapes,j2,pos3),
						addSize,arrowSize,pointStyle,j2,lineWidth,lineStyle,offset,topY,scale);
						
						if(reversal) {
							
							j2--;
						
						} else{
							
							j2++;
						}
				}
				
				// Undoes the label shrink so the next pie starts from the unshrunk square.
				if(isShowLabels()) {
						    
					boundsWidth = (int) r.width;
					
					boundsHeight = (int) r.height;
				}
				
				k++;
			}
				
			} catch(Exception e) {
				
			}
		}
	
	} else{
		
		// Single pie: gaps are an eighth of each side with angled labels, otherwise a tenth; the
		// rest is squared as in the grid branch.
		gapX = data.getTitleRenderer().isAngled() ? boundsWidth / 8 : boundsWidth / 10;
		
		gapY = data.getTitleRenderer().isAngled() ? boundsHeight / 8 : boundsHeight / 10;
		
		boundsWidth -= gapX * 2;
		
		boundsHeight -= gapY * 2 + arrowSize;
		
		if(boundsWidth < 0 || boundsHeight < 0) {
			
			return;
		}
		
		boolean geometry = false;
		
		int squaredShift = 0;
		
		try{
			
			boundsX = area.x + gapX;
		
			// The top edge sits halfway into the vertical margin, which includes the arrow size.
			boundsY = area.y + (int) Math.round(((double) gapY * 2 + arrowSize) / 2);
			
			if(boundsWidth < boundsHeight) {
				
				squaredShift = (boundsHeight - boundsWidth) / 2;
				
				boundsHeight = boundsWidth;
			
			} else if(boundsHeight < boundsWidth) {
				
				squaredShift = (boundsWidth - boundsHeight) / 2;
				
				boundsWidth = boundsHeight;
				
				geometry = true;
			}
			
			if(geometry) {
						
				boundsX += squaredShift;
			
			} else{
				
				boundsY += squaredShift;
			}
			
			if(addSize == 3) {
						
				boundsY -= arrowSize;
			}
			
			double start = 0;
			
			double finish = 0;
			
			double percentile = (double) getFontSize() / 100;
			
			percentile /= 1 + percentile;
			
			double baseArea = 0;
		
			pos = 0;
			
			Rectangle2D.Double r =
			new Rectangle2D.Double(boundsX,boundsY,boundsWidth,boundsHeight);
			
			int x = boundsX;
		
			int y = boundsY;
			
			int actualWidth = boundsWidth;
			
			int actualHeight = boundsHeight;
		
			if(isShowLabels()) {
				
				double decWidth = percentile * (double) boundsWidth;
				
				double decHeight = percentile * (double) boundsHeight;
				
				boundsX += Rounding.round(decWidth / 2);
				
				boundsY += Rounding.round(decHeight / 2);
				
				boundsWidth = Rounding.round(boundsWidth - decWidth);
				
				boundsHeight = Rounding.round(boundsHeight - decHeight);
			}
			
			// Only series slot 0 of each category is used here.
			for(int i = 0;i < pointCount;i++) {
				    
				setRect(shapes,0,i,boundsX,boundsY,boundsWidth,boundsHeight);
				
				setPoint(shapes,0,i,0,0);
			}
		
			for(int i = 0;i < pointCount;i++) {
				
				String percentage = "";
				
				if(!isValueMode() && (values[0][0][i] == null ||
				    rawValues[0][0][i] == null || values[0][0][i].trim().equals("") ||
				    rawValues[0][0][i].trim().equals("") || 
				    new Double(values[0][0][i]).doubleValue() <= 0 ||
				    new Double(rawValues[0][0][i]).doubleValue() <= 0)) {
						
					setPoint(shapes,0,i,start,start);
				
					if(data.isShowValues()) {
						
						labels[pos] = null;
					}
			
				} else{
					
					//baseArea is the running total that sets the end angle of each slice
					
					if(!isValueMode()) {
					
						baseArea = new Double(values[0][0][i]).doubleValue() + baseArea;
						
						// Angles follow the running sum over totals[0] without rounding; e.g.
						// three values of 1 end at 120, 240 and 360.
						finish = MathUtil.divide
						(360.0 * new Double(baseArea).doubleValue(),totals[0]);
			
					} else{
						
						baseArea = (double) Math.round(MathUtil.divide(360.0,pointCount)) + baseArea;
					
						finish = MathUtil.divide
						(360.0 * new Double(baseArea).doubleValue(),360.0);
					}
			
					setPoint(shapes,0,i,start,finish);
					
					percentage = TextUtil.trim(MathUtil.divide
					(new Double(rawValues[0][0][i]).doubleValue() * 100,totals[0]));
				
					if(isShowLabels()) {
			
						try {
				
							data.setFirstIndex(0);
					
							data.setThirdIndex(i);
					
							boolean checked = new Boolean(TextFormat.formatForItem
							(data,"true",getTitle(),"String")).booleanValue();
					
							if(checked) {
					
								Rectangle2D exploded = ShapeUtil.explodeSlice(rectAt
								(shapes,0,i),r,pointAt(shapes,0,i));
							
								setBounds(shapes,0,i,exploded);
							}
					
						} catch(Exception e) {
					
						}
					}
			
					data.getTitleRenderer().addLabel
					(x,y,actualWidth,actualHeight,start,finish,i,0,
					TextUtil.trim(new Double(rawValues[0][0][i]).doubleValue
					()),percentage,expanded);
					
					if(data.isShowValues()) {
				
						String labelText = data.getTitleRenderer().getMode() == 0 ||
						!expanded ? TextUtil.trim(new Double(rawValues[0][0][i])
						.doubleValue()) : percentage;
						
						try {
							
							data.setFirstSeries(expanded);
							
							data.setFirstIndex(0);
							
							data.setThirdIndex(i);
					
							labels[pos] = TextFormat.format(TextFormat.formatForItem
							(data,labelText,data.getUnitText(),"NUMBER"),data.getTitleText());
					
						} catch(Exception e) {
					
							labels[pos] = labelText;
						}
					}
				
					setPoint(shapes,0,i,start,finish);
				
					start = finish;
				}
			
				// Steps by seriesCount so each label lands at category * seriesCount, the index
				// drawTooltips reads for series 0.
				pos += seriesCount;
			}
			
			boolean reversal = false;
			
			int j = 0;
			
			int iter = 0;
			
			//time complexity for loop is theta(n) where n = # of pie slices.
			
			while(iter < pointCount) {
			    
			    // Same up-then-down painting order as the grid branch, here over categories.
			    Point2D point = pointAt(shapes,0,j);
			    
			    if(point.getX() == point.getY()) {
				    
				    iter++;
				    
				    if(reversal) {
					    
						j--;
						
					} else{							
							
						j++;
					}
				    
				    continue;
				}
				
				if(!reversal && point.getY() > 180) {
						
					reversal = true;
				    
				    j = pointCount - 1;
				    
				    continue;						
				}
				
				iter++;
				
				Color actualColor = new Color(colors[j % 30]);
				
				int pos2 = j;
				
				// Each model entry with a non-empty primary label is evaluated for this category;
				// a true result takes the colour parsed as an integer RGB from its secondary
				// label, and the last matching entry wins.
				for(int i = 0;i < data.getModel().getSize();i++) {
					
					if(!data.getModel().getPrimaryLabel(i).equals("")) {
						
						data.setFirstIndex(0);
					
						data.setThirdIndex(j);
						
						subtitle = TextFormat.formatOrFalse(data,data.getModel().getPrimaryLabel(i),"String");
						
						if(subtitle.equals("true")) {
							
							actualColor = new Color(Integer.parseInt(data.getModel().getSecondaryLabel(i)));
						}
					}
				}
				
				g.setColor(actualColor);
				
				// Records the colour actually used so it can be restored through
				// setColorsBackup.
				palette[j % 30] = g.getColor().getRGB();
	
				ShapeDrawer.drawSlice(g,rectAt(shapes,0,j),pointAt(shapes,0,j),
				addSize,arrowSize,pointStyle,pos2,lineWidth,lineStyle,offset,topY,scale);
				
				if(reversal) {
					
					j--;
				
				} else{
					
					j++;
				}
			}
			
			// Hands over the colours actually painted once every slice is drawn.
			data.setColorsBackup(palette);
	    
		} catch(Exception e) {
			
		}
	}
}

//@time complexity theta(1)

private Rectangle2D rectAt(double[][][] ar,int j,int k) {
    
	// k selects the category (the first index) and j the series, the reverse of the parameter
	// order; returns the stored bounds.
	return new Rectangle2D.Double(ar[k][j][0],ar[k][j][1],
	ar[k][j][2],ar[k][j][3]);
}
//@time complexity theta(1)

private Point2D pointAt(double[][][] ar,int j,int k) {
	
	// Returns the start angle as x and the end angle as y.
	return new Point2D.Double(ar[k][j][4],ar[k][j][5]);
}

//@time complexity theta(1)

private void setRect(double[][][] ar,int j,int k,double a,double b,
double c,double d) {
    
	// Stores the slice bounds and leaves the angles untouched.
	ar[k][j][0] = a;
	
	ar[k][j][1] = b;
	
	ar[k][j][2] = c;
	
	ar[k][j][3] = d;
}

//@time complexity theta(1)

private void setBounds(double[][][] ar,int j,int k,Rectangle2D r) {
	
	// Replaces the stored bounds, e.g. with an exploded rectangle.
	ar[k][j][0] = r.getX();
	
	ar[k][j][1] = r.getY();
	
	ar[k][j][2] = r.getWidth();
	
	ar[k][j][3] = r.getHeight();
}

//@time complexity theta(1)

private void setPoint(double[][][] ar,int j,int k,double l,double m) {
	
	// Equal start and end angles mark an empty slice, which painting skips.
	ar[k][j][4] = l;
	
	ar[k][j][5] = m;
}

/** Overrides Graph.drawTooltips to draw tooltips for a pie chart. */
@Override
public final void drawTooltips(Graphics g,int offset,int topY,
double scale,ReportTreeNode node,boolean ind) {
	
	if(!(g instanceof AnnotatedGraphics)) {
		
		return;
	}
	
	String theString = "";
	
	AnnotatedGraphics ag = (AnnotatedGraphics) g;
	
	// Nothing is added before draw has filled shapes.
	if(shapes == null) {
		
		return;
	}
	
	int pos1 = 0;
	
	for(int k = 0;k < shapes.length;k++) {
		
		if(shapes[k] == null) {
			
			continue;
		}
		
		for(int i = 0;i < shapes[k].length;i++) {
		    
		    Rectangle2D r = rectAt(shapes,i,k);
		    
		    Point2D p = pointAt(shapes,i,k);
			
			// The arc is rebuilt from the stored bounds shifted by offset and topY, with the
			// slice's own angles.
			Arc2D clip = ShapeUtil.createArc(ShapeUtil.createBounds(offset + r.getX(),topY + r.getY(),
			r.getWidth(),r.getHeight()),p.getX(),p.getY(),2,scale);
			
			String addString = "";
		
			// With a node, hover text is the viewer's report form evaluated for this series and
			// category.
			if(node != null) {
				
				data.setFirstIndex(i);
				
				data.setThirdIndex(k);
				
				addString = Evaluator.evaluate(data.getViewer().reportForm,data,node,"String");
			}
			
			if(ind) {
				
				// The label index mirrors draw: the category alone with one series, else
				// seriesCount * category + series.
				if(seriesCount == 1) {
					
					pos1 = k;
					
				} else{
					
					pos1 = seriesCount * k + i;
				}
				
				theString = labels[pos1];
			}
			
			ag.addArea(clip,addString,theString);
		}
	}
}
}
