/*
 * Lays out a master data region. build turns the filtered query result into a flat list of row
 * markers: opening group headers, data rows with their values, blank filler rows, and group
 * footers closed from the innermost level outward. drawPage walks that list from rowIndex, fitting
 * one band per step and moving to the next column when there are several. When space runs out it
 * stops with the open group footers. The list, rowIndex and the position fields persist between
 * calls, so each page resumes where the last one stopped. The expected order is bindData, prepare
 * (which calls build), refreshLayout, then one drawPage per page.
 */
package report.layout;

import com.quadebex.viewer.report.repository.item.CellItem;
import com.quadebex.viewer.report.repository.item.ReportItem;
import com.quadebex.viewer.report.export.urf.UrfGraphics;
import report.html.HtmlCellRenderer;
import log.ReportLogger;
import report.html.ExpressionEvaluator;
import report.section.BandSection;
import report.section.ReportContext;
import report.section.ReportSection;
import sort.GroupField;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Component to draw report data and group-based report data

public class MasterDataComponent extends DataComponent {

	// group definitions, one per group header band
	private Vector groupHeaders;

	// cells whose drawing is deferred to the end of the page
	private Hashtable pendingCells = new Hashtable();

	// position variables
	private int yPos;
	/**
	 * Lowest y reached by an earlier column on this page; it is set when drawing moves to the next
	 * column and read by getCurrentY, so callers see the taller of the columns.
	 */
	private int appendY;
	/**
	 * x of the first column on the page; horizontal flow returns to it whenever columnIndex is 0.
	 */
	private int baseX;
	/**
	 * x at which the current column is drawn; each move to the next column adds the area width
	 * divided by getColumns.
	 */
	private int currentX;
	/**
	 * Vertical origin added to yPos whenever a band or item is drawn; drawPage sets it to the
	 * right margin plus the top offset, and getPageTop returns it.
	 */
	private int originX;
	/**
	 * rowIndex at the start of the last page drawn while ctx.lastPage was false; drawPage restores
	 * it when ctx.lastPage is set, so that page starts over from the same row.
	 */
	private int savedRowIndex;
	/**
	 * Set when a cross tab reports overflow while a row is drawn; it keeps that row and its sub
	 * band for the next page and stops the MP section from moving to its next sub band.
	 */
	boolean hasElements = false;

	// For Excel Export
	private transient Vector[] excelLineItems;

	/**
	 * Values per data row, taken from the width of the first result row in build.
	 */
	private int columnCount = 0;
	/**
	 * Page on which the horizontal components of a suppressed band were last moved back to y 0, so
	 * that reset happens once per page.
	 */
	private int lastResetPage = 0;
	/**
	 * Position among the horizontal components from which the current drawRow began; earlier
	 * components that overflowed are then passed over instead of drawn again.
	 */
	private int horizontalStartIndex = 0;
	/**
	 * Set when an autosize item had to be cut at the area bottom; the row then stays pending, and
	 * the next pass skips reloading the autosize values.
	 */
	boolean autofontPending = false;
	boolean autosizeEnabled = true;
	/**
	 * True when the last drawRow call reported that its band did not fit; it also stops page
	 * numbers from being recorded for that row.
	 */
	boolean rowOverflow = false;
	/**
	 * Raised at the first data row of a page and lowered once a band reports printed data, which
	 * raises dualAreaChanged instead; both are reset for each page and handed to
	 * ReportBand.drawPage.
	 */
	boolean pageBoundaryChanged = false;
	boolean dualAreaChanged = false;

	// default constructor
	public MasterDataComponent() {
	}

	/**
	 * Passes the layout values to DataComponent, then em becomes the page rows, to the maximum
	 * rows, mh the column number, ef the horizontal flow flag, dh the repeat-on-page flag and tr
	 * the pad-to-page flag.
	 */
	public MasterDataComponent(String id, String ds, int ox, int oy, int gx, int gy, int sp, String ge, Vector ge2, int em, int to, int mh, boolean tr, boolean ef, boolean dh) {
		super(id, ds, ox, oy, gx, gy, sp, ge, ge2);
		setPageRows(em);
		setMaxRows(to);
		setColumnNumber(mh);
		setHorizontalFlow(ef);
		setRepeatOnPage(dh);
		setPadToPage(tr);
	}

	// bind data
	@Override
	public final void bindData(Vector data) {
		// Stores the data, then hands it to every element of each section and of each of its sub
		// bands, so nested components read the same rows.
		setData(data);
		for (int i = 0; i < getSectionCount(); i++) {
			ReportSection band = getSection(i);
			for (int j = 0; j < band.getElementCount(); j++)
				band.getElement(j).bindData(data);
			for (int j = 0; j < band.getGroupCount(); j++) {
				BandSection bandSec = band.getGroup(j);
				for (int k = 0; k < bandSec.getElementCount(); k++)
					bandSec.getElement(k).bindData(data);
			}
		}
	}
	
	// print section
	@Override
	public final void prepare(ReportContext context) {
		// The row list is built before any element is prepared. A cancelled context returns at
		// once and leaves the remaining sections unprepared, while the sub band loop runs without
		// a cancel check.
		build(context);
		for (int i = 0; i < getSectionCount(); i++) {
			if (context.cancelled)
				return;
			ReportSection band = getSection(i);
			prepareSection(context, band);
			for (int j = 0; j < band.getElementCount(); j++) {
				if (context.cancelled)
					return;
				band.getElement(j).prepare(context);
			}
			for (int j = 0; j < band.getGroupCount(); j++) {
				BandSection bs = band.getGroup(j);
				prepareSection(context, bs);
				for (int k = 0; k < bs.getElementCount(); k++) {
					bs.getElement(k).prepare(context);
				}
			}
		}
	}

	// preprocess data in section
	@Override
	public final void refreshLayout(ReportContext ctx) {
		// Both are cleared before the cancel check, so even a cancelled call leaves no stale
		// horizontal index or overflow flag.
		horizontalStartIndex = 0;
		hasElements = false;
		if (ctx.cancelled)
			return;
		// Rewinds rowIndex, the column index and the autosize flags, so the next drawPage starts
		// at the first row of the list.
		resetChildren(ctx);
		for (int i = 0; i < getSectionCount(); i++) {
			if (ctx.cancelled)
				return;
			ReportSection band = getSection(i);
			for (int j = 0; j < band.getElementCount(); j++) {
				if (ctx.cancelled)
					return;
				band.getElement(j).refreshLayout(ctx);
			}
			for (int j = 0; j < band.getGroupCount(); j++) {
				BandSection bs = band.getGroup(j);
				for (int k = 0; k < bs.getElementCount(); k++)
					bs.getElement(k).refreshLayout(ctx);
			}
			// Sub index 1 selects the section's own items and elements; a value k above 1 selects
			// sub band getGroup(k - 2). Every draw path in this class follows that convention.
			band.setSubIndex(1);
		}
	}

	// build the groups
	@Override
	public final void build(ReportContext ctx) {
		// groupHeaders and rows are rebuilt from scratch; with no hint the list stays empty, and
		// drawPage then only tries to draw the data header.
		super.build(ctx);
		groupHeaders = new Vector();
		rows = new Vector();
		String geJs = getHint(); 
		if (geJs == null || geJs.equals(""))
			return;
		for (int i = 0; i < getSectionCount(); i++) {
			if (ctx.cancelled)
				return;
			ReportSection band = getSection(i);
			// Every section whose code starts with GH adds one group level, in section order, so
			// level i belongs to header GH(i+1).
			if (band.getCode().substring(0, 2).equals("GH")) {
				if (ctx.cancelled)
					return;
				GroupSorter grp = new GroupSorter(this, band.getCode());
				groupHeaders.addElement(grp);
			}
		}

		// Each sort border of the DA section becomes a pair of its column index as text and its
		// order, kept once per column index; the pairs go with the hint to the query.
		Vector vColInfos = new Vector();
		Vector vColNs2 = new Vector();
		for (int i = 0; i < getSection("DA").getBorders().size(); i++) {
			if (ctx.cancelled)
				return;
			GroupField gf = (GroupField) getSection("DA").getBorders().elementAt(i);
			int cn = getColumnIndex(ctx, gf.getFieldName());
			if (!vColNs2.contains(new Integer(cn))) {
				String[] colInfo = new String[2];			
				colInfo[0] = cn + "";
				colInfo[1] = gf.getOrder();
				vColInfos.addElement(colInfo);
				vColNs2.add(new Integer(cn));
			}
		}

		// initialize it
		excelLineItems = new Vector[groupHeaders.size() + 1];

		try {
			DataConnector generalQuerey = new DataConnector();
			String[][] data = generalQuerey.getFilteredDatumPrimary(getKey(), ctx, geJs, vColInfos);
			// Every level opens with its header before the first data row.
			for (int i = 0; i < groupHeaders.size(); i++) {
				if (ctx.cancelled)
					return;
				Vector gh = new Vector();
				gh.addElement("GH" + (i + 1));
				rows.addElement(gh);
			}
			// totalColumns counts the rows written in the current group and drives the filler
			// padding; totalRows counts the rows read, for the maxRows limit.
			int totalColumns = 0;
			int totalRows = 0;
			// The same filler Vector is added for every blank row; with data it gets one empty
			// string per column, so it has the size of a data row.
			Vector temp = new Vector();
			temp.addElement("DA");
			// With no data, rows holds the opening headers, pageRows blank "DA" filler rows,
			// then the footers from the innermost group outwards.
			if (data == null || data.length < 1) {
				if (pageRows > 0) {
					for (int j = 0; j < pageRows; j++) {
						rows.addElement(temp);
					}
				}
				for (int i = groupHeaders.size(); i > 0; i--) {
					Vector gf = new Vector();
					gf.addElement("GF" + i);
					rows.addElement(gf);
				}
			} else {
				columnCount = data[0].length;
				for (int j = 0; j < columnCount; j++) {
					temp.addElement("");
				}
				for (int i = 0; i < data.length; i++) {
					if (ctx.cancelled)
						return;
					totalRows++;
					totalColumns++;
					// Values sit from index 1, so an index from getColumnIndex addresses both this
					// array and a row Vector, whose element 0 is the DA marker.
					String[] current = new String[columnCount + 1];
					for (int j = 0; j < columnCount; j++) {
						current[j + 1] = com.quadebex.common.util.StringUtil.getString(data[i][j]);
					}
					boolean groupBreak = false;
					int m = -1;
					// Only a previous full data row is compared; header and footer markers have
					// size 1 and never trigger a break.
					if (rows.size() > 0) {						
						Vector lhs = (Vector) rows.lastElement();	
						if (lhs.size() == (columnCount + 1)) {
							// Levels are checked from the outermost inward, and the first
							// differing field ends the search, so m is the outermost level that
							// changed and every level inside it closes too.
							for (int k = 0; k < groupHeaders.size(); k++) {
								if (ctx.cancelled)
									return;
								GroupSorter grp = (GroupSorter) groupHeaders.elementAt(k);
								for (int l = 0; l < grp.getSortCount(); l++) {
									// compare the group fields of this row with the previous row
									String colName = ((GroupField) grp.getSortList().elementAt(l)).getFieldName();
									String rhs = current[getColumnIndex(ctx, colName)];
									// Null values were stored as empty strings, so they are
									// compared the same way.
									if (rhs == null) rhs = "";
									if (!rhs.equals((String) lhs.elementAt(getColumnIndex(ctx, colName)))) {
										groupBreak = true;
										m = k;
										break;
									}
								}
								if (groupBreak)
									break;
							}
						}
					}
					if (groupBreak) {
						if (pageRows > 0) {
							// Without padding to the page, a short group is filled up to pageRows.
							// Example: pageRows 4 and 2 rows written give totalColumns 3, so the
							// loop from 3 to 4 adds 2 blank rows; a group of 4 or more rows gets
							// none.
							int c2 = pageRows;
							if (isPadToPage()) {
								// Filler rows pad the finished group to a whole number of columns
								// per page. Example: pageRows 4 and 6 rows written give c2 =
								// 4 * ceil(5 / 4) = 8, so the loop from 7 to 8 adds 2 blank rows;
								// exactly one full page, 4 rows before this one, gives c2 = 0 and
								// no filler.
								if ((totalColumns - 1) == c2) {
									c2 = 0;
								} else {
									c2 = pageRows * (int) Math.ceil((double) (totalColumns - 1) / pageRows);
								}
							}
							for (int j = totalColumns; j <= c2; j++) {
								rows.addElement(temp);
							}
						} 
						// Both counters restart at 1 because the row just read is the first of the
						// new group.
						totalColumns = 1;
						totalRows = 1;
						// Closes the changed levels innermost first, then reopens them outermost
						// first. Example with 3 levels and m 1: GF3, GF2, GH2, GH3.
						for (int j = groupHeaders.size(); j > m; j--) {
							Vector gf = new Vector();
							gf.addElement("GF" + j);
							rows.addElement(gf);
						}
						for (int j = m; j < groupHeaders.size(); j++) {
							Vector gh = new Vector();
							gh.addElement("GH" + (j + 1));
							rows.addElement(gh);
						}
					} else if (groupHeaders.size() > 0) {
						// With groups, rows past maxRows are dropped but the loop goes on,
						// so later group breaks still write their footers and headers.
						if ((maxRows > 0) && (totalRows > maxRows)) {
							// Holding totalColumns at maxRows makes the padding of this group work
							// as if exactly maxRows rows had been written.
							totalColumns = maxRows;
							continue;
						}
					} else if ((maxRows > 0) && (totalRows > maxRows)) {
						totalColumns--;
						break;
					}
					// A data row is the DA marker followed by one value per column, with nulls
					// stored as empty strings.
					Vector lhs = new Vector();
					lhs.addElement("DA");
					for (int j = 0; j < columnCount; j++) {
						String rhs = current[j + 1];
						if (rhs == null)
							rhs = "";
						lhs.addElement(rhs);
					}
					if (columnCount > 0)
						rows.addElement(lhs);
				}
				// The last group gets the same padding as the others. Example: pageRows 3
				// and 7 rows give c2 = 3 * ceil(7 / 3) = 9, so 2 blank rows follow.
				if (pageRows > 0) {
					int c2 = pageRows;
					if (isPadToPage()) {
						if (totalColumns == c2) {
							c2 = 0;
						} else {
							c2 = pageRows * (int) Math.ceil((double) totalColumns / pageRows);
						}
					}
					// Here totalColumns is the number of rows written, so the bound is exclusive.
					// Without padding, 2 rows and pageRows 4 give 2 blank rows.
					for (int j = totalColumns; j < c2; j++) {
						rows.addElement(temp);
					}
				}
				// Closes every level, innermost first, after the last data row.
				for (int j = groupHeaders.size(); j > 0; j--) {
					Vector gf = new Vector();
					gf.addElement("GF" + j);
					rows.addElement(gf);
				}
			}
		} catch (Exception ex) {
			// A failure in the query or in the loop is logged, and the rows built so far stay as
			// they are.
			ReportLogger.error("MasterDataComponent: " + ex.getMessage());
		}
	} 

