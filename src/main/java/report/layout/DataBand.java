/*
 * Renders a chart band: raw data-tree rows are built once per preparation, narrowed to the section
 * matching the current break values, turned into String arrays and loaded into a shared ChartItem
 * painter that draws the chart. prepare (or prepareTree) must run before drawPage or drawOverlay,
 * because filterRows reads treeRows. The drawing methods store the narrowed rows in resolvedRows,
 * and the getValue overloads answer item lookups from them. For most export targets the chart and
 * its overlay items are drawn into an off-screen white image, which is then handed to that
 * target's own drawImageItem or writeChart call. Column positions from columnIndex are one-based
 * because element 0 of every row holds a type tag such as "DA", "GF" or "BND".
 */
package report.layout;

import app.expr.Evaluator;
import app.expr.ExprParser;
import app.style.ExtendedGraphics;
import canvas.CanvasGraphics;
import chart3.ChartItem;
import export2.CsvGraphics;
import docx.DocxPage;
import pagebreak.PageBreakGraphics;
import pdf.PdfGraphics;
import report.html.ExpressionEvaluator;
import report.html.ImageLoader;
import report.section.ReportContext;
import rtf.RtfCanvas;
import xlsx.XlsxGraphics;

import com.quadebex.export.pptx.PptxGraphics;
import com.quadebex.viewer.report.export.urf.UrfGraphics;
import com.quadebex.viewer.report.repository.item.ReportItem;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

//------------------ class DataBand -------------------------------------------------------------
public class DataBand extends ReportComponent {

    /**
     * Shared across every page; drawPage and drawOverlay reload its rows on each call, and
     * drawPage also makes this band its handler.
     */
    protected ChartItem painter;
    /**
     * Overlay report items drawn on top of the chart; after the first drawPage call, their
     * contents are replaced with fresh clones from copies on each call.
     */
    protected Vector items;
    private Vector columnHeaders;
    /**
     * Column names; filterRows compares the kth name's column with the kth break value.
     */
    private Vector fieldIndexes;
    /**
     * Column that supplies the category of each chart row; the chart is only loaded with rows when
     * this and valueFields are both non-null.
     */
    protected String groupField;
    /**
     * More than one entry produces series rows with a header; exactly one produces the five-slot
     * rows built in buildRows.
     */
    protected String [] valueFields;
    protected String imageField;
    protected String labelField;
    /**
     * Series names passed to loadRowsWithHeader when more than one value field exists.
     */
    protected String [] seriesFields;
    /**
     * When non-empty, buildRows puts this column in slot 2 and moves the value to slot 4.
     */
    protected String sortKey;
    /**
     * Passed to writeChart, and when true it also makes the band register an interactive hotspot.
     */
    private boolean filled;
    private String titleText;
    private Hashtable properties;
    /**
     * Passed as the export identifier to each writeChart call.
     */
    private String exportKey;

    /**
     * Set only by prepareTree; filterRows reads it.
     */
    private Vector treeRows;                    // Raw rows of this band
    /**
     * Set by drawPage and drawOverlay; getValue reads it, and it stays null until the first draw.
     */
    private Vector resolvedRows;                // Filtered rows for current page

    // ReportItem clone listesi (per-page)
    public Vector copies = new Vector();


    /**
     * Only the painter is set; every other field stays null.
     */
    public DataBand(ChartItem painter) {
        this.painter = painter;
    }



    /**
     * The vectors, arrays and table are stored by reference, so later changes by the caller are
     * seen by this band.
     */
    public DataBand(String key,String title, int l, int t, int w, int h,int i,String hint, Vector columnHeaders,
                    Vector fieldIndexes, String groupField, String imageField,String labelField, String[] valueFields,
                    String[] seriesFields, ChartItem painter, Vector items,
                    boolean filled, String titleText, Hashtable properties, String exportKey) {
        // The hint passed here later selects the data table used by columnIndex and prepareTree.
        super(key,title, l, t, w, h,i,hint);
        this.columnHeaders = columnHeaders;
        this.fieldIndexes  = fieldIndexes;
        this.groupField    = groupField;
        this.imageField    = imageField;
        this.labelField    = labelField;
        this.valueFields   = valueFields;
        this.seriesFields  = seriesFields;
        this.painter       = painter;
        this.items         = items;
        this.filled        = filled;
        this.titleText     = titleText;
        this.properties    = properties;
        this.exportKey     = exportKey;
    }

