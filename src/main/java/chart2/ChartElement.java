/*
 * Converts a chart between three forms: the ChartItem model (fromModel and toModel), a JDOM
 * element tree (appendXml and fromXml), and XML text sent to a Writer or to a UTF-8 byte stream
 * (writeXml and writeToStream). Chart-wide settings live in plain fields. Colours, lines and fonts
 * are kept as string ids that fromModel registers with the ReportDocument and the page, and that
 * toModel resolves back through getDocument(). The child parts (graphs, axes, legend, title,
 * scale, plot, frame, horizontal lines, series colours and the extra component) each convert and
 * serialise themselves, called by this class in one fixed order. After them come the category,
 * series and multi-series label lists and a three-level data list of blocks, rows and values.
 */
package chart2;

import org.jdom.Element;
import com.quadebex.common.util.StrUtil;

import chart3.AxisList;
import chart3.AxisScale;
import chart3.ChartItem;
import chart3.ChartTitle;
import chart3.DataSet;
import chart3.Geometry;
import chart3.HLineItem;
import chart3.HLineList;
import chart3.LabelList;
import chart3.SeriesItem;
import chart3.SeriesList;
import UI.Graph;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one chart's settings, its child components and its label and cell data. It is built either
 * from XML or from a ChartItem, not filled piece by piece from outside.
 */
public class ChartElement extends ChartComponent {
	private int x;
	private int yPos;
	private int width;
	private int height;

	private int dimension;
	private int majorGraphType;
	private int minorGraphType;
	private int minorGraphMatch;
	private boolean secondaryAxisVisible;
	private boolean secondaryAxisUse;
	private String lineId;
	/**
	 * Colour ids, one per foreground colour, in order. fromModel always stores 30 of them, while
	 * fromXml keeps as many as there are Foreground elements.
	 */
	private ArrayList foregrounds;
	private String backgroundId;
	private boolean transparent;
	private boolean viewerControl;
	private int depth;
	private boolean tooltip;
	private String tooltipFormat;
	private String tooltipExpression;
	private boolean printModified;
	private String tooltipFontId;
	private String tooltipFontColorId;
	private boolean skipNullData;
	private String tooltipBackgroundId;

	/**
	 * These stay 0 unless fromXml or fromModel assigns them. fromXml also falls back to 0 when the
	 * attribute is absent.
	 */
	private int categorySort = 0;
	private int seriesSort = 0;

	/**
	 * Only the component lists are created here. legend, titleComponent, scale, plot, frame,
	 * extraComponent and the four data lists stay null until fromXml or fromModel sets them, and
	 * every writer dereferences them without a check.
	 */
	ChartElement() {
		super("UbiChart");

		dimension = majorGraphType = minorGraphType = minorGraphMatch = x = yPos = width = height =  depth = seriesSort = categorySort = 0;
		secondaryAxisVisible = secondaryAxisUse = transparent = viewerControl = tooltip = printModified = false;
		skipNullData = false;

		foregrounds = new ArrayList();
		graphs = new ComponentList();
		axes = new ComponentList();
		legend = null;
		titleComponent = null;
		scale = null;
		plot = null;
		frame = null;
		hLines = new ComponentList();
		seriesComponents = new ComponentList();
		extraComponent = null;
		categories = null;
		seriesValues = null;
		data = null;
		mSeriesValues = null;
	}

	/**
	 * A chart holds its parts in typed fields instead of generic children, so it refuses every
	 * component offered to it.
	 */
	@Override
	final boolean canContain(ChartComponent c) {
		return false;
	}

