/*
 * Holds one chart's box geometry, style settings, colour table and a set of collaborating
 * renderers, and turns raw report rows into the label and cell arrays those renderers read.
 * Callers first call setRenderers, because loadRows, computeLayout, draw and clone all use
 * elementRenderers[0] and the other renderers. loadRows, or one of the preset loaders when no rows
 * exist, fills labels, valueLabels, rowKeys and cellData. The path it takes depends on chartType.
 * For some types it first reads numeric parameters through the viewer's report form and pushes
 * them into the first renderer. draw then scales the box by the zoom factor and lets computeLayout
 * derive the plot rectangle. It paints the renderers in a type-dependent order. When no data is
 * present, it draws only the frame and axes from sample rows and then empties the arrays again.
 */
package chart3;

import UI.FunctionPlotRenderer;
import UI.GroupRenderer;
import UI.Graph;
import UI.LineRenderer;
import UI.FunctionChart;
import UI.RangeRenderer;
import UI.Scale;
import UI.ValueRenderer;

import chartutil.DataLoader;
import render.LinearScale;
import render.ShapeDrawer;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

import numeric.Rounding;

import report.layout.ReportPage;
import report.section.ReportTreeNode;
import report.text.ShapeRenderer;
import report.text.ShapeUtil;

/**
 * The data arrays and renderer objects are held by reference. Callers that keep a reference to an
 * array passed to setData, or returned by a getter, see and cause the same changes as this item.
 */
public class ChartItem implements Cloneable {

   private int x;
   private int y;
   private int boxWidth;
   private int boxHeight;
   private int labelMode;
   private int chartType;
   private int legendMode;
   private int initialIndex;
   private boolean showLabels;
   private boolean visible = true;
   private int labelHeight;
   private Color backgroundColor;
   private int maxLength;
   /**
    * Fixed at 30 entries. The constructor copies the caller's values into this array, and unused
    * slots stay 0.
    */
   private int colors[] = new int[30];
   private Color borderColor;
   private int rightMargin;
   private boolean hidden;
   private boolean showGrid;
   private boolean showValues;
   private String titleText;
   private String unitText;
   private boolean flag;
   private boolean firstSeries;
   private int firstIndex;
   private int secondIndex;
   private int thirdIndex;
   private String[] labels;
   private String[] valueLabels;
   private String[] rowKeys;
   /**
    * For chartType 10, loadRows allocates this as [1][1][rowCount]. For the other types its shape
    * is whatever the DataLoader returns.
    */
   private String[][][] cellData;
   private String[][][] extraData;
   private Legend labelRenderer;
   private ChartTitle bodyRenderer;
   private DataSet titleRenderer;
   private Geometry gridRenderer;
   private CategoryLabel markRenderer;
   private AxisList axisRenderer;
   /**
    * Index 0 must be non-null whenever loading, layout, drawing or cloning runs, because those
    * paths use it without a check. Entries from index 1 up may be null and are skipped.
    */
   private Graph elementRenderers[];
   private HLineList legendRenderer;
   private SeriesList extraRenderer;
   private Rectangle titleBounds;
   private Rectangle plotBounds;
   private Rectangle bounds;
   /**
    * Both transient flags are left out of Java serialization and come back false after
    * deserialization. showExtra also chooses between preset sets and widens which chart types draw
    * labels.
    */
   private transient boolean showExtra = false;
   private transient boolean initialized = false;
   /**
    * Starts equal to initialIndex. draw lowers it to the last value-label index when initialIndex
    * is out of range. Nothing here raises it back.
    */
   private int currentIndex;
   private LabelList model;
   /**
    * The constructor fills this with the same values as colors. setColorsBackup later overwrites
    * only its first 15 slots.
    */
   private int colorsBackup[] = new int[30];
   private String caption;
   private int columnWidth;
   private int rowHeight;
   private Color fillColor;
   private Color strokeColor;
   /**
    * Set from the constructor's labelMode argument, so getTotalSize and getLabelMode return the
    * same number.
    */
   private int totalSize;
   /**
    * Recomputed on every draw from the zoomed box plus the page offsets. Both the border and the
    * final ShapeDrawer call use it.
    */
   private Rectangle chartBounds;
   /**
    * startIndex and endIndex are passed to the DataLoader as the row window by the generic, 4/21,
    * sized and header load paths. The typed paths for 7, 10 to 15, 18, 19 and 20 ignore them.
    */
   private int startIndex = 0;
   private int endIndex = 0;
   private boolean enabled;
   /**
    * Supplies reportForm when loadRows resolves parameter text for chart types 11 to 15 and 18. If
    * it is null, the resulting exception is caught inside those try blocks and the built-in
    * defaults are kept.
    */
   private UbiViewer viewer = null;
   private ReportPage handler;
   
   /**
    * Copies every argument into its field. initialIndex and currentIndex both start at index, and
    * totalSize takes labelMode. A fresh empty LabelList becomes the model, and colors and
    * colorsBackup each receive the caller's colours.
    */
   public ChartItem(int x, int y, int width, int height, int labelMode, int chartType, int legendMode, int index, boolean show, boolean visible, int labelH, Color bgColor, int length, int[] colors, Color c, boolean hidden, boolean grid, int margin, boolean values, String titleText, String unitText, boolean flag, String caption, int columnWidth, int rowHeight, 
Color fillColor, Color strokeColor, int startRow, int endRow, boolean enabled) {
      this.x = x;
      this.y = y;
      this.boxWidth = width;
      this.boxHeight = height;
      this.labelMode = labelMode;
      this.chartType = chartType;
      this.legendMode = legendMode;
      this.initialIndex = index;
      this.currentIndex = index;
      this.showLabels = show;
      this.visible = visible;
      this.labelHeight = labelH;
      this.backgroundColor = bgColor;
      this.maxLength = length;

      // The colors argument may hold at most 30 values, the fixed length of this.colors; a longer array
      // throws.
      for(int i = 0; i < colors.length; ++i) {
         this.colors[i] = colors[i];
      }

      this.borderColor = c;
      this.hidden = hidden;
      this.showGrid = grid;
      this.showValues = values;
      this.rightMargin = margin;
      this.titleText = titleText;
      this.unitText = unitText;
      this.flag = flag;
      this.model = new LabelList();

      // The backup is a separate array filled with the same colours, so changes to colors do not
      // reach it.
      for(int i = 0; i < colors.length; ++i) {
         this.colorsBackup[i] = colors[i];
      }

      this.caption = caption;
      this.columnWidth = columnWidth;
      this.rowHeight = rowHeight;
      this.fillColor = fillColor;
      this.strokeColor = strokeColor;
      this.totalSize = labelMode;
      this.startIndex = startRow;
      this.endIndex = endRow;
      this.enabled = enabled;
   }

   /**
    * Must run before loadRows, computeLayout, draw or clone, because those dereference these
    * renderers. legendRenderer and extraRenderer are the only ones clone checks for null. draw
    * still calls them for its listed chart types, so they need values there.
    */
   public final void setRenderers(Graph[] elementRenderers, AxisList axisRenderer, ChartTitle bodyRenderer, DataSet titleRenderer, CategoryLabel markRenderer, Geometry gridRenderer, Legend labelRenderer, HLineList legendRenderer, SeriesList extraRenderer) {
      this.elementRenderers = elementRenderers;
      this.axisRenderer = axisRenderer;
      this.bodyRenderer = bodyRenderer;
      this.titleRenderer = titleRenderer;
      this.markRenderer = markRenderer;
      this.gridRenderer = gridRenderer;
      this.labelRenderer = labelRenderer;
      this.legendRenderer = legendRenderer;
      this.extraRenderer = extraRenderer;
   }

   public final void setViewer(UbiViewer viewer) {
      this.viewer = viewer;
   }

