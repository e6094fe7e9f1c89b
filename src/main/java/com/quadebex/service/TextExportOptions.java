/*
 * Plain holder of settings for a text export: source and output paths, surrounding texts,
 * separators, and switches for quoting, escaping, trimming and skipping empty values.
 */
package com.quadebex.service;

class TextExportOptions {
	
	String sheetName        = null;

	String dataPath         = null;
	String outputPath       = null;

	String headerText       = "";
	String footerText       = "";
	String titleText        = "";

	String prefixText       = "";
	String suffixText       = "";

	boolean showHeader      = true;

	/**
	 * Stored as the two-character texts ^t and ^n, not as control characters.
	 */
	String columnSeparator  = "^t";
	String rowSeparator     = "^n";

	String nullText         = "";

	String quoteText        = "";
	String escapeText       = "";

	String lineEnding       = "";

	boolean quoteValues     = false;
	boolean escapeValues    = false;
	boolean trimValues      = false;
	boolean skipEmptyValues = false;
}
