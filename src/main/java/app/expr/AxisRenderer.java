package app.expr;

import report.section.ReportContext;

/**
 * The page and row numbers that the functions page(), pagerow(), totalpage() and seqr() show,
 * counted from 1 (the exporters number the pages they lay out from 1, rows count from 0).
 */
public class AxisRenderer {

	private AxisRenderer() {
	}

	public static String currentPage(ReportContext context) {
		return Integer.toString(context.currentPage);
	}

	public static String currentRow(ReportContext context) {
		// currentRow counts from 0, so row 0 shows as "1". The page numbers are shown as they are.
		return Integer.toString(context.currentRow + 1);
	}

	public static String totalPages(ReportContext context) {
		return Integer.toString(context.pageCount);
	}
}