	/**
	 * Adds one Chart element under e and fills it with attributes, Foreground children, each child
	 * component's own elements and then the Category, Series, MSeries and Data blocks that fromXml
	 * reads back.
	 */
	@Override
	final void appendXml(Element e) {

		int i;

		Element chartElement = new Element("Chart");
		e.addContent(chartElement);
		XmlAttrs.setAttr(chartElement, "x", x);
		XmlAttrs.setAttr(chartElement, "y", yPos);
		XmlAttrs.setAttr(chartElement, "width", width);
		XmlAttrs.setAttr(chartElement, "height", height);

		XmlAttrs.setAttr(chartElement, "dimension", dimension);
		XmlAttrs.setAttr(chartElement, "majorgraphtype", majorGraphType);
		XmlAttrs.setAttr(chartElement, "minorgraphtype", minorGraphType);
		XmlAttrs.setAttr(chartElement, "minorgraphmatch", minorGraphMatch);
		XmlAttrs.setAttr(chartElement, "secondaryaxisvisible", secondaryAxisVisible);
		XmlAttrs.setAttr(chartElement, "secondaryaxisuse", secondaryAxisUse);
		XmlAttrs.setAttr(chartElement, "lineid", lineId);
		// Each foreground colour id becomes the text of its own Foreground child, kept in list
		// order so that index i maps back to colour slot i.
		for (i = 0; i < foregrounds.size(); i++) {
			Element f = new Element("Foreground");
			chartElement.addContent(f);
			f.setText((String)foregrounds.get(i));
		}
		XmlAttrs.setAttr(chartElement, "backgroundid", backgroundId);
		XmlAttrs.setAttr(chartElement, "transparent", transparent);
		XmlAttrs.setAttr(chartElement, "viewercontrol", viewerControl);
		XmlAttrs.setAttr(chartElement, "depth", depth);
		XmlAttrs.setAttr(chartElement, "tooltip", tooltip);
		XmlAttrs.setAttr(chartElement, "tooltipformat", tooltipFormat);
		XmlAttrs.setAttr(chartElement, "tooltipexpression", tooltipExpression);
		XmlAttrs.setAttr(chartElement, "printmodified", printModified);
		XmlAttrs.setAttr(chartElement, "tooltipfontid", tooltipFontId);
		XmlAttrs.setAttr(chartElement, "tooltipfontcolorid", tooltipFontColorId);
		XmlAttrs.setAttr(chartElement, "tooltipbackgroundid", tooltipBackgroundId);
		XmlAttrs.setAttr(chartElement, "categorysort", categorySort);
		XmlAttrs.setAttr(chartElement, "seriessort", seriesSort);
		XmlAttrs.setAttr(chartElement, "skipnulldata", skipNullData);

		for (i = 0; i < graphs.size(); i++) {
			((GraphComponent)graphs.get(i)).appendXml(chartElement);
		}

		for (i = 0; i < axes.size(); i++) {
			((AxisComponent)axes.get(i)).appendXml(chartElement);
		}

		// The single components are called without a null check, so this needs a chart produced by
		// fromXml or fromModel.
		legend.appendXml(chartElement);
		titleComponent.appendXml(chartElement);
		scale.appendXml(chartElement);
		plot.appendXml(chartElement);
		frame.appendXml(chartElement);

		for (i = 0; i < hLines.size(); i++) {
			((HLineComponent)hLines.get(i)).appendXml(chartElement);
		}

		for (i = 0; i < seriesComponents.size(); i++) {
			((SeriesComponent)seriesComponents.get(i)).appendXml(chartElement);
		}

		extraComponent.appendXml(chartElement);

		// Each label list becomes a wrapper element with one Value child per entry, in list order.
		Element categoryElement = new Element("Category");
		chartElement.addContent(categoryElement);
		for (i = 0; i < categories.size(); i++) {
			Element seriesValue = new Element("Value");
			categoryElement.addContent(seriesValue);
			seriesValue.setText((String)categories.get(i));
		}

		Element seriesElement = new Element("Series");
		chartElement.addContent(seriesElement);
		for (i = 0; i < seriesValues.size(); i++) {
			Element seriesValue = new Element("Value");
			seriesElement.addContent(seriesValue);
			seriesValue.setText((String)seriesValues.get(i));
		}

		Element multiSeriesElement = new Element("MSeries");
		chartElement.addContent(multiSeriesElement);
		for (i = 0; i < mSeriesValues.size(); i++) {
			Element mSeriesValue = new Element("Value");
			multiSeriesElement.addContent(mSeriesValue);
			mSeriesValue.setText((String)mSeriesValues.get(i));
		}

		Element dataElement = new Element("Data");
		chartElement.addContent(dataElement);
		// Only this writer tolerates a null data list; in that case it leaves an empty Data
		// element.
		if (data != null) {
			for (i = 0; i < data.size(); i++) {
				// data is a list of blocks, and each block is a list of rows. Every row becomes
				// its own Row element, so the block boundaries are not written out; fromXml
				// rebuilds them from the series count.
				ArrayList values1 = (ArrayList)data.get(i);
				for (int j = 0; j < values1.size(); j++) {
					Element row = new Element("Row");
					dataElement.addContent(row);
					ArrayList values2 = (ArrayList)values1.get(j);
					for (int k = 0; k < values2.size(); k++) {
						Element column = new Element("Value");
						row.addContent(column);
						column.setText((String)values2.get(k));
					}
				}
			}
		}
	}

