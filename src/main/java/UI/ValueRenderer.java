package UI;

import chart3.ChartItem;
import java.awt.Graphics;

/**
 * Chart type 15: the exponential density for the scale value (its mean), sampled over the x
 * axis in about 100 steps. The text is the report expression that ChartItem evaluates into
 * value.
 */
public class ValueRenderer extends Graph {

    /**
     * draw reads only the evaluated value, never this text.
     */
    String valueText;
    double value;

    public ValueRenderer(int type, int mode, int marginX, int marginY, int lineWidth, int lineStyle,
                         int pointSize, int defaultColor, int pointStyle, boolean valueMode,
                         boolean showGrid, boolean stacked, ChartItem data) {
        super(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor,
              pointStyle, valueMode, showGrid, stacked, data);
    }

    public final void setValueText(String text) { this.valueText = text; }
    public final String getValueText() { return this.valueText; }
    public final void setValue(double value) { this.value = value; }

    @Override
    public final void draw(Graphics g, int offsetX, int offsetY, double zoom) {
        // Kind 3 of LinearScale.evaluate, with the mean as the first parameter and 0 passed as the
        // second.
        RangeRenderer.drawCurve(this, g, 3, value, 0, offsetX, offsetY, zoom);
    }
}
