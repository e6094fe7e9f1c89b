package com.quadebex.viewer.report.barcode;

import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.MinimalEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.awt.Color;
import java.awt.Graphics;
import java.nio.charset.Charset;

/**
 * ECC 200 Data Matrix symbol. ZXing encodes the text into codewords with their error correction;
 * ModulePlacer places the codeword bits, and paint draws the data regions inside their finder
 * and clock patterns, one dot of dotPixels per module, aligned in the item like QRCode.
 */
public class DataMatrix {
    String code = "";
    String subtype;
    public Color barColor;
    private int halign;
    private int valign;
    /**
     * Item units per module, both wide and high.
     */
    private int dotPixels = 3;
    private String encodeMode = "UTF-8";

    public DataMatrix(String subtype, Color barColor, int halign, int valign, int width, int height, String code) {
        this.subtype = subtype;
        this.barColor = barColor;
        this.halign = halign;
        this.valign = valign;
        this.code = code;
    }

    public void setDotPixels(int dotPixels) {
        this.dotPixels = dotPixels;
    }

    public void setEncodeMode(String encodeMode) {
        this.encodeMode = encodeMode;
    }

    /** Returns the symbol's modules, row by row (true = dark), or null when the text can't be encoded. */
    boolean[][] encode() {
        // A null or empty text draws nothing.
        if (this.code == null || this.code.length() == 0) {
            return null;
        }
        try {
            Charset charset = null;
            try {
                // An unknown or malformed encodeMode leaves charset null.
                charset = Charset.forName(this.encodeMode);
            }
            catch (RuntimeException e) {
            }
            String codewords = MinimalEncoder.encodeHighLevel(this.code, charset, -1, SymbolShapeHint.FORCE_NONE);
            // Picks the smallest symbol, square or rectangular, that holds the data codewords.
            // lookup throws when none is large enough, and encode then returns null.
            SymbolInfo info = SymbolInfo.lookup(codewords.length(), SymbolShapeHint.FORCE_NONE, null, null, true);
            codewords = ErrorCorrection.encodeECC200(codewords, info);
            ModulePlacer placer = new ModulePlacer(this);
            // The placer works on the data area alone: all regions together, without their finder
            // and clock modules.
            placer.rows = info.getSymbolDataHeight();
            placer.columns = info.getSymbolDataWidth();
            placer.modules = new int[placer.rows * placer.columns];
            placer.placeModules();
            boolean[][] symbol = new boolean[info.getSymbolHeight()][info.getSymbolWidth()];
            for (int row = 0; row < symbol.length; row++) {
                for (int col = 0; col < symbol[row].length; col++) {
                    // Each data region is framed by one module on every side, so the layout
                    // repeats every matrixHeight + 2 rows and matrixWidth + 2 columns. In a 10 by
                    // 10 symbol (one 8 by 8 region), row 0 is clock, rows 1 to 8 are data and row
                    // 9 is finder.
                    int regionRow = row % (info.matrixHeight + 2);
                    int regionCol = col % (info.matrixWidth + 2);
                    if (regionCol == 0 || regionRow == info.matrixHeight + 1) {
                        symbol[row][col] = true; // solid finder edges: left and bottom
                    } else if (regionRow == 0) {
                        symbol[row][col] = col % 2 == 0; // clock track: top
                    } else if (regionCol == info.matrixWidth + 1) {
                        symbol[row][col] = row % 2 == 1; // clock track: right
                    } else {
                        // Drops the frame rows and columns of all regions above and to the left:
                        // in a 10 by 10 symbol, row 1, column 1 is data module 0.
                        int module = placer.modules[(row / (info.matrixHeight + 2) * info.matrixHeight + regionRow - 1) * placer.columns
                                + col / (info.matrixWidth + 2) * info.matrixWidth + regionCol - 1];
                        // 1 is a fixed dark corner module; else 10 * codeword number (from 1) + bit number (1 = high bit)
                        symbol[row][col] = module == 1 || module >= 10 && (codewords.charAt(module / 10 - 1) & (1 << (8 - module % 10))) != 0;
                    }
                }
            }
            return symbol;
        }
        catch (RuntimeException e) {
            return null;
        }
    }

    public void paint(Graphics graphics, int x, int y, double scale, int width, int height) {
        boolean[][] symbol = this.encode();
        if (symbol == null) {
            return;
        }
        // A module is dotPixels item units square, scaled like the alignment room.
        BarCode.fillModules(graphics, this.barColor, symbol,
                BarCode.align(x, this.halign, width - symbol[0].length * this.dotPixels, scale),
                BarCode.align(y, this.valign, height - symbol.length * this.dotPixels, scale),
                this.dotPixels * scale, this.dotPixels * scale);
    }
}