	// reset their selected state
	private void resetChildren(ReportContext ctx) {
		// Clearing the changed flag, rowIndex and columnIndex makes the next drawPage begin with
		// the first row.
		setChanged(false);
		rowIndex = 0;
		columnIndex = 0;
		autofontPending = false;
		autosizeEnabled = true;
		for (int i = 0; i < getSectionCount(); i++) {
			if (ctx.cancelled)
				return;
			ReportSection band = getSection(i);
			// reset all elements in the band
			for (int j = 0; j < band.getElementCount(); j++) {
				if (ctx.cancelled)
					return;
				ReportComponent rc = band.getElement(j);
				// Only ReportBand elements are reset, to unselected and shown.
				if (rc instanceof ReportBand) {
					rc.setSelected(false);
					rc.setShown(true);
				}
			}

			for (int j = 0; j < band.getGroupCount(); j++) {
				if (ctx.cancelled)
					return;
				BandSection bs = band.getGroup(j);
				for (int k = 0; k < bs.getElementCount(); k++) {
					if (ctx.cancelled)
						return;
					ReportComponent rc = bs.getElement(k);
					if (rc instanceof ReportBand) {
						rc.setSelected(false);
						rc.setShown(true);
					}
				}
			}
		}

		// Excel Export
		if (ctx.mode == 0 && excelLineItems != null) {
			for (int i = 0; i < excelLineItems.length; i++) { 
				excelLineItems[i] = new Vector();
				excelLineItems[i].addElement("0");
			}
		}
	}

	// get current position Y
	@Override
	public final int getCurrentY() {
		// With several columns the lower of the two bottoms is reported. Example: yPos 120 and
		// appendY 300 give 300.
		return (getColumns() > 1) && (appendY > yPos) ? appendY : yPos;
	}

	// set current position Y
	@Override
	public final void setCurrentY(int currentY) {
		// Both bottoms move together, so getCurrentY returns exactly this value afterwards.
		this.yPos = currentY;
		this.appendY = currentY;
	}

	/**
	 * Value drawn for a COLUMN item whose lookup threw; the column argument is not used.
	 */
	private String fallbackValue(String column) {
		return "";
	}

	/**
	 * Reports whether a cross tab overflowed while the last row was drawn.
	 */
	public final boolean isHasElements() {
		return hasElements;
	}