	/**
	 * Writes the chart as text in the same element layout that fromXml reads. Value strings and the
	 * tooltip format and expression are escaped; other attribute strings are written as they are.
	 */
	@Override
	final void writeXml(Writer out) throws IOException {
		int i;

		out.write("<Chart ");
		out.write("x=\"" + x + "\" ");
		out.write("y=\"" + yPos + "\" ");
		out.write("width=\"" + width + "\" ");
		out.write("height=\"" + height + "\" ");
		out.write("dimension=\"" + dimension + "\" ");
		out.write("majorgraphtype=\"" + majorGraphType + "\" ");
		out.write("minorgraphtype=\"" + minorGraphType + "\" ");
		out.write("minorgraphmatch=\"" + minorGraphMatch + "\" ");
		out.write("secondaryaxisvisible=\"" + secondaryAxisVisible + "\" ");
		out.write("secondaryaxisuse=\"" + secondaryAxisUse + "\" ");
		// String concatenation writes a null id as the four letters null.
		out.write("lineid=\"" + lineId + "\" ");
		out.write("backgroundid=\"" + backgroundId + "\" ");
		out.write("transparent=\"" + transparent + "\" ");
		out.write("viewercontrol=\"" + viewerControl + "\" ");
		out.write("depth=\"" + depth + "\" ");
		out.write("tooltip=\"" + tooltip + "\" ");
		out.write("tooltipformat=\"" + StrUtil.escapeXml(tooltipFormat) + "\" ");
		out.write("tooltipexpression=\"" + StrUtil.escapeXml(tooltipExpression) + "\" ");
		// printModified is written as 1 or 0, while the other flags are written as true or false.
		out.write("printmodified=\"" + (printModified ? "1" : "0") + "\" ");
		out.write("tooltipfontid=\"" + tooltipFontId + "\" ");
		out.write("tooltipfontcolorid=\"" + tooltipFontColorId + "\" ");
		out.write("tooltipbackgroundid=\"" + tooltipBackgroundId + "\" ");
		out.write("categorysort=\"" + categorySort + "\" ");
		out.write("seriessort=\"" + seriesSort + "\" ");
		out.write("skipnulldata=\"" + skipNullData + "\">\n");

		// The Foreground elements follow the closing of the Chart start tag, and their ids are
		// written without escaping.
		for (i = 0; i < foregrounds.size(); i++) {
			out.write("<Foreground>");
			out.write((String)foregrounds.get(i));
			out.write("</Foreground>");
		}

		for (i = 0; i < graphs.size(); i++) {
			((GraphComponent)graphs.get(i)).writeXml(out);
		}

		for (i = 0; i < axes.size(); i++) {
			((AxisComponent)axes.get(i)).writeXml(out);
		}

		legend.writeXml(out);
		titleComponent.writeXml(out);
		scale.writeXml(out);
		plot.writeXml(out);
		frame.writeXml(out);

		for (i = 0; i < hLines.size(); i++) {
			((HLineComponent)hLines.get(i)).writeXml(out);
		}

		for (i = 0; i < seriesComponents.size(); i++) {
			((SeriesComponent)seriesComponents.get(i)).writeXml(out);
		}

		extraComponent.writeXml(out);

		out.write("<Category>");
		for (i = 0; i < categories.size(); i++) {
			out.write("<Value>");
			out.write(StrUtil.escapeXml((String)categories.get(i)));
			out.write("</Value>");
		}

		out.write("</Category>");

		out.write("<Series>");
		for (i = 0; i < seriesValues.size(); i++) {
			out.write("<Value>");
			out.write(StrUtil.escapeXml((String)seriesValues.get(i)));
			out.write("</Value>");
		}

		out.write("</Series>");

		out.write("<MSeries>");
		for (i = 0; i < mSeriesValues.size(); i++) {
			out.write("<Value>");
			out.write(StrUtil.escapeXml((String)mSeriesValues.get(i)));
			out.write("</Value>");
		}

		out.write("</MSeries>");

		out.write("<Data>");
		// Unlike appendXml, this loop dereferences data directly. fromXml and fromModel always set
		// it to a list, possibly empty.
		for (i = 0; i < data.size(); i++) {
			ArrayList values1 = (ArrayList)data.get(i);
			for (int j = 0; j < values1.size(); j++) {
				out.write("<Row>");
				ArrayList values2 = (ArrayList)values1.get(j);
				for (int k = 0; k < values2.size(); k++) {
					out.write("<Value>");
					String value = (String)values2.get(k);
					// A null cell is written as an empty Value element, so it reads back as an
					// empty string and not as null.
					if (value != null) {
						out.write(StrUtil.escapeXml(value));
					}
					out.write("</Value>");
				}
				out.write("</Row>");
			}
		}
		out.write("</Data>");
		out.write("</Chart>");
	}

