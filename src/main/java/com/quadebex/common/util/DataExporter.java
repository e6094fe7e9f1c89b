package com.quadebex.common.util;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * URF file input and output. A .urf file is the document's XML compressed with gzip, like the
 * pages of a paged URF; an .xml file is the plain XML. Reading accepts either form.
 */
public class DataExporter {

	/** Compresses the written file in place, unless it is compressed already. */
	public static void encodeFile(String fileName) throws IOException {
		File file = new File(fileName);
		byte[] data = Files.readAllBytes(file.toPath());
		// Compressed data is left as it is, so calling this twice does not compress twice.
		if (isGzip(data)) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// close, not only flush, writes the gzip trailer into the buffer before toByteArray reads
		// it.
		gzip.close();
		// The whole file is already in memory, since opening this stream empties it.
		FileOutputStream fileOut = new FileOutputStream(file);
		try {
			fileOut.write(out.toByteArray());
		} finally {
			fileOut.close();
		}
	}

	/** Reads a URF or XML file, compressed or not. */
	public static Document loadDocument(String path) throws IOException, JDOMException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			// mark and reset let the two magic bytes be looked at and still be read by the parser.
			in.mark(2);
			byte[] head = new byte[2];
			int n = in.read(head);
			in.reset();
			// A file shorter than two bytes goes to the parser as plain XML.
			return new SAXBuilder().build(n == 2 && isGzip(head) ? new GZIPInputStream(in) : in);
		} finally {
			in.close();
		}
	}

	/** Reads a compressed URF file. */
	public static Document loadEncodedDocument(String path) throws IOException, JDOMException {
		// A file that is not gzip throws here; loadDocument takes either form.
		InputStream in = new GZIPInputStream(new FileInputStream(path));
		try {
			return new SAXBuilder().build(in);
		} finally {
			in.close();
		}
	}

	public static Document readDocument(StringReader reader) throws IOException, JDOMException {
		return new SAXBuilder().build(reader);
	}

	private static boolean isGzip(byte[] data) {
		// 0x1f 0x8b is the gzip magic number.
		return data.length >= 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
	}
}
