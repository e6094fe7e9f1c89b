package report.html;

import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.repository.item.ImageColumnItem;
import com.quadebex.viewer.report.repository.item.TextItem;
import report.html.collection.NodeList;
import report.html.dom.HtmlNode;
import sort.BorderStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Represents an HTML table, containing rows and columns.
 */
class HtmlTableLayout extends HtmlElement {
  TableCell[][] cells = null;

  /**
   * An array holding heights for each row in the table.
   */
  int[] rowHeights = null;

  /**
   * An array holding widths for each column in the table.
   */
  int[] columnWidths = null;

  /**
   * Rows whose style sets skiprow to true; such a row is moved to the next page instead of being split.
   */
  boolean[] skipRow = null;
  boolean blackBorder = false;
  String bgImage = "";
  /** A skiprow row was moved to the next page. */
  boolean pageBreak = false;

  final HtmlBlockParser parser;

  public HtmlTableLayout(HtmlBlockParser htmlParser) {

    super(htmlParser);
    this.parser = htmlParser;
  }

  /**
   * Lays out a table node: collects its rows and cells and calculates the column widths and row heights.
   *
   * @param tableWidth The width the table is being laid out into. Note that this should be the calculated
   *                   table width, and not the &lt;TABLE&gt; "width" attribute.
   */
  public final void layoutTable(HtmlNode node, int tableWidth) {

    this.maxWidth = tableWidth;
    // check for tbody/thead nodes; if found, use their rows instead of this node's children
    NodeList rows = node.childNodes();
    HtmlNode child = null;

    NodeList tbodyRows = null;

    ArrayList colWidths = new ArrayList();

    if (rows.size() > 0) {
      for (int i = 0; i < rows.size(); i++) {
        child = rows.get(i);
        if ("tbody".equalsIgnoreCase(child.tagName())) {
          if (child != null) {
            if (tbodyRows == null) {
              // Rows from several tbody elements are merged, in order, into the NodeList of the
              // first tbody.
              tbodyRows = child.childNodes();
            } else {
              tbodyRows.addAll(child.childNodes());
            }
          }
        } else if ("thead".equalsIgnoreCase(child.tagName())) {
          if (child != null) {
            // A thead replaces any rows collected so far instead of adding to them.
            tbodyRows = child.childNodes();
          }
          child = null;
        } else if ("colgroup".equalsIgnoreCase(child.tagName())) {
          NodeList nlist    = child.childNodes();

          // colWidths holds one string per col: the width in pixels, or "" when no width is given.
          int autoNum        = 0;//width가 선언되지 않은 col의 수
          int totalFixedSize = 0;
          for (int j = 0; j < nlist.size(); j++) {
            HtmlNode cChild = nlist.get(j);
            if ("col".equalsIgnoreCase(cChild.tagName())) {
              String s = cChild.getAttribute("style");
              HashMap  cprop = parser.parseStyle(s, null);
              if (cprop.get("width") != null) {
                int calWidth = parser.getSize(((String) cprop.get("width")), tableWidth, true);
                colWidths.add("" + calWidth);
                totalFixedSize += calWidth;
              } else {
                colWidths.add("");
                autoNum++;
              }
            }
          }
          if (colWidths.size() > 0 && autoNum > 0) {
            // Table width not used by fixed cols is shared equally among the auto cols. For
            // example, 600 wide with 200 fixed and two auto cols gives 200 each. If the fixed cols
            // already overflow, the result is negative and the auto cols stay "".
            int autoColWidth = ((tableWidth - totalFixedSize) / autoNum);

            if (autoColWidth >= 0) {
              for (int k = 0; k < colWidths.size(); k++) {
                if ("".equals((String) colWidths.get(k))) {
                  colWidths.set(k, "" + autoColWidth);
                }
              }
            }
          }
        }
      }
    }

    // stop when there were no children or the last one was a thead
    if (child == null) {
      return;
    }

    String border = null;

    HashMap cprop = parser.parseStyle(node.getAttribute("style"), styles);

    if (!StrUtil.isEmpty(node.getAttribute("border"))) {

      int intBorder = -1;

      try{
        intBorder = new Integer(node.getAttribute("border"));
      }catch(Exception e){}

      // A border attribute that does not parse as a number keeps intBorder at -1 and is treated as
      // a visible border. Only border="0" is skipped.
      if(intBorder != 0){//border="0" 일때 처리하지 않음
        // An explicit CSS border wins. The 1px black frame is added only when the style sets none.
        if (StrUtil.isEmpty((String) cprop.get("border"))) {
          blackBorder = true;
          cprop.put("border", "1px solid black");
        }
      }
    }

    String imageFileName = "";

    if (!StrUtil.isEmpty((imageFileName = node.getAttribute("background")))) {
      bgImage = imageFileName;
    }

    // A CSS background-image overrides the background attribute.
    if (!StrUtil.isEmpty((imageFileName = (String) cprop.get("background-image")))) {
      bgImage = imageFileName;
    }

    loadStyles(child, cprop);
    // if tbody/thead rows were found, use them instead of this node's children.
    int numberColumns = 0, totalSpans = 0, numberRows = 0;
    TableCell cell = null;
    int maximumCount = 0;

    // From here on, rows comes from tbody/thead when there was one, otherwise from the table
    // node's own children.
    if (tbodyRows != null) {
      rows = tbodyRows;
    }

    //파싱
    if (rows != null && rows.size() > 0) {
      NodeList cellChildren = null;

      ArrayList cols        = null;

      ArrayList rowCount = new ArrayList();

      ArrayList rowProps = new ArrayList();

      //Max rowSpan.
      int rowSpan = 1;

      for (int i = 0; i < rows.size(); i++) {
        child = rows.get(i);
        // If the node is not a table row, then we're not interested.
        if ("tr".equalsIgnoreCase(child.tagName())) {
          // parse the cells and pre-lay them out to get their heights.
          cols = new ArrayList();

          // maximumCount adds up the colspans of this row, and numberColumns counts its cells. The
          // running maxima become totalSpans and numberRows.
          maximumCount = 0;
          numberColumns = 0;
          cprop = parser.parseStyle(child.getAttribute("style"), styles);
          rowProps.add(cprop);

          cellChildren = child.childNodes();

          // Parse each cell!
          for (int j = 0; j < cellChildren.size(); j++) {
            child = cellChildren.get(j);

            cell = new TableCell(parser);

            cell.loadCell(child, tableWidth, cprop);

            // extraY records the row index of the cell. Later passes use it as the first
            // row the cell covers.
            cell.extraY = rowCount.size();
            cols.add(cell);

            maximumCount += cell.colSpan;
            numberColumns++;

            // rowSpan ends up as the largest rowspan in the table. The height pass below loops up
            // to it.
            rowSpan = Math.max(rowSpan, cell.rowSpan);
          }

          // We know how many columns we have now, so see if we need to update the column count.
          totalSpans = Math.max(totalSpans, maximumCount);
          numberRows = Math.max(numberRows, numberColumns);

          rowCount.add(cols);
        }
      }

      // From this point, numberColumns holds the number of tr rows, not a column count.
      numberColumns = rowCount.size();

      // A table made of one row with a single cell is collapsed to one column, whatever colspan
      // that cell declared.
      if (numberColumns == 1 && numberRows == 1 && totalSpans > 1) {
        TableCell sCell = ((TableCell) ((ArrayList) rowCount.get(0)).get(0));
        sCell.colSpan = 1;
        totalSpans = 1;
        ((ArrayList) rowCount.get(0)).set(0, sCell);
      }

      this.rowHeights = new int[numberColumns];
      skipRow = new boolean[numberColumns];
      this.columnWidths = new int[totalSpans];

      cells = new TableCell[numberColumns][totalSpans];

      //repeating arrays used for rows / col checking.
      int[][] rowsLayout = new int[numberColumns][totalSpans];
      int[][] widthsLayout = new int[numberColumns][totalSpans];
      int[][] rowSpanLayout = new int[numberColumns][totalSpans];
      int[][] colSpanLayout = new int[numberColumns][totalSpans];
      // number of cells per colspan.
      int[] colSpansLayout = new int[totalSpans];

      // -1 marks a column whose width is still unknown. Later passes test for exactly this value.
      for (int i = 0; i < totalSpans; i++) {
        this.columnWidths[i] = -1;
      }

      for (int i = 0; i < numberColumns; i++) {
        this.rowHeights[i] = -1;
      }

      // Each row can be marked skiprow through its own style. Only the value "true", in any case,
      // sets the flag.
      for (int k = 0; k < numberColumns; k++) {
        cprop = (HashMap) rowProps.get(k);
        skipRow[k] = false;
        border = (String) cprop.get("skiprow");
        if (!StrUtil.isEmpty(border)) {

          if ("true".equalsIgnoreCase(border)) {
            skipRow[k] = true;
          }
        }
      }

      //cols 설정
      if (colWidths.size() > 0 && totalSpans == colWidths.size()) {
        for (int k = 0; k < totalSpans; k++) {
          if ("".equals((String) colWidths.get(k))) {
            this.columnWidths[k] = 0;
          } else {
            this.columnWidths[k] = new Integer((String) colWidths.get(k)).intValue();
          }
        }
      }

      // Figure out the height and width of the rows and columns.
      boolean[][] hasChecked = new boolean[numberColumns][totalSpans];

      for (int i = 0; i < rowCount.size(); i++) {
        cols = (ArrayList) rowCount.get(i);

        for (int k = 0; k < cols.size(); k++) {
          cell = (TableCell) cols.get(k);

          // find the first free column of this row. i = row; k = cell index.
          for (int y = 0; y < totalSpans; y++) {
            if (!hasChecked[i][y]) {
              cell.extraX = y;
              break;
            }
          }

          // A rowspan reaching past the last row is cut at the table end. For example, with 4
          // rows, a cell in row 2 with rowspan 5 keeps 2.
          if (cell.rowSpan > 1) {
            if (i + cell.rowSpan > numberColumns) {
              cell.rowSpan = numberColumns - i;
            }
          }

          if (cell.colSpan > 1) {
            if (cell.extraX + cell.colSpan > totalSpans) {
              cell.colSpan = totalSpans - cell.extraX;
            }
          }

          // Only single-row and single-column cells feed the base heights and widths. Spanning
          // cells are handled after the widths are known.
          if (cell.rowSpan == 1) {
            if (cell.height > 0) {
              this.rowHeights[i] = Math.max(this.rowHeights[i], cell.height);
            }
          }

          if (cell.colSpan == 1) {
            if (cell.width > 0) {
              this.columnWidths[cell.extraX] = Math.max(this.columnWidths[cell.extraX], cell.width);
            }
          }

          rowSpanLayout[i][cell.extraX] = cell.rowSpan;
          rowsLayout[i][cell.extraX] = cell.height;
          colSpanLayout[i][cell.extraX] = cell.colSpan;
          widthsLayout[i][cell.extraX] = cell.width;

          // colSpansLayout[n] counts the cells with colspan n + 1. The spanning pass below uses it
          // to skip sizes that never occur.
          colSpansLayout[cell.colSpan - 1]++;
          // Update the :hasChecked: matrix.
          for (int w = i; w < i + cell.rowSpan; w++) {
            for (int t = cell.extraX; t < cell.extraX + cell.colSpan; t++) {
              hasChecked[w][t] = true;
            }
          }

          cells[i][cell.extraX] = cell;
        }
      }

      //fixed와 auto를 혼합일 경우는 auto에 대한 margin을 제외하고, table width를 auto의 루트 길이를 가중치로 자동 분배
      int totalSh = 0;

      boolean isAutoV = false;

      for (int i = 0; i < this.columnWidths.length; i++) {
        if (this.columnWidths[i] == -1) {
          isAutoV = true;
        } else {
          totalSh += this.columnWidths[i];
        }
      }

      int totalWidth = 0;

      String widthAttr = node.getAttribute("width");

      if (!StrUtil.isEmpty(widthAttr)) {//table width
        totalWidth = parser.getSize(widthAttr, tableWidth, true);
      }
      String style = (String) styles.get("width");
      if (!StrUtil.isEmpty(style)) {//table width
        totalWidth = parser.getSize(style);
      }

      if (isAutoV) {
        if (totalSh > 0) {
          int[] autoColWidths = new int[this.columnWidths.length];

          TableCell hCell = null;

          for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
              if (this.columnWidths[j] == -1) {//계산 안된 td only
                hCell = cells[i][j];

                if (hCell != null && hCell.widthAuto) {
                  hCell.layoutInner();

                  if (hCell.innerTable != null) {
                    autoColWidths[j] = Math.max(autoColWidths[j], hCell.innerTable.innerWidth);
                  }
                }
              }
            }
          }

          int totalA = 0;

          for (int i = 0; i < autoColWidths.length; i++) {
            totalA = totalA + autoColWidths[i];
          }

          // For example, a table width of 800 with 300 fixed and auto contents of 100 and 150
          // (totalA = 250) gives a rate of 2.0. The auto columns become 200 and 300.
          float rateV = (float) ((float) (totalWidth - totalSh) / (float) totalA);

          // A rate of exactly 1 keeps the auto columns at their content widths.
          if (rateV > 0) {
            for (int i = 0; i < this.columnWidths.length; i++) {
              if (this.columnWidths[i] == -1 && autoColWidths[i] > 0) {
                this.columnWidths[i] = (int) Math.floor((autoColWidths[i] * rateV));
                totalSh += this.columnWidths[i];
              }
            }
          }
        }

        // colSpan이면서 col width가 auto인 경우
        if (totalSpans > 1) {
          isAutoV = false;

          for (int i = 0; i < this.columnWidths.length; i++) {
            if (this.columnWidths[i] == -1) {
              isAutoV = true;

              break;
            }
          }
          if (isAutoV) {
            int[] autoColMinWidths = new int[this.columnWidths.length];
            int[][] colMinWidthLayout = new int[numberColumns][totalSpans];

            int colWidthSum = 0;
            TableCell hCell = null;
            for (int i = 0; i < colSpanLayout.length; i++) {
              for (int j = 0; j < colSpanLayout[i].length; j++) {
                if (colSpanLayout[i][j] > 1) {//colspan > 1 인 경우에 col width가 auto인 경우
                  boolean hasColAuto = false;

                  for (int k = j; k < (j + colSpanLayout[i][j]); k++) {
                    if (this.columnWidths[k] == -1) {
                      hasColAuto = true;

                      break;
                    }
                  }

                  hCell = cells[i][j];

                  if (hasColAuto && hCell != null) {
                    hCell.layoutInner();

                    if (hCell.innerTable != null) {
                        colMinWidthLayout[i][j] = Math.max(hCell.width, hCell.innerTable.innerWidth);
                    }
                  }
                }
              }
            }

            float cLeftW = 0;

            float minWidth = 0;

            int requiredW = 0;

            int[] crossColAutoMinW = new int[totalSpans];

            for (int k = 1; k < colSpansLayout.length; k++) {
              if (colSpansLayout[k] > 0) {//colspan이 k + 1인 셀이 있다면
                for (int i = 0; i < totalSpans; i++) {//col position
                  for (int j = 0; j < numberColumns; j++) {//row position
                    if (colSpanLayout[j][i] == (k + 1)) {//colspan
                      colWidthSum = 0;

                      int numOfFixed = 0;

                      for (int z = i; z < (i + k + 1); z++) {
                        if (this.columnWidths[z] == -1) {
                          continue;
                        }

                        colWidthSum += this.columnWidths[z];
                        numOfFixed++;
                      }

                      //fixed만으로 colminwidth를 만족시키지 못한다면 auto col에 필요한 width
                      if (numOfFixed < (k + 1)) {
                        if (colMinWidthLayout[j][i] > colWidthSum) {
                          cLeftW = colMinWidthLayout[j][i] - colWidthSum;
                          //colspan 영역 중 width가 auto인 col의 수
                          minWidth = colSpanLayout[j][i] - numOfFixed;
                          // The shortfall of a spanning cell is split evenly over its auto columns
                          // and rounded up. For example, a colspan of 3 with 100 fixed, a minimum
                          // of 250 and two auto columns asks for ceil(150 / 2) = 75 each.
                          requiredW = (int) Math.ceil((cLeftW / minWidth));

                          if (requiredW >= 0) {
                            for (int z = i; z < (i + k + 1); z++) {
                              if (this.columnWidths[z] == -1) {
                                // A column crossed by several spanning cells keeps the largest
                                // requirement.
                                crossColAutoMinW[z] = Math.max(crossColAutoMinW[z], requiredW);
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }

            for (int i = 0; i < this.columnWidths.length; i++) {
              if (this.columnWidths[i] == -1) {
                // Auto columns that no spanning cell needs get width 0 here.
                this.columnWidths[i] = crossColAutoMinW[i];
                totalSh += this.columnWidths[i];
              }
            }
          }
        }
      }

      // Nothing gave a width. If every cell is a text layout, the table width is split evenly, for
      // example 600 / 4 columns = 150 each.
      if (totalSh == 0) {
        boolean isAllTextLayout = true;

        for (int i = 0; i < cells.length; i++) {
          for (int j = 0; j < cells[i].length; j++) {
            if (cells[i][j] != null && !cells[i][j].widthAuto) {
              isAllTextLayout = false;

              break;
            }
          }

          if (!isAllTextLayout) {
            break;
          }
        }

        //재계산
        if (tableWidth > 0) {
          if (isAllTextLayout) {
            totalWidth = (int) Math.round(tableWidth / (double) totalSpans);

            for (int i = 0; i < this.columnWidths.length; i++) {
              this.columnWidths[i] = totalWidth;
              totalSh += this.columnWidths[i];
            }

            for (int i = 0; i < cells.length; i++) {
              for (int h = 0; h < cells[i].length; h++) {
                if (cells[i][h] != null) {
                  // Every cell stops being auto-width once the widths are forced equal.
                  cells[i][h].widthAuto = false;
                }
              }
            }
          }
        }
      }

      // shrink the columns to the table width
      float rateV = 1f;

      // Columns wider than the table are scaled down and floored. For example, 625 into 500 gives
      // a factor of 0.8, so a 125 column becomes 100. The sum can fall a few pixels short.
      if (totalSh > tableWidth) {
        rateV = (float) tableWidth / totalSh;

        for (int i = 0; i < this.columnWidths.length; i++) {
          this.columnWidths[i] = (int) Math.floor(this.columnWidths[i] * rateV);
        }
      }

      // Layout the cells based on fixed heights and widths.
      for (int i = 0; i < cells.length; i++) {
        for (int j = 0; j < cells[i].length; j++) {
          if (cells[i][j] != null) {
            // the cell's width is the sum of the columns it spans.
            totalWidth = 0;
            // A spanning cell is as wide as the sum of the columns it covers.
            for (int k = cells[i][j].extraX; k < cells[i][j].extraX + cells[i][j].colSpan; k++) {
              totalWidth += this.columnWidths[k];
            }
            cells[i][j].width = totalWidth;
            cells[i][j].layoutInner();
          }
        }
      }

      // Need to update the rowHeights with the cell heights.
      for (int k = 1; k <= rowSpan; k++) {
        for (int i = 0; i < cells.length; i++) {
          for (int j = 0; j < cells[i].length; j++) {
            if (cells[i][j] != null) {
              if (cells[i][j].rowSpan == k) {
                if (k == 1) {
                  this.rowHeights[i] = Math.max(this.rowHeights[i], cells[i][j].height);

                } else {
                  // rowspan: stretch the spanned rows so that they hold the cell.
                  int linksLinkCount = 0;

                  for (int h = cells[i][j].extraY; h < cells[i][j].extraY + k; h++) {
                    linksLinkCount += this.rowHeights[h];
                  }

                  if (linksLinkCount < cells[i][j].height) {
                    // The spanned rows are scaled up in proportion. Whatever flooring leaves over
                    // goes to the last spanned row. For example, rows of 30 and 30 under a cell of
                    // 91 become 45 and 46.
                    rateV = (float) ((float) cells[i][j].height / (float) linksLinkCount);

                    linksLinkCount = 0;
                    for (int h = cells[i][j].extraY; h < cells[i][j].extraY + k; h++) {
                      this.rowHeights[h] = (int) Math.floor((this.rowHeights[h] * rateV));
                      linksLinkCount += this.rowHeights[h];
                    }

                    totalWidth = cells[i][j].height - linksLinkCount;

                    if (totalWidth > 0) {
                      this.rowHeights[cells[i][j].extraY + k - 1] += totalWidth;
                    }
                  }
                }
              }
            }
          }
        }
      }

      // set the heights for all rowspan cells.
      for (int i = 0; i < cells.length; i++) {
        for (int j = 0; j < cells[i].length; j++) {
          if (cells[i][j] != null) {
            totalWidth = 0;

            // A rowspan cell's height becomes the sum of the rows it covers.
            for (int k = cells[i][j].extraY; k < cells[i][j].extraY + cells[i][j].rowSpan; k++) {
              totalWidth += this.rowHeights[k];

              if (k != cells[i][j].extraY) {
                // rowspans must track-reference their origin cell.
                cells[k][j] = new TableCell(parser);
                cells[k][j].startRow = cells[i][j].extraY;
                cells[k][j].startCol = j;

              }
            }

            cells[i][j].height = totalWidth;
          }
        }
      }

      //generate table height, variable
      height = 0;
      for (int i = 0; i < rowHeights.length; i++) {
        height += rowHeights[i];
      }

      // The table width is the sum of the final column widths. It can be smaller than tableWidth.
      this.width = 0;

      for (int i = 0; i < columnWidths.length; i++) {
        this.width += columnWidths[i];
      }
    }
  }

  /**
   * Return the height of the rows not yet drawn, including what is left of a overflow row.
   */
  @Override
  public final int getHeight() {

    if (printed || rowHeights == null) {
      return 0;
    } else {
      int remainingHeight = 0;
      // add any heights for rows that have yet to come.
      int len = 0;
      if (overflow) {
        TableCell cell = null;
        remainingHeight = 0;
        for (int i = 0; i < cells[carry].length; i++) {
          cell = cells[carry][i];
          if (cell != null) {
            remainingHeight = Math.max(remainingHeight, cell.getHeight());
          }
        }

        len = carry + 1;
      } else {
        len = carry;
      }

      for (int i = len; i < rowHeights.length; i++) {
        remainingHeight += this.rowHeights[i];
      }

      return remainingHeight;
    }
  }

  /**
   * Draw the rows of the layout into the canvas.
   * Build up pending cells and pending textitems as we go, then draws them in order at the end.
   *
   * @return The y position in the canvas to continue drawing at.
   */
  @Override
  public final int paint(Graphics2D g, int left, int top, int clipHeight, double zoom, boolean asPdf) {

    if (printed) return top;

    int y             = top;
    int rowHeight     = 0;
    int currX         = 0;
    int currY         = 0;
    int currDrawY     = 0;
    int cellHeight    = 0;
    int drawableWidth = left;
    int startingY    = top;
    boolean shouldDraw  = false;

    // Set up front. Only a page break or a split row below resets it to false.
    printed = true;

    if (rowHeights == null || columnWidths == null) {
      return y;
    }

    PendingTextItem ptItem;
    TextItem txtItem;
    // Keep a track of where each item has been inserted, so that we can set the borders and still be able to draw multi row spans.
    boolean[][] inserted = new boolean[rowHeights.length][columnWidths.length];

    for (int i = 0; i < rowHeights.length; i++) {
      for (int j = 0; j < columnWidths.length; j++) {
        inserted[i][j] = false;
      }
    }

    ArrayList pendingItems = new ArrayList();
    ArrayList cellMap = new ArrayList();

    // isCarried tells whether this call resumes a split row. cached keeps that for the outer
    // frame's top border after the loop has changed overflow.
    boolean isCarried = overflow;
    //break rows(carried)
    boolean cached = isCarried;

    for (int i = carry; i < cells.length; i++) {
      isCarried = overflow;
      // skiprow: move the row to the next page instead of splitting it
      if (!isCarried && skipRow[i] && !pageBreak) {
        if ((top + rowHeights[i]) > (clipHeight)) {
          printed = false;
          carry = i;
          pageBreak = true;

          break;
        }
      }

      if (isCarried) {
        rowHeight = 0;

        // A carried row is only as tall as the content of its cells not yet drawn.
        for (int k = 0; k < cells[i].length; k++) {
          if (cells[i][k] != null) {
            rowHeight = Math.max(rowHeight, cells[i][k].getHeight());
          }
        }
      } else {
        rowHeight = rowHeights[i];
      }

      boolean hasReached;

      // The row is cut at clipHeight. The rest is drawn on the next call, starting with this same
      // row.
      if (rowHeight > (clipHeight - top)) {
        // the row does not fit; draw the visible part and carry the rest.
        rowHeight = clipHeight - top;
        overflow = true;
        printed = false;
        carry = i;
        hasReached = true;
      } else {
        overflow = false;
        carry = 0;
        hasReached = false;
      }

      pageBreak = false;

      if (asPdf) {
        for (int j = 0; j < cells[i].length; j++) {
          TableCell cell = cells[i][j];
          if (cell == null) {
            continue;
          }

          currY = top;

          // A cell with no origin, or one whose origin is this row, is drawn as itself. A
          // placeholder is swapped for its origin cell.
          if (cell.startRow < 0 || cell.startCol < 0 || i <= cell.startRow) {
            //in case same cell
          } else {
            // a row span placeholder: use its origin cell.
            cell = cells[cell.startRow][cell.startCol];
            shouldDraw = inserted[cell.extraY][cell.extraX];
          }

          boolean spanComplete = true;

          if (cell.rowSpan > 1) {
            cellHeight = rowHeight;
            // The cell extends over the following rows that fit above the clip. A row that does
            // not fit, unless it is a skiprow row, cuts the cell at clipHeight and marks the span
            // incomplete.
            for (int p = Math.max(cell.extraY, i + 1); p < (cell.extraY + cell.rowSpan); p++) {
              if ((top + cellHeight + rowHeights[p]) < clipHeight) {
                cellHeight += rowHeights[p];
              } else {
                if (!skipRow[p]) {
                  cellHeight = clipHeight - top;
                  spanComplete = false;
                }

                break;
              }
            }
          } else {
            cellHeight = rowHeight;
          }

          currDrawY = currY + cellHeight;

          currX   = left;

          for (int k = 0; k < cell.extraX; k++) {
            currX += columnWidths[k];
          }

          drawableWidth = cell.width;

          // Only setup the text-items on the *first* row of the cell.
          if (!inserted[cell.extraY][cell.extraX]) {
            txtItem = new TextItem("TEXT", "", new Point(0, 0), new Point(drawableWidth, cellHeight), Color.black, new Hashtable(), true, Color.white, true, "", parser.defaultFont, 0, 0, false, false, 0, 0, 0, "", "", "", "", 0, false, "", new Hashtable(), "", "H", new Hashtable(), 0);

            txtItem.setUbiViewer(HtmlBlockParser.viewerOf(parser));
            txtItem.setIsHtmlItem(true);
            txtItem.setBorderProps(txtItem.makeBorderProperties());
            txtItem.setTransparent(cell.transparent);

            if (cell.foreground != null) {
              txtItem.setForeground(cell.foreground);
            }

            if (cell.background != null) {
              txtItem.setBackground(cell.background);
            }

            // Apply the borders.
            if (cell.border != null) {
              txtItem.setBorder("T", cell.border.top);
              txtItem.setBorder("B", cell.border.bottom);
              txtItem.setBorder("L", cell.border.left);
              txtItem.setBorder("R", cell.border.right);

              // a cut-off cell has no bottom border, a carried one no top border.
              if (overflow || !spanComplete) {
                BorderStyle bs = (BorderStyle) cell.border.bottom.clone();
                bs.setWidth(0);
                txtItem.setBorder("B", bs);
              }

              if (isCarried) {
                BorderStyle bs = (BorderStyle) cell.border.top.clone();

                bs.setWidth(0);
                txtItem.setBorder("T", bs);
              }
            }

            ptItem = new PendingTextItem(parser);
            ptItem.x = currX;
            ptItem.y = currY;
            ptItem.item = txtItem;
            // Backgrounds and borders are queued and drawn before any cell content, so content is
            // never covered by a neighbouring background.
            pendingItems.add(ptItem);//draw in order later

            // Store that the item has been inserted
            inserted[cell.extraY][cell.extraX] = true;
          }

          // queue the cell content to be drawn after the backgrounds.
          PendingCell pCell = new PendingCell(parser);
          pCell.x = currX;
          pCell.y = currY;
          pCell.drawY = currDrawY;
          pCell.cell = cell;
          cellMap.add(pCell);
        }
      } else {
        // Outside PDF output, each cell draws itself directly, clipped to the current row.
        currX = left;
        for (int j = 0; j < cells[i].length; j++) {
          TableCell cell = cells[i][j];
          if (cell != null) cell.paint(g, currX, top, top + rowHeight, zoom, asPdf);
          currX += columnWidths[j];
        }
      }

      top += rowHeight;

      if (hasReached) break;
    }

    if (asPdf) {
      int len = top - startingY;

      // The background image is inset by 1px on every side and covers only the height drawn in
      // this call.
      if (!StrUtil.isEmpty(bgImage)) {
        ImageColumnItem ici = new ImageColumnItem("IMAGECOLUMN", "", new Point(0, 0), new Point((width - 2), (len - 2)), Color.black, new Hashtable(), true, Color.white, true, "", null, 0, 0, false, false, 0, 0, 0, "", "", "", "", 0, false, "", new Hashtable(), "", "H", new Hashtable(), false, 0);
        ici.setUbiViewer(HtmlBlockParser.viewerOf(parser));
        ici.setWidth(width - 2);
        ici.setHeight(len - 2);
        ici.setValue(bgImage);
        ici.setIsHtmlItem(true);
        ici.setOriginalSize(true);
        ici.setFixedRate(true);
        ici.setBorderProps(ici.makeBorderProperties());
        ici.drawAtPrint(g, left + 1, startingY + 1, zoom);
      }
      if (pendingItems.size() > 0 || cellMap.size() > 0) {
        PendingCell c = null;

        // The queued items are drawn in reverse order of insertion.
        for (int i = pendingItems.size() - 1; i >= 0; i--) {
          ptItem = (PendingTextItem) pendingItems.get(i);
          ptItem.item.drawAtPrint(g, ptItem.x, ptItem.y, zoom);
        }

        // The outer frame drops its bottom edge when the table continues on the next call, and its
        // top edge when this call continues an earlier one.
        if (blackBorder) {
          txtItem = new TextItem("TEXT", "", new Point(0, 0), new Point(width, len), Color.black, new Hashtable(), true, Color.white, true, "", parser.defaultFont, 0, 0, false, false, 0, 0, 0, "", "", "", "", 0, false, "", new Hashtable(), "", "H", new Hashtable(), 0);

          txtItem.setUbiViewer(HtmlBlockParser.viewerOf(parser));
          txtItem.setBorderProps(txtItem.makeBorderProperties());
          txtItem.setIsHtmlItem(true);
          txtItem.setBorder(true);

          if (!printed) {
            BorderStyle bs =(BorderStyle)txtItem.getBorderProps().get("B");
            bs.setWidth(0);
            txtItem.setBorder("B", bs);
          }

          if (cached) {
            BorderStyle bs =(BorderStyle)txtItem.getBorderProps().get("T");
            bs.setWidth(0);
            txtItem.setBorder("T", bs);
          }

          txtItem.drawAtPrint(g, left, startingY, zoom);
        }

        // Items have been drawn. Now draw the pending cells.
        for (int i = 0; i < cellMap.size(); i++) {
          c = (PendingCell) cellMap.get(i);
          c.cell.paint(g, c.x, c.y, c.drawY, zoom, asPdf);
        }
      }
    }

    // once the table is printed, the next draw starts at the first row again.
    if (printed) carry = 0;

    return top;
  }
}