	/**
	 * Writes the same text as writeXml, but as UTF-8 bytes, and returns the number of bytes
	 * written in total. That total is this method's own two byte arrays plus whatever each child's
	 * writeToStream reports.
	 */
	@Override
	final long writeToStream(OutputStream out) throws IOException {
		// The count is taken in encoded bytes and not in characters. For example, a category label
		// with one accented letter adds one byte more than its character count.
		int length = 0;

		int i;

		String str = "";
		str += "<Chart ";
		str += "x=\"" + x + "\" ";
		str += "y=\"" + yPos + "\" ";
		str += "width=\"" + width + "\" ";
		str += "height=\"" + height + "\" ";

		str += "dimension=\"" + dimension + "\" ";
		str += "majorgraphtype=\"" + majorGraphType + "\" ";
		str += "minorgraphtype=\"" + minorGraphType + "\" ";
		str += "minorgraphmatch=\"" + minorGraphMatch + "\" ";
		str += "secondaryaxisvisible=\"" + secondaryAxisVisible + "\" ";
		str += "secondaryaxisuse=\"" + secondaryAxisUse + "\" ";
		str += "lineid=\"" + lineId + "\" ";
		str += "backgroundid=\"" + backgroundId + "\" ";
		str += "transparent=\"" + transparent + "\" ";
		str += "viewercontrol=\"" + viewerControl + "\" ";
		str += "depth=\"" + depth + "\" ";
		str += "tooltip=\"" + tooltip + "\" ";
		str += "tooltipformat=\"" + StrUtil.escapeXml(tooltipFormat) + "\" ";
		str += "tooltipexpression=\"" + StrUtil.escapeXml(tooltipExpression) + "\" ";
		str += "printmodified=\"" + (printModified ? "1" : "0") + "\" ";
		str += "tooltipfontid=\"" + tooltipFontId + "\" ";
		str += "tooltipfontcolorid=\"" + tooltipFontColorId + "\" ";
		str += "tooltipbackgroundid=\"" + tooltipBackgroundId + "\" ";
		str += "categorysort=\"" + categorySort + "\" ";
		str += "seriessort=\"" + seriesSort + "\" ";
		str += "skipnulldata=\"" + skipNullData + "\">\n";
		for (i = 0; i < foregrounds.size(); i++) {
			str += "<Foreground>";
			str += (String)foregrounds.get(i);
			str += "</Foreground>";
		}
		// the header is flushed before the child components write themselves
		byte[] b = str.getBytes("UTF-8");
		out.write(b);
		length += b.length;
		// The buffer starts empty again so that the trailing Category through Chart text is
		// counted and written only once.
		str = "";
		for (i = 0; i < graphs.size(); i++) {
			length += ((GraphComponent)graphs.get(i)).writeToStream(out);
		}

		for (i = 0; i < axes.size(); i++) {
			length += ((AxisComponent)axes.get(i)).writeToStream(out);
		}
		length += legend.writeToStream(out);
		length += titleComponent.writeToStream(out);
		length += scale.writeToStream(out);
		length += plot.writeToStream(out);
		length += frame.writeToStream(out);

		for ( i = 0; i < hLines.size(); i++) {
			length += ((HLineComponent)hLines.get(i)).writeToStream(out);
		}

		for (i = 0; i < seriesComponents.size(); i++) {
			length += ((SeriesComponent)seriesComponents.get(i)).writeToStream(out);
		}
		length += extraComponent.writeToStream(out);
		
		str += "<Category>";
		for (i = 0; i < this.categories.size(); i++) {
			str += "<Value>";
			str += StrUtil.escapeXml((String) this.categories.get(i));
			str += "</Value>";
		}
		str += "</Category>";

		str += "<Series>";
		for (i = 0; i < this.seriesValues.size(); i++) {
			str += "<Value>";
			str += StrUtil.escapeXml((String) this.seriesValues.get(i));
			str += "</Value>";
		}
		str += "</Series>";

		str += "<MSeries>";
		for (i = 0; i < this.mSeriesValues.size(); i++) {
			str += "<Value>";
			str += StrUtil.escapeXml((String) this.mSeriesValues.get(i));
			str += "</Value>";
		}
		str += "</MSeries>";
		
		str += "<Data>";
		for (i = 0; i < this.data.size(); i++) {
			ArrayList values1 = (ArrayList)data.get(i);
			for (int j = 0; j < values1.size(); j++) {
				str += "<Row>";
				ArrayList values2 = (ArrayList)values1.get(j);
				for (int k = 0; k < values2.size(); k++) {
					str += "<Value>";
					String s = (String) values2.get(k);
					if (s != null) {
						str += StrUtil.escapeXml(s);
					}
					str += "</Value>";
				}
				str += "</Row>";
			}
		}
		str += "</Data>";
		str += "</Chart>";
		// The trailing part is encoded in one piece after every child has written. Without that,
		// the label and data blocks would appear before the components in the stream.
		b = str.getBytes("UTF-8");
		out.write(b);
		length += b.length;
		return length;
	}

	/**
	 * Puts prefix and an underscore in front of the line id, every foreground id and the
	 * background id, then asks each child component to do the same for its own ids. A second call
	 * adds a second prefix; for example, prefix 3 turns L1 into 3_L1 and then into 3_3_L1.
	 */
	final void prefixIds(int prefix) {
		int i;

		this.lineId = prefix + "_" + this.lineId;
		for (i = 0; i < this.foregrounds.size(); i++) {
			String fgid = prefix + "_" + this.foregrounds.get(i);
			this.foregrounds.set(i, fgid);
		}
		this.backgroundId = prefix + "_" + this.backgroundId;

		for (i = 0; i < this.graphs.size(); i++) {
			((GraphComponent)this.graphs.get(i)).prefixIds(prefix);
		}

		for (i = 0; i < this.axes.size(); i++) {
			((AxisComponent)this.axes.get(i)).prefixIds(prefix);
		}

		this.legend.prefixIds(prefix);
		this.titleComponent.prefixIds(prefix);
		this.scale.prefixIds(prefix);
		this.plot.prefixIds(prefix);
		this.frame.prefixIds(prefix);

		for (i = 0; i < this.hLines.size(); i++) {
			((HLineComponent)this.hLines.get(i)).prefixIds(prefix);
		}

		for (i = 0; i < this.seriesComponents.size(); i++) {
			((SeriesComponent)this.seriesComponents.get(i)).prefixIds(prefix);
		}
	}

