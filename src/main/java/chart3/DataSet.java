/*
 * Holds the style settings for a chart's value labels (font, colors, margin, outline, background,
 * number format, leader line, position, alignment) together with the label points gathered for one
 * render, and paints them onto a Graphics. Callers size the arrays with allocateLabels or
 * allocateSecondaryLabels, fill them through the addLabel and addSecondaryLabel overloads, then
 * call draw, which reads the chart type and layout state from the shared ChartItem to choose a
 * layout. Before formatting each label, draw writes that label's series, index and group into the
 * chart, so the chart's current-item state changes as a side effect of drawing. The chart type 4
 * branch and the general numeric branch write moved y positions, sizes and formatted text back
 * into the shared DataPoint objects, so a second draw over the same points starts from the already
 * moved values. reorderLabels supplies the order for the leader-line pie layout.
 */
package chart3;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import report.text.ShapeUtil;
import log.ReportLogger;
import render.ShapeDrawer;
import render.TextUtil;

/**
 * State splits into style settings fixed at construction, where only the font name and the chart
 * have setters, and per-render label arrays with their fill counts. Draw reads each array only up
 * to labelCount or secondaryCount, so slots past the count are never touched there.
 */
public class DataSet implements Cloneable{

    /** ラベルの表示種類 */
    private int mode;    
    /** ラベルの有効性 **/
    private boolean enabled;
    //文字表現関連
    /** フォント名 */
    private String fontName;
    /** フォントスタイル */
    private int fontStyle;    
    /** フォントサイズ */
    private int fontSize;    
    /** 文字色 */
    private Color textColor;    
    /** マージン */
    private int margin;        
    //アウトライン
    /** 外郭色 */
    private Color outlineColor;
    /** 外郭線幅 */
    private int  outlineWidth;
    //背景
    /** 背景色 */
    private Color backgroundColor;
    /** 背景非表示 */
    private boolean hideBackground;
    /**数値フォーマット指定 */
    private String formatPattern;
    /**数値フォーマットキー */
    private String formatKey;
    
    //補助線
    /** 補助線表示 */
    private boolean angled;    
    /** 補助線幅 */
    private int lineWidth;
    /** 補助線色 */
    private Color lineColor;
    /** 引き出し線の長さ */
    private int leaderLength;
    /** ラベル表示位置 */
    private int position;
    /** ラベルの整列方向 */
    private int alignment;
    /** 副ラベルの表示種類 */
    private int secondaryMode;
    
    /** ラベルデータ */
    private DataPoint[] labels;
    /** 副ラベルデータ */
    private DataPoint[] secondaryLabels;
    /** ラベル件数 */
    private int labelCount = 0;    
    /** 副ラベル件数 */
    private int secondaryCount = 0;    
    /** チャート */
    private ChartItem chart;
    
    /**
     * コンストラクタ
     */
    public DataSet(int mode, boolean enabled, String fontName, int fontStyle,
        int fontSize, Color textColor, int margin, Color outline, int lineWidth,
        Color background, boolean hideBackground, String formatPattern,
        String formatKey, boolean angled, int layerLineWidth, Color layerLineColor,
        int leaderLength, int position, int alignment, int secondaryMode, ChartItem chart){
        // Every argument is copied straight into its field except the font name, which goes
        // through setFontName. The label arrays stay null until one of the allocate methods runs,
        // so adding a label before that throws NullPointerException.
        this.mode = mode;
        this.enabled = enabled;
        // Routed through the setter rather than assigned directly, so the logical-font
        // substitution also applies to newly built instances.
        this.setFontName(fontName);
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.textColor = textColor;
        this.margin = margin;
        this.outlineColor = outline;
        // The parameter named lineWidth sets the outline width. The leader-line width and color
        // come from layerLineWidth and layerLineColor, assigned below.
        this.outlineWidth = lineWidth;
        this.backgroundColor = background;
        this.hideBackground = hideBackground;
        this.formatPattern = formatPattern;
        this.formatKey = formatKey;
        this.angled = angled;
        this.lineWidth = layerLineWidth;
        this.lineColor = layerLineColor;
        this.leaderLength = leaderLength;
        // draw and reorderLabels dereference this chart without a null check, so it must be set
        // here or through setChart before either runs.
        this.chart = chart;
        this.position = position;
        this.alignment = alignment;
        this.secondaryMode = secondaryMode;
    }

    /**
     * アライメント
     * @return
     */
    public final int getAlignment() {
        return alignment;
    }
    
    /**
     * ラベル位置
     * @return
     */
    public final int getPosition() {
        return position;
    }
    /**
     * 表現モードを取得します。
     * @return 表現モード
     */
    public final int getMode() {
        return mode;
    }

    /**
     * 有効かどうかを返します。
     * @return 有効
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * フォント名を設定します。
     * @param fontName フォント名
     */
    public final void setFontName(String fontName) {
        // The logical fonts Dialog and DialogInput are replaced by
        // Defaults.fontName. A null name throws NullPointerException, also when it
        // comes from the constructor.
        if (fontName.equals("Dialog") || fontName.equals("DialogInput")) {
            this.fontName = Defaults.fontName;
        } else {
            this.fontName = fontName;
        }
    }

    /**
     * フォント名を取得します。
     * @return フォント名
     */
    public final String getFontName() {
        return fontName;
    }

    /**
     * フォントスタイルを取得します。
     * @return フォントスタイル
     */
    public final int getFontStyle() {
        return fontStyle;
    }

    /**
     * フォントサイズを取得します。
     * @return フォントサイズ
     */
    public final int getFontSize() {
        return fontSize;
    }

    /**
     * 文字色を取得します。
     * @return 文字色
     */
    public final Color getTextColor() {
        return textColor;
    }

    /**
     * マージンを返します。
     * @return マージン
     */
    public final int getMargin() {
        return margin;
    }

    /**
     * 外郭色を取得します。
     * @return 外郭色
     */
    public final Color getOutlineColor() {
        return outlineColor;
    }

    /**
     * 外郭線幅を取得します。
     * @return 外郭線幅
     */
    public final int getOutlineWidth() {
        return outlineWidth;
    }

    /**
     * 背景色を取得します。
     * @return 背景色
     */
    public final Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 背景色の非表示を返します。
     * @return 背景非表示
     */
    public final boolean isHideBackground() {
        return hideBackground;
    }

    /**
     * 表示形式を取得します。
     * @return 表示形式
     */
    public final String getFormatPattern() {
        return formatPattern;
    }

    /**
     * 表示形式キーを取得します。
     * @return 表示形式キー
     */
    public final String getFormatKey() {
        return formatKey;
    }

    /**
     * 引出線の有無を取得します。
     * @return 引出線の有無
     */
    public final boolean isAngled() {
        return angled;
    }

    /**
     * 引出線の太さを取得します。
     * @return 引出線の太さ
     */
    public final int getLineWidth() {
        return lineWidth;
    }

    /**
     * 引出線の色を取得します。
     * @return 引出線の色
     */
    public final Color getLineColor() {
        return lineColor;
    }

    /**
     * 引出線の長さを取得します。
     * @return 引出線の長さ
     */
    public final int getLeaderLength() {
        return leaderLength;
    }

