/*
 * Maps a numeric chart type to the Graph subclass that draws it, and builds that class with the
 * thirteen arguments passed through unchanged, the type included. Some classes serve two types (1
 * and 3, 4 and 21, 6 and 16, 19 and 20), and any number without a case gets the base Graph, so
 * create never returns null.
 */
package UI;

import chart3.ChartItem;

/**
 * Picks the renderer of a chart type, for the form loader and the URF chart reader: every
 * renderer takes Graph's short constructor.
 */
public class GraphFactory {

    /**
     * The arguments are neither checked nor adjusted here; each goes in the same order to the
     * chosen constructor, so a new renderer needs only that constructor signature and a case in
     * this switch.
     */
    public static Graph create(int type, int mode, int marginX, int marginY, int lineWidth, int lineStyle,
                               int pointSize, int defaultColor, int pointStyle, boolean valueMode,
                               boolean showGrid, boolean stacked, ChartItem data) {
        switch (type) {
        // Types 1 and 3 share BarChartPainter; because the type is forwarded, the painter still
        // receives the number it was created for.
        case 1:
        case 3:
            return new BarChartPainter(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        case 2:
            return new BarChartRenderer(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        case 4:
        case 21:
            return new LineChartRenderer(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        // Types 6 and 16 both map to PieChartRenderer, so anything that tells them apart has to
        // read the forwarded type.
        case 6:
        case 16:
            return new PieChartRenderer(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        case 7:
            return new LineGraph(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        case 10:
            return new GroupRenderer(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        case 11:
            return new FunctionChart(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        case 12:
            return new FunctionPlotRenderer(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        case 13:
            return new RangeRenderer(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        case 14:
            return new LineRenderer(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        case 15:
            return new ValueRenderer(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        case 18:
            return new Scale(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        case 19:
        case 20:
            return new BubbleChart(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        // Negative and unknown numbers land here as well, without an exception.
        default:
            // types 5, 8, 9, 17 and 22 have no renderer in the program
            return new Graph(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor, pointStyle, valueMode, showGrid, stacked, data);
        }
    }
}
