package export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.xslf.extractor.XSLFExtractor;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.quadebex.viewer.report.preview.UbiViewer;

/** The sample table form over the sample data, exported by the viewer (TYPE6) to HML, DOCX, PPTX and RTF. */
public class OfficeExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The title, the header row, the four data rows and the page number, in the report's order. */
	private static final String TEXT = "Sales by region Region Product Amount East Apple 120 East Pear 80 West Apple 200 West Pear 50 1";

	private File export(String format) throws Exception {
		File out = new File(tmp.getRoot(), "t." + format.toLowerCase());
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", "sample/jrf/", "table.jrf",
				"SALES#\"LRfile:sample/data/SALES.txt\"#REGIONS#\"LRfile:sample/data/REGIONS.txt\"", "", "TYPE6");
		viewer.setExportParams(format, out.getPath());
		assertTrue(viewer.getLastError(), viewer.loadReport());
		return out;
	}

	private static String words(String text) {
		// Collapses whitespace so every format's line breaks and spacing compare equal to TEXT.
		return text.trim().replaceAll("\\s+", " ");
	}

	/** The paper offset of the one-cell table that holds the n-th text. */
	private static String position(NodeList chars, int n) {
		Node table = chars.item(n);
		// Climbs from the CHAR up to its enclosing TABLE.
		while (!table.getNodeName().equals("TABLE"))
			table = table.getParentNode();
		Element pos = (Element) ((Element) table).getElementsByTagName("POSITION").item(0);
		return pos.getAttribute("HorzOffset") + "," + pos.getAttribute("VertOffset");
	}

	@Test
	public void hmlPlacesEachTextAsATableOnThePortraitPage() throws Exception {
		Document hml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(export("HML"));
		NodeList chars = hml.getElementsByTagName("CHAR");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < chars.getLength(); i++)
			text.append(chars.item(i).getTextContent()).append(' ');
		assertEquals(TEXT, words(text.toString()));
		// title at the 20pt margins, "Region" under it 40pt lower, "East" a 20pt row below it, "Product" 100pt right
		assertEquals("2000,2000", position(chars, 0));
		assertEquals("2000,6000", position(chars, 1));
		assertEquals("2000,8000", position(chars, 4));
		assertEquals("12000,6000", position(chars, 2));
		Element page = (Element) hml.getElementsByTagName("PAGEDEF").item(0);
		// HML lengths are in hundredths of a point: A4's 595pt is 59500 and the 20pt margin 2000.
		assertEquals("59500", page.getAttribute("Width"));
		assertEquals("2000", ((Element) page.getElementsByTagName("PAGEMARGIN").item(0)).getAttribute("Right"));
	}

	@Test
	public void docxPptxAndRtfHoldTheRowsOnAPortraitPage() throws Exception {
		try (XWPFDocument docx = new XWPFDocument(new FileInputStream(export("DOCX")))) {
			assertEquals(TEXT, words(new XWPFWordExtractor(docx).getText()));
		}
		try (XMLSlideShow pptx = new XMLSlideShow(new FileInputStream(export("PPTX")))) {
			assertEquals(TEXT, words(new XSLFExtractor(pptx).getText()));
			// PPTX page size is in points, A4 portrait.
			assertEquals(new Dimension(595, 842), pptx.getPageSize());
		}
		String rtf = new String(Files.readAllBytes(export("RTF").toPath()), StandardCharsets.ISO_8859_1);
		StringBuilder text = new StringBuilder();
		// Takes the text after each shptxt control word up to its \par.
		for (Matcher m = Pattern.compile("shptxt[^ ]* ([^\\\\]*)\\\\par").matcher(rtf); m.find();)
			text.append(m.group(1)).append(' ');
		assertEquals(TEXT, words(text.toString()));
		// A4 portrait in twips with the form's 20pt margins.
		assertTrue(rtf.contains("\\paperw11900\\paperh16840\\margl400\\margr400\\margt400\\margb400"));
	}
}
