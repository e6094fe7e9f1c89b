/*
 * Holds the four side paddings, each defaulting to 1.
 */
package report.html;

class Padding {
  final HtmlBlockParser renderer;
  Padding(HtmlBlockParser renderer) { left = 1; right = 1; top = 1; bottom = 1; this.renderer = renderer; }

  public int left, right, top, bottom;
}
