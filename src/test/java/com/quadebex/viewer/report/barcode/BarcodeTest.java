/*
 * Checks barcode painting by decoding the result. Symbols are painted onto a white 600 by 600 RGB
 * canvas, or cut from a page image the viewer exports from a sample URF document, and ZXing must
 * read back the expected text. paint supplies the blank canvas, decode limits the reader to one
 * expected format, and linear builds a one-dimensional BarCode with fixed scale settings. The
 * Postnet and unencodable-text tests sample pixels directly instead of using the decoder.
 */
package com.quadebex.viewer.report.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quadebex.viewer.report.preview.UbiViewer;

/** Paints each symbol the way BarcodeItem builds it and UbiDocument paints it, then decodes the picture. */
public class BarcodeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Side of the square canvas; the symbols below are painted at offset 40,40 with a 2.0 factor
	 * and stay inside it.
	 */
	private static final int SIZE = 600;

	/**
	 * The white fill comes first so every pixel the painter leaves untouched reads as white, which
	 * the unencodable-text test relies on; TYPE_INT_RGB has no alpha, so getRGB values compare
	 * directly with Color.getRGB().
	 */
	private static BufferedImage paint(Consumer<Graphics> painter) {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, SIZE, SIZE);
		painter.accept(g);
		return image;
	}

	/**
	 * Hands the packed pixels to ZXing through a hybrid binarizer, restricted to one format so
	 * another symbology cannot be read by mistake, with TRY_HARDER for a more thorough search; a
	 * picture with no readable symbol throws NotFoundException and fails the calling test.
	 */
	private static String decode(BufferedImage image, BarcodeFormat format) throws NotFoundException {
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		return new MultiFormatReader().decode(bitmap, Map.of(DecodeHintType.POSSIBLE_FORMATS, List.of(format),
				DecodeHintType.TRY_HARDER, true)).getText();
	}

	/**
	 * Builds a BarCode of the given type code around text, with black colours and a 10-point
	 * Dialog font; bar width scale 1.0 and bar height option 0 are set explicitly so the result
	 * does not rest on BarCode's defaults.
	 */
	private static BarCode linear(int type, String text) {
		BarCode barCode = new BarCode(type, "", Color.BLACK, null, Color.BLACK, new Font("Dialog", Font.PLAIN, 10), 1, 1,
				220, 60, text, true);
		barCode.setBarWidthScale(1.0);
		barCode.setBarHeightOption(0);
		return barCode;
	}

	/** The sample URF document exported by the viewer: each barcode decodes from its item's place on the page. */
	@Test
	public void sampleDocumentPaintsEachBarcodeWhereItsItemIs() throws Exception {
		File png = tmp.newFile("barcodes.png");
		// The viewer renders the sample URF and exports the page as an image into the temporary
		// file; a false loadReport fails the test with getLastError as its message.
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", "", "sample/urf/barcodes.urf", "", "", "TYPE6");
		viewer.setExportParams("IMAGE", png.getPath());
		assertTrue(viewer.getLastError(), viewer.loadReport());
		BufferedImage page = ImageIO.read(png);
		// Each row holds the item's x, y, width and height on the page image, the expected format,
		// and the decoded text.
		Object[][] items = { { 40, 60, 120, 120, BarcodeFormat.QR_CODE, "Sample QR code" },
				{ 220, 60, 240, 60, BarcodeFormat.CODE_128, "Report-128" },
				{ 220, 160, 240, 60, BarcodeFormat.EAN_13, "5901234123457" }, // the check digit added
				{ 40, 260, 260, 120, BarcodeFormat.PDF_417, "Sample PDF417 text" },
				{ 340, 260, 120, 120, BarcodeFormat.DATA_MATRIX, "Sample Data Matrix" } };
		for (Object[] item : items) {
			// Each crop is widened by 10 pixels on every side so the decoder gets a margin around
			// the symbol; for the QR item that gives x 30, y 50, width 140, height 140.
			int x = (Integer) item[0] - 10, y = (Integer) item[1] - 10, w = (Integer) item[2] + 20, h = (Integer) item[3] + 20;
			assertEquals(item[5], decode(page.getSubimage(x, y, w, h), (BarcodeFormat) item[4]));
		}
	}

	@Test
	public void dataMatrixOfSeveralDataRegionsDecodesToItsText() throws Exception {
		// The text is long enough to need a symbol of several data regions, so decoding back to
		// the same string checks that the regions are laid out and joined correctly.
		String text = "Data Matrix text long enough for a symbol of four data regions: 0123456789";
		DataMatrix dataMatrix = new DataMatrix("", Color.BLACK, 2, 2, 150, 150, text);
		dataMatrix.setDotPixels(3);
		dataMatrix.setEncodeMode("UTF-8");
		assertEquals(text, decode(paint(g -> dataMatrix.paint(g, 40, 40, 2.0, 150, 150)), BarcodeFormat.DATA_MATRIX));
	}

	@Test
	public void postnetPaintsFullAndHalfBarsOfTheDigitsAndCheckDigit() {
		// Type 15 is the Postnet code here: digits 12345 give 32 bars, one frame bar at each end
		// and five bars for each of the five digits and the check digit (2 + 6 × 5 = 32).
		BarCode postnet = new BarCode(15, "", Color.BLACK, null, Color.BLACK, null, 0, 1, 220, 60, "12345", false);
		BufferedImage image = paint(g -> postnet.paint(g, 40, 40, 2.0, 220, 60));
		StringBuilder full = new StringBuilder();
		// Bars are sampled every 4 pixels from x 40; row 150 lies in the lower part where every
		// bar is black, while row 50 is near the top where only full bars reach, so each sample
		// there yields 1 for a full bar and 0 for a half bar.
		for (int bar = 0; bar < 32; bar++) {
			assertEquals(Color.BLACK.getRGB(), image.getRGB(40 + 4 * bar, 150)); // every bar reaches the bottom half
			full.append(image.getRGB(40 + 4 * bar, 50) == Color.BLACK.getRGB() ? '1' : '0');
		}
		// frame, 1 2 3 4 5, check digit 5 (sum 15), frame
		assertEquals("1" + "00011" + "00101" + "00110" + "01001" + "01010" + "01010" + "1", full.toString());
	}

	@Test
	public void textTheCodeTypeCannotEncodePaintsNothing() {
		// Letters given to type 10 form text the code type cannot encode, so the row at y 70,
		// inside the area a symbol would cover, must stay entirely white.
		int[] row = paint(g -> linear(10, "not digits").paint(g, 40, 40, 2.0, 220, 60)).getRGB(0, 70, SIZE, 1, null, 0, SIZE);
		assertTrue(Arrays.stream(row).allMatch(rgb -> rgb == Color.WHITE.getRGB()));
	}
}
