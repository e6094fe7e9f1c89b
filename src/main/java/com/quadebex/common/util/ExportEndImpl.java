/*
 * Contract for finishing an export from file type, path, string data and attribute table.
 */
package com.quadebex.common.util;

import java.util.Hashtable;

public interface ExportEndImpl {
  public boolean exportEnd(String sFileType, String sPath, String[] arrData, Hashtable vaExportAttr);
}
