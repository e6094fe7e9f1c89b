package chartutil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Turns chart rows into the ChartItem arrays: categories (labels), series (valueLabels), groups
 * (rowKeys, one group) and cellData[group][series][category]. A row is {category, series, value,
 * label, size}; the size column fills extraData. start and end are 1-based row numbers of the
 * window to load, 0 leaving that side open. Missing cells stay null.
 */
public class DataLoader {

	private String[] labels = new String[0];
	private String[] valueLabels = new String[0];
	/**
	 * There is a single group with an empty key until something else is loaded.
	 */
	private String[] rowKeys = {""};
	private String[][][] cellData = new String[1][0][0];
	private String[][][] extraData;

	public String[] getLabels() { return labels; }
	public String[] getValueLabels() { return valueLabels; }
	public String[] getRowKeys() { return rowKeys; }
	public String[][][] getCellData() { return cellData; }
	public String[][][] getExtraData() { return extraData; }

	/** Every row, with the size column (bubble charts). */
	public void load(Vector rows) {
		// A start and end of 0 keep every row.
		build(rows, 0, 0, true, false);
	}

	/** The window's rows. */
	public void load(Vector rows, int start, int end, Color background) {
		build(rows, start, end, false, false);
	}

	/** The window's rows, with the size column. */
	public void loadSized(Vector rows, int start, int end) {
		build(rows, start, end, true, false);
	}

	public void loadSized(Vector rows, int start, int end, Color background) {
		build(rows, start, end, true, false);
	}

	/** XY rows {x, series, y}: the x values in numeric order are the categories. */
	public void loadPoints(Vector rows) {
		build(rows, 0, 0, false, true);
	}

	/** One series of one group: every row is a point, its first column the label, its third the value. */
	public void load(Vector rows, int seriesCount, int groupCount) {
		// Only group 0, series 0 is filled, so seriesCount and groupCount must each be at least 1.
		// valueLabels entries stay null, and rowKeys and extraData are left as they were.
		labels = new String[rows.size()];
		valueLabels = new String[seriesCount];
		cellData = new String[groupCount][seriesCount][rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.elementAt(i);
			labels[i] = row[0];
			cellData[0][0][i] = row[2];
		}
	}

	/** Rows {category, value 1, ..., value n} whose series are the headers. */
	public void load(Vector rows, String[] headers, int start, int end, Color background) {
		List<String[]> window = window(rows, start, end);
		labels = new String[window.size()];
		// The headers array itself becomes valueLabels.
		valueLabels = headers;
		cellData = new String[1][headers.length][window.size()];
		for (int i = 0; i < window.size(); i++) {
			String[] row = window.get(i);
			labels[i] = row[0];
			// Short rows leave cells null, and columns beyond the headers are ignored.
			for (int k = 0; k < headers.length && k + 1 < row.length; k++) {
				cellData[0][k][i] = row[k + 1];
			}
		}
	}

	private static List<String[]> window(Vector rows, int start, int end) {
		List<String[]> list = new ArrayList<String[]>();
		for (int i = 0; i < rows.size(); i++) {
			// Both ends are inclusive: start 3 and end 5 keep rows 3, 4 and 5.
			if ((start > 0 && i + 1 < start) || (end > 0 && i + 1 > end)) {
				continue;
			}
			list.add((String[]) rows.elementAt(i));
		}
		return list;
	}

	private void build(Vector rows, int start, int end, boolean sized, boolean numeric) {
		List<String[]> window = window(rows, start, end);
		List<String> categories = new ArrayList<String>();
		List<String> series = new ArrayList<String>();
		for (String[] row : window) {
			// Categories and series keep the order in which they first appear.
			if (!categories.contains(row[0])) {
				categories.add(row[0]);
			}
			if (!series.contains(row[1])) {
				series.add(row[1]);
			}
		}
		if (numeric) {
			// This sorts by value, so "9" comes before "10". A non-numeric x throws
			// NumberFormatException.
			categories.sort((a, b) -> Double.compare(Double.parseDouble(a), Double.parseDouble(b)));
		}
		labels = categories.toArray(new String[0]);
		valueLabels = series.toArray(new String[0]);
		cellData = new String[1][valueLabels.length][labels.length];
		// extraData is null for loads without the size column.
		extraData = sized ? new String[1][valueLabels.length][labels.length] : null;
		for (String[] row : window) {
			int s = series.indexOf(row[1]);
			int c = categories.indexOf(row[0]);
			// When two rows share a category and a series, the later row wins.
			cellData[0][s][c] = row[2];
			// Sized rows with fewer than five columns leave their size null.
			if (sized && row.length > 4) {
				extraData[0][s][c] = row[4];
			}
		}
	}
}