	// draw single page for report
	@Override
	public final int drawPage(ReportContext ctx, Graphics2D g2d, int rightMargin, boolean canPrint, double zoom, int pagePosX, int pagePosY) {
		
		// record the previous page number for group lists that have no entry yet
		if (excelLineItems != null) {
			// Only lists still holding just their starting "0" get an entry, the number of the
			// page before this one.
			for (int colIndex = 0; colIndex < excelLineItems.length; colIndex++) {
				Vector vRow = excelLineItems[colIndex];
				if (vRow != null && vRow.size() == 1)
					vRow.addElement(Integer.toString(ctx.currentPage - 1));
			}		
		}

		// Each page starts at pagePosY in the first column; rowIndex is left alone, so drawing
		// resumes where the previous page stopped.
		yPos = pagePosY;
		appendY = yPos;
		originX = rightMargin + getTopOffset();
		currentX = getLeft() + pagePosX;
		baseX = currentX;
		columnIndex = 0;
		// Keeps a shallow copy of the row list as it stands at the start of the page.
		rowSnapshot = (Vector) rows.clone();
		// The visible footer heights are reserved at the page bottom; maxGroupHeight keeps the
		// total so each row can start from it again.
		footerHeight = computeGroupHeights(ctx);
		int maxGroupHeight = footerHeight;
		boolean isAllEls = true;

		// With a fixed layout and a list of only opening headers and closing footers, nothing is
		// drawn. The component sets its changed flag and moves the MP section to its next sub band
		// only when every master data and cross tab component of the current MP sub band is
		// changed, this is not the last page and no overflow is pending.
		if (isFixedLayout() && rowSnapshot.size() == (groupHeaders.size() * 2)) { // DUALPAGE...ENDDUALPAGE
			setChanged(true);
			ReportSection bandMP = ctx.getRenderer().getSection("MP");
			int index = bandMP.getSubIndex();
			int mpCount;
			if (index > 1) {
				mpCount = bandMP.getGroup(index - 2).getElementCount();
			} else {
				mpCount = bandMP.getElementCount();
			}
			for (int z = 0; z < mpCount; z++) {
				ReportComponent rc;
				if (index > 1) {
					rc = bandMP.getGroup(index - 2).getElement(z);
				} else {
					rc = bandMP.getElement(z);
				}
				if (rc instanceof MasterDataComponent) {
					if (!((DataComponent) rc).isChanged())
						isAllEls = false;
				} else if (rc instanceof CrossTabComponent && !((CrossTabComponent) rc).isChanged()) {
					isAllEls = false;
				}
			}
			if (ctx.lastPage || hasElements)
				isAllEls = false;
			if (isAllEls) {
				bandMP.setSubIndex(ctx.getRenderer().getSection("MP").getSubIndex() + 1);
			}
			// Returns the unchanged start position, so such a region takes no height.
			return yPos;
		}

		// The last page replays from the row saved on the previous pass.
		if (ctx.lastPage) {
			rowIndex = savedRowIndex;
		} else {
			savedRowIndex = rowIndex;
		}
		int needToDrawH = 1;
		// An empty list means build stopped early. With no group levels, drawGroupRows(1) then
		// draws just the data header, and a header that does not fit makes this return 0.
		if (rows.size() == 0 && !drawGroupRows(ctx, g2d, 1, canPrint, zoom)) {
			return 0;
		}

		// startRow marks the first row of this page, and dataRowCount counts the data rows drawn
		// on it.
		startRow = rowIndex;
		dataRowCount = 0;
		// set when the next sub band has to be kept on one page
		int keepWhole = 0;
		// Tags the output of this page with the component's data key.
		if (g2d instanceof UrfGraphics) {
			((UrfGraphics) g2d).setDataSource(getKey());
		}
		pageBoundaryChanged = false;
		dualAreaChanged = false;
		// Cells that bands hand back for later drawing are collected fresh for each page.
		pendingCells = new Hashtable();
		int maxHeight = 0;
		int needHeader = 1;
		// Export types for which a blank band does not end the page early in the measuring pass.
		boolean is4PDF = ctx.exportType == 6 || ctx.exportType == 5 || ctx.exportType == 8 || ctx.exportType == 13
				|| ctx.exportType == 10 || ctx.exportType == 11 || ctx.exportType == 16 || ctx.exportType == 14
				|| ctx.exportType == 28;
	
		// The area height minus the data header and the group headers and footers whose
		// isLandscape is true; it is the limit passed to an item's own HTML generation.
		int maxY = getItemHeight() - getSection("DH").getExtraHeight();

		for (int k = 0; k < groupHeaders.size(); k++) {
			// The level digit is taken from the third character of the header code.
			String gnum = ((GroupSorter) groupHeaders.elementAt(k)).getColumnName().substring(2, 3);
			ReportSection rs = getSection("GH" + gnum);
			if (rs.isLandscape()) {
				maxY -= rs.getExtraHeight();
			}
			rs = getSection("GF" + gnum);
			if (rs.isLandscape()) {
				maxY -= rs.getExtraHeight();
			}
		}
		// Each pass handles the row at rowIndex at its current sub index; rowIndex only advances
		// once every sub band of that row is done.
		while (rowIndex < rows.size()) {
			// Expression state before this row, put back if the row is pushed to the next page.
			Hashtable hashtable = ExpressionEvaluator.saveState(ctx);
			if (ctx.cancelled)
				return 0;
			hasElements = false; // reset this
			String currentRow = (String) ((Vector) rows.elementAt(rowIndex)).elementAt(0);
			int code = ReportSection.typeIdOf(currentRow);
			int subIndex = ReportSection.sequenceOf(currentRow);
			int counter = 0;

			// When not printing and pending is set, rows are only measured. yPos grows by the
			// stored band heights, and the page ends at the first row that would pass the area
			// height, without drawing anything.
			if (!canPrint && pending) {
				if (scrollX == 1) {
					if (code == 3) {
						needHeader = 0;
						if (!reportSection4Footer.isHeightLocked()) {
							if (yPos + reportSection4Footer.getExtraHeight() > getItemHeight())
								break;
							yPos += reportSection4Footer.getExtraHeight();
							rowIndex++;
							continue;
						}
					} else if (!reportSection4Header.isHeightLocked()) {
						if (yPos + reportSection4Header.getExtraHeight() > getItemHeight())
							break;
						// The height of reportSection4Footer is added once, for the first counted
						// row of the page, unless a type 3 row came first.
						if (needHeader != 0) {
							yPos += reportSection4Footer.getExtraHeight();
							needHeader = 0;
						}
						yPos += reportSection4Header.getExtraHeight();
						rowIndex++;
						continue;
					}
				} else if (scrollX == 2 || scrollX == 29) {
					// In mode 0 the page of a footer goes to its level's list and the page of a
					// data row to the last list. Example: GF2 on page 5 appends "5" to list 1.
					if (ctx.mode == 0) { // Excel Export
						if (currentRow.length() > 2 && currentRow.substring(0, 2).equals("GF") && !rowOverflow) {
							excelLineItems[Integer.parseInt(currentRow.substring(2, 3)) - 1].addElement(Integer.toString(ctx.currentPage));
						} else if (currentRow.length() > 1 && currentRow.substring(0, 2).equals("DA") && !rowOverflow) {
							int dIndex = groupHeaders.size();
							excelLineItems[dIndex].addElement(Integer.toString(ctx.currentPage));
						}
					}
					if (scrollX == 29) {
						// Once per page, the extra heights of the landscape children up to the
						// row's sub index (all of them for types 3 and 4) are added, plus
						// headerOffset; needToDrawH then drops to 0.
						if (needToDrawH != 0) {
							if (code != 4 && code != 3) {
								counter = subIndex - 1;
							} else {
								counter = children.size();
							}
							for (int z = 0; z < counter; z++) {
								if (((ReportSection) children.get(z)).isLandscape()) {
									yPos += ((ReportSection) children.get(z)).getExtraHeight();
								}
							}
							yPos += headerOffset;
						}
						needToDrawH = 0;
					}
					int nextY = yPos;
					if (code == 4) {
						if (needHeader != 0) {
							nextY += reportSection4Footer.getExtraHeight();
						}
						nextY += reportSection4Header.getExtraHeight();
						needHeader = 0;
					} else {
						if (code == 5) {
							nextY += ((ReportSection) children.get(subIndex - 1)).getExtraHeight();
							// The row after this one becomes the candidate row, or null at the end
							// of the list, and groupOpen marks an open group.
							if (rowIndex + 1 >= rows.size()) {
								candidateRow = null;
							} else {
								Vector nextRow;
								try {
									nextRow = (Vector) rows.elementAt(rowIndex + 1);
								} catch (Exception ex) {
									nextRow = new Vector();
								}
								candidateRow = (Vector) nextRow.clone();
							}
							groupOpen = true;
						} else if (code == 6) {
							if (headerOffset == 0) {
								nextY += ((ReportSection) drawItems.get(subIndex - 1)).getExtraHeight();
							}
							if (counter == groupHeaders.size()) {
								groupOpen = false;
								candidateRow = null;
							}
						}
						needHeader = 1;
					}
					// A band that would pass the area height ends the page without consuming its
					// row, so the next page begins with it.
					if (nextY > getItemHeight()) {
						break;
					}
					yPos = nextY;
					rowIndex++;
					// Under scrollX 29 a blank type 6 band ends the page right after it is
					// consumed. This happens when the export type is not in is4PDF, rows remain,
					// and either it is the first sub band or the next row has another type.
					if (scrollX == 29 && code == 6 && ((ReportSection) children.get(subIndex - 1)).isBlank() && !is4PDF
							&& rowIndex < rows.size() && (subIndex == 1
							|| ReportSection.typeIdOf(((Vector) rows.elementAt(rowIndex)).elementAt(0).toString()) != 6)) {
						break;
					}
					continue;
				}
			}
			// Only the first data row of a page raises the flag, and only if no band has yet
			// printed data on that page.
			if (!pageBoundaryChanged && !dualAreaChanged && currentRow.equals("DA")) {
				pageBoundaryChanged = true;
			}
			// Rows that are not group headers keep groups plus one, which makes drawGroupRows add
			// every group header and then the data header.
			int headerIndex = groupHeaders.size() + 1;
			// The section is cloned, so evaluating its expressions cannot change the shared
			// section unless its height stays visible.
			ReportSection copied = (ReportSection) getSection(currentRow).clone();
			int yChanged = yPos;
			footerHeight = maxGroupHeight;
			int maxY2;
			// A landscape footer row may use the whole area height. The reserve drops the heights
			// of its own level and all deeper ones, since those are drawn as rows. Example:
			// groupHeights 10, 20, 30 and row GF2 leave 60 - 20 - 30 = 10.
			if (copied.isLandscape() && copied.getCode().length() > 2 && copied.getCode().substring(0, 2).equals("GF")) {
				maxY2 = getItemHeight();
				for (int z = new Integer(copied.getCode().substring(2)).intValue() - 1; z < groupHeights.length; z++) {
					footerHeight -= groupHeights[z];
				}
				if (footerHeight < 0)
					footerHeight = 0;
			} else {
				maxY2 = getItemHeight() - footerHeight;
			}
			int index = copied.getSubIndex();
			
			// A group header makes the following row the candidate row, or an empty Vector at the
			// end of the list.
			if (copied.getCode().substring(0, 2).equals("GH")) {
				Vector nextRow;
				try {
					nextRow = (Vector) rows.elementAt(rowIndex + 1);
				} catch (Exception ex) {
					nextRow = new Vector();
				}
				groupOpen = true;
				candidateRow = (Vector) nextRow.clone();
			}

			// A header row gets the 1-based level whose GroupSorter carries its code.
			for (int i = 0; i < groupHeaders.size(); i++) {
				if (currentRow.equals(((GroupSorter) groupHeaders.elementAt(i)).getColumnName()))
					headerIndex = i + 1;
			}
			int extraHeightOrigin = copied.getExtraHeight();
			ExpressionEvaluator.evaluateSection(ctx, this, copied);
			// A positive evaluated height keeps the band visible; the shared section then takes
			// the new height, and for DA its items' chain skip flags are cleared. A height that
			// went from positive to zero hides the band, and the branch below passes over it.
			if (copied.getExtraHeight() > 0) {
				int extraHeightNew = copied.getExtraHeight();
				copied = getSection(currentRow);
				copied.setExtraHeight(extraHeightNew);
				if (copied.getCode().equals("DA")) {
					for (int j = 0; j < copied.getItemCount(); j++) {
						copied.getItem(j).setChainedskipflag(false);
					}
				}
			} else if (extraHeightOrigin > 0) {
				if (copied.getExtraHeight() == 0 && extraHeightOrigin == 0 && copied.getItemCount() < 1) {
					rowIndex++;
					continue;
				}

				// A hidden footer whose header is blank, outside the listed export types, steps
				// that header to its next sub band and ends the page. Once all sub bands are used,
				// the header returns to 1 and the row is consumed. Level 1 always does this;
				// deeper levels only when the next row is not a footer.
				if (currentRow.length() > 2 && currentRow.substring(0, 2).equals("GF") && rowIndex < rows.size() - 1) {
					ReportSection ghs = getSection("GH" + currentRow.substring(2, 3));
					if (ghs.isBlank() && ctx.exportType != 6 && ctx.exportType != 5 && ctx.exportType != 8
							&& ctx.exportType != 21 && ctx.exportType != 27 && ctx.exportType != 28) {
						if (Integer.parseInt(currentRow.substring(2, 3)) == 1) {
							if (ghs.getSubIndex() - 1 < ghs.getGroupCount()) {
								ghs.setSubIndex(ghs.getSubIndex() + 1);
								break;
							}
							ghs.setSubIndex(1);
							rowIndex++;
							break;
						}
						String currentRow2 = (String) ((Vector) rows.elementAt(rowIndex + 1)).elementAt(0);
						if (currentRow2.length() <= 2 || !currentRow2.substring(0, 2).equals("GF")) {
							if (ghs.getSubIndex() - 1 < ghs.getGroupCount()) {
								ghs.setSubIndex(ghs.getSubIndex() + 1);
								break;
							}
							ghs.setSubIndex(1);
							rowIndex++;
							break;
						}
					}
				}

				// The hidden row is consumed. After the innermost header the data header must
				// still fit; otherwise drawing moves to the next column or ends the page with
				// footers.
				rowIndex++;
				if (headerIndex == groupHeaders.size()) {
					ReportSection dataHeader = getSection("DH");
					if (needToDrawH != 0) {
						if (yPos + dataHeader.getExtraHeight() > maxY2) {
							// Moving to the next column keeps the row: x steps by the area width
							// over getColumns, and y returns to the top. Example: width 600 and 3
							// columns give a step of 200.
							if (!columnBreak && hasNextColumn(currentX, pagePosX)) {
								currentX += getItemWidth() / getColumns();
								appendY = yPos;
								yPos = pagePosY;
								continue;
							}
							// print footer if total <= bottomLimit
							if (yPos + footerHeight <= getItemHeight()) {
								appendGroupFooters(ctx, g2d, canPrint, zoom, currentRow);
							}
							break;
						}
						if (dataHeader.getSubIndex() == 1 && !drawGroupRows(ctx, g2d, -1, canPrint, zoom))
							break;
					}
				}
				continue;
			}

			if (currentRow.equals("DA")) {
				dataRowCount++;
			}
			// At y 0, or on the very first row of the list at sub index 1, the headers of the
			// outer levels and, for non-header rows, the data header are drawn again; if they do
			// not fit, the page ends.
			if ((yPos == 0 || rowIndex == 0 && copied.getSubIndex() == 1) && needToDrawH != 0
					&& !drawGroupRows(ctx, g2d, headerIndex, canPrint, zoom)) {
				break;
			}
			// Copy taken before autosizing, used to put the heights back once the row is drawn or
			// pushed.
			ReportSection band2 = (ReportSection) copied.clone();
			int bandHeight = copied.getExtraHeight();
			int m = 0;
			// First pass over autosize column items: values and expressions are loaded, and HTML
			// items are marked for loading. It is skipped after a cut row, whose values are
			// already in place.
			if (!autofontPending) {
				int count;
				if (index > 1) {
					count = copied.getGroup(index - 2).getItemCount();
				} else {
					count = copied.getItemCount();
				}
				for (int k = 0; k < count; k++) {
					ReportItem ri;
					if (index > 1) {
						ri = copied.getGroup(index - 2).getItem(k);
					} else {
						ri = copied.getItem(k);
					} 
					if (ri.getAutosize() && (ri.getType().equals("COLUMN") || ri.getType().equals("USERCOLUMN") || ri.getType().equals("IMAGECOLUMN"))) {
						if (ri.getHtmlCodeProc()) {
							ri.setLoad(true);
						}
						ri.setValue(getValue(ctx, ri.getColumnName()));
						ExpressionEvaluator.evaluateItem(ctx, this, ri, copied.getCode());
					}
				}
			}
			// After a cut row the item pass below does not reload values, since the row continues
			// with the same data.
			if (autofontPending) {
				autosizeEnabled = false;
			} else {
				autosizeEnabled = true;
			}
			autofontPending = false;
			// maxChildY becomes the lowest item bottom, and m the largest growth among visible
			// autosize items, limited so the band ends at maxY2. Example: yPos 500, band 40, maxY2
			// 560 and a growth of 50 give m 20 and set autofontPending. If the band already passes
			// maxY2, m turns negative.
			int maxChildY = 0;
			boolean autosizePending = false;
			int count2;
			if (index > 1) {
				count2 = copied.getGroup(index - 2).getItemCount();
			} else {
				count2 = copied.getItemCount();
			}
			for (int k = 0; k < count2; k++) {
				ReportItem ri;
				if (index > 1) {
					ri = copied.getGroup(index - 2).getItem(k);
				} else {
					ri = copied.getItem(k);
				}
				maxChildY = Math.max(ri.getStartYPos() + ri.getHeight(), maxChildY);

				if (ri.getAutosize() && ri.getVisible()) {
					if (ri.getLoad() && ri.getHtmlCodeProc()) {
						ri.setLoad(false);
						// HTML items are prepared once per load. Type 2 builds its HTML through
						// the item with maxY as limit; the others are rendered by
						// HtmlCellRenderer, whose result holds the HTML lines, the table and the
						// background colour.
						if (ri.getHtmlCodeProcType() == 2) { 
							ri.generateHtmlDext5(maxY);
						} else {
							HtmlCellRenderer hCellR = new HtmlCellRenderer();
							int hColorTransfer = ri.getLineThickness("T");
							int bColorTransfer = ri.getLineThickness("B");
							int lColorTransfer = ri.getLineThickness("L");
							int rColorTransfer = ri.getLineThickness("R");
							Vector back2 = hCellR.render(g2d, ri.getValue(), ri.getStartPoint().x + currentX, yPos, ri.getWidth(), ri.getHeight(), hColorTransfer, bColorTransfer, lColorTransfer, rColorTransfer, ri.getTopMargin(), ri.getBottomMargin(), ri.getLeftMargin(), ri.getRightMargin(), ri.getFontName(), ri.getFontStyle(), ri.getFontSize(), zoom);
							ri.setValueHtml((Vector) back2.elementAt(0));
							ri.setValueTable((Vector) back2.elementAt(1));
							ri.setBodybgcolor((Color) back2.elementAt(2));
						}
					}
					autosizePending = true;
					int asp = ri.getExpandspace(g2d);
					if (asp > m) {
						m = asp;
						if ((yPos + bandHeight + m) > maxY2) {
							m = (maxY2 - yPos) - bandHeight;
							autofontPending = true;
						}
					}
					// Each item takes the largest growth seen so far, so items met before a larger
					// growth grow less than later ones.
					if (m > 0) {
						ri.setHeight(ri.getHeight() + m);
					}
				}
			}
			// With autosize items, the band height becomes the lowest item bottom plus the growth.
			if (autosizePending) {
				copied.setExtraHeight(maxChildY + m);
			}

			boolean pdt = false;

			// a single-row band alone in a row must page break as a whole
			try {
				// pdt is set when the band's only element is a single-row band with getBackground2
				// that starts above maxY2 but ends below it; such a band is drawn instead of
				// pushed. An element of another type makes the cast throw, and pdt stays false.
				if (index > 1) {
					if (copied.getGroup(index - 2).getElementCount() == 1) {
						ReportBand tempCtc = (ReportBand) copied.getGroup(index - 2).getElement(0);
						if (tempCtc.isSingleRow() && tempCtc.getBackground2() && (yPos + copied.getExtraHeight() > maxY2) && (yPos < maxY2)) {
							pdt = true;
						}
					}
				} else if (copied.getElementCount() == 1) {
					ReportBand tempCtc = (ReportBand) copied.getElement(0);
					if (tempCtc.isSingleRow() && tempCtc.getBackground2() && (yPos + copied.getExtraHeight() > maxY2) && (yPos < maxY2)) {
						pdt = true;
					}
				}
			} catch (Exception ex) {
			}

			// A band that passes maxY2 without pdt, or has negative growth, is pushed unless
			// keepWhole holds it on this page. Item heights are restored first when growth was
			// negative.
			if ((yPos + copied.getExtraHeight() > maxY2 && !pdt || m < 0) && keepWhole == 0) {
				if (m < 0) {
					copied.setExtraHeight(band2.getExtraHeight());
					int count4;
					if (index > 1) {
						count4 = band2.getGroup(index - 2).getItemCount();
					} else {
						count4 = band2.getItemCount();
					}
					for (int k = 0; k < count4; k++) {
						ReportItem ri;
						if (index > 1) {
							ri = band2.getGroup(index - 2).getItem(k);
						} else {
							ri = band2.getItem(k);
						}
						if (index > 1) {
							copied.getGroup(index - 2).getItem(k).setHeight(ri.getHeight());
						} else {
							copied.getItem(k).setHeight(ri.getHeight());
						}
					}
				}
				if (!pdt) {
					if (!columnBreak && hasNextColumn(currentX, pagePosX)) {
						currentX += getItemWidth() / getColumns();
						appendY = yPos;
						yPos = pagePosY;
						continue;
					}
					// print footer if total <= bottomLimit
					if (yPos + footerHeight <= getItemHeight()) {
						// rowIndex and dataRowCount are stepped back while the footers are drawn,
						// so during them they point at the last row drawn rather than the pushed
						// one. Afterwards the expression state returns to the snapshot taken
						// before this row, which the next page handles again.
						rowIndex--;
						dataRowCount--;
						appendGroupFooters(ctx, g2d, canPrint, zoom, currentRow);
						dataRowCount++;
						rowIndex++;
						ExpressionEvaluator.restoreState(ctx, hashtable);
					}
					break;
				}
			}
			// A hidden band is drawn from its base height, and yPos is shifted back by the start
			// position after the row. Example: start 300, base 50, height 20 give 70, then 300 +
			// 20 = 320.
			if (canPrint && copied.isHidden()) {
				yPos = copied.getBaseHeight();
			}
			// Items are drawn when printing, for a cut row, and for group header rows in any mode.
			if (canPrint || autofontPending || (copied.getCode().length() > 2 && copied.getCode().substring(0, 2).equals("GH"))) {
				Vector vItems = new Vector();
				int count5;
				if (index > 1) {
					count5 = copied.getGroup(index - 2).getItemCount();
				} else {
					count5 = copied.getItemCount();
				}
				for (int k = 0; k < count5; k++) {
					ReportItem ri;
					if (index > 1) {
						ri = copied.getGroup(index - 2).getItem(k);
					} else {
						ri = copied.getItem(k);
					}
					// With autosize enabled, non-autosize COLUMN items load their value, falling
					// back to fallbackValue when the lookup throws. Items other than COMMONTEXT,
					// COMMONIMAGE and ARGUMENT are evaluated here; those three are evaluated later
					// on a clone.
					if (autosizeEnabled && !ri.getAutosize()) {
						if (ri.getType().equals("COLUMN")) {
							try {
								ri.setValue(getValue(ctx, ri.getColumnName()));
							} catch (Exception ex) {
								ReportLogger.error("MasterDataComponent: " + ex.getMessage());
								ri.setValue(fallbackValue(ri.getColumnName()));
							}
						}
						if (!ri.getType().equals("COMMONTEXT") && !ri.getType().equals("COMMONIMAGE") && !ri.getType().equals("ARGUMENT")) {
							ExpressionEvaluator.evaluateItem(ctx, this, ri, copied.getCode());
						}
					}
					vItems.add(ri);
				}
				// For each field of getPoints on a printed data row, the item with that column
				// name is found (the last item when none matches). A repeated value is then
				// suppressed for COLUMN and USERCOLUMN items.
				if (currentRow.equals("DA") && copied.getItemCount() > 0 && canPrint) {
					Vector fields = copied.getPoints();
					for (int k = 0; k < fields.size(); k++) {
						ReportItem ri = (ReportItem) vItems.elementAt(0);
						int count;
						if (index > 1) {
							count = copied.getGroup(index - 2).getItemCount();
						} else {
							count = copied.getItemCount();
						}
						for (int l = 0; l < count; l++) {
							if (index > 1) {
								ri = copied.getGroup(index - 2).getItem(l);
							} else {
								ri = copied.getItem(l);
							}
							if (ri.getColumnName().equals((String) fields.elementAt(k)))
								break;
						}
						if (ri.getType().equals("COLUMN") || ri.getType().equals("USERCOLUMN")) {
							ReportBand.suppressRepeatedValue(ri, this);
						}
					}
				}
				int count3;
				if (index > 1) {
					count3 = copied.getGroup(index - 2).getItemCount();
				} else {
					count3 = copied.getItemCount();
				}
				for (int k = 0; k < count3; k++) {
					ReportItem ri;
					if (index > 1) {
						ri = copied.getGroup(index - 2).getItem(k);
					} else {
						ri = copied.getItem(k);
					}
					// Autosize items draw through the chained path. Other items are drawn only
					// when printing, on a clone whenever text style, autofont or autofit would
					// change them, so the shared item keeps its settings.
					if (ri.getAutosize()) {
						ri.drawAtPrintChained(g2d, currentX, originX + yPos, canPrint, zoom);
					} else if (canPrint) {
						boolean isCopied = false;
						if (ri.getType().equals("COMMONTEXT") || ri.getType().equals("COMMONIMAGE") || ri.getType().equals("ARGUMENT")) {
							isCopied = true;
							ri = (ReportItem) ri.clone();
							ExpressionEvaluator.evaluateItem(ctx, this, ri, copied.getCode());
						}
						// Expression for TextStyle
						if (ri.getTextStyleExprInfo() != null && ri.getTextStyleExprInfo().runCount() > 0) {
							if (!isCopied) {
								isCopied = true;
								ri = (ReportItem) ri.clone();
							}
							ri.addTextStyle(this);
						}
						
						boolean isAutofit = ri.getIsAutoFit();
						if (ri.getAutofont() > 0 && !isAutofit) {
							if (!isCopied) {
								isCopied = true;
								ri = (ReportItem) ri.clone();
							}
							ri.setFontSize(ri.getAdjustFontSize(g2d, ri.getAutofont()));
						}
						if (isAutofit) {
							int befT = ri.getFontSize();
							ri.getTextWidth();
							if (!isCopied) {
								isCopied = true;
								ri = (ReportItem) ri.clone();
							}
							ri.setTextSpace(0);
							int minTextWidth = ri.getMinTextWidth();
							int befFitTextWidth = 100;
							boolean autofitSuccess = false;
							// shrink the text width first, then the font size, until the text fits
							while (!autofitSuccess) {
								autofitSuccess = ri.getAutofit(g2d, ri.getWidth(), ri.getHeight(), befT, true);
								if (!autofitSuccess) {
									// Example: a minimum text width of 90 tries 100 down to 90 at
									// one font size, then starts again at 100 one size smaller.
									if (befFitTextWidth > minTextWidth) {
										--befFitTextWidth;
										ri.setTextWidth(befFitTextWidth);
									} else {
										befFitTextWidth = 100;
										ri.setTextWidth(befFitTextWidth);
										--befT;
									}
								}
							}
							ri.setFontSize(befT);
						}

						ri.drawAtPrint(g2d, currentX, originX + yPos, zoom);
					}
				}
			}

			// A band that does not fit in drawRow goes to the next column; otherwise its height is
			// added and restored, footers are drawn if they fit, and the page ends. Any exception
			// sets the changed flag and ends the page.
			try {
				rowOverflow = !drawRow(ctx, g2d, copied, canPrint, zoom, currentX - getLeft(), 0, 0);
				if (rowOverflow) {
					if (!columnBreak && hasNextColumn(currentX, pagePosX)) {
						currentX += getItemWidth() / getColumns();
						appendY = yPos;
						yPos = pagePosY;
						continue;
					}
					yPos += copied.getExtraHeight();
					copied.setExtraHeight(band2.getExtraHeight());
					if (yPos + footerHeight <= getItemHeight()) {
						appendGroupFooters(ctx, g2d, canPrint, zoom, currentRow);
					}
					break;
				}
				clearChanged(copied);
			} catch (Exception ex) {
				setChanged(true);
				break;
			}
			
			// Excel Export
			if (ctx.mode == 0) {
				// Page numbers are recorded only for rows that drew without overflow.
				if (currentRow.length() > 2 && currentRow.substring(0, 2).equals("GF") && !rowOverflow) {
					excelLineItems[Integer.parseInt(currentRow.substring(2, 3)) - 1].addElement(Integer.toString(ctx.currentPage));
				} else if (currentRow.length() > 1 && currentRow.substring(0, 2).equals("DA") && !rowOverflow) {
					int dIndex = groupHeaders.size();
					excelLineItems[dIndex].addElement(Integer.toString(ctx.currentPage));
				}
			}
			
			// In horizontal flow with a column break, columnIndex 0 starts a new line below the
			// tallest band of the previous line. Other indexes set x to that column and track the
			// line's lowest bottom in maxHeight.
			if (columnBreak && (copied.getExtraHeight() > 0) && isHorizontalFlow()) {
				if (columnIndex == 0) {
					yPos += copied.getExtraHeight();
					currentX = baseX;
					yPos = Math.max(yPos, maxHeight);
					maxHeight = 0;
				} else {
					appendY = yPos + copied.getExtraHeight();
					maxHeight = Math.max(appendY, maxHeight);
					currentX = baseX + (columnIndex * (getItemWidth() / getColumns()));
				}
			} else {
				yPos += copied.getExtraHeight();
			}
			// Heights return to their state before autosizing, so growth on one row never carries
			// over to the next.
			copied.setExtraHeight(band2.getExtraHeight());
			int count6;
			if (index > 1) {
				count6 = band2.getGroup(index - 2).getItemCount();
			} else {
				count6 = band2.getItemCount();
			}
			for (int k = 0; k < count6; k++) {
				ReportItem ri;
				if (index > 1) {
					ri = band2.getGroup(index - 2).getItem(k);
				} else {
					ri = band2.getItem(k);
				}
				if (index > 1) {
					copied.getGroup(index - 2).getItem(k).setHeight(ri.getHeight());
				} else {
					copied.getItem(k).setHeight(ri.getHeight());
				}
			}
			if (!autofontPending) {
				// A selected element means a band still has content to draw, so the row stays, and
				// drawing moves to the next column or the page ends.
				boolean selectionPending = false;
				int count7;
				if (index > 1) {
					count7 = copied.getGroup(index - 2).getElementCount();
				} else {
					count7 = copied.getElementCount();
				}
				for (int k = 0; k < count7; k++) {
					ReportComponent rc;
					if (index > 1) {
						rc = copied.getGroup(index - 2).getElement(k);
					} else {
						rc = copied.getElement(k);
					}
					if (rc.isSelected()) {
						selectionPending = true;
						break;
					}
				}
				if (selectionPending) {
					if (!columnBreak && hasNextColumn(currentX, pagePosX)) {
						currentX += getItemWidth() / getColumns();
						appendY = yPos;
						yPos = pagePosY;
						continue;
					}
					// print footer if total <= bottomLimit
					if (yPos + footerHeight <= getItemHeight()) {
						appendGroupFooters(ctx, g2d, canPrint, zoom, currentRow);
					}
					break;
				}
				// After the innermost group header the data header follows, on the same terms as
				// after a hidden header.
				if (headerIndex == groupHeaders.size()) {
					copied = getSection("DH");
					if (needToDrawH != 0) {
						if (yPos + copied.getExtraHeight() > maxY2) {
							if (!columnBreak && hasNextColumn(currentX, pagePosX)) {
								currentX += getItemWidth() / getColumns();
								appendY = yPos;
								yPos = pagePosY;
								continue;
							}
							// print footer if total <= bottomLimit
							if (yPos + footerHeight <= getItemHeight()) {
								appendGroupFooters(ctx, g2d, canPrint, zoom, currentRow);
							}
							break;
						}
						if (copied.getSubIndex() == 1 && !drawGroupRows(ctx, g2d, -1, canPrint, zoom))
							break;
					}
				}

				// Same blank-header sub band stepping as for a hidden footer, with a longer list
				// of excluded export types.
				if (currentRow.length() > 2 && currentRow.substring(0, 2).equals("GF") && rowIndex < rows.size() - 1) {
					copied = getSection("GH" + currentRow.substring(2, 3));
					if (copied.isBlank() && ctx.exportType != 6 && ctx.exportType != 5 && ctx.exportType != 8
							&& ctx.exportType != 13 && ctx.exportType != 10 && ctx.exportType != 11
							&& ctx.exportType != 16 && ctx.exportType != 14 && ctx.exportType != 21
							&& ctx.exportType != 27 && ctx.exportType != 28) {
						if (Integer.parseInt(currentRow.substring(2, 3)) == 1) {
							if (copied.getSubIndex() - 1 < copied.getGroupCount()) {
								copied.setSubIndex(copied.getSubIndex() + 1);
								break;
							}
							copied.setSubIndex(1);
							rowIndex++;
							break;
						}
						String currentRow2 = (String) ((Vector) rows.elementAt(rowIndex + 1)).elementAt(0);
						if (currentRow2.length() <= 2 || !currentRow2.substring(0, 2).equals("GF")) {
							if (copied.getSubIndex() - 1 < copied.getGroupCount()) {
								copied.setSubIndex(copied.getSubIndex() + 1);
								break;
							}
							copied.setSubIndex(1);
							rowIndex++;
							break;
						}
					}
				}	

				// Sub bands of a section are drawn one per pass; after the last one the sub index
				// returns to 1 and the row is consumed. keepWhole is set when the next sub band is
				// single-row in a suppressed section, letting it skip the fit check.
				if (!autofontPending && !hasElements) {
					needToDrawH = 1;
					copied = getSection(currentRow);
					if (copied.getSubIndex() - 1 < copied.getGroupCount()) {
						copied.setSubIndex(copied.getSubIndex() + 1);
					} else {
						copied.setSubIndex(1);
						rowIndex++;
					}
					keepWhole = 0;
					if (index < copied.getSubIndex()) {
						try {
							if (copied.getGroup(copied.getSubIndex() - 2).isSingleRow() && copied.isSuppressed()) {
								keepWhole = 1;
							}
						} catch (Exception ex) {
						}
					}
				} else {
					needToDrawH = 0;
				}

				if (copied.getCode().substring(0, 2).equals("GF") && headerIndex == groupHeaders.size()) {
					groupOpen = false;
					candidateRow = null;
				}
				if (canPrint && copied.isHidden()) {
					yPos = yChanged + (yPos - copied.getBaseHeight());
				}
				continue;
			}
			// Reached for a cut row: the rest goes to the next column, or to the next page after
			// the footers.
			if (!columnBreak && hasNextColumn(currentX, pagePosX)) {
				currentX += getItemWidth() / getColumns();
				appendY = yPos;
				yPos = pagePosY;
				continue;
			}
			// print footer if total <= bottomLimit
			if (yPos + footerHeight <= getItemHeight()) {
				appendGroupFooters(ctx, g2d, canPrint, zoom, currentRow);
			}
			break;
		}

		// draw the deferred cells
		if (canPrint && pendingCells != null && pendingCells.size() > 0) {
			Enumeration enumElements = pendingCells.elements();
			while (enumElements.hasMoreElements()) {
				Object obj = enumElements.nextElement();
				if (obj != null) {
					CellItem ci = (CellItem) obj;
					boolean itemAutofit = ci.getIsAutoFit();
					if (ci.getAutofont() > 0 && !itemAutofit) {
						ci.setFontSize(ci.getAdjustFontSize(g2d, ci.getAutofont()));
					}

					if (itemAutofit) {
						int befAutofitT = ci.getAutofitFontSize(g2d, ci.getFontSize());
						ci.setFontSize(befAutofitT);
						int befTextWidth = ci.getTextWidth();
						int minTextWidth = ci.getMinTextWidth();
						boolean autofitSuccess = false;
						while (!autofitSuccess) {
							autofitSuccess = ci.getAutofit(g2d, ci.getWidth(), ci.getHeight(), befAutofitT, true);
							if (!autofitSuccess) {
								if (befTextWidth > minTextWidth) {
									--befTextWidth;
									ci.setTextWidth(befTextWidth);
								} else {
									befTextWidth = 100;
									ci.setTextWidth(befTextWidth);
									--befAutofitT;
								}
							}
						}
						ci.setFontSize(befAutofitT);
					}
					
					ci.drawAtPrint(g2d, 0, 0, zoom);
				}
			}
		}

		boolean goToFooter = true;
		// Once every row is used, the component sets its changed flag and refreshes ctx.lastPage
		// from the renderer. The MP section moves on only when every master data and cross tab
		// component of its current sub band is changed, this is not the last page and no overflow
		// is pending.
		if (rowIndex >= rows.size() && !isChanged()) {
			setChanged(true);
			ReportSection bandMP = ctx.getRenderer().getSection("MP");
			int index = bandMP.getSubIndex();
			int mpCount;
			if (index > 1) {
				mpCount = bandMP.getGroup(index - 2).getElementCount();
			} else {
				mpCount = bandMP.getElementCount();
			}
			for (int z = 0; z < mpCount; z++) {
				ReportComponent rc;
				if (index > 1) {
					rc = bandMP.getGroup(index - 2).getElement(z);
				} else {
					rc = bandMP.getElement(z);
				}
				if (rc instanceof MasterDataComponent) {
					if (!((DataComponent) rc).isChanged())
						goToFooter = false;
				} else if (rc instanceof CrossTabComponent && !((CrossTabComponent) rc).isChanged()) {
					goToFooter = false;
				}
			}
			ctx.lastPage = ctx.getRenderer().isLastPage();
			if (ctx.lastPage || hasElements)
				goToFooter = false;
			if (goToFooter) {
				ctx.getRenderer().getSection("MP").setSubIndex(ctx.getRenderer().getSection("MP").getSubIndex() + 1);
			}
		}
		// Returns the lower of the two column bottoms when there are several columns, as
		// getCurrentY does.
		return ((getColumns() > 1) && (appendY > yPos) ? appendY : yPos);
	}