   public final UbiViewer getViewer() {
      return this.viewer;
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   public final int getBoxWidth() {
      return this.boxWidth;
   }

   public final int getBoxHeight() {
      return this.boxHeight;
   }

   public final int getTotalSize() {
      return this.totalSize;
   }

   public final int getLabelMode() {
      return this.labelMode;
   }

   /**
    * draw also rewrites this flag while painting in reversed order. A value set here holds only
    * until the next draw that takes that path.
    */
   public final void setFirstSeries(boolean f) {
      this.firstSeries = f;
   }

   public final void setFirstIndex(int index) {
      this.firstIndex = index;
   }

   public final void setSecondIndex(int index) {
      this.secondIndex = index;
   }

   public final void setThirdIndex(int index) {
      this.thirdIndex = index;
   }

   public final boolean isFlag() {
      return this.flag;
   }

   public final int getSecondIndex() {
      return this.secondIndex;
   }

   public final int getFirstIndex() {
      return this.firstIndex;
   }

   public final int getThirdIndex() {
      return this.thirdIndex;
   }

   public final String getTitleText() {
      return this.titleText;
   }

   public final String getUnitText() {
      return this.unitText;
   }

   public final String getCaption() {
      return this.caption;
   }

   public final int getColumnWidth() {
      return this.columnWidth;
   }

   public final int getRowHeight() {
      return this.rowHeight;
   }

   public final Color getFillColor() {
      return this.fillColor;
   }

   public final Color getStrokeColor() {
      return this.strokeColor;
   }

   public final int getStartIndex() {
      return this.startIndex;
   }

   public final int getEndIndex() {
      return this.endIndex;
   }

   public final int getChartType() {
      return this.chartType;
   }

   public final int getLegendMode() {
      return this.legendMode;
   }

   public final int getCurrentIndex() {
      return this.currentIndex;
   }

   public final int getInitialIndex() {
      return this.initialIndex;
   }

   public final boolean isShowLabels() {
      return this.showLabels;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   public final int getLabelHeight() {
      return this.labelHeight;
   }

   public final Color getBackgroundColor() {
      return this.backgroundColor;
   }

   public final int getMaxLength() {
      return this.maxLength;
   }

   /**
    * Returns the live 30-entry array, not a copy, so writes through it change this item's colours
    * directly.
    */
   public final int[] getColors() {
      return this.colors;
   }

   public final Color getBorderColor() {
      return this.borderColor;
   }

   public final boolean isHidden() {
      return this.hidden;
   }

   public final boolean isShowGrid() {
      return this.showGrid;
   }

   public final int getRightMargin() {
      return this.rightMargin;
   }

   public final boolean isShowValues() {
      return this.showValues;
   }

   public final LabelList getModel() {
      return this.model;
   }

   public final void setModel(LabelList model) {
      this.model = model;
   }

   /**
    * Returns the live backup array. Changing it also changes what clone copies and what a later
    * restore would see.
    */
   public final int[] getColorsBackup() {
      return this.colorsBackup;
   }

   /**
    * Copies only entries 0 to 14 from backup, so the argument needs at least 15 elements. Slots 15
    * to 29 keep their earlier values.
    */
   public final void setColorsBackup(int[] backup) {
      for(int i = 0; i < 15; ++i) {
         this.colorsBackup[i] = backup[i];
      }

   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final Legend getLabelRenderer() {
      return this.labelRenderer;
   }

   public final ChartTitle getBodyRenderer() {
      return this.bodyRenderer;
   }

   public final Geometry getGridRenderer() {
      return this.gridRenderer;
   }

   public final DataSet getTitleRenderer() {
      return this.titleRenderer;
   }

   public final CategoryLabel getMarkRenderer() {
      return this.markRenderer;
   }

   public final AxisList getAxisRenderer() {
      return this.axisRenderer;
   }

   public final Graph[] getElementRenderers() {
      return this.elementRenderers;
   }

   public final Rectangle getTitleBounds() {
      return this.titleBounds;
   }

   public final Rectangle getPlotBounds() {
      return this.plotBounds;
   }

   public final Rectangle getBounds() {
      return this.bounds;
   }

   public final HLineList getLegendRenderer() {
      return this.legendRenderer;
   }

   public final SeriesList getExtraRenderer() {
      return this.extraRenderer;
   }

   /**
    * Replaces the four data arrays by reference without copying. extraData is left as it was.
    */
   public final void setData(String[] labels, String[] valueLabels, String[] rowKeys, String[][][] cellData) {
      this.labels = labels;
      this.valueLabels = valueLabels;
      this.rowKeys = rowKeys;
      this.cellData = cellData;
   }

   public final String[] getLabels() {
      return this.labels;
   }

   public final String[] getValueLabels() {
      return this.valueLabels;
   }

   public final String[] getRowKeys() {
      return this.rowKeys;
   }

   public final String[][][] getCellData() {
      return this.cellData;
   }

   public final String[][][] getExtraData() {
      return this.extraData;
   }

   /**
    * Falls back to an empty string when labels is null or the index is outside 0 to length-1. For
    * example, index 5 with three labels returns "".
    */
   public final String getLabelAt(int index) {
      return this.labels != null && index >= 0 && index < this.labels.length ? this.labels[index] : "";
   }

   /**
    * Dispatches on chartType to pick a loader and fill the data arrays. Every row in data is
    * expected to be a String[]. Each branch overwrites labels and cellData. Most also overwrite
    * valueLabels and rowKeys, and only the 19/20 path sets extraData. Types 11 to 15 and 18 also
    * store parameter values into elementRenderers[0] before loading.
    */
   public final void loadRows(Vector data) {
      if (this.chartType == 10) {
         // The arrays are sized from the row count: three rows give labels of length 3 and
         // cellData of shape [1][1][3]. LinearScale.load then fills them using the group count of
         // the GroupRenderer.
         int dataSize = data.size();
         this.labels = new String[dataSize];
         this.cellData = new String[1][1][dataSize];
         // Single-slot arrays with null contents, so code that takes valueLabels.length sees one
         // series.
         this.valueLabels = new String[1];
         this.rowKeys = new String[1];
         int groupCount = ((GroupRenderer)this.elementRenderers[0]).getGroupCount();
         LinearScale.load(data, 1, groupCount, this.labels, this.cellData);
      } else if (this.chartType == 11) {
         this.valueLabels = new String[1];
         this.rowKeys = new String[1];
         // These are the fallback parameter values that stay in effect when the rows match the
         // sample check or resolving the report text throws.
         double v = 6.30634D;
         double w = 937.336D;
         double y = 874.194D;
         double z = 171.501D;
         FunctionChart nr = (FunctionChart)this.elementRenderers[0];
         // the parameters are only read from the report when the rows are not the built-in sample
         boolean isDefault = data.size() == 15 && ((String[]) data.elementAt(0))[0].equals("807") && ((String[]) data.elementAt(14))[0].equals("1050");
         if (!isDefault) {
            try {
               // TextFormat receives the default text and the renderer's stored text and returns a
               // string that Double.valueOf parses. If the first parse succeeds and the second
               // throws, v keeps the new value and w keeps its default.
               v = Double.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "6.30634", nr.getXLabel(), "String"));
               w = Double.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "937.336", nr.getYLabel(), "String"));
            } catch (Exception e) {
               // Any failure, including a null viewer or non-numeric text, is reported only on
               // standard output, and loading continues with the defaults.
               System.out.println("형상모수, 척도모수 변경 시 에러");
            }

            // The second pair is resolved in its own try block, so a failure in the first pair
            // does not stop y and z from being read.
            try {
               y = Double.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "874.194", nr.getTitle3(), "String"));
               z = Double.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "171.501", nr.getSubtitle(), "String"));
            } catch (Exception e) {
               System.out.println("평균, 표준편차 변경 시 에러");
            }
         }

         // The four values reach the FunctionChart whether or not they were resolved. For the
         // sample rows they are exactly the literals above.
         nr.setCoefA(v);
         nr.setCoefB(w);
         nr.setAltCoefA(y);
         nr.setAltCoefB(z);
         DataLoader loader = new DataLoader();
         // Every typed branch for 11 to 15 loads with 1 and 1 instead of the startIndex/endIndex
         // window, so these types ignore the configured row range.
         loader.load(data, 1, 1);
         this.labels = loader.getLabels();
         this.cellData = loader.getCellData();
      } else if (this.chartType == 12) {
         this.valueLabels = new String[1];
         this.rowKeys = new String[1];
         double v = 6.30634D;
         double w = 937.336D;
         FunctionPlotRenderer rendereData = (FunctionPlotRenderer)this.elementRenderers[0];
         // Uses the same 15-row check as type 11. The renderer's getSetColor and getWidth supply
         // the text resolved into the two values.
         boolean isDefault = data.size() == 15 && ((String[]) data.elementAt(0))[0].equals("807") && ((String[]) data.elementAt(14))[0].equals("1050");
         if (!isDefault) {
            try {
               v = Double.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "6.30634", rendereData.getSetColor(), "String"));
               w = Double.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "937.336", rendereData.getWidth(), "String"));
            } catch (Exception e) {
               System.out.println("형상모수, 척도모수 변경 시 에러");
            }
         }

         // Both values are applied even when resolving failed, in which case they are the defaults
         // 6.30634 and 937.336.
         rendereData.setYMin(v);
         rendereData.setYMax(w);
         DataLoader loader = new DataLoader();
         loader.load(data, 1, 1);
         this.labels = loader.getLabels();
         this.cellData = loader.getCellData();
      } else if (this.chartType == 13) {
         this.valueLabels = new String[1];
         this.rowKeys = new String[1];
         double v = 6.30634D;
         double w = 937.336D;
         RangeRenderer renderData = (RangeRenderer)this.elementRenderers[0];
         // Same sample check as types 11 and 12, here driving the RangeRenderer's min and max
         // text.
         boolean isDefault = data.size() == 15 && ((String[]) data.elementAt(0))[0].equals("807") && ((String[]) data.elementAt(14))[0].equals("1050");
         if (!isDefault) {
            try {
               v = Double.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "6.30634", renderData.getMinText(), "String"));
               w = Double.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "937.336", renderData.getMaxText(), "String"));
            } catch (Exception e) {
               System.out.println("형상모수, 척도모수 변경 시 에러");
            }
         }

         renderData.setMin(v);
         renderData.setMax(w);
         DataLoader loader = new DataLoader();
         loader.load(data, 1, 1);
         this.labels = loader.getLabels();
         this.cellData = loader.getCellData();
      } else if (this.chartType == 14) {
         this.valueLabels = new String[1];
         this.rowKeys = new String[1];
         double v = 5377.2692D;
         double w = 13462.7D;
         LineRenderer renderData = (LineRenderer)this.elementRenderers[0];
         // The sample check for this type needs 11 rows whose first column runs from "11875" to
         // "18875", which is the row set loadPresetF builds.
         boolean isDefault = data.size() == 11 && ((String[]) data.elementAt(0))[0].equals("11875") && ((String[]) data.elementAt(10))[0].equals("18875");
         if (!isDefault) {
            try {
               v = Double.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "5377.2692", renderData.getTitle2(), "String"));
               w = Double.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "13462.7", renderData.getSubtitle(), "String"));
            } catch (Exception e) {
               System.out.println("척도모수,특성수명 변경 시 에러");
            }
         }

         renderData.setMinY(v);
         renderData.setMaxY(w);
         DataLoader loader = new DataLoader();
         loader.load(data, 1, 1);
         this.labels = loader.getLabels();
         this.cellData = loader.getCellData();
      } else if (this.chartType == 15) {
         this.valueLabels = new String[1];
         this.rowKeys = new String[1];
         double v = 7076.34D;
         ValueRenderer renderData = (ValueRenderer)this.elementRenderers[0];
         // This check needs 30 rows with first cells "807" and "1050" at positions 0 and 29. Any
         // other vector has its value resolved from the renderer's text.
         boolean isDefault = data.size() == 30 && ((String[]) data.elementAt(0))[0].equals("807") && ((String[]) data.elementAt(29))[0].equals("1050");
         if (!isDefault) {
            try {
               v = Double.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "7076.34", renderData.getValueText(), "String"));
            } catch (Exception e) {
               System.out.println("척도모수 변경 시 에러");
            }
         }

         renderData.setValue(v);
         DataLoader loader = new DataLoader();
         loader.load(data, 1, 1);
         this.labels = loader.getLabels();
         this.cellData = loader.getCellData();
      } else if (this.chartType == 7) {
         DataLoader loader = new DataLoader();
         // loadPoints also supplies valueLabels and rowKeys, so this branch, unlike the typed
         // branches above, replaces all four arrays.
         loader.loadPoints(data);
         this.labels = loader.getLabels();
         this.valueLabels = loader.getValueLabels();
         this.cellData = loader.getCellData();
         this.rowKeys = loader.getRowKeys();
      } else if (this.chartType != 19 && this.chartType != 20) {
         // From here, types 4 and 21 go to the else branch further down. Type 18 and all remaining
         // types fall into the inner if.
         if (this.chartType != 4 && this.chartType != 21) {
            if (this.chartType == 18) {
               DataLoader loader = new DataLoader();
               loader.loadPoints(data);
               Scale renderData = (Scale)this.elementRenderers[0];
               boolean autoScale = true;
               int divisions = 10;

               try {
                  // autoScale is parsed with Boolean.valueOf, so any resolved text other than
                  // "true", ignoring case, gives false. divisions goes through Integer.valueOf and
                  // throws on non-integer text, which leaves divisions at 10.
                  autoScale = Boolean.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "true", String.valueOf(renderData.isAutoScale()), "boolean"));
                  divisions = Integer.valueOf(TextFormat.formatWithOwner(this.viewer.reportForm, this, "10", String.valueOf(renderData.getDivisions()), "String"));
               } catch (Exception e) {
                  System.out.println("Contour Chart Error");
               }

               renderData.setAutoScale(autoScale);
               renderData.setDivisions(divisions);
               // This call replaces the autoScale value set two lines earlier with the renderer's
               // isFixed result. The final autoScale therefore follows isFixed, not the resolved
               // text.
               renderData.setAutoScale(renderData.isFixed());
               this.labels = loader.getLabels();
               this.valueLabels = loader.getValueLabels();
               this.cellData = loader.getCellData();
               this.rowKeys = loader.getRowKeys();
            } else {
               DataLoader loader = new DataLoader();
               // The generic path honours the startIndex/endIndex window and passes the first
               // renderer's background colour to the loader.
               loader.load(data, this.startIndex, this.endIndex, this.elementRenderers[0].getBackgroundColor());
               this.labels = loader.getLabels();
               this.valueLabels = loader.getValueLabels();
               this.cellData = loader.getCellData();
               this.rowKeys = loader.getRowKeys();
            }
         } else {
            DataLoader loader = new DataLoader();
            // For types 4 and 21, usesPlainLayout is false only when the first renderer hides its
            // axis and legendMode is -1. In that case loadSized is used without the colour
            // argument.
            if (!this.usesPlainLayout()) {
               loader.loadSized(data, this.startIndex, this.endIndex);
            } else {
               loader.load(data, this.startIndex, this.endIndex, this.elementRenderers[0].getBackgroundColor());
            }

            this.labels = loader.getLabels();
            this.valueLabels = loader.getValueLabels();
            this.cellData = loader.getCellData();
            this.rowKeys = loader.getRowKeys();
         }
      } else {
         DataLoader loader = new DataLoader();
         // Types 19 and 20 use the full vector with no row window. They are the only path that
         // also fills extraData.
         loader.load(data);
         this.labels = loader.getLabels();
         this.valueLabels = loader.getValueLabels();
         this.cellData = loader.getCellData();
         this.rowKeys = loader.getRowKeys();
         this.extraData = loader.getExtraData();
      }

   }

   /**
    * Bypasses the chartType dispatch and always loads through loadSized with the row window and
    * the first renderer's background colour. elementRenderers[0] must therefore be set.
    */
   public final void loadRowsWithSizes(Vector data) {
      DataLoader loader = new DataLoader();
      loader.loadSized(data, this.startIndex, this.endIndex, this.elementRenderers[0].getBackgroundColor());
      this.labels = loader.getLabels();
      this.valueLabels = loader.getValueLabels();
      this.cellData = loader.getCellData();
      this.rowKeys = loader.getRowKeys();
   }

   public final void loadRowsWithHeader(Vector data, String[] headers) {
      DataLoader loader = new DataLoader();
      loader.load(data, headers, this.startIndex, this.endIndex, this.elementRenderers[0].getBackgroundColor());
      this.labels = loader.getLabels();
      this.valueLabels = loader.getValueLabels();
      this.cellData = loader.getCellData();
      this.rowKeys = loader.getRowKeys();
   }

   /**
    * Read by loadDefaultPreset, the type 19/20 preset and draw. Changing it after loading only
    * affects the next preset load or draw.
    */
   public final void setShowExtra(boolean show) {
      this.showExtra = show;
   }

   public final boolean isShowExtra() {
      return this.showExtra;
   }

   // loads the sample rows for the current chart type
   public final void loadDefaultPreset() {
      // Types 11, 12 and 13 all share loadPresetE. Any type not listed falls to loadPresetK when
      // showExtra is set, or otherwise to the five-row sample below.
      if (this.chartType == 7) {
         this.loadPresetB();
      } else if (this.chartType == 19 || this.chartType == 20) {
         this.loadPresetC(this.showExtra);
      } else if (this.chartType == 10) {
         this.loadPresetD();
      } else if (this.chartType == 11) {
         this.loadPresetE();
      } else if (this.chartType == 12) {
         this.loadPresetE();
      } else if (this.chartType == 13) {
         this.loadPresetE();
      } else if (this.chartType == 14) {
         this.loadPresetF();
      } else if (this.chartType == 15) {
         this.loadPresetG();
      } else if (this.chartType == 8) {
         this.loadPresetJ();
      } else if (this.chartType == 17) {
         this.loadPresetI();
      } else if (this.chartType == 18) {
         this.loadPresetH();
      } else if (this.showExtra) {
         this.loadPresetK();
      } else {
         // Five rows sharing the same second column, each with an empty fourth column. They go
         // through loadRows, so the current chartType decides how they are parsed.
         Vector data = new Vector();
         String[] row1 = new String[]{"2001", "S", "12", ""};
         String[] row2 = new String[]{"2002", "S", "38", ""};
         String[] row3 = new String[]{"2003", "S", "26", ""};
         String[] row4 = new String[]{"2004", "S", "22", ""};
         String[] row5 = new String[]{"2005", "S", "11", ""};
         data.addElement(row1);
         data.addElement(row2);
         data.addElement(row3);
         data.addElement(row4);
         data.addElement(row5);
         this.loadRows(data);
      }
   }

   public final void loadPresetB() {
      Vector data = new Vector();
      // Eight four-column rows in which first-column values repeat ("1.0" twice). They go through
      // loadRows and, for chartType 7, through loadPoints.
      String[] row1 = new String[]{"0.1", "1", "10", ""};
      String[] row2 = new String[]{"0.4", "2", "10", ""};
      String[] row3 = new String[]{"0.5", "1", "15", ""};
      String[] row4 = new String[]{"0.7", "2", "15", ""};
      String[] row5 = new String[]{"1.0", "1", "13", ""};
      String[] row6 = new String[]{"1.0", "2", "13", ""};
      String[] row7 = new String[]{"1.3", "1", "14", ""};
      String[] row8 = new String[]{"1.5", "1", "18", ""};
      data.addElement(row1);
      data.addElement(row2);
      data.addElement(row3);
      data.addElement(row4);
      data.addElement(row5);
      data.addElement(row6);
      data.addElement(row7);
      data.addElement(row8);
      this.loadRows(data);
   }

   public final void loadPresetC(boolean withDate) {
      Vector data = new Vector();
      String[] row1;
      String[] row2;
      String[] row3;
      String[] row4;
      String[] row5;
      // The flag only decides whether the second column carries values or stays empty. Both
      // variants have the same five rows in the other columns.
      if (withDate) {
         row1 = new String[]{"30", "1996", "35", "", "200"};
         row2 = new String[]{"8", "1996", "15", "", "33"};
         row3 = new String[]{"14", "1997", "35", "", "116"};
         row4 = new String[]{"28", "1997", "25", "", "33"};
         row5 = new String[]{"25", "1997", "35", "", "50"};
         data.addElement(row1);
         data.addElement(row2);
         data.addElement(row3);
         data.addElement(row4);
         data.addElement(row5);
      } else {
         row1 = new String[]{"30", "", "35", "", "200"};
         row2 = new String[]{"8", "", "15", "", "33"};
         row3 = new String[]{"14", "", "35", "", "116"};
         row4 = new String[]{"28", "", "25", "", "33"};
         row5 = new String[]{"25", "", "35", "", "50"};
         data.addElement(row1);
         data.addElement(row2);
         data.addElement(row3);
         data.addElement(row4);
         data.addElement(row5);
      }

      this.loadRows(data);
   }

   public final void loadPresetD() {
      Vector data = new Vector();
      // Ten rows whose first and third columns match and whose second is always "1". The duplicate
      // "46" row is deliberate sample content handled by LinearScale.load for chartType 10.
      String[] row1 = new String[]{"31", "1", "31", ""};
      String[] row2 = new String[]{"35", "1", "35", ""};
      String[] row3 = new String[]{"36", "1", "36", ""};
      String[] row4 = new String[]{"41", "1", "41", ""};
      String[] row5 = new String[]{"42", "1", "42", ""};
      String[] row6 = new String[]{"44", "1", "44", ""};
      String[] row7 = new String[]{"45", "1", "45", ""};
      String[] row8 = new String[]{"46", "1", "46", ""};
      String[] row9 = new String[]{"46", "1", "46", ""};
      String[] row10 = new String[]{"47", "1", "47", ""};
      data.addElement(row1);
      data.addElement(row2);
      data.addElement(row3);
      data.addElement(row4);
      data.addElement(row5);
      data.addElement(row6);
      data.addElement(row7);
      data.addElement(row8);
      data.addElement(row9);
      data.addElement(row10);
      this.loadRows(data);
   }

   public final void loadPresetE() {
      Vector data = new Vector();
      // These 15 rows start with "807" and end with "1050", so for types 11, 12 and 13 the sample
      // check in loadRows matches and the default parameters are used unchanged.
      String[] row1 = new String[]{"807", "1", "1", ""};
      String[] row2 = new String[]{"884", "1", "1", ""};
      String[] row3 = new String[]{"950", "1", "1", ""};
      String[] row4 = new String[]{"1013", "1", "1", ""};
      String[] row5 = new String[]{"1031", "1", "1", ""};
      String[] row6 = new String[]{"1082", "1", "1", ""};
      String[] row7 = new String[]{"1105", "1", "1", ""};
      String[] row8 = new String[]{"1198", "1", "1", ""};
      String[] row9 = new String[]{"1251", "1", "1", ""};
      String[] row10 = new String[]{"550", "1", "2", ""};
      String[] row11 = new String[]{"650", "1", "2", ""};
      String[] row12 = new String[]{"750", "1", "9", ""};
      String[] row13 = new String[]{"850", "1", "7", ""};
      String[] row14 = new String[]{"950", "1", "3", ""};
      String[] row15 = new String[]{"1050", "1", "4", ""};
      data.addElement(row1);
      data.addElement(row2);
      data.addElement(row3);
      data.addElement(row4);
      data.addElement(row5);
      data.addElement(row6);
      data.addElement(row7);
      data.addElement(row8);
      data.addElement(row9);
      data.addElement(row10);
      data.addElement(row11);
      data.addElement(row12);
      data.addElement(row13);
      data.addElement(row14);
      data.addElement(row15);
      this.loadRows(data);
   }

   public final void loadPresetF() {
      Vector data = new Vector();
      // Eleven rows from "11875" to "18875", which is exactly what the chartType 14 sample check
      // in loadRows looks for.
      String[] row1 = new String[]{"11875", "1", "1", ""};
      String[] row2 = new String[]{"12300", "1", "1", ""};
      String[] row3 = new String[]{"12550", "1", "1", ""};
      String[] row4 = new String[]{"13150", "1", "1", ""};
      String[] row5 = new String[]{"13425", "1", "1", ""};
      String[] row6 = new String[]{"13800", "1", "1", ""};
      String[] row7 = new String[]{"14025", "1", "1", ""};
      String[] row8 = new String[]{"14700", "1", "1", ""};
      String[] row9 = new String[]{"15175", "1", "1", ""};
      String[] row10 = new String[]{"16850", "1", "1", ""};
      String[] row11 = new String[]{"18875", "1", "1", ""};
      data.addElement(row1);
      data.addElement(row2);
      data.addElement(row3);
      data.addElement(row4);
      data.addElement(row5);
      data.addElement(row6);
      data.addElement(row7);
      data.addElement(row8);
      data.addElement(row9);
      data.addElement(row10);
      data.addElement(row11);
      this.loadRows(data);
   }

   public final void loadPresetG() {
      Vector data = new Vector();
      // First-column values rise from "13" to "18875". The rows are added one by one below and
      // handed to loadRows.
      String[] row1 = new String[]{"13", "1", "1", ""};
      String[] row2 = new String[]{"33", "1", "1", ""};
      String[] row3 = new String[]{"45", "1", "1", ""};
      String[] row4 = new String[]{"1000", "1", "1", ""};
      String[] row5 = new String[]{"1111", "1", "1", ""};
      String[] row6 = new String[]{"1212", "1", "1", ""};
      String[] row7 = new String[]{"1313", "1", "1", ""};
      String[] row8 = new String[]{"2121", "1", "1", ""};
      String[] row9 = new String[]{"3232", "1", "1", ""};
      String[] row10 = new String[]{"3333", "1", "1", ""};
      String[] row11 = new String[]{"3435", "1", "1", ""};
      String[] row12 = new String[]{"4444", "1", "1", ""};
      String[] row13 = new String[]{"4545", "1", "1", ""};
      String[] row14 = new String[]{"5000", "1", "1", ""};
      String[] row15 = new String[]{"5555", "1", "1", ""};
      String[] row16 = new String[]{"7000", "1", "1", ""};
      String[] row17 = new String[]{"10000", "1", "1", ""};
      String[] row18 = new String[]{"10450", "1", "1", ""};
      String[] row19 = new String[]{"11875", "1", "1", ""};
      String[] row20 = new String[]{"12222", "1", "1", ""};
      String[] row21 = new String[]{"12300", "1", "1", ""};
      String[] row22 = new String[]{"12500", "1", "1", ""};
      String[] row23 = new String[]{"13150", "1", "1", ""};
      String[] row24 = new String[]{"13425", "1", "1", ""};
      String[] row25 = new String[]{"13800", "1", "1", ""};
      String[] row26 = new String[]{"14025", "1", "1", ""};
      String[] row27 = new String[]{"14700", "1", "1", ""};
      String[] row28 = new String[]{"15175", "1", "1", ""};
      String[] row29 = new String[]{"16850", "1", "1", ""};
      String[] row30 = new String[]{"18875", "1", "1", ""};
      data.addElement(row1);
      data.addElement(row2);
      data.addElement(row3);
      data.addElement(row4);
      data.addElement(row5);
      data.addElement(row6);
      data.addElement(row7);
      data.addElement(row8);
      data.addElement(row9);
      data.addElement(row10);
      data.addElement(row11);
      data.addElement(row12);
      data.addElement(row13);
      data.addElement(row14);
      data.addElement(row15);
      data.addElement(row16);
      data.addElement(row17);
      data.addElement(row18);
      data.addElement(row19);
      data.addElement(row20);
      data.addElement(row21);
      data.addElement(row22);
      data.addElement(row22);
      data.addElement(row23);
      data.addElement(row24);
      data.addElement(row25);
      data.addElement(row26);
      data.addElement(row27);
      data.addElement(row28);
      data.addElement(row29);
      data.addElement(row30);
      this.loadRows(data);
   }

   public final void loadPresetH() {
      Vector data = new Vector();
      // Eight rows of four numeric columns. For chartType 18 they go through loadPoints, and the
      // resolved autoScale and divisions settings are then applied.
      String[] row1 = new String[]{"10", "10", "1", "1"};
      String[] row2 = new String[]{"10", "25", "1.5", "1"};
      String[] row3 = new String[]{"10", "30", "3", "1"};
      String[] row4 = new String[]{"40", "12", "1.2", "1"};
      String[] row5 = new String[]{"40", "25", "2.4", "1"};
      String[] row6 = new String[]{"40", "30", "3", "1"};
      String[] row7 = new String[]{"50", "10", "1.5", "1"};
      String[] row8 = new String[]{"50", "12", "1.2", "1"};
      data.addElement(row1);
      data.addElement(row2);
      data.addElement(row3);
      data.addElement(row4);
      data.addElement(row5);
      data.addElement(row6);
      data.addElement(row7);
      data.addElement(row8);
      this.loadRows(data);
   }

   public final void loadPresetI() {
      Vector data = new Vector();
      // Six rows of four columns, loaded with the HEADERS_A strings through loadRowsWithHeader
      // instead of loadRows.
      String[] row1 = new String[]{"2001", "20", "30", "10"};
      String[] row2 = new String[]{"2002", "15", "25", "5"};
      String[] row3 = new String[]{"2003", "40", "60", "20"};
      String[] row4 = new String[]{"2004", "17", "20", "14"};
      String[] row5 = new String[]{"2005", "7", "10", "4"};
      String[] row6 = new String[]{"2006", "25", "40", "10"};
      data.addElement(row1);
      data.addElement(row2);
      data.addElement(row3);
      data.addElement(row4);
      data.addElement(row5);
      data.addElement(row6);
      this.loadRowsWithHeader(data, Defaults.HEADERS_A);
   }

   public final void loadPresetJ() {
      Vector data = new Vector();
      // Thirty five-column rows in three blocks of ten, loaded with the HEADERS_B strings through
      // loadRowsWithHeader and so subject to the startIndex/endIndex window.
      String[] row1 = new String[]{"20021110", "1350", "1410", "1500", "1250"};
      String[] row2 = new String[]{"20021111", "1212", "1220", "1600", "1134"};
      String[] row3 = new String[]{"20021112", "1258", "1430", "1550", "1150"};
      String[] row4 = new String[]{"20021113", "1325", "1540", "1652", "1290"};
      String[] row5 = new String[]{"20021114", "1356", "1450", "1656", "1261"};
      String[] row6 = new String[]{"20021115", "1324", "1230", "1573", "1112"};
      String[] row7 = new String[]{"20021116", "1382", "1270", "1535", "1225"};
      String[] row8 = new String[]{"20021117", "1446", "1320", "1568", "1205"};
      String[] row9 = new String[]{"20021118", "1578", "1490", "1622", "1324"};
      String[] row10 = new String[]{"20021119", "1519", "1300", "1662", "1274"};
      data.addElement(row1);
      data.addElement(row2);
      data.addElement(row3);
      data.addElement(row4);
      data.addElement(row5);
      data.addElement(row6);
      data.addElement(row7);
      data.addElement(row8);
      data.addElement(row9);
      data.addElement(row10);
      String[] row2_1 = new String[]{"20021120", "1360", "1310", "1550", "1200"};
      String[] row2_2 = new String[]{"20021121", "1222", "1420", "1534", "1200"};
      String[] row2_3 = new String[]{"20021122", "1248", "1430", "1605", "1150"};
      String[] row2_4 = new String[]{"20021123", "1375", "1340", "1552", "1190"};
      String[] row2_5 = new String[]{"20021124", "1346", "1350", "1556", "1161"};
      String[] row2_6 = new String[]{"20021125", "1314", "1330", "1573", "1232"};
      String[] row2_7 = new String[]{"20021126", "1352", "1470", "1535", "1225"};
      String[] row2_8 = new String[]{"20021127", "1426", "1330", "1568", "1105"};
      String[] row2_9 = new String[]{"20021128", "1538", "1390", "1622", "1224"};
      String[] row2_10 = new String[]{"20021129", "1519", "1250", "1662", "1274"};
      data.addElement(row2_1);
      data.addElement(row2_2);
      data.addElement(row2_3);
      data.addElement(row2_4);
      data.addElement(row2_5);
      data.addElement(row2_6);
      data.addElement(row2_7);
      data.addElement(row2_8);
      data.addElement(row2_9);
      data.addElement(row2_10);
      String[] row3_1 = new String[]{"20021200", "1390", "1410", "1650", "1230"};
      String[] row3_2 = new String[]{"20021201", "1282", "1212", "1534", "1200"};
      String[] row3_3 = new String[]{"20021202", "1278", "1420", "1505", "1250"};
      String[] row3_4 = new String[]{"20021203", "1365", "1530", "1652", "1290"};
      String[] row3_5 = new String[]{"20021204", "1356", "1440", "1656", "1261"};
      String[] row3_6 = new String[]{"20021205", "1344", "1250", "1573", "1212"};
      String[] row3_7 = new String[]{"20021206", "1332", "1260", "1535", "1225"};
      String[] row3_8 = new String[]{"20021207", "1426", "1370", "1668", "1105"};
      String[] row3_9 = new String[]{"20021208", "1518", "1480", "1522", "1124"};
      String[] row3_10 = new String[]{"20021209", "1509", "1390", "1662", "1274"};
      data.addElement(row3_1);
      data.addElement(row3_2);
      data.addElement(row3_3);
      data.addElement(row3_4);
      data.addElement(row3_5);
      data.addElement(row3_6);
      data.addElement(row3_7);
      data.addElement(row3_8);
      data.addElement(row3_9);
      data.addElement(row3_10);
      this.loadRowsWithHeader(data, Defaults.HEADERS_B);
   }

   public final void loadPresetK() {
      Vector data = new Vector();
      // Sixteen rows: four repeated second-column groups, each covering the same four first-column
      // values. This preset is used only when showExtra is set and chartType has no dedicated
      // preset.
      String[] row1 = new String[]{"2002", "Computer", "30", ""};
      String[] row2 = new String[]{"2003", "Computer", "55", ""};
      String[] row3 = new String[]{"2004", "Computer", "83", ""};
      String[] row4 = new String[]{"2005", "Computer", "90", ""};
      String[] row5 = new String[]{"2002", "Video", "36", ""};
      String[] row6 = new String[]{"2003", "Video", "13", ""};
      String[] row7 = new String[]{"2004", "Video", "36", ""};
      String[] row8 = new String[]{"2005", "Video", "42", ""};
      String[] row9 = new String[]{"2002", "Audio", "75", ""};
      String[] row10 = new String[]{"2003", "Audio", "62", ""};
      String[] row11 = new String[]{"2004", "Audio", "38", ""};
      String[] row12 = new String[]{"2005", "Audio", "29", ""};
      String[] row13 = new String[]{"2002", "Etc.", "65", ""};
      String[] row14 = new String[]{"2003", "Etc.", "60", ""};
      String[] row15 = new String[]{"2004", "Etc.", "40", ""};
      String[] row16 = new String[]{"2005", "Etc.", "47", ""};
      data.addElement(row1);
      data.addElement(row2);
      data.addElement(row3);
      data.addElement(row4);
      data.addElement(row5);
      data.addElement(row6);
      data.addElement(row7);
      data.addElement(row8);
      data.addElement(row9);
      data.addElement(row10);
      data.addElement(row11);
      data.addElement(row12);
      data.addElement(row13);
      data.addElement(row14);
      data.addElement(row15);
      data.addElement(row16);
      this.loadRows(data);
   }

   /**
    * Derives plotBounds inside the chart box and then hands it to layoutRenderers. titleBounds,
    * taken from the legend renderer's computeBounds, sets how much width or height is reserved.
    * topOffset stacks the margin, the visible body renderer's position and padding, the title
    * renderer's offset, and rightMargin when labelMode is 3.
    */
   public final void computeLayout(Graphics g, double zoomFactor) {
      this.titleBounds = this.labelRenderer.computeBounds(g, zoomFactor);
      int marginLeft = this.boxWidth / Defaults.UNIT;
      int marginTop = this.boxHeight / Defaults.UNIT;
      // With the body renderer hidden, only marginTop starts the offset. Its own y and padding are
      // skipped so that no space is reserved for it.
      int topOffset = this.bodyRenderer.isVisible() ? this.bodyRenderer.getY() + this.bodyRenderer.getPaddingY() + marginTop : marginTop;
      topOffset += this.labelMode == 3 ? this.titleRenderer.getTopOffset() + this.rightMargin : this.titleRenderer.getTopOffset();
      int leftOffset = 0;
      int labelLeft = marginLeft;
      int len = 1;
      // Only chartType 9 changes the left side. It adds padding at the top, and, when the mark
      // renderer is visible, widens the left margin from label lengths and removes that padding
      // again if the body is visible.
      if (this.chartType == 9) {
         topOffset += this.bodyRenderer.getPaddingY();
         if (this.markRenderer.isVisible()) {
            // reserve room for long labels on the left
            for(int i = 0; i < this.labels.length; ++i) {
               if (this.labels[i].length() > 6) {
                  len = 6;
               }
            }

            // len is 1 unless some label is longer than six characters, in which case it is 6.
            // With a char width of 7 and a long label, marginLeft = 84, labelLeft = 42 and
            // leftOffset = 42.
            marginLeft = this.markRenderer.getCharWidth() * len * 2;
            labelLeft = marginLeft - this.markRenderer.getCharWidth() * len;
            leftOffset += this.markRenderer.getCharWidth() * len;
            topOffset -= this.bodyRenderer.isVisible() ? this.bodyRenderer.getPaddingY() : 0;
         }
      }

      int width = this.titleBounds.width;
      int height = this.titleBounds.height;
      switch(this.labelRenderer.getPosition()) {
      case 1:
      case 5:
      case 6:
         // Moves the plot down by the legend height plus marginTop. For example, with boxHeight
         // 300, topOffset 30, legend height 40 and marginTop 15, the plot starts at y 85 with
         // height 215 and so ends at the box bottom.
         this.plotBounds = new Rectangle(0, 0 + topOffset + height + marginTop, this.boxWidth - this.rightMargin, this.boxHeight - height - topOffset - marginTop);
         break;
      case 2:
      case 11:
      case 12:
         // Shifts the plot right past the legend width and labelLeft. With boxWidth 400, legend
         // width 80, labelLeft and marginLeft 20 and rightMargin 10, x is 100 and width is 290,
         // ending at 390.
         this.plotBounds = new Rectangle(width + labelLeft, 0 + topOffset, this.boxWidth - width - marginLeft - this.rightMargin, this.boxHeight - topOffset);
         break;
      case 3:
      case 9:
      case 10:
         // Same width as the previous case, but the plot starts at leftOffset, which is 0 except
         // for chartType 9. The freed legend width is therefore left to the right of the plot.
         this.plotBounds = new Rectangle(leftOffset, topOffset, this.boxWidth - width - marginLeft - this.rightMargin, this.boxHeight - topOffset);
         break;
      case 4:
      case 7:
      case 8:
         // Shortens the plot by the legend height, marginTop and half the text height of the first
         // axis. The axis renderer must have at least one axis here.
         this.plotBounds = new Rectangle(0, 0 + topOffset, this.boxWidth - this.rightMargin, this.boxHeight - height - topOffset - marginTop - this.getAxisRenderer().getAxes()[0].getTextHeight() / 2);
         break;
      default:
         // Positions not listed reserve no legend space. Only topOffset and rightMargin reduce the
         // plot.
         this.plotBounds = new Rectangle(0, topOffset, this.boxWidth - this.rightMargin, this.boxHeight - topOffset);
      }

      this.layoutRenderers(g, zoomFactor);
   }

   public final void layoutRenderers(Graphics g, double zoomFactor) {
      // The first renderer is updated with true and every other non-null one with false. Updating
      // happens before the axis layout, so the axes see current renderer state.
      this.elementRenderers[0].update(true);

      for(int i = 1; i < this.elementRenderers.length; ++i) {
         if (this.elementRenderers[i] != null) {
            this.elementRenderers[i].update(false);
         }
      }

      // Types 6 and 16 skip axis layout entirely, and bounds becomes a fresh copy of plotBounds,
      // so later changes to one rectangle do not move the other.
      if (this.chartType != 6 && this.chartType != 16) {
         this.bounds = this.axisRenderer.layout(g, this.plotBounds, zoomFactor);
      } else {
         this.bounds = new Rectangle(this.plotBounds.x, this.plotBounds.y, this.plotBounds.width, this.plotBounds.height);
      }

   }

   public final String getCurrentLabel() {
      // Reads from the first renderer at firstIndex while firstSeries is set, and otherwise from
      // the second renderer at index 0. The second branch requires elementRenderers[1] to be
      // non-null.
      return this.firstSeries ? this.elementRenderers[0].formatSeriesTotal(this.firstIndex) : this.elementRenderers[1].formatSeriesTotal(0);
   }

   public final String getCurrentValue() {
      // Both branches use thirdIndex and only switch renderers. The result therefore depends on
      // whatever firstSeries was last set to, including by draw.
      return this.firstSeries ? this.elementRenderers[0].formatTotal(this.thirdIndex) : this.elementRenderers[1].formatTotal(this.thirdIndex);
   }

   /**
    * Converts the stored box to page coordinates by scaling with zoomFactor and adding the
    * offsets, then paints in layers. For example, x 50 at zoom 1.5 with xOffset 10 puts the box at
    * 85, because the scaled value is truncated to 75 before the offset is added.
    */
   public final void draw(Graphics g, int xOffset, int yOffset, double zoomFactor) {
      int boundsX = (int)((double)this.x * zoomFactor);
      int boundsY = (int)((double)this.y * zoomFactor);
      int boundsWidth = (int)((double)this.boxWidth * zoomFactor);
      int boundsHeight = (int)((double)this.boxHeight * zoomFactor);
      this.chartBounds = new Rectangle(boundsX + xOffset, boundsY + yOffset, boundsWidth, boundsHeight);
      if (!this.hidden) {
         ShapeRenderer.drawBorder((Graphics2D)g, ShapeUtil.toShape(this.chartBounds, 0), 1, this.borderColor);
      }

      // valueLabels is dereferenced without its own null check. The data branch needs all three
      // arrays non-empty, and a load that leaves any of them empty sends drawing to the
      // sample-data branch.
      if (this.cellData != null && this.labels != null && this.valueLabels.length != 0 && this.cellData.length != 0 && this.labels.length != 0) {
         if (this.initialIndex >= this.valueLabels.length) {
            this.currentIndex = this.valueLabels.length - 1;
         }

         // Layout runs on every draw, after the possible index clamp and before anything inside
         // the plot is painted. Zoom changes therefore take effect immediately.
         this.computeLayout(g, zoomFactor);
         // The body renderer gets the box width minus two margin units and a row height of one
         // tenth of the box height. Both use the unzoomed box size.
         this.bodyRenderer.setMaxWidth(this.boxWidth - this.boxWidth * 2 / Defaults.UNIT);
         this.bodyRenderer.setRowHeight(this.boxHeight / 10);
         this.bodyRenderer.paint(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
         if (this.chartType != 6 && this.chartType != 16) {
            this.axisRenderer.draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
            if (this.chartType != 8 && this.chartType != 17) {
               // With labelMode 3 and any type other than 9, the grid is drawn in stacked form
               // using rightMargin, followed by axis labels. Otherwise the grid draws from the
               // chart type and the first renderer's mode.
               if (this.chartType != 9 && this.labelMode == 3) {
                  this.gridRenderer.drawStacked(g, boundsX + xOffset, boundsY + yOffset, zoomFactor, this.rightMargin, this.chartType);
                  this.axisRenderer.drawLabels(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
               } else {
                  this.gridRenderer.draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor, this.chartType, this.elementRenderers[0].getMode());
               }
            } else {
               this.gridRenderer.draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor, this.chartType, this.elementRenderers[0].getMode());
            }
         }

         // In mode 3 the marks go down before the series so the series paint over them. The later
         // drawMarks call is skipped for mode 3, so marks are never drawn twice.
         if (this.elementRenderers[0].getMode() == 3) {
            this.axisRenderer.drawMarks(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
         }

         // Reversed order is used when chartType is not 5 and either legendMode is 5, or chartType
         // is neither 1 nor 3 while legendMode is 1 or 3. For example, chartType 2 with legendMode
         // 1 takes the else branch.
         if (this.chartType == 5 || this.legendMode != 5 && (this.chartType == 5 || this.chartType == 1 || this.chartType == 3 || this.legendMode != 1 && this.legendMode != 3)) {
            this.elementRenderers[0].draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);

            for(int i = 1; i < this.elementRenderers.length; ++i) {
               // Secondary renderers are drawn only for chartType 1 or when the first renderer's
               // mode is 0. In any other mode only the first series appears.
               if (this.elementRenderers[i] != null && (this.chartType == 1 || this.elementRenderers[0].getMode() == 0)) {
                  this.elementRenderers[i].draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
               }
            }
         } else {
            // secondary series are drawn first so the first series stays on top
            this.firstSeries = false;

            for(int i = 1; i < this.elementRenderers.length; ++i) {
               if (this.elementRenderers[i] != null && (this.chartType == 1 || this.elementRenderers[0].getMode() == 0)) {
                  this.elementRenderers[i].draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
               }
            }

            this.firstSeries = true;
            this.elementRenderers[0].draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
         }

         if (this.chartType != 9) {
            if (this.chartType == 17 && this.labelRenderer.getPosition() != 0) {
               this.labelRenderer.drawMarkers(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
            } else if (this.chartType == 18 && this.labelRenderer.getPosition() != 0) {
               this.labelRenderer.drawValues(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
            } else if (this.chartType != 8 && this.labelRenderer.getPosition() != 0 && (this.chartType != 4 && this.chartType != 21 && this.chartType != 5 && this.chartType != 7 && this.chartType != 10 && this.chartType != 11 && this.chartType != 12 && this.chartType != 13 && this.chartType != 14 && this.chartType != 15 || this.isShowExtra())) {
               this.labelRenderer.drawLabels(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
            }
         }

         // chartType 9 draws legend labels only when there is more than one value label, which is
         // why it was excluded from the branch above.
         if (this.chartType == 9 && this.valueLabels.length > 1 && this.labelRenderer.getPosition() != 0) {
            this.labelRenderer.drawLabels(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
         }

         // The overlay is drawn when legendMode is anything other than -1 and showLabels is set.
         if (this.legendMode != -1 && this.showLabels) {
            this.axisRenderer.drawOverlay(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
         }

         // The mark renderer paints for types 6 and 16 only with showExtra, and unconditionally
         // for chartType 9.
         if ((this.chartType == 6 || this.chartType == 16) && this.showExtra || this.chartType == 9) {
            this.markRenderer.paint(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
         }

         this.titleRenderer.draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
         if (this.elementRenderers[0].getMode() != 3 && this.chartType != 6 && this.chartType != 16) {
            this.axisRenderer.drawMarks(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
         }

         // For the listed types outside mode 3, both legendRenderer and extraRenderer are drawn,
         // so they must have been supplied through setRenderers.
         if (this.elementRenderers[0].getMode() != 3 && (this.chartType == 1 || this.chartType == 4 || this.chartType == 21 || this.chartType == 5 || this.chartType == 3 || this.chartType == 7 || this.chartType == 19 || this.chartType == 20 || this.chartType == 17 || this.chartType == 10 || this.chartType == 11 || this.chartType == 12 || this.chartType == 13 || this.chartType == 14 || this.chartType == 15 || this.chartType == 9)) {
            this.legendRenderer.draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
            this.extraRenderer.draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
         }

         // Drawn last, after every series, label and legend, with labelHeight scaled by zoom and
         // rounded by Rounding.round.
         ShapeDrawer.draw(g, ShapeUtil.toShape(this.chartBounds, 0), Rounding.round((double)this.labelHeight * zoomFactor), this.maxLength, this.backgroundColor);
      } else {
         // no data: lay out with sample rows, draw only the frame and axes, then clear the sample
         this.loadDefaultPreset();
         // Types 6 and 16 get no layout or axes in the empty case, so only the border and the
         // final frame are painted for them.
         if (this.chartType != 6 && this.chartType != 16) {
            if (this.chartType != 9) {
               this.computeLayout(g, zoomFactor);
               // Each axis's visibility is saved, then the axes are hidden while drawing and
               // restored straight after. The empty chart leaves every axis's own visibility
               // setting exactly as it found it.
               boolean ax = this.axisRenderer.getAxes()[0].isVisible();
               boolean ay = this.axisRenderer.getAxes()[1].isVisible();
               boolean az = false;
               // Axis 3 is only touched in mode 3, where the axis renderer is expected to hold at
               // least four axes.
               if (this.elementRenderers[0].getMode() == 3) {
                  az = this.axisRenderer.getAxes()[3].isVisible();
               }

               this.axisRenderer.getAxes()[0].setVisible(false);
               this.axisRenderer.getAxes()[1].setVisible(false);
               if (this.elementRenderers[0].getMode() == 3) {
                  this.axisRenderer.getAxes()[3].setVisible(false);
               }

               this.axisRenderer.draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
               this.axisRenderer.getAxes()[0].setVisible(ax);
               this.axisRenderer.getAxes()[1].setVisible(ay);
               if (this.elementRenderers[0].getMode() == 3) {
                  this.axisRenderer.getAxes()[3].setVisible(az);
               }
            } else {
               this.computeLayout(g, zoomFactor);
               // chartType 9 hides only axis 1 during this draw and leaves axis 0 as configured.
               boolean ay = this.axisRenderer.getAxes()[1].isVisible();
               this.axisRenderer.getAxes()[1].setVisible(false);
               this.axisRenderer.draw(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
               this.axisRenderer.getAxes()[1].setVisible(ay);
            }
         }

         if (this.chartType != 6 && this.chartType != 16) {
            if (this.chartType == 9) {
               this.axisRenderer.drawMarks(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
            } else if (this.elementRenderers[0].getMode() != 3) {
               this.axisRenderer.drawLabels(g, boundsX + xOffset, boundsY + yOffset, zoomFactor);
            }
         }

         ShapeDrawer.draw(g, ShapeUtil.toShape(this.chartBounds, 0), Rounding.round((double)this.labelHeight * zoomFactor), this.maxLength, this.backgroundColor);
         // Resetting to zero-length arrays, rather than null, keeps the sample rows out of the
         // next draw. That draw fails the non-empty test and comes back through this branch.
         this.valueLabels = new String[0];
         this.cellData = new String[0][0][0];
         this.labels = new String[0];
      }

   }

   /**
    * Passes the offsets and zoom straight to each non-null renderer's drawTooltips, together with
    * the palette node and showValues. It does not add this item's own zoomed position as draw
    * does.
    */
   public final void drawWithPalette(Graphics g, int xOffset, int yOffset, double zoomFactor, ReportTreeNode palette) {
      if (this.elementRenderers != null) {
         for(int i = 0; i < this.elementRenderers.length; ++i) {
            if (this.elementRenderers[i] != null) {
               this.elementRenderers[i].drawTooltips(g, xOffset, yOffset, zoomFactor, palette, this.showValues);
            }
         }
      }

   }

   @Override
   public final Object clone() {
      ChartItem item = null;

      try {
         // Object.clone copies fields by reference. Renderers, the model and both colour arrays
         // are then replaced below, while labels, valueLabels, rowKeys, cellData and extraData
         // stay shared with the original.
         item = (ChartItem)super.clone();
         Graph[] newElementRenderers = new Graph[this.elementRenderers.length];
         newElementRenderers[0] = (Graph)this.elementRenderers[0].clone();
         // Each copied renderer is pointed at the new item, so drawing the copy reads the copy's
         // data and flags, not the original's.
         newElementRenderers[0].setData(item);

         for(int i = 1; i < newElementRenderers.length; ++i) {
            if (this.elementRenderers[i] != null) {
               newElementRenderers[i] = (Graph)this.elementRenderers[i].clone();
               newElementRenderers[i].setData(item);
            } else {
               newElementRenderers[i] = null;
            }
         }

         item.elementRenderers = newElementRenderers;
         // These six renderers are cloned without null checks and then given the copy as owner or
         // context, so all of them must be present on the original.
         item.axisRenderer = (AxisList)this.axisRenderer.clone();
         item.bodyRenderer = (ChartTitle)this.bodyRenderer.clone();
         item.titleRenderer = (DataSet)this.titleRenderer.clone();
         item.markRenderer = (CategoryLabel)this.markRenderer.clone();
         item.gridRenderer = (Geometry)this.gridRenderer.clone();
         item.labelRenderer = (Legend)this.labelRenderer.clone();
         item.axisRenderer.setOwner(item);
         item.gridRenderer.setOwner(item);
         item.bodyRenderer.setContext(item);
         item.titleRenderer.setChart(item);
         item.markRenderer.setContext(item);
         item.labelRenderer.setOwner(item);
         // Legend and extra renderers are optional. When absent on the original, the copy keeps
         // the null inherited from super.clone.
         if (this.legendRenderer != null) {
            item.legendRenderer = (HLineList)this.legendRenderer.clone();
            item.legendRenderer.setOwner(item);
         }

         if (this.extraRenderer != null) {
            item.extraRenderer = (SeriesList)this.extraRenderer.clone();
            item.extraRenderer.setOwner(item);
         }

         item.model = (LabelList)this.model.clone();
         // colors and colorsBackup each get their own copy.
         item.colors = this.colors.clone();
         item.colorsBackup = this.colorsBackup.clone();
      } catch (CloneNotSupportedException e) {
         // If a later step throws, the partly built copy is returned, and any field not yet
         // replaced still refers to the original's objects.
         log.ReportLogger.error("Chart : " + e.getMessage());
      } catch (Exception e) {
         e.printStackTrace();
      }

      return item;
   }

   /**
    * This overloads equals rather than overriding Object.equals, so collections do not call it.
    * colors is compared by reference, so two items with equal colours in different arrays differ.
    */
   public final boolean equals(ChartItem that) {
      // The first stage compares scalar settings and colours by value, and colors by reference.
      // backgroundColor and borderColor are read with equals and so must be non-null on this item.
      if (this.x == that.getX() && this.y == that.getY() && this.boxWidth == that.getBoxWidth() && this.boxHeight == that.getBoxHeight() && this.labelMode == that.getLabelMode() && this.chartType == that.getChartType() && this.legendMode == that.getLegendMode() && this.initialIndex == that.getInitialIndex() && this.showLabels == that.isShowLabels() && this.visible == that.isVisible() && this.labelHeight == that.getLabelHeight() && this.backgroundColor.equals(that.getBackgroundColor()) && this.maxLength == that.getMaxLength() && this.colors.equals(that.getColors()) && this.borderColor.equals(that.getBorderColor()) && this.hidden == that.isHidden() && this.startIndex == that.getStartIndex() && this.endIndex == that.getEndIndex()) {
         // Only renderer slots 0 and 1 are compared, and slot 0 only when this item's entry is
         // non-null. Slot 1 must be null on both sides or equal, and renderers from index 2 up do
         // not affect the result.
         if (!this.labelRenderer.isSameAs(that.getLabelRenderer()) || !this.bodyRenderer.equals(that.getBodyRenderer()) || !this.gridRenderer.equals(that.getGridRenderer()) || !this.titleRenderer.equals(that.getTitleRenderer()) || !this.markRenderer.equals(that.getMarkRenderer()) || !this.axisRenderer.equals(that.getAxisRenderer()) || !this.legendRenderer.equals(that.getLegendRenderer()) || !this.extraRenderer.equals(that.getExtraRenderer()) || !this.model.equals(that.getModel()) || this.elementRenderers[0] != null && !this.elementRenderers[0].equals(that.getElementRenderers()[0]) || this.elementRenderers[1] == null && that.getElementRenderers()[1] != null || this.elementRenderers[1] != null && that.getElementRenderers()[1] == null || this.elementRenderers[1] != null && !this.elementRenderers[1].equals(that.getElementRenderers()[1])) {
            return false;
         }
      } else {
         return false;
      }

      return true;
   }

   /**
    * Always true for types other than 4 and 21. For those two it is true only when the first
    * renderer shows its axis or legendMode is not -1, which decides the loader call in loadRows.
    */
   final boolean usesPlainLayout() {
      return this.chartType != 4 && this.chartType != 21 || this.elementRenderers[0].isShowAxis() || this.legendMode != -1;
   }

   public final void setHandler(ReportPage handler) {
      this.handler = handler;
   }

}
