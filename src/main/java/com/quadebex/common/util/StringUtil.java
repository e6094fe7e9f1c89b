/*
 * Static helpers for padding, trimming, replacing and null-defaulting strings; FormatUtil relies
 * on replace and removeChar.
 */
package com.quadebex.common.util;

public class StringUtil {
  public static final String lpad(int nData, int nLen) {
    return lpad(nData, nLen, " ");
  }

  public static final String lpad(int nData, int nLen, String sPad) {
    return lpad(Integer.toString(nData), nLen, sPad);
  }

  public static final String lpad(String sData, int nLen) {
    return lpad(sData, nLen, " ");
  }

  /**
   * Width counts bytes in the platform's default charset, so a multi-byte character takes several
   * columns; sPad is added once per missing byte and longer data is returned untruncated, e.g.
   * lpad("7", 3, "0") gives "007".
   */
  public static final String lpad(String sData, int nLen, String sPad) {
    StringBuffer sbData = new StringBuffer();

    int nDataLen = sData.getBytes().length;

    if (nDataLen >= nLen) {
      sbData.append(sData);
      return sbData.toString();
    }

    for (int k = 0; k < nLen - nDataLen; k++) {
      sbData.append(sPad);
    }

    sbData.append(sData);
    return sbData.toString();
  }

  public static final String rpad(int nData, int nLen) {
    return rpad(nData, nLen, " ");
  }

  public static final String rpad(int nData, int nLen, String sPad) {
    return rpad(Integer.toString(nData), nLen, sPad);
  }

  public static final String rpad(String sData, int nLen) {
    return rpad(sData, nLen, " ");
  }

  /**
   * Same byte-width rule as lpad, with the padding added after sData.
   */
  public static final String rpad(String sData, int nLen, String sPad) {
    StringBuffer sbData = new StringBuffer(sData);

    int nDataLen = sData.getBytes().length;

    if (nDataLen >= nLen) {
      return sbData.toString();
    }

    for (int k = 0; k < nLen - nDataLen; k++) {
      sbData.append(sPad);
    }

    return sbData.toString();
  }

  public static final String removeChar(String sData, char cChar) {
    StringBuffer sbNew = new StringBuffer();

    for (int k = 0; k < sData.length(); k++) {
      if (sData.charAt(k) != cChar) {
        sbNew.append(sData.charAt(k));
      }
    }

    return sbNew.toString();
  }

  /**
   * Replaces each non-overlapping occurrence from left to right by cutting sTemp after every
   * match, e.g. "1,234,567" with "," and "" gives "1234567".
   */
  public static final String replace(String sData, String sSearch, String sReplace) {
    StringBuffer sbNew = new StringBuffer();

    String sTemp = sData;
    int nIndex = 0;
    int nLen = sSearch.length();
    nIndex = sTemp.indexOf(sSearch);

    if (nIndex < 0) {
      return sData;
    } //search string을 찾을 수 없으면 그냥 return

    while (nIndex >= 0) {
      sbNew.append(sTemp.substring(0, nIndex));
      sbNew.append(sReplace);
      sTemp = sTemp.substring(nIndex + nLen);
      nIndex = sTemp.indexOf(sSearch);
    }

    sbNew.append(sTemp);

    return sbNew.toString();
  }

  public static final String rtrim(String str) {
    int len = str.length();
    int st = 0;

    // st stays 0; only the end moves, dropping trailing characters at or below a space, control
    // characters included.
    while ( (st < len) && (str.charAt(len - 1) <= ' ')) {
      len--;
    }

    return str.substring(st, len);
  }

  public static final String ltrim(String str) {
    int len = str.length();
    int st = 0;

    // Drops leading characters at or below a space, control characters included.
    while ( (st < len) && (str.charAt(st) <= ' ')) {
      st++;
    }

    return str.substring(st, len);
  }

  /**
   * The text of the value; null gives "".
   */
  public static final String getString(Object val) {
    return val == null ? "" : val.toString();
  }

  /**
   * Treats null, empty text and the literal text "null" alike as missing.
   */
  public static final Object nvl(Object val, Object defaultVal) {
    if (val == null) {
      return defaultVal;
    }

    if (val.toString().length() == 0) {
      return defaultVal;
    }

    if (val.toString().equals("null")) {
      return defaultVal;
    }

    return val;
  }

  /**
   * Upper-cases the first character and lower-cases the rest, e.g. "hELLO" gives "Hello".
   */
  public static final String capitalize(String s) {
    int len = s.length();

    if (len > 0) {
      if (len == 1) {
        return s.toUpperCase();
      }
      else {
        return s.substring(0, 1).toUpperCase() + s.substring(1, len).toLowerCase();
      }
    }
    else {
      return s;
    }
  }
}
