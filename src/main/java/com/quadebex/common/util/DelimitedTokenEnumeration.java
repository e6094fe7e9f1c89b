/*
 * Splits a string on one delimiter sequence, not a character set, so "::" splits "a::b" into "a"
 * and "b". hasMoreTokens caches the next token's start in newPosition and nextToken uses it, or
 * works the start out itself when nothing is cached. Only one delimiter is skipped before each
 * token, so "a,,b" yields "a", an empty token and "b", a leading delimiter yields an empty first
 * token, and a trailing one adds nothing.
 */
package com.quadebex.common.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class DelimitedTokenEnumeration
    implements Enumeration {
  private int currentPosition; //the tokenizer's current position
  private int newPosition; //the position at which to start the next token
  private int maxPosition; //the tokenizer's max position
  private String str; //the string being tokenized

  private String delimiters; //set by the constructors
  private boolean retDelims; //set by the constructors

  private boolean skipDelimiters; //true 일 때 skip 된다. 즉, delimiter가 skip 된다.

  private char maxDelimCodePoint; //maximum unicode point of a delimiter (to determine retDelims action)

  private boolean recursive = false; //recursive로 복수개 구분자로 구분 필요한 경우 사용

  private boolean isFirstTime = false;
  private boolean hasStarted = false;

  /**
   * Records the highest delimiter char so scanning can reject any character above it without
   * comparing; a null delimiter leaves zero.
   */
  private void setMaxDelimCodePoint() {
    if (delimiters == null) {
      maxDelimCodePoint = 0;
      return;
    }

    char m = 0;
    char c;
    for (int i = 0; i < delimiters.length(); i++) {
      c = delimiters.charAt(i);
      if (m < c) {
        m = c;
      }
    }
    maxDelimCodePoint = m;
  }

  public DelimitedTokenEnumeration(String str, String delim,
                                   boolean returnDelims) {
    currentPosition = 0;
    newPosition = -1;
    skipDelimiters = false;
    this.str = str;
    maxPosition = str.length();
    delimiters = delim;
    retDelims = returnDelims;
    setMaxDelimCodePoint();
  }

  public DelimitedTokenEnumeration(String str, String delim) {
    this(str, delim, false);
  }

  // skips at most one delimiter starting at startPos
  private int skipDelimiters(int startPos) {
    if (delimiters == null) {
      throw new NullPointerException();
    }
    int position = startPos;

    // When delimiters are returned as tokens nothing is skipped here; scanToken hands them back
    // instead.
    if (!retDelims) {
      if (position < maxPosition && delimiters.length() != 0) {
        char c = str.charAt(position);
        // A match moves past the whole delimiter text, e.g. from 1 to 3 for "::" in "a::b".
        if (matchesDelimiterAt(position)) {
          position += delimiters.length();
        }
      }
    }
    return position;
  }
  
  /**
   * True when the delimiter's characters appear in order starting at position.
   */
  private boolean matchesDelimiterAt(int position) {
    for (int i = 0; i < delimiters.length(); i++) {
      if (str.charAt(position) == delimiters.charAt(i)) {
        position++;
        continue;
      }
      else {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns where the next delimiter sequence begins, or the string length if none follows; the
   * token is the text from startPos up to there.
   */
  private int scanToken(int startPos) {
    int position = startPos;
    int i;

    boolean match;
    while (position < maxPosition) {
      try {
        match = false;
        char c = str.charAt(position);
        if (c <= maxDelimCodePoint) {
          if (c == delimiters.charAt(0)) {
            match = true;
            // A read past the end of the string throws and the catch swallows it, so a partial
            // delimiter at the end stays part of the token.
            for (i = 1; i < delimiters.length(); i++) {
              char d = str.charAt(position + i);
              if (d > maxDelimCodePoint || d != delimiters.charAt(i)) {
                match = false;
                break;
              }
              match = true;
            }
          }
        }

        if (match) {
          break;
        }
      }
      catch (Exception ex) {
      }

      position++;
    }

    // A scan that starts on a delimiter returns its first character as a one-character token, so
    // the enumeration still advances.
    if (retDelims && startPos == position) {
      char c = str.charAt(position);
      if (c <= maxDelimCodePoint && delimiters.indexOf(c) >= 0) {
        position++;
      }
    }

    return position;
  }

  public final boolean hasMoreTokens() {

    // The first call skips a delimiter only if nextToken has already run; later calls skip one
    // from the current position.
    if (!hasStarted) {
      hasStarted = true;
      newPosition = isFirstTime ? skipDelimiters(currentPosition) : currentPosition;
    }
    else {
      newPosition = skipDelimiters(currentPosition);
    }

    return (newPosition < maxPosition);
  }

  public final String nextToken() {

    // Without a cached start, applies the same rule itself: skip a delimiter except before the
    // first token.
    currentPosition = (newPosition >= 0 && !skipDelimiters) ? newPosition :
        (!isFirstTime) ? currentPosition : skipDelimiters(currentPosition);

    if (!isFirstTime) {
      isFirstTime = true;
    }

    skipDelimiters = false;
    newPosition = -1;

    if (currentPosition >= maxPosition) {
      throw new NoSuchElementException();
    }

    int start = currentPosition;
    currentPosition = scanToken(currentPosition);

    String rc = str.substring(start, currentPosition);
    return getString(rc);
  }

  /**
   * With recursive set, drops the first character of the first delimiter occurrence and treats the
   * remainder the same way; otherwise returns str unchanged.
   */
  public final String getString(String str) {
    int i = str.length();
    boolean match = false;
    for (i = 0; i < str.length(); i++) {
      try {
        match = false;
        char c = str.charAt(i);
        if (c <= maxDelimCodePoint) {
          if (c == delimiters.charAt(0)) {
            match = true;
            for (int j = 1; j < delimiters.length(); j++) {
              char d = str.charAt(i + j);
              if (d > maxDelimCodePoint || d != delimiters.charAt(j)) {
                match = false;
                break;
              }
              match = true;
            }
          }
        }

        if (match) {
          break;
        }
      }
      catch (Exception ex) {
      }
    }
    if (match && recursive) { //다시 시작
      str = str.substring(0, i) + getString(str.substring(i + 1));
    }
    return str;
  }

  public final boolean hasMoreElements() {
    return hasMoreTokens();
  }

  public final Object nextElement() {
    return nextToken();
  }

  /**
   * Repeats the skip-then-scan steps on a local copy of currentPosition, so a fresh "a,,b" counts
   * 3.
   */
  public final int countTokens() {
    int count = 0;
    int currpos = currentPosition;
    while (currpos < maxPosition) {
      if (count > 0 || isFirstTime) {
        currpos = skipDelimiters(currpos);
      }
      if (currpos >= maxPosition) {
        break;
      }
      currpos = scanToken(currpos);
      count++;
    }
    return count;
  }

}