	/**
	 * Reads the Chart child of e back into a new ChartElement attached to doc. It takes the
	 * chart's attributes first, then the child components by element name, then the label lists,
	 * and finally regroups the flat Row list into blocks.
	 */
	final static ChartElement fromXml(Element e, ReportDocument doc) {
		int i;

		// e is the parent element, as passed to appendXml. The Chart element is looked up by name
		// and is not taken to be e itself.
		Element chartElement = e.getChild("Chart");
		ChartElement chart = new ChartElement();
		chart.setDocument(doc);
		chart.x = XmlAttrs.getIntAttr(chartElement, "x");
		chart.yPos = XmlAttrs.getIntAttr(chartElement, "y");
		chart.width = XmlAttrs.getIntAttr(chartElement, "width");
		chart.height = XmlAttrs.getIntAttr(chartElement, "height");
		chart.dimension = XmlAttrs.getIntAttr(chartElement, "dimension");
		chart.majorGraphType = XmlAttrs.getIntAttr(chartElement, "majorgraphtype");
		chart.minorGraphType = XmlAttrs.getIntAttr(chartElement, "minorgraphtype");
		chart.minorGraphMatch = XmlAttrs.getIntAttr(chartElement, "minorgraphmatch");
		chart.secondaryAxisVisible = XmlAttrs.getBoolAttr(chartElement, "secondaryaxisvisible");
		chart.secondaryAxisUse = XmlAttrs.getBoolAttr(chartElement, "secondaryaxisuse");
		chart.lineId = XmlAttrs.getAttr(chartElement, "lineid");
		List list = chartElement.getChildren("Foreground");
		for (i = 0; i < list.size(); i++) {
			Element e2 = (Element)list.get(i);
			chart.foregrounds.add(e2.getText());
		}
		// Some fields go through their private setters and others are assigned directly. Both ways
		// only store the value.
		chart.setBackgroundId(XmlAttrs.getAttr(chartElement, "backgroundid"));
		chart.setTransparent(XmlAttrs.getBoolAttr(chartElement, "transparent"));
		chart.setViewerControl(XmlAttrs.getBoolAttr(chartElement, "viewercontrol"));
		chart.setDepth(XmlAttrs.getIntAttr(chartElement, "depth"));
		chart.setTooltip(XmlAttrs.getBoolAttr(chartElement, "tooltip"));
		chart.setTooltipFormat(XmlAttrs.getAttr(chartElement, "tooltipformat"));
		chart.setTooltipExpression(XmlAttrs.getAttr(chartElement, "tooltipexpression"));
		chart.setPrintModified(XmlAttrs.getBoolAttr(chartElement, "printmodified"));
		chart.tooltipFontId = XmlAttrs.getAttr(chartElement, "tooltipfontid");
		chart.tooltipFontColorId = XmlAttrs.getAttr(chartElement, "tooltipfontcolorid");
		chart.tooltipBackgroundId = XmlAttrs.getAttr(chartElement, "tooltipbackgroundid");
		// Only these two reads give a default, so a chart element written without these attributes
		// still loads with 0.
		chart.categorySort = XmlAttrs.getIntAttr(chartElement, "categorysort", 0);
		chart.seriesSort = XmlAttrs.getIntAttr(chartElement, "seriessort", 0);
		chart.setSkipNullData(XmlAttrs.getBoolAttr(chartElement, "skipnulldata"));

		list = chartElement.getChildren("Graph");
		for (i = 0; i < list.size(); i++) {
			Element e2 = (Element)list.get(i);
			chart.graphs.add(GraphComponent.fromXml(e2, doc));
		}

		list = chartElement.getChildren("Axis");
		for (i = 0; i < list.size(); i++) {
			Element e2 = (Element)list.get(i);
			chart.axes.add(AxisComponent.fromXml(e2, doc));
		}

		// These single components are handed the Chart element itself and find their own child
		// elements inside it.
		chart.setLegend(Legend.fromXml(chartElement, doc));
		chart.setTitleComponent(TitleComponent.fromXml(chartElement, doc));
		chart.setScale(CategoryLabel.fromXml(chartElement, doc));
		chart.setPlot(Plot.fromXml(chartElement, doc));
		chart.setFrame(Frame.fromXml(chartElement, doc));
		list = chartElement.getChildren("Hline");
		for (i = 0; i < list.size(); i++) {
			Element e2 = (Element)list.get(i);
			chart.hLines.add(HLineComponent.fromXml(e2, doc));
		}
		list = chartElement.getChildren("Seriescolor");
		for (i = 0; i < list.size(); i++) {
			chart.seriesComponents.add(SeriesComponent.fromXml((Element)list.get(i), doc));
		}

		chart.setExtraComponent(ExtraComponent.fromXml(chartElement, doc));

		// The Category, Series, MSeries and Data children are dereferenced without a check, so
		// each must be present, even when empty.
		Element categoryChild = chartElement.getChild("Category");
		ArrayList t = new ArrayList();
		list = categoryChild.getChildren("Value");
		for (i = 0; i < list.size(); i++) {
			t.add(((Element)list.get(i)).getText());
		}

		chart.setCategories(t);

		Element seriesChild = chartElement.getChild("Series");
		ArrayList seriesVals = new ArrayList();
		list = seriesChild.getChildren("Value");
		for (i = 0; i < list.size(); i++) {
			seriesVals.add(((Element)list.get(i)).getText());
		}

		chart.setSeriesValues(seriesVals);

		Element extraChild = chartElement.getChild("MSeries");
		ArrayList extraVals = new ArrayList();
		list = extraChild.getChildren("Value");
		if (list != null) {
			for (i = 0; i < list.size(); i++) {
				extraVals.add(((Element)list.get(i)).getText());
			}
		}

		chart.setMSeriesValues(extraVals);

		// the rows are written block after block, one row per series value in each block
		Element dataChild = chartElement.getChild("Data");
		ArrayList data = new ArrayList();
		ArrayList t2 = new ArrayList();
		List l2 = dataChild.getChildren("Row");
		// A new block starts at every multiple of the series count. With 3 series values and 7
		// rows, i = 3 and i = 6 close a block, which gives blocks of 3, 3 and 1 rows. With no
		// series values every row lands in one block.
		for (i = 0; i < l2.size(); i++) {
			if (i > 0 && seriesVals.size() > 0 && i % seriesVals.size() == 0) {
				data.add(t2);
				t2 = new ArrayList();
			}
			ArrayList cols = new ArrayList();
			List cl = ((Element)l2.get(i)).getChildren("Value");
			for (int j = 0; j < cl.size(); j++) {
				cols.add(((Element)cl.get(j)).getText());
			}
			t2.add(cols);
		}
		// The last block is always added, so a chart with no Row elements still gets one empty
		// block.
		data.add(t2);
		chart.setData(data);

		return chart;
	}

