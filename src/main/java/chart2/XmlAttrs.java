package chart2;

import org.jdom.Element;
import com.quadebex.common.util.StrUtil;

import java.awt.Color;
import java.io.File;

/**
 * Attribute helpers of the URF XML. Booleans are written as "1"/"0" and read from "1"/"0" or
 * "true"/"false"; colours are six hex digits (RGB). An absent attribute reads as "", 0, false or
 * the given default.
 */
public final class XmlAttrs {

    private XmlAttrs() {
    }

    public static void setAttr(Element e, String name, String value) {
        // A null value is written as "", so it reads back as "" rather than null.
        e.setAttribute(name, value == null ? "" : value);
    }

    public static void setAttr(Element e, String name, int value) {
        e.setAttribute(name, Integer.toString(value));
    }

    public static void setAttr(Element e, String name, double value) {
        e.setAttribute(name, Double.toString(value));
    }

    public static void setAttr(Element e, String name, boolean value) {
        e.setAttribute(name, value ? "1" : "0");
    }

    public static void setAttr(Element e, String name, Color value) {
        // getRGB packs alpha into the top byte; for an opaque colour toHexString gives eight
        // digits, and dropping two leaves RGB: "ff123456" becomes "123456".
        e.setAttribute(name, Integer.toHexString(value.getRGB()).substring(2));
    }

    /** Sets each name/value pair of the array as an attribute. */
    public static void setAttrs(Element e, Object[] attributes) {
        for (int i = 0; i < attributes.length; i += 2) {
            // The array alternates name and value and must have even length.
            setAttr(e, (String) attributes[i], String.valueOf(attributes[i + 1]));
        }
    }

    /** The name/value pairs as XML attribute text, each followed by a space. */
    public static String attributeText(Object[] attributes) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < attributes.length; i += 2) {
            // Only the value is escaped; names must already be plain XML names.
            text.append(attributes[i] + "=\"" + StrUtil.escapeXml(String.valueOf(attributes[i + 1])) + "\" ");
        }
        return text.toString();
    }

    /** Writes the attribute only when the value differs from the default the reader assumes. */
    public static void setAttrIfChanged(Element e, String name, int value, int def) {
        // When the value equals the default, the attribute is left out; a reader with the same
        // default gets the value back.
        if (value != def) {
            setAttr(e, name, value);
        }
    }

    public static void setAttrIfChanged(Element e, String name, boolean value, boolean def) {
        if (value != def) {
            setAttr(e, name, value);
        }
    }

    public static String getAttr(Element e, String name) {
        String value = e.getAttributeValue(name);
        return value == null ? "" : value;
    }

    public static String getAttr(Element e, String name, String def) {
        String value = e.getAttributeValue(name);
        return value == null ? def : value;
    }

    public static int getAttr(Element e, String name, int def) {
        String value = e.getAttributeValue(name);
        // Spaces are trimmed, so " 12 " reads as 12; a non-numeric value throws
        // NumberFormatException.
        return value == null || value.trim().equals("") ? def : Integer.parseInt(value.trim());
    }

    public static boolean getAttr(Element e, String name, boolean def) {
        String value = e.getAttributeValue(name);
        // Any other text, such as "yes", reads as false.
        return value == null || value.trim().equals("") ? def : value.trim().equals("1") || value.trim().equalsIgnoreCase("true");
    }

    public static Color getAttr(Element e, String name, Color def) {
        String value = e.getAttributeValue(name);
        // The hex digits are read as RGB, so "ff0000" gives opaque red.
        return value == null || value.trim().equals("") ? def : new Color(Integer.parseInt(value.trim(), 16));
    }

    public static int getIntAttr(Element e, String name) {
        return getAttr(e, name, 0);
    }

    public static int getIntAttr(Element e, String name, int def) {
        return getAttr(e, name, def);
    }

    public static boolean getBoolAttr(Element e, String name) {
        return getAttr(e, name, false);
    }

    public static double getDoubleAttr(Element e, String name) {
        String value = e.getAttributeValue(name);
        return value == null || value.trim().equals("") ? 0.0 : Double.parseDouble(value.trim());
    }

    /**
     * A file name for an item image saved next to the document: the item name without path
     * characters, numbered so that it does not replace a file already in the folder.
     */
    public static String makeImageFileName(String path, String name) {
        // Path characters and also ".", "&" and "=" are removed: "a/b.c" becomes "abc".
        String base = name.replaceAll("[\\\\/:*?\"<>|&=.]", "");
        String fileName = base + ".png";
        // The path is joined without a separator, so it must end with one; taken names give
        // "abc_1.png", "abc_2.png" and so on.
        for (int i = 1; new File(path + fileName).exists(); i++) {
            fileName = base + "_" + i + ".png";
        }
        return fileName;
    }
}
