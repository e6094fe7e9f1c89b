/*
 * Parses a report form with a DOM parser and walks the root's child elements in document order:
 * pageSetup, dataSource, arg, script and section. The top-level sections are collected and wrapped
 * in a "BC" ReportColumn sized to the page, which becomes the context's renderer. The context and
 * order fields are reset by each build and shared by the recursive section, component and item
 * readers. Items take their default font from the context's page setup, so a pageSetup element
 * that follows the sections does not supply those defaults. Small static helpers read attributes
 * with fallbacks, numbers, booleans, colours and comma lists.
 */
package filefilter;

import com.quadebex.viewer.report.preview.UbiViewer;
import com.quadebex.viewer.report.repository.item.CRColumnItem;
import com.quadebex.viewer.report.repository.item.CRDataItem;
import com.quadebex.viewer.report.repository.item.CRHeaderItem;
import com.quadebex.viewer.report.repository.item.CRRowItem;
import com.quadebex.viewer.report.repository.item.CRSumHeaderItem;
import com.quadebex.viewer.report.repository.item.CRSumItem;
import com.quadebex.viewer.report.repository.item.CRTitleItem;
import com.quadebex.viewer.report.repository.item.CellItem;
import com.quadebex.viewer.report.repository.item.ColumnItem;
import com.quadebex.viewer.report.repository.item.ImageColumnItem;
import com.quadebex.viewer.report.repository.item.ReportItem;
import com.quadebex.viewer.report.repository.item.TextItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.expr.ExprParser;
import chart3.ChartItem;
import report.layout.CrossTabComponent;
import report.layout.MasterDataComponent;
import report.layout.ReportBand;
import report.layout.ReportColumn;
import report.layout.ReportComponent;
import report.layout.ReportPage;
import report.layout.SubDataComponent;
import report.section.BandSection;
import report.section.ReportContext;
import report.section.ReportSection;
import sort.ArgEntry;
import sort.ColumnDefinition;
import sort.DataTable;
import sort.GroupField;
import sort.PageSetup;
import sort.QueryDefinition;
import sort.QueryStatement;
import sort.ScriptEntry;
import sort.UdsDefinition;

/**
 * Reads a report form (.jrf: XML, deflated in a file) into a ReportContext: its page setup, data
 * sources with their prehandles and data sets, arguments, scripts, and the page's sections with
 * their components and items. README.md, "Report form (.jrf)", describes the elements.
 */
public class FormBuilder {

    /**
     * Handed to the new context, to every component and to each TextItem.
     */
    private final UbiViewer viewer;
    /** Set for a Jasper form; it is read the same way, only the viewer skips its common items. */
    private final boolean jasper;
    /**
     * Kept as a field so that item() can reach nextId and the page setup's font defaults while the
     * tree is read.
     */
    private ReportContext context;
    /**
     * A running count of components in the form, assigned before a component's nested sections are
     * read. An outer component therefore numbers before the components inside it.
     */
    private int order;

    public FormBuilder(UbiViewer viewer) {
        // The one-argument form reads a non-Jasper form.
        this(viewer, false);
    }

    public FormBuilder(UbiViewer viewer, boolean jasper) {
        this.viewer = viewer;
        this.jasper = jasper;
    }

