/*
 * Builds ChartItem models in code for a given chart type and mode, attaches one renderer plus the
 * axis, title, data set, label, geometry, legend, reference-line and series parts, loads string
 * rows, and draws them onto a white 400 x 300 image. find scans the image for pixels near a colour
 * and returns their count and extent. The tests compare those numbers to check bar heights and
 * lengths, bubbles, grids, legend markers, tooltip areas and a stacked total.
 */
package chart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import UI.Graph;
import UI.GraphFactory;
import UI.PointLabelChart;
import com.quadebex.viewer.report.preview.UbiViewer;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;
import org.junit.Test;
import render.AnnotatedGraphics;

/**
 * Charts built from rows through the chart3 model and drawn by the UI renderers, as the engine
 * joins them, checked on the drawn pixels.
 */
public class ChartDrawTest {

	private static final int RED = 0xFF0000, BLUE = 0x0000FF, GREEN = 0x00A000;
	/**
	 * Each SALES row is category, series, value and an empty fourth column: three years across
	 * series A and B.
	 */
	private static final String[][] SALES = {{"2001", "A", "12", ""}, {"2002", "A", "38", ""},
			{"2003", "A", "26", ""}, {"2001", "B", "20", ""}, {"2002", "B", "10", ""}, {"2003", "B", "30", ""}};
	private static final String[][] BUBBLES = {{"30", "1996", "35", "", "200"}, {"8", "1996", "15", "", "33"},
			{"14", "1997", "25", "", "50"}};

	/** A 400 x 300 chart of the type with one renderer made by the factory. */
	private static ChartItem chart(int type, int mode, String[][] rows) {
		int[] palette = new int[30];
		for (int i = 0; i < 30; i++) {
			// The palette repeats red, blue, green; index 4, for example, is 4 % 3 = 1, so BLUE.
			palette[i] = new int[] {RED, BLUE, GREEN}[i % 3];
		}
		// Type 70 is this test's own code: the item is built as type 7, but it gets a
		// PointLabelChart renderer instead of one from GraphFactory.
		ChartItem item = new ChartItem(0, 0, 400, 300, 0, type == 70 ? 7 : type, -1, -1, false, true, 1, Color.black, 1, palette,
				Color.gray, false, true, 8, true, "", "", false, "", 0, 0, Color.white, Color.black, 0, 0, true);
		item.setViewer(new UbiViewer());
		Graph g = type == 70 ? new PointLabelChart(7, mode, 10, 4, 2, 1, 6, 2, 2, false, false, false, item)
				: GraphFactory.create(type, mode, 10, 4, 2, 1, 6, 2, 2, false, false, true, item);
		if (g instanceof PointLabelChart) {
			((PointLabelChart) g).setXScaleMode(0);
		}
		AxisScale[] axes = {new AxisScale(true, "Year", "Dialog", Font.PLAIN, 10, Color.black, 1, true, 0, 0, 5, ""),
				new AxisScale(true, "", "Dialog", Font.PLAIN, 10, Color.black, 1, true, 0, 0, 5, ""),
				new AxisScale(false, "", "Dialog", Font.PLAIN, 10, Color.black, 1, true, 0, 0, 5, ""),
				new AxisScale(false, "", "Dialog", Font.PLAIN, 10, Color.black, 1, true, 0, 0, 5, "")};
		// The second renderer slot is null. The single reference line sits at value 15 in magenta,
		// which the bar test finds as 0xFF00FF.
		item.setRenderers(new Graph[] {g, null}, new AxisList(item, axes),
				new ChartTitle(0, 0, 0, 20, false, "Dialog", Font.BOLD, 12, Color.black, 1, Color.black, 4, Color.white, true, "", 1, item),
				new DataSet(0, type <= 6, "Dialog", Font.PLAIN, 9, Color.black, 1, Color.black, 0, Color.white, true, "", "", false, 1, Color.black, 5, 0, 0, 0, item),
				new CategoryLabel(true, "Dialog", Font.PLAIN, 9, Color.black, 2, Color.black, 1, Color.white, true, "", "", item),
				new Geometry(item, Color.white, Color.lightGray, 1, 1),
				new Legend(2, "Dialog", Font.PLAIN, 10, Color.black, true, 2, Color.black, 1, Color.white, false, "", "", 5, 0, 0, item),
				new HLineList(item, new HLineItem[] {new HLineItem(15, Color.magenta, 1, 1, "")}), new SeriesList(item, new SeriesItem[0]));
		Vector data = new Vector();
		for (String[] row : rows) {
			data.addElement(row);
		}
		// Rows are loaded only after setRenderers has attached every part.
		item.loadRows(data);
		return item;
	}

