package filefilter;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.File;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import log.ReportLogger;

/**
 * Reads the common items (commonitem.xml): up to three &lt;set&gt; elements of
 * &lt;item name="..."&gt;value&lt;/item&gt;, which become the viewer's commonProperties,
 * commonProperties2 and commonProperties3. Forms read them as "[CT]name".
 */
public class PropertiesLoader {

    /**
     * Leading whitespace is trimmed because an XML declaration must be the first thing in the
     * document, or parsing fails.
     */
    public static Properties[] load(String xml, UbiViewer viewer) {
        return read(new InputSource(new StringReader(xml.trim())), viewer);
    }

    public static Properties[] loadFile(File file, UbiViewer viewer) {
        return read(new InputSource(file.toURI().toString()), viewer);
    }

    /** A parser that reports errors only by throwing them. */
    static javax.xml.parsers.DocumentBuilder builder(DocumentBuilderFactory factory) throws Exception {
        javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
        // With DefaultHandler, fatal errors still throw from parse, while warnings and recoverable
        // errors are dropped.
        builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
        return builder;
    }

    /** The three sets, empty where the file has fewer; null when the file cannot be read. */
    private static Properties[] read(InputSource source, UbiViewer viewer) {
        Properties[] sets = { new Properties(), new Properties(), new Properties() };
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE declaration makes parsing fail, so such a file gives null.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList groups = builder(factory).parse(source).getDocumentElement().getElementsByTagName("set");
            // Only the first three set elements are read; further sets are ignored.
            for (int i = 0; i < groups.getLength() && i < sets.length; i++) {
                NodeList items = ((Element) groups.item(i)).getElementsByTagName("item");
                for (int j = 0; j < items.getLength(); j++) {
                    Element item = (Element) items.item(j);
                    // A repeated name keeps its last value. An item without a name attribute is
                    // stored under the empty key.
                    sets[i].setProperty(item.getAttribute("name"), item.getTextContent());
                }
            }
            return sets;
        } catch (Exception e) {
            // The log prefix is left out when there is no viewer or its logId is empty.
            ReportLogger.error((viewer == null || "".equals(viewer.logId) ? "" : ReportLogger.format(viewer.logId, "UBIVIEWLIB"))
                    + "commonitem: " + e.getMessage());
            return null;
        }
    }
}
