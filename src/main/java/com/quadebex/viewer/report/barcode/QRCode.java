/*
 * Draws a QR symbol for the code string on an AWT Graphics. paintBasis encodes the text as UTF-8
 * with ZXing's Encoder, using the error-correction level taken from the stored letter, and records
 * the resulting version. It then offsets the start point by the horizontal and vertical alignment
 * and fills one rectangle per dark module. paint and paintAtDesign set position, box size and
 * scale before drawing, and paintAtDesign swaps in a sample string for the duration of the call.
 */
package com.quadebex.viewer.report.barcode;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;

public class QRCode extends Canvas implements Serializable {
    private final int ALIGN_LEFT = 0;
    private final int ALIGN_CENTER = 1;
    private final int ALIGN_RIGHT = 2;
    private final int ALIGN_TOP = 0;
    private final int ALIGN_BOTTOM = 2;
    final int QR_ECLEVEL_L = 0;
    final int QR_ECLEVEL_M = 1;
    final int QR_ECLEVEL_Q = 2;
    final int QR_ECLEVEL_H = 3;
    String code = "";
    int x;
    int y;
    private int width;
    private int height;
    public Color barColor;
    /**
     * Scale factor applied to cell size and alignment offsets; each paint call sets it.
     */
    private double ds;
    private int valign;
    private int halign;
    private int margin = 3;
    /**
     * Side of one module in unscaled units; the drawn square is cellSize * ds rounded up.
     */
    private int cellSize = 2;
    String qrcodeErrorCorrect;
    String qrcodeEncodeMode;
    int qrcodeVersion;
    int qrcodeStructureappendN;
    int qrcodeStructureappendM;
    int qrcodeStructureappendParity;
    String qrcodeStructureappendOriginaldata;

    /**
     * Centres the symbol on both axes and leaves code empty, so painting draws nothing until
     * setCode is called.
     */
    public QRCode(int width, int height, Color barColor) {
        this.barColor = barColor;
        this.width = width;
        this.height = height;
        this.initDefaults();
        this.valign = 1;
        this.halign = 1;
    }

    public QRCode(Color barColor, int halign, int valign, int width, int height, String code) {
        this.code = code;
        this.barColor = barColor;
        this.width = width;
        this.height = height;
        this.halign = halign;
        this.valign = valign;
        this.initDefaults();
    }

    private void initDefaults() {
        this.qrcodeErrorCorrect = "M";
        this.qrcodeEncodeMode = "";
        this.qrcodeVersion = 0;
        this.qrcodeStructureappendN = 0;
        this.qrcodeStructureappendM = 0;
        this.qrcodeStructureappendParity = 0;
        this.qrcodeStructureappendOriginaldata = "";
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHAlign(int halign) {
        this.halign = halign;
    }

    public int getHAlign() {
        return this.halign;
    }

    public void setVAlign(int valign) {
        this.valign = valign;
    }

    public int getVAlign() {
        return this.valign;
    }

    public void setBarColor(Color barColor) {
        this.barColor = barColor;
    }

    public Color getBarColor() {
        return this.barColor;
    }

    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
    }

    public int getCellSize() {
        return this.cellSize;
    }

    public String getQrcodeErrorCorrect() {
        return this.qrcodeErrorCorrect;
    }

    public void setQrcodeErrorCorrect(String qrcodeErrorCorrect) {
        this.qrcodeErrorCorrect = qrcodeErrorCorrect;
    }

    public String getQrcodeEncodeMode() {
        return this.qrcodeEncodeMode;
    }

    public void setQrcodeEncodeMode(String qrcodeEncodeMode) {
        this.qrcodeEncodeMode = qrcodeEncodeMode;
    }

    public int getQrcodeVersion() {
        return this.qrcodeVersion;
    }

    /**
     * Values outside 0 to 40 are ignored, and paintBasis overwrites this field with the version of
     * each symbol it encodes.
     */
    public void setQrcodeVersion(int qrcodeVersion) {
        if (qrcodeVersion >= 0 && qrcodeVersion <= 40) {
            this.qrcodeVersion = qrcodeVersion;
        }
    }

