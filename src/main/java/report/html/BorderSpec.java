package report.html;

import sort.BorderStyle;

/**
 * The four sides of an HTML cell's border.
 */
class BorderSpec {
	BorderStyle top, bottom, left, right;
}