    /**
     * 副ラベル表示種類を返します。
     * @return 表示種類
     */
    public final int getSecondaryMode() {
        return secondaryMode;
    }

    /**
     * The room the value labels need above the plot: one label line with its margins, or
     * nothing when the labels are off.
     * @return 上余白
     */
    public final int getTopOffset() {
        // With fontSize 12 and margin 3 the offset is 12 + 3 * 2 = 18. A disabled label set gives
        // 0 whatever its font size.
        return enabled ? fontSize + margin * 2 : 0;
    }

    /**
     * ラベル領域を確保します。
     * @param dataCount データ件数
     */
    public final void allocateLabels(int dataCount) {
        // Replaces any earlier array, dropping the labels it held, and restarts filling at index
        // 0. Capacity is fixed: the addLabel call after dataCount labels throws
        // ArrayIndexOutOfBoundsException.
        labels = new DataPoint[dataCount];
        labelCount = 0;
    }

    /**
     * 副ラベル領域を確保します。
     * @param dataCount データ件数
     */
    public final void allocateSecondaryLabels(int dataCount) {
        // Same contract as allocateLabels, but for the secondary array and its own count. The two
        // arrays are sized and filled independently.
        secondaryLabels = new DataPoint[dataCount];
        secondaryCount = 0;
    }

    /**
     * 副ラベル領域を延長します。
     * @param length 延長長
     */
    public final void extendSecondaryLabels(int length) {
        // Does nothing while allocateSecondaryLabels has never been called, so extending cannot
        // create the array.
        if (secondaryLabels != null) {
            // The old references are kept in temp before the field is pointed at the longer array.
            // The DataPoint objects themselves are carried over, not duplicated.
            DataPoint[] temp = (DataPoint[]) (DataPoint[]) secondaryLabels.clone();
            this.secondaryLabels = new DataPoint[temp.length + length];
            for (int i = 0; i < temp.length; i++) {
                secondaryLabels[i] = temp[i];
            }
            // The count becomes the old array length, not the previous fill count. For example, 3
            // labels in an array of 5, extended by 2, give length 7 and count 5. Slots 3 and 4
            // then stay null, and the null checks in draw's secondary loops skip them.
            secondaryCount = temp.length;
        }
    }

    /**
     * ラベルを追加します。
     * @param x X座標
     * @param y Y座標
     * @param w 幅
     * @param h 高さ
     * @param index1 インデックス1
     * @param index2 インデックス2
     * @param value 値
     * @param label ラベル文字列
     */
    public final void addLabel(int x, int y, int w, int h, double r,
        double angle, int index1, int index2, String value, String label, boolean negative) {
        // Post-increment stores at the current count and then advances it. Each overload passes
        // this object and its arguments to a different DataPoint constructor.
        labels[labelCount++] = new DataPoint(this, x, y, w, h, r, angle, index1,
            index2, value, label, negative);
    }

    /**
     * ラベルを追加します。
     * @param x X座標
     * @param y Y座標
     * @param w 幅
     * @param h 高さ
     * @param value 値
     * @param label ラベル文字列
     */
    public final void addLabel(int x, int y, int w, int h, String value,
        String label, boolean negative) {
        // Shares labelCount with the other addLabel overloads, so calls to different overloads
        // fill one array in call order.
        labels[labelCount++] = new DataPoint(this, x, y, w, h, value, label, negative);
    }

    
    /**
     * 副ラベルを追加します。
     * @param x X座標
     * @param y Y座標
     * @param w 幅
     * @param h 高さ
     * @param value 値
     * @param negative マイナス値
     */
    public final void addSecondaryLabel(int x, int y, int w, int h, String value, boolean negative) {
        // Fills the secondary array only. Its count is separate from labelCount and is also moved
        // by extendSecondaryLabels.
        secondaryLabels[secondaryCount++] = new DataPoint(this, x, y, w, h, value, negative);
    }

    
    /**
     * ラベルを追加します。
     * @param x X座標
     * @param y Y座標
     * @param w 幅
     * @param h 高さ
     * @param index1 インデックス1
     * @param value 値
     * @param label ラベル文字列
     */
    public final void addLabel(int x, int y, int w, int h, int index1, String value, String label, boolean negative) {
        // Same bounds rule as the other overloads: allocateLabels must have made room for this
        // label first.
        labels[labelCount++] = new DataPoint(this, x, y, w, h, index1, value, label, negative);
    }

    /**
     * ラベルデータを取得します。
     * @return ラベルデータ
     */
    public final DataPoint[] getLabels() {
        // Returns the internal array itself, including any null slots past labelCount. Changes a
        // caller makes to it, or to its points, are seen by later draws.
        return labels;
    }

    /**
     * 副ラベルデータを取得します。
     * @return 副ラベルデータ
     */
    public final DataPoint[] getSecondaryLabels() {
        // Also the internal array. After extendSecondaryLabels it may hold null gaps before the
        // count.
        return secondaryLabels;
    }