    public final ChartItem getPainter()    { return painter; }
    public final String   getGroupField()  { return groupField; }
    /**
     * A non-empty key changes the single-value row layout built by buildRows.
     */
    public final void setSortKey(String sort_key){ sortKey=sort_key; }
    public final String[] getValueFields() { return valueFields; }
    public final String   getImageField()  { return imageField; }
    public final Vector   getColumnHeaders() { return columnHeaders; }
    public final Vector   getFieldIndexes()  { return fieldIndexes; }
    public final boolean  isFilled() { return filled; }


    /**
     * Builds the raw rows of this band (DA, GF, BND rows).
     */
    public final void prepareTree(ReportContext context) {
        // Each call replaces treeRows with a newly built tree for this band's key, hint and break
        // fields.
        DataConnector dc = new DataConnector();
        treeRows = dc.buildTree(getKey(), context, this, getHint(), fieldIndexes);
    }

    /**
     * Returns the non-BND rows of the first BND section whose values match breakValues.
     * A null breakValues returns a copy of all rows; an empty one returns no rows.
     */
    public final Vector filterRows(ReportContext context, Vector breakValues) {
        // An empty breakValues skips both branches, so this empty vector is returned.
        Vector filteredRows = new Vector();
        boolean dataBand = false;

        if (breakValues == null) {
            // Shallow copy: a new vector holding the same row objects, BND rows included, unlike
            // the matched path below.
            filteredRows = (Vector) treeRows.clone();
        } else if (breakValues.size() != 0) {
            // Each BND row opens a section; once a section matches, rows are collected until the
            // next BND row.
            for (int i = 0; i < treeRows.size(); i++) {
                Vector row = (Vector) treeRows.elementAt(i);
                if (((String) row.elementAt(0)).equals("BND")) {
                    if (dataBand == false) {
                        // From the BND row, skip forward past rows with at most one element (only
                        // the type tag) to reach the first row carrying column values.
                        int totSize = i;

                        try {
                            while (((Vector) treeRows.elementAt(totSize)).size() <= 1)
                                totSize++;
                        } catch (Exception e) {
                            // Running past the end throws, and whatever has been collected so far
                            // is returned.
                            return filteredRows;
                        }

                        Vector tot = (Vector) treeRows.elementAt(totSize);
                        boolean isEqual = true;

                        // Every break value must match; colIdx is one-based, so it lines up with
                        // row positions after the tag. A column that is not found gives 0, which
                        // compares the value with the tag itself.
                        for (int k = 0; k < breakValues.size(); k++) {
                            String breakValue = (String) breakValues.elementAt(k);
                            int colIdx = columnIndex(context, (String) this.fieldIndexes.elementAt(k));
                            // Example: breakValues ["A"] and Region at table index 0 give colIdx
                            // 1. A section whose first value row is ["GF","B",...] does not match,
                            // so scanning continues; the next section starting ["GF","A",...]
                            // matches.
                            if (!breakValue.equals((String) tot.elementAt(colIdx))) {
                                isEqual = false;
                            }
                        }
                        // Sections that do not match leave dataBand false, so the next BND row
                        // tests its own section.
                        if (isEqual) dataBand = true;
                    } else {
                        // The first BND row after a matching section ends the scan, so only that
                        // one section's rows are returned.
                        return filteredRows;
                    }
                }

                // BND rows are never returned; GF and DA rows of the matching section are.
                if ((dataBand == true) && !((String) row.elementAt(0)).equals("BND")) {
                    filteredRows.addElement(row);
                }
            }
        }

        return filteredRows;
    }

