/*
 * Looks up a paper size by key and stores its name and millimetre size. It then derives inch and
 * pixel sizes through UnitConverter. sizeKeys, sizeNames, mmWidths and mmHeights are read by the
 * same index.
 */
package report.html;

import log.ExportTarget;

public class PaperSize implements ExportTarget{

  public PaperSize(String size) {
    int index = 1;
    // A key that matches nothing, including null, falls back to the entry at index 1.
    for (int i=0; i<sizeKeys.length; i++) { if (sizeKeys[i].equals(size)) { index = i; break; } }
    this.name     = sizeNames [index];
    this.mmWidth  = mmWidths  [index];
    this.mmHeight = mmHeights [index];
    this.inchWidth  = com.quadebex.common.util.UnitConverter.convert("mm","inch",mmWidth);
    this.inchHeight = com.quadebex.common.util.UnitConverter.convert("mm","inch",mmHeight);
    this.pixelWidth = com.quadebex.common.util.UnitConverter.convert("mm","pixel",mmWidth);
    this.pixelHeight= com.quadebex.common.util.UnitConverter.convert("mm","pixel",mmHeight);
  }

	public final double getPixelWidth () { return pixelWidth; }
	public final double getPixelHeight() { return pixelHeight; }

	private String name;
	private double mmWidth, mmHeight, inchWidth, inchHeight, pixelWidth, pixelHeight;
}