    /**
     * Any string other than L, M, Q or H, including lowercase letters, falls back to 1, the M
     * level.
     */
    public int getQrcodeLevel() {
        if (this.qrcodeErrorCorrect.equals("L")) {
            return 0;
        }
        if (this.qrcodeErrorCorrect.equals("M")) {
            return 1;
        }
        if (this.qrcodeErrorCorrect.equals("Q")) {
            return 2;
        }
        if (this.qrcodeErrorCorrect.equals("H")) {
            return 3;
        }
        return 1;
    }

    public void paintAtDesign(Graphics graphics, int x, int y, double scale, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.ds = scale;
        String orgCode = this.code;
        // A fixed sample is drawn in place of the real content, so a design view shows a symbol
        // even when code is empty.
        this.code = "12345678901";
        this.paint(graphics, x, y, scale, width, height);
        this.code = orgCode;
    }

    public void paint(Graphics graphics, int x, int y, double scale, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.ds = scale;
        this.paintBasis(graphics);
    }

    protected void paintBasis(Graphics graphics) {
        byte[] encodeData = null;
        try {
            encodeData = this.code.getBytes("UTF-8");
        }
        catch (Exception e) {
        }
        // An empty code gives no bytes, so nothing is drawn.
        if (encodeData.length <= 0) {
            return;
        }
        int nLevel = this.getQrcodeLevel();
        com.google.zxing.qrcode.encoder.QRCode frame;
        try {
            // The index lines up because ZXing declares ErrorCorrectionLevel in the order L, M, Q,
            // H, matching getQrcodeLevel; the hint makes the encoder treat the text as UTF-8.
            frame = Encoder.encode(this.code, ErrorCorrectionLevel.values()[nLevel], java.util.Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        }
        catch (WriterException e) {
            // When encoding fails, nothing is drawn.
            return;
        }
        this.qrcodeVersion = frame.getVersion().getVersionNumber();
        ByteMatrix bit_data = frame.getMatrix();
        int total = bit_data.getWidth();
        int startX = this.x;
        int startY = this.y;
        // so is the symbol side before scaling; for total 21 and cellSize 2 it is 42, so centring
        // in a box of width 100 at ds 1.5 adds (100 - 42) * 1.5 / 2 = 43.5, turning x = 10 into
        // 53. A symbol larger than the box gives a negative offset.
        int so = total * this.cellSize;
        switch (this.halign) {
            case 0: {
                break;
            }
            case 1: {
                startX = (int)((double)startX + (double)(this.width - so) * this.ds / 2.0);
                break;
            }
            case 2: {
                startX = (int)((double)startX + (double)(this.width - so) * this.ds);
            }
        }
        // Alignment values other than 1 and 2 leave the start point unchanged, as 0 does.
        switch (this.valign) {
            case 0: {
                break;
            }
            case 1: {
                startY = (int)((double)startY + (double)(this.height - so) * this.ds / 2.0);
                break;
            }
            case 2: {
                startY = (int)((double)startY + (double)(this.height - so) * this.ds);
            }
        }
        graphics.setColor(this.barColor);
        for (int y = 0; y < total; ++y) {
            for (int x = 0; x < total; ++x) {
                if (bit_data.get(x, y) == 1) {
                    // Position and size are each rounded up, so at fractional scales neighbouring
                    // cells meet or overlap instead of leaving gaps; with cellSize 2 and ds 1.5
                    // each cell is 3 pixels wide.
                    graphics.fillRect((int)Math.ceil((double)startX + (double)(x * this.cellSize) * this.ds), (int)Math.ceil((double)startY + (double)(y * this.cellSize) * this.ds), (int)Math.ceil((double)this.cellSize * this.ds), (int)Math.ceil((double)this.cellSize * this.ds));
                }
            }
        }
    }

    @Override
    public Object clone() {
        // The copy keeps colour, alignment, box size, code, cell size and the error-correction
        // letter; position, scale, version and encode mode start from their defaults.
        QRCode clone = new QRCode(this.barColor, this.halign, this.valign, this.width, this.height, this.code);
        clone.setCellSize(this.cellSize);
        clone.setQrcodeErrorCorrect(this.qrcodeErrorCorrect);
        return clone;
    }
}