    /**
     * 描画します。
     * @param g グラフィックオブジェクト
     * @param bx 領域X座標
     * @param by 領域Y座標
     * @param scale 倍率
     */
    public final void draw(Graphics g, int bx, int by, double scale) {
        // A disabled set leaves the graphics state untouched and does not run the layout below, so
        // the stored DataPoint positions stay exactly as they were added.
        if (!enabled) {
            return;
        }
        // The font is set once for all labels. Every later getFontMetrics and getTextBounds call
        // measures with it.
        g.setFont(new Font(fontName, fontStyle, fontSize));
        g.setColor(textColor);
        // Branches by chart type. Types 7, 10, 19 and 20 format label.value as a string. Type 2,
        // type 4 and every other type but 6 and 16 parse the text as a number. Types 6 and 16 use
        // the arc-based branches at the end.
        if (chart.getChartType() == 2) {
            for (int i = 0; i < labelCount; i++) {
                //横棒グラフにおいては、縦棒と異なる描画処理を行う

                DataPoint label = labels[i];
                // Mode 0 shows the raw value. Any other mode shows labelText, which must then
                // parse as a number too.
                String obj = (mode == 0 ? label.value : label.labelText);
                // A label is skipped when its text is null, or when the first element renderer's
                // mode is non-zero and the number equals zero. Double.valueOf sits outside any
                // try, so non-numeric text throws NumberFormatException and stops the whole draw.
                if (obj == null
                    || (chart.getElementRenderers()[0].getMode() != 0
                        && !(Double.valueOf(obj).doubleValue() != 0))) {
                    continue;
                }
                String value;
                // From here on obj holds TextUtil.trim's rendering of the parsed Double rather
                // than the caller's string. That form is both the formatter input and the fallback
                // text.
                obj = TextUtil.trim(Double.valueOf(obj));
                //表示情報の整形
                try {
                    // formatForItem receives the chart right after its first series, first index
                    // and third index are set from this label. The chart still holds the last
                    // label's values after draw returns.
                    chart.setFirstSeries(label.series);
                    chart.setFirstIndex(label.index);
                    chart.setThirdIndex(label.group);
                    
                    value = TextFormat.format(
                        TextFormat.formatForItem(
                            chart, obj, formatKey, "NUMBER"),
                        formatPattern);
                } catch (Exception ex) {
                    // Any failure while formatting falls back to the normalized number text, so
                    // one bad pattern does not stop the remaining labels.
                    value = obj;
                }
                //表示文字幅の判定
                FontMetrics fm = g.getFontMetrics();
                // This width drives both the horizontal placement and the background box width.
                int width = fm.stringWidth(value);
                int textX;

                // textX is an offset from label.x. It centers the text when the renderer mode is
                // non-zero or the position is INSIDE. Otherwise a positive value starts 2 px to
                // the right, and any other value ends 2 px to the left. For width 40: positive
                // gives textX 2, spanning x+2 to x+42; negative or zero gives -42, spanning x-42
                // to x-2.
                if (chart.getElementRenderers()[0].getMode() != 0) {
                    textX = -(width / 2);
                } else if (position == Defaults.INSIDE) {
                    //内部配置の場合は、グラフ中心から寄せる
                    textX = -width / 2;
                } else {
                    //プラスならば右に、マイナスならば左に
                    if (Double.valueOf(obj).doubleValue() > 0) {
                        textX = 2;
                    } else {
                        textX = -width - 2;
                    }
                }
                //表示位置の調整と枠サイズの設定
                int indent;
                int offset;
                int top;
                          
                // When the text's right edge passes the title bounds' x and the label renderer's
                // position is 3, the box is capped to the room left before the title, and the text
                // may wrap. For fontSize 10, margin 2 and three wrapped lines, the box height is
                // 10 * 3 + 4 = 34. Otherwise the box is one line high and vertically centered on
                // label.y.
                if (label.x
                    + textX
                    + width
                    > chart.getTitleBounds().x
                    && chart.getLabelRenderer().getPosition() == 3) {
                    indent = chart.getTitleBounds().x - (label.x + textX) + margin;
                    int textLength = TextUtil.countLines(g, value, indent);
                    offset = (fontSize * textLength) + (margin * 2);
                    top = label.y - fontSize - margin;
                } else {
                    indent = width + (margin * 2);
                    offset = fontSize + (margin * 2);
                    top = label.y - (fontSize / 2) - margin;
                }

                //左端
                int newOffset;
                // newOffset is the text's left x. The wrap case keeps it. Overflow past the
                // chart's x plus box width shifts it left by the overflow: a start of 480 with
                // width 40 and a limit of 500 moves to 460. A start left of the chart bounds moves
                // to the bounds' x plus scale 1's label width and scale 0's margin.
                if (label.x + textX + width
                    > chart.getTitleBounds().x
                    && chart.getLabelRenderer().getPosition() == 3) {
                    newOffset = label.x + textX;
                } else if (label.x + textX + width
                    > chart.getX() + chart.getBoxWidth()) {
                    newOffset = label.x + textX
                        - (label.x + textX + width
                            - (chart.getX() + chart.getBoxWidth()));
                } else if (label.x + textX < chart.getBounds().x) {
                    newOffset = chart.getBounds().x + chart.getAxisRenderer().getScale(1).getLabelWidth()
                        + chart.getAxisRenderer().getScale(0).getMargin();
                } else {
                    newOffset = label.x + textX;
                }

                //表示位置の調整と枠サイズの設定が終わったらここで描画の準備

                if (hideBackground == false && width > 0) {
                    g.setColor(backgroundColor);
                    ShapeDrawer.fillBox(
                        g,
                        newOffset - margin,
                        top,
                        indent,
                        offset,
                        bx,
                        by,
                        scale);
                }
                g.setColor(textColor);
                //ここで実際に値を描画する
                if (label.x
                    + textX
                    + width
                    > chart.getTitleBounds().x
                    && chart.getLabelRenderer().getPosition() == 3) {
                    // Only the wrap case uses the bounded drawText overload, with its width
                    // limited to the title's x minus the margin. The other three cases make the
                    // same call, so they differ only through newOffset.
                    TextUtil.drawText(
                        g,
                        value,
                        newOffset,
                        label.y - fontSize,
                        chart.getTitleBounds().x - newOffset - margin,
                        offset,
                        3,
                        0,
                        bx,
                        by,
                        scale);
                } else if (label.x + textX + width
                    > chart.getX() + chart.getBoxWidth()) {
                    TextUtil.drawText(
                        g,
                        value,
                        newOffset,
                        label.y + (fontSize / 2),
                        bx,
                        by,
                        scale);
                } else if (label.x + textX < chart.getBounds().x) {
                    TextUtil.drawText(
                        g,
                        value,
                        newOffset,
                        label.y + (fontSize / 2),
                        bx,
                        by,
                        scale);
                } else {
                    TextUtil.drawText(
                        g,
                        value,
                        newOffset,
                        label.y + (fontSize / 2),
                        bx,
                        by,
                        scale);
                }
                // The outline follows the text. The same box geometry as the background keeps the
                // frame aligned with the fill.
                g.setColor(outlineColor);
                ShapeDrawer.drawBox(
                    g,
                    newOffset - margin,
                    top,
                    indent,
                    offset,
                    margin,
                    outlineWidth,
                    bx,
                    by,
                    scale);
            }
        } else if (chart.getChartType() == 7 || chart.getChartType() == 19
            || chart.getChartType() == 20) {
            // Value strings here are formatted with type STRING, so non-numeric text is allowed.
            // Each label is centered horizontally on label.x.
            for (int i = 0; i < labelCount; i++) {
                DataPoint label = labels[i];
                // These labels are formatted as strings without parsing and are skipped only when
                // value is null. Mode and labelText play no part here.
                if (label.value == null) {
                    continue;
                }
                String obj = label.value;
                String value;
                //表示情報の整形
                try {
                    chart.setFirstSeries(label.series);
                    chart.setFirstIndex(label.index);
                    chart.setThirdIndex(label.group);
                    
                    value = TextFormat.format(
                        TextFormat.formatForItem(
                            chart, obj, formatKey, "STRING"),
                        formatPattern);
                } catch (Exception ex) {
                    value = obj;
                }
                //表示文字幅の判定
                FontMetrics fm = g.getFontMetrics();
                int width = fm.stringWidth(value);

                // For fontSize 12 and margin 2, the box top is label.y - 18 - 1 - 2 = label.y - 21
                // and its height is 16. The text's y argument is label.y - 7.
                if (hideBackground == false && width > 0) {
                    g.setColor(backgroundColor);
                    ShapeDrawer.fillBox(
                        g,
                        label.x - (width / 2) - margin,
                        label.y - ((fontSize * 3) / 2) - 1 - margin,
                        width + (margin * 2),
                        fontSize + (margin * 2),
                        bx,
                        by,
                        scale);
                }
                g.setColor(textColor);
                //ここで実際に値を描画する

                TextUtil.drawText(
                    g,
                    value,
                    label.x - (width / 2),
                    label.y - (fontSize / 2) - 1,
                    bx,
                    by,
                    scale);
                // The outline repeats the background rectangle exactly, including the 3/2 fontSize
                // lift.
                g.setColor(outlineColor);
                ShapeDrawer.drawBox(
                    g,
                    label.x - (width / 2) - margin,
                    label.y - ((fontSize * 3) / 2) - 1 - margin,
                    width + (margin * 2),
                    fontSize + (margin * 2),
                    margin,
                    outlineWidth,
                    bx,
                    by,
                    scale);
            }
            // Secondary labels are skipped when the first element renderer's mode is non-zero or
            // the legend mode is -1. The return leaves draw, since nothing follows this branch.
            if (chart.getElementRenderers()[0].getMode() != 0
                || chart.getLegendMode() == -1) {
                return;
            }
            // Here secondary labels are drawn only when the chart type equals the legend mode.
            // Their box is centered on the text's y, top at label.y - fontSize / 2 - 1 - margin,
            // unlike the primary box above.
            if (chart.getChartType() == chart.getLegendMode()) {
                for (int i = 0; i < secondaryCount; i++) {
                    DataPoint label = secondaryLabels[i];
                    // Null slots, such as those left by extendSecondaryLabels, are passed over.
                    if (label == null) {
                        continue;
                    }
                    String obj = label.value;

                    String value;
                    //表示情報の整形
                    try {
                        chart.setFirstSeries(label.series);
                        chart.setFirstIndex(label.index);
                        chart.setThirdIndex(label.group);
                        
                        value = TextFormat.format(
                            TextFormat.formatForItem(
                                chart,
                                obj,
                                formatKey,
                                "STRING"),
                            formatPattern);
                    } catch (Exception ex) {
                        value = obj;
                    }
                    //表示文字幅の判定
                    FontMetrics fm = g.getFontMetrics();
                    int width = fm.stringWidth(value);

                    if (hideBackground == false && width > 0) {
                        g.setColor(backgroundColor);
                        ShapeDrawer.fillBox(
                            g,
                            label.x - (width / 2) - margin,
                            label.y - (fontSize / 2) - 1 - margin,
                            width + (margin * 2),
                            fontSize + (margin * 2),
                            bx,
                            by,
                            scale);
                    }
                    g.setColor(textColor);
                    TextUtil.drawText(
                        g,
                        value,
                        label.x - (width / 2),
                        label.y - (fontSize / 2) - 1,
                        bx,
                        by,
                        scale);
                    g.setColor(outlineColor);
                    ShapeDrawer.drawBox(
                        g,
                        label.x - (width / 2) - margin,
                        label.y - (fontSize / 2) - 1 - margin,
                        width + (margin * 2),
                        fontSize + (margin * 2),
                        margin,
                        outlineWidth,
                        bx,
                        by,
                        scale);
                }
            }
        } else if (chart.getChartType() != 6 && chart.getChartType() != 16) {
            // Primary labels use the same string formatting and box geometry as the type 7, 19 and
            // 20 branch.
            if (chart.getChartType() == 10) {
                for (int i = 0; i < labelCount; i++) {
                    DataPoint label = labels[i];
                    if (label.value == null) {
                        continue;
                    }
                    String obj = label.value;
                    String value;
                    //表示情報の整形
                    try {
                        chart.setFirstSeries(label.series);
                        chart.setFirstIndex(label.index);
                        chart.setThirdIndex(label.group);
                        
                        value = TextFormat.format(
                            TextFormat.formatForItem(
                                chart, obj, formatKey, "STRING"),
                            formatPattern);
                    } catch (Exception ex) {
                        value = obj;
                    }
                    //表示文字幅の判定
                    FontMetrics fm = g.getFontMetrics();
                    int width = fm.stringWidth(value);

                    if (hideBackground == false && width > 0) {
                        g.setColor(backgroundColor);
                        ShapeDrawer.fillBox(
                            g,
                            label.x - (width / 2) - margin,
                            label.y - ((fontSize * 3) / 2) - 1 - margin,
                            width + (margin * 2),
                            fontSize + (margin * 2),
                            bx,
                            by,
                            scale);
                    }
                    g.setColor(textColor);
                    //ここで実際に値を描画する

                    TextUtil.drawText(
                        g,
                        value,
                        label.x - (width / 2),
                        label.y - (fontSize / 2) - 1,
                        bx,
                        by,
                        scale);
                    g.setColor(outlineColor);
                    ShapeDrawer.drawBox(
                        g,
                        label.x - (width / 2) - margin,
                        label.y - ((fontSize * 3) / 2) - 1 - margin,
                        width + (margin * 2),
                        fontSize + (margin * 2),
                        margin,
                        outlineWidth,
                        bx,
                        by,
                        scale);
                }
                // The same early return as the type 7, 19 and 20 branch: a non-zero renderer mode
                // or legend mode -1 suppresses secondary labels. The legend loop further down is
                // never reached for type 10.
                if (chart.getElementRenderers()[0].getMode() != 0
                    || chart.getLegendMode() == -1) {
                    return;
                }
                // The test is the reverse of the type 7, 19 and 20 branch: secondary labels are
                // drawn here only when the chart type differs from the legend mode.
                if (chart.getChartType() != chart.getLegendMode()) {
                    for (int i = 0; i < secondaryCount; i++) {
                        DataPoint label = secondaryLabels[i];
                        if (label == null) {
                            continue;
                        }
                        String obj = label.value;

                        String value;
                        //表示情報の整形
                        try {
                            chart.setFirstSeries(label.series);
                            chart.setFirstIndex(label.index);
                            chart.setThirdIndex(label.group);
                            
                            value = TextFormat.format(
                                TextFormat.formatForItem(
                                    chart,
                                    obj,
                                    formatKey,
                                    "STRING"),
                                formatPattern);
                        } catch (Exception ex) {
                            value = obj;
                        }
                        //表示文字幅の判定
                        FontMetrics fm = g.getFontMetrics();
                        int width = fm.stringWidth(value);

                        if (hideBackground == false && width > 0) {
                            g.setColor(backgroundColor);
                            ShapeDrawer.fillBox(
                                g,
                                label.x - (width / 2) - margin,
                                label.y - (fontSize / 2) - 1 - margin,
                                width + (margin * 2),
                                fontSize + (margin * 2),
                                bx,
                                by,
                                scale);
                        }
                        g.setColor(textColor);
                        TextUtil.drawText(
                            g,
                            value,
                            label.x - (width / 2),
                            label.y - (fontSize / 2) - 1,
                            bx,
                            by,
                            scale);
                        g.setColor(outlineColor);
                        ShapeDrawer.drawBox(
                            g,
                            label.x - (width / 2) - margin,
                            label.y - (fontSize / 2) - 1 - margin,
                            width + (margin * 2),
                            fontSize + (margin * 2),
                            margin,
                            outlineWidth,
                            bx,
                            by,
                            scale);
                    }
                }
            } else {
                // This branch works in two passes, first moving labels so they do not collide,
                // then painting the survivors. The collision pass needs all of a row's labels at
                // once, hence the grid.
                if (chart.getChartType() == 4) {
                    //ラベルを並び替え、重ならないように位置を調整して描画する
                    int num3 = chart.getValueLabels().length;
                    int rowCount = chart.getLabels().length;
                    // Cloning the array keeps the labels field in insertion order while sorted is
                    // reordered. The DataPoint objects stay shared, so changes made below reach
                    // the stored labels.
                    DataPoint[] sorted = (DataPoint[]) labels.clone();
                    Arrays.sort(sorted, new PointComparator(this, "ASC", 0));
                    
                    DataPoint[][] labelArray =
                        new DataPoint[rowCount][num3];
                    int count = 0;
                    int index = -1;
                    //２次元配列に格納
                    for (int i = 0; i < this.labelCount; i++) {
                        DataPoint label = sorted[i];
                        // Grouping relies on the sort putting equal groups next to each other. A
                        // group that showed up again after another group would restart its count
                        // at 0 and overwrite its first slots.
                        if (i == 0 || label.group != index) {
                            index = label.group;
                            count = 0;
                        }
                        // group must lie in 0 to rowCount - 1, and no group may hold more than
                        // num3 labels. Otherwise ArrayIndexOutOfBoundsException is thrown.
                        labelArray[index][count++] = label;
                        // baseY keeps the y from before any adjustment. The duplicate test
                        // compares it, because y itself is moved below.
                        labelArray[index][count - 1].baseY =
                            label.y;
                    }
                    // Each row is walked from its last column down to its first. before holds the
                    // most recently placed non-duplicate label of that row.
                    for (int i = 0; i < rowCount; i++) {
                        DataPoint before = null;
                        for (int j = num3; j > 0; j--) {
                            DataPoint label = labelArray[i][j - 1];
                            if (label == null) {
                                continue;
                            }
                            String obj =
                                (mode == 0 ? label.value : label.labelText);
                            String value;
                            //表示情報の整形
                            if (obj == null
                                || (chart.getElementRenderers()[0].getMode() != 0
                                    && !(Double.valueOf(obj).doubleValue() != 0))) {
                                continue;
                            }
                            obj = TextUtil.trim(Double.valueOf(obj));
                            try {
                                chart.setFirstSeries(label.series);
        
                                // Unlike the other branches, this one also sets the chart's second
                                // index, from subIndex, before formatting.
                                chart.setSecondIndex(label.subIndex);
                                chart.setFirstIndex(label.index);
                                chart.setThirdIndex(label.group);
                                
                                value = TextFormat.format(
                                    TextFormat.formatForItem(
                                        chart,
                                        obj,
                                        formatKey,
                                        "NUMBER"),
                                    formatPattern);
                            } catch (Exception ex) {
                                value = obj;
                            }
                            Rectangle rectangle = TextUtil.getTextBounds(g, value);
        
                            // y is lifted by half the box height when the renderer mode is
                            // non-zero or the position is INSIDE. It is lifted by the full height
                            // when the value is zero or in the remaining case. For a text height
                            // of 14 and margin 3 the box is 20, so y moves up 10 or 20.
                            if (chart.getElementRenderers()[0].getMode() != 0) {
                                label.y -= (rectangle.height + (margin * 2)) / 2;
                            } else if (Double.valueOf(obj).doubleValue() == 0) {
                                label.y -= rectangle.height + (margin * 2);
                            } else if (position == Defaults.INSIDE) {
                                label.y -= (rectangle.height + (margin * 2)) / 2;
                            } else {
                                label.y -= rectangle.height + (margin * 2);
                            }
                            // The measured size and the formatted text are stored on the point
                            // itself, because the paint pass below reads only the point.
                            label.width = rectangle.width;
                            label.height = rectangle.height;
        
                            label.value = value;
                            // A label whose text and original baseY both match the previous placed
                            // label is marked duplicate. It is not painted and does not become
                            // before. before.value is never null here, because it was set from the
                            // formatted text.
                            if (before != null
                                && before.value.equals(label.value)
                                && before.baseY == label.baseY) {
                                label.duplicate = true;
                            } else {
                                if (before != null) {
                                    // If this label's bottom falls below the previous label's top,
                                    // it is moved up to sit just above it. With before.y 100,
                                    // height 14 and label.y 95, 95 + 14 = 109 exceeds 100, so
                                    // label.y becomes 86.
                                    if (label.y + rectangle.height > before.y) {
                                        label.y = before.y - rectangle.height;
                                    }
                                }
                                // A label pushed above 0 is pinned at 0. The labels already placed
                                // in later columns, from slot j onward, are then pushed down in
                                // turn so each non-duplicate starts at or below the previous one's
                                // bottom. That bottom is computed with this label's height. With
                                // height 14, a neighbour at y 5 gains 9 and moves to 14.
                                if (label.y < 0) {
                                    label.y = 0;
                                    DataPoint bottomLabel = label;
                                    for (int k = j; k < num3; k++) {
                                        DataPoint cLabel = labelArray[i][k];
                                        if (cLabel.duplicate == false) {
                                            int space =
                                                (bottomLabel.y + rectangle.height)
                                                    - cLabel.y;
                                            if (space > 0) {
                                                cLabel.y += space;
                                            }
                                            bottomLabel = cLabel;
                                        }
                                    }
                                }
                                before = label;
                            }
                        }
                    }
        
                    //描画
                    for (int i = 0; i < rowCount; i++) {
                        for (int j = num3; j > 0; j--) {
                            DataPoint label = labelArray[i][j - 1];
                            if (label == null) {
                                continue;
                            }
                            // Duplicates marked in the layout pass are skipped. The text is drawn
                            // at y + 2 * margin inside a box whose top is label.y.
                            if (label.duplicate == false) {
                                if (hideBackground == false && label.width > 0) {
                                    g.setColor(backgroundColor);
                                    ShapeDrawer.fillBox(
                                        g,
                                        label.x - (label.width / 2) - margin,
                                        label.y,
                                        label.width + (margin * 2),
                                        label.height + (margin * 2),
                                        bx,
                                        by,
                                        scale);
                                }
                                g.setColor(textColor);
                                TextUtil.drawText(
                                    g,
                                    label.value,
                                    label.x - (label.width / 2),
                                    label.y + (margin * 2),
                                    label.width,
                                    label.height,
                                    bx,
                                    by,
                                    getAlignment(),
                                    scale);
                                g.setColor(outlineColor);
                                ShapeDrawer.drawBox(
                                    g,
                                    label.x - (label.width / 2) - margin,
                                    label.y,
                                    label.width + (margin * 2),
                                    label.height + (margin * 2),
                                    margin,
                                    outlineWidth,
                                    bx,
                                    by,
                                    scale);
                            }
                        }
                    }
                } else {
                    //描画の座標値を調整して描画する
                    String obj, value;
                    // Labels are drawn in the order they were added, with no collision handling.
                    // Otherwise this branch uses the same skip, formatting and lift rules as the
                    // type 4 branch.
                    for (int i = 0; i < this.labelCount; i++) {
                        DataPoint label = labels[i];
                        obj = (mode == 0 ? label.value : label.labelText);
                        if (obj == null
                            || (chart.getElementRenderers()[0].getMode() != 0
                                && !(Double.valueOf(obj).doubleValue() != 0))) {
                            continue;
                        }
                        obj = TextUtil.trim(Double.valueOf(obj));
                        try {
                            chart.setFirstSeries(label.series);
        
                            chart.setSecondIndex(label.subIndex);
                            chart.setFirstIndex(label.index);
                            chart.setThirdIndex(label.group);
                            
                            value = TextFormat.format(
                                TextFormat.formatForItem(
                                    chart, obj, formatKey, "NUMBER"),
                                formatPattern);
                        } catch (Exception ex) {
                            value = obj;
                        }
                        Rectangle rectangle = TextUtil.getTextBounds(g, value);
        
                        if (chart.getElementRenderers()[0].getMode() != 0) {
                            label.y -= (rectangle.height + (margin * 2)) / 2;
                        } else if (Double.valueOf(obj).doubleValue() == 0) {
                            label.y -= rectangle.height + (margin * 2);
                        } else if (position == Defaults.INSIDE) {
                            label.y -= (rectangle.height + (margin * 2)) / 2;
                        } else {
                            // For the outside position with a non-zero secondaryMode, the lift
                            // uses the text width as the vertical extent, and y is kept at least
                            // 1. This matches the width and height swapped in the drawText and
                            // drawBox calls below for chart types 1 and 3.
                            if (secondaryMode != 0) {
                                label.y -= rectangle.width + (margin * 2);
                                if (label.y < 0) {
                                    label.y = 1;
                                }
                            } else {
                                label.y -= rectangle.height + (margin * 2);
                            }
                        }
        
                        if (hideBackground == false && rectangle.width > 0) {
                            g.setColor(backgroundColor);
                            ShapeDrawer.fillBox(
                                g,
                                    label.x - (rectangle.width / 2) - margin,
                                label.y,
                                    rectangle.width + (margin * 2),
                                    rectangle.height + (margin * 2),
                                bx,
                                by,
                                scale);
                        }
                        g.setColor(textColor);
        
                        // For chart types 1 and 3 with a non-zero secondaryMode, drawText gets
                        // secondaryMode and a frame whose width is the text height and whose
                        // height is the text width. It is centered on label.x by half the text
                        // height.
                        if (secondaryMode != 0
                            && (chart.getChartType() == 1
                                || chart.getChartType() == 3)) {
        
                            TextUtil.drawText(
                                g,
                                value,
                                label.x - (rectangle.height / 2),
                                label.y,
                                rectangle.height,
                                rectangle.width,
                                1,
                                0,
                                bx,
                                by,
                                scale,
                                secondaryMode,
                                false,
                                1);
                            g.setColor(outlineColor);
                            ShapeDrawer.drawBox(
                                g,
                                label.x - (rectangle.height / 2) - margin,
                                label.y,
                                rectangle.height + (margin * 2),
                                rectangle.width + (margin * 2),
                                margin,
                                outlineWidth,
                                bx,
                                by,
                                scale);
                        } else {
                            // The usual horizontal case places the text at y + 2 * margin inside
                            // the box, using the configured alignment.
                            TextUtil.drawText(
                                g,
                                value,
                                    label.x - (rectangle.width / 2),
                                label.y + (margin * 2),
                                    rectangle.width,
                                rectangle.height,
                                bx,
                                by,
                                getAlignment(),
                                scale);
                            g.setColor(outlineColor);
                            ShapeDrawer.drawBox(
                                g,
                                    label.x - (rectangle.width / 2) - margin,
                                label.y,
                                    rectangle.width + (margin * 2),
                                    rectangle.height + (margin * 2),
                                margin,
                                outlineWidth,
                                bx,
                                by,
                                scale);
                        }
        
                    }
                }
                // The secondary loop below serves the type 4 branch and the general branch, not
                // type 10. Unlike the other branches, it checks only the legend mode, not the
                // renderer mode.
                if (chart.getLegendMode() == -1) {
                    return;
                }
                for (int i = 0; i < secondaryCount; i++) {
                    DataPoint label = secondaryLabels[i];
                    String value;
                    // Null slots and points without a value are skipped. Every other value must
                    // parse as a number, or NumberFormatException stops the draw.
                    if (label == null || label.value == null) {
                        continue;
                    }
                    String obj = TextUtil.trim(Double.valueOf(label.value));
                    //表示情報の整形
                    try {
                        chart.setFirstSeries(label.series);
                        chart.setFirstIndex(label.index);
                        chart.setThirdIndex(label.group);
                        
                        value = TextFormat.format(
                            TextFormat.formatForItem(
                                chart, obj, formatKey, "NUMBER"),
                            formatPattern);
                    } catch (Exception ex) {
                        value = obj;
                    }

                    //表示文字幅の判定
                    FontMetrics fm = g.getFontMetrics();
                    int width = fm.stringWidth(value);

                    //表示位置の調整
                    int offset;
                    // offset moves the text's y from label.y. It is fontSize for a positive value
                    // and -2 for any other value when the renderer mode is non-zero, half the font
                    // height for INSIDE, and -2 otherwise. With fontSize 12, margin 2 and offset
                    // -2, the text y is label.y - 2, the box top label.y - 16, and the box height
                    // 16.
                    if (chart.getElementRenderers()[0].getMode() != 0) {
                        if (Double.valueOf(label.value).doubleValue() > 0) {
                            offset = fontSize;
                        } else {
                            offset = -2;
                        }
                    } else if (position == Defaults.INSIDE) {
                        offset = fm.getHeight() / 2;
                    } else {
                        offset = -2;
                    }

                    if (hideBackground == false && width > 0) {
                        g.setColor(backgroundColor);
                        ShapeDrawer.fillBox(
                            g,
                            label.x - (width / 2) - margin,
                            label.y + offset - fontSize - margin,
                            width + (margin * 2),
                            fontSize + (margin * 2),
                            bx,
                            by,
                            scale);
                    }
                    g.setColor(textColor);
                    //ここで実際に値を描画する

                    if (secondaryMode != 0
                        && (chart.getChartType() == 1
                            || chart.getChartType() == 3)) {
                        //タテ
                        TextUtil.drawText(
                            g,
                            value,
                            label.x - offset,
                            (label.y - width) < 0 ? 1 : label.y - width + offset,
                            offset * 2,
                            width,
                            1,
                            0,
                            bx,
                            by,
                            scale,
                            secondaryMode,
                            false,
                            1);
                        g.setColor(outlineColor);
                        // The outline uses fontSize instead of offset * 2 for its width, and
                        // subtracts the margin from the same top used for the text.
                        ShapeDrawer.drawBox(
                            g,
                            label.x - (fontSize / 2) - margin,
                            ((label.y - width) < 0 ? 1 : label.y - width + offset)
                                - margin,
                            fontSize + (margin * 2),
                            width + (margin * 2),
                            margin,
                            outlineWidth,
                            bx,
                            by,
                            scale);
                    } else {
                        TextUtil.drawText(
                            g,
                            value,
                            label.x - (width / 2),
                            label.y + offset,
                            bx,
                            by,
                            scale);
                        g.setColor(outlineColor);
                        ShapeDrawer.drawBox(
                            g,
                            label.x - (width / 2) - margin,
                            label.y + offset - fontSize - margin,
                            width + (margin * 2),
                            fontSize + (margin * 2),
                            margin,
                            outlineWidth,
                            bx,
                            by,
                            scale);
                    }
                }
            }
        } else if (angled) {
            //引出線付きで描画する
            Rectangle before = null;
            // reorderLabels sorts labels by side of the pie, so the overlap check below compares
            // each label with its neighbour on the same side.
            DataPoint[] ordered = reorderLabels(labels);
            for (int i = 0; i < this.labelCount; i++) {
                DataPoint label = ordered[i];
                String obj = (mode == 0 ? label.value : label.labelText);
                // Unlike the bar branches, a non-zero renderer mode here skips any value at or
                // below zero, not only zero.
                if (obj == null
                    || (chart.getElementRenderers()[0].getMode() != 0
                        && Double.valueOf(obj) <= 0.0)) {
                    continue;
                }
                obj = TextUtil.trim(Double.valueOf(obj));
                String value;
                //表示情報の整形
                try {
                    chart.setFirstSeries(label.series);
                    chart.setFirstIndex(label.index);
                    chart.setThirdIndex(label.group);

                    value = TextFormat.format(
                        TextFormat.formatForItem(
                            chart, obj, formatKey, "NUMBER"),
                        formatPattern);
                } catch (Exception ex) {
                    value = obj;
                }
                Rectangle rectangle = TextUtil.getTextBounds(g, value);
                ((Graphics2D) g).setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                // The line starts on an ellipse inset by 1/12 of the label box on each side and
                // ends on one grown by 1/12. For a box 120 wide at x 0, the inner rectangle is x
                // 10 and width 100, the outer x -10 and width 140. Each point is the end point of
                // the arc ShapeUtil.createArc builds from the label's start and end angles.
                Point2D innerPoint = ShapeUtil.createArc(
                    new Rectangle2D.Double(
                        label.x + label.width / 12.0,
                        label.y + label.height / 12.0,
                        label.width * 5.0 / 6.0,
                        label.height * 5.0 / 6.0),
                    label.startAngle,
                    label.endAngle,
                    0).getEndPoint();
                int lineStartX = (int) Math.round(innerPoint.getX());
                int lineStartY = (int) Math.round(innerPoint.getY());
                Rectangle2D outer = new Rectangle2D.Double(
                    label.x - label.width / 12.0,
                    label.y - label.height / 12.0,
                    label.width * 7.0 / 6.0,
                    label.height * 7.0 / 6.0);
                Point2D outerPoint = ShapeUtil.createArc(
                    outer, label.startAngle, label.endAngle, 0).getEndPoint();
                int lineEndX = (int) Math.round(outerPoint.getX());
                int lineEndY = (int) Math.round(outerPoint.getY());
                // With a single value label the color follows the group, otherwise the point's
                // index. Either is taken modulo 30, so the colors array must cover index 0 to 29
                // for all labels to find a color.
                if (chart.getValueLabels().length == 1) {
                    g.setColor(new Color(chart.getColors()[label.group % 30]).darker());
                } else {
                    g.setColor(new Color(chart.getColors()[label.index % 30]).darker());
                }
                ShapeDrawer.drawLine(
                    g,
                    lineStartX,
                    lineStartY,
                    lineEndX,
                    lineEndY,
                    lineWidth,
                    leaderLength,
                    bx,
                    by,
                    scale);
                boolean right;
                int textX;
                int textY;
                // A mid angle below 180 puts the label on the right, starting at the outer
                // ellipse's right edge. Any other angle starts from its left edge. Both sides use
                // the leader end's y.
                if (label.startAngle + (label.endAngle - label.startAngle) / 2.0 < 180.0) {
                    //右の場合
                    right = true;
                    textX = (int) (outer.getX() + outer.getWidth());
                    textY = lineEndY;
                } else {
                    //左の場合
                    right = false;
                    textX = (int) outer.getX();
                    textY = lineEndY;
                }
                ((Graphics2D) g).setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
                double midAngle = label.startAngle + (label.endAngle - label.startAngle) / 2.0;
                boolean clamped = false;
                // A mid angle of exactly 180 centers the text on textX. Angles above 180 up to 360
                // right-align it, so the text ends at the outer ellipse's left edge.
                if (midAngle == 180.0) {
                    textX -= rectangle.width / 2;
                } else if (midAngle > 180.0 && midAngle <= 360.0) {
                    textX -= rectangle.width;
                }
                int top = textY - rectangle.height / 2;
                //領域からはみ出す場合は端に寄せる
                if (textX < 0) {
                    textX = margin;
                    clamped = true;
                } else if (textX + rectangle.width > chart.getBoxWidth()) {
                    textX = chart.getBoxWidth() - rectangle.width - margin;
                    clamped = true;
                }
                rectangle.x = textX;
                rectangle.y = top;
                //前のラベルと重なる場合は下にずらす
                if (i != 0 && before != null) {
                    boolean overlap = false;
                    if ((rectangle.x == before.x
                        || !right && rectangle.x + rectangle.width == before.x + before.width
                        || clamped)
                        && (rectangle.y >= before.y && rectangle.y < before.y + before.height
                            || rectangle.y + rectangle.height >= before.y
                                && rectangle.y + rectangle.height <= before.y + before.height)) {
                        overlap = true;
                        top = before.y + before.height;
                        if (outlineWidth != 0) {
                            top += margin * 2;
                        }
                        rectangle.y = top;
                    }
                    if (overlap) {
                        // On a collision before grows to the union, so the next label is tested
                        // against the whole stacked block rather than the last label alone.
                        before = before.union(rectangle);
                    } else {
                        before = rectangle;
                    }
                } else {
                    before = rectangle;
                }
                // A second segment joins the leader end to a point 2 px short of the text's near
                // edge, at the text's vertical middle. It is drawn only when there is more than a
                // 2 px gap to bridge.
                if (right) {
                    if (lineEndX < textX - 2) {
                        ShapeDrawer.drawLine(
                            g,
                            lineEndX,
                            lineEndY,
                            textX - 2,
                            top + rectangle.height / 2,
                            lineWidth,
                            leaderLength,
                            bx,
                            by,
                            scale);
                    }
                } else if (lineEndX > textX + rectangle.width + 2) {
                    ShapeDrawer.drawLine(
                        g,
                        lineEndX,
                        lineEndY,
                        textX + rectangle.width + 2,
                        top + rectangle.height / 2,
                        lineWidth,
                        leaderLength,
                        bx,
                        by,
                        scale);
                }
                // filled records whether a background was painted. The text is shifted down 2 *
                // margin only in that case.
                boolean filled = false;
                if (hideBackground == false && rectangle.width > 0) {
                    g.setColor(backgroundColor);
                    ShapeDrawer.fillBox(
                        g,
                        textX - margin,
                        top,
                        rectangle.width + (margin * 2),
                        rectangle.height + (margin * 2),
                        bx,
                        by,
                        scale);
                    filled = true;
                }
                g.setColor(textColor);
                TextUtil.drawText(
                    g,
                    value,
                    textX,
                    top + (filled ? 2 * margin : 0),
                    rectangle.width,
                    rectangle.height,
                    bx,
                    by,
                    getAlignment(),
                    scale);
                // The outline is drawn only for text of non-zero width, so empty values leave no
                // frame.
                if (rectangle.width > 0) {
                    g.setColor(outlineColor);
                    ShapeDrawer.drawBox(
                        g,
                        textX - margin,
                        top,
                        rectangle.width + (margin * 2),
                        rectangle.height + (margin * 2),
                        margin,
                        outlineWidth,
                        bx,
                        by,
                        scale);
                }
            }
        } else {
            // Without leader lines, each label is anchored on an ellipse inset by 1/8 of its box,
            // 3/4 of its size. For a box 160 wide at x 0, that is x 20 and width 120. The text is
            // centered horizontally on the anchor and kept inside the chart box, and the box's top
            // edge sits at the anchor's y.
            for (int i = 0; i < this.labelCount; i++) {
                DataPoint label = labels[i];
                String obj = (mode == 0 ? label.value : label.labelText);
                if (obj == null
                    || (chart.getElementRenderers()[0].getMode() != 0
                        && Double.valueOf(obj) <= 0.0)) {
                    continue;
                }
                obj = TextUtil.trim(Double.valueOf(obj));
                String value;
                //表示情報の整形
                try {
                    chart.setFirstSeries(label.series);
                    chart.setFirstIndex(label.index);
                    chart.setThirdIndex(label.group);

                    value = TextFormat.format(
                        TextFormat.formatForItem(
                            chart, obj, formatKey, "NUMBER"),
                        formatPattern);
                } catch (Exception ex) {
                    value = obj;
                }
                Rectangle rectangle = TextUtil.getTextBounds(g, value);
                Point2D endPoint = ShapeUtil.createArc(
                    new Rectangle2D.Double(
                        label.x + label.width / 8.0,
                        label.y + label.height / 8.0,
                        label.width * 3.0 / 4.0,
                        label.height * 3.0 / 4.0),
                    label.startAngle,
                    label.endAngle,
                    0).getEndPoint();
                int pointX = (int) Math.round(endPoint.getX());
                int pointY = (int) Math.round(endPoint.getY());
                int textX = pointX - rectangle.width / 2;
                if (textX < 0) {
                    textX = margin;
                } else if (textX + rectangle.width > chart.getBoxWidth()) {
                    textX = chart.getBoxWidth() - rectangle.width - margin;
                }
                if (hideBackground == false && rectangle.width > 0) {
                    g.setColor(backgroundColor);
                    ShapeDrawer.fillBox(
                        g,
                        textX - margin,
                        pointY,
                        rectangle.width + (margin * 2),
                        rectangle.height + (margin * 2),
                        bx,
                        by,
                        scale);
                }
                g.setColor(textColor);
                TextUtil.drawText(
                    g,
                    value,
                    textX,
                    pointY + 2 * margin,
                    rectangle.width,
                    rectangle.height,
                    bx,
                    by,
                    getAlignment(),
                    scale);
                g.setColor(outlineColor);
                ShapeDrawer.drawBox(
                    g,
                    textX - margin,
                    pointY,
                    rectangle.width + (margin * 2),
                    rectangle.height + (margin * 2),
                    margin,
                    outlineWidth,
                    bx,
                    by,
                    scale);
            }
        }
    }