	// draw the group headers before the given one and, if requested, the data header
	private boolean drawGroupRows(ReportContext ctx, Graphics2D g2d, int maxHeader, boolean canPrint, double zoom) {
		// Draws GH1 up to the level before maxHeader, then the data header when maxHeader is -1 or
		// groups plus one; -1 therefore draws only the data header. Headers whose height evaluates
		// from positive to zero are skipped, and only those whose isLandscape is true are drawn.
		boolean success = true;
		for (int i = 1; i < maxHeader; i++) {
			ReportSection band = (ReportSection) getSection("GH" + i).clone();
			int extraHeightOrigin = band.getExtraHeight();
			ExpressionEvaluator.evaluateSection(ctx, this, band);
			if (band.getExtraHeight() > 0) {
				int extraHeightNew = band.getExtraHeight();
				band = getSection("GH" + i);
				band.setExtraHeight(extraHeightNew);
			} else if (extraHeightOrigin > 0) {
				continue;
			}

			// The fit check comes before the isLandscape test and ignores the footer reserve, so a
			// header that is never drawn can still end the page.
			if (yPos + band.getExtraHeight() > getItemHeight()) {
				return false;
			}
			int index = band.getSubIndex();
			// In print mode each item is evaluated and drawn, with COMMONTEXT, COMMONIMAGE,
			// ARGUMENT and text-styled items on clones; the autofit loop matches the one in
			// drawPage.
			if (band.isLandscape()) {				
				if (canPrint) {				
					int count2;
					if (index > 1) {
						count2 = band.getGroup(index - 2).getItemCount();
					} else {
						count2 = band.getItemCount();
					}
					for (int k = 0; k < count2; k++) {					
						ReportItem ri;
						if (index > 1) {
							ri = band.getGroup(index - 2).getItem(k);
						} else {
							ri = band.getItem(k);
						}
						if (ri.getType().equals("COMMONTEXT") || ri.getType().equals("COMMONIMAGE") || ri.getType().equals("ARGUMENT")) {
							ri = (ReportItem) ri.clone();
						}
						ExpressionEvaluator.evaluateItem(ctx, this, ri, band.getCode());
						// Expression for TextStyle
						if (ri.getTextStyleExprInfo() != null && ri.getTextStyleExprInfo().runCount() > 0) {
							ri = (ReportItem) ri.clone();
							ri.addTextStyle(this);
						}
						boolean isAutofit = ri.getIsAutoFit();
						if (ri.getAutofont() > 0 && !isAutofit) {
							ri.setFontSize(ri.getAdjustFontSize(g2d, ri.getAutofont()));
						}
						if (isAutofit) {
							ri.setTextSpace(0);
							int befT = ri.getFontSize();
							ri.getTextWidth();
							int minTextWidth = ri.getMinTextWidth();
							int befFitTextWidth = 100;
							boolean autofitSuccess = false;
							while (!autofitSuccess) {
								autofitSuccess = ri.getAutofit(g2d, ri.getWidth(), ri.getHeight(), befT, true);
								if (!autofitSuccess) {
									if (befFitTextWidth > minTextWidth) {
										--befFitTextWidth;
										ri.setTextWidth(befFitTextWidth);
									} else {
										befFitTextWidth = 100;
										ri.setTextWidth(befFitTextWidth);
										--befT;
									}
								}
							}
							ri.setFontSize(befT);
						}

						ri.drawAtPrint(g2d, currentX, originX + yPos, zoom);
					}
				}
				// Elements are drawn when printing or when the band is suppressed; a successful
				// draw clears their changed flags.
				if (canPrint || band.isSuppressed()) {
					success = drawRow(ctx, g2d, band, canPrint, zoom, currentX - getLeft(), 0, 0);
					if (success)
						clearChanged(band);
				}
				// Same horizontal-flow positioning as for rows in drawPage.
				if (columnBreak && band.getExtraHeight() > 0 && isHorizontalFlow()) {
					if (columnIndex == 0) {
						yPos += band.getExtraHeight();
						currentX = baseX;
					} else {
						appendY = yPos + band.getExtraHeight();
						currentX = baseX + columnIndex * (getItemWidth() / getColumns());
					}
				} else {
					yPos += band.getExtraHeight();
				}
			}
		}
		// The data header is evaluated like the group headers, but it is not skipped when its
		// height evaluates to zero.
		if (maxHeader == -1 || maxHeader == groupHeaders.size() + 1) {
			ReportSection band = (ReportSection) getSection("DH").clone();
			ExpressionEvaluator.evaluateSection(ctx, this, band);
			if (band.getExtraHeight() > 0) {
				int extraHeightNew = band.getExtraHeight();
				band = getSection("DH");
				band.setExtraHeight(extraHeightNew);
			}
			if (yPos + band.getExtraHeight() > getItemHeight()) {
				return false;
			}
			int index = band.getSubIndex();
			if (canPrint) {
				int count2;
				if (index > 1) {
					count2 = band.getGroup(index - 2).getItemCount();
				} else {
					count2 = band.getItemCount();
				}
				for (int k = 0; k < count2; k++) {
					ReportItem ri;
					if (index > 1) {
						ri = band.getGroup(index - 2).getItem(k);
					} else {
						ri = band.getItem(k);
					}
					if (ri.getType().equals("COMMONTEXT") || ri.getType().equals("COMMONIMAGE") || ri.getType().equals("ARGUMENT")) {
						ri = (ReportItem) ri.clone();
					}
					ExpressionEvaluator.evaluateItem(ctx, this, ri, band.getCode());
					ri.drawAtPrint(g2d, currentX, originX + yPos, zoom);
				}
			}
			if (canPrint || band.isSuppressed()) {
				success = drawRow(ctx, g2d, band, canPrint, zoom, currentX - getLeft(), 0, 0);
				if (success)
					clearChanged(band);
			}
			if (columnBreak && band.getExtraHeight() > 0 && isHorizontalFlow()) {
				if (columnIndex == 0) {
					yPos += band.getExtraHeight();
					currentX = baseX;
				} else {
					appendY = yPos + band.getExtraHeight();
					currentX = baseX + columnIndex * (getItemWidth() / getColumns());
				}
			} else {
				yPos += band.getExtraHeight();
			}
		}
		// Reached only when every band fitted; success still reports whether drawRow completed the
		// last band it drew.
		groupRowsDrawn = true;
		return success;
	}