	/**
	 * Builds a ChartElement from a ChartItem. Every colour, line and font is registered with doc,
	 * which returns its id, and each id is also recorded on page. The child models are converted
	 * by their component classes, and the label arrays and cell data are copied into lists.
	 */
	final static ChartElement fromModel(
		ReportDocument doc,
		ReportPage page,
		ChartItem chart) {
		int i;

		ChartElement result = new ChartElement();
		result.setDocument(doc);
		result.x = chart.getX();
		result.yPos = chart.getY();
		result.width = chart.getBoxWidth();
		result.height = chart.getBoxHeight();
		result.dimension = chart.getLabelMode();
		result.majorGraphType = chart.getChartType();
		result.minorGraphType = chart.getLegendMode();
		result.minorGraphMatch = chart.getInitialIndex();
		result.secondaryAxisVisible = chart.isShowLabels();
		result.secondaryAxisUse = chart.isVisible();
		// The colour id is registered first because addLine takes that id, not the Color.
		String colorId = doc.addColor(chart.getBackgroundColor());
		page.addColorId(colorId);
		result.lineId = doc.addLine(chart.getLabelHeight(), chart.getMaxLength(), colorId);
		page.addLineId(result.lineId);
		int[] s = chart.getColors();
		// Exactly 30 bar colours are read here, so getColors must return at least 30 values.
		// Each colour is registered with both the document and the page before its id is kept.
		for (i = 0; i < 30; i++) {
			String sid = doc.addColor(new Color(s[i]));
			page.addColorId(sid);
			result.foregrounds.add(sid);
		}
		// The border colour's id is stored as backgroundId, and toModel reads it back as the
		// ChartItem's colour argument in the same position.
		String bid = doc.addColor(chart.getBorderColor());
		page.addColorId(bid);
		result.setBackgroundId(bid);
		result.setTransparent(chart.isHidden());
		result.setViewerControl(chart.isShowGrid());
		result.setDepth(chart.getRightMargin());
		result.setTooltip(chart.isShowValues());
		result.setTooltipFormat(chart.getTitleText());
		result.setTooltipExpression(chart.getUnitText());
		result.setPrintModified(chart.isFlag());
		result.setSkipNullData(chart.isEnabled());
		// The font is registered from three ChartItem values and stored as tooltipFontId. toModel
		// turns it back into name, size and style through FontStyle.
		result.tooltipFontId = doc.addFont(chart.getCaption(), chart.getColumnWidth(), chart.getRowHeight());
		page.addFontId(result.tooltipFontId);
		result.tooltipFontColorId = doc.addColor(chart.getFillColor());
		page.addColorId(result.tooltipFontColorId);
		result.tooltipBackgroundId = doc.addColor(chart.getStrokeColor());
		page.addColorId(result.tooltipBackgroundId);
		result.categorySort = chart.getStartIndex();
		result.seriesSort = chart.getEndIndex();

		// Null entries in the renderer and axis arrays are skipped, so the graphs and axes lists
		// can be shorter than those arrays.
		Graph[] graphs = chart.getElementRenderers();
		for (i = 0; i < graphs.length; i++) {
			Graph g = graphs[i];
			if (g != null)
				result.graphs.add(GraphComponent.fromModel(doc, page, g));
		}

		AxisScale[] axes = chart.getAxisRenderer().getAxes();
		for (i = 0; i < axes.length; i++) {
			AxisScale a = axes[i];
			if (a != null)
				result.axes.add(AxisComponent.fromModel(doc, page, a));
		}

		result.setLegend(Legend.fromModel(doc, page, chart.getBodyRenderer()));
		result.setTitleComponent(TitleComponent.fromModel(doc, page, chart.getTitleRenderer()));
		result.setScale(CategoryLabel.fromStyle(doc, page, chart.getMarkRenderer()));
		result.setPlot(Plot.fromModel(doc, page, chart.getGridRenderer()));
		result.setFrame(Frame.fromModel(doc, page, chart.getLabelRenderer()));
		HLineItem[] hli = chart.getLegendRenderer().getItems();
		for (i = 0; i < hli.length; i++) {
			HLineItem item = hli[i];
			result.hLines.add(HLineComponent.fromModel(doc, page, item));
		}
		SeriesItem[] seriesItems = chart.getExtraRenderer().getItems();
		for (i = 0; i < seriesItems.length; i++) {
			result.seriesComponents.add(SeriesComponent.fromModel(doc, page, seriesItems[i]));
		}
		result.setExtraComponent(ExtraComponent.fromModel(doc, page, chart.getModel()));

		// A null label array from the model becomes an empty list, which the writers then emit as
		// an empty Category element.
		ArrayList categories = new ArrayList();
		String[] cats = chart.getLabels();
		if (cats != null) {
			for (i = 0; i < cats.length; i++) {
				categories.add(cats[i]);
			}
		}
		result.setCategories(categories);

		ArrayList seriesVals = new ArrayList();
		String[] seriesValues = chart.getValueLabels();
		if (seriesValues != null) {
			for (i = 0; i < seriesValues.length; i++) {
				seriesVals.add(seriesValues[i]);
			}
		}

		result.setSeriesValues(seriesVals);

		ArrayList mSeriesVals = new ArrayList();
		String[] mSeriesValues = chart.getRowKeys();
		if (mSeriesValues != null) {
			for (i = 0; i < mSeriesValues.length; i++) {
				mSeriesVals.add(mSeriesValues[i]);
			}
		}

		result.setMSeriesValues(mSeriesVals);

		// The cell data is copied level by level into nested lists with the same shape: block,
		// then row, then value. A null outer array gives an empty list, but null inner arrays are
		// not checked.
		ArrayList items = new ArrayList();
		String[][][] data = chart.getCellData();
		if (data != null) {
			for (i = 0; i < data.length; i++) {
				ArrayList rows = new ArrayList();
				String[][] row = data[i];
				for (int j = 0; j < row.length; j++) {
					ArrayList cells = new ArrayList();
					String[] cell = row[j];
					for (int k = 0; k < cell.length; k++) {
						cells.add(cell[k]);
					}
					rows.add(cells);
				}
				items.add(rows);
			}
		}
		result.setData(items);

		return result;
	}

