package report.html;

import com.quadebex.viewer.report.repository.item.TextItem;

/**
 * A cell's background and border item, painted at x, y once the table's rows are known.
 */
class PendingTextItem {
	/**
	 * Fixed at creation; the position and the item are filled in later.
	 */
	final HtmlBlockParser parser;
	int x, y;
	TextItem item;

	PendingTextItem(HtmlBlockParser parser) { this.parser = parser; }
}
