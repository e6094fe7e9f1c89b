package report.html;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.util.HashSet;
import java.util.Set;

/**
 * The state of an asynchronous URF load (UbiViewer.loadReportAsync): the page count once it is
 * known, and which pages have arrived. The loader thread writes it; the viewer and the exporters
 * poll it.
 */
public class LoadStatus {

	private UbiViewer viewer;
	private volatile int count = 0;
	private volatile boolean complete = false;
	/**
	 * Guarded by this object's monitor; every method touching it is synchronized.
	 */
	private final Set<Integer> loaded = new HashSet<Integer>();

	public void attach(UbiViewer viewer) {
		this.viewer = viewer;
	}

	/** The page count is known (it may be 0). */
	public boolean isComplete() {
		return complete;
	}

	public int getCount() {
		return count;
	}

	/** Called by the loader once it has read the page count. */
	public void setCount(int count) {
		// count is written before complete, both volatile, so a poller that sees isComplete() true
		// then reads the right count.
		this.count = count;
		this.complete = true;
	}

	public synchronized boolean isLoaded(int pageNumber) {
		return loaded.contains(pageNumber);
	}

	public synchronized void setLoaded(int pageNumber) {
		loaded.add(pageNumber);
	}

	/** A page the exporter has finished with and dropped (UbiViewer.deleteHtmlPage). */
	public synchronized void removePage(int pageNumber) {
		loaded.remove(pageNumber);
	}
}
