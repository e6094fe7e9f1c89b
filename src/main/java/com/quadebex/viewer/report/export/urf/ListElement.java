package com.quadebex.viewer.report.export.urf;

import chart2.ReportDocument;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Exports pages start..end as one streamed page file (base + ".xml") with its page index (base +
 * ".xmlinfo"), the form UbiViewer.sendSvgPage reads one page from: the index starts with the last
 * page number, a continue flag and a page-info flag and seven zero ints (40 bytes), then holds the
 * end offset of each page in the page file as a long. Every page carries its style tables; the
 * first carries the XML declaration, and page 1 the Doc element too. The range is always one file,
 * so merge changes nothing here.
 */
class ListElement extends ChartElement {

	ListElement(UbiDocument owner, ReportDocument report, String filePath, boolean urf) {
		super(owner, report, filePath, urf);
	}

	@Override
	void exportPages(int start, int end, boolean merge) throws IOException {
		OutputStream out = new FileOutputStream(base() + ".xml");
		RandomAccessFile index = new RandomAccessFile(base() + ".xmlinfo", "rw");
		try {
			// Truncating first keeps the offsets of an earlier, longer export from staying at the
			// end of the index.
			index.setLength(0);
			// The header is ten ints (end, continue flag, page-info flag, seven zeros), so the
			// first page offset sits at byte 40.
			index.writeInt(end);
			index.writeInt(0);
			index.writeInt(0);
			for (int i = 0; i < 7; i++) {
				index.writeInt(0);
			}
			long offset = 0;
			for (int i = start; i <= end; i++) {
				if (i == start) {
					byte[] header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8");
					out.write(header);
					// The first page's end offset includes the 39-byte declaration.
					offset += header.length;
				}
				// Offsets are running totals: each entry is where its page ends in the page file,
				// counted from byte 0.
				offset += report.writeBytes(out, report.getPage(i), true);
				index.writeLong(offset);
			}
			// The closing tag comes after the last recorded offset, so it lies outside every
			// page's byte range.
			out.write("</Doc>\n".getBytes("UTF-8"));
		} finally {
			out.close();
			index.close();
		}
	}
}
