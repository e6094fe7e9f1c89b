package app.expr;

import report.section.ReportContext;

/**
 * The page and row numbers that the functions page(), pagerow(), totalpage() and seqr() show,
 * counted from 1.
 */
public class AxisRenderer {

	private AxisRenderer() {
	}

	public static String currentPage(ReportContext context) {
		return Integer.toString(context.currentPage + 1);
	}

	public static String currentRow(ReportContext context) {
		return Integer.toString(context.currentRow + 1);
	}

	public static String totalPages(ReportContext context) {
		return Integer.toString(context.pageCount);
	}
}