    /**
     * 
     *   ラベルを計算します。
     * @param labels ラベル
     * @return ラベル
     */
    private DataPoint[] reorderLabels(DataPoint[] labels) {
        // The result has the same length as the input. Slots no label maps to stay null.
        DataPoint[] newLabels = new DataPoint[labels.length];
        int num3 = chart.getValueLabels().length;
        // shift counts left-side labels within the current group, starting at 1 for each new
        // group.
        int shift = 1;
        for (int i = 0; i < labels.length; i++) {
            DataPoint label = labels[i];
            if (label == null) {
                continue;
            }
            // A group change is detected by comparing with the previous input element, so each
            // group's labels must be adjacent in the input.
            if (i != 0 && labels[i - 1].group != label.group) {
                shift = 1;
            }
            double temp = label.startAngle + ((label.endAngle - label.startAngle) / 2);
            // Right-side labels go to group * num3 + index. Left-side labels fill the group's
            // block from its end backwards, which reverses their order. With num3 4 in group 1,
            // right labels with index 0 and 1 land in slots 4 and 5, and two left labels land in 7
            // then 6.
            if (temp < 180) {
                //右の場合
                int index =
                    label.group * num3
                        + label.index;
                newLabels[index] = label;
            } else {
                //左の場合
                int index =
                    (label.group + 1)
                        * num3
                        - shift;
                newLabels[index] = label;
                shift++;
            }
        }
        return newLabels;
    }