	// draw the group footers from the group of the last row outwards
	private boolean appendGroupFooters(ReportContext ctx, Graphics2D g2d, boolean canPrint, double zoom, String lastRow) {
		// Draws footers from the level above lastRow down to level 1. A null, empty or DA lastRow
		// closes all levels, while "GF3" or "GH3" draws GF2 and then GF1. Footers whose height
		// evaluates from positive to zero are skipped, and only those whose isLandscape is true
		// are drawn.
		boolean success = true;
		int count = groupHeaders.size();
		if (lastRow != null && !lastRow.equals("") && !lastRow.equals("DA")) {
			count = new Integer(lastRow.substring(2)).intValue() - 1;
		}
		for (int i = count; i > 0; i--) {
			ReportSection band = (ReportSection) getSection("GF" + i).clone();
			int extraHeightOrigin = band.getExtraHeight();
			ExpressionEvaluator.evaluateSection(ctx, this, band);
			if (band.getExtraHeight() > 0) {
				int extraHeightNew = band.getExtraHeight();
				band = getSection("GF" + i);
				band.setExtraHeight(extraHeightNew);
			} else if (extraHeightOrigin > 0) {
				continue;
			}
			int index = band.getSubIndex();
			if (band.isLandscape()) {
				// A hidden footer is drawn from its base height.
				if (canPrint && band.isHidden()) {
					yPos = band.getBaseHeight();
				}
				if (canPrint) {
					int count2;
					if (index > 1) {
						count2 = band.getGroup(index - 2).getItemCount();
					} else {
						count2 = band.getItemCount();
					}
					for (int k = 0; k < count2; k++) {
						ReportItem ri;
						if (index > 1) {
							ri = band.getGroup(index - 2).getItem(k);
						} else {
							ri = band.getItem(k);
						}
						if (ri.getType().equals("COMMONTEXT") || ri.getType().equals("COMMONIMAGE") || ri.getType().equals("ARGUMENT")) {
							ri = (ReportItem) ri.clone();
						}
						// Column items load their value through getValue before the expressions
						// run.
						if (ri.getType().equals("COLUMN") || ri.getType().equals("USERCOLUMN") || ri.getType().equals("IMAGECOLUMN")) {
							ri.setValue(getValue(ctx, ri.getColumnName()));
						}
						ExpressionEvaluator.evaluateItem(ctx, this, ri, band.getCode());
						// Expression for TextStyle
						if (ri.getTextStyleExprInfo() != null && ri.getTextStyleExprInfo().runCount() > 0) {
							ri = (ReportItem) ri.clone();
							ri.addTextStyle(this);
						}
						boolean isAutofit = ri.getIsAutoFit();
						if (ri.getAutofont() > 0 && !isAutofit) {
							ri.setFontSize(ri.getAdjustFontSize(g2d, ri.getAutofont()));
						}
						if (isAutofit) {
							ri.setTextSpace(0);
							int befT = ri.getFontSize();
							ri.getTextWidth();
							int minTextWidth = ri.getMinTextWidth();
							int befFitTextWidth = 100;
							boolean autofitSuccess = false;
							while (!autofitSuccess) {
								autofitSuccess = ri.getAutofit(g2d, ri.getWidth(), ri.getHeight(), befT, true);
								if (!autofitSuccess) {
									if (befFitTextWidth > minTextWidth) {
										--befFitTextWidth;
										ri.setTextWidth(befFitTextWidth);
									} else {
										befFitTextWidth = 100;
										ri.setTextWidth(befFitTextWidth);
										--befT;
									}
								}
							}
							ri.setFontSize(befT);
						}
						ri.drawAtPrint(g2d, currentX, originX + yPos, zoom);
					}
				}
				if (canPrint || band.isSuppressed()) {
					success = drawRow(ctx, g2d, band, canPrint, zoom, currentX - getLeft(), 0, 0);
					if (success)
						clearChanged(band);
				}
				if (columnBreak && band.getExtraHeight() > 0 && isHorizontalFlow()) {
					if (columnIndex == 0) {
						yPos += band.getExtraHeight();
						currentX = baseX;
					} else {
						appendY = yPos + band.getExtraHeight();
						currentX = baseX + columnIndex * (getItemWidth() / getColumns());
					}
				} else {
					yPos += band.getExtraHeight();
				}
			}
		}
		groupRowsDrawn = true;
		return success;
	}

