package report.html;

import sort.BorderStyle;

/**
 * The four sides of an HTML cell's border.
 */
public class BorderSpec {
	/**
	 * The sides may share one BorderStyle: parseBorder starts all four from the same instance.
	 */
	public BorderStyle top, bottom, left, right;
}
