/*
 * Plots one layer of a line chart: draw turns the non-blank values of each series into pixel
 * points. It joins consecutive points with segments, or with one polyline when editable, draws
 * point markers and registers value labels with the chart's title renderer. It also fills
 * positions and labelTexts, which drawTooltips later reads to add one hover circle per point, so
 * draw must run before drawTooltips. getCategories collapses runs of equal x values and, when the
 * axis is hidden, gives the slots that points are spread across.
 */
package UI;

import render.AnnotatedGraphics;
import app.expr.Evaluator;
import chart3.ChartItem;
import chart3.TextFormat;
import chart3.AxisScale;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.util.Vector;
import render.MathUtil;
import render.PlotPoint;
import render.ShapeDrawer;
import render.TextUtil;
import report.section.ReportTreeNode;

public class LineChartRenderer extends Graph {
	
	/**
	 * Point anchors indexed [row][point][x or y], already shifted by -5 in x and +5 in y; a row is
	 * the series index when expanded, otherwise only the activeIndex row is written.
	 */
	int[][][] positions;
	
	/**
	 * Formatted value label per row and point, read by drawTooltips; null marks a blank value
	 * while values are shown.
	 */
	String[][] labelTexts;
	
	String percentText;
	
	/**
	 * Point styles used instead of defaultColor when isCloned(), picked by layer % 6.
	 */
	int clonedPointStyles[] = new int[] {2,4,7,6,5,3};
	
public LineChartRenderer(int edges,int leftMargin,int rightMargin,int set,int valY,int valType,int orig,int ind,int arrowFormat,boolean ar,boolean rep,
					   boolean line,ChartItem data) {
		
		super(edges,leftMargin,rightMargin,set,valY,valType,orig,ind,arrowFormat,ar,rep,line,data);
	}
	
/** Overrides Graph.draw to draw a layer of a line chart. */
@Override
public final void draw(Graphics g,int offset,int topY,double scale) {
	
	Rectangle rect = data.getBounds();
	
	boundsX = rect.x;
	
	boundsY = rect.y;
	
	boundsWidth = rect.width;
	
	boundsHeight = rect.height;
	
	// With the axis shown every point gets its own slot; with it hidden, equal consecutive labels
	// share a slot, so the width comes from the collapsed category count.
	int categoryWidth = boundsWidth / pointCount;
	
	int categoryCount = getCategories().length;
	
	if(!isShowAxis()) {
		
		categoryWidth = boundsWidth / categoryCount;
	}
	
	int addSize = 1;
	
	if(data.getTotalSize() == 3) {
		
		addSize = data.getRightMargin();
	}
	
	AxisScale vr = !expanded && data.isShowLabels() ? 
	data.getAxisRenderer().getScale(2) : data.getAxisRenderer().getScale(1);
	
	positions = new int[expanded ? seriesCount : activeIndex + 1][pointCount][2];
	
	labelTexts = new String[expanded ? seriesCount : activeIndex + 1][pointCount];
	
	// New arrays hold null labels; setting them to empty here means only the blank-value case
	// below leaves null.
	for(int j = 0;j < labelTexts.length;j++) {
		
		for(int i = 0;i < pointCount;i++) {
			
			labelTexts[j][i] = "";
			
			positions[j][i][0] = 0;
			
			positions[j][i][1] = 0;
		}
	}
	
	// Title renderer storage is sized for every series and point: primary labels when expanded,
	// otherwise secondary labels, extended at precision 2 and reallocated otherwise.
	if(expanded) {
		
		data.getTitleRenderer().allocateLabels(pointCount * seriesCount);
	
	} else if(getPrecision() == 2) {
		
		data.getTitleRenderer().extendSecondaryLabels(pointCount * seriesCount);
	
	} else{
	
		data.getTitleRenderer().allocateSecondaryLabels(pointCount * seriesCount);
	}
	
	// Counts repeated labels seen so far in the current series. Later points shift left by this many slots so that
	// distinct categories stay contiguous.
	int jumpCount = 0;
	
	for(int j = 0;j < seriesCount;j++) {
		
		// -1 means no point has been placed yet in this series, so the first valid point only
		// records its position and draws no segment.
		int leftX = -1;
		
		int leftY = -1;
		
		jumpCount = 0;
		
		int layer = j;
		
		g.setColor(new Color(colors[j % 30]));
		
		Vector v = new Vector();
		
		int seriesRow = expanded ? j : activeIndex;
		
		for(int i = 0;i < pointCount;i++) {
			
			// A point with a missing or blank display or raw value is skipped, and the line joins
			// the nearest valid points on either side.
			if(values[0][j][i] == null || rawValues[0][seriesRow][i] == null || 
				values[0][j][i].trim().equals("") || rawValues[0][seriesRow][i].trim().equals("")) {
			
				if(data.isShowValues()) {
					
					labelTexts[j][i] = null;
				}
				
				continue;
			}
			
			boolean modeB = false;
			
			// The series is flagged when an element renderer's fixed index, clamped to the last
			// value label, names it, or when it is the active series; in expanded mode flagged
			// series are left out while the field modeB is not -1.
			for(int l = 1;l < data.getElementRenderers().length;l++) {
				
				if(data.getElementRenderers()[l] != null) {
					
					int renderedLine = data.getElementRenderers()[l].getFixedIndex();
					
					if(renderedLine >= data.getValueLabels().length) {
						
						renderedLine = data.getValueLabels().length - 1;
					}
					
					if(renderedLine == j) {
						
						modeB = true;
					}
				}
			}
			
			if(j == activeIndex) {
				
				modeB = true;
			}
			
			if(expanded && this.modeB != -1 && modeB) {
				
				continue;
			}
			
			// Any exception in this block drops the rest of the point's handling before leftX and
			// leftY move, so the next segment starts from the last point that completed.
			try {
				
				double number = new Double(values[0][j][i]).doubleValue();
			
				int innerX;
				
				if(!isShowAxis()) {
				
					// A label equal to the previous one reuses the previous x and grows jumpCount;
					// e.g. labels A, A, B over two categories put points 0 and 1 in slot 0 and
					// point 2 in slot 2 - 1 = 1.
					if(i > 0 && data.getLabelAt(i - 1).equals(data.getLabelAt(i))) {
					
						innerX = leftX;
						
						jumpCount++;
					
					} else{
					
						innerX = boundsX + (boundsWidth * (i - jumpCount)) / 
						categoryCount + categoryWidth / 2;
					}
				
				} else{
				
					innerX = boundsX + (boundsWidth * i) / pointCount + categoryWidth / 2;
				}
			
				int innerY = boundsY + vr.toPixel(number);
				
				if(expanded) {
				
					String percentage;
					
					// One series or extras off: the first series' raw value over totals[0];
					// otherwise this series' raw value over the category sum, e.g. 25 of a posSums
					// entry of 200 gives 12.5.
					if(seriesCount == 1 || !data.isShowExtra()) {
				
						percentage = Double.toString(MathUtil.divide(new Double
						(rawValues[0][0][i]).doubleValue() * 100,totals[0]));
					
					} else{
				
						percentage = Double.toString(MathUtil.divide(new Double
						(rawValues[0][j][i]).doubleValue() * 100,posSums[i]));
					}
					
					percentText = percentage;
				
					data.getTitleRenderer().addLabel(innerX,innerY + 2,i,j,rawValues[0][j][i],percentText,expanded);
				
				} else{
				
					data.getTitleRenderer().addSecondaryLabel(innerX,innerY + 2,i,data.getInitialIndex(),
					rawValues[0][activeIndex][i],expanded);
				}
			
				// Stored 5 pixels left of and below the point; drawTooltips places its hover
				// circle from these coordinates.
				positions[expanded ? j : activeIndex][i][0] = innerX - 5;
				
				positions[expanded ? j : activeIndex][i][1] = innerY + 5;
				
				if(data.isShowValues()) {
					
					String labelText = "";
					
					if(rawValues[0][expanded ? j : activeIndex][i] != null) {
						
						if(data.getTitleRenderer().getMode() == 0 || !expanded) {
						
							labelText = TextUtil.trim(new Double(rawValues[0][expanded ? j : activeIndex][i]).doubleValue());
						
						} else{
						
							labelText = TextUtil.trim(new Double(percentText).doubleValue());
						}
					}
					
					try {
						
						// These setters choose the item TextFormat formats against, so they must
						// precede the call; if formatting throws, the plain trimmed number is
						// kept.
						data.setFirstSeries(expanded);
						
						data.setFirstIndex(expanded ? j : activeIndex);
						
						data.setThirdIndex(i);
						
						labelTexts[expanded ? j : activeIndex][i] = TextFormat.format
						(TextFormat.formatForItem(data,labelText,data.getUnitText(),"NUMBER"),
						data.getTitleText());
						
					} catch(Exception e) {
						
						labelTexts[expanded ? j : activeIndex][i] = labelText;
					}
				}
				
				if(editable) {
						
					v.addElement(new PlotPoint(innerX,innerY));
				}
			
				// From the second valid point on, the segment from the previous point is drawn,
				// then the previous point's marker (and this one's when it is the last category)
				// in a darker colour, after which the colour is brightened for the next segment.
				if(leftX != -1 && leftY != -1) {
				
					int realSize = lineStyle;
					
					if(isSelected()) {
						
						realSize = 5;
					}
					
					// Editable layers skip per-segment drawing; their points are collected in v
					// and drawn as one polyline after the loop.
					if(!editable) {
			
						ShapeDrawer.drawSegment(g,leftX,leftY,innerX,innerY,data.getTotalSize(),
						arrowSize,pointStyle,layer,getAlpha(),lineWidth,realSize,offset,topY,scale);
					}
				
					g.setColor(g.getColor().darker());
				
					if(i == pointCount - 1) {
					
						ShapeDrawer.drawPoint(g,innerX,innerY,getAlpha(),isCloned() ? 
						clonedPointStyles[layer % 6] : defaultColor,pointSize,
						addSize,offset,topY,scale);
					}
				
					ShapeDrawer.drawPoint(g,leftX,leftY,getAlpha(),isCloned() ? 
					clonedPointStyles[layer % 6] : defaultColor,pointSize,
					addSize,offset,topY,scale);
				
					g.setColor(g.getColor().brighter());
					
					leftX = innerX;
					
					leftY = innerY;
				
				} else{
				
					leftX = innerX;
					
					leftY = innerY;
				}
			
			} catch(Exception e) {
				
			}
		}
		
		// Marks the last placed point of the series, which the loop only reaches when that point
		// is the final category.
		g.setColor(g.getColor().darker());
		
		if(leftX != -1 && leftY != -1) {
			
			ShapeDrawer.drawPoint(g,leftX,leftY,getAlpha(),isCloned() ? 
			clonedPointStyles[layer % 6] : defaultColor,pointSize,addSize,offset,topY,scale);
		}
		
		if(editable) {
			
			ShapeDrawer.drawPolyline(g,v,layer,lineWidth,isSelected() ? 5 : lineStyle,offset,topY,scale);
		}
	}
}

@Override
public final void drawTooltips(Graphics g,int offset,int topY,
double scale,ReportTreeNode node,boolean ind) {
	
	if(!(g instanceof AnnotatedGraphics)) {
		
		return;
	}
	
	String addString = "";
	
	String theString = "";
	
	AnnotatedGraphics ag = (AnnotatedGraphics) g;
	
	// Nothing is added before draw has filled positions.
	if(positions == null) {
		
		return;
	}
	
	for(int j = 0;j < positions.length;j++) {
		
		if(positions[j] == null) {
			
			continue;
		}
		
		for(int i = 0;i < positions[j].length;i++) {
			
			int x = positions[j][i][0] + offset;
			
			int y = positions[j][i][1] + topY;
		
			// With a report node, the viewer's report form is evaluated for this row and point as
			// hover text; otherwise the text keeps its last value, empty at the start.
			if(node != null) {
				
				data.setFirstIndex(j);
				
				data.setThirdIndex(i);
				
				addString = Evaluator.evaluate(data.getViewer().reportForm,data,node,"String");
			}
			
			if(ind) {
				
				theString = labelTexts[j][i];
			}
			
			// The circle, 5 * scale wide, sits 5 pixels right of and 5 * scale + 5 pixels above
			// the scaled anchor.
			double rectX = x * scale + 5;
			
			double rectY = y * scale - 5 * scale - 5;
			
			ag.addArea
			(new Ellipse2D.Double(rectX,rectY,5 * scale,5 * scale),
			addString,theString);
		}
	}
}

/**
 * Returns x values with runs of equal consecutive labels collapsed, e.g. A, A, B, A gives A, B, A;
 * draw uses its length as the slot count when the axis is hidden.
 */
public final String[] getCategories() {
		
	Vector v = new Vector();
	
	String[] labels = getXValues();
	
	String j = "";
	
	for(int i = 0;i < labels.length;i++) {
		
		if(j != null && !j.equals(labels[i])) {
			
			j = labels[i];
			
			v.add(j);
		}
	}
	
	String[] total = new String[v.size()];
	
	for(int i = 0;i < v.size();i++) {
		
		total[i] = (String) v.get(i);
	}
	
	return total;
}
}