	/**
	 * Records where among the horizontal components drawing starts, so drawRowElements can pass
	 * over earlier ones that overflowed, then draws the band.
	 */
	private boolean drawRow(ReportContext ctx, Graphics2D g2d, ReportSection rs, boolean canPrint, double zoom, int rypos, int columnStartPos, int horizontalBandIndex) {
		this.horizontalStartIndex = horizontalBandIndex;
		return drawRowElements(ctx, g2d, rs, canPrint, zoom, rypos, columnStartPos);
	}

	// draw the components of a band; returns false when something did not fit
	private boolean drawRowElements(ReportContext ctx, Graphics2D g2d, ReportSection rs, boolean canPrint, double zoom, int rypos, int columnStartPos) {
		// Draws the current sub band's elements, then its horizontal components. Success comes
		// from the single-row bands and, in a suppressed section, turns false when any horizontal
		// component is not done. A landscape footer may use the whole area height; other bands
		// stop above the footer reserve.
		int bottom;
		if (rs.isLandscape() && rs.getCode().length() > 2 && rs.getCode().substring(0, 2).equals("GF")) {
			bottom = getItemHeight();
		} else {
			bottom = getItemHeight() - footerHeight;
		}
		int extent = 0;
		// Stays true when the sub band has no cross tab, and the reset below then has nothing to
		// change.
		boolean allCrossTabsChanged = true;
		int index = rs.getSubIndex();
		int count;
		if (index > 1) {
			count = rs.getGroup(index - 2).getElementCount();
		} else {
			count = rs.getElementCount();
		}
		for (int k = 0; k < count; k++) {
			ReportComponent rc;
			if (index > 1) {
				rc = rs.getGroup(index - 2).getElement(k);
			} else {
				rc = rs.getElement(k);
			}
			if (rc instanceof CrossTabComponent) {
				CrossTabComponent ct = (CrossTabComponent) rc;
				allCrossTabsChanged = allCrossTabsChanged && ct.isChanged();
			}
		}
		// all cross tabs are finished: start them over
		if (allCrossTabsChanged) {
			int count2;
			if (index > 1) {
				count2 = rs.getGroup(index - 2).getElementCount();
			} else {
				count2 = rs.getElementCount();
			}
			for (int k = 0; k < count2; k++) {
				ReportComponent rc;
				if (index > 1) {
					rc = rs.getGroup(index - 2).getElement(k);
				} else {
					rc = rs.getElement(k);
				}
				if (rc instanceof CrossTabComponent) {
					((CrossTabComponent) rc).setPageFull(false);
				}
			}
		}
		boolean success = true;
		int count3;
		if (index > 1) {
			count3 = rs.getGroup(index - 2).getElementCount();
		} else {
			count3 = rs.getElementCount();
		}
		for (int k = 0; k < count3; k++) {
			ReportComponent rc;
			if (index > 1) {
				rc = rs.getGroup(index - 2).getElement(k);
			} else {
				rc = rs.getElement(k);
			}
			// ReportPage elements with field indexes receive the values of their column headers;
			// others get null.
			if (rc instanceof ReportPage) {
				ReportPage bc = (ReportPage) rc;
				if (bc.getFieldIndexes().size() > 0) {
					Vector values = new Vector();
					for (int j = 0; j < bc.getColumnHeaders().size(); j++) {
						values.addElement(getValue(ctx, (String) bc.getColumnHeaders().elementAt(j)));
					}
					bc.drawPage(ctx, g2d, originX + yPos, canPrint, values, zoom, rypos, columnStartPos);
				} else {
					bc.drawPage(ctx, g2d, originX + yPos, canPrint, null, zoom, rypos, columnStartPos);
				}
			} else if (rc instanceof ReportBand) {
				ReportBand band = (ReportBand) rc;
				// Bands may add cells to pendingCells for drawing at the end of the page. The
				// first band to print data after the page's first data row moves the flag from
				// pageBoundaryChanged to dualAreaChanged.
				band.drawPage(ctx, g2d, originX + yPos, canPrint, this, zoom, rypos, columnStartPos, pageBoundaryChanged, pendingCells);
				rc.setSelected(band.isSelected());
				rc.setShown(band.isShown());
				if (pageBoundaryChanged && band.isDataPrinted()) {
					dualAreaChanged = true;
					pageBoundaryChanged = false;
				}
				// Only single-row bands with getBackground2 set success, and the last one decides;
				// a band still selected has more to draw.
				if (band.isSingleRow() && band.getBackground2()) {
					if (band.isSelected()) {
						success = false;
					} else {
						success = true;
					}
				}
			} else if (!(rc instanceof SubDataComponent) && !(rc instanceof CrossTabComponent)) {
				rc.drawPage(ctx, g2d, originX + yPos, canPrint, zoom, 0, 0);
			}
		}
		// In a suppressed section the horizontal components are laid out in rows by getRowNo, each
		// row starting below the lowest component of the one before.
		if (rs.isSuppressed()) {
			ReportComponent rc = null;
			ReportComponent prev = null;
			boolean restart = false;
			int restartIndex = 0;
			int hCount;
			if (index > 1) {
				hCount = rs.getGroup(index - 2).countCrossTabs();
			} else {
				hCount = rs.countCrossTabs();
			}
			// new page: reset the positions of the horizontal components
			if (!ctx.lastPage && lastResetPage != ctx.currentPage) {
				for (int j = 0; j < hCount; j++) {
					if (index > 1) {
						rc = rs.getGroup(index - 2).findNthElement(j);
					} else {
						rc = rs.findNthElement(j);
					}
					rc.setCurrentY(0);
				}
			}
			lastResetPage = ctx.currentPage;
			int rowMaxY = 0;
			for (int j = 0; j < hCount; j++) {
				if (index > 1) {
					rc = rs.getGroup(index - 2).findNthElement(j);
				} else {
					rc = rs.findNthElement(j);
				}
				// Components already done, or overflowed before horizontalStartIndex, are not
				// drawn; on the last page their current y becomes the start position.
				if (rc.isChanged()) {
					if (ctx.lastPage) {
						columnStartPos = rc.getCurrentY();
					}
				} else if (rc instanceof CrossTabComponent && ((CrossTabComponent) rc).isOverflow() && horizontalStartIndex > j) {
					if (ctx.lastPage) {
						columnStartPos = rc.getCurrentY();
					}
				} else {
					if (!rc.isChanged() || ctx.lastPage) {
						// When the row number changes, this pass stops. If every earlier component
						// is done or overflowed, the next row is drawn by a recursive call
						// starting at this component.
						if (prev != null && rc.getRowNo() != prev.getRowNo()) {
							boolean allDone = true;
							for (int l = 0; l < j; l++) {
								ReportComponent other;
								if (index > 1) {
									other = rs.getGroup(index - 2).findNthElement(l);
								} else {
									other = rs.findNthElement(l);
								}
								if (!other.isChanged() && (!(other instanceof CrossTabComponent) || !((CrossTabComponent) other).isOverflow())) {
									allDone = false;
								}
							}
							if (allDone) {
								restart = true;
								restartIndex = j;
							}
							break;
						}
						// rowMaxY tracks the lowest current y seen so far in the row.
						if (prev != null && rc.getRowNo() == prev.getRowNo()) {
							rowMaxY = rowMaxY < prev.getCurrentY() ? prev.getCurrentY() : rowMaxY;
						} else {
							rowMaxY = 0;
						}
					}
					// Each component takes the top offset of the first one and draws against the
					// bottom limit; extent keeps the height it returns.
					int offset;
					if (index > 1) {
						offset = rs.getGroup(index - 2).findNthElement(0).getTopOffset();
					} else {
						offset = rs.findNthElement(0).getTopOffset();
					}
					rc.setTopOffset(offset);
					if (rc instanceof SubDataComponent) {
						SubDataComponent hc = (SubDataComponent) rc;
						if (hc.getSortKeys().size() > 0) {
							Vector values = new Vector();
							for (int l = 0; l < hc.getGroupBindings().size(); l++) {
								values.addElement(getValue(ctx, (String) hc.getGroupBindings().elementAt(l)));
							}
							extent = hc.drawPage(ctx, g2d, originX + yPos, canPrint, values, zoom, rypos, columnStartPos, rs.isSuppressed(), bottom);
						} else {
							extent = hc.drawPage(ctx, g2d, originX + yPos, canPrint, null, zoom, rypos, columnStartPos, rs.isSuppressed(), bottom);
						}
					} else if (rc instanceof CrossTabComponent) {
						CrossTabComponent ct = (CrossTabComponent) rc;
						if (ct.getColFields().size() > 0) {
							Vector values = new Vector();
							for (int l = 0; l < ct.getRowFields().size(); l++) {
								values.addElement(getValue(ctx, (String) ct.getRowFields().elementAt(l)));
							}
							extent = ct.drawPage(ctx, g2d, originX + yPos, canPrint, values, zoom, rypos, columnStartPos, rs.isSuppressed(), bottom);
						} else {
							extent = ct.drawPage(ctx, g2d, originX + yPos, canPrint, null, zoom, rypos, columnStartPos, rs.isSuppressed(), bottom);
						}
						// Overflow of any cross tab sets hasElements, which keeps the row for the
						// next page.
						hasElements = hasElements || ct.isOverflow();
					}
					if (index > 1) {
						prev = rs.getGroup(index - 2).findNthElement(j);
					} else {
						prev = rs.findNthElement(j);
					}
				}
			}
			// continue with the next row of horizontal components below the current one
			if (restart) {
				drawRow(ctx, g2d, rs, canPrint, zoom, rypos, prev.getCurrentY() > rowMaxY ? prev.getCurrentY() : rowMaxY, restartIndex);
			}
			// success turns false as soon as any horizontal component is not done.
			for (int j = 0; j < hCount; j++) {
				if (index > 1) {
					rc = rs.getGroup(index - 2).findNthElement(j);
				} else {
					rc = rs.findNthElement(j);
				}
				if (!rc.isChanged()) {
					success = false;
					break;
				}
			}
			// The band height grows to fit the components: the top offset of the first plus the
			// height of the last plus extent, never below the base height. Example: base 100, top
			// 10, height 50, extent 20 give 80, so the height becomes 100; a total of 130 above
			// the current height replaces it. Errors here leave the height unchanged.
			if (!restart) {
				try {
					int top;
					int height;
					if (index > 1) {
						top = rs.getGroup(index - 2).findNthElement(0).getTopOffset();
						height = rs.getGroup(index - 2).findNthElement(rs.getGroup(index - 2).countCrossTabs() - 1).getItemHeight();
						try {
							// When the next sub band is single-row in a suppressed section, or
							// there is none and the current last one is, the last component's
							// current y replaces its height and extent is dropped.
							if (rs.getGroup(index - 1).isSingleRow() && rs.isSuppressed()) {
								height = rs.getGroup(index - 2).findNthElement(rs.getGroup(index - 2).countCrossTabs() - 1).getCurrentY();
								extent = 0;
							}
						} catch (Exception ex) {
							if (rs.getGroupCount() == index - 1 && rs.getGroup(index - 2).isSingleRow() && rs.isSuppressed()) {
								height = rs.getGroup(index - 2).findNthElement(rs.getGroup(index - 2).countCrossTabs() - 1).getCurrentY();
								extent = 0;
							}
						}
					} else {
						top = rs.findNthElement(0).getTopOffset();
						height = rs.findNthElement(rs.countCrossTabs() - 1).getItemHeight();
						// rc holds the last component the done check looked at; when there is one,
						// its current y replaces the height and extent is dropped.
						if (rc != null) {
							height = rc.getCurrentY();
							extent = 0;
						}
						try {
							if (rs.getGroup(index - 1).isSingleRow() && rs.isSuppressed()) {
								height = rs.findNthElement(rs.countCrossTabs() - 1).getCurrentY();
								extent = 0;
							}
						} catch (Exception ex) {
						}
					}
					if (rs.getBaseHeight() > top + height + extent) {
						rs.setExtraHeight(rs.getBaseHeight());
						return success;
					}
					if (rs.getExtraHeight() < top + height + extent) {
						rs.setExtraHeight(top + height + extent);
					}
					return success;
				} catch (Exception ex) {
					return success;
				}
			}
			return success;
		}
		// Outside a suppressed section every horizontal component is drawn in place against the
		// bottom limit.
		int hCount;
		if (index > 1) {
			hCount = rs.getGroup(index - 2).countCrossTabs();
		} else {
			hCount = rs.countCrossTabs();
		}
		for (int j = 0; j < hCount; j++) {
			ReportComponent rc;
			if (index > 1) {
				rc = rs.getGroup(index - 2).findNthElement(j);
			} else {
				rc = rs.findNthElement(j);
			}
			if (rc instanceof SubDataComponent) {
				SubDataComponent hc = (SubDataComponent) rc;
				if (hc.getSortKeys().size() > 0) {
					Vector values = new Vector();
					for (int l = 0; l < hc.getGroupBindings().size(); l++) {
						values.addElement(getValue(ctx, (String) hc.getGroupBindings().elementAt(l)));
					}
					hc.drawPage(ctx, g2d, originX + yPos, canPrint, values, zoom, rypos, columnStartPos, rs.isSuppressed(), bottom);
				} else {
					hc.drawPage(ctx, g2d, originX + yPos, canPrint, null, zoom, rypos, columnStartPos, rs.isSuppressed(), bottom);
				}
			} else if (rc instanceof CrossTabComponent) {
				CrossTabComponent ct = (CrossTabComponent) rc;
				if (ct.getColFields().size() > 0) {
					Vector values = new Vector();
					for (int l = 0; l < ct.getRowFields().size(); l++) {
						values.addElement(getValue(ctx, (String) ct.getRowFields().elementAt(l)));
					}
					ct.drawPage(ctx, g2d, originX + yPos, canPrint, values, zoom, rypos, columnStartPos, rs.isSuppressed(), bottom);
				} else {
					ct.drawPage(ctx, g2d, originX + yPos, canPrint, null, zoom, rypos, columnStartPos, rs.isSuppressed(), bottom);
				}
				hasElements = hasElements || ct.isOverflow();
			}
		}
		return success;
	}