	/**
	 * Rebuilds a ChartItem. It first resolves each stored id through the document into colours,
	 * line values and font values, then constructs the item and converts each child component
	 * against it. Last, it attaches the renderers, the model and the data arrays.
	 */
	final ChartItem toModel() {
		// lineId must name a line registered in the document, and that line's colour id must
		// resolve as well, or the lookups below have nothing to dereference.
		ChartStyle line = this.getDocument().getLine(this.lineId);
		int style = line.getWidth();
		Color color = this.getDocument().getColor(line.getColorId()).getColor();
		int width = line.getStyle();
		// The array has exactly 30 slots, so foregrounds may hold at most 30 ids. With fewer ids,
		// the remaining slots keep the value 0.
		int[] s = new int[30];
		for (int i = 0; i < this.foregrounds.size(); i++) {
			s[i] = this.getDocument().getColor((String)this.foregrounds.get(i)).getColor().getRGB();
		}
		Color col = this.getDocument().getColor(this.backgroundId).getColor();
		FontStyle font = this.getDocument().getFont(this.tooltipFontId);
		String name = font.getName();
		int size = font.getSize();
		int fontStyle = font.getStyle();
		Color fontColor = this.getDocument().getColor(this.tooltipFontColorId).getColor();
		Color color2 = this.getDocument().getColor(this.tooltipBackgroundId).getColor();
		// The chart item must exist before the child components are converted, because each
		// child's toModel receives it.
		ChartItem c = new ChartItem(
			this.x,
			this.yPos,
			this.width,
			this.height,
			this.dimension,
			this.majorGraphType,
			this.minorGraphType,
			this.minorGraphMatch,
			this.secondaryAxisVisible,
			this.secondaryAxisUse,
			style,
			color,
			width,
			s,
			col,
			this.transparent,
			false,
			this.depth,
			false,
			this.tooltipFormat,
			this.tooltipExpression,
			false,
			name,
			size,
			fontStyle,
			fontColor,
			color2,
			this.categorySort,
			this.seriesSort,
			this.skipNullData);
		// Graph i here corresponds to graphs entry i, so the first-graph adjustment below affects
		// whichever graph was stored first.
		Graph[] elementRenderers = new Graph[this.graphs.size()];
		for (int i = 0; i < this.graphs.size(); i++) {
			elementRenderers[i] = ((GraphComponent)this.graphs.get(i)).toModel(c);
		}
		// the first graph also carries the chart-wide background and null label
		if (elementRenderers.length > 0) {
			elementRenderers[0].setBackgroundColor(((GraphComponent)this.graphs.get(0)).getBackgroundColor());
			elementRenderers[0].setNullLabel(((GraphComponent)this.graphs.get(0)).getNullLabel());
		}
		AxisScale[] scales = new AxisScale[this.axes.size()];
		for (int i = 0; i < this.axes.size(); i++) {
			scales[i] = ((AxisComponent)this.axes.get(i)).toModel(c);
		}
		AxisList axisList = new AxisList(c, scales);
		ChartTitle t = this.legend.toModel(c);
		DataSet d = this.titleComponent.toModel(c);
		chart3.CategoryLabel lab = this.scale.toChartLabel(c);
		Geometry g = this.plot.toModel(c);
		chart3.Legend legend = this.frame.toModel(c);
		HLineItem[] legendRenderer = new HLineItem[this.hLines.size()];
		for (int i = 0; i < this.hLines.size(); i++) {
			legendRenderer[i] = ((HLineComponent)this.hLines.get(i)).toModel(c);
		}
		HLineList hLineList = new HLineList(c, legendRenderer);
		SeriesItem[] titleRenderer = new SeriesItem[this.seriesComponents.size()];
		for (int i = 0; i < this.seriesComponents.size(); i++) {
			titleRenderer[i] = ((SeriesComponent)this.seriesComponents.get(i)).toModel(c);
		}
		SeriesList seriesList = new SeriesList(c, titleRenderer);
		LabelList label = this.extraComponent.toModel(c);
		// The renderers are attached in one call only after every part has been built against c.
		c.setRenderers(
			elementRenderers,
			axisList,
			t,
			d,
			lab,
			g,
			legend,
			hLineList,
			seriesList);
		c.setModel(label);
		// Each label list is copied into an array. The lengths of these arrays fix the dimensions
		// of cellData below.
		String[] labels = new String[this.categories.size()];
		for (int i = 0; i < this.categories.size(); i++) {
			labels[i] = (String) this.categories.get(i);
		}
		String[] seriesColumnValues = new String[this.seriesValues.size()];
		for (int i = 0; i < this.seriesValues.size(); i++) {
			seriesColumnValues[i] = (String) this.seriesValues.get(i);
		}
		// at least one multi-series slot is always allocated
		String[] multiSeriesValues = new String[this.mSeriesValues.size() == 0 ? 1 : this.mSeriesValues.size()];
		for (int i = 0; i < this.mSeriesValues.size(); i++) {
			multiSeriesValues[i] = (String) this.mSeriesValues.get(i);
		}
		// The grid is sized block by row by value. For example, 2 multi-series values, 3 series
		// values and 4 categories give a 2 x 3 x 4 array, and any cell not filled from data stays
		// null.
		String[][][] cellData = new String[multiSeriesValues.length][seriesColumnValues.length][labels.length];
		ArrayList t3;
		// The copy indexes cellData directly. So data may hold no more blocks than
		// multiSeriesValues.length, no block more rows than the series count, and no row more
		// values than the category count.
		for (int i = 0; i < this.data.size(); i++) {
			t3 = (ArrayList) this.data.get(i);
			for (int j = 0; j < t3.size(); j++) {
				ArrayList list2 = (ArrayList) t3.get(j);
				for (int k = 0; k < list2.size(); k++) {
					cellData[i][j][k] = (String) list2.get(k);
				}
			}
		}
		c.setData(labels, seriesColumnValues, multiSeriesValues, cellData);
		// The extra display is switched on only when there are two or more series values. One
		// series value gives false, two give true.
		c.setShowExtra(seriesColumnValues.length > 1);
		return c;
	}