    /**
     * クローンを作成します。
     * @return クローンオブジェクト
     * @see java.lang.Object#clone()
     */
    @Override
    public final Object clone() {
        // Object.clone makes a shallow copy, so the clone shares the label arrays, their points
        // and the chart with this instance.
        DataSet clone = null;
        try {
            clone = (DataSet) super.clone();
        } catch (CloneNotSupportedException ex) {
            // Object.clone throws this only for classes that do not implement Cloneable. If it did
            // happen, null would be returned after logging.
            ReportLogger.error("DataLabel : " + ex.getMessage());
        }
        return clone;
    }

    /**
     * グラフを設定します。
     * @param chart チャート
     */
    public final void setChart(ChartItem chart) {
        // Only the reference is replaced. Labels already added keep their coordinates, which draw
        // then reads against the new chart's bounds.
        this.chart = chart;
    }

    /**
     * データラベルが等しいかどうか判定します。
     * @param label データラベル
     * @return データラベルが等しいかどうか
     */
    public final boolean equals(DataSet label) {
        // This overload takes a DataSet, not Object, so it does not override Object.equals.
        // Collections and other code calling equals(Object) never use it. Settings are compared
        // field by field and the first difference returns false. Label arrays, counts and the
        // chart are not compared.
        if (mode != label.getMode()) {
            return false;
        }
        if (enabled != label.isEnabled()) {
            return false;
        }
        // Strings and colors compare by value. A null field on this side throws
        // NullPointerException, while a null on the other side only yields false.
        if (!fontName.equals(label.getFontName())) {
            return false;
        }
        if (fontStyle != label.getFontStyle()) {
            return false;
        }
        if (fontSize != label.getFontSize()) {
            return false;
        }
        if (!textColor.equals(label.getTextColor())) {
            return false;
        }
        if (margin != label.getMargin()) {
            return false;
        }
        if (!outlineColor.equals(label.getOutlineColor())) {
            return false;
        }
        if (outlineWidth != label.getOutlineWidth()) {
            return false;
        }
        if (!backgroundColor.equals(label.getBackgroundColor())) {
            return false;
        }

        if (!formatPattern.equals(label.getFormatPattern())) {
            return false;
        }
        if (!formatKey.equals(label.getFormatKey())) {
            return false;
        }
        if (angled != label.isAngled()) {
            return false;
        }
        if (lineWidth != label.getLineWidth()) {
            return false;
        }
        if (!lineColor.equals(label.getLineColor())) {
            return false;
        }
        if (leaderLength != label.getLeaderLength()) {
            return false;
        }
        if (position != label.getPosition()) {
            return false;
        }
        if (secondaryMode != label.getSecondaryMode()) {
            return false;
        }

        // Reached only when every compared setting matched, so two sets holding different label
        // data still compare equal.
        return true;
    }
}