    /**
     * Builds the String[] rows passed to the chart from the DA rows.
     */
    public final Vector buildRows(ReportContext context, Vector dataRows) {
        Vector r = new Vector();
        int i = 0;

        // Empty input returns before any column lookups.
        if (dataRows.size() < 1) return (r);

        // Missing columns yield 0, so those slots would read the row's type tag.
        int groupFieldIndex = columnIndex(context, groupField);
        int valueFieldsSize = valueFields.length;

        int[] valueFieldsIndex = new int[valueFieldsSize];
        for (int l = 0; l < valueFieldsSize; l++) {
            valueFieldsIndex[l] = columnIndex(context, valueFields[l]);
        }
        int imageFieldIndex = -1;
        if (imageField != null && !imageField.equals("")) {
            imageFieldIndex = columnIndex(context, imageField);
        }
        int labelFieldIndex = -1;
        if (labelField != null && !labelField.equals("")) {
            labelFieldIndex = columnIndex(context, labelField);
        }

        int sortFieldIndex = -1;
        if (sortKey != null && !sortKey.equals(""))
            sortFieldIndex = columnIndex(context, sortKey);

        while (i < dataRows.size()) {
            Vector row = (Vector) dataRows.elementAt(i);
            // Only DA rows become chart rows; GF and other rows are skipped.
            if (((String) row.elementAt(0)).equals("DA")) {
                // Example: valueFields {Sales, Cost} turns a row into {"East","100","80"}, with
                // the group first and then each value in field order.
                if (valueFieldsSize > 1) {
                    String[] value = new String[valueFieldsSize + 1];
                    int index = 1;
                    value[0] = (String) row.elementAt(groupFieldIndex);
                    for (int k = 0; k < valueFieldsSize; k++)
                        value[index++] = (String) row.elementAt(valueFieldsIndex[k]);
                    r.addElement(value);
                } else {
                    // Discards any rows already built and returns a fresh empty vector.
                    if ((imageFieldIndex == -1) && (valueFieldsSize == 0))
                        return (new Vector());
                    // Without a sort key the slots are group, image, value, label, ""; with one
                    // they are group, image, sort, label, value. Example: {"East","","100","",""}
                    // versus {"East","","3","","100"}.
                    String[] value = new String[5];

                    if (sortFieldIndex == -1) {
                        value[0] = (String) row.elementAt(groupFieldIndex);
                        value[1] = (imageFieldIndex == -1) ? "" :
                                (String) row.elementAt(imageFieldIndex);
                        value[2] = (String) row.elementAt(valueFieldsIndex[0]);
                        value[3] = (labelFieldIndex == -1) ? "" : (String) row.elementAt(labelFieldIndex);
                        value[4] = "";
                    } else {
                        value[0] = (String) row.elementAt(groupFieldIndex);
                        value[1] = (imageFieldIndex == -1) ? "" : (String) row.elementAt(imageFieldIndex);
                        value[2] = (sortFieldIndex == -1) ? "" : (String) row.elementAt(sortFieldIndex);
                        value[3] = (labelFieldIndex == -1) ? "" : (String) row.elementAt(labelFieldIndex);
                        value[4] = (String) row.elementAt(valueFieldsIndex[0]);
                    }
                    r.addElement(value);
                }
            }
            i++;
        }

        return (r);
    }

    /**
     * Resolves the name in the data table picked by this band's hint and adds one to skip the
     * row's type tag. Any exception yields 0, which callers treat as "no column".
     */
    public final int columnIndex(ReportContext context, String columnName) {
        try {
            int columnIndex = context.getDataTable(getHint()).getColumnIndex(columnName);
            return (columnIndex+1);
        } catch (Exception e) {
            return (0);
        }
    }