	private final void setBackgroundId(String backgroundId) {
		this.backgroundId = backgroundId;
	}
	private final void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}
	private final void setViewerControl(boolean viewerControl) {
		this.viewerControl = viewerControl;
	}
	private final void setDepth(int depth) {
		this.depth = depth;
	}
	private final void setTooltip(boolean tooltip) {
		this.tooltip = tooltip;
	}
	private final void setTooltipFormat(String tooltipFormat) {
		this.tooltipFormat = tooltipFormat;
	}
	private final void setTooltipExpression(String tooltipExpression) {
		this.tooltipExpression = tooltipExpression;
	}
	private final void setPrintModified(boolean printModified) {
		this.printModified = printModified;
	}

	/**
	 * This is the one public setter. All the others are private and are used only while building
	 * from XML or from a model.
	 */
	public final void setSkipNullData(boolean skipNullData) {
		this.skipNullData = skipNullData;
	}
	private final void setLegend(Legend legend) {
		this.legend = legend;
	}
	private final void setTitleComponent(TitleComponent titleComponent) {
		this.titleComponent = titleComponent;
	}
	private final void setScale(CategoryLabel scale) {
		this.scale = scale;
	}
	private final void setPlot(Plot plot) {
		this.plot = plot;
	}
	private final void setFrame(Frame frame) {
		this.frame = frame;
	}
	private final void setExtraComponent(ExtraComponent extraComponent) {
		this.extraComponent = extraComponent;
	}
	private final void setCategories(ArrayList categories) {
		this.categories = categories;
	}
	private final void setSeriesValues(ArrayList seriesValues) {
		this.seriesValues = seriesValues;
	}
	private final void setMSeriesValues(ArrayList seriesValues) {
		this.mSeriesValues = seriesValues;
	}
	private final void setData(ArrayList data) {
		this.data = data;
	}
	/**
	 * The typed component lists hold GraphComponent, AxisComponent, HLineComponent and
	 * SeriesComponent entries. Every loop casts entries to these types, so only those types may be
	 * added.
	 */
	private ComponentList graphs;
	private ComponentList axes;
	private Legend legend;
	private TitleComponent titleComponent;
	private CategoryLabel scale;
	private Plot plot;
	private Frame frame;
	private ComponentList hLines;
	private ComponentList seriesComponents;
	private ExtraComponent extraComponent;
	private ArrayList categories;
	private ArrayList seriesValues;
	/**
	 * A list of blocks. Each block is a list of rows, and each row is a list of String cell
	 * values, with the shape cellData[block][row][value] in toModel.
	 */
	private ArrayList data;
	private ArrayList mSeriesValues;
}
