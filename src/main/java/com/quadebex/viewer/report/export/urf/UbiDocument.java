/*
 * Keeps a report model with its page geometry and paging state. It saves the model as XML, as one
 * file, one file per page or page by page onto a stream, optionally gzipped and passed through
 * DataExporter.encodeFile, and it loads the model back. It also paints pages: paintPage calls
 * paintItems, which calls one draw method per item type name. Each draw method branches on the
 * runtime class of the Graphics2D, so one page can go to screen, ExtendedGraphics or one of seven
 * exporter targets. The pageIndex counter is shared by the page-adding, streaming and loading
 * methods.
 */
package com.quadebex.viewer.report.export.urf;

import render.AnnotatedGraphics;

import chart3.ChartItem;

import chart2.BarcodeItem;
import chart2.BorderObject;
import chart2.ChartComponent2;
import chart2.ChartStyle;
import chart2.ColorObject;
import chart2.ComponentList;
import chart2.EllipseItem;
import chart2.FontStyle;
import chart2.ImageItem;
import chart2.ImageObject;
import chart2.LineShapeItem;
import chart2.RectangleItem;
import chart2.ReportDocument;
import chart2.ReportItem2;
import chart2.ReportPage;
import chart2.SimpleItem;
import chart2.TextItem2;
import chart2.XmlAttrs;

import data.Dataset;

import docx.DocxPage;

import excel.ExcelGraphics;

import log.ExportTarget;

import app.expr.ExprParser;

import report.html.CharFallback;
import report.html.DecorationPainter;
import html.HtmlStyle;
import report.html.ImageLoader;

import hwp.HwpGraphics;

import hwpx.HwpxGraphics;

import rtf.RtfCanvas;

import app.style.ExtendedGraphics;

import report.section.ReportTreeNode;

import sort.BorderStyle;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import com.quadebex.common.util.DataExporter;
import com.quadebex.common.util.MathUtil;
import com.quadebex.common.util.StringUtil;
import com.quadebex.export.pptx.PptxGraphics;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * The one-argument constructor leaves report null, so loadFromFile or loadFromReader must succeed
 * before any method that touches the model. The eleven-argument constructor builds an empty model
 * straight away. Merged documents record a start page, page count and name per sub-document in
 * parallel vectors, which are written as DocInfo elements and read back on load.
 */
public class UbiDocument implements ExportTarget {
    
	/**
	 * The pattern is ten units on and zero off, so it has no gap. The ellipse outline drawn with
	 * dash_stroke therefore comes out as an unbroken 0.5-wide line with round caps and joins.
	 */
	private final float dash[] = {10.0f, 0.0f};
	private final BasicStroke dash_stroke =
	    new BasicStroke(0.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, dash, 0.0f);

	/**
	 * These geometry fields come from the eleven-argument constructor or are recomputed by the
	 * load methods. differsFrom compares all six of them. No method shown here writes them back
	 * into the model after construction.
	 */
	private int pageHeight;
	private int pageWidth;
	private int bottomMargin;
	private int rightMargin;
	private int leftMargin;
	private int topMargin;
		
	/**
	 * Every writer and loader splits this path at its last backslash, or at its last slash when it
	 * has no backslash. The part before is the directory and the part after is the file name.
	 */
	private String filePath;
        
	private ReportDocument report;
	/**
	 * Shared page counter. recordPageIndex, writePage and nextPage increment it. The load methods
	 * and appendDocument set it to the model's page count. writePageTo reads it to pick page
	 * pageIndex+1. flushModel and setModelAttribute add pages only while it is zero or more.
	 */
	private int pageIndex;

	private String headerText;
	private String footerText;
        
	private String sourceName;
	/**
	 * Per-paint font cache keyed by font id. clearFontCache creates it at the start of paintPage
	 * and releaseFontCache drops it at the end, so getFont caches fonts only within one page
	 * paint.
	 */
	private Hashtable fontCache;

	/**
	 * Handed to each UrfGraphics that createGraphics makes. It stays null after the one-argument
	 * constructor.
	 */
	Image backgroundImage;
	
	/**
	 * One-based number of the page being painted. drawText substitutes it for ^page^ and
	 * getCurrentPage returns it; it keeps the last painted number between paints.
	 */
	private int paintingPage = 1;

	public String defaultFormName = "Form";
	/**
	 * When true, drawText lays out text on plain graphics in unscaled model units with the item
	 * margins subtracted. The writers store it into the model with setFontRevision, and the load
	 * methods read it back from getFontRevision.
	 */
	private boolean scaleToFit = true;
	/**
	 * urfFormat picks the .urf extension and an encodeFile pass after writing; without it files
	 * end in .xml. gzipOutput wraps both single-file writers in gzip. splitPages selects the
	 * one-file-per-page writer. combinedOutput selects the DocInfo writer and is copied into the
	 * model's fitPage. hasHeader is copied into the model's enableNoPage.
	 */
	public boolean urfFormat = true;
	public boolean gzipOutput = false;
	public boolean splitPages = false;
	public boolean combinedOutput = false;
	public boolean hasHeader = false;
	public boolean useAltParser = false;
	private String encodingName = "";
	public boolean printMode = false;
	/**
	 * setPageRanges turns this on when it gets a non-empty list. While on, recordPageIndex keeps
	 * its original-page bookkeeping and paintPage maps display positions through repeatIndexes.
	 */
	public boolean repeatPages = false;
	/**
	 * pageRanges holds int[2] pairs {first, last} of original page numbers that sortRepeatPages
	 * interleaves. repeatIndexes is the resulting display order, as model page numbers stored as
	 * strings. pageIndexMap maps an original page number, as a string, to the list of output page
	 * numbers recorded for it.
	 */
	private Vector pageRanges = null;
	private Vector repeatIndexes = null;
	private Hashtable pageIndexMap = null;
	/**
	 * With bufferedMode on, drawChartComponent draws charts on ExtendedGraphics through a
	 * triple-resolution bitmap instead of straight onto the target.
	 */
	public boolean bufferedMode = true;
	/**
	 * Optional owner. It is passed to the model, to chart components and to chart items, and it is
	 * read for the voice-code and drm drawing. Most draw branches test it for null before use.
	 */
	private UbiViewer viewer = null;

	/**
	 * Sticky flag. Once differsFrom reports a merged or inserted document with other geometry,
	 * header or footer, it stays true.
	 */
	private boolean documentsDiffer = false;
	private boolean hasDocInfo = false;
	/**
	 * Parallel vectors with one entry per sub-document: the one-based start page, the page count
	 * and the name. loadFromFile fills them from DocInfo elements and appendDocument fills them
	 * while merging. writeDocInfo writes them back, and getStartIndex, getPageCountAt and
	 * getDocName read them by position.
	 */
	private Vector startIndexes;
	private Vector pageCounts;
	private Vector docNames;

	/**
	 * Passed through to PaintUtil.drawText, together with renderOptions, when text is painted on
	 * plain or ExtendedGraphics.
	 */
	public boolean fixedLayout = false;
	public CharFallback renderOptions = null;

	/**
	 * Sets only the path and clears the other state. The model stays null until a load method
	 * replaces it, so setEncodingName is the only model-related setter here that tolerates that
	 * state.
	 */
	public UbiDocument(String filePath)
	{
		this.filePath = filePath;
		this.backgroundImage = null;
		this.pageIndex = 0;
		this.topMargin = 0;
		this.bottomMargin = 0;
		this.rightMargin = 0;
		this.pageWidth = 0;
		this.pageHeight = 0;
		this.report = null;
		this.fontCache = null;
		repeatPages = false;
		pageRanges = null;
	}

	/**
	 * Builds an empty model in which width and height cross over. The model's page width gets
	 * pageHeight, its height gets pageWidth, and the printer margins become far-edge offsets.
	 * Example: pageHeight 800, pageWidth 600, top 10, right 20, left 30 and bottom 40 give
	 * marginTop 40, marginBottom 600-(40+20)=540, marginLeft 30 and marginRight 800-(30+10)=760.
	 * The load methods reverse the same formulas, so the fields come back unchanged.
	 */
	public UbiDocument(Image backgroundImage, String filePath, int pageHeight, int pageWidth, int printerTopMargin, int printerRightMargin,
			int printerLeftMargin, int printerBottomMargin, String headerText, String footerText, String title)
	{
		this.backgroundImage = backgroundImage;
		this.filePath = filePath;
		this.pageHeight = pageHeight;
		this.pageWidth = pageWidth;
		this.bottomMargin = printerTopMargin;
		this.rightMargin = printerRightMargin;
		this.leftMargin = printerLeftMargin;
		this.topMargin = printerBottomMargin;
		this.headerText = headerText;
		this.footerText = footerText;
		this.repeatPages = false;
		this.pageRanges = null;
		
		report = new ReportDocument();
		report.setPageWidth(pageHeight); 
		report.setPageHeight(pageWidth);
		report.setMarginTop(printerBottomMargin);
		report.setMarginBottom(pageWidth - (printerBottomMargin + printerRightMargin));
		report.setMarginLeft(printerLeftMargin);
		report.setMarginRight(pageHeight - (printerLeftMargin + printerTopMargin));
		report.setHeaderText(headerText);
		report.setFooterText(footerText);
		report.setTitle(title);
			
		this.fontCache = null;
		
		// The directory part of filePath plus the delimiter found becomes the model's sourcePath,
		// which linked images and files are resolved against. Example: C:\out\rep.urf gives
		// C:\out\ and /tmp/rep.urf gives /tmp/.
		String filePathDelimiter = "\\";
		String sourcePath = "";
		int index = filePath.lastIndexOf(filePathDelimiter);
		if (index == -1) {
			filePathDelimiter = "/";
			index = filePath.lastIndexOf("/");
		}
		if (index > -1)
			sourcePath = filePath.substring(0,index);
		report.sourcePath = sourcePath+filePathDelimiter;
	}

	public final ReportDocument getModel()
	{
		return report;
	}

	public final void setModelPage(int pageNumber)
	{
		report.setMergeCount(pageNumber);
	}

	public final int getPageCount()
	{
		return report.getPageCount();
	}

	public final void setPageCount(int page)
	{
		report.setPageCount(page);
	}

	public final String getSourceName()
	{
		return sourceName;
	}

	public final void setSourceName(String name)
	{
		sourceName = name;
	}

	public final int getPageHeight()
	{
		return pageHeight;
	}

	public final int getPageWidth()
	{
		return pageWidth;
	}

	public final int getBottomMargin()
	{
		return bottomMargin;
	}

	public final int getRightMargin()
	{
		return rightMargin;
	}

	public final int getLeftMargin()
	{
		return leftMargin;
	}

	public final int getTopMargin()
	{
		return topMargin;
	}

	public final void setFilePath(String path)
	{
		filePath = path;
	}

	public final void setModelTitle(String name)
	{
		report.setDocName(name);
	}

	public final String getModelTitle()
	{
		return report.getDocName();
	}

	/** The title given to the constructor (the report's title). */
	public final String getTitle()
	{
		return report.getTitle();
	}

	/**
	 * Returns an empty string when no names are recorded or the entry is null. An index at or past
	 * the size of the vector makes Vector.get throw ArrayIndexOutOfBoundsException.
	 */
	public final String getDocName(int index)
	{
		if ((docNames == null) || (docNames.get(index) == null)) {
			return "";
		} else {
			return docNames.get(index).toString();
		}
	}

	/**
	 * Any value is accepted. A negative counter stops flushModel and setModelAttribute from adding
	 * pages, and writePageTo then asks the model for page pageIndex+1 as it stands.
	 */
	public final void setPageCounter(int pageCounter)
	{
		pageIndex = pageCounter;
	}

	public final int getPageCounter()
	{
		return pageIndex;
	}

	public final void setFixedLayout(boolean fixedLayout)
	{
		this.fixedLayout = fixedLayout;
	}

	public final void setRenderOptions(CharFallback renderOptions)
	{
		this.renderOptions = renderOptions;
	}

	/**
	 * Appends a page to the model unless pageIndex is negative. The counter itself is not advanced
	 * here.
	 */
	public final void flushModel()
	{
		if (pageIndex >= 0)
			report.addPage();
	}

	/**
	 * Like flushModel, but the new page carries a master flag and a title, which isPageVisible and
	 * getPageName later read back.
	 */
	public final void setModelAttribute(boolean masterFlag, String masterTitle)
	{
		if (pageIndex >= 0)
			report.addPageNamed(masterFlag, masterTitle);
	}

	/**
	 * Returns the page's master flag rather than a separate visibility state. A page number for
	 * which the model returns null gives false.
	 */
	public final boolean isPageVisible(int pageNumber)
	{
		ReportPage page = report.getPage(pageNumber);
		if (page == null)
			return false;
		else
			return page.isMasterFlag();
	}

	public final String getPageName(int pageNumber)
	{
		ReportPage page = report.getPage(pageNumber);
		if (page == null)
			return "";
		else
			return page.getMasterTitle();
	}

	/**
	 * Advances the output page counter. While repeatPages is on, it then records the new output
	 * page under the original page number. Example starting at pageIndex 0 with originals 1, 1, 2,
	 * 2: the map becomes "1"→["1","2"] and "2"→["3","4"], which is the input that sortRepeatPages
	 * reorders.
	 */
	public final void recordPageIndex(int originalIndex)
	{
		pageIndex++;
		String index = Integer.toString(originalIndex);
		if (repeatPages) {
			Vector list = null;
			// The first recorded page creates the map and its first list. Later pages create a
			// list only for an original not seen before. Both branches end with the output number
			// appended.
			if (pageIndexMap == null) {
				pageIndexMap = new Hashtable();
				list = new Vector();
				list.add(Integer.toString(pageIndex));
				pageIndexMap.put(index, list);
			} else {
				list = (Vector)pageIndexMap.get(index);
				if (list == null) {
					list = new Vector();
					pageIndexMap.put(index, list);
				}
				list.add(Integer.toString(pageIndex));
			}
		}
	}

	/**
	 * Streams page pageIndex+1 and then advances pageIndex, so repeated calls starting at
	 * pageIndex 0 write the pages in order. The return value is the number of bytes written for
	 * this page, including the XML declaration on the first call.
	 */
	public final long writePage(OutputStream stream, int splitMode)
	{
		long size = writePageTo(stream, splitMode);
		pageIndex++;
		return size;
	}

	/**
	 * Advances the counter without writing, so the next writePage streams the page after the
	 * skipped one.
	 */
	public final void nextPage()
	{
		pageIndex++;
	}
	
	/**
	 * The name is stored even while report is null, for example after the one-argument
	 * constructor. It is forwarded to the model's setServiceId only when a model exists.
	 */
	public final void setEncodingName(String name)
	{
		encodingName = name;
		if (report != null)
			report.setServiceId(encodingName);
	}

	public final boolean hasDocInfo()
	{
		return hasDocInfo;
	}

	/**
	 * Entries are stored as Integer and read back through toString and parseInt. The index must be
	 * below the number of recorded sub-documents, or Vector.get throws.
	 */
	public final int getStartIndex(int index)
	{
		return Integer.parseInt(startIndexes.get(index).toString());
	}

	public final int getPageCountAt(int index)
	{
		return Integer.parseInt(pageCounts.get(index).toString());
	}

	/**
	 * Writes one self-closing DocInfo element per recorded sub-document, with the name
	 * XML-escaped. Nothing is written unless both startIndexes and pageCounts exist. docNames is
	 * read at the same index, so all three vectors must have at least as many entries as
	 * startIndexes.
	 */
	private void writeDocInfo(Writer out) throws IOException
	{
		if ((startIndexes == null) || (pageCounts == null))
			return;
		int saveIndex; 
		int savePageCount;
		String saveDocName;
		for (int i = 0; i < startIndexes.size(); i++) {
			saveIndex = Integer.parseInt(startIndexes.get(i).toString());
			savePageCount = Integer.parseInt(pageCounts.get(i).toString());
			saveDocName = docNames.get(i).toString();
			out.write("<DocInfo ");
			out.write("startindex=\""+saveIndex+"\" ");
			out.write("pagecount=\""+savePageCount+"\" ");
			out.write("docname=\""+com.quadebex.common.util.StrUtil.escapeXml(saveDocName)+"\"");
			out.write("/>\n");
		}
	}

	/**
	 * splitPages selects one file per page. Otherwise writeSingleFile writes one file, or hands
	 * over to the DocInfo writer when combinedOutput is set.
	 */
	public final void writeOutput() throws IOException
	{
		if (splitPages)
			writeXmlPages();
		else
			writeSingleFile();
	}

	/**
	 * Each call returns a new UrfGraphics bound to the current model and background image.
	 */
	public final Graphics2D createGraphics()
	{
		return new UrfGraphics(report, backgroundImage);
	}

	/**
	 * Builds a ChartElement with an empty path only to list files. The merge flag becomes its
	 * fourth constructor argument.
	 */
	public final String[] listFiles(boolean merge)
	{
		ChartElement buffer = new ChartElement(this, report, "", merge);
		buffer.setSourceName(sourceName);
		return buffer.listFiles();
	}

	/**
	 * urf becomes the ChartElement constructor's fourth argument and mg goes to exportPages. start
	 * and end are passed through unchanged.
	 */
	public final void exportTextPages(String filePath, int start, int end, boolean urf, boolean mg)
		throws IOException
	{
		ChartElement buffer = new ChartElement(this, report, filePath, urf);
		buffer.setSourceName(sourceName);
		buffer.exportPages(start, end, mg);
	}

