/*
 * Formats values for display: numbers through a DecimalFormat pattern, digit strings grouped by a
 * dashed pattern or as phone numbers, and digit strings read out as Korean number words.
 * formatWithPattern cleans text and hands the parsed value to formatNumber, whose zero case relies
 * on StringUtil.replace. All methods are static and the private constructor blocks instances.
 */
package com.quadebex.common.util;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FormatUtil {
  private FormatUtil() {
  }

  /**
   * Zero is handled apart: it gives "" when the pattern has no point and ends in #, or has only #
   * after the point with # just before it; otherwise the pattern itself minus commas and #, e.g.
   * "#,##0.00" gives "0.00". A pattern DecimalFormat rejects also gives "".
   */
  public static final String formatNumber(double dd, String pattern) {
    String sResult = "";
    try {
      DecimalFormat dfNum = new DecimalFormat(pattern);
      sResult = dfNum.format(dd);

      if (dd == 0) {
        //소수점 위치를 구한다.
        int nLoc = pattern.indexOf(".");

        //소수점이 없으면,
        if (nLoc == -1) {
          //소수점이 없는데, 맨 마지막 문자가 #으로 시작하면 "" 리턴
          if (pattern.length() > 0 && pattern.substring(pattern.length() - 1).equals("#")) {
            return "";
          }
        }
        else {
          //소수점 있으면, 소수점 아래에 #뿐이면,
          if (pattern.substring(nLoc).indexOf("0") == -1) {
            //소수점 앞 문자가 #이면, "" 리턴
            if (nLoc > 0 && pattern.substring(nLoc - 1, nLoc).equals("#")) {
              return "";
            }
          }
        }

        sResult = StringUtil.replace(pattern, ",", "");
        sResult = StringUtil.replace(sResult, "#", "");
      }
    }
    catch (Exception ex) {
      sResult = "";
    }

    // A pattern such as "0.##" leaves "0." in the zero case once # is removed; the dangling point
    // is dropped.
    if (sResult.equals("0.")) {
      sResult = "0";
    }

    return sResult;
  }

  /**
   * Commas are removed before parsing, so "1,234.5" parses as 1234.5; text that fails to parse is
   * formatted as zero.
   */
  public static final String formatWithPattern(String sValue, String sPattern) {
    String sRemove = StringUtil.removeChar(sValue, ',');
    double dd = 0;
    try {
      dd = Double.valueOf(sRemove);
    }
    catch (Exception ex) {
      dd = 0;
    }
    return formatNumber(dd, sPattern);
  }

  /**
   * Cuts sData into consecutive pieces sized by the dash-separated parts of sPattern and joins
   * them with dashes, e.g. "1234567" with "###-####" gives "123-4567". Only part lengths matter,
   * data past the pattern is dropped, and data shorter than the pattern makes substring throw.
   */
  public static final String groupByPattern(String sData, String sPattern) {
    String sReturn = "";

    StringTokenizer st = new StringTokenizer(sPattern, "-");
    String sTemp = "";
    int nToken = st.countTokens();
    for (int k = 0; k < nToken; k++) {
      String sToken = st.nextToken();

      sTemp = sTemp + sData.substring(0, sToken.length());
      sTemp = sTemp + "-";

      sData = sData.substring(sToken.length(), sData.length());

      //마지막 -는 뺀다.
      if (k == nToken - 1) {
        sTemp = sTemp.substring(0, sTemp.length() - 1);
      }
    }

    return sTemp;
  }

  /**
   * Only 9 to 11 characters are formatted: a "02" prefix or a listed three-character prefix forms
   * the first group, the last four the final group and the rest the middle, e.g. "0212345678"
   * gives "02-1234-5678"; anything else comes back unchanged.
   */
  public static final String formatPhoneNumber(String sData) {
    StringBuffer sbRet = new StringBuffer();

    if (sData.length() < 9 || sData.length() > 11) {
      //길이가 이상하면, 그냥 리턴
      return sData;
    }

    if (sData.startsWith("02")) {
      sbRet.append(sData.substring(0, 2));
      sbRet.append("-");

      sbRet.append(sData.substring(2, sData.length() - 4));
      sbRet.append("-");

      sbRet.append(sData.substring(sData.length() - 4, sData.length()));
      return sbRet.toString();
    }
    else {
      String sAnoId = sData.substring(0, 3);
      if (sAnoId.equals("010") ||
          sAnoId.equals("011") ||
          sAnoId.equals("016") ||
          sAnoId.equals("017") ||
          sAnoId.equals("018") ||
          sAnoId.equals("019") ||
          sAnoId.equals("031") ||
          sAnoId.equals("032") ||
          sAnoId.equals("033") ||
          sAnoId.equals("041") ||
          sAnoId.equals("042") ||
          sAnoId.equals("043") ||
          sAnoId.equals("051") ||
          sAnoId.equals("052") ||
          sAnoId.equals("053") ||
          sAnoId.equals("054") ||
          sAnoId.equals("055") ||
          sAnoId.equals("061") ||
          sAnoId.equals("062") ||
          sAnoId.equals("063") ||
          sAnoId.equals("064")) {
        sbRet.append(sData.substring(0, 3));
        sbRet.append("-");

        sbRet.append(sData.substring(3, sData.length() - 4));
        sbRet.append("-");

        sbRet.append(sData.substring(sData.length() - 4, sData.length()));
        return sbRet.toString();
      }
    }

    return sData;
  }

  /**
   * Pairs each nonzero digit with its place unit by lvl, its distance from the end. Places repeat
   * in four-digit groups: inside a group lvl is reduced to 2-4 for tens, hundreds and thousands,
   * and the group's lowest place carries the group unit. A zero prints nothing unless it sits at a
   * group's lowest place after a nonzero higher digit of that group, so "200000" gives 이십 then 만.
   * A 1 is spoken too, so "10" gives 일십; more than 20 digits returns src as given.
   */
  final static public String toKoreanNumber(String src) {
    String str = src;
    StringBuffer t = new StringBuffer();

    int sl = str.length();
    boolean isMan = false;
    boolean isEok = false;
    boolean isJo = false;
    boolean isKyung = false;

    //항목화하기 위한 해시테이블
    Hashtable key1 = new Hashtable();
    key1.put("1", "일");
    key1.put("2", "이");
    key1.put("3", "삼");
    key1.put("4", "사");
    key1.put("5", "오");
    key1.put("6", "육");
    key1.put("7", "칠");
    key1.put("8", "팔");
    key1.put("9", "구");

    Hashtable key2 = new Hashtable();
    key2.put("1", "일");
    key2.put("2", "십");
    key2.put("3", "백");
    key2.put("4", "천");
    key2.put("5", "만");
    key2.put("6", "억");
    key2.put("7", "조");
    key2.put("8", "경");

    for (int i = 0; i < sl; i++) {
      String role = str.substring(i, i + 1);
      //현재의 자릿수를 계산한다.
      int lvl = sl - i;
      if (!role.equals("0")) {
        if (lvl == 1) { //자릿수가 1일때
          t.append(key1.get(role));
        }
        else if (lvl > 1 && lvl <= 5) { //자릿수가 2-5일때
          t.append( (String) key1.get(role) + (String) key2.get("" + lvl));
        }
        else if (lvl > 5 && lvl <= 8) { //자릿수가 6-8일때
          t.append( (String) key1.get(role) + (String) key2.get("" + (lvl - 4)));
          if (!isMan) {
            isMan = true;
          }
        }
        else if (lvl == 9) {
          t.append( (String) key1.get(role) + (String) key2.get("6"));
        }
        else if (lvl > 9 && lvl <= 12) { //자릿수가 10-12일때
          t.append( (String) key1.get(role) + (String) key2.get("" + (lvl - 8)));
          if (!isEok) {
            isEok = true;
          }
        }
        else if (lvl == 13) {
          t.append( (String) key1.get(role) + (String) key2.get("7"));
        }
        else if (lvl > 13 && lvl <= 16) { //자릿수가 14-16일때
          t.append( (String) key1.get(role) + (String) key2.get("" + (lvl - 12)));
          if (!isJo) {
            isJo = true;
          }
        }
        else if (lvl == 17) {
          t.append( (String) key1.get(role) + (String) key2.get("8"));
        }
        else if (lvl > 17 && lvl <= 20) { //자릿수가 18-20일때
          t.append( (String) key1.get(role) + (String) key2.get("" + (lvl - 16)));
          if (!isKyung) {
            isKyung = true;
          }
        }
        else { //금액이 너무 큰 경우
          System.out.println("자리수가 너무 큽니다.");
          return src;
        }
      }
      else {
        if (lvl == 5 && isMan) {
          t.append( (String) key2.get("5"));
        }
        if (lvl == 9 && isEok) {
          t.append( (String) key2.get("6"));
        }
        else if (lvl == 13 && isJo) {
          t.append( (String) key2.get("7"));
        }
        else if (lvl == 17 && isKyung) {
          t.append( (String) key2.get("8"));
        }
      }
    }
    return t.toString();
  }

}