	/**
	 * Adds nothing to the parent class comparison.
	 */
	@Override
	public final boolean equals(ReportComponent component) {
		if (!super.equals(component))
			return false;
		return true;
	}
	
	/**
	 * Top of the page for this region, the origin drawPage set.
	 */
	@Override
	public final int getPageTop() {
		return originX;
	}

	// the page bottom is the area height; the region has no chained continuation
	@Override
	public final int getPageBottom() {
		return getItemHeight();
	}

	/**
	 * Left edge of the column being drawn.
	 */
	@Override
	public final int getOffsetLeft() {
		return currentX;
	}

	// Excel Export Supports

	public final int getCountForGroup(ReportContext ctx, String name) {
		// name may be a level number or a group header code or title, resolved by resolveIndex;
		// countSince then gives the pages since the group part began.
		int gIndex = resolveIndex(name);
		return countSince(ctx, gIndex);
	}

	// Number of pages spanned by the group part that contains the current page.
	public final int getLinesForGroup(ReportContext ctx, String name) {
		// The name is resolved the same way as in getCountForGroup.
		int gIndex = resolveIndex(name);
		return spanSince(ctx, gIndex);
	}

	// 1-based level of the group whose header band has this code or title, 0 when there is none
	public final int getGroupIndex(String name) {
		for (int i = 0; i < groupHeaders.size(); i++) {
			String code = ((GroupSorter) groupHeaders.elementAt(i)).getColumnName();
			if (code.equals(name) || name.equals(getSection(code).getTitle()))
				return i + 1;
		}
		return 0;
	}

	/**
	 * A numeric name is taken as the level itself; any other name is looked up by code or title,
	 * and an unknown one gives 0.
	 */
	public final int resolveIndex(String name) {
		int gIndex;
		try {
			gIndex = Integer.parseInt(name);
		} catch (Exception ex) {
			gIndex = getGroupIndex(name);
		}
		return gIndex;
	}

	/**
	 * Finds the first recorded page at or after the current one and returns the current page minus
	 * the entry before it. Example: list 0, 3, 7 at page 5 gives 5 - 3 = 2. Level 0, or no entry
	 * at or after the current page, gives 0.
	 */
	public final int countSince(ReportContext ctx, int nIndex) {
		int existing = 0;
		if (nIndex == 0) {
			return existing;
		}
		Vector vRow = excelLineItems[nIndex - 1];
		for (int curPoz = 0; curPoz < vRow.size(); curPoz++) {
			int pageNo = Integer.parseInt((String) vRow.elementAt(curPoz));
			if (ctx.currentPage <= pageNo) {
				int tmpNo = Integer.parseInt((String) vRow.elementAt(curPoz - 1));
				existing = ctx.currentPage - tmpNo;
				break;
			}
		}
		return existing;
	}