    /** Reads a form file, deflated or plain XML. */
    public ReportContext build(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        int i = 0;
        // Leading spaces, tabs and line breaks are skipped to find the first significant byte.
        while (i < bytes.length && (bytes[i] == ' ' || bytes[i] == '\r' || bytes[i] == '\n' || bytes[i] == '\t')) {
            i++;
        }
        // The && binds tighter than ||. The bytes are inflated as a zlib stream unless the first
        // significant byte is '<' or 0xEF, the first byte of a UTF-8 byte order mark. An empty or
        // all-whitespace file also goes to the inflater, which fails with an IOException.
        if (i >= bytes.length || bytes[i] != '<' && (bytes[i] & 0xFF) != 0xEF) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(bytes))) {
                in.transferTo(out);
            }
            bytes = out.toByteArray();
        }
        // Bytes go to the parser unconverted, so the parser decides the encoding from the BOM or
        // XML declaration.
        return build(new InputSource(new ByteArrayInputStream(bytes)));
    }

    /** Reads a form from its XML text. */
    public ReportContext buildFromText(String xml) throws IOException {
        // Trimming removes whitespace before an XML declaration, which the parser would otherwise
        // reject.
        return build(new InputSource(new StringReader(xml.trim())));
    }

    private ReportContext build(InputSource source) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature any DOCTYPE makes parsing fail. A parser that does not support the
            // feature throws here, and both cases end in the IOException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = PropertiesLoader.builder(factory).parse(source).getDocumentElement();
        } catch (Exception e) {
            // Configuration and parse errors alike are wrapped, with the cause kept.
            throw new IOException("invalid report form: " + e.getMessage(), e);
        }
        // Each build starts a new context and restarts the component count, so a FormBuilder can
        // be reused.
        context = new ReportContext(viewer);
        context.setCharset(attr(root, "charset", ""));
        order = 0;
        Vector sections = new Vector();
        for (Element e : children(root, null)) {
            String tag = e.getTagName();
            if (tag.equals("pageSetup")) {
                context.setPageSetup(pageSetup(e));
            } else if (tag.equals("dataSource")) {
                dataSource(e);
            } else if (tag.equals("arg")) {
                ArgEntry arg = new ArgEntry(attr(e, "name", ""), attr(e, "type", "Servlet"), attr(e, "value", ""),
                        attr(e, "dataSource", ""));
                // Args are keyed by name in the info map, but their names and values are also
                // appended in order to the parameter lists. A repeated name therefore replaces its
                // map entry yet appears twice in the lists.
                context.getArgInfos().put(arg.getName(), arg);
                context.getParameters().getArgNames().add(arg.getName());
                context.getParameters().getArgValues().add(arg.getValue());
            } else if (tag.equals("script")) {
                // Scripts are keyed by type, so a later script of the same type replaces an
                // earlier one.
                context.getScripts().put(attr(e, "type", ""), new ScriptEntry(attr(e, "type", ""), e.getTextContent()));
            } else if (tag.equals("section")) {
                sections.add(section(e));
            }
        }
        PageSetup ps = context.getPageSetup();
        // The page component's name falls back to the page setup's report name. Its size is the
        // page size truncated to int.
        ReportColumn page = new ReportColumn("BC", attr(root, "name", ps.getReportName()), 0, 0,
                (int) ps.getPageWidth(), (int) ps.getPageHeight(), 0, "", sections);
        page.setViewer(viewer);
        context.setRenderer(page);
        return context;
    }

    private PageSetup pageSetup(Element e) {
        PageSetup ps = new PageSetup();
        ps.setReportName(attr(e, "reportName", ""));
        ps.setSourceName(attr(e, "sourceName", ""));
        ps.setDataSourceType(attr(e, "dataSourceType", "D"));
        ps.setOrientation(attr(e, "orientation", "Portrait"));
        ps.setPaperName(attr(e, "paperName", "A4"));
        ps.setPaperSize(attr(e, "paperSize", "9"));
        ps.setCount(num(e, "count", 0));
        // Without attributes the page is 595 by 842 units with zero margins.
        ps.setPageWidth(num(e, "pageWidth", 595));
        ps.setPageHeight(num(e, "pageHeight", 842));
        ps.setLeftMargin(num(e, "leftMargin", 0));
        ps.setRightMargin(num(e, "rightMargin", 0));
        ps.setTopMargin(num(e, "topMargin", 0));
        ps.setBottomMargin(num(e, "bottomMargin", 0));
        ps.setHeaderText(attr(e, "headerText", ""));
        ps.setFooterText(attr(e, "footerText", ""));
        ps.setFontName(attr(e, "fontName", "Dialog"));
        ps.setFontSize(num(e, "fontSize", 10));
        ps.setRowHeight(num(e, "rowHeight", 15));
        ps.setColumnWidth(num(e, "columnWidth", 10));
        // Each range is "a-b" or a single number. "1-3, 5" gives {1,3} and {5,5}, because a lone
        // number is both its first and last element. A non-numeric part throws
        // NumberFormatException.
        if (e.hasAttribute("pageRanges")) {
            Vector ranges = new Vector();
            for (Object range : list(e.getAttribute("pageRanges"))) {
                String[] ends = ((String) range).split("-");
                ranges.add(new int[] { Integer.parseInt(ends[0].trim()), Integer.parseInt(ends[ends.length - 1].trim()) });
            }
            ps.setPageRanges(ranges);
        }
        return ps;
    }

    /** A data source, its prehandle statements and its data sets. */
    private void dataSource(Element e) {
        String id = attr(e, "id", "");
        QueryDefinition query;
        // Only type "UDS" builds a UdsDefinition, whose trim option and delimiters are null when
        // absent. Any other type, "DB" by default, builds a plain QueryDefinition.
        if (attr(e, "type", "DB").equals("UDS")) {
            query = new UdsDefinition(id, attr(e, "dataSource", ""), attr(e, "charset", ""), attr(e, "keyName", ""),
                    attr(e, "serverType", "Servlet"), attr(e, "servletPath", ""), attr(e, "trimOption", null),
                    attr(e, "rowDelimiter", null), attr(e, "colDelimiter", null));
        } else {
            query = new QueryDefinition(id, attr(e, "type", "DB"), attr(e, "dataSource", ""), attr(e, "charset", ""),
                    attr(e, "keyName", ""));
        }
        // Data sources are keyed by id, so a repeated id replaces the earlier definition.
        context.getDataSources().put(id, query);
        for (Element p : children(e, "preHandle")) {
            // Prehandle statements are stored per data source id with their text trimmed.
            context.getPreHandles(id).put(attr(p, "id", ""), new QueryStatement(attr(p, "id", ""), p.getTextContent().trim()));
        }
        for (Element t : children(e, "dataTable")) {
            String name = attr(t, "name", "");
            Vector params = new Vector();
            for (Element p : children(t, "param")) {
                params.add(attr(p, "name", ""));
            }
            Vector columns = new Vector();
            for (Element c : children(t, "column")) {
                columns.add(new ColumnDefinition(name, attr(c, "name", ""), attr(c, "type", "STRING"),
                        attr(c, "size", ""), attr(c, "format", "")));
            }
            String sql = text(t, "sql");
            // The query text falls back to the sql text only when there is no query child. An
            // empty query element still counts as present and yields "".
            String queryText = children(t, "query").isEmpty() ? sql : text(t, "query");
            // Tables are keyed by name, and the title defaults to the name. rowTable and local are
            // true only for "true" in any letter case.
            context.getDataTables().put(name, new DataTable(name, id, attr(t, "title", name), sql, queryText,
                    attr(t, "filter", ""), text(t, "rawData"), params, columns,
                    Boolean.parseBoolean(attr(t, "rowTable", "false")), Boolean.parseBoolean(attr(t, "local", "false"))));
        }
    }

    /** A section (PH, PF, MP, DH, DA, GHn, GFn) with its items and components. */
    private ReportSection section(Element e) {
        String code = attr(e, "code", "");
        Vector borders = new Vector();
        // "a, b:desc" gives GroupField(a, ASC) and GroupField(b, DESC). A field without a colon
        // sorts ascending, and the direction after the colon is upper-cased.
        StringTokenizer sort = new StringTokenizer(attr(e, "sort", ""), ",");
        while (sort.hasMoreTokens()) {
            String field = sort.nextToken().trim();
            int colon = field.indexOf(':');
            borders.add(colon < 0 ? new GroupField(field, "ASC")
                    : new GroupField(field.substring(0, colon), field.substring(colon + 1).toUpperCase()));
        }
        ReportSection section;
        // Codes whose type id is 5 or more become BandSections carrying the fields list; the
        // others get an empty field vector.
        if (ReportSection.typeIdOf(code) >= 5) {
            // extraHeight defaults to the section's height.
            section = new BandSection(code, attr(e, "kind", ""), attr(e, "title", code), num(e, "height", 0),
                    num(e, "extraHeight", num(e, "height", 0)), list(attr(e, "fields", "")), borders, new Vector(),
                    bool(e, "blank"), bool(e, "landscape"), bool(e, "suppressed"), bool(e, "hidden"), new Hashtable());
        } else {
            section = new ReportSection(code, attr(e, "kind", ""), attr(e, "title", code), num(e, "height", 0),
                    num(e, "extraHeight", num(e, "height", 0)), new Vector(), borders, new Vector(), bool(e, "blank"),
                    bool(e, "landscape"), bool(e, "suppressed"), bool(e, "hidden"), new Hashtable());
        }
        // Only the exact text "false" hides the section or makes it unprintable; "False" leaves it
        // on.
        section.setVisible(!attr(e, "visible", "true").equals("false"));
        section.setPrintable(!attr(e, "printable", "true").equals("false"));
        // Items and components are added in document order; other child elements are ignored here.
        for (Element child : children(e, null)) {
            if (child.getTagName().equals("item")) {
                section.addItem(item(child));
            } else if (child.getTagName().equals("component")) {
                section.addElement2(component(child));
            }
        }
        return section;
    }

    /** A component by its type: TABLE, SDC, MDC, CROSSTAB, CHART or BC. */
    private ReportComponent component(Element e) {
        String type = attr(e, "type", "BC");
        // The default id is the type plus the index assigned on the next line, so the third
        // component of a form, of type MDC, gets "MDC3".
        String id = attr(e, "id", type + (order + 1));
        String dataSet = attr(e, "dataSet", "");
        int x = num(e, "x", 0), y = num(e, "y", 0), w = num(e, "width", 0), h = num(e, "height", 0);
        int index = ++order;
        Vector sections = new Vector();
        // Nested sections are read for every type, so they advance order even for types that do
        // not take them.
        for (Element s : children(e, "section")) {
            sections.add(section(s));
        }
        ReportComponent component;
        if (type.equals("TABLE")) {
            ReportBand band = new ReportBand(type, id, x, y, w, h, index);
            for (Element i : children(e, "item")) {
                band.attachItem(item(i));
            }
            component = band;
        } else if (type.equals("MDC")) {
            component = new MasterDataComponent(type, id, x, y, w, h, index, dataSet, sections, num(e, "pageRows", 0),
                    num(e, "maxRows", 0), num(e, "columnNumber", 1), bool(e, "padToPage"), bool(e, "horizontalFlow"),
                    bool(e, "repeatOnPage"));
        } else if (type.equals("SDC")) {
            // the sub table's link columns, sorted ascending; SubDataComponent reads them as names
            Vector sortKeys = list(attr(e, "sort", ""));
            component = new SubDataComponent(type, id, x, y, w, h, index, dataSet, sections, list(attr(e, "link", "")),
                    sortKeys, num(e, "pageRows", 0), num(e, "maxRows", 0), num(e, "columnNumber", 1),
                    bool(e, "padToPage"), bool(e, "horizontalFlow"), bool(e, "repeatOnPage"));
        } else if (type.equals("CROSSTAB")) {
            component = new CrossTabComponent(type, id, x, y, w, h, index, dataSet, sections,
                    list(attr(e, "rowFields", "")), list(attr(e, "columnFields", "")));
        } else if (type.equals("CHART")) {
            Vector items = new Vector();
            for (Element i : children(e, "item")) {
                items.add(item(i));
            }
            // the series colours: the chart reads one for each of up to 30 series
            Color[] colors = { Color.blue, Color.red, Color.green, Color.orange };
            // The four base colours repeat across the 30 slots, so slot 5 is red and slot 8 is
            // blue again.
            int[] palette = new int[30];
            for (int p = 0; p < palette.length; p++) {
                palette[p] = colors[p % colors.length].getRGB();
            }
            // DataBand.drawPage puts the chart at the band's left and order (its y here) plus the chart's own
            // x and y, which are therefore 0
            ChartItem chart = new ChartItem(0, 0, w, h, 0, num(e, "chartType", 0), num(e, "legendMode", -1), -1, false,
                    true, 0, color(e, "background", Color.white), 0, palette, color(e, "foreground", Color.black),
                    false, bool(e, "grid"), 0, bool(e, "showValues"), attr(e, "title", ""), attr(e, "unit", ""),
                    false, attr(e, "caption", ""), 0, 0, color(e, "fillColor", Color.blue),
                    color(e, "strokeColor", Color.black), 0, 0, true);
            // the chart type's renderer and the chart's parts, with their plain settings
            chart3.AxisScale[] axes = new chart3.AxisScale[4];
            // xMin xMax and yMin yMax fix the x and y axes; the curves of types 11, 12 and 14 run over xMin to xMax
            double[] range = new double[4];
            String[] ends = { "xMin", "xMax", "yMin", "yMax" };
            for (int r = 0; r < ends.length; r++) {
                // Absent bounds read as 0; a non-numeric bound throws NumberFormatException.
                range[r] = Double.parseDouble(attr(e, ends[r], "0"));
            }
            for (int a = 0; a < axes.length; a++) {
                // Only the first two axes can be fixed. Axis 0 is fixed when xMax is present,
                // using xMin and xMax, and axis 1 when yMax is present, using yMin and yMax. Axes
                // 2 and 3 always scale automatically.
                boolean fixed = a < 2 && e.hasAttribute(ends[a * 2 + 1]);
                axes[a] = new chart3.AxisScale(a < 2, "", "Dialog", Font.PLAIN, 10, Color.black, 1, !fixed,
                        fixed ? range[a * 2] : 0, fixed ? range[a * 2 + 1] : 0, 5, "");
            }
            // The renderer is picked from chartType and mode and is bound to this chart.
            UI.Graph graph = UI.GraphFactory.create(num(e, "chartType", 0), num(e, "mode", 0), 10, 4, 2, 1, 6, 2, 2,
                    false, false, true, chart);
            // Only these three renderer kinds take the xMin to xMax span; other renderers ignore
            // the range.
            if (graph instanceof UI.FunctionChart) {
                ((UI.FunctionChart) graph).setMinX(range[0]);
                ((UI.FunctionChart) graph).setMaxX(range[1]);
            } else if (graph instanceof UI.FunctionPlotRenderer) {
                ((UI.FunctionPlotRenderer) graph).setStartX(range[0]);
                ((UI.FunctionPlotRenderer) graph).setEndX(range[1]);
            } else if (graph instanceof UI.LineRenderer) {
                ((UI.LineRenderer) graph).setMinX(range[0]);
                ((UI.LineRenderer) graph).setMaxX(range[1]);
            }
            // The second renderer slot is left null, and the chart starts with no horizontal lines
            // or series items.
            chart.setRenderers(new UI.Graph[] { graph, null }, new chart3.AxisList(chart, axes),
                    new chart3.ChartTitle(0, 0, 0, 20, !attr(e, "title", "").equals(""), "Dialog", Font.BOLD, 12,
                            Color.black, 1, Color.black, 4, Color.white, true, attr(e, "title", ""), 1, chart),
                    new chart3.DataSet(0, bool(e, "showValues"), "Dialog", Font.PLAIN, 9, Color.black, 1, Color.black, 0,
                            Color.white, true, "", "", false, 1, Color.black, 5, 0, 0, 0, chart),
                    new chart3.CategoryLabel(true, "Dialog", Font.PLAIN, 9, Color.black, 2, Color.black, 1, Color.white,
                            true, "", "", chart),
                    new chart3.Geometry(chart, Color.white, Color.lightGray, 1, 1),
                    new chart3.Legend(2, "Dialog", Font.PLAIN, 10, Color.black, true, 2, Color.black, 1, Color.white,
                            false, "", "", 5, 0, 0, chart),
                    new chart3.HLineList(chart, new chart3.HLineItem[0]),
                    new chart3.SeriesList(chart, new chart3.SeriesItem[0]));
            // The chart's y is passed again in the slot where other components take their index.
            // valueFields is passed both as a Vector and as an array.
            ReportPage page = new ReportPage(type, id, x, y, w, h, y, dataSet, list(attr(e, "valueFields", "")),
                    new Vector(), attr(e, "groupField", ""), attr(e, "seriesField", ""), attr(e, "labelField", ""),
                    array(attr(e, "valueFields", "")), array(attr(e, "seriesFields", "")), chart, items, true,
                    attr(e, "title", ""), new Hashtable(), id);
            // sortKey defaults to "".
            page.setSortKey(attr(e, "sortKey", ""));
            component = page;
        } else {
            // BC and any unrecognised type become a plain ReportColumn with its nested sections.
            component = new ReportColumn(type, id, x, y, w, h, index, dataSet, sections);
        }
        // Every component gets the viewer whatever its type.
        component.setViewer(viewer);
        return component;
    }

    /** An item by its type (COLUMN, USERCOLUMN, IMAGECOLUMN, COMMONTEXT, LINE, CR... ). */
    private ReportItem item(Element e) {
        String type = attr(e, "type", "COMMONTEXT");
        // Without an id attribute the context's next id is appended to the type.
        String id = attr(e, "id", type + context.nextId());
        int x = num(e, "x", 0), y = num(e, "y", 0);
        Point start = new Point(x, y);
        // The end point is the start plus width and height, so a missing size gives a zero-size
        // box at (x, y).
        Point end = new Point(x + num(e, "width", 0), y + num(e, "height", 0));
        Color fg = color(e, "foreground", Color.black);
        // A missing background leaves bg null, which is what marks the item transparent below.
        Color bg = color(e, "background", null);
        // The font name and size default to the page setup's. Style is the OR of BOLD and ITALIC,
        // or plain when neither flag is set.
        Font font = new Font(attr(e, "fontName", context.getPageSetup().getFontName()),
                (bool(e, "bold") ? Font.BOLD : 0) | (bool(e, "italic") ? Font.ITALIC : 0),
                num(e, "fontSize", context.getPageSetup().getFontSize()));
        String value = attr(e, "value", "");
        String sqlid = attr(e, "sqlid", "");
        String column = attr(e, "column", "");
        Hashtable expressions = new Hashtable();
        // Expressions are keyed by their prop attribute, "0" by default, so a repeated prop keeps
        // only the last one.
        for (Element x2 : children(e, "expr")) {
            expressions.put(attr(x2, "prop", "0"), ExprParser.parse(x2.getTextContent().trim()));
        }
        int hAlign = num(e, "hAlign", 0), vAlign = num(e, "vAlign", 0), thickness = num(e, "thickness", 0);
        boolean underline = bool(e, "underline"), autosize = bool(e, "autosize"), wrap = bool(e, "wordWrap");
        // The column info defaults to "STRING" only when the item is bound to a column, and to ""
        // otherwise.
        String info = attr(e, "columnInfo", column.equals("") ? "" : "STRING"), format = attr(e, "format", "");
        Hashtable borders = new Hashtable();
        boolean transparent = bg == null;
        ReportItem item;
        if (type.equals("COLUMN") || type.equals("USERCOLUMN")) {
            item = new ColumnItem(type, id, start, end, fg, expressions, true, bg, transparent, value, font, hAlign,
                    vAlign, underline, autosize, thickness, 0, 0, sqlid, column, info, format, 0, wrap, "",
                    new Hashtable(), "", "H", borders, 0);
        } else if (type.equals("IMAGECOLUMN") || type.equals("COMMONIMAGE")) {
            ImageColumnItem image = new ImageColumnItem(type, id, start, end, fg, expressions, true, bg, transparent,
                    value, font, hAlign, vAlign, false, false, thickness, 0, 0, sqlid, column, info, format, 0, false,
                    "", new Hashtable(), "", "H", borders, bool(e, "fixedRate"), 0);
            image.setOriginalSize(bool(e, "originalSize"));
            item = image;
        } else if (type.equals("CELL")) {
            item = new CellItem(type, id, start, end, fg, expressions, true, bg, transparent, value, font,
                    font.getSize(), hAlign, vAlign, wrap, num(e, "col", 1), num(e, "row", 1), 0, column, info, sqlid,
                    format, 0, autosize, "", new Hashtable(), "", "H", borders, 0);
            // A cell gets a border only when its thickness is positive; its border properties are
            // built after the thickness is set.
            item.setThickness(thickness);
            ((CellItem) item).setBorderProps(((CellItem) item).makeBorderProperties());
            ((CellItem) item).setBorder(thickness > 0);
        } else if (type.startsWith("CR")) {
            // index and ref are shared by every CR kind. CRROW and CRCOLUMN also take a sort
            // direction, ASC by default, and CRSUM and the fallback take rowRef. Any other CR type
            // becomes a CRDataItem.
            int index = num(e, "index", 0);
            String ref = attr(e, "ref", "");
            if (type.equals("CRTITLE")) {
                item = new CRTitleItem(type, id, start, end, fg, expressions, true, bg, transparent, value, font,
                        hAlign, vAlign, underline, false, thickness, 0, 0, sqlid, column, info, format, 0, index, ref,
                        wrap, "", new Hashtable(), "REPORT", "H", borders);
            } else if (type.equals("CRHEADER")) {
                item = new CRHeaderItem(type, id, start, end, fg, expressions, true, bg, transparent, value, font,
                        hAlign, vAlign, underline, false, thickness, 0, 0, sqlid, column, info, format, 0, index, ref,
                        wrap, "", new Hashtable(), "REPORT", "H", borders);
            } else if (type.equals("CRSUMHEADER")) {
                item = new CRSumHeaderItem(type, id, start, end, fg, expressions, true, bg, transparent, value, font,
                        hAlign, vAlign, underline, false, thickness, 0, 0, sqlid, column, info, format, 0, index, ref,
                        wrap, "", new Hashtable(), "REPORT", "H", borders);
            } else if (type.equals("CRROW")) {
                item = new CRRowItem(type, id, start, end, fg, expressions, true, bg, transparent, value, font,
                        hAlign, vAlign, underline, false, thickness, 0, 0, sqlid, column, info, format, 0, index, ref,
                        wrap, "", new Hashtable(), "REPORT", "H", borders, attr(e, "sort", "ASC"));
            } else if (type.equals("CRCOLUMN")) {
                item = new CRColumnItem(type, id, start, end, fg, expressions, true, bg, transparent, value, font,
                        hAlign, vAlign, underline, false, thickness, 0, 0, sqlid, column, info, format, 0, index, ref,
                        wrap, "", new Hashtable(), "REPORT", "H", borders, attr(e, "sort", "ASC"));
            } else if (type.equals("CRSUM")) {
                item = new CRSumItem(type, id, start, end, fg, expressions, true, bg, transparent, value, font,
                        hAlign, vAlign, underline, false, thickness, 0, 0, sqlid, column, info, format, 0, index, ref,
                        wrap, "", new Hashtable(), "REPORT", "H", borders, attr(e, "rowRef", ""));
            } else {
                item = new CRDataItem(type, id, start, end, fg, expressions, true, bg, transparent, value, font,
                        hAlign, vAlign, underline, false, thickness, 0, 0, sqlid, column, info, format, 0, index, ref,
                        wrap, "", new Hashtable(), "REPORT", "H", borders, attr(e, "rowRef", ""));
            }
        } else if (type.equals("LINE") || type.equals("RECTANGLE") || type.equals("CIRCLE")) {
            item = new ReportItem(type, id, sqlid, column, info, start, end, font, fg, bg);
            // Shapes are drawn at least 1 thick, because a thickness of 0 becomes 1.
            item.setThickness(thickness == 0 ? 1 : thickness);
            // Shapes receive expressions one by one through addExpression. Each parsed value is
            // cast to ReportTreeNode, so any other result type throws ClassCastException.
            for (java.util.Enumeration keys = expressions.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                item.addExpression(key, (report.section.ReportTreeNode) expressions.get(key));
            }
        } else {
            item = new TextItem(type, id, start, end, fg, expressions, true, bg, transparent, value, font, hAlign,
                    vAlign, underline, autosize, thickness, 0, 0, sqlid, column, info, format, 0, wrap, "",
                    new Hashtable(), "", "H", borders, 0);
        }
        // Only TextItem instances get the viewer.
        if (item instanceof TextItem) {
            ((TextItem) item).setUbiViewer(viewer);
        }
        item.setVisible(!attr(e, "visible", "true").equals("false"));
        item.setLeftMargin(num(e, "leftMargin", 0));
        item.setRightMargin(num(e, "rightMargin", 0));
        item.setTopMargin(num(e, "topMargin", 0));
        item.setBottomMargin(num(e, "bottomMargin", 0));
        item.setHtmlCodeProc(bool(e, "htmlCodeProc"));
        // The HTML code processing type defaults to 1 even when htmlCodeProc is false.
        item.setHtmlCodeProcType(num(e, "htmlCodeProcType", 1));
        return item;
    }

    /**
     * Only direct child elements are returned, in document order; text and comment nodes are
     * skipped, and a null tag matches every element.
     */
    private static java.util.List<Element> children(Element parent, String tag) {
        java.util.List<Element> list = new java.util.ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (tag == null || ((Element) node).getTagName().equals(tag))) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static String text(Element parent, String tag) {
        java.util.List<Element> list = children(parent, tag);
        // The first matching child's text is used, trimmed; "" when there is none.
        return list.isEmpty() ? "" : list.get(0).getTextContent().trim();
    }

    private static String attr(Element e, String name, String fallback) {
        // An attribute that is present but empty returns "", not the fallback.
        return e.hasAttribute(name) ? e.getAttribute(name) : fallback;
    }

    private static int num(Element e, String name, int fallback) {
        String value = attr(e, name, "").trim();
        // A blank value gives the fallback, and decimals are truncated toward zero: "12.7" gives
        // 12 and "-3.5" gives -3. Non-numeric text throws NumberFormatException.
        return value.equals("") ? fallback : (int) Double.parseDouble(value);
    }

    private static boolean bool(Element e, String name) {
        // True only for "true" in any letter case; absent or other text is false.
        return Boolean.parseBoolean(attr(e, name, "false"));
    }

    /** "#RRGGBB"; an absent attribute gives the fallback. */
    private static Color color(Element e, String name, Color fallback) {
        String value = attr(e, name, "");
        // Color.decode also accepts decimal and "0x" forms, and malformed text throws
        // NumberFormatException.
        return value.equals("") ? fallback : Color.decode(value);
    }

    /** A comma-separated list. */
    private static Vector list(String value) {
        Vector list = new Vector();
        // Empty pieces between adjacent commas are dropped, so "a,,b" gives [a, b]. "a, b" gives
        // [a, b] after trimming, and "" gives an empty list.
        StringTokenizer tokens = new StringTokenizer(value, ",");
        while (tokens.hasMoreTokens()) {
            list.add(tokens.nextToken().trim());
        }
        return list;
    }

    private static String[] array(String value) {
        Vector list = list(value);
        // The same split as list(), returned as a String array.
        return (String[]) list.toArray(new String[list.size()]);
    }
}
