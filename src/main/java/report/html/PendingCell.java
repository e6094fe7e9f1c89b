package report.html;

/**
 * A table cell whose content is painted after the row backgrounds and borders: at x, y, down to drawY.
 */
class PendingCell {
	/**
	 * Fixed at creation; the positions and the cell are filled in later.
	 */
	final HtmlBlockParser parser;
	int x, y, drawY;
	TableCell cell;

	PendingCell(HtmlBlockParser parser) { this.parser = parser; }
}
