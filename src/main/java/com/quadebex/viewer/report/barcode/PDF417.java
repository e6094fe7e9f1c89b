package com.quadebex.viewer.report.barcode;

import com.google.zxing.WriterException;

import java.awt.Color;
import java.awt.Graphics;
import java.nio.charset.StandardCharsets;

/**
 * PDF417 symbol of a fixed number of data columns, encoded by ZXing. A module is one item unit
 * wide and each row is 3 modules high times the height scale; the symbol is aligned in the item
 * like QRCode.
 */
public class PDF417 {
    private static final int ROW_HEIGHT = 3;
    /**
     * Level 2 adds 8 error correction codewords.
     */
    private static final int ERROR_CORRECTION_LEVEL = 2;
    String code = "";
    public Color barColor;
    private int halign;
    private int valign;
    private double heightScale = 1.0;
    private int pdfColumns = 5;

    public PDF417(Color barColor, int halign, int valign, int width, int height, String code) {
        this.barColor = barColor;
        this.halign = halign;
        this.valign = valign;
        this.code = code;
    }

    public void setHeightScale(double heightScale) {
        this.heightScale = heightScale;
    }

    public void setPDFColumns(int pdfColumns) {
        this.pdfColumns = pdfColumns;
    }

    public void paint(Graphics graphics, int x, int y, double scale, int width, int height) {
        if (this.code == null || this.code.length() == 0) {
            return;
        }
        byte[][] rows;
        try {
            com.google.zxing.pdf417.encoder.PDF417 encoder = new com.google.zxing.pdf417.encoder.PDF417();
            // Fixing the minimum and maximum columns to pdfColumns keeps the width constant. The
            // rows vary from 3 to 90 with the text, and a text needing more makes ZXing throw
            // WriterException.
            encoder.setDimensions(this.pdfColumns, this.pdfColumns, 90, 3);
            encoder.setEncoding(StandardCharsets.UTF_8);
            encoder.generateBarcodeLogic(this.code, ERROR_CORRECTION_LEVEL);
            rows = encoder.getBarcodeMatrix().getMatrix();
        }
        catch (WriterException e) {
            return;
        }
        // ZXing's matrix holds the last row first
        boolean[][] symbol = new boolean[rows.length][rows[0].length];
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length; col++) {
                symbol[rows.length - 1 - row][col] = rows[row][col] == 1;
            }
        }
        // heightScale stretches only the rows: at 1.5 a row is 4.5 item units high.
        double rowHeight = ROW_HEIGHT * this.heightScale;
        // A module is one item unit wide, so the room across is the item's width minus the module
        // count.
        BarCode.fillModules(graphics, this.barColor, symbol,
                BarCode.align(x, this.halign, width - symbol[0].length, scale),
                BarCode.align(y, this.valign, (int)(height - symbol.length * rowHeight), scale),
                scale, rowHeight * scale);
    }
}