    /**
     * Lookup order: image tags are delegated to the named component or evaluated as an expression;
     * then aggregate, cross-tab and macro tags; otherwise resolvedRows is searched for the row
     * matching groupValue (and labelValue and imageValue where used). Any exception returns "".
     */
    public final String getValue(ReportContext context, String name, String groupValue,
                                 String imageValue, String labelValue) {
        String value = "";

        try {
            if (isImageTag(name)) {
                // The first three characters of the tag are dropped to get the component name.
                ReportComponent re = context.findComponent(name.substring(3));
                // A tag naming this band itself, or a component of none of the listed types, falls
                // through to the column handling below.
                boolean imageComp = (this == re) ? false : true;
                if (imageComp) {
                    if (re instanceof DataComponent)
                        return (((DataComponent)re).getValue(context, name));
                    else if (re instanceof ReportBand)
                        return (((ReportBand)re).getValue(context, name));
                    else if (re instanceof CrossTabComponent)
                        return (((CrossTabComponent)re).getValue(context, name));
                    else if (re instanceof ReportPage)
                        return (((ReportPage)re).getValue(context, name));
                    else if (re instanceof ReportColumn)
                        return (((ReportColumn)re).getValue(context, name));

                }
                String columnName = context.getColumnName(name.substring(3));
                // When the column is not in this band's table, the context text is returned unless
                // evaluating the column name as an expression changes the string. Example:
                // "Sales*2" evaluating to "200" returns "200"; an unchanged result returns the
                // text.
                if ((columnIndex(context, columnName) == 0) && !isAggregateTag(name) && !isCrossTabTag(name)) {
                    value = context.getText(name.substring(3));
                    name = Evaluator.evaluate(context, this, ExprParser.parse(columnName));
                    if (columnName.equals(name) == false)
                        value = name;
                    return (value);
                } else
                    name = columnName;
            }

            if (isAggregateTag(name)) {
                value = context.getParameters().getValue(name.substring(3));
            } else if (isCrossTabTag(name)) {
                value = viewer.commonProperties.getProperty(name.substring(4));
            } else if (isMacroTag(name)) {
                // Splits at the first "]": the text from the fourth character up to it is the
                // first argument, and the rest after it is the second.
                int leftParenIndex = name.indexOf("]");
                DataConnector dc = new DataConnector();
                value = dc.getMetaValue(context, name.substring(3, leftParenIndex),
                                               name.substring(leftParenIndex + 1)).toString();
            } else {
                // No draw has run yet, so there are no rows to search.
                if (resolvedRows == null) return ("");
                String groupField = getGroupField();
                String imageField = getImageField();
                // An empty valueFields array throws here, which is caught and returns "".
                String valueField = getValueFields()[0];
                int groupFieldIndex = columnIndex(context, groupField);
                int valueFieldIndex = columnIndex(context, valueField);
                if (imageField == null || imageField.equals("")) {
                    // Rows with several values are matched on the group value alone; the first
                    // match wins.
                    if (getValueFields().length > 1) {
                        for (int j = 0; j < resolvedRows.size(); j++) {
                            Vector row = (Vector) resolvedRows.elementAt(j);
                            String rowGroupValue = (String) row.elementAt(groupFieldIndex);
                            if (groupValue.equals(rowGroupValue)) {
                                int fieldIndex = columnIndex(context, name);
                                return (fieldIndex == 0 ? "" : (String) row.elementAt(fieldIndex));
                            }
                        }
                        return (value);
                    } else {
                        // Single-value rows must match both the group value and the value column
                        // against labelValue.
                        for (int j = 0; j < resolvedRows.size(); j++) {
                            Vector row = (Vector) resolvedRows.elementAt(j);
                            String rowGroupValue = (String) row.elementAt(groupFieldIndex);
                            String rowValueValue = (String) row.elementAt(valueFieldIndex);
                            if (groupValue.equals(rowGroupValue) && labelValue.equals(rowValueValue)) {
                                int fieldIndex = columnIndex(context, name);
                                return (fieldIndex == 0 ? "" : (String) row.elementAt(fieldIndex));
                            }
                        }
                        return (value);
                    }
                } else {
                    // With an image field, group, image and value columns must all match; no match
                    // falls through to the empty value.
                    int imageFieldIndex = columnIndex(context, imageField);
                    for (int j = 0; j < resolvedRows.size(); j++) {
                        Vector row = (Vector) resolvedRows.elementAt(j);
                        String rowGroupValue = (String) row.elementAt(groupFieldIndex);
                        String rowImageValue = (String) row.elementAt(imageFieldIndex);
                        String rowValueValue = (String) row.elementAt(valueFieldIndex);
                        if (groupValue.equals(rowGroupValue) && imageValue.equals(rowImageValue)
                            && labelValue.equals(rowValueValue)) {
                            int fieldIndex = columnIndex(context, name);
                            return (fieldIndex == 0 ? "" : (String) row.elementAt(fieldIndex));
                        }
                    }
                }
            }
        } catch (Exception e) {
            return ("");
        }

        return (value);
    }

