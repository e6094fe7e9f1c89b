package com.quadebex.viewer.report.export.urf;

import chart2.ReportDocument;
import chart2.ReportPage;

import com.quadebex.common.util.DataExporter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Exports pages of a document as XML text files: each page as its own document (with only the
 * styles it uses), or pages start..end merged into one document. URF files are the XML
 * compressed (DataExporter.encodeFile). The files are named after the output path's base name
 * (or the source name), "_" and the page number.
 */
class ChartElement {

	final UbiDocument owner;
	final ReportDocument report;
	final String filePath;
	final boolean urf;
	String sourceName = "";

	ChartElement(UbiDocument owner, ReportDocument report, String filePath, boolean urf) {
		this.owner = owner;
		this.report = report;
		this.filePath = filePath;
		this.urf = urf;
	}

	final void setSourceName(String name) {
		// A null name is kept as "", so base() never returns null when no output path is given.
		sourceName = name == null ? "" : name;
	}

	String extension() {
		return urf ? ".urf" : ".xml";
	}

	/** The output path without its extension; the source name when no path is given. */
	final String base() {
		if (filePath.equals("")) {
			return sourceName;
		}
		// A dot counts as an extension only after the last '/' or '\\'. "out/a.b/report" stays
		// whole, while "out/report.xml" gives "out/report".
		int dot = filePath.lastIndexOf('.');
		int slash = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
		return dot > slash ? filePath.substring(0, dot) : filePath;
	}

	final String pageFile(int page) {
		// For example, base "out/report" and page 3 give "out/report_3.xml", or "out/report_3.urf"
		// for URF.
		return base() + "_" + page + extension();
	}

	/** The names of the files that one file per page gives for every page of the document. */
	final String[] listFiles() {
		String[] names = new String[report.getPageCount()];
		for (int i = 0; i < names.length; i++) {
			// File names are 1-based, so entry 0 holds the name for page 1.
			names[i] = pageFile(i + 1);
		}
		return names;
	}

	/** The one-page document of a page, as a Doc element. */
	final Element pageElement(int page) {
		Element root = new Element("Doc");
		ReportPage reportPage = report.getPage(page);
		report.writeXmlFiltered(root, reportPage);
		return root;
	}

	/** Pages start..end (1-based, inclusive), merged into base + extension or one file each. */
	void exportPages(int start, int end, boolean merge) throws IOException {
		if (!merge) {
			for (int i = start; i <= end; i++) {
				write(pageElement(i), pageFile(i));
			}
			return;
		}
		// The first page's document is the one the later pages merge into. Nothing is written
		// until every page of the range has been merged.
		ReportDocument merged = ReportDocument.fromElement(pageElement(start), report.sourcePath);
		for (int i = start + 1; i <= end; i++) {
			merged.mergeDocument(ReportDocument.fromElement(pageElement(i), report.sourcePath));
		}
		Element root = new Element("Doc");
		merged.appendXml(root);
		write(root, base() + extension());
	}

	private void write(Element root, String fileName) throws IOException {
		XMLOutputter out = new XMLOutputter("  ", true);
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
		try {
			out.output(new Document(root), writer);
		} finally {
			writer.close();
		}
		// Encoding runs only after the writer is closed, so the whole XML is on disk before it is
		// compressed in place under the same name.
		if (urf) {
			DataExporter.encodeFile(fileName);
		}
	}
}