	private static BufferedImage draw(ChartItem item) {
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 400, 300);
		item.draw(g, 0, 0, 1.0);
		return img;
	}

	/** {count, topmost y, leftmost x, rightmost x} of the pixels near the colour, right of the legend. */
	private static int[] find(BufferedImage img, int rgb) {
		// Scanning from x = 150 skips the legend drawn at the left of the image.
		return find(img, rgb, 150, 400);
	}

	private static int[] find(BufferedImage img, int rgb, int fromX, int toX) {
		// The top starts at 300, the left at 400 and the right at -1, so the first match replaces
		// all three. With no match, the result stays {0, 300, 400, -1}.
		int[] f = {0, 300, 400, -1};
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = fromX; x < toX; x++) {
				int c = img.getRGB(x, y);
				// Matches when the summed channel differences are under 120. For GREEN 0x00A000, a
				// pixel (10, 150, 10) gives 10 + 10 + 10 = 30 and counts.
				if (Math.abs((c >> 16 & 255) - (rgb >> 16 & 255)) + Math.abs((c >> 8 & 255) - (rgb >> 8 & 255))
						+ Math.abs((c & 255) - (rgb & 255)) < 120) {
					f[0]++;
					f[1] = Math.min(f[1], y);
					f[2] = Math.min(f[2], x);
					f[3] = Math.max(f[3], x);
				}
			}
		}
		return f;
	}

	@Test
	public void barsRiseWithTheirValuesOverAxesGridAndLegend() {
		BufferedImage img = draw(chart(1, 0, SALES));
		// 2002 (blue, 38 and 10) is taller than 2003 (green, 30) and 2001 (red, 20)
		assertTrue(find(img, BLUE)[1] < find(img, GREEN)[1] && find(img, GREEN)[1] < find(img, RED)[1]);
		assertTrue(find(img, 0xC0C0C0)[0] > 100); // grid lines
		assertTrue(find(img, 0xFF00FF)[0] > 100); // the reference line at 15
		assertTrue(find(img, GREEN, 0, 150)[0] > 20); // the legend's markers at the left
	}

	@Test
	public void horizontalBarsGrowToTheRight() {
		BufferedImage img = draw(chart(2, 0, SALES));
		assertTrue(find(img, BLUE)[3] > find(img, GREEN)[3] && find(img, GREEN)[3] > find(img, RED)[3]);
	}

	@Test
	public void bubblesGrowWithTheirSizeAndPointsGetLabels() {
		BufferedImage img = draw(chart(19, 0, BUBBLES));
		// Colour 0 counts near-black pixels.
		assertTrue(find(img, 0)[0] > 2000); // the largest bubble is black
		assertTrue(find(img, RED)[0] > 200 && find(img, BLUE)[1] < find(img, RED)[1]);
		String[][] xy = {{"1", "A", "10", ""}, {"2", "A", "30", ""}};
		assertTrue(find(draw(chart(70, 0, xy)), RED)[0] > 10);
	}

	@Test
	public void tooltipsBecomeAnnotatedAreas() {
		ChartItem item = chart(1, 0, SALES);
		AnnotatedGraphics ag = new AnnotatedGraphics(400, 300);
		item.draw(ag, 0, 0, 1.0);
		// Both passes draw into the same AnnotatedGraphics, and the test expects as many areas as
		// SALES has rows.
		item.drawWithPalette(ag, 0, 0, 1.0, new report.section.ReportTreeNode());
		assertEquals(6, ag.getAreas().size());
	}

	@Test
	public void stackedBarsDrawWithABlankCell() {
		// a blank cell as a parsed form gives it, a new "" string
		String[][] rows = {{"2001", "A", "12", ""}, {"2002", "A", "38", ""}, {"2001", "B", new String(""), ""},
				{"2002", "B", "10", ""}};
		// Types 1 and 2 in mode 1, the mode the stacked test uses.
		for (int type = 1; type <= 2; type++) {
			assertTrue(find(draw(chart(type, 1, rows)), BLUE)[0] > 20); // B's bar at 2002
		}
	}

	@Test
	public void pointTotalKeepsTheFractionOfItsNegativePart() {
		// The expected total is 5 + (-2.7) = 2.3. The chart is drawn, and the first series and
		// index 0 are selected, before getCurrentValue is read.
		ChartItem item = chart(1, 1, new String[][] {{"2001", "A", "5", ""}, {"2001", "B", "-2.7", ""}});
		draw(item);
		item.setFirstSeries(true);
		item.setThirdIndex(0);
		assertEquals("2.3", item.getCurrentValue());
	}
}