    /**
     * Same tag handling as the five-argument overload, but plain column names read from the first
     * DA row of resolvedRows, whatever its group. A null resolvedRows or no DA row throws, and the
     * exception returns "".
     */
    public final String getValue(ReportContext context, String name) {
        String value = "";

        try {
            if (isImageTag(name)) {
                ReportComponent re = context.findComponent(name.substring(3));
                boolean imageComp = (this == re) ? false : true;
                if (imageComp) {
                    if (re instanceof DataComponent)
                        return (((DataComponent)re).getValue(context, name));
                    else if (re instanceof ReportBand)
                        return (((ReportBand)re).getValue(context, name));
                    else if (re instanceof CrossTabComponent)
                        return (((CrossTabComponent)re).getValue(context, name));
                    else if (re instanceof ReportPage)
                        return (((ReportPage)re).getValue(context, name));
                    else if (re instanceof ReportColumn)
                        return (((ReportColumn)re).getValue(context, name));
                }
                String columnName = context.getColumnName(name.substring(3));
                if ((columnIndex(context, columnName) == 0) && !isAggregateTag(name) && !isCrossTabTag(name)) {
                    value = context.getText(name.substring(3));
                    name = Evaluator.evaluate(context, this, ExprParser.parse(columnName));
                    if (columnName.equals(name) == false)
                        value = name;

                    return (value);
                } else
                    name = columnName;
            }

            if (isAggregateTag(name)) {
                value = context.getParameters().getValue(name.substring(3));
            } else if (isCrossTabTag(name)) {
                value = viewer.commonProperties.getProperty(name.substring(4));
            } else if (isMacroTag(name)) {
                int leftParenIndex = name.indexOf("]");
                DataConnector dc = new DataConnector();
                value = dc.getMetaValue(context, name.substring(3, leftParenIndex),
                                               name.substring(leftParenIndex + 1)).toString();
            } else {
                int i = 0;
                // type of the first row; not re-read while searching for the DA row
                String type = (String) ((Vector)resolvedRows.elementAt(i)).elementAt(0);

                while (!((String) ((Vector) resolvedRows.elementAt(i)).elementAt(0)).equals("DA")) {
                    if (type.length() > 2 && type.substring(0, 2).equals("GF"))
                        i++;
                    else
                        i++;
                }

                Vector row = (Vector) resolvedRows.elementAt(i);
                int fieldIndex = columnIndex(context, name);
                return (fieldIndex == 0 ? "" : (String) row.elementAt(fieldIndex));
            }
        } catch (Exception e) {
            return ("");
        }

        return (value);
    }

    /**
     * Adds the parent's horizontal offset for the three container types; example: left 20 inside a
     * parent offset 100 gives 120.
     */
    public final int getAbsoluteLeft() {
        if(getParent() instanceof DataComponent)
            return (getLeft() + ((DataComponent) getParent()).getOffsetLeft());
        else if(getParent() instanceof DataComponent2)
            return (getLeft() + ((DataComponent2) getParent()).getOffsetLeft());
        else if(getParent() instanceof CrossTabComponent)
            return (getLeft() + ((CrossTabComponent) getParent()).getOffsetLeft());
        return (getLeft());
    }

    @Override
    public final void prepare(ReportContext context) {
        // Framework preparation therefore rebuilds treeRows each time.
        prepareTree(context);
    }