	/**
	 * Same flow as exportTextPages, but through ListElement.
	 */
	public final void exportBinaryPages(String filePath, int start, int end, boolean urf, boolean mg)
		throws IOException
	{
		ListElement buffer = new ListElement(this, report, filePath, urf);
		buffer.setSourceName(sourceName);
		buffer.exportPages(start, end, mg);
	}

	// one output file per page
	private final void writeXmlPages()
	{
		// Splits filePath the same way as the constructor, keeping the file name part so that each
		// page file can be named from it.
		String sourcePath;
		String filePathDelimiter;
		String outputName;
		String fileName;
		String filePageName;
		String ext = ".urf";
		int index;
                        
		sourcePath = "";
		outputName = filePath;
		if (!urfFormat)
			ext = ".xml";
		filePathDelimiter = "\\";
		index = filePath.lastIndexOf(filePathDelimiter);
		if (index == -1) {
			filePathDelimiter = "/";
			index = filePath.lastIndexOf("/");
		}
		if (index > -1) {
			sourcePath = filePath.substring(0,index);
			outputName = filePath.substring(index + 1, filePath.length());
		}
		// These flags steer what the model emits. fitPage follows combinedOutput only for this run
		// and is reset to false after the loop.
		report.setFontRevision(scaleToFit);
		report.fitPage = combinedOutput;
		report.sourcePath = sourcePath+filePathDelimiter;
		report.enableNoPage = hasHeader;
                
		// Page i+1 goes to directory, delimiter, base name, "_", i+1 and the extension, where the
		// base name is the file name up to its last dot. Example: C:\out\rep.urf with three pages
		// gives rep_1.urf, rep_2.urf and rep_3.urf in C:\out, or .xml names when urfFormat is off.
		// A file name without a dot makes substring throw here, outside the try.
		for (int i = 0; i < report.getPageCount(); i++) {
			filePageName = outputName.substring(0,outputName.lastIndexOf("."));
			fileName = sourcePath+filePathDelimiter+filePageName+"_"+(i+1)+ext;
			ReportPage page = report.getPage(i + 1);
			Element pageNode = new Element("Doc");
			Document document = new Document(pageNode);
			report.writeXmlFiltered(pageNode, page);
			// Any exception while opening, writing or encoding one page file is caught and
			// ignored, and the loop goes on with the next page.
			try {
				XMLOutputter out = new XMLOutputter("  ", true);
				FileOutputStream fileStream = new FileOutputStream(fileName);
				OutputStreamWriter writer = new OutputStreamWriter(fileStream, "UTF-8");
				out.output(document, writer);
				writer.close();
				if (urfFormat)
					DataExporter.encodeFile(fileName);
			} catch (Exception e) {}
		}
		report.fitPage = false;
	}

	/**
	 * With combinedOutput, the DocInfo writer takes over. Otherwise the whole model is appended
	 * under a Doc root and written to directory, delimiter, base name and extension, where the
	 * base name is the file name up to its last dot. Example: rep.xml with urfFormat on is written
	 * as rep.urf.
	 */
	private final void writeSingleFile() throws IOException
	{
		if (combinedOutput) {
			writeWithDocInfo();
			return;
		}
		Element rootNode = new Element("Doc");
		Document document = new Document(rootNode);
                
		String sourcePath = "";
		String outputName = filePath;
		String ext = ".urf";
		if (!urfFormat)
			ext = ".xml";
		String filePathDelimiter = "\\";
		int index = filePath.lastIndexOf(filePathDelimiter);
		if (index == -1) {
			filePathDelimiter = "/";
			index = filePath.lastIndexOf("/");
		}
		if (index > -1) {
			sourcePath = filePath.substring(0,index);
			outputName = filePath.substring(index + 1, filePath.length());
		}
                    
		// combinedOutput is false on this path, so fitPage is cleared before the model is
		// serialised.
		report.fitPage = combinedOutput;
		report.enableNoPage = hasHeader;
		report.sourcePath = sourcePath+filePathDelimiter;
		report.setFontRevision(scaleToFit);
		// The model serialises itself under the root after the flags above are set, so they must
		// stay before this call.
		report.appendXml(rootNode);
		
		try {
			String fileName;
			XMLOutputter out = new XMLOutputter("  ", true);
			String filePageName = outputName.substring(0,outputName.lastIndexOf("."));
			fileName = sourcePath+filePathDelimiter+filePageName+ext;
			FileOutputStream fileStream = new FileOutputStream(fileName);
			// With gzipOutput, the UTF-8 writer sits on a GZIPOutputStream. Closing the writer
			// finishes the gzip stream and closes the file, so the two later close calls have
			// nothing left to do.
			if (gzipOutput) {
				GZIPOutputStream gzipStream = new GZIPOutputStream(fileStream);
				OutputStreamWriter writer = new OutputStreamWriter(gzipStream, "UTF-8");
				out.output(document, writer);
				writer.close();
				gzipStream.close();
				fileStream.close();
			} else {
				OutputStreamWriter writer = new OutputStreamWriter(fileStream, "UTF-8");
				out.output(document, writer);
				writer.close();
			}
			// Encoding runs on the finished file, after every stream on it is closed.
			if (urfFormat)
				DataExporter.encodeFile(fileName);
		} catch (Exception e) { throw e; }
	}

	/**
	 * Serialises a single page, number pageIndex+1, onto the caller's stream and leaves the stream
	 * open. The XML declaration, 39 bytes in UTF-8, is written only when pageIndex is 0 and
	 * splitMode is 0. Any exception is swallowed, and the bytes counted up to that point are
	 * returned.
	 */
	private final long writePageTo(OutputStream out, int splitMode)
	{
		String ext = ".urf";
		String sourcePath = "";
		String outputName = filePath;
		if (!urfFormat)
			ext = ".xml";
		String filePathDelimiter = "\\";
		int index = filePath.lastIndexOf(filePathDelimiter);
		String fileName = "";
		if (index == -1) {
			filePathDelimiter = "/";
			index = filePath.lastIndexOf("/");
		}
		if (index > -1) {
			sourcePath = filePath.substring(0,index);
			fileName = filePath.substring(index+1,filePath.length());
		}
					
		report.setFontRevision(scaleToFit);
		report.fitPage = combinedOutput;
		report.sourcePath = sourcePath+filePathDelimiter;
		report.enableNoPage = hasHeader;
		report.setViewer(viewer);
		// Uses the counter without changing it; writePage advances it afterwards.
		ReportPage page = report.getPage(pageIndex+1);
		long size = 0L;
		byte[] buffer;
		try {
			// Only the first page of an unsplit stream starts with the declaration, so later pages
			// continue the same document.
			if (pageIndex==0 && splitMode==0) {
				String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
				buffer = xmlHeader.getBytes("UTF-8");
				size = size+buffer.length;
				out.write(buffer);
			}
			// splitMode 0 is passed to writeBytes as true. The byte count it returns is added to
			// the declaration's length.
			size = size+ report.writeBytes(out, page, splitMode == 0);
		} catch (Exception e) {
		}
		return size;
	}

	// single file that also carries the DocInfo entries
	private final void writeWithDocInfo()
	{
		// Writes the model as text rather than through a JDOM tree. The order is the declaration,
		// report.writeXml, the DocInfo elements, and then a closing Doc tag that this method
		// writes itself, after the DocInfo entries.
		String filePathDelimiter;
		String sourcePath;
		String outputName;
		String fileName;
		String ext = ".urf";
		int index;
		sourcePath = "";
		outputName = filePath;
		if (!urfFormat)
			ext = ".xml";
		filePathDelimiter = "\\";
		index = filePath.lastIndexOf(filePathDelimiter);
		if (index == -1) {
			filePathDelimiter = "/";
			index = filePath.lastIndexOf("/");
		}
		if (index > -1) {
			sourcePath = filePath.substring(0,index);
			outputName = filePath.substring(index + 1, filePath.length());
		}
		report.fitPage = combinedOutput;
		report.enableNoPage = hasHeader;
		report.sourcePath = sourcePath+filePathDelimiter;
		report.setFontRevision(scaleToFit);
		report.setViewer(viewer);
		try {
			String filePageName = outputName.substring(0,outputName.lastIndexOf("."));
			fileName = sourcePath+filePathDelimiter+filePageName+ext;
			FileOutputStream fileStream = new FileOutputStream(fileName);
			if (gzipOutput) {
				GZIPOutputStream gzipStream = new GZIPOutputStream(fileStream);
				OutputStreamWriter writer = new OutputStreamWriter(gzipStream, "UTF-8");
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				report.writeXml(writer);
				writeDocInfo(writer);
				writer.write("</Doc>\n");
				writer.close();
				gzipStream.close();
				fileStream.close();
			} else {
				OutputStreamWriter writer = new OutputStreamWriter(fileStream, "UTF-8");
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				report.writeXml(writer);
				writeDocInfo(writer);
				writer.write("</Doc>\n");
				writer.close();
			}
			if (urfFormat)
				DataExporter.encodeFile(fileName);
		} catch (Exception e) {
			// Failures are printed and otherwise ignored, so writeOutput raises nothing from this
			// path.
			e.printStackTrace();
		}
	}
                
	/**
	 * Replaces the model with one parsed from filePath, whose directory becomes its sourcePath. It
	 * then reads any DocInfo entries and derives the geometry fields. On any failure it prints the
	 * exception and returns false; fields already changed before the failure keep their new
	 * values.
	 */
	public final boolean loadFromFile()
	{
		try {
			String sourcePath = "";
			String filePathDelimiter = "\\";
			int index = filePath.lastIndexOf(filePathDelimiter);
			if (index == -1) {
				filePathDelimiter = "/";
				index = filePath.lastIndexOf("/");
			}
			if (index > -1) {
				sourcePath = filePath.substring(0,index);
			}
			sourcePath = sourcePath + filePathDelimiter;
			Document document;
			// useAltParser selects DataExporter.loadEncodedDocument instead of loadDocument.
			if (!useAltParser) {
				document = DataExporter.loadDocument(filePath);
			} else {
				document = DataExporter.loadEncodedDocument(filePath);
			}
			report = ReportDocument.fromElement(document.getRootElement(), sourcePath);
			report.setViewer(viewer);
			
			int saveStartIndex = 0; 
			int savePageCount = 0;
			String saveDocName = "";
			List children = document.getRootElement().getChildren("DocInfo");
			// DocInfo entries turn hasDocInfo on and rebuild all three vectors. Without them, the
			// vectors and the flag keep whatever they held before.
			if (children.size() > 0) {
				hasDocInfo = true;
				startIndexes = new Vector();
				pageCounts = new Vector();
				docNames = new Vector();
				String compareName = "";
				for ( int i = 0; i < children.size(); i++ ) {
					Element element = (Element) children.get(i);
					saveStartIndex = XmlAttrs.getIntAttr(element, "startindex");
					savePageCount = XmlAttrs.getIntAttr(element, "pagecount");
					saveDocName = XmlAttrs.getAttr(element, "docname");
					// A name equal to the last distinct name seen gets the loop index appended, so
					// A, A, A, B load as A, A1, A2, B. Only the last distinct name is compared, so
					// A, B, A stays unchanged. Empty names skip the check and are stored as they
					// are.
					if ((saveDocName != null) && !saveDocName.equals("")) {
						if (compareName.equals(saveDocName)) {
							saveDocName = compareName + i;
						} else {
							compareName = saveDocName;
						}
					}
					startIndexes.add(new Integer(saveStartIndex));
					pageCounts.add(new Integer(savePageCount));
					docNames.add(saveDocName);
				}
			}

			// Inverse of the constructor's formulas. The model's width and height land crosswise
			// in pageHeight and pageWidth, and the far-edge margins are turned back into printer
			// margins. pageIndex becomes the page count, so page-adding code continues after the
			// loaded pages.
			pageHeight = report.getPageWidth();
			pageWidth = report.getPageHeight();
			scaleToFit = report.getFontRevision();
			leftMargin = report.getMarginLeft();
			topMargin = report.getMarginTop();
			bottomMargin = pageHeight - (leftMargin + report.getMarginRight());
			rightMargin = pageWidth - (topMargin + report.getMarginBottom());
			pageIndex = report.getPageCount();
			headerText = report.getHeaderText();
			footerText = report.getFooterText();
			sourceName = report.getTitle();
			return true;
		} catch (Exception e) {
			System.out.println(e.toString());
			return false;
		}
	}

