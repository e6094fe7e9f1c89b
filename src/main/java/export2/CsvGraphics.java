/*
 * Collects text cells passed to addCell and groups them into rows by truncated y and into columns
 * by truncated x. On drawPage it writes them as delimited text to the output stream, then clears
 * them for the next page. Rows come out in ascending y. The column slots are the x positions of
 * the row holding the most cells, and shorter rows are padded out to those slots. The class
 * extends Graphics2D, but its drawing, state and transform methods in effect do nothing or return
 * null or false, so only addCell feeds the output.
 */
package export2;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import com.quadebex.common.util.StringUtil;

public class CsvGraphics extends Graphics2D
{
    /**
     * Receives every page that drawPage writes; nothing in this class closes it.
     */
    FileOutputStream output = null;
	/**
	 * Maps the truncated y, as a decimal string, to a Hashtable from the truncated x string to its
	 * Cell; a second cell at the same x and y replaces the first.
	 */
	private Hashtable rows = new Hashtable();
	private String blank = "";
	private Image image;
	
	/**
	 * Largest number of cells any row of the current page holds, with widestRow pointing at that
	 * row; the test in addCell is strict, so on a tie the first row to reach the count is kept.
	 */
	int columnCount = 0;
	Hashtable widestRow = null;
	
	/**
	 * Ascending distinct x values of widestRow, rebuilt by each drawPage and scanned by findColumn
	 * as the grid of column positions.
	 */
	ArrayList columnKeys;
	
    /**
     * Chooses the separator in write: ".csv" in any letter case gives commas, anything else gives
     * tabs.
     */
    private String extension = "";

	
	public CsvGraphics(){}
    
	public CsvGraphics(FileOutputStream stream, Image image, String extension)
	{
        this.output = stream;
		this.image = image;
        this.extension = extension;
	}
	
    /**
	 * Add a cell to the spreadsheet at given x and y coordinate containing
	 * given string.
	 *
	 * @param x x coordinate for cell (equivalent to column)
	 * @param y y coordinate for cell (equivalent to row)
	 * @param width width of cell
	 * @param height height of cell
	 * @param str value for the cell
	 */
	public final void addCell(double x, double y, double width, double height,
		String str)
	{
		// Zero-size cells are dropped before truncation, but negative sizes are kept; a width of
		// 0.4 survives here and is stored as 0.
		if (width == 0.0 || height == 0.0)
			return;
		
		// Casting truncates toward zero, so cells at x 12.9 and 12.1 on the same row share column
		// key "12" and the later one wins.
		Cell theCell = new Cell((int)(x), (int)(y), (int)width, (int)height, str);
		String rowKey = Integer.toString((int)y);
        String colKey = Integer.toString((int)x);
		Hashtable currentRow = (Hashtable)(rows.get(rowKey));
		
		if (currentRow == null)
		{
			currentRow = new Hashtable();
			currentRow.put(colKey, theCell);
			rows.put(rowKey, currentRow);
		}
		else currentRow.put(colKey, theCell);
		
		// Checked after every insert, since any row can overtake the current widest; replacing a
		// cell at an existing x leaves the size unchanged.
		if (columnCount < currentRow.size())
		{
			columnCount = currentRow.size();
			widestRow = currentRow;
		}
	}
	
	
	/**
	 * The body is empty, so the index is ignored and the cells gathered so far stay until the next
	 * drawPage.
	 */
	public final void reset(int index){}
	
	
	/**
	 * Write the contents of the collected cells to the output stream
	 * and clear them for the next page.
	 */
	public final void drawPage()
	{
		// With no cells, nothing is written, and widestRow, which is null in that state, is never
		// read below.
		if (rows.size() == 0) return;
		
		ArrayList rowKeys = sortedRowKeys();
		
		// The widest row's x positions define the column grid for the whole page; for example, x
		// keys 90, 10 and 50 become columnKeys [10, 50, 90].
		int[] columnKeyArr = new int[widestRow.size()];
		int cnt = 0;
		
		Enumeration ec = widestRow.keys();
	
		while (ec.hasMoreElements())
		{
			columnKeyArr[cnt] = Integer.parseInt(ec.nextElement().toString());
			cnt++;
		}
		
		columnKeys = IntegerSorter.sortUnique(columnKeyArr);
		
		write(rowKeys);

        // Clearing the page state here means that cells added after drawPage start a new page with
        // a fresh column grid.
        rows.clear();
		
		
		columnCount = 0;
		widestRow = null;
    }