	/**
	 * Same search as countSince, but returns the distance between the two entries. Example: list
	 * 0, 3, 7 at page 5 gives 7 - 3 = 4.
	 */
	public final int spanSince(ReportContext ctx, int nIndex) {
		int existing = 0;
		if (nIndex == 0) {
			return existing;
		}
		Vector vRow = excelLineItems[nIndex - 1];
		for (int curPoz = 0; curPoz < vRow.size(); curPoz++) {
			int pageNo = Integer.parseInt((String) vRow.elementAt(curPoz));
			if (ctx.currentPage <= pageNo) {
				existing = pageNo - Integer.parseInt((String) vRow.elementAt(curPoz - 1));
				break;
			}
		}
		return existing;
	}
	
	// height of all visible group footers; the height of each one is kept in groupHeights
	public final int computeGroupHeights(ReportContext ctx) {
		// Only footers whose isLandscape is true and whose evaluated height is positive count, and
		// that height is also stored on the shared section. Example: GF1 at 15 and a hidden GF2
		// give 15, with groupHeights 15 and 0.
		int maxGroupHeight = 0;
		groupHeights = new int[groupHeaders.size()];
		for (int i = 1; i < groupHeaders.size() + 1; i++) {
			ReportSection temp = getSection("GF" + i);
			if (temp.isLandscape()) {
				ReportSection s = (ReportSection) temp.clone();
				ExpressionEvaluator.evaluateSection(ctx, this, s);		
				if (s.getExtraHeight() > 0) {
					int extraHeightNew = s.getExtraHeight();
					ReportSection footer = getSection("GF" + i);
					footer.setExtraHeight(extraHeightNew);
					groupHeights[i - 1] = extraHeightNew;
					maxGroupHeight += footer.getExtraHeight();
				} else {
					groupHeights[i - 1] = 0;
				}
			} else {
				groupHeights[i - 1] = 0;
			}
		}
		return maxGroupHeight;
	}

	/**
	 * Resets the changed flag of every element in the band's current sub band, so they draw fresh
	 * for the next row.
	 */
	public final void clearChanged(ReportSection band) {
		int index2 = band.getSubIndex();
		int count2;
		if (index2 > 1) {
			count2 = band.getGroup(index2 - 2).getElementCount();
		} else {
			count2 = band.getElementCount();
		}
		for (int k = 0; k < count2; k++) { 
			ReportComponent rc;
			if (index2 > 1) {
				rc = band.getGroup(index2 - 2).getElement(k);
			} else {
				rc = band.getElement(k);
			}
			rc.setChanged(false);
		}
	}

	// collect the horizontal bounds of all items for the exporters
	@Override
	public final int[] computeBounds(ReportContext context, int rightMargin, int pagePosX, int[] iArr) {
		// Appends x-range pairs for every item in each section and sub band, then lets each
		// element add its own. LINE items count only with the viewer's line-item export flag, and
		// CIRCLE items only for export type 26. Width 0 counts as 1.
		int[] bounds = iArr;
		int initialX = getLeft() + pagePosX;
		for (int index = 0; index < getSectionCount(); index++) {
			int tmpX = initialX;
			ReportSection section = getSection(index);
			int sectionCount = section.getGroupCount();
			// With several columns every section is repeated per column; elements get the column
			// offset, while items keep their own x.
			if (getColumns() > 1) {
				for (int currentOrder = 0; currentOrder < getColumns(); currentOrder++) {
					if (currentOrder > 0)
						tmpX += getItemWidth() / getColumns();
					for (int indexFlag = 0; indexFlag <= sectionCount; indexFlag++) {
						if (indexFlag == 0) {
							for (int indexItem = 0; indexItem < section.getItemCount(); indexItem++) {
								ReportItem item = section.getItem(indexItem);
								boolean lineFlag = !(item.getType().equals("LINE") && !context.viewer.excelExportLineItem);
								if (lineFlag) {
									// Outside type 26, a RECTANGLE with edge type 1 and a
									// thickness gives one pair; otherwise four pairs. Example: x
									// 10 and width 40 give 11-51, 10-50, 50-50, 11-51.
									if (context.exportType != 26 && item.getType().equals("RECTANGLE")) {
										if (item.getEdgeType() == 1 && item.getThickness() > 0) {
											int[] prevArr = bounds;
											// Each addition copies the array into a new one that
											// is two or eight entries longer.
											bounds = new int[prevArr.length + 2];
											System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
											bounds[prevArr.length] = item.getStartPoint().x;
											bounds[prevArr.length + 1] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
										} else {
											int[] prevArr = bounds;
											bounds = new int[prevArr.length + 8];
											System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
											bounds[prevArr.length] = item.getStartPoint().x + 1;
											bounds[prevArr.length + 1] = item.getStartPoint().x + 1 + (item.getWidth() == 0 ? 1 : item.getWidth());
											bounds[prevArr.length + 2] = item.getStartPoint().x;
											bounds[prevArr.length + 3] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
											bounds[prevArr.length + 4] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
											bounds[prevArr.length + 5] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
											bounds[prevArr.length + 6] = item.getStartPoint().x + 1;
											bounds[prevArr.length + 7] = item.getStartPoint().x + 1 + (item.getWidth() == 0 ? 1 : item.getWidth());
										}
									} else if (context.exportType == 26 || !item.getType().equals("CIRCLE")) {
										int[] prevArr = bounds;
										bounds = new int[prevArr.length + 2];
										System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
										bounds[prevArr.length] = item.getStartPoint().x;
										bounds[prevArr.length + 1] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
									}
								}
							}
							for (int elementIndex = 0; elementIndex < section.getElementCount(); elementIndex++) {
								bounds = section.getElement(elementIndex).computeBounds(context, rightMargin, tmpX - getLeft(), bounds);		
							}
						} else {
							BandSection bsTemp = section.getGroup(indexFlag - 1);
							for (int indexItem = 0; indexItem < bsTemp.getItemCount(); indexItem++) {
								ReportItem item = bsTemp.getItem(indexItem);
								boolean lineFlag = !(item.getType().equals("LINE") && !context.viewer.excelExportLineItem);
								if (lineFlag) {
									if (context.exportType != 26 && item.getType().equals("RECTANGLE")) {
										if (item.getEdgeType() == 1 && item.getThickness() > 0) {
											int[] prevArr = bounds;
											bounds = new int[prevArr.length + 2];
											System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
											bounds[prevArr.length] = item.getStartPoint().x;
											bounds[prevArr.length + 1] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
										} else {
											int[] prevArr = bounds;
											bounds = new int[prevArr.length + 8];
											System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
											bounds[prevArr.length] = item.getStartPoint().x + 1;
											bounds[prevArr.length + 1] = item.getStartPoint().x + 1 + (item.getWidth() == 0 ? 1 : item.getWidth());
											bounds[prevArr.length + 2] = item.getStartPoint().x;
											bounds[prevArr.length + 3] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
											bounds[prevArr.length + 4] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
											bounds[prevArr.length + 5] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
											bounds[prevArr.length + 6] = item.getStartPoint().x + 1;
											bounds[prevArr.length + 7] = item.getStartPoint().x + 1 + (item.getWidth() == 0 ? 1 : item.getWidth());
										}
									} else if (context.exportType == 26 || !item.getType().equals("CIRCLE")) {
										int[] prevArr = bounds;
										bounds = new int[prevArr.length + 2];
										System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
										bounds[prevArr.length] = item.getStartPoint().x;
										bounds[prevArr.length + 1] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
									}
								}
							}
							for (int elementIndex = 0; elementIndex < bsTemp.getElementCount(); elementIndex++) {
								bounds = bsTemp.getElement(elementIndex).computeBounds(context, rightMargin, tmpX - getLeft(), bounds);		
							}
						}
					}
				}
			} else {
				// With one column, elements get pagePosX unchanged.
				for (int indexFlag = 0; indexFlag <= sectionCount; indexFlag++) {
					if (indexFlag == 0) {
						for (int indexItem = 0; indexItem < section.getItemCount(); indexItem++) {
							ReportItem item = section.getItem(indexItem);
							boolean lineFlag = !(item.getType().equals("LINE") && !context.viewer.excelExportLineItem);
							if (lineFlag) {
								if (context.exportType != 26 && item.getType().equals("RECTANGLE")) {
									if (item.getEdgeType() == 1 && item.getThickness() > 0) {
										int[] prevArr = bounds;
										bounds = new int[prevArr.length + 2];
										System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
										bounds[prevArr.length] = item.getStartPoint().x;
										bounds[prevArr.length + 1] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
									} else {
										int[] prevArr = bounds;
										bounds = new int[prevArr.length + 8];
										System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
										bounds[prevArr.length] = item.getStartPoint().x + 1;
										bounds[prevArr.length + 1] = item.getStartPoint().x + 1 + (item.getWidth() == 0 ? 1 : item.getWidth());
										bounds[prevArr.length + 2] = item.getStartPoint().x;
										bounds[prevArr.length + 3] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
										bounds[prevArr.length + 4] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
										bounds[prevArr.length + 5] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
										bounds[prevArr.length + 6] = item.getStartPoint().x + 1;
										bounds[prevArr.length + 7] = item.getStartPoint().x + 1 + (item.getWidth() == 0 ? 1 : item.getWidth());
									}
								} else if (context.exportType == 26 || !item.getType().equals("CIRCLE")) {
									int[] prevArr = bounds;
									bounds = new int[prevArr.length + 2];
									System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
									bounds[prevArr.length] = item.getStartPoint().x;
									bounds[prevArr.length + 1] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
								}
							}
						}
						for (int elementIndex = 0; elementIndex < section.getElementCount(); elementIndex++) {
							bounds = section.getElement(elementIndex).computeBounds(context, rightMargin, pagePosX, bounds);		
						}
					} else {
						BandSection bsTemp = section.getGroup(indexFlag - 1);
						for (int indexItem = 0; indexItem < bsTemp.getItemCount(); indexItem++) {
							ReportItem item = bsTemp.getItem(indexItem);
							boolean lineFlag = !(item.getType().equals("LINE") && !context.viewer.excelExportLineItem);
							if (lineFlag) {
								if (context.exportType != 26 && item.getType().equals("RECTANGLE")) {
									if (item.getEdgeType() == 1 && item.getThickness() > 0) {
										int[] prevArr = bounds;
										bounds = new int[prevArr.length + 2];
										System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
										bounds[prevArr.length] = item.getStartPoint().x;
										bounds[prevArr.length + 1] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
									} else {
										int[] prevArr = bounds;
										bounds = new int[prevArr.length + 8];
										System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
										bounds[prevArr.length] = item.getStartPoint().x + 1;
										bounds[prevArr.length + 1] = item.getStartPoint().x + 1 + (item.getWidth() == 0 ? 1 : item.getWidth());
										bounds[prevArr.length + 2] = item.getStartPoint().x;
										bounds[prevArr.length + 3] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
										bounds[prevArr.length + 4] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
										bounds[prevArr.length + 5] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
										bounds[prevArr.length + 6] = item.getStartPoint().x + 1;
										bounds[prevArr.length + 7] = item.getStartPoint().x + 1 + (item.getWidth() == 0 ? 1 : item.getWidth());
									}
								} else if (context.exportType == 26 || !item.getType().equals("CIRCLE")) {
									int[] prevArr = bounds;
									bounds = new int[prevArr.length + 2];
									System.arraycopy(prevArr, 0, bounds, 0, prevArr.length);
									bounds[prevArr.length] = item.getStartPoint().x;
									bounds[prevArr.length + 1] = item.getStartPoint().x + (item.getWidth() == 0 ? 1 : item.getWidth());
								}
							}
						}
						for (int elementIndex = 0; elementIndex < bsTemp.getElementCount(); elementIndex++) {
							bounds = bsTemp.getElement(elementIndex).computeBounds(context, rightMargin, pagePosX, bounds);		
						}
					}
				}
			}
		}
		return bounds;	
	}
}