    public final void drawPage(ReportContext context, Graphics g, double zoom, int x, int y, Vector breakValues, boolean pagination) {
        // The caller's zoom is kept for ExtendedGraphics scaling, because zoom itself may be
        // raised below for image resolution.
        double preZoom = zoom;
        // These targets get a chart image rendered at three times scale.
        if((viewer.isExportChartImage && g instanceof ExtendedGraphics)||g instanceof RtfCanvas || g instanceof DocxPage)
            zoom = 3;
        Image dbImage = null;

        // CSV output draws nothing for a chart band.
        if((g instanceof CsvGraphics))
            return;
        if (painter != null)
            painter.setViewer(viewer);
        // These targets, the URF one only when the context's export type is 18, render into an
        // off-screen image at zoom 2.
        if((g instanceof PdfGraphics)||(g instanceof XlsxGraphics)||((context.exportType ==18)&&(g instanceof UrfGraphics))){
        	if((g instanceof PdfGraphics)||(g instanceof XlsxGraphics)||(g instanceof UrfGraphics))
                zoom = 2;
        	else zoom=3;
            // The image is one unit larger than the item in each direction before scaling;
            // example: a 200x100 item at zoom 2 gives 402x202 pixels.
            dbImage = new BufferedImage((int)((getItemWidth() + 1) * zoom), (int)((getItemHeight() + 1) * zoom),BufferedImage.TYPE_INT_RGB);
        	
        	Graphics dbImage_g = dbImage.getGraphics();
        	dbImage_g.setColor(Color.white);
            if((context.exportType ==18)&&(g instanceof UrfGraphics)){
                dbImage_g.fillRect(0, 0,(int)((getItemWidth() + 1) * zoom), (int)((getItemHeight() + 1) * zoom));
            }else{
                dbImage_g.fillRect(0, 0,(int)(getItemWidth()* zoom), (int)(getItemHeight()* zoom));
        	}
        }else{
        	 // The other image-based targets use the current zoom and paint the whole image white;
        	 // ExtendedGraphics also receives the caller's zoom.
        	 if((viewer.isExportChartImage && g instanceof ExtendedGraphics)||g instanceof CanvasGraphics || g instanceof PageBreakGraphics || g instanceof PptxGraphics || g instanceof RtfCanvas || g instanceof DocxPage) {
        		 if((g instanceof ExtendedGraphics))
        			((ExtendedGraphics)g).setZoom(preZoom);
        		 dbImage = new BufferedImage((int)((getItemWidth() + 1) * zoom), (int)((getItemHeight() + 1) * zoom),BufferedImage.TYPE_INT_RGB);
                 Graphics dbImage_g = dbImage.getGraphics();
                 dbImage_g.setColor(Color.white);
                 dbImage_g.fillRect(0, 0,(int)((getItemWidth() + 1) * zoom), (int)((getItemHeight() + 1) * zoom));
        	}
        }
        // page clone objelerini oluştur
        if(copies.size() == 0) {
            // The first call snapshots clones of the items; later calls refill items with clones
            // of that snapshot, so each page's evaluation starts from the same unevaluated state.
            for (int i = 0; i < items.size(); i++) {
                ReportItem ri = ((ReportItem) items.elementAt(i));
                copies.addElement(ri.clone());
    
            }
        } else {
            items.removeAllElements();
            for (int i = 0; i < copies.size(); i++) {
                ReportItem ri = ((ReportItem) copies.elementAt(i));
                items.addElement(ri.clone());
            }

        }
        // This runs before resolvedRows is reset below, so getValue lookups made during evaluation
        // read the rows left by the previous draw call, and "" on the first call.
        for (int i = 0; i < items.size(); i++)
            ExpressionEvaluator.evaluateItem(context, this, (ReportItem) items.elementAt(i));

        // Stored so the painter and getValue see this page's section.
        resolvedRows = filterRows(context, breakValues);
        Vector rows = buildRows(context, resolvedRows);

        painter.setHandler((ReportPage) this);

        // The chart origin in zoomed pixels; example: x 10, absolute left 50 and zoom 2 give 120.
        // The vertical position uses getOrder, not getTop.
        int chartX = (int)((x + getAbsoluteLeft())*zoom);
        int chartY = (int)((y + getOrder())*zoom);

        // Without both a group field and value fields, the painter is given null data and drawn
        // directly onto g.
        if ((groupField != null) && (valueFields != null)) {
            // Loader choice follows buildRows' layouts: several values use series headers, a label
            // field uses the sized rows, and otherwise plain rows are used.
            if (valueFields.length > 1)
                painter.loadRowsWithHeader(rows, seriesFields);
            else if (this.labelField != null && !this.labelField.equals(""))
                painter.loadRowsWithSizes(rows);
            else
                painter.loadRows(rows);
            // For every target listed here, the block above created dbImage, so the chart is drawn
            // at its origin.
            if((g instanceof PdfGraphics)||(g instanceof XlsxGraphics)||((viewer.isExportChartImage&&g instanceof ExtendedGraphics))||(g instanceof CanvasGraphics)||(g instanceof PageBreakGraphics)||(g instanceof PptxGraphics) || g instanceof RtfCanvas || g instanceof DocxPage ||(( context.exportType == 18) && g instanceof UrfGraphics)){
                painter.draw(dbImage.getGraphics(), 0,0, zoom);
            }else   {
                  // URF output for other export types writes a clone of the chart, loaded with the
                  // rows, at unzoomed page coordinates; the chart is closed by the endChart call
                  // in the URF branch at the end.
                  if((g instanceof UrfGraphics)){
                      UrfGraphics chartG=(UrfGraphics)g;
                      
                      ChartItem cloneChart=(ChartItem)painter.clone();
                      if (valueFields != null) {
                         if (valueFields.length > 1)
                               cloneChart.loadRowsWithHeader(rows, seriesFields);
                         else      
                               cloneChart.loadRows(rows);
                      }
                           
                              
                     chartG.writeChart(getKey(),getAbsoluteLeft()+x, getOrder()+y, getItemWidth(), getItemHeight(), filled, titleText, "", exportKey, cloneChart);
                  }
                  else
                      painter.draw(g, chartX, chartY,zoom);
            }

            // In the interactive viewer, a clone of the band and its zoomed box bounds are
            // appended to two parallel vectors, shifted by the hotspot offsets.
            if (viewer.interactive &&
                (painter.isShowGrid() || painter.isShowValues() || isFilled())) {
                viewer.hotspots.components.addElement((ReportPage) clone());
                viewer.hotspots.bounds.addElement(new Rectangle(chartX + viewer.hotspots.offsetX,
                    chartY + viewer.hotspots.offsetY, (int) (painter.getBoxWidth()*zoom), (int) (painter.getBoxHeight()*zoom)));
            }
        } else {
            painter.setData(null, null, null,(String[][][])null);
            painter.draw(g, chartX, chartY,zoom);
        }

        // From here x and y are unzoomed page coordinates, the units the export targets expect for
        // drawImageItem.
        x = getAbsoluteLeft()+x;
        y = getOrder()+y;

        // Items go into the off-screen image at its origin for the image-based targets, and
        // otherwise onto g at the page position.
        for (int i = 0; i < items.size(); i++) {
            ReportItem ri = (ReportItem) items.elementAt(i);
            if((g instanceof PdfGraphics)||(g instanceof XlsxGraphics)||((viewer.isExportChartImage&&g instanceof ExtendedGraphics))||(g instanceof CanvasGraphics)||(g instanceof PageBreakGraphics)||(g instanceof PptxGraphics)||(g instanceof RtfCanvas)||(g instanceof DocxPage)||(( context.exportType == 18) && g instanceof UrfGraphics))
                ri.drawAtPrint((java.awt.Graphics2D)dbImage.getGraphics(), 0,0, zoom);
            else
                 ri.drawAtPrint((java.awt.Graphics2D)g, x, y, zoom);
        }
        // A hidden painter's image is passed through ImageLoader.withBackground with white before
        // export.
        if (painter.isHidden() && dbImage!=null)
            dbImage = ImageLoader.withBackground((BufferedImage) dbImage, Color.white);
        
        if(g instanceof PdfGraphics){

            PdfGraphics pdfG=(PdfGraphics)g;

            // Per-item state on the target is cleared so the image is not written with settings
            // left by an earlier item.
            pdfG.setItemBackground((java.awt.Color)null);
            pdfG.setFont(null);
            pdfG.setHorizontalAlignment(0);
            pdfG.setVerticalAlignment(0);
            pdfG.setItemType("Image");
            pdfG.setLink(null);
            pdfG.setAttributes((Hashtable)null);
            // Placed at the unzoomed position and item size, so the larger zoomed image is fitted
            // into the item's box.
            pdfG.drawImageItem(x,y,getItemWidth(),getItemHeight(),dbImage);
        }else if(g instanceof XlsxGraphics){

            XlsxGraphics xlsxG=(XlsxGraphics)g;

            xlsxG.setItemBackground((java.awt.Color)null);
            xlsxG.setFont(null);
            xlsxG.setHorizontalAlignment(0);
            xlsxG.setVerticalAlignment(0);
            xlsxG.setItemType("Image");
            xlsxG.setLink(null);
            xlsxG.setAttributes((Hashtable)null);
            // Same state reset and placement as the PDF path.
            xlsxG.drawImageItem(x,y,getItemWidth(),getItemHeight(),dbImage);
            
        }else if((g instanceof CanvasGraphics)){

            ((CanvasGraphics)g).drawImageItem(x,y,getItemWidth(),getItemHeight(),dbImage,0);
            
        }else if((g instanceof PageBreakGraphics)){

            ((PageBreakGraphics)g).drawImageItem(x,y,getItemWidth(),getItemHeight(),dbImage,0);
            
        }else if((g instanceof PptxGraphics)){

            ((PptxGraphics)g).drawImageItem(x,y,getItemWidth(),getItemHeight(),dbImage,0);
        }else if((g instanceof DocxPage)){
            ((DocxPage)g).drawImageItem(x,y,getItemWidth(),getItemHeight(),dbImage,0,false);
        }
        else if((g instanceof RtfCanvas)){
            ((RtfCanvas)g).drawImageItem(x,y,getItemWidth(),getItemHeight(),dbImage);
        }
       
        else if((viewer.isExportChartImage&&g instanceof ExtendedGraphics)){
        	ExtendedGraphics tg=(ExtendedGraphics)g;
        	// Drawing in unscaled units under a preZoom scale matches the caller's zoom; scaling
        	// by the reciprocal afterwards restores the transform, for example 1.5 then 1/1.5.
        	tg.scale(preZoom, preZoom);
        	tg.drawImage(dbImage, x, y,getItemWidth(),getItemHeight(),null,null);
        	tg.scale(1/preZoom, 1/preZoom);
        }
        else if((g instanceof UrfGraphics)){
        	UrfGraphics chartG=(UrfGraphics)g;
        	// Export type 18 without image export writes the chart clone together with the
        	// rendered image, then draws the items into the chart writer and closes the chart.
        	if(context.exportType == 18){
              if(!viewer.isExportChartImage){
                  ChartItem cloneChart=(ChartItem)painter.clone();
                  if (valueFields != null) {
                     if (valueFields.length > 1)
                           cloneChart.loadRowsWithHeader(rows, seriesFields);
                     else      
                           cloneChart.loadRows(rows);
                  }
                  chartG.writeChart(getKey(),x, y, getItemWidth(), getItemHeight(), filled, titleText, "", exportKey, cloneChart,dbImage);		  
                       
              
              chartG.setViewer(viewer);
            
              for (int i = 0; i < items.size(); i++) {
                  ReportItem ri = (ReportItem) items.elementAt(i);
                  // The items have already been drawn into dbImage above; here they are also
                  // written to the chart writer at 0,0.
                  ri.drawAtPrint(chartG, 0, 0, zoom);
              }
              chartG.endChart();}
              else if(viewer.isExportChartImage)
                  chartG.writeChart(getKey(),x, y, getItemWidth(), getItemHeight(), filled, titleText, "", exportKey,dbImage);
            }
            else{
                // Closes the chart opened by the writeChart call made earlier for other export
                // types.
                chartG.endChart();
            }
        }

    }
    /**
     * Draws the chart to the left of x, offset by order plus width; example: x 500, order 20,
     * width 200 and zoom 1 give chartX 280. Items are cloned and evaluated after resolvedRows is
     * set, so the stored items stay unchanged.
     */
    public final void drawOverlay(ReportContext context, Graphics g, double zoom, int x, int y, Vector breakValues, boolean pagination) {
        resolvedRows = filterRows(context, breakValues);
        Vector rows = buildRows(context, resolvedRows);

        int chartX = (int)(((x - getOrder()) - getItemWidth()) * zoom);
        int chartY = (int)((y + getTop()) * zoom);

        if ((groupField != null) && (valueFields != null)) {
            if (valueFields.length > 1)
                painter.loadRowsWithHeader(rows, seriesFields);
            else
                painter.loadRows(rows);

            painter.draw(g, chartX, chartY, zoom);
        }

        x = (x - getOrder()) - getItemWidth();
        y = y + getTop();

        for (int i = 0; i < items.size(); i++) {
            ReportItem ri = (ReportItem) (((ReportItem) items.elementAt(i)).clone());
            ExpressionEvaluator.evaluateItem(context, this, ri);
            ri.drawAtPrint((java.awt.Graphics2D)g, x, y, zoom);
        }
    }

    @Override
    public final ReportItem createItem(String id) {
        ReportItem ri = null;

        for (int i = 0, k = items.size(); i < k; i++) {
            ReportItem item = (ReportItem) items.elementAt(i);
            if (item.getId().equalsIgnoreCase(id)) {
                ri = item;
                break;
            }
        }
        return (ri);
    }

    @Override
    public final void collectItems(Vector v) {
        // Adds this band's hint to v, not its items.
        addHintTo(v);
    }

    @Override
    public final int[] computeBounds(ReportContext context, int pageWidth, int columnOffset, int[] arr) {
        columnOffset = columnOffset + getAbsoluteLeft();
        int [] bounds = new int[arr.length + 2];
        System.arraycopy(arr, 0, bounds, 0, arr.length);
        bounds[arr.length] = columnOffset;
        bounds[arr.length + 1] = columnOffset + getItemWidth();
        return (bounds);
    }
}