	/**
	 * Same as loadFromFile for a document read from a StringReader, with three differences:
	 * DocInfo elements are not read, the doc-info vectors are left as they were, and a failure
	 * returns false without printing. filePath still supplies the sourcePath, so it must be set.
	 */
	public final boolean loadFromReader(StringReader reader)
	{
		try {
			String sourcePath = "";
			String filePathDelimiter = "\\";
			int index = filePath.lastIndexOf(filePathDelimiter);
			if (index == -1) {
				filePathDelimiter = "/";
				index = filePath.lastIndexOf("/");
			}
			if (index > -1) {
				sourcePath = filePath.substring(0,index);
			}
			sourcePath = sourcePath + filePathDelimiter;
						
			Document document = DataExporter.readDocument(reader);
	
			report = ReportDocument.fromElement(document.getRootElement(), sourcePath);
			report.setViewer(viewer);
	
			pageHeight = report.getPageWidth();
			pageWidth = report.getPageHeight();
			scaleToFit = report.getFontRevision();
			leftMargin = report.getMarginLeft();
			topMargin = report.getMarginTop();
			bottomMargin = pageHeight - (leftMargin + report.getMarginRight());
			rightMargin = pageWidth - (topMargin + report.getMarginBottom());
			pageIndex = report.getPageCount();
			headerText = report.getHeaderText();
			footerText = report.getFooterText();
			sourceName = report.getTitle();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final String getFooterText()
	{
		return footerText;
	}

	public final String getHeaderText()
	{
		return headerText;
	}

	public final int getModelLeftMargin()
	{
		return report.getMarginLeft();
	}

	public final int getModelTopMargin()
	{
		return report.getMarginTop();
	}

	public final int getCurrentPage()
	{
		return paintingPage;
	}
	
	/**
	 * Paints the page with one-based number index. It sets paintingPage for ^page^ substitution
	 * and opens a fresh font cache for the duration, so cached fonts match this call's scale.
	 */
	public final void paintPage(Graphics2D g, double scale, int index)
	{
		this.paintingPage = index;
		clearFontCache();

		ReportPage page = null;
		// With repeat pages, index is a display position and repeatIndexes[index-1] names the
		// model page to paint. Continuing the recordPageIndex example with one range {1,2},
		// sortRepeatPages yields [1,3,2,4], so display page 2 paints model page 3. A missing table
		// or entry falls back to model page index.
		if (repeatPages) {
			int modelIndex = index;
			try {
				if (repeatIndexes.get(index - 1) != null)
					modelIndex = Integer.parseInt(repeatIndexes.get(index - 1).toString());
			} catch (Exception e) {
				modelIndex = index;
			}
			page = report.getPage(modelIndex);
		} else {
			page = report.getPage(index);
		}
		paintItems(g, scale, page);
		releaseFontCache();
	}

	/**
	 * Draws the page's visible items in list order, dispatching on the item's type name; unknown
	 * names are skipped. Chart components are drawn after all items, so they lie above them. The
	 * page must not be null.
	 */
	public final void paintItems(Graphics2D g, double scale, ReportPage page)
	{
		ComponentList componentObjs = page.getItems();
		ReportItem2 reportComponent;
		ReportItem2 drmComponent = null;

		for (int x = 0; x < componentObjs.size(); x++) {
			reportComponent = (ReportItem2)componentObjs.get(x);
			if (!reportComponent.isVisible()) {
				continue;
			}
			if (reportComponent.getTypeName().equals("UbiTextItem")) {
				drawText(g, scale, (TextItem2)reportComponent);
			} else if (reportComponent.getTypeName().equals("UbiCircleItem")) {
				drawEllipse(g, scale, (EllipseItem)reportComponent);
			} else if (reportComponent.getTypeName().equals("UbiLineItem")) {
				drawLine(g, scale, (LineShapeItem)reportComponent);
			} else if (reportComponent.getTypeName().equals("UbiRectangleItem")) {
				drawRectangle(g, scale, (RectangleItem)reportComponent);
			} else if (reportComponent.getTypeName().equals("UbiBarcodeItem")) {
				drawBarcode(g, scale, (BarcodeItem)reportComponent);
			} else if (reportComponent.getTypeName().equals("UbiImageItem")) {
				// voice code images are kept aside and drawn after the loop
				if (((ImageItem)reportComponent).getImageId().indexOf("voiceye") != -1) {
					// Only the last such image on a page is kept, because each one found
					// overwrites the previous one.
					drmComponent = reportComponent;
					continue;
				}
				drawImageNode(g, scale, (ImageItem)reportComponent);
			} else if (reportComponent.getTypeName().equals("UbiDrmItem")) {
				drawDrm(g, page.getPageNumber(), scale, (SimpleItem)reportComponent);
			}
			// On ExtendedGraphics with the viewer's voice flag on, items marked as voice targets
			// also pass their bounds, voice font id and text to the viewer's voice path. The item
			// is read as a TextItem2 to get that text.
			if (viewer != null && g instanceof ExtendedGraphics) {
				if (viewer.isVoiceye && reportComponent.isVoiceTarget()) {
					String fontId = reportComponent.getVoiceFontId();
					String text = ((TextItem2)reportComponent).getContent();
					viewer.getVoiceyePath().addText(reportComponent.getX(), reportComponent.getY(), reportComponent.getWidth(), reportComponent.getHeight(), fontId, text);
				}
			}
		}

		// The held-back image is drawn through drawImageItem with isDrm set, and only when the
		// viewer's voice path accepts the page count, this page's number and the image file under
		// sourcePath.
		if (viewer != null && viewer.isVoiceye && g instanceof ExtendedGraphics && drmComponent != null) {
			ImageObject imageObj = report.getImage(((ImageItem)drmComponent).getImageId());
			String fileName = report.sourcePath + imageObj.getLoadSrc();
			if (viewer.getVoiceyePath().prepareCode(report.getPageCount(), page.getPageNumber(), fileName)) {
				drawImageItem(g, scale, true, (ImageItem)drmComponent);
			}
		}

		ComponentList componentList2 = page.getChartComponents();
		ChartComponent2 chartComponent2 = null;
		// Each chart is given the viewer before it is drawn.
		for (int x = 0; x < componentList2.size(); x++) {
			chartComponent2 = (ChartComponent2)componentList2.get(x);
			chartComponent2.setViewer(viewer);
			drawChartComponent(g, scale, chartComponent2);
		}
	}

	/**
	 * Resolves the page tokens in the content. It then hands the text and its formatting to
	 * whichever exporter g is, or on plain and ExtendedGraphics paints the background, borders, an
	 * optional check box and the text itself. Positions are model values multiplied by scale.
	 */
	private final void drawText(Graphics2D g, double scale, TextItem2 reportComponent)
	{
		double startX = reportComponent.getX() * scale;
		double startY = reportComponent.getY() * scale;
		double itemWidth = reportComponent.getWidth() * scale;
		double itemHeight = reportComponent.getHeight() * scale;
		String textString = reportComponent.getContent();

		String text_totalPage = "";
		String text_page = "";

		// ^totalpage^ is replaced before ^page^ is handled. The ^page^ position is searched again
		// after that replacement, because it can shift the token.
		int index_totalPage = textString.indexOf("^totalpage^");
		int index_page = -1;

		if (index_totalPage>=0) {
			text_totalPage = ""+this.getPageCount();
		}
		if (( index_page = textString.indexOf("^page^")) >= 0) {
			text_page = ""+this.paintingPage;
		}

		if (text_totalPage!="") {
			textString = StringUtil.replace(textString, "^totalpage^", text_totalPage);
			index_page = textString.indexOf("^page^");
		}
		if (text_page!="") {
			// A token at position 0 has nothing before it to scan, so the plain replacement in the
			// else branch handles it.
			if (index_page>0) {
				// digits directly in front of ^page^ are an offset added to the page number
				int start = 0;
				int end = 0;
				// Scans left from the token to the first non-digit. start ends just after it, or
				// at 0 when every character before the token is a digit. Example: "Page 1^page^ of
				// 10" on painting page 3 takes "1" as the offset, adds 3 and yields "Page 4 of
				// 10".
				for (int i=index_page-1;i>=0;i--){
					if (textString.charAt(i)>'9'||textString.charAt(i)<'0'){
						start = i+1;
						break;
					}
				}
				String pageStr = textString.substring(start,index_page);
				// With no digits before the token the offset is 0, so "Page ^page^" on page 3
				// becomes "Page 3".
				if (pageStr.equals("")) pageStr = "0"; 
				int paint_page = Integer.parseInt(pageStr);
				paint_page = paint_page + this.paintingPage;
				pageStr = String.valueOf(paint_page);
				textString = textString.substring(0,start)+pageStr+textString.substring(index_page+"^page^".length());
			} else {
				textString = StringUtil.replace(textString, "^page^", text_page);
			}
		}

		// The font style and size are read once and reused by every target branch. The plain
		// branch also passes them alongside the scaled Font from getFont.
		FontStyle fontStyle = report.getFont(reportComponent.getFontId());

		int fontStyleValue = fontStyle.getStyle();
		int fontSize = fontStyle.getSize();
				
		// Dataset and ExcelGraphics receive the item's original value instead of the
		// token-resolved text whenever getOrgValue is non-empty, together with its value type and
		// format.
		if (g instanceof Dataset) {
			Dataset tgtDataset = (Dataset)g;
			tgtDataset.setTextColor(this.getColor(reportComponent.getColorId()));
			tgtDataset.setWordWrap(reportComponent.isWordWrap());
			tgtDataset.setFont(new Font(fontStyle.getName(), fontStyleValue, fontSize));		
			tgtDataset.setHorizontalAlign(reportComponent.getHalign());
			tgtDataset.setVerticalAlign(reportComponent.getValign());
			tgtDataset.setAutoShrink(reportComponent.getAutoShrink());
			tgtDataset.setDataType(reportComponent.getValueType());
			tgtDataset.setDataFormat(reportComponent.getFormat());
			if (!reportComponent.isTransparent()) {
				tgtDataset.setBackground(this.getColor(reportComponent.getBgColorId()));
			}
			tgtDataset.setStyles(HtmlStyle.toStyleTable(borderStyle(reportComponent.getBorder())));

			if (reportComponent.getOrgValue().equals(""))
				tgtDataset.drawText(startX, startY, itemWidth, itemHeight, textString);
			else
				tgtDataset.drawText(startX, startY, itemWidth, itemHeight, reportComponent.getOrgValue());
		} else if (g instanceof ExcelGraphics) {
			ExcelGraphics tgtExcel = (ExcelGraphics)g;
			tgtExcel.setTextColor(this.getColor(reportComponent.getColorId()));
			tgtExcel.setWordWrap(reportComponent.isWordWrap());
			tgtExcel.setLineSpacing(reportComponent.getLineSpace());
			tgtExcel.setFontInfo(fontStyle.getName(), fontStyleValue, fontSize);
			tgtExcel.setHorizontalAlign(reportComponent.getHalign());
			tgtExcel.setVerticalAlign(reportComponent.getValign());
			tgtExcel.setAutoShrink(reportComponent.getAutoShrink());
			tgtExcel.setDataType(reportComponent.getValueType());
			tgtExcel.setDataFormat(reportComponent.getFormat());
			if (!reportComponent.isTransparent()) {
				tgtExcel.setBackground(this.getColor(reportComponent.getBgColorId()));
			}
			tgtExcel.setBorderStyle(borderStyle(reportComponent.getBorder()));

			if (reportComponent.getOrgValue().equals(""))
				tgtExcel.drawText(startX, startY, itemWidth, itemHeight, textString);
			else
				tgtExcel.drawText(startX, startY, itemWidth, itemHeight, reportComponent.getOrgValue());
		} else if (g instanceof HwpGraphics) {
			HwpGraphics tgtHwp = (HwpGraphics)g;
			// HwpGraphics, HwpxGraphics, PptxGraphics, DocxPage and RtfCanvas get beginText before
			// the item's properties are set. Their drawText calls then take the item's own four
			// margins as separate arguments.
			tgtHwp.beginText();
			tgtHwp.setTextColor(this.getColor(reportComponent.getColorId()));
			tgtHwp.setFontInfo(fontStyle.getName(), fontStyleValue, fontSize);
			tgtHwp.setHorizontalAlign(reportComponent.getHalign());
			tgtHwp.setVerticalAlign(reportComponent.getValign());
			if (!reportComponent.isTransparent()) {
				tgtHwp.setBackground(this.getColor(reportComponent.getBgColorId()));
			}
			tgtHwp.setWordWrap(reportComponent.isWordWrap());
			tgtHwp.setBorderStyle(borderStyle(reportComponent.getBorder()));
			tgtHwp.drawText(startX, startY, itemWidth, itemHeight, textString, "", 0, reportComponent.getMarginLeft(), reportComponent.getMarginRight(), reportComponent.getMarginTop(), reportComponent.getMarginBottom());
		} else if (g instanceof HwpxGraphics) {
			HwpxGraphics tgtHwpx = (HwpxGraphics)g;
			tgtHwpx.beginText();
			tgtHwpx.setTextColor(this.getColor(reportComponent.getColorId()));
			tgtHwpx.setFontInfo(fontStyle.getName(), fontStyleValue, fontSize);
			tgtHwpx.setHorizontalAlign(reportComponent.getHalign());
			tgtHwpx.setVerticalAlign(reportComponent.getValign());
			if (!reportComponent.isTransparent()) {
				tgtHwpx.setBackground(this.getColor(reportComponent.getBgColorId()));
			}
			tgtHwpx.setWordWrap(reportComponent.isWordWrap());
			tgtHwpx.setLineSpacing(reportComponent.getLineSpace());
			tgtHwpx.setBorderStyle(borderStyle(reportComponent.getBorder()));
			tgtHwpx.drawText(startX, startY, itemWidth, itemHeight, textString, "", 0, reportComponent.getMarginLeft(), reportComponent.getMarginRight(), reportComponent.getMarginTop(), reportComponent.getMarginBottom(), reportComponent.getAutoShrink(), reportComponent.isJustify(), reportComponent.getHalign(), reportComponent.getValign());
		} else if (g instanceof PptxGraphics) {
			PptxGraphics tgtPpt = (PptxGraphics)g;
			tgtPpt.beginText();
			tgtPpt.setTextColor(this.getColor(reportComponent.getColorId()));
			tgtPpt.setFontInfo(fontStyle.getName(), fontStyleValue, fontSize);
			tgtPpt.setHorizontalAlign(reportComponent.getHalign());
			tgtPpt.setVerticalAlign(reportComponent.getValign());
			// PptxGraphics and DocxPage receive the background colour unconditionally and learn
			// about transparency through setTransparent. The other targets get a background only
			// for opaque items.
			tgtPpt.setTransparent(reportComponent.isTransparent());
			tgtPpt.setBackground(this.getColor(reportComponent.getBgColorId()));
			tgtPpt.setWordWrap(reportComponent.isWordWrap());
			tgtPpt.setAutoShrink(reportComponent.getAutoShrink());
			tgtPpt.setBorderStyle(borderStyle(reportComponent.getBorder()));
			tgtPpt.drawText(startX, startY, itemWidth, itemHeight, textString, "", reportComponent.getTextDirection2(), reportComponent.getMarginLeft(), reportComponent.getMarginRight(), reportComponent.getMarginTop(), reportComponent.getMarginBottom());
		} else if (g instanceof DocxPage) {
			DocxPage tgtDocx = (DocxPage)g;
			tgtDocx.beginText();
			tgtDocx.setTextColor(this.getColor(reportComponent.getColorId()));
			tgtDocx.setFontInfo(fontStyle.getName(), fontStyleValue, fontSize);
			tgtDocx.setHorizontalAlign(reportComponent.getHalign());
			tgtDocx.setVerticalAlign(reportComponent.getValign());
			tgtDocx.setBackground(this.getColor(reportComponent.getBgColorId()));
			tgtDocx.setTransparent(reportComponent.isTransparent());
			tgtDocx.setWordWrap(reportComponent.isWordWrap());
			tgtDocx.setLineSpacing(reportComponent.getLineSpace());
			tgtDocx.setJustify(reportComponent.isJustify());
			tgtDocx.setBorderStyle(borderStyle(reportComponent.getBorder()));
			tgtDocx.drawText(startX, startY, itemWidth, itemHeight, textString, "", reportComponent.getTextDirection2(), reportComponent.getMarginLeft(), reportComponent.getMarginRight(), reportComponent.getMarginTop(), reportComponent.getMarginBottom(), reportComponent.getAutoShrink());
		} else if (g instanceof RtfCanvas) {
			RtfCanvas tgtRtf = (RtfCanvas)g;
			tgtRtf.beginText();
			tgtRtf.setColor(this.getColor(reportComponent.getColorId()));
			tgtRtf.setFontInfo(fontStyle.getName(), fontStyleValue, fontSize);
			tgtRtf.setHorizontalAlign(reportComponent.getHalign());
			tgtRtf.setVerticalAlign(reportComponent.getValign());
			if (!reportComponent.isTransparent()) {
				tgtRtf.setBackground(this.getColor(reportComponent.getBgColorId()));
			}
			tgtRtf.setWordWrap(reportComponent.isWordWrap());
			tgtRtf.setLineSpacing(reportComponent.getLineSpace());
			tgtRtf.setJustify(reportComponent.isJustify());
			tgtRtf.setBorderStyle(borderStyle(reportComponent.getBorder()));
			tgtRtf.drawText(startX, startY, itemWidth, itemHeight, textString, reportComponent.getMarginLeft(), reportComponent.getMarginRight(), reportComponent.getMarginTop(), reportComponent.getMarginBottom());
		} else {
			// Plain and ExtendedGraphics path: the background is filled, borders are drawn through
			// drawBorders, and then the text is laid out inside the border lines.
			if (!reportComponent.isTransparent()) {
				PaintUtil.fillRect(g, startX, startY, itemWidth, itemHeight, getColor(reportComponent.getBgColorId()));
			}
			drawBorders(g, startX, startY, itemWidth, itemHeight, reportComponent.getBorder(), scale);

			// Border sides whose line style is -1 count as zero width, so only drawn lines shrink
			// the text box.
			BorderObject borderObject = report.getBorder(reportComponent.getBorder());
			int topWidth = report.getLine(borderObject.getTop()).getWidth();
			int bottomWidth = report.getLine(borderObject.getBottom()).getWidth();
			int leftWidth = report.getLine(borderObject.getLeft()).getWidth();
			int rightWidth = report.getLine(borderObject.getRight()).getWidth();

			if (report.getLine(borderObject.getTop()).getStyle() == -1) {
				topWidth = 0;
			}
			if (report.getLine(borderObject.getBottom()).getStyle() == -1) {
				bottomWidth = 0;
			}
			if (report.getLine(borderObject.getLeft()).getStyle() == -1) {
				leftWidth = 0;
			}
			if (report.getLine(borderObject.getRight()).getStyle() == -1) {
				rightWidth = 0;
			}

			double drawX, drawY, drawWidth, drawHeight;
			if (this.scaleToFit) {
				drawX = reportComponent.getX() + leftWidth + reportComponent.getMarginLeft();
				drawY = reportComponent.getY() + topWidth + reportComponent.getMarginTop();
				drawWidth = reportComponent.getWidth() - leftWidth - rightWidth - reportComponent.getMarginLeft() - reportComponent.getMarginRight();
				drawHeight = reportComponent.getHeight() - topWidth - bottomWidth - reportComponent.getMarginTop() - reportComponent.getMarginBottom() + 1;
			} else {
				drawX = (reportComponent.getX() + leftWidth) * scale;
				drawY = (reportComponent.getY() + topWidth) * scale;
				drawWidth = (reportComponent.getWidth() - leftWidth - rightWidth) * scale;
				drawHeight = (reportComponent.getHeight() - topWidth - bottomWidth + 1) * scale;
			}
			if (!reportComponent.isTextHidden()) {
				// A check-box item draws an 11-unit square that is vertically centred on the text
				// box, and a check mark inside it when the check flag is set. The text is then
				// shifted right, and narrowed, by the box width plus 2 units.
				if (reportComponent.isCheckBox()) {
					double checkBoxWidth = 11 * scale;
					double checkBoxHeight = 11 * scale;
					double checkBoxY = (drawY + drawHeight / 2) * scale - checkBoxHeight / 2;
					PaintUtil.drawRect(g, drawX * scale, checkBoxY, checkBoxWidth, checkBoxHeight, Color.DARK_GRAY, 0, 1, 0, 0, null);
					if (reportComponent.isCheckFlag()) {
						// Antialiasing is switched on only for the check mark, and the previous
						// hint is restored afterwards.
						Object lastAA = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
						g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						GeneralPath path = new GeneralPath();
						AffineTransform shiftUp = AffineTransform.getTranslateInstance(-1, -1);
						AffineTransform null2 = AffineTransform.getTranslateInstance(1, 1);
						AffineTransform shiftDown = AffineTransform.getTranslateInstance(2, 2);
				
						// check mark
						path.moveTo((float)((2) * scale), (float)((5) * scale));
						path.lineTo((float)((5) * scale), (float)((8) * scale));
						path.lineTo((float)((8) * scale), (float)((2) * scale));
				
						shiftDown = AffineTransform.getTranslateInstance((drawX + 1) * scale, checkBoxY);
						Shape result = shiftDown.createTransformedShape(path);
						g.setPaint(Color.black);
						g.draw(result);
						g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, lastAA);
					}
					drawX += checkBoxWidth + 2 * scale;
					drawWidth -= checkBoxWidth + 2 * scale;
				}

				// PaintUtil.drawText receives both scale and scaleToFit, which match the two
				// coordinate conventions chosen above.
				PaintUtil.drawText(g, drawX, drawY, drawWidth, drawHeight, textString, reportComponent.getHalign(), reportComponent.getValign(), this.getFont(reportComponent.getFontId(), scale), fontStyleValue, fontSize, this.getColor(reportComponent.getColorId()), reportComponent.isWordWrap(), reportComponent.getLineSpace(), reportComponent.isJustify(), reportComponent.getTextDirection2(), this.scaleToFit, reportComponent.getAutoShrink(), reportComponent.isUnderlined(), reportComponent.isStrike(), reportComponent.getFirstIndent(), reportComponent.getHangIndent(), reportComponent.getTabWidth(), reportComponent.getShrinkRatio(), this.fixedLayout, this.renderOptions, scale);
			}
		}
	}

	/**
	 * Ellipses are not emitted to Dataset, ExcelGraphics, HwpGraphics or HwpxGraphics. Every other
	 * target gets PaintUtil.drawEllipse with the line style's colour, the fixed 0.5 stroke and a
	 * fill only when the item is opaque.
	 */
	private final void drawEllipse(Graphics2D g, double scale, EllipseItem reportComponent)
	{
		if (g instanceof Dataset || 
			g instanceof ExcelGraphics || 
			g instanceof HwpGraphics || 
			g instanceof HwpxGraphics)
			return;

		double startX = reportComponent.getX() * scale;
		double startY = reportComponent.getY() * scale;
		double itemWidth = reportComponent.getWidth() * scale;
		double itemHeight = reportComponent.getHeight() * scale;

		Color bgColor = null;
		if (!reportComponent.isTransparent()) {
			bgColor = getColor(reportComponent.getBgColorId());
		}		
		PaintUtil.drawEllipse(g, startX, startY, itemWidth, itemHeight, 
				getColor(report.getLine(reportComponent.getLineId()).getColorId()), 
				dash_stroke, bgColor);
	}
	
	private final void drawLine(Graphics2D g, double scale, LineShapeItem reportComponent)
	{
		// Without a viewer, Dataset targets skip line items as well. Excel targets never get line
		// items.
		if (((viewer == null || !viewer.excelExportLineItem) && (g instanceof Dataset)) ||
			(g instanceof ExcelGraphics)) {
			return;
		}
		
		double startX = reportComponent.getX() * scale;
		double startY = reportComponent.getY() * scale;
		double itemWidth = reportComponent.getWidth() * scale;
		double itemHeight = reportComponent.getHeight() * scale;

		ChartStyle lineObject = report.getLine(reportComponent.getLineId());

		// The line width is the line style's width times scale, truncated, except on
		// ExtendedGraphics, which takes the unscaled width. Example: width 2 at scale 1.5 gives 3,
		// or 2 on ExtendedGraphics. At small scales the truncation can reach 0.
		int lineWidth = (int)(scale * lineObject.getWidth());
		if (g instanceof ExtendedGraphics) {
			lineWidth = lineObject.getWidth();
		} else if (g instanceof HwpGraphics) {
			HwpGraphics tgtHwp = (HwpGraphics)g;
			tgtHwp.setColor(this.getColor(lineObject.getColorId()));
			boolean vertical = false;
			// Any non-zero direction reaches these exporters as vertical = true, and each of these
			// branches returns without reaching the PaintUtil path.
			if (reportComponent.getDirection() != 0) {
				vertical = true;
			}
			tgtHwp.drawLine(startX, startY, itemWidth, itemHeight, vertical, lineObject.getStyle(), lineWidth);
			return;
		} else if (g instanceof HwpxGraphics) {
			HwpxGraphics tgtHwpx = (HwpxGraphics)g;
			tgtHwpx.setColor(this.getColor(lineObject.getColorId()));
			boolean vertical = false;
			if (reportComponent.getDirection() != 0) {
				vertical = true;
			}
			tgtHwpx.setDirection(vertical ? 1 : 0);
			tgtHwpx.setLineStyle(lineObject.getStyle());
			tgtHwpx.setLineWidth(lineWidth);
			// HwpxGraphics draws lines through drawText with empty text and the kind "LINE", after
			// the direction, style and width have been set on it.
			tgtHwpx.drawText(startX, startY, itemWidth, itemHeight, "", "LINE", 0,0,0,0,0,0,false,0,1);
			return;
		} else if (g instanceof RtfCanvas) {
			RtfCanvas tgtRtf = (RtfCanvas)g;
			tgtRtf.setColor(this.getColor(lineObject.getColorId()));
			boolean vertical = false;
			if (reportComponent.getDirection() != 0) {
				vertical = true;
			}
			tgtRtf.drawLine(startX, startY, itemWidth, itemHeight, vertical, lineObject.getStyle(), lineWidth);
			return;
		} else if (g instanceof DocxPage) {
			DocxPage tgtDocx = (DocxPage)g;
			tgtDocx.setColor(this.getColor(lineObject.getColorId()));
			boolean vertical = false;
			if (reportComponent.getDirection() != 0) {
				vertical = true;
			}
			tgtDocx.drawLine(startX, startY, itemWidth, itemHeight, vertical,
					lineObject.getStyle(), lineWidth, 
					reportComponent.getStartCap(), reportComponent.getEndCap(), reportComponent.isInline());
			return;
		} else if (g instanceof PptxGraphics) {
			PptxGraphics tgtPpt = (PptxGraphics)g;
			tgtPpt.setColor(this.getColor(lineObject.getColorId()));
			boolean vertical = false;
			if (reportComponent.getDirection() != 0) {
				vertical = true;
			}
			tgtPpt.drawLine(startX, startY, itemWidth, itemHeight, vertical,
					lineObject.getStyle(), lineWidth,
					reportComponent.getStartCap(),
					reportComponent.getEndCap());
			return;
		} else if (g instanceof Dataset) { 
			// Dataset targets receive lines as small bitmaps. A horizontal line, with scaled
			// height 0, gets a bitmap as wide as the line and as tall as the mapped width; a
			// vertical line gets the reverse; a slanted line gets the item's scaled box. Without
			// caps the width maps 1→1, 2→4, and 3 or more→6; with caps the thickness is the larger
			// of width and cap size.
			Dataset tgtDataset = (Dataset)g;
			tgtDataset.setColor(this.getColor(lineObject.getColorId()));
			int drawWidth = 0;
			int drawHeight = 0;
			if (itemHeight == 0) {
				drawWidth = (int)itemWidth;
				if (reportComponent.getStartCap() == 0 && reportComponent.getEndCap() == 0) {
					if (lineWidth == 1) {
						lineWidth = 1;
					} else if (lineWidth == 2) {
						lineWidth = 2*2;
					} else if (lineWidth >= 3) {
						lineWidth = 3*2;
					}
					drawHeight = lineWidth;
				} else {
					drawHeight = Math.max(lineWidth, reportComponent.getCapSize());
				}
			} else if (itemWidth == 0) {
				if (reportComponent.getStartCap() == 0 && reportComponent.getEndCap() == 0) {
					if (lineWidth == 1) {
						lineWidth = 1;
					} else if (lineWidth == 2) {
						lineWidth = 2*2;
					} else if (lineWidth >= 3) {
						lineWidth = 3*2;
					}
					drawWidth = lineWidth;
				} else {
					drawWidth = Math.max(lineWidth, reportComponent.getCapSize());
				}
				drawHeight = (int)itemHeight;
			} else {
				drawWidth = (int)itemWidth;
				drawHeight = (int)itemHeight;
			}
			BufferedImage bufferedImg = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = (Graphics2D)bufferedImg.getGraphics();
			g2d.setPaint(Color.WHITE);
			g2d.fillRect(0,0,drawWidth,drawHeight);
			g2d.setPaint(this.getColor(lineObject.getColorId()));
			// The width mapping runs a second time on the already mapped value. A mapped width of
			// 4 or 6 therefore reaches drawStyledLine as 6, doubled to 12, while width 1 stays 1
			// and is doubled to 2.
			if (itemHeight == 0) {
				if (reportComponent.getStartCap() == 0 && reportComponent.getEndCap() == 0) {
					if (lineWidth == 1) {
						lineWidth = 1; 
					} else if (lineWidth == 2) {
						lineWidth = 2*2;
					} else if (lineWidth >= 3) {
						lineWidth = 3*2;
					}
				}				
				DecorationPainter.drawStyledLine(g2d, 0, 0, drawWidth, 0, lineWidth*2, 
						  lineObject.getStyle(),
						  reportComponent.getStartCap(),
						  reportComponent.getEndCap(),
						  reportComponent.getCapSize());
			} else if (itemWidth == 0) {
				if (reportComponent.getStartCap() == 0 && reportComponent.getEndCap() == 0) {
					if (lineWidth == 1) {
						lineWidth = 1; 
					} else if (lineWidth == 2) {
						lineWidth = 2*2;
					} else if (lineWidth >= 3) {
						lineWidth = 3*2;
					}
				}		
				DecorationPainter.drawStyledLine(g2d, 0, 0, 0, drawHeight, lineWidth*2, 
						  lineObject.getStyle(),
						  reportComponent.getStartCap(),
						  reportComponent.getEndCap(),
						  reportComponent.getCapSize());
			} else if (reportComponent.getDirection() == 0) {
				DecorationPainter.drawStyledLine(g2d, 0, 0, drawWidth, drawHeight, lineWidth*2, 
						  lineObject.getStyle(),
						  reportComponent.getStartCap(),
						  reportComponent.getEndCap(),
						  reportComponent.getCapSize());
			} else {
				// A non-zero direction negates the stroke width, so the direction reaches
				// drawStyledLine only through the sign.
				DecorationPainter.drawStyledLine(g2d, 0, 0, drawWidth, drawHeight, -lineWidth*2, 
						  lineObject.getStyle(),
						  reportComponent.getStartCap(),
						  reportComponent.getEndCap(),
						  reportComponent.getCapSize());
			}
			g2d.dispose();
			
			// Clears the text colour, font and alignment that earlier items left on the Dataset
			// before the bitmap is handed over.
			tgtDataset.setTextColor((Color)null);
			tgtDataset.setFont(null);
			tgtDataset.setHorizontalAlign(0);
			tgtDataset.setVerticalAlign(0);
			
			// Horizontal or vertical lines without caps are typed "Line". Slanted lines, and any
			// line with a start or end cap, are typed "Image".
			if (itemHeight != 0 && itemWidth != 0) {
				tgtDataset.setItemType("Image");
			} else if (reportComponent.getStartCap() == 0 && reportComponent.getEndCap() == 0) {
				tgtDataset.setItemType("Line");
			} else {
				tgtDataset.setItemType("Image");
			}
			tgtDataset.setHyperlink(null);
			// The bitmap is placed at the scaled position with its own pixel size, not the item's
			// box.
			tgtDataset.drawImageItem(startX, startY, drawWidth, drawHeight, bufferedImg);
			return;
		}
		
		// The remaining targets, plain Graphics2D and ExtendedGraphics, draw through
		// PaintUtil.drawLine, where a negative width carries a non-zero direction.
		if (reportComponent.getDirection() == 0) {
			PaintUtil.drawLine(g, startX, startY, startX + itemWidth, startY + itemHeight,
					getColor(lineObject.getColorId()), lineObject.getStyle(), lineWidth, reportComponent.getStartCap(), reportComponent.getEndCap(), reportComponent.getCapSize());
		} else {
			PaintUtil.drawLine(g, startX, startY, startX + itemWidth, startY + itemHeight,
					getColor(lineObject.getColorId()), lineObject.getStyle(), -lineWidth, reportComponent.getStartCap(), reportComponent.getEndCap(), reportComponent.getCapSize());
		}
	}
	
	/**
	 * Rectangles are skipped on Dataset. Every other target gets the colour, style and width of
	 * the item's line style, plus the fill for opaque items.
	 */
	private final void drawRectangle(Graphics2D g, double scale, RectangleItem reportComponent)
	{
		if (g instanceof Dataset)
			return;
		
		double startX = reportComponent.getX() * scale;
		double startY = reportComponent.getY() * scale;
		double itemWidth = reportComponent.getWidth() * scale;
		double itemHeight = reportComponent.getHeight() * scale;
		
		Color l_color = null;
		if (!reportComponent.isTransparent()) {
			l_color = getColor(reportComponent.getBgColorId());
		}

		ChartStyle borderObject = report.getLine(reportComponent.getLineId());

		if (g instanceof HwpGraphics) {
			HwpGraphics tgtHwp = (HwpGraphics)g;
			tgtHwp.setColor(this.getColor(borderObject.getColorId()));
			// HwpGraphics, HwpxGraphics, DocxPage and PptxGraphics also get a fixed font name at
			// size 6 and zero alignment before the box is drawn.
			tgtHwp.setFontInfo("굴림체", 0, 6);
			tgtHwp.setHorizontalAlign(0);
			tgtHwp.setVerticalAlign(0);
			if (!reportComponent.isTransparent())
				tgtHwp.setBackground(l_color);
			tgtHwp.setBorderLine(borderObject.getStyle(), borderObject.getWidth());
			tgtHwp.drawBox(startX, startY, itemWidth, itemHeight, "");
		} else if (g instanceof HwpxGraphics) {
			HwpxGraphics tgtHwpx = (HwpxGraphics)g;
			tgtHwpx.setColor(this.getColor(borderObject.getColorId()));
			tgtHwpx.setFontInfo("굴림체", 0, 6);
			tgtHwpx.setHorizontalAlign(0);
			tgtHwpx.setVerticalAlign(0);
			if (!reportComponent.isTransparent())
				tgtHwpx.setBackground(l_color);
			tgtHwpx.setLineStyle(borderObject.getStyle());
			tgtHwpx.setLineWidth(borderObject.getWidth());
			tgtHwpx.drawBox(startX, startY, itemWidth, itemHeight, "");
		} else if (g instanceof DocxPage) {
			DocxPage tgtDocx = (DocxPage)g;
			tgtDocx.setColor(this.getColor(borderObject.getColorId()));
			tgtDocx.setFontInfo("굴림체", 0, 6);
			tgtDocx.setHorizontalAlign(0);
			tgtDocx.setVerticalAlign(0);
			tgtDocx.setTransparent(reportComponent.isTransparent());
			tgtDocx.setBackground(this.getColor(reportComponent.getBgColorId()));
			tgtDocx.setBorderLine(borderObject.getStyle(), borderObject.getWidth());		
			tgtDocx.drawRect(startX, startY, itemWidth, itemHeight, borderObject.getStyle(), borderObject.getWidth(), reportComponent.getCornerRadius(), reportComponent.isInline());
		} else if (g instanceof PptxGraphics) {
			PptxGraphics tgtPpt = (PptxGraphics)g;
			tgtPpt.setColor(this.getColor(borderObject.getColorId()));
			tgtPpt.setFontInfo("굴림체", 0, 6);
			tgtPpt.setHorizontalAlign(0);
			tgtPpt.setVerticalAlign(0);
			tgtPpt.setTransparent(reportComponent.isTransparent());
			tgtPpt.setBackground(this.getColor(reportComponent.getBgColorId()));
			tgtPpt.setBorderLine(borderObject.getStyle(), borderObject.getWidth());			
			tgtPpt.drawRect(startX, startY, itemWidth, itemHeight, borderObject.getStyle(), borderObject.getWidth());				
		} else if (g instanceof RtfCanvas) { 
			RtfCanvas tgtRtf = (RtfCanvas)g;
			tgtRtf.setColor(report.getColor(borderObject.getColorId()).getColor());
			if (!reportComponent.isTransparent()) {
				tgtRtf.setBackground(report.getColor(reportComponent.getBgColorId()).getColor());
			}		
			// RtfCanvas scales the line width by scale and truncates it, like the plain path, but
			// without the ExtendedGraphics exception.
			int lineWidth = (int)(scale * borderObject.getWidth());
			tgtRtf.drawRect(startX, startY, itemWidth, itemHeight, borderObject.getStyle(), lineWidth);
		} else if (g instanceof ExcelGraphics) {
			// ExcelGraphics gets a "Rect" item with a null fill for transparent rectangles, and a
			// rounded flag that is true when the corner type is 1.
			ExcelGraphics tgtExcel = (ExcelGraphics)g;
			tgtExcel.setItemType("Rect");
			tgtExcel.drawRect(startX, startY, itemWidth, itemHeight,
					   reportComponent.isTransparent() ? null : getColor(reportComponent.getBgColorId()),
					   borderObject.getStyle(), borderObject.getWidth(), getColor(borderObject.getColorId()),
					   reportComponent.getCornerType() == 1, reportComponent.getCornerRadius());
		} else {
			// Plain path: the width is scaled and truncated, or left unscaled on ExtendedGraphics.
			// The fill colour l_color is null for transparent items.
			int lineWidth = (int)(scale * borderObject.getWidth());
			if (g instanceof ExtendedGraphics) {
				lineWidth = borderObject.getWidth();
			}
			PaintUtil.drawRect(g, startX, startY, itemWidth, itemHeight, getColor(borderObject.getColorId()), borderObject.getStyle(), lineWidth, reportComponent.getCornerType(), reportComponent.getCornerRadius(), l_color);
		}
	}
	
	/**
	 * Load type 1 reuses the image the item already holds. Otherwise the barcode type picks the
	 * painter: 17 or below uses getBarCode, 18 getQrCode, 19 getDataMatrix and 20 getPdf417. Other
	 * type numbers paint only the background.
	 */
	private final void drawBarcode(Graphics2D g, double scale, BarcodeItem reportComponent)
	{
		double startX = reportComponent.getX() * scale;
		double startY = reportComponent.getY() * scale;
		double itemWidth = reportComponent.getWidth() * scale;
		double itemHeight = reportComponent.getHeight() * scale;

		if (reportComponent.getLoadType() == 1) {
			Image image = reportComponent.getImage();
			// A null image draws nothing for this item, not even a border.
			if (image!=null) {
				if (g instanceof Dataset) {
					Dataset tgtDataset = (Dataset)g;
					tgtDataset.setTextColor((Color)null);
					tgtDataset.setFont(null);
					tgtDataset.setHorizontalAlign(0);
					tgtDataset.setVerticalAlign(0);
					tgtDataset.setItemType("Image");
					tgtDataset.setHyperlink(null);
					tgtDataset.setStyles(HtmlStyle.toStyleTable(borderStyle(reportComponent.getBorderId())));
					tgtDataset.drawImageItem(startX, startY, itemWidth, itemHeight, image);
				} else if (g instanceof ExcelGraphics) {
					ExcelGraphics tgtExcel = (ExcelGraphics)g;
					tgtExcel.setTextColor((Color)null);
					tgtExcel.setFont(null);
					tgtExcel.setHorizontalAlign(0);
					tgtExcel.setVerticalAlign(0);
					tgtExcel.setItemType("Image");
					tgtExcel.setHyperlink(null);
					tgtExcel.setBorderStyle(borderStyle(reportComponent.getBorderId()));
					tgtExcel.drawImageItem(startX, startY, itemWidth, itemHeight, image);
				} else if (g instanceof HwpGraphics) {
					HwpGraphics tgtHwp = (HwpGraphics)g;
					tgtHwp.setFontInfo("",-1,-1);
					tgtHwp.setHorizontalAlign(0);
					tgtHwp.setVerticalAlign(0);
					tgtHwp.drawImageItem(startX, startY, itemWidth, itemHeight, image, 0);
				} else if (g instanceof HwpxGraphics) {
					HwpxGraphics tgtHwpx = (HwpxGraphics)g;
					tgtHwpx.setFontInfo("",-1,-1);
					tgtHwpx.setHorizontalAlign(0);
					tgtHwpx.setVerticalAlign(0);
					tgtHwpx.drawImageItem(startX, startY, itemWidth, itemHeight, image, 0);
				} else if (g instanceof DocxPage) {
					DocxPage tgtDocx = (DocxPage)g;
					tgtDocx.setColor(null);
					tgtDocx.setFontInfo("",-1,-1);
					tgtDocx.setHorizontalAlign(0);
					tgtDocx.setVerticalAlign(0);
					tgtDocx.drawImageItem(startX, startY, itemWidth, itemHeight, image, 0, reportComponent.isInline());
				} else if (g instanceof PptxGraphics) {
					PptxGraphics tgtPpt = (PptxGraphics)g;
					tgtPpt.setFontInfo("",-1,-1);
					tgtPpt.setHorizontalAlign(0);
					tgtPpt.setVerticalAlign(0);
					tgtPpt.drawImageItem(startX, startY, itemWidth, itemHeight, image, 0);
				} else if (g instanceof RtfCanvas) {
					RtfCanvas tgtRtf = (RtfCanvas)g;
					tgtRtf.setColor(null);
					tgtRtf.setFontInfo("",-1,-1);
					tgtRtf.setHorizontalAlign(0);
					tgtRtf.setVerticalAlign(0);
					tgtRtf.drawImageItem(startX, startY, itemWidth, itemHeight, image);
				} else if (g instanceof ExtendedGraphics) {
					// On ExtendedGraphics, an item without a load source is flattened onto white
					// in an ARGB bitmap and drawn scaled into the box. An item with a load source
					// is passed as a linked file under sourcePath together with the image. Drawing
					// errors are ignored, and borders follow in both cases.
					try {
						if (reportComponent.getLoadSrc().equals("")) {							
							BufferedImage bufferedImage 
								= new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
							Graphics imgGraphics = bufferedImage.getGraphics();
							imgGraphics.setColor(Color.white);
							imgGraphics.fillRect(0,0,image.getWidth(null), image.getHeight(null));
							imgGraphics.drawImage(image, 0, 0, null);
							g.drawImage(bufferedImage, (int)startX, (int)startY, (int)itemWidth, (int)itemHeight,null);
						} else {
							String fileName = report.sourcePath + reportComponent.getLoadSrc();
							((ExtendedGraphics)g).drawLinkedImage(fileName, image, (int)startX, (int)startY, (int)itemWidth, (int)itemHeight, null, null);
						}
					} catch (Exception e) {
					}
					drawBorders(g, startX, startY, itemWidth, itemHeight, reportComponent.getBorderId(), scale);
				} else {
					g.drawImage(image,(int)startX,(int)startY,(int)itemWidth,(int)itemHeight,null);
				}
			}
		} else {
			// Exporter targets receive the code as a bitmap. Its pixel size is the scaled box,
			// with width and height swapped when the item is rotated, while the painter gets the
			// unscaled item size in the same orientation. Example: a 100x40 item at scale 2,
			// rotated, gives an 80x200 bitmap painted as 40x100 before ImageLoader.orient turns
			// it.
			if (g instanceof Dataset) {
				Dataset tgtDataset = (Dataset)g;
				int drawWidth;
				int drawHeight;
				int drawWidth2;
				int drawHeight2;
				if (reportComponent.getRotate() == 0) {
					drawWidth = (int)itemWidth;
					drawHeight = (int)itemHeight;
					drawWidth2 = reportComponent.getWidth();
					drawHeight2 = reportComponent.getHeight();
				} else {
					drawWidth = (int)itemHeight;
					drawHeight = (int)itemWidth;
					drawWidth2 = reportComponent.getHeight();
					drawHeight2 = reportComponent.getWidth();
				}
				Image backBufferedImg = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_RGB);
				Graphics saveG = backBufferedImg.getGraphics();
				Rectangle2D.Double bounds = new Rectangle2D.Double(0,0,itemWidth,itemHeight);
				// Transparent items are painted on white, and makeTransparent keys that white out
				// after orienting.
				if (!reportComponent.isTransparent()) {
					saveG.setColor(this.getColor(reportComponent.getBgColorId()));
					saveG.fillRect(0,0,drawWidth,drawHeight);
				} else {
					saveG.setColor(Color.white);
					saveG.fillRect(0,0,drawWidth,drawHeight);
				}
				// This type dispatch is repeated in every exporter branch below and in the plain
				// path, with the same numbers.
				if (reportComponent.getBarcodeType() <= 17) {
					reportComponent.getBarCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 18) {
					reportComponent.getQrCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 19) {
					reportComponent.getDataMatrix().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 20) {
					reportComponent.getPdf417().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				}
				Image bufferedImg = ImageLoader.orient(backBufferedImg, reportComponent.getRotate());
				DecorationPainter.drawBorder((Graphics2D)saveG, bounds, borderStyle(reportComponent.getBorderId()), scale, true);
				if (reportComponent.isTransparent())
					bufferedImg = ImageLoader.makeTransparent((BufferedImage)bufferedImg, Color.white);
				tgtDataset.setTextColor((Color)null);
				tgtDataset.setFont(null);
				tgtDataset.setHorizontalAlign(0);
				tgtDataset.setVerticalAlign(0);
				tgtDataset.setItemType("Image");
				tgtDataset.setHyperlink(null);
				tgtDataset.setStyles(HtmlStyle.toStyleTable(borderStyle(reportComponent.getBorderId())));
				tgtDataset.drawImageItem(startX, startY, itemWidth, itemHeight, bufferedImg);
			} else if (g instanceof ExcelGraphics) {
				ExcelGraphics tgtExcel = (ExcelGraphics)g;
				int drawWidth;
				int drawHeight;
				int drawWidth2;
				int drawHeight2;
				if (reportComponent.getRotate() == 0) {
					drawWidth = (int)itemWidth; 
					drawHeight = (int)itemHeight; 
					drawWidth2 = reportComponent.getWidth();
					drawHeight2 = reportComponent.getHeight();
				} else {
					drawWidth = (int)itemHeight;
					drawHeight = (int)itemWidth;
					drawWidth2 = reportComponent.getHeight();
					drawHeight2 = reportComponent.getWidth();
				}
				Image backBufferedImg = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_RGB);
				Graphics saveG = backBufferedImg.getGraphics();
				Rectangle2D.Double bounds = new Rectangle2D.Double(0,0,itemWidth,itemHeight);
				if (!reportComponent.isTransparent()) {
					saveG.setColor(this.getColor(reportComponent.getBgColorId()));
					saveG.fillRect(0,0,drawWidth,drawHeight);
				} else {
					saveG.setColor(Color.white);
					saveG.fillRect(0,0,drawWidth,drawHeight);
				}
				if (reportComponent.getBarcodeType() <= 17) {
					reportComponent.getBarCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 18) {
					reportComponent.getQrCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 19) {
					reportComponent.getDataMatrix().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 20) {
					reportComponent.getPdf417().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				}
				Image bufferedImg = ImageLoader.orient(backBufferedImg, reportComponent.getRotate());
				DecorationPainter.drawBorder((Graphics2D)saveG, bounds, borderStyle(reportComponent.getBorderId()), scale, true);
				if (reportComponent.isTransparent())
					bufferedImg = ImageLoader.makeTransparent((BufferedImage)bufferedImg, Color.white);
				tgtExcel.setTextColor((Color)null);
				tgtExcel.setFont(null);
				tgtExcel.setHorizontalAlign(0);
				tgtExcel.setVerticalAlign(0);
				tgtExcel.setItemType("Image");
				tgtExcel.setHyperlink(null);
				tgtExcel.setBorderStyle(borderStyle(reportComponent.getBorderId()));
				tgtExcel.drawImageItem(startX, startY, itemWidth, itemHeight, bufferedImg);
			} else if (g instanceof HwpGraphics) {
				HwpGraphics tgtHwp = (HwpGraphics)g;
				int drawWidth;
				int drawHeight;
				int drawWidth2;
				int drawHeight2;
				if (reportComponent.getRotate() == 0) {
					drawWidth = (int)itemWidth;
					drawHeight = (int)itemHeight;
					drawWidth2 = reportComponent.getWidth();
					drawHeight2 = reportComponent.getHeight();
				} else {
					drawWidth = (int)itemHeight;
					drawHeight = (int)itemWidth;
					drawWidth2 = reportComponent.getHeight();
					drawHeight2 = reportComponent.getWidth();
				}
				Image backBufferedImg = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_RGB);
				Graphics saveG = backBufferedImg.getGraphics();
				Rectangle2D.Double bounds = new Rectangle2D.Double(0,0,itemWidth,itemHeight);
				if (!reportComponent.isTransparent()) {
					saveG.setColor(this.getColor(reportComponent.getBgColorId()));
					saveG.fillRect(0,0,drawWidth,drawHeight);
				} else {
					saveG.setColor(Color.white);
					saveG.fillRect(0,0,drawWidth,drawHeight);
				}
				if (reportComponent.getBarcodeType() <= 17) {
					reportComponent.getBarCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 18) {
					reportComponent.getQrCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 19) {
					reportComponent.getDataMatrix().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 20) {
					reportComponent.getPdf417().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				}
				Image bufferedImg = ImageLoader.orient(backBufferedImg, reportComponent.getRotate());
				DecorationPainter.drawBorder((Graphics2D)saveG, bounds, borderStyle(reportComponent.getBorderId()), scale, true);
				if (reportComponent.isTransparent())
					bufferedImg = ImageLoader.makeTransparent((BufferedImage)bufferedImg, Color.white);
				tgtHwp.setFontInfo("",-1,-1);
				tgtHwp.setHorizontalAlign(0);
				tgtHwp.setVerticalAlign(0);
				// A box over the full bounds is drawn first. The bitmap then goes one unit in from
				// the top-left and one unit narrower and shorter. The HwpxGraphics and DocxPage
				// branches do the same, and PptxGraphics and RtfCanvas use the same inset without
				// a box.
				tgtHwp.drawBox(startX, startY, itemWidth, itemHeight, "");
				tgtHwp.drawImageItem(startX + 1, startY + 1, itemWidth - 1, itemHeight - 1, bufferedImg, 0);
			} else if (g instanceof HwpxGraphics) {
				HwpxGraphics tgtHwpx = (HwpxGraphics)g;
				int drawWidth;
				int drawHeight;
				int drawWidth2;
				int drawHeight2;
				if (reportComponent.getRotate() == 0) {
					drawWidth = (int)itemWidth;
					drawHeight = (int)itemHeight;
					drawWidth2 = reportComponent.getWidth();
					drawHeight2 = reportComponent.getHeight();
				} else {
					drawWidth = (int)itemHeight;
					drawHeight = (int)itemWidth;
					drawWidth2 = reportComponent.getHeight();
					drawHeight2 = reportComponent.getWidth();
				}
				Image backBufferedImg = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_RGB);
				Graphics saveG = backBufferedImg.getGraphics();
				Rectangle2D.Double bounds = new Rectangle2D.Double(0,0,itemWidth,itemHeight);
				if (!reportComponent.isTransparent()) {
					saveG.setColor(this.getColor(reportComponent.getBgColorId()));
					saveG.fillRect(0,0,drawWidth,drawHeight);
				} else {
					saveG.setColor(Color.white);
					saveG.fillRect(0,0,drawWidth,drawHeight);
				}
				if (reportComponent.getBarcodeType() <= 17) {
					reportComponent.getBarCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 18) {
					reportComponent.getQrCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 19) {
					reportComponent.getDataMatrix().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 20) {
					reportComponent.getPdf417().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				}
				Image bufferedImg = ImageLoader.orient(backBufferedImg, reportComponent.getRotate());
				DecorationPainter.drawBorder((Graphics2D)saveG, bounds, borderStyle(reportComponent.getBorderId()), scale, true);
				if (reportComponent.isTransparent())
					bufferedImg = ImageLoader.makeTransparent((BufferedImage)bufferedImg, Color.white);
				tgtHwpx.setFontInfo("",-1,-1);
				tgtHwpx.setHorizontalAlign(0);
				tgtHwpx.setVerticalAlign(0);
				tgtHwpx.drawBox(startX, startY, itemWidth, itemHeight, "");
				tgtHwpx.drawImageItem(startX + 1, startY + 1, itemWidth - 1, itemHeight - 1, bufferedImg, 0);
			} else if (g instanceof DocxPage) {
				DocxPage tgtDocx = (DocxPage)g;
				int drawWidth;
				int drawHeight;
				int drawWidth2;
				int drawHeight2;
				if (reportComponent.getRotate() == 0) {
					drawWidth = (int)itemWidth;
					drawHeight = (int)itemHeight;
					drawWidth2 = reportComponent.getWidth();
					drawHeight2 = reportComponent.getHeight();
				} else {
					drawWidth = (int)itemHeight;
					drawHeight = (int)itemWidth;
					drawWidth2 = reportComponent.getHeight();
					drawHeight2 = reportComponent.getWidth();
				}
				Image backBufferedImg = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_RGB);
				Graphics saveG = backBufferedImg.getGraphics();
				Rectangle2D.Double bounds = new Rectangle2D.Double(0,0,itemWidth,itemHeight);
				if (!reportComponent.isTransparent()) {
					saveG.setColor(this.getColor(reportComponent.getBgColorId()));
					saveG.fillRect(0,0,drawWidth,drawHeight);
				} else {
					saveG.setColor(Color.white);
					saveG.fillRect(0,0,drawWidth,drawHeight);
				}
				if (reportComponent.getBarcodeType() <= 17) {
					reportComponent.getBarCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 18) {
					reportComponent.getQrCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 19) {
					reportComponent.getDataMatrix().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 20) {
					reportComponent.getPdf417().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				}
				Image bufferedImg = ImageLoader.orient(backBufferedImg, reportComponent.getRotate());
				DecorationPainter.drawBorder((Graphics2D)saveG, bounds, borderStyle(reportComponent.getBorderId()), scale, true);
				if (reportComponent.isTransparent())
					bufferedImg = ImageLoader.makeTransparent((BufferedImage)bufferedImg, Color.white);
				tgtDocx.setFontInfo("",-1,-1);
				tgtDocx.setHorizontalAlign(0);
				tgtDocx.setVerticalAlign(0);
				tgtDocx.setBorderStyle(borderStyle(reportComponent.getBorderId()));
				tgtDocx.drawBox(startX, startY, itemWidth, itemHeight, "");
				tgtDocx.drawImageItem(startX + 1, startY + 1, itemWidth - 1, itemHeight - 1, bufferedImg, 0, reportComponent.isInline());
			} else if (g instanceof PptxGraphics) {
				PptxGraphics tgtPpt = (PptxGraphics)g;
				int drawWidth;
				int drawHeight;
				int drawWidth2;
				int drawHeight2;
				if (reportComponent.getRotate() == 0) {
					drawWidth = (int)itemWidth;
					drawHeight = (int)itemHeight;
					drawWidth2 = reportComponent.getWidth();
					drawHeight2 = reportComponent.getHeight();
				} else {
					drawWidth = (int)itemHeight;
					drawHeight = (int)itemWidth;
					drawWidth2 = reportComponent.getHeight();
					drawHeight2 = reportComponent.getWidth();
				}
				Image backBufferedImg = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_RGB);
				Graphics saveG = backBufferedImg.getGraphics();
				Rectangle2D.Double bounds = new Rectangle2D.Double(0,0,itemWidth,itemHeight);
				if (!reportComponent.isTransparent()) {
					saveG.setColor(this.getColor(reportComponent.getBgColorId()));
					saveG.fillRect(0,0,drawWidth,drawHeight);
				} else {
					saveG.setColor(Color.white);
					saveG.fillRect(0,0,drawWidth,drawHeight);
				}
				if (reportComponent.getBarcodeType() <= 17) {
					reportComponent.getBarCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 18) {
					reportComponent.getQrCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 19) {
					reportComponent.getDataMatrix().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 20) {
					reportComponent.getPdf417().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				}
				Image bufferedImg = ImageLoader.orient(backBufferedImg, reportComponent.getRotate());
				DecorationPainter.drawBorder((Graphics2D)saveG, bounds, borderStyle(reportComponent.getBorderId()), scale, true);
				if (reportComponent.isTransparent())
					bufferedImg = ImageLoader.makeTransparent((BufferedImage)bufferedImg, Color.white);
				tgtPpt.setFontInfo("",-1,-1);
				tgtPpt.setHorizontalAlign(0);
				tgtPpt.setVerticalAlign(0);
				tgtPpt.drawImageItem(startX + 1, startY + 1, itemWidth - 1, itemHeight - 1, bufferedImg, 0);
			} else if (g instanceof RtfCanvas) {
				RtfCanvas tgtRtf = (RtfCanvas)g;
				int drawWidth;
				int drawHeight;
				int drawWidth2;
				int drawHeight2;
				if (reportComponent.getRotate() == 0) {
					drawWidth = (int)itemWidth;
					drawHeight = (int)itemHeight;
					drawWidth2 = reportComponent.getWidth();
					drawHeight2 = reportComponent.getHeight();
				} else {
					drawWidth = (int)itemHeight;
					drawHeight = (int)itemWidth;
					drawWidth2 = reportComponent.getHeight();
					drawHeight2 = reportComponent.getWidth();
				}
				Image backBufferedImg = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_RGB);
				Graphics saveG = backBufferedImg.getGraphics();
				Rectangle2D.Double bounds = new Rectangle2D.Double(0,0,itemWidth,itemHeight);
				if (!reportComponent.isTransparent()) {
					saveG.setColor(this.getColor(reportComponent.getBgColorId()));
					saveG.fillRect(0,0,drawWidth,drawHeight);
				} else {
					saveG.setColor(Color.white);
					saveG.fillRect(0,0,drawWidth,drawHeight);
				}
				if (reportComponent.getBarcodeType() <= 17) {
					reportComponent.getBarCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 18) {
					reportComponent.getQrCode().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 19) {
					reportComponent.getDataMatrix().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				} else if (reportComponent.getBarcodeType() == 20) {
					reportComponent.getPdf417().paint(saveG, 0, 0, scale, drawWidth2, drawHeight2);
				}
				Image bufferedImg = ImageLoader.orient(backBufferedImg, reportComponent.getRotate());
				DecorationPainter.drawBorder((Graphics2D)saveG, bounds, borderStyle(reportComponent.getBorderId()), scale, true);
				if (reportComponent.isTransparent())
					bufferedImg = ImageLoader.makeTransparent((BufferedImage)bufferedImg, Color.white);
				tgtRtf.setFontInfo("",-1,-1);
				tgtRtf.setHorizontalAlign(0);
				tgtRtf.setVerticalAlign(0);
				tgtRtf.drawImageItem(startX + 1, startY + 1, itemWidth - 1, itemHeight - 1, bufferedImg);
			} else {
				// type 19 is rendered at a fixed 3x raster on extended graphics
				if ((reportComponent.getBarcodeType() == 19) && (g instanceof ExtendedGraphics)) {
					// The target's resolution is set to the raster while this bitmap is drawn and
					// restored afterwards. The bitmap is three times the unscaled item size, so
					// 40x40 gives 120x120, and it is drawn at its own size at the scaled position.
					double lineScale = scale;
					double raster = 3.0;
					ExtendedGraphics lg = (ExtendedGraphics)g;
					double lgResolution = lg.getResolution();
					lg.setResolution(raster);
			
					double qrWidth = reportComponent.getWidth() * raster;
					double qrHeight = reportComponent.getHeight() * raster;
		
					int printWidth;
					int printHeight;
					int printWidth2;
					int printHeight2;
					if (reportComponent.getRotate() == 0) {
						printWidth = (int)qrWidth;
						printHeight = (int)qrHeight;
						printWidth2 = reportComponent.getWidth();
						printHeight2 = reportComponent.getHeight();
					} else {
						printWidth = (int)qrHeight;
						printHeight = (int)qrWidth;
						printWidth2 = reportComponent.getHeight();
						printHeight2 = reportComponent.getWidth();
					}

					Image postImg = new BufferedImage(printWidth, printHeight, BufferedImage.TYPE_INT_RGB);
					Graphics imgGraphics = postImg.getGraphics();
					if (!reportComponent.isTransparent()) {
						imgGraphics.setColor(getColor(reportComponent.getBgColorId()));
						imgGraphics.fillRect(0,0,printWidth,printHeight);
					} else {
						imgGraphics.setColor(Color.white);
						imgGraphics.fillRect(0,0,printWidth,printHeight);
					}

					reportComponent.getDataMatrix().paint(imgGraphics, 0, 0, raster, printWidth2, printHeight2);
					Image rotatedImg = ImageLoader.orient(postImg, reportComponent.getRotate());
					if (reportComponent.isTransparent())
						rotatedImg = ImageLoader.makeTransparent((BufferedImage)rotatedImg, Color.white);

					// Borders below use the saved original scale on the item's unscaled size, so
					// they frame the code at page scale.
					if (rotatedImg != null)
						lg.drawImage(rotatedImg, (int)startX, (int)startY, null);
			
					double savedScale = lineScale;
					lg.setResolution(lgResolution);
					drawBorders(g, startX, startY, reportComponent.getWidth() * savedScale, reportComponent.getHeight() * savedScale, reportComponent.getBorderId(), savedScale);
					return;
				}

				// Unrotated codes are painted straight onto g at the scaled, truncated position,
				// over a background fill for opaque items.
				if (reportComponent.getRotate() == 0) {
					if (!reportComponent.isTransparent()) {
						PaintUtil.fillRect(g, startX, startY, itemWidth, itemHeight, getColor(reportComponent.getBgColorId()));
					}

					if (reportComponent.getBarcodeType() <= 17) {
						reportComponent.getBarCode().paint(g, (int)startX, (int)startY, scale, reportComponent.getWidth(), reportComponent.getHeight()); 
					} else if (reportComponent.getBarcodeType() == 18) {
						reportComponent.getQrCode().paint(g, (int)startX, (int)startY, scale, reportComponent.getWidth(), reportComponent.getHeight()); 
					} else if (reportComponent.getBarcodeType() == 19) {
						reportComponent.getDataMatrix().paint(g, (int)startX, (int)startY, scale, reportComponent.getWidth(), reportComponent.getHeight()); 
					} else if (reportComponent.getBarcodeType() == 20) {
						reportComponent.getPdf417().paint(g, (int)startX, (int)startY, scale, reportComponent.getWidth(), reportComponent.getHeight()); 
					}
				} else {
					// Rotated codes are painted into a bitmap of the swapped scaled size, with the
					// unscaled size swapped for the painter, and then oriented. The result is
					// copied over white onto an ARGB bitmap of the unswapped size and drawn at the
					// item's position.
					int drawHeight2 = reportComponent.getHeight();
					int drawWidth2 = reportComponent.getWidth();
					Image bufferedImg = new BufferedImage((int)itemHeight, (int)itemWidth, BufferedImage.TYPE_INT_RGB);
					Graphics saveG = bufferedImg.getGraphics();
					if (!reportComponent.isTransparent()) {
						Color l_color = getColor(reportComponent.getBgColorId());
						PaintUtil.fillRect((Graphics2D)saveG, 0, 0, itemHeight, itemWidth, l_color);
					} else {
						Color l_color = Color.white;
						PaintUtil.fillRect((Graphics2D)saveG, 0, 0, itemHeight, itemWidth, l_color);
					}

					if (reportComponent.getBarcodeType() <= 17) {
						reportComponent.getBarCode().paint(saveG, 0, 0, scale, drawHeight2, drawWidth2);
					} else if (reportComponent.getBarcodeType() == 18) {
						reportComponent.getQrCode().paint(saveG, 0, 0, scale, drawHeight2, drawWidth2);
					} else if (reportComponent.getBarcodeType() == 19) {
						reportComponent.getDataMatrix().paint(saveG, 0, 0, scale, drawHeight2, drawWidth2);
					} else if (reportComponent.getBarcodeType() == 20) {
						reportComponent.getPdf417().paint(saveG, 0, 0, scale, drawHeight2, drawWidth2);
					}
					Image rotatedImg = ImageLoader.orient(bufferedImg, reportComponent.getRotate());
					BufferedImage pageSrc = new BufferedImage((int)itemWidth, (int)itemHeight, BufferedImage.TYPE_INT_ARGB);
					Graphics tempG = pageSrc.getGraphics();
					tempG.drawImage(rotatedImg, 0, 0, Color.white, null);
					g.drawImage(pageSrc, (int)startX, (int)startY, Color.white, null);
				}
				// Borders are drawn on both the rotated and the unrotated plain paths.
				drawBorders(g, startX, startY, itemWidth, itemHeight, 
							reportComponent.getBorderId(), scale);
			}
		}
	}
	
	/**
	 * Draws regular image items. The held-back voice-code image is drawn through drawImageItem
	 * with isDrm set instead.
	 */
	private final void drawImageNode(Graphics2D g, double scale, ImageItem reportComponent)
	{
		drawImageItem(g, scale, false, reportComponent);
	}
	
	/**
	 * Finds the image, works out its size and position inside the item's box, and hands it to the
	 * target. x, y, width and height keep the scaled box for boxes and borders. startX, startY,
	 * itemWidth and itemHeight become the image's own placement.
	 */
	private final void drawImageItem(Graphics2D g, double scale, boolean isDrm, ImageItem reportComponent)
	{
		double startX = reportComponent.getX() * scale;
		double startY = reportComponent.getY() * scale;
		double itemWidth = reportComponent.getWidth() * scale;
		double itemHeight = reportComponent.getHeight() * scale;

		double x = startX;
		double y = startY;
		double width = itemWidth;
		double height = itemHeight;
		
		ImageObject imageObj = report.getImage(reportComponent.getImageId());
		Image savedImage = imageObj.getImage();
		// The image the model holds is used first. A voice-code image missing from the model is
		// loaded from sourcePath plus its load source, and a load-type 2 image from its load
		// source as given. Load errors leave the image null.
		if (savedImage==null && isDrm) {
			try {
				savedImage = ImageLoader.load(report.sourcePath + imageObj.getLoadSrc());
			} catch (Exception e) {}
		}
		if (savedImage==null && imageObj.getLoadType()==2 && !imageObj.getLoadSrc().equals("")) {
			try {
				savedImage = ImageLoader.load(imageObj.getLoadSrc());
			} catch (Exception e) {}
		}
		
		if (savedImage!=null) {
			int drawX = reportComponent.getHalign();
			int drawY = reportComponent.getValign();
			int imageWidth;
			int imageHeight;
		
			// Voice-code sizing divides pixels by EXPORT_DPI, multiplies by 72.27 and truncates,
			// so a 600-pixel-wide image becomes 72 units. An image narrower than the box is moved
			// to the box's right edge.
			if (isDrm) {
				int EXPORT_DPI = 600;
				imageWidth = (int)((double)savedImage.getWidth(null) / EXPORT_DPI * 72.27D);
				imageHeight = (int)((double)savedImage.getHeight(null) / EXPORT_DPI * 72.27D);
				if (imageWidth < itemWidth) {
					startX += (itemWidth - imageWidth);
				}
				itemWidth = imageWidth;
				itemHeight = imageHeight;
			} else if (imageObj.getLoadType() != 2 && imageObj.getLoadType() != 3) {
				imageWidth = imageObj.getWidth() / 3;
				imageHeight = imageObj.getHeight() / 3;
				if (imageObj.isOriginalSize() && (itemWidth < imageWidth || itemHeight < imageHeight)) {
					savedImage = ImageLoader.resize(ImageLoader.resample(savedImage, imageWidth, imageHeight), (int)itemWidth, (int)itemHeight);
					imageWidth = Math.min(imageWidth, (int)itemWidth);
					imageHeight = Math.min(imageHeight, (int)itemHeight);
				}
			} else {
				// Load types 2 and 3 start from the loaded image's own pixel size.
				int naturalWidth = savedImage.getWidth(new Canvas());
				int naturalHeight = savedImage.getHeight(new Canvas());
				// Original size takes three quarters of the pixel size, so 400x200 gives 300x150.
				// When that overflows the box, the size is clamped and the image is resized to the
				// clamped size divided by 0.75. The resized image is stored back into the
				// ImageObject, so later paints start from it.
				if (imageObj.isOriginalSize()) {
					imageWidth = (int)(naturalWidth * 0.75D);
					imageHeight = (int)(naturalHeight * 0.75D);
					boolean doResize = false;
					if (imageWidth > itemWidth) {
						imageWidth = (int)itemWidth;
						doResize = true;
					}
					if (imageHeight > itemHeight) {
						imageHeight = (int)itemHeight;
						doResize = true;
					}
					if (doResize) {
						savedImage = ImageLoader.resize(savedImage, (int)(imageWidth / 0.75D), (int)(imageHeight / 0.75D));
						imageObj.setImage(savedImage);
					}
				} else if (imageObj.isFixedRate()) {
					// Fixed rate scales both sides by the smaller of the box-to-image ratios.
					// Example: box 200x100 and image 400x400 give min(0.5, 0.25) = 0.25, so the
					// image is 100x100.
					double bestFit = Math.min(reportComponent.getWidth() * scale / naturalWidth, reportComponent.getHeight() * scale / naturalHeight);
					imageWidth = (int)(naturalWidth * bestFit);
					imageHeight = (int)(naturalHeight * bestFit);
				} else {
					// Neither option set: the image is stretched to the item's scaled box.
					imageWidth = (int)(reportComponent.getWidth() * scale);
					imageHeight = (int)(reportComponent.getHeight() * scale);
				}
				// A non-zero getBrightness value is passed to ImageLoader.rotate as the angle, for
				// load types 2 and 3 only.
				int degreeNum = imageObj.getBrightness();
				if (degreeNum != 0) {
					savedImage = ImageLoader.rotate(savedImage, degreeNum);
				}
			}

			// Fixed-rate and original-size images that are narrower or shorter than the box are
			// aligned inside it by halign and valign. 1 centres, 2 moves to the far edge, and 0
			// keeps the near edge. Example: a box 200 wide holding an image 100 wide with halign 1
			// moves the image 50 to the right.
			if (!isDrm && (imageObj.isFixedRate() || imageObj.isOriginalSize())) {
				double alignedX = startX;
				double alignedY = startY;
				if (imageWidth < itemWidth && drawX != 0) {
					if (drawX == 1) {
						alignedX += (itemWidth - imageWidth) / 2.0D;
					} else if (drawX == 2) {
						alignedX += (itemWidth - imageWidth);
					}
				}
				if (imageHeight < itemHeight && drawY != 0) {
					if (drawY == 1) {
						alignedY += (itemHeight - imageHeight) / 2.0D;
					} else if (drawY == 2) {
						alignedY += (itemHeight - imageHeight);
					}
				}
				startX = alignedX;
				startY = alignedY;
				itemWidth = imageWidth;
				itemHeight = imageHeight;
			}

			if (g instanceof Dataset) {
				Dataset tgtDataset = (Dataset)g;
				tgtDataset.setTextColor((Color)null);
				tgtDataset.setFont(null);
				tgtDataset.setHorizontalAlign(0);
				tgtDataset.setVerticalAlign(0);
				tgtDataset.setItemType("Image");
				tgtDataset.setHyperlink(null);
				tgtDataset.setStyles(HtmlStyle.toStyleTable(borderStyle(reportComponent.getBorderId())));
				tgtDataset.drawImageItem(startX, startY, itemWidth, itemHeight, savedImage);
			} else if (g instanceof ExcelGraphics) {
				ExcelGraphics tgtExcel = (ExcelGraphics)g;
				tgtExcel.setTextColor((Color)null);
				tgtExcel.setFont(null);
				tgtExcel.setHorizontalAlign(0);
				tgtExcel.setVerticalAlign(0);
				tgtExcel.setItemType("Image");
				tgtExcel.setHyperlink(null);
				tgtExcel.setBorderStyle(borderStyle(reportComponent.getBorderId())); 
				// ExcelGraphics is told whether a load-type 2 image's file name ends in JPG or
				// JPEG, compared without regard to case.
				boolean isJpegExt = false;
				if (imageObj.getLoadType()==2 && !imageObj.getLoadSrc().equals("")) {
					String realFileName = imageObj.getLoadSrc();
					int point = realFileName.lastIndexOf(".");
					if (point!=-1) {
						String ext = realFileName.substring(point+1, realFileName.length());
						if (ext.equalsIgnoreCase("JPG") || ext.equalsIgnoreCase("JPEG")) {
							isJpegExt = true;
						}
					}
				}
			
				// Fixed-rate images pass both the box and the aligned placement, plus the
				// alignment codes. Other images pass the box and the image size.
				if (imageObj.isFixedRate()) {
					double left = startX - x;
					double top = startY - y;
					tgtExcel.drawFittedImage(x, y, startX, startY, width, height, itemWidth, itemHeight, drawX, drawY, savedImage, isJpegExt);
				} else {
					tgtExcel.drawScaledImage(x, y, width, height, itemWidth, itemHeight, savedImage, isJpegExt);
				}
			} else if (g instanceof HwpGraphics) {
				HwpGraphics tgtHwp = (HwpGraphics)g;
				// Items of type COMP1 get no surrounding box. Other items get a box over the whole
				// item, styled with their border's top line, before the image.
				if (!reportComponent.getType().equals("COMP1")) {
					tgtHwp.setBorderStyle(borderStyle(reportComponent.getBorderId()));
					tgtHwp.drawBox(x, y, width, height, "");
				}
				tgtHwp.drawImageItem(startX, startY, itemWidth, itemHeight, savedImage, 0);
			} else if (g instanceof HwpxGraphics) {
				HwpxGraphics tgtHwpx = (HwpxGraphics)g;
				if (!reportComponent.getType().equals("COMP1")) {
					tgtHwpx.setBorderStyle(borderStyle(reportComponent.getBorderId()));
					tgtHwpx.drawBox(x, y, width, height, "");
				}
				tgtHwpx.drawImageItem(startX, startY, itemWidth, itemHeight, savedImage, 0);
			} else if (g instanceof DocxPage) {
				DocxPage tgtDocx = (DocxPage)g;
				if (!reportComponent.getType().equals("COMP1")) {
					tgtDocx.setBorderStyle(borderStyle(reportComponent.getBorderId()));
					tgtDocx.drawBox(x, y, width, height, "");
				}
				tgtDocx.drawImageItem(startX, startY, itemWidth, itemHeight, savedImage, 0, reportComponent.isInline());
			} else if (g instanceof PptxGraphics) {
				PptxGraphics tgtPpt = (PptxGraphics)g;
				if (!reportComponent.getType().equals("COMP1")) {
					tgtPpt.setBorderStyle(borderStyle(reportComponent.getBorderId()));
					tgtPpt.drawBox(x, y, width, height, "");
				}
				tgtPpt.drawImageItem(startX, startY, itemWidth, itemHeight, savedImage, 0);				
			} else if (g instanceof RtfCanvas) {
				RtfCanvas tgtRtf = (RtfCanvas)g;
				if (!reportComponent.getType().equals("COMP1")) {
					tgtRtf.setBorderStyle(borderStyle(reportComponent.getBorderId()));
					tgtRtf.drawText(x, y, width, height, "", 0,0,0,0);
				}
				tgtRtf.drawImageItem(startX, startY, itemWidth, itemHeight, savedImage);
			} else {
				try {
					g.drawImage(savedImage, (int)startX, (int)startY, (int)itemWidth, (int)itemHeight, null);
				} catch (Exception ex) {
				}
			}
		} else if (!reportComponent.getType().equals("COMP1")) {
			// With no image, the exporters that draw boxes still draw an empty box for items not
			// of type COMP1. Dataset and ExcelGraphics receive nothing.
			if (g instanceof HwpGraphics) {
				HwpGraphics tgtHwp = (HwpGraphics)g;
				tgtHwp.setBorderStyle(borderStyle(reportComponent.getBorderId()));
				tgtHwp.drawBox(startX, startY, itemWidth, itemHeight, "");
			} else if (g instanceof HwpxGraphics) {
				HwpxGraphics tgtHwpx = (HwpxGraphics)g;
				tgtHwpx.setBorderStyle(borderStyle(reportComponent.getBorderId()));
				tgtHwpx.drawBox(startX, startY, itemWidth, itemHeight, "");
			} else if (g instanceof DocxPage) {
				DocxPage tgtDocx = (DocxPage)g;
				tgtDocx.setBorderStyle(borderStyle(reportComponent.getBorderId()));
				tgtDocx.drawBox(startX, startY, itemWidth, itemHeight, "");
			} else if (g instanceof PptxGraphics) {
				PptxGraphics tgtPpt = (PptxGraphics)g;
				tgtPpt.setBorderStyle(borderStyle(reportComponent.getBorderId()));
				tgtPpt.drawBox(startX, startY, itemWidth, itemHeight, "");				
			} else if (g instanceof RtfCanvas) {
				RtfCanvas tgtRtf = (RtfCanvas)g;
				tgtRtf.setBorderStyle(borderStyle(reportComponent.getBorderId()));
				tgtRtf.drawText(x, y, width, height, "", 0,0,0,0);
			}
		}
	
		if (imageObj.getLoadType() == 2) {
			double borderX = x;
			double borderY = y;
			double borderWidth = width;
			double borderHeight = height;
		}

		// Only plain Graphics2D and ExtendedGraphics get drawBorders here. The borders cover the
		// item's box rather than the aligned image.
		if (!(g instanceof Dataset) && !(g instanceof ExcelGraphics) && !(g instanceof HwpGraphics) && !(g instanceof HwpxGraphics)
				&& !(g instanceof DocxPage) && !(g instanceof RtfCanvas) && !(g instanceof PptxGraphics)) {
			drawBorders(g, x, y, width, height, reportComponent.getBorderId(), scale);
		}
	}
	
	/**
	 * Draws on ExtendedGraphics only, with the viewer's isRedbc flag set. Drm type 1 passes the
	 * page number to drawPageCode, type 0 uses drawCode, and other types draw nothing. Coordinates
	 * go to barcodeMaker unscaled.
	 */
	private final void drawDrm(Graphics2D g, int pageIndex, double scale, SimpleItem reportComponent)
	{
		if (g instanceof ExtendedGraphics && viewer.isRedbc) { 
			if (reportComponent.getDrmType()==1) {
				viewer.barcodeMaker.drawPageCode((ExtendedGraphics)g, pageIndex,
					reportComponent.getX(),
					reportComponent.getY(),
					reportComponent.getWidth(),
					reportComponent.getHeight(),
					reportComponent.getDrmCode(),
					reportComponent.getDrmKey());
			} else if (reportComponent.getDrmType()==0) {
				viewer.barcodeMaker.drawCode((ExtendedGraphics)g,
					reportComponent.getX(),
					reportComponent.getY(),
					reportComponent.getWidth(),
					reportComponent.getHeight(),
					reportComponent.getDrmCode(),
					reportComponent.getDrmKey());
			}
		}
	}
	
	private final void drawChartComponent(Graphics2D g, double scale, ChartComponent2 ec)
	{
		double startX = ec.getX() * scale;
		double startY = ec.getY() * scale;
		double itemWidth = ec.getWidth() * scale;
		double itemHeight = ec.getHeight() * scale;

		// Kind 1 components are stored images, placed per target like barcode images. Other kinds
		// draw a ChartItem plus the component's own items, either straight onto g or through a
		// bitmap at three times the scale that is then placed at the component's scaled box.
		if (ec.getKind() == 1) {
			Image image = ec.getImage();
			if (image!=null) {
				if (g instanceof Dataset) {
					Dataset tgtDataset = (Dataset)g;
					tgtDataset.setTextColor((Color)null);
					tgtDataset.setFont(null);
					tgtDataset.setHorizontalAlign(0);
					tgtDataset.setVerticalAlign(0);
					tgtDataset.setItemType("Image");
					tgtDataset.setHyperlink(null);
					tgtDataset.setStyles((Hashtable)null);
					tgtDataset.drawImageItem(startX, startY, itemWidth, itemHeight, image);
				} else if (g instanceof ExcelGraphics) {
					ExcelGraphics tgtExcel = (ExcelGraphics)g;
					tgtExcel.setTextColor((Color)null);
					tgtExcel.setFont(null);
					tgtExcel.setHorizontalAlign(0);
					tgtExcel.setVerticalAlign(0);
					tgtExcel.setItemType("Image");
					tgtExcel.setHyperlink(null);
					tgtExcel.drawImageItem(startX, startY, itemWidth, itemHeight, image);
				} else if (g instanceof HwpGraphics) {
					HwpGraphics tgtHwp = (HwpGraphics)g;
					tgtHwp.setFontInfo("",-1,-1);
					tgtHwp.setHorizontalAlign(0);
					tgtHwp.setVerticalAlign(0);
					tgtHwp.drawImageItem(startX, startY, itemWidth, itemHeight, image, 0);
				} else if (g instanceof HwpxGraphics) {
					HwpxGraphics tgtHwpx = (HwpxGraphics)g;
					tgtHwpx.setFontInfo("",-1,-1);
					tgtHwpx.setHorizontalAlign(0);
					tgtHwpx.setVerticalAlign(0);
					tgtHwpx.drawImageItem(startX, startY, itemWidth, itemHeight, image, 0);
				} else if (g instanceof DocxPage) {
					DocxPage tgtDocx = (DocxPage)g;
					tgtDocx.setFontInfo("",-1,-1);
					tgtDocx.setHorizontalAlign(0);
					tgtDocx.setVerticalAlign(0);
					tgtDocx.drawImageItem(startX, startY, itemWidth, itemHeight, image, 0, false);
				} else if (g instanceof PptxGraphics) {
					PptxGraphics tgtPpt = (PptxGraphics)g;
					tgtPpt.setFontInfo("",-1,-1);
					tgtPpt.setHorizontalAlign(0);
					tgtPpt.setVerticalAlign(0);
					tgtPpt.drawImageItem(startX, startY, itemWidth, itemHeight, image, 0);				
				} else if (g instanceof RtfCanvas) {
					((RtfCanvas)g).drawImageItem(startX, startY, itemWidth, itemHeight, image);
				} else if (g instanceof ExtendedGraphics && !ec.getImageFile().equals("")) {
					// On ExtendedGraphics, an image with an image file is passed as a linked file
					// under sourcePath. Without a file, it falls through to a plain drawImage.
					String filePath = report.sourcePath + ec.getImageFile();
					((ExtendedGraphics)g).drawLinkedImage(filePath, image, (int)startX, (int)startY, (int)itemWidth, (int)itemHeight, null, null);		
				} else {
					g.drawImage(image,(int)startX,(int)startY,(int)itemWidth, (int)itemHeight, null);
				}
			}
		} else {
			ChartItem chartObject = ec.getChartObject();
			chartObject.setViewer(viewer);
			
			double saveX = 0;
			double saveY = 0;
			double saveW = 0;
			double saveH = 0;
			double saveScale = 0;
			Image bufferedImg = null;
			// Kind 2 on ExtendedGraphics draws the chart at scale 1.0 at the scaled position, then
			// the component's items at the real scale. Errors are printed, and the rest of the
			// component is skipped.
			if (ec.getKind()==2 && g instanceof ExtendedGraphics) { 
				try {
					chartObject.setViewer(viewer);
					chartObject.draw(g, (int)startX, (int)startY, 1.0);
					ComponentList componentList = ec.getItems();
					ReportItem2 reportComponent;
					for (int x=0; x<componentList.size(); x++) {
						reportComponent = (ReportItem2)componentList.get(x);
						if (reportComponent.getTypeName().equals("UbiTextItem")) {
							drawText(g, scale, (TextItem2)reportComponent);
						} else if (reportComponent.getTypeName().equals("UbiCircleItem")) {
							drawEllipse(g, scale, (EllipseItem)reportComponent);
						} else if (reportComponent.getTypeName().equals("UbiLineItem")) {
							drawLine(g, scale, (LineShapeItem)reportComponent);
						} else if (reportComponent.getTypeName().equals("UbiRectangleItem")) {
							drawRectangle(g, scale, (RectangleItem)reportComponent);
						} else if (reportComponent.getTypeName().equals("UbiBarcodeItem")) {		
							drawBarcode(g, scale, (BarcodeItem)reportComponent);
						} else if (reportComponent.getTypeName().equals("UbiImageItem")) {
							drawImageNode(g, scale, (ImageItem)reportComponent);
						}					
					}
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			} else {
				Graphics2D targetG;
				// Direct drawing applies to plain Graphics2D, and to ExtendedGraphics when
				// bufferedMode is off. Every exporter target, and buffered ExtendedGraphics, take
				// the bitmap path.
				if (!(g instanceof RtfCanvas) && !(g instanceof HwpGraphics) && !(g instanceof HwpxGraphics)
						&& !(g instanceof PptxGraphics) && !(g instanceof DocxPage)
						&& (!bufferedMode || !(g instanceof ExtendedGraphics)) && !(g instanceof Dataset) && !(g instanceof ExcelGraphics)) {
					chartObject.draw(g, (int)startX, (int)startY, scale);
					targetG = g;
				} else {
					// draw into a 3x buffer image first
					double raster = 3.0;
					// The bitmap covers the scaled box plus one unit each way, all tripled, so a
					// 100x50 box at scale 1 gives 303x153. The chart is drawn at the bitmap
					// origin. scale stays tripled for the item loop below, whose items are drawn
					// into the bitmap.
					saveScale = scale;
					scale *= raster;
					saveX = startX;
					saveY = startY;
					saveW = itemWidth;
					saveH = itemHeight;
					double bufferX = startX * raster;
					double bufferY = startY * raster;
					double bufferWidth = (itemWidth + 1) * raster;
					double bufferHeight = (itemHeight + 1) * raster;
					bufferedImg = new BufferedImage((int)bufferWidth, (int)bufferHeight, BufferedImage.TYPE_INT_RGB);
					Graphics saveG = bufferedImg.getGraphics();
					saveG.setColor(Color.white);
					saveG.fillRect(0, 0, (int)bufferWidth, (int)bufferHeight);
					chartObject.draw(bufferedImg.getGraphics(), 0, 0, scale);
					targetG = (Graphics2D)bufferedImg.getGraphics();
				}
				// The component's items follow the chart on whichever graphics targetG holds, so
				// they lie above the chart.
				ComponentList componentList = ec.getItems();
				ReportItem2 reportComponent;
				for (int x=0; x<componentList.size(); x++) {
					reportComponent = (ReportItem2)componentList.get(x);
					if (reportComponent.getTypeName().equals("UbiTextItem")) {
						drawText(targetG, scale, (TextItem2)reportComponent);
					} else if (reportComponent.getTypeName().equals("UbiCircleItem")) {
						drawEllipse(targetG, scale, (EllipseItem)reportComponent);
					} else if (reportComponent.getTypeName().equals("UbiLineItem")) {
						drawLine(targetG, scale, (LineShapeItem)reportComponent);
					} else if (reportComponent.getTypeName().equals("UbiRectangleItem")) {
						drawRectangle(targetG, scale, (RectangleItem)reportComponent);
					} else if (reportComponent.getTypeName().equals("UbiBarcodeItem")) {		
						drawBarcode(targetG, scale, (BarcodeItem)reportComponent);
					} else if (reportComponent.getTypeName().equals("UbiImageItem")) {
						drawImageNode(targetG, scale, (ImageItem)reportComponent);
					}
				}
				// A hidden chart makes the bitmap's white transparent.
				if (chartObject.isHidden() && bufferedImg != null) {
					bufferedImg = ImageLoader.makeTransparent((BufferedImage)bufferedImg, Color.white);
				}
				// The bitmap is placed at the saved box on the target. scale is set back to its
				// untripled value for the script step below.
				if (ec.getKind() != 2 && bufferedMode && g instanceof ExtendedGraphics) {
					scale = saveScale;
					((ExtendedGraphics)g).drawImage(bufferedImg, (int)saveX, (int)saveY, (int)saveW, (int)saveH, null);
				} else if (g instanceof RtfCanvas) {
					scale = saveScale;
					((RtfCanvas)g).drawImageItem(saveX, saveY, (int)saveW, (int)saveH, bufferedImg);
				} else if (g instanceof HwpGraphics) {
					scale = saveScale;
					HwpGraphics tgtHwp = (HwpGraphics)g;
					tgtHwp.setFontInfo("",-1,-1);
					tgtHwp.setHorizontalAlign(0);
					tgtHwp.setVerticalAlign(0);
					tgtHwp.drawImageItem(saveX, saveY, saveW, saveH, bufferedImg, 0);
				} else if (g instanceof HwpxGraphics) {
					scale = saveScale;
					HwpxGraphics tgtHwpx = (HwpxGraphics)g;
					tgtHwpx.setFontInfo("",-1,-1);
					tgtHwpx.setHorizontalAlign(0);
					tgtHwpx.setVerticalAlign(0);
					tgtHwpx.drawImageItem(saveX, saveY, saveW, saveH, bufferedImg, 0);
				} else if (g instanceof DocxPage) {
					scale = saveScale;
					DocxPage tgtDocx = (DocxPage)g;
					tgtDocx.setFontInfo("",-1,-1);
					tgtDocx.setHorizontalAlign(0);
					tgtDocx.setVerticalAlign(0);
					tgtDocx.drawImageItem(saveX, saveY, saveW, saveH, bufferedImg, 0, false);
				} else if (g instanceof PptxGraphics) {
					scale = saveScale;
					PptxGraphics tgtPptx = (PptxGraphics)g;
					tgtPptx.setFontInfo("",-1,-1);
					tgtPptx.setHorizontalAlign(0);
					tgtPptx.setVerticalAlign(0);
					tgtPptx.drawImageItem(saveX, saveY, saveW, saveH, bufferedImg, 0);
				} else if (g instanceof Dataset) {
					scale = saveScale;
					Dataset tgtDataset = (Dataset)g;
					tgtDataset.setTextColor((Color)null);
					tgtDataset.setFont(null);
					tgtDataset.setHorizontalAlign(0);
					tgtDataset.setVerticalAlign(0);
					tgtDataset.setItemType("Image");
					tgtDataset.setHyperlink(null);
					tgtDataset.setStyles((Hashtable)null);
					tgtDataset.drawImageItem(saveX, saveY, saveW, saveH, bufferedImg);
				} else if (g instanceof ExcelGraphics) {
					scale = saveScale;
					ExcelGraphics tgtExcel = (ExcelGraphics)g;
					tgtExcel.setTextColor((Color)null);
					tgtExcel.setFont(null);
					tgtExcel.setHorizontalAlign(0);
					tgtExcel.setVerticalAlign(0);
					tgtExcel.setItemType("Image");
					tgtExcel.setHyperlink(null);
					tgtExcel.drawImageItem(saveX, saveY, saveW, saveH, bufferedImg);
				}
			}
			// On AnnotatedGraphics, a component with a script of type SCRIPT has it parsed by
			// ExprParser. The chart is then drawn again with drawWithPalette at the model position
			// and the current scale.
			if (g instanceof AnnotatedGraphics) {
				if (ec.hasScript() && "SCRIPT".equals(ec.getScriptType())) {
					ReportTreeNode exprNode = ExprParser.parse(ec.getScript());
					chartObject.drawWithPalette(g, ec.getX(), ec.getY(), scale, exprNode);
				}
			}
		}
	}

	/**
	 * Draws up to six lines from the border's line styles: top, bottom, left, right and the two
	 * diagonals. A line is drawn only when its style is above -1 and its width above 0. Widths are
	 * scaled and truncated, except on ExtendedGraphics, which takes them unscaled.
	 */
	private final void drawBorders(Graphics2D g, double startX, double startY, double itemWidth, double itemHeight, String border, double scale)
	{
		BorderObject borderObject = report.getBorder(border);
		
		double sx = startX;
		double sy = startY;
		double ex = sx + itemWidth;
		double ey = sy + itemHeight;
		
		// The far corner is computed from the unrounded values, and then all four coordinates go
		// through MathUtil.round with 5 before drawing.
		sx = MathUtil.round(sx,5);
		sy = MathUtil.round(sy,5);
		ex = MathUtil.round(ex,5);
		ey = MathUtil.round(ey,5);
		
		int lineWidth = 0;
		
		ChartStyle lineObject = report.getLine(borderObject.getTop());
		if (lineObject.getStyle()>-1 && lineObject.getWidth()>0) {
			lineWidth = (int)(lineObject.getWidth()*scale);
			if (g instanceof ExtendedGraphics) {
				lineWidth = lineObject.getWidth();
			}			
			// The last argument is true for top, left and both diagonals, and false for bottom and
			// right.
			PaintUtil.drawBorderLine(g, sx, sy, ex, sy,
							  getColor(lineObject.getColorId()), lineObject.getStyle(), lineWidth, true); 
		}

		lineObject = report.getLine(borderObject.getBottom());
		if (lineObject.getStyle()>-1 && lineObject.getWidth()>0) {
			lineWidth = (int)(lineObject.getWidth()*scale);
			if (g instanceof ExtendedGraphics) {
				lineWidth = lineObject.getWidth();
			}
			PaintUtil.drawBorderLine(g, sx, ey, ex, ey,
							  getColor(lineObject.getColorId()), lineObject.getStyle(), lineWidth, false); 
		}	
		
		lineObject = report.getLine(borderObject.getLeft());
		if (lineObject.getStyle()>-1 && lineObject.getWidth()>0) {
			lineWidth = (int)(lineObject.getWidth()*scale);
			if (g instanceof ExtendedGraphics) {
				lineWidth = lineObject.getWidth();
			}
			PaintUtil.drawBorderLine(g, sx, sy, sx, ey,
							  getColor(lineObject.getColorId()), lineObject.getStyle(), lineWidth, true); 
		}
		
		lineObject = report.getLine(borderObject.getRight());
		if (lineObject.getStyle()>-1 && lineObject.getWidth()>0) {
			lineWidth = (int)(lineObject.getWidth()*scale);
			if (g instanceof ExtendedGraphics) {
				lineWidth = lineObject.getWidth();
			}
			PaintUtil.drawBorderLine(g, ex, sy, ex, ey,
							  getColor(lineObject.getColorId()), lineObject.getStyle(), lineWidth, false); 
		}

		lineObject = report.getLine(borderObject.getDiagDown());
		if (lineObject.getStyle()>-1 && lineObject.getWidth()>0) {
			lineWidth = (int)(lineObject.getWidth()*scale);
			if (g instanceof ExtendedGraphics) {
				lineWidth = lineObject.getWidth();
			}
			PaintUtil.drawBorderLine(g, sx, sy, ex, ey,
							  getColor(lineObject.getColorId()), lineObject.getStyle(), lineWidth, true); 
		}

		lineObject = report.getLine(borderObject.getDiagUp());
		if (lineObject.getStyle()>-1 && lineObject.getWidth()>0) {
			lineWidth = (int)(lineObject.getWidth()*scale);
			if (g instanceof ExtendedGraphics) {
				lineWidth = lineObject.getWidth();
			}
			PaintUtil.drawBorderLine(g, sx, ey, ex, sy,
							  getColor(lineObject.getColorId()), lineObject.getStyle(), lineWidth, true); 
		}								
	}
	
	/**
	 * The one line style that targets drawing a box with a single border take: the top line of
	 * the item's border, or null when the border is not found.
	 */
	private BorderStyle borderStyle(String borderId)
	{
		BorderObject borderObject = report.getBorder(borderId);
		return borderObject == null ? null : report.getBorderStyle(borderObject.getTop());
	}

	/**
	 * Called at the start and end of paintPage. Between the two calls, getFont builds each font id
	 * once.
	 */
	private final void clearFontCache()
	{
		fontCache = new Hashtable();
	}

	private final void releaseFontCache()
	{
		fontCache = null;
	}
	
	/**
	 * Unknown colour ids fall back to opaque black.
	 */
	private final Color getColor(String nodeId)
	{
		ColorObject colorObject = report.getColor(nodeId);
		if (colorObject!=null) {
			return colorObject.getColor();
		} else {
			return new Color(0,0,0);
		}
	}
	
	/**
	 * Builds a Font from the font style with its size multiplied by scale. The cache key is the id
	 * alone, and one cache lives for one paintPage call at one scale.
	 */
	private final Font getFont(String id, double scale)
	{
		Font newFont = null;
		FontStyle fontStyle = null;
		if (fontCache!=null) {
			newFont = (Font)fontCache.get(id);
			if (newFont==null) {
				fontStyle = report.getFont(id);
				int fontSize;
				// At scale 1 or more the size is rounded half up; below 1 it is truncated.
				// Example: size 9 at scale 1.5 gives 14, and at scale 0.5 gives 4.
				if (scale>=1) {
					fontSize = (int)(fontStyle.getSize()*scale+0.5d);
				} else {
					fontSize = (int)(fontStyle.getSize()*scale);
				}
				newFont = new Font(fontStyle.getName(), fontStyle.getStyle(), fontSize);
				fontCache.put(id, newFont);				
			}
		} else {
			// Outside a paintPage call there is no cache, and a fixed Dialog font of size 10 is
			// returned.
			newFont = new Font("Dialog", 0, 10);
		}
		return newFont;
	}
	
	public final void setScaleToFit(boolean scaleToFit)
	{
		this.scaleToFit = scaleToFit;
	}

	public final void setPrintMode(boolean printMode)
	{
		this.printMode = printMode;
	}

	/**
	 * Compares the six geometry fields, then the header text, then the footer text, and stops at
	 * the first difference.
	 */
	private boolean differsFrom(UbiDocument another)
	{
		boolean differs = false;
		if (this.pageHeight!=another.pageHeight) {
			differs = true;
		} else if (this.pageWidth!=another.pageWidth) {
			differs = true;
		} else if (this.bottomMargin!=another.bottomMargin) {
			differs = true;
		} else if (this.rightMargin!=another.rightMargin) {
			differs = true;
		} else if (this.leftMargin!=another.leftMargin) {
			differs = true;
		} else if (this.topMargin!=another.topMargin) {
			differs = true;
		} else if (!this.headerText.equals(another.headerText)) {
			differs = true;
		} else if (!this.footerText.equals(another.footerText)) {
			differs = true;
		}
		return differs;
	}

	/**
	 * Loads filePath into a new document with loadFromFile and merges it with appendDocument.
	 */
	public final void addDocument(String filePath)
	{
		UbiDocument nextDocument = new UbiDocument(filePath);
		nextDocument.loadFromFile();
		appendDocument(nextDocument);
	}
	
	/**
	 * Merges another document's pages after this model's pages and records it as a sub-document.
	 * On the first merge, this document itself is recorded first, at start page 1 with its own
	 * page count. Example: 5 pages here plus 3 gives start pages [1, 6], counts [5, 3] and
	 * pageIndex 8.
	 */
	public final void appendDocument(UbiDocument nextDocument)
	{
		int nextIndex;
		
		if (this.startIndexes==null)
			startIndexes = new Vector();
		if (this.pageCounts==null)
			pageCounts = new Vector();
		this.hasDocInfo = true;
		// The next start page is taken from the page count before merging.
		nextIndex = this.report.getPageCount()+1;
		if (this.docNames==null) {
			this.docNames = new Vector();
		}
		// An entry for this document is seeded only while no start page is recorded. Its name is
		// added only when the names list is also empty.
		if (this.startIndexes.size()<1) {
			this.startIndexes.add(new Integer(1));
			this.pageCounts.add(new Integer(this.report.getPageCount()));
			if (this.docNames.size()<1)
				this.docNames.add(this.report.getDocName());
		}
		this.docNames.add(nextDocument.getModelTitle());
		this.report.mergeDocument(nextDocument.report);
		this.pageIndex = this.report.getPageCount();
		this.startIndexes.add(new Integer(nextIndex));
		this.pageCounts.add(new Integer(nextDocument.getModel().getPageCount()));
		if (!documentsDiffer) {
			documentsDiffer = differsFrom(nextDocument);
		}
	}
	
	/**
	 * Inserts another model at beforeIndex through mergeAt. Unlike appendDocument, it leaves the
	 * start, count and name vectors and pageIndex unchanged.
	 */
	public final void insertDocument(int beforeIndex, UbiDocument mergeDocument)
	{
		report.mergeAt(beforeIndex, mergeDocument.getModel());
		if (!documentsDiffer) {
			documentsDiffer = differsFrom(mergeDocument);
		}
	}
	
	/**
	 * Restarts the names list with only this model's own name, leaving start pages and counts
	 * unchanged.
	 */
	public final void resetDocNames() {
		docNames = new Vector();
		docNames.add(report.getDocName());
	}

	/**
	 * Empties the model through clear. The counters and doc-info vectors here are left unchanged.
	 */
	public final void clearModel()
	{
		report.clear();
	}

	// the text of every visible text item, page by page (the voice-code text, UbiViewer.isVoiceye)
	public final String getTextData()
	{
		StringBuffer text = new StringBuffer();
		for (int i = 1; i <= report.getPageCount(); i++) {
			ReportPage page = report.getPage(i);
			// Pages for which the model returns null are skipped. Each visible text item
			// contributes its content plus a newline.
			for (int x = 0; page != null && x < page.getItems().size(); x++) {
				ReportItem2 item = (ReportItem2)page.getItems().get(x);
				if (item.isVisible() && item.getTypeName().equals("UbiTextItem"))
					text.append(((TextItem2)item).getContent()).append('\n');
			}
		}
		return text.toString();
	}

	// one HTML block per page: the text items placed absolutely; with includeImage the painted
	// page lies behind them as a PNG and the text stays selectable on top of it
	public final String[] toHtmlPages(boolean includeImage)
	{
		String[] pages = new String[report.getPageCount()];
		for (int i = 1; i <= pages.length; i++) {
			StringBuffer html = new StringBuffer();
			// The outer div uses the model's page width and height as pixel sizes, and the text
			// divs use item coordinates directly, so positions line up with a paint at scale 1.
			html.append("<div style=\"position:relative;width:").append(report.getPageWidth()).append("px;height:").append(report.getPageHeight()).append("px");
			if (includeImage) {
				// The image is at least 1x1 because BufferedImage rejects zero sizes. Painting
				// goes through paintPage, which also sets paintingPage to this page.
				BufferedImage image = new BufferedImage(Math.max(1, report.getPageWidth()), Math.max(1, report.getPageHeight()), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.white);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				paintPage(g, 1.0, i);
				g.dispose();
				java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
				// A failed PNG write leaves the buffer empty, so the data URL carries no image
				// data.
				try {
					javax.imageio.ImageIO.write(image, "png", png);
				} catch (IOException e) {
				}
				html.append(";background:url(data:image/png;base64,").append(java.util.Base64.getEncoder().encodeToString(png.toByteArray())).append(")");
			}
			html.append("\">\n");
			ReportPage page = report.getPage(i);
			for (int x = 0; page != null && x < page.getItems().size(); x++) {
				ReportItem2 item = (ReportItem2)page.getItems().get(x);
				if (!item.isVisible() || !item.getTypeName().equals("UbiTextItem"))
					continue;
				html.append("<div style=\"position:absolute;left:").append(item.getX()).append("px;top:").append(item.getY())
					.append("px;width:").append(item.getWidth()).append("px;height:").append(item.getHeight()).append("px");
				// With the image behind, the text is coloured transparent, so it stays selectable
				// without covering the painted text.
				if (includeImage)
					html.append(";color:transparent");
				// Content is escaped with StrUtil.escapeXml before it goes into the markup.
				html.append("\">").append(com.quadebex.common.util.StrUtil.escapeXml(((TextItem2)item).getContent())).append("</div>\n");
			}
			pages[i - 1] = html.append("</div>").toString();
		}
		return pages;
	}
	
	// horizontal extents (start, end) of every item except circles, lines and rectangles
	public final int[] getTextRanges(int index)
	{
		// Starts empty and grows by copying into an array two longer for each matching item,
		// adding x and then x+width. Example: items at x 10 width 50 and at x 100 width 20 give
		// [10, 60, 100, 120].
		int[] ranges = new int[0];
		int[] savedRanges = null;
		int baseIndex = 0;
		int limitIndex = report.getPageCount();

		ComponentList componentObjs = null;
		ReportItem2 reportComponent = null;
		
		// A non-negative index limits the scan to that sub-document's pages, so start page 6 with
		// 3 pages scans pages 6 to 8. A negative index scans every page of the model.
		if (index>=0) {
			baseIndex = getStartIndex(index)-1;
			limitIndex = baseIndex + getPageCountAt(index);
		}
		for (int i=baseIndex; i<limitIndex; i++) {
			componentObjs = report.getPage(i+1).getItems();
			for (int x=0; x<componentObjs.size(); x++) {
				reportComponent = (ReportItem2)componentObjs.get(x);
				if (reportComponent.isVisible() && !reportComponent.getTypeName().equals("UbiCircleItem") &&
						!reportComponent.getTypeName().equals("UbiLineItem") &&
						!reportComponent.getTypeName().equals("UbiRectangleItem")) {
					savedRanges = ranges;
					ranges = new int[savedRanges.length+2];
					System.arraycopy(savedRanges, 0, ranges, 0, savedRanges.length);
					ranges[savedRanges.length]=reportComponent.getX();
					ranges[savedRanges.length+1]=reportComponent.getX()+reportComponent.getWidth();
				}
			}
		}
		return ranges;
	}

	/**
	 * A null or empty list turns repeatPages off, and a list with one or more int[2] ranges turns
	 * it on.
	 */
	public final void setPageRanges(Vector pageRanges)
	{
		if (pageRanges!=null && pageRanges.size()>=1) {
			repeatPages = true;
		} else {
			repeatPages = false;
		}
		this.pageRanges = pageRanges;
	}
	
	/**
	 * Builds repeatIndexes from the lists that recordPageIndex filled. Original pages are visited
	 * from 1 up to the number of distinct originals. Pages inside a range are interleaved round by
	 * round: the first output page of each original, then the second, and so on. Pages outside any
	 * range add their output pages in order. Original numbers must run from 1 without gaps.
	 */
	public final void sortRepeatPages()
	{
		if (repeatPages) {
			int pageNumber = 0;
			int startPos = 0;
			int endPos = 0;
			int basePos = -1;
			int pointPos = -1;
			int maxCount = 0;
			int[] pageRange = null;
			Vector list = null;
			int docCount = pageIndexMap.size();
			repeatIndexes = new Vector();
			for (int i=1; i<=docCount; i++) {
				pageRange = findPageRange(i);
				if (pageRange!=null) {
					startPos = pageRange[0];
					endPos = pageRange[1];
					// maxCount is the longest list seen so far. Shorter lists skip the rounds for
					// which they have no entry.
					for (int x=startPos; x<=endPos; x++) {
						maxCount = Math.max(((Vector)pageIndexMap.get(Integer.toString(x))).size(), maxCount);
					}
					for (int x=0; x<maxCount; x++) {
						for (int y=startPos; y<=endPos; y++) {
							list = (Vector)pageIndexMap.get(Integer.toString(y));
							if (x<list.size()) {
								repeatIndexes.add(list.get(x));
							}
						}
					}
					// Jumps to the end of the range, and the loop's increment then continues at
					// the page after it.
					i = endPos;
				} else {
					list = (Vector)pageIndexMap.get(Integer.toString(i));
					for (int x=0; x<list.size(); x++) {
						repeatIndexes.add(list.get(x));
					}
				}
			}			
		}
	}
	
	/**
	 * Returns the first configured range that contains the page number, inclusive at both ends, or
	 * null.
	 */
	private int[] findPageRange(int pageNumber)
	{
		int[] pageRange = null;
		for (int i=0; i<pageRanges.size(); i++) {
			pageRange = (int[])pageRanges.get(i);
			if (pageNumber>=pageRange[0] && pageNumber<=pageRange[1]) {
				return pageRange;
			}
		}
		return null;
	}
	
	public final void setViewer(UbiViewer owner)
	{
		viewer = owner;
	}
	
	/**
	 * These page-level getters read the model page with the given number directly, without the
	 * repeat-page mapping.
	 */
	public final int getPageWidthAt(int index)
	{
		return report.getPage(index).getWidth();
	}
	
	public final int getPageHeightAt(int index)
	{
		return report.getPage(index).getHeight();
	}
	
	public final int getPageLeftAt(int index)
	{
		return report.getPage(index).getX();
	}
	
	public final int getPageTopAt(int index)
	{
		return report.getPage(index).getY();
	}

}