    private void write(ArrayList rowKeys)
    {
        String tab = "\t";
        String enter = "\n";
        
        if (extension.equalsIgnoreCase(".csv"))
        {
            tab = ",";
        }
        
        Object object = null;
		StringBuffer buff = new StringBuffer();
		
		// Rows are written in ascending y, and every cell slot is followed by a separator, so each
		// line ends with one separator before the newline.
		for (int row=0; row<rowKeys.size(); row++)
		{
			String key = rowKeys.get(row).toString();
            Hashtable currentRow = (Hashtable)rows.get(key);
			
			int[] colArr = new int[currentRow.size()];
			int a = 0;
			
			Enumeration enumer = currentRow.keys();
			
			while (enumer.hasMoreElements())
			{
				colArr[a] = Integer.parseInt(
					enumer.nextElement().toString());
				a++;
			}
			
			ArrayList keyOrder = IntegerSorter.sortUnique(colArr);
			
			
            int col = 0;
			boolean columnEquals = false;
            int cnt = 0;
			for (int column=0; column<columnCount && cnt<columnCount; column++, cnt++)
			{		
                Cell cell;	
					
				// A row with as many cells as the widest row is written in its own x order with no
				// padding, even when its x values differ from columnKeys.
				if (columnCount == keyOrder.size())
                {
                    cell = (Cell)currentRow.get(keyOrder.get(cnt).toString());
					String value = cell.getValue().trim();
					
					// Values are trimmed first, and only those still holding the separator or a
					// newline are quoted, with inner quotes doubled; with commas, a,"b" becomes
					// "a,""b""".
					if (value.indexOf(tab) != -1 || value.indexOf(enter) != -1)
					{
						value = StringUtil.replace(value, "\"", "\"\"");
						value = "\"" + value + "\"";
					}
					
                    buff.append(value);
                }
                else if (cnt < keyOrder.size())
                {
                    String colIndex = keyOrder.get(cnt).toString();
					
					// findColumn resumes from the previous slot, so slots never move left; once
					// columnEquals is set, later cells follow one another with no more padding.
					if (!columnEquals)
					{
						col = findColumn(colIndex, col);
						
						// Not enough columns left: align the remaining cells to the last columns
						if (col + keyOrder.size() - cnt > columnCount)
						{
							// For example, with columnKeys [10, 50, 90] and a row with x 95 and
							// 100, findColumn gives 2; since 2 + 2 - 0 exceeds 3, col becomes 3 -
							// 2 + 0 = 1 and the line reads separator, value at 95, separator,
							// value at 100, separator.
							col = columnCount - keyOrder.size();
							col += cnt;
							columnEquals = true;
						}
						
						// Each padding separator also advances column, so the outer bound still
						// counts grid slots; a lone cell at x 50 with columnKeys [10, 50, 90] gets
						// one leading separator, lands in the second slot, and is followed by two
						// separators.
						for (int cCount=column; cCount<col; cCount++)
						{
							buff.append(tab);
							column++;
						}
					}
                    
                    Cell cellItem = (Cell)currentRow.get(colIndex);				
					
					String value = cellItem.getValue().trim();
					
					if (value.indexOf(tab) != -1 || value.indexOf(enter) != -1)
					{
						value = StringUtil.replace(value, "\"", "\"\"");
                        value = "\"" + value + "\"";
                    }
					
					buff.append(value);
                }
				
                buff.append(tab);
			}
			
			buff.append(enter);	
		}
		
		try
		{
			String str = buff.toString();
			
			// Strings are encoded with the platform default charset. A write failure is rethrown
			// unchecked.
			output.write(str.getBytes());
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		catch (Exception e){}
	}
	
	
    /**
     * With columnKeys [10, 50, 90] and fromIndex 0, a value of 50 gives 1, 70 gives 1, 5 gives 0
     * and 95 gives 2.
     */
    private int findColumn(String colIndex, int fromIndex)
    {
        // This returns the grid index that equals val, or the index just before the first larger
        // key, but not below 0. It returns the last column when no key at or after fromIndex
        // qualifies.
        int val = Integer.parseInt(colIndex);
		
        for (int a=fromIndex; a<columnCount; a++)
        {
            int mCol = Integer.parseInt(columnKeys.get(a).toString());
			
            if (mCol > val) return (a > 0) ? a - 1 : 0;
            if (mCol == val) return a;
        }
		
        return columnCount - 1;
    }

	
	/**
	 * Parses each key back to int so that rows sort numerically; y 100 comes after 20, not before
	 * it as the strings would.
	 */
	private ArrayList sortedRowKeys()
	{
		int rowCount = rows.size();
		int[] rowArr = new int[rowCount];
		int cnt = 0;
	
		if ( rowCount > 0 )
		{
			Enumeration ec = rows.keys();
			
			while (ec.hasMoreElements())
			{
				rowArr[cnt] = 
					Integer.parseInt(ec.nextElement().toString());
				cnt++;
			}
		}
		
		return IntegerSorter.sortUnique(rowArr);
	}
	

//----------------- Graphics2D methods ---------
	public final void setFont(Font font){}
	public final void setBackground(Color color){}
	public final void draw3DRect(int i, int j, int k, int l, boolean flag)
	{
		Paint paint = getPaint();
		
		Color color = getColor ();
		// getColor returns null in this class, so nothing is drawn in that case.
		if (color == null) return;
		Color color1 = color.brighter();
		Color color2 = color.darker();
		
		setColor (flag ? color1 : color2);
		fillRect (i, j, 1, l + 1);
		fillRect (i + 1, j, k - 1, 1);
		
		setColor (flag ? color2 : color1);
		fillRect (i + 1, j + l, k, 1);
		fillRect (i + k, j, 1, l);
		
		setPaint (paint);
	}
	
	
	public final void fill3DRect(int i, int j, int k, int l, boolean flag)
	{
		Paint paint = getPaint();
		
		Color color = getColor ();
		if (color == null) return;
		Color color1 = color.brighter();
		Color color2 = color.darker();
		
		// getColor and getPaint both return null, so the method returns before this point is
		// reached.
		if (!flag)
			setColor (color2);
		else
			if (paint != color) setColor (color);
			
		fillRect (i + 1, j + 1, k - 2, l - 2);
		
		setColor (flag ? color1 : color2);
		fillRect (i, j, 1, l);
		fillRect (i + 1, j, k - 2, 1);
		
		setColor (flag ? color2 : color1);
		fillRect (i + 1, j + l - 1, k - 1, 1);
		fillRect (i + k - 1, j, 1, l - 1);
		
		setPaint (paint);
	}
	

	//-----------No-op functions------------
	public final void draw(Shape shape){}	
	/**
	 * Every drawImage overload ignores its arguments and returns false; images never reach the
	 * output.
	 */
	public final boolean drawImage(Image image, AffineTransform affinetransform,
		ImageObserver imageobserver)
	{
		return false;
	}
	
	public final void drawImage(BufferedImage bufferedimage, BufferedImageOp bufferedimageop,
		int i, int j){}
	public final void drawRenderedImage(RenderedImage renderedimage,
		AffineTransform affinetransform){}
	public final void drawRenderableImage(RenderableImage renderableimage,
		AffineTransform affinetransform){}
	public final void drawString(String s, int i, int j){}
	public final void drawString(String s, float f, float f1){}
	public final void drawString(AttributedCharacterIterator attributedcharacteriterator,
		int i, int j){}
	public final void drawString(AttributedCharacterIterator attributedcharacteriterator,
		float f, float f1){}
	public final void drawGlyphVector(GlyphVector glyphvector, float f, float f1){}
	public final void fill(Shape shape){}
	public final boolean hit(Rectangle rectangle, Shape shape, boolean flag)
	{
		return false;
	}
	
	/**
	 * Returns null, as do all the getters in this class, which is why draw3DRect and fill3DRect
	 * leave early.
	 */
	public final GraphicsConfiguration getDeviceConfiguration()
	{
		return null;
	}
	
	public final void setComposite(Composite composite){}
	public final void setPaint(Paint paint){}
	public final void setStroke(Stroke stroke){}
	public final void setRenderingHint(java.awt.RenderingHints.Key key,
		Object obj){}
	public final Object getRenderingHint(java.awt.RenderingHints.Key key)
	{
		return null;
	}
	
	public final void setRenderingHints(Map map){}
	public final void addRenderingHints(Map map){}
	public final RenderingHints getRenderingHints()
	{
		return null;
	}
	
	public final void translate(int i, int j){}
	public final void translate(double d, double d1){}
	public final void rotate(double d){}
	public final void rotate(double d, double d1, double d2){}
	public final void scale(double d, double d1){}
	public final void shear(double d, double d1){}
	public final void transform(AffineTransform affinetransform){}
	public final void setTransform(AffineTransform affinetransform){}
	public final AffineTransform getTransform()
	{
		return null;
	}
	
	public final Paint getPaint()
	{
		return null;
	}
	
	public final Composite getComposite()
	{
		return null;
	}
	
	public final Color getBackground()
	{
		return null;
	}
	
	public final Stroke getStroke()
	{
		return null;
	}
	
	public final void clip(Shape shape){}
	public final FontRenderContext getFontRenderContext()
	{
		return null;
	}
	
	/**
	 * Returns null instead of a derived context, so callers that create a child graphics get no
	 * object to draw on.
	 */
	public final Graphics create()
	{
		return null;
	}
	
	public final Graphics create(int i, int j, int k, int l)
	{
		return null;
	}
	
	public final Color getColor()
	{
		return null;
	}
	
	public final void setColor(Color color){}
	public final void setPaintMode(){}
	public final void setXORMode(Color color){}
	public final Font getFont()
	{
		return null;
	}
	
	public final FontMetrics getFontMetrics()
	{
		return null;
	}
	
	public final FontMetrics getFontMetrics(Font font)
	{
		return null;
	}
	
	public final Rectangle getClipBounds()
	{
		return null;
	}
	
	public final void clipRect(int i, int j, int k, int l){}
	public final void setClip(int i, int j, int k, int l){}
	public final Shape getClip()
	{
		return null;
	}
	
	public final void setClip(Shape shape){}
	public final void copyArea(int i, int j, int k, int l, int i1, int j1){}
	public final void drawLine(int i, int j, int k, int l){}
	public final void fillRect(int i, int j, int k, int l){}
	
	/**
	 * The outline is split so that each corner is covered by exactly one edge, but drawLine is
	 * empty here, so no call produces a cell.
	 */
	public final void drawRect(int x, int y, int width, int height)
	{
        if (width < 0 || height < 0)
		{
            return;
        }

        if ((height == 0) || (width == 0))
		{
            drawLine(x, y, x + width, y + height);
        }
		else
		{
            drawLine (x, y, x + width - 1, y);
            drawLine (x + width, y, x + width, y + height - 1);
            drawLine (x + width, y + height, x + 1, y + height);
            drawLine (x, y + height, x, y + 1);
        }
	}	
	
	public final void clearRect(int i, int j, int k, int l){}
	public final void drawRoundRect(int i, int j, int k, int l, int i1, int j1){}
	public final void fillRoundRect(int i, int j, int k, int l, int i1, int j1){}
	public final void drawOval(int i, int j, int k, int l){}
	public final void fillOval(int i, int j, int k, int l){}
	public final void drawArc(int i, int j, int k, int l, int i1, int j1){}
	public final void fillArc(int i, int j, int k, int l, int i1, int j1){}
	public final void drawPolyline(int ai[], int ai1[], int i){}
	public final void drawPolygon(int ai[], int ai1[], int i){}
	public final void drawPolygon(Polygon polygon)
	{
		drawPolygon (polygon.xpoints, polygon.ypoints, polygon.npoints);
	}
	
	public final void fillPolygon(int ai[], int ai1[], int i){}
	public final void fillPolygon(Polygon polygon)
	{
		fillPolygon (polygon.xpoints, polygon.ypoints, polygon.npoints);
	}
	
	/**
	 * Copies j chars from offset i and passes them to drawString, which is empty; text reaches the
	 * output only through addCell.
	 */
	public final void drawChars(char ac[], int i, int j, int k, int l)
	{
		drawString (new String(ac, i, j), k, l);
	}
	
	
	public final void drawBytes(byte abyte0[], int i, int j, int k, int l)
	{
		// The four-argument String constructor uses 0 as the high byte of every char, so each byte
		// maps to the char of equal value, taking j bytes from offset i.
		drawString (new String(abyte0, 0, i, j), k, l);
	}
	
	public final boolean drawImage(Image image, int i, int j,
		ImageObserver imageobserver)
	{
		return false;
	}
	
	public final boolean drawImage(Image image, int i, int j, int k, int l,
		ImageObserver imageobserver)
	{
		return false;
	}
	
	public final boolean drawImage(Image image, int i, int j, Color color,
		ImageObserver imageobserver)
	{
		return false;
	}
	
	public final boolean drawImage(Image image, int i, int j, int k, int l,
		Color color, ImageObserver imageobserver)
	{
		return false;
	}
	
	public final boolean drawImage(Image image, int i, int j, int k, int l,
		int i1, int j1, int k1, int l1, ImageObserver imageobserver)
	{
		return false;
	}
	
	public final boolean drawImage(Image image, int i, int j, int k, int l,
		int i1, int j1, int k1, int l1, Color color, ImageObserver imageobserver)
	{
		return false;
	}
	
	public final void dispose(){}
	/**
	 * Only calls the empty dispose, so it releases nothing, and the output stream is left to its
	 * owner.
	 */
	public final void finalize()
	{
		dispose ();
	}
}
