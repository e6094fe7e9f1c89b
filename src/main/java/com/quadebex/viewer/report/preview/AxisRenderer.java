package com.quadebex.viewer.report.preview;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The asynchronous loader of a paged URF (UbiViewer.loadReportAsync), its pages gzip for the URF
 * type "gzip", else plain XML. It reads the page count from the .info index (int32 at offset 0,
 * page-end offsets as int64 from offset 40), publishes it in viewer.loadStatus, then hands each page's XML to listener.loadReportPage in
 * order and marks it loaded.
 */
public class AxisRenderer extends Thread {

	private final UbiViewer viewer;
	private final UbiViewer listener;
	private final String urfPath;
	private final String infoPath;
	private final String style;

	public AxisRenderer(UbiViewer viewer, UbiViewer listener, String urfPath, String infoPath, String style) {
		this.viewer = viewer;
		this.listener = listener;
		this.urfPath = urfPath;
		this.infoPath = infoPath;
		this.style = style;
	}

	public void run() {
		final File urfFile = new File(urfPath);
		// ends starts empty, so when the index cannot be read the count published is 0 and the
		// page loop does nothing.
		long[] ends = new long[0];
		try (RandomAccessFile raf = new RandomAccessFile(infoPath, "r")) {
			final int count = raf.readInt();
			ends = new long[count];
			// The page-end offsets begin at byte 40 of the index; the bytes between the count and
			// them are not read.
			raf.seek(40);
			for (int i = 0; i < count; i++)
				ends[i] = raf.readLong();
		} catch (Exception e) {
			if (viewer.isDebug)
				System.out.println("[AxisRenderer] " + urfPath + " (" + style + ") : " + e);
			// A table that failed partway is dropped whole, so no page is read from a half-filled
			// table.
			ends = new long[0];
		}
		// The count is published before any page loads, so waiters know how many pages to expect.
		viewer.loadStatus.setCount(ends.length);
		long start = 0L;
		for (int i = 0; i < ends.length; i++) {
			try {
				// Each page runs from the previous page's end to its own, and the first starts at
				// 0: ends {120, 300} gives 120 bytes at 0, then 180 bytes at 120.
				final String pageXml = "gzip".equals(style) ? viewer.readGzipPage(urfFile, start, ends[i] - start)
						: viewer.readPageXml(urfFile, start, ends[i] - start);
				if (pageXml != null && !pageXml.equals(""))
					listener.loadReportPage(i + 1, pageXml);
			} catch (Exception e) {
				if (viewer.isDebug)
					System.out.println("[AxisRenderer] page " + (i + 1) + " : " + e);
			}
			// A page that fails is still marked, so no exporter waits for it forever.
			viewer.loadStatus.setLoaded(i + 1);
			// start moves on even after a failed page, so later pages keep their offsets.
			start = ends[i];
		}
	}
}
