/*
 * Turns an HTML table fragment into report layout items: a header band of literal text cells, a
 * data band of cells bound to named columns, and a string data table holding the body rows.
 * parseConfig must run first; it splits its input into style-sheet text, parsed into styleRules,
 * and the HTML markup. renderTable then resets per-run state and hands off to prepareHtml, which
 * strips markup before parsing, and parseHtml, which runs the Swing HTML DTD parser with an
 * HtmlParserCallback that receives this builder. rowList and cellGrid start empty on each run and
 * are exposed to the package by static accessors; rowList is laid out as the header and cellGrid
 * as the body. Widths are measured, placed on a span-aware occupancy grid, scaled to the target
 * component's width and emitted as CellItems through addCell, while body text is serialized into
 * textBuffer and registered by registerDataTable.
 */
package app.html.table;

import report.section.ReportContext;
import report.section.ReportSection;

import report.layout.DataComponent;
import report.layout.ReportBand;

import sort.BorderStyle;
import sort.ColumnDefinition;
import sort.DataTable;

import report.html.ImageLoader;

import html.StyleParser;
import html.StyleRule;

import com.quadebex.common.util.DelimitedTokenEnumeration;
import com.quadebex.viewer.report.repository.item.CellItem;

import app.expr.ExprParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.DocumentParser;

/**
 * Per-run parse and layout state lives in fields that renderTable resets before each run, so an
 * instance builds one table per call and calls must not overlap.
 */
public class HtmlTableBuilder {
	private int cellSpacing = 0;
	private int borderWidth = 1;
	private int tableDepth = 0;
	private int spanCount = 1;
	private int headerRows = 2;
	private int rowHeight = 20; //table row의 default height 길이
	private int cellPadding = 1;
	
	private ReportContext renderContext = null;
	private String textBuffer = "";	//빈 String 객체 생성
	/**
	 * Font used to measure every cell's text width in parseHtml, whatever font the cell itself
	 * carries.
	 */
	private java.awt.Font defaultFont = new java.awt.Font("돋움", 0, 9);
	private Font currentFont = null;

	/**
	 * Number of grid columns, the colSpan total of the first header row, set by measureColumns.
	 */
	private int columnCount;
	/**
	 * Header rows as lists of TableCell, laid out by measureColumns and positionCells.
	 */
	private ArrayList rowList;
	/**
	 * Body rows as lists of TableCell; each group of rows, sized by the first cell's rowSpan,
	 * becomes one data record.
	 */
	private ArrayList cellGrid;
	/**
	 * Suffix source for CELL item names; renderTable restarts it at 1.
	 */
	private int cellCounter;
	/**
	 * COLUMNn names handed out by buildColumns; its size fixes the data table's column count.
	 */
	private ArrayList columnNames = new ArrayList();
	/**
	 * Set by parseColgroup; once true, text widths are not measured and column widths come from
	 * the col tags.
	 */
	private boolean hasColgroup;
	/**
	 * Set when a body cell has an image path; imageHeight is the scaled height of the first image
	 * in the first body row and becomes the data band row height.
	 */
	private boolean hasImage;
	private int imageHeight;

	/**
	 * Width of each grid column, later scaled so the columns fill the target component.
	 */
	private int[] columnWidths;
	/**
	 * Header occupancy grid [row][column]: 1 marks a slot covered by a spanning cell other than
	 * that cell's top-left slot; 0 is free or an anchor.
	 */
	private int[][] occupied;
	/**
	 * The same kind of grid for the first body record, built by appendCellText and reused by later
	 * records and by buildColumns.
	 */
	private int[][] occupiedRows;

	//style parser에 의해 매겨진 rule들의 리스트
	private Hashtable styleRules = null;
	/**
	 * Class name of the table itself; addCell combines it with th/td and cell classes to find
	 * style rules.
	 */
	public String styleClass = "";
	
	public Vector columnHeaders = null;
	public Vector outputList = null;
	public Vector pendingRows = null;
	public Vector pendingCells = null;

	/**
	 * Table width used only for colgroup percentages and for sharing width among auto columns.
	 */
	private int tableWidth;
	private int colgroupCount;

	/**
	 * Width attribute and inline style of the table, filled through setWidthValue and
	 * setStyleText.
	 */
	private String widthValue;
	private String styleText;
	/**
	 * The two parts of the parseConfig input: style-sheet text, then the HTML markup.
	 */
	private String fontConfig = "";
	private String sizeConfig = "";

	/**
	 * Splits config at the 0x1F character; the first part is style-sheet text and the second is
	 * the table HTML, and renderTable returns null while either is empty. An input with no 0x1F,
	 * or nothing after it, yields one part, so reading index 1 throws.
	 */
	public final void parseConfig(String config)
	{		
		String [] configArray = config.split(""+(char)0x1F);
		fontConfig = configArray[0];
		sizeConfig = configArray[1];		
	}

	/**
	 * Resets per-run state, takes a preset table width from the viewer, parses the style sheet and
	 * lays out the HTML, then returns the same context it was given. It returns null without
	 * touching any state when parseConfig has not supplied both parts.
	 */
	public final ReportContext renderTable(ReportContext context, String config)
	{
		if(fontConfig.equals("") || sizeConfig.equals("") )
			return null;

		columnWidths = null;
		occupied = (int[][])null;
		occupiedRows = (int[][])null;

		columnCount = 0;
		cellCounter = 1;
		textBuffer = "";
		columnNames.clear();

		hasColgroup = false;
		hasImage = false;
		imageHeight = 0;

		tableWidth = 0;
		colgroupCount = 0;

		widthValue = "";
		styleText = "";

		// A positive viewer width takes precedence over any width given in the HTML.
		if(context.viewer.tableWidth > 0)
			tableWidth = context.viewer.tableWidth;		

		rowList = new ArrayList();
		cellGrid = new ArrayList();

		//style class 정보 입력
		StyleParser parser = new StyleParser(fontConfig);
		parser.parse();
		// addCell looks rules up by keys of the form '.class', '.class.tag' and
		// '.class.tag.cellclass'.
		styleRules = parser.getStyles();

		// sizeConfig holds the markup that is parsed as the table.
		prepareHtml(context, sizeConfig);

		return context;
	}

	/**
	 * Turns the spaced forms '& lt;', '& gt;', '& #40;', '& #41;' and '& #39;' back into <, >, (,
	 * ) and ', then removes HTML comments, opening span tags and strong tags before parsing. Empty
	 * input parses nothing, so no bands or data are built.
	 */
	private final void prepareHtml(ReportContext rc, String htmlString)
	{
		int comentStartIdx = 0, comentEndIdx = 0;
		int spanStartIdx = 0, spanEndIdx = 0;
		String  temp = "", temp1 = "", temp2 = "";

		if( !htmlString.equals("") ) 
		{
			temp = htmlString.replaceAll("& lt;", "<");
			temp = temp.replaceAll("& gt;", ">");
			temp = temp.replaceAll("& #40;", "\\(");
			temp = temp.replaceAll("& #41;", "\\)");
			temp = temp.replaceAll("& #39;", "'");
			
			// <!-- --> 주석처리 -->			
			while((comentStartIdx = temp.indexOf("<!--")) >= 0)
			{
				// Cuts each comment from its opening marker through the first closing marker after
				// it, and repeats until no opening marker remains.
				comentEndIdx = temp.indexOf("-->", comentStartIdx);
				temp1 = temp.substring(0, comentStartIdx);				
				temp2 = temp.substring(comentEndIdx +3, temp.length());
				temp = temp1 + temp2;
			}
			// <span> 삭제 -->	
			while ( (spanStartIdx = temp.indexOf("<span")) >= 0)
			{
				// Removes an opening span tag up to its first '>' but keeps the text it wraps.
				spanEndIdx = temp.indexOf(">", spanStartIdx);
				temp1 = temp.substring(0,spanStartIdx);
				temp2 = temp.substring(spanEndIdx + 1, temp.length()); 
				temp = temp1 + temp2;
			}
			
			temp.replaceAll("</span>","");
			// <strong> 삭제 -->
			temp = temp.replaceAll("<strong>","");
			temp = temp.replaceAll("</strong>","");
			
			parseHtml(rc, temp);	
		}
	}

	/**
	 * Parses the markup, settles the table width, measures and places columns, builds the header
	 * band in section DH and the data band in section DA of the first MP component, and then
	 * registers the body data. A parse exception is printed and ends the method with nothing
	 * built.
	 */
	private final void parseHtml(ReportContext rc, String htmlString)
	{
		// Wraps the fragment in html, head and body tags so the HTML DTD parser sees a whole
		// document.
		String html = "<html><head><body>" + htmlString + "</body></html>";
		
		String temp = "";		
		
		try {
			Reader in = createReader(html);
			DocumentParser parser = null;
			parser = new DocumentParser(DTD.getDTD("html"));
			// HtmlParserCallback receives this builder, through which the parse can fill rowList,
			// cellGrid, widthValue, styleText and styleClass.
			parser.parse(in, new HtmlParserCallback(this), false);
		} catch(Exception e){
			System.out.println("HTML 파싱 오류 = " + e.toString());
			return;
		}

		//style 정보 적용 (width 값과 기타 정보)
		temp = this.styleClass;
		int nPos = -1;
		// When the viewer gave no width, the order is: the width attribute, then a width: entry in
		// the inline style, then 1000. A percent value also yields 1000, a px suffix is dropped,
		// and an unparsable number yields 1000; for example, style 'width:640px;' gives 640. When
		// styleText is present but has no width: entry, tableWidth stays 0.
		if( tableWidth == 0)
		{
			if(this.widthValue.equals(""))
			{
				if( !this.styleText.equals("")){
					
					nPos = this.styleText.indexOf("width:");
					if( nPos >= 0) 
					{
						nPos = this.styleText.indexOf(";",nPos);
						if( nPos < 0 )
							nPos = this.styleText.length();
						this.widthValue = this.styleText.substring(
								this.styleText.indexOf("width:")+"width:".length(),nPos).trim();
						if( this.widthValue.equals("") )
							tableWidth = 1000;
					}
				}
				else{
					tableWidth = 1000;
				}				
			}
			
			if(!this.widthValue.equals(""))
			{
				nPos  = this.widthValue.indexOf("%");
				if(nPos >= 0) //% 정보가 들어왔을경우
					tableWidth = 1000;
				else // % 정보가 오지 않고 px 정보나 값만 왔을 경우
				{
					nPos = this.widthValue.indexOf("px");
					if(nPos >= 0)
						this.widthValue = this.widthValue.substring(0,nPos);

					try {
						tableWidth = Integer.parseInt(this.widthValue);
					}catch(Exception  nfe) {
						tableWidth = 1000;
					}
				}
			}
							
		}

		// colgroup 태그에 의해 컬럼의 너비를 지정한다.
		if (html.indexOf("<colgroup>") > 0 || html.indexOf("<COLGROUP>") > 0) {
			// Runs before the text width passes, so hasColgroup is already set when they check it;
			// any match is past index 0 because of the html wrapper.
			parseColgroup(html);
		}
		
		// 각 셀의 컬럼 크기를 지정한다.
		
		String text = "";
		String prevText = "";
		int width = 0;		
		int prevWidth = 0;

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		FontMetrics metrics = null;		
		// All widths are measured with the default font, not each cell's own font or size.
		metrics = toolkit.getFontMetrics(new java.awt.Font(this.defaultFont.getName(), 0, this.defaultFont.getSize()));

		// The first pass covers cellGrid. Image cells get no text width. Instead, a path without
		// "http:" or "https:" is prefixed with the viewer file URL, and the cell text is set to
		// the same value.
		for ( int i = 0; i < cellGrid.size(); i++) {
			ArrayList columnList = (ArrayList)cellGrid.get(i);
	
			for ( int j = 0; j < columnList.size(); j++) {
				
				if( ((TableCell)columnList.get(j)).imagePath != null && !((TableCell)columnList.get(j)).imagePath.equals("") )
				{
					if( ((TableCell)columnList.get(j)).imagePath != null && !((TableCell)columnList.get(j)).imagePath.equals("") )
					{
						// Image cells end this pass with fontName cleared and their width
						// unchanged; buildColumns later sizes them from the column widths.
						this.hasImage = true;
						((TableCell)columnList.get(j)).fontName = this.defaultFont.getName();
						((TableCell)columnList.get(j)).fontSize = this.defaultFont.getSize();
						((TableCell)columnList.get(j)).fontStyle = 0;

						if(!((TableCell)columnList.get(j)).imagePath.equals("")) {
							if(((TableCell)columnList.get(j)).imagePath.indexOf("http:") < 0 && ((TableCell)columnList.get(j)).imagePath.indexOf("https:") < 0)
								((TableCell)columnList.get(j)).imagePath = ((TableCell)columnList.get(j)).text = (rc.viewer.fileURL + ((TableCell)columnList.get(j)).imagePath);
						}

						((TableCell)columnList.get(j)).fontName = null;
						((TableCell)columnList.get(j)).fontSize = 0;
						((TableCell)columnList.get(j)).fontStyle = 0;
					}
				}
				else
				{
					// Text width is the widest newline-separated line plus cellPadding on both
					// sides. A one-character text is padded with two spaces before measuring, so
					// 'ab' measures stringWidth('ab') + 2 while 'a' measures stringWidth('a  ') +
					// 2.
					text = ((TableCell)columnList.get(j)).text;
					if(!text.equals("") && !hasColgroup) {				
						width = prevWidth = 0;
						int prevIndex = 0;
						int index;
						for ( ;(index = text.indexOf("\n", prevIndex)) >= 0; prevIndex = index + 1) {
							width = Math.max(width, metrics.stringWidth(text.substring(prevIndex, index)));
						}
								
						if(prevIndex == 0) {
							prevText = text.substring(prevIndex, text.length());
							if(prevText.length() == 1) {
								prevText = prevText + "  ";
							}

							width = metrics.stringWidth(prevText) + this.cellPadding * 2;
						}
						else{
							if (prevIndex > 0 && prevIndex + 1 < text.length())
								width = Math.max(width, metrics.stringWidth(text.substring(prevIndex + 1, text.length()))
									+ this.cellPadding * 2);
						}						
						((TableCell)columnList.get(j)).width = width;
					}
					else
					{
						((TableCell)columnList.get(j)).width = 0;
					}
				}
			}
		}	
		// Text 내용에 의해 셀의 너비 지정
		for ( int i = 0; i < rowList.size(); i++) {
			// The same measuring for header cells; when a colgroup is present every header width
			// is 0.
			ArrayList al = (ArrayList)rowList.get(i);
			for ( int j = 0; j < al.size(); j++) {
				TableCell tableCell = (TableCell)al.get(j);
				text = tableCell.text;
				if(!text.equals("") && !hasColgroup) {				
					width = prevWidth = 0;
					int prevIndex = 0;
					int index;
					for ( ;(index = text.indexOf("\n", prevIndex)) >= 0; prevIndex = index + 1) {
						width = Math.max(width, metrics.stringWidth(text.substring(prevIndex, index)));
					}
							
					if(prevIndex == 0) {
						prevText = text.substring(prevIndex, text.length());
						if(prevText.length() == 1) {
							prevText = prevText + "  ";
						}

						width = metrics.stringWidth(prevText) + this.cellPadding * 2;
					}
					else if(prevIndex > 0){
						width = Math.max(width, metrics.stringWidth(text.substring(prevIndex + 1, text.length())) + this.cellPadding * 2);
					}						
					tableCell.width = width;
				}
				else
				{
					tableCell.width = 0;
				}
			}
		}

		// measureColumns must run first: it sets columnCount and allocates columnWidths, which
		// appendCellText then widens with body cell widths.
		measureColumns();
		appendCellText();

		//컬럼 너비 구하기
		int rowCount = rowList.size();		
		
		// Widens the columns under spanning header cells, from the second-last header row up to
		// the first. If the spanned columns sum to less than the cell width, each is scaled by
		// cell width / sum and rounded up; a 150-wide cell over columns of 40 and 60 gives a
		// factor of 1.5 and widths 60 and 90. If the columns sum to 0, each gets ceil(150 / 2) =
		// 75.
		if( !hasColgroup && rowCount > 1)
		{
			//rowspan이 있을경우 다시 사이즈 구함
			int counter = 0;

			for(int i = rowCount-2 ; i >= 0; i--)
			{
				counter = 0;

				// counter starts at the first column in this row that no span from a row above
				// covers.
				for(int col = 0; col < columnCount; col++)
				{
					if( occupied[i][col] == 0)
					{
						counter = col;
						break;
					}

					counter += 1;
				}

				for(int col = 0; col < ((ArrayList)rowList.get(i)).size(); col++)
				{					
					TableCell cell = (TableCell)((ArrayList)rowList.get(i)).get(col);

					if(cell.colSpan > 1)
					{
						int occupiedWidth = 0;

						for (int c = counter; c < counter + cell.colSpan; c++)
							occupiedWidth += columnWidths[c];

						if(occupiedWidth < cell.width)
						{
							if(occupiedWidth == 0)
							{
								for (int c = counter; c < counter + cell.colSpan; c++)
									columnWidths[c] = (int)Math.ceil((double)cell.width / cell.colSpan);
							}
							else
							{
								double factor = (double)cell.width / occupiedWidth;

								for(int c = counter; c < counter + cell.colSpan; c++)
									columnWidths[c] = (int)Math.ceil(columnWidths[c] * factor);
							}
						}
					}
					
					counter += cell.colSpan;
				}
			}
		}		

		int tableBandWidth;
		int colBandWidth = 0;
		// An empty id selects element 0 of the MP section; its item width is the width the columns
		// must fill.
		DataComponent table_dc = findDataComponent(rc, "");
		tableBandWidth = table_dc.getItemWidth();
	
		// When the colgroup named fewer columns than the header has, the extra columns copy the
		// last colgroup width; widths [100, 200] with 4 columns give [100, 200, 200, 200].
		if(columnCount > colgroupCount && colgroupCount > 0)
		{
			int temp_ColumWidths[] = new int[colgroupCount];

			for (int i=0; i < colgroupCount; i++)
				temp_ColumWidths[i] = columnWidths[i];

			columnWidths = new int[columnCount];

			for (int i=0; i < columnCount; i++)
				columnWidths[i] = 0;

			for(int i=0; i < colgroupCount; i++)
				columnWidths[i] = temp_ColumWidths[i];

			//colgroup 크기가 지정된것보다 많을경우
			for(int i = colgroupCount - 1; i < columnCount; i++)
				columnWidths[i] = temp_ColumWidths[colgroupCount - 1];
		}
				
		for (int i = 0; i < columnCount; i++)
			colBandWidth += columnWidths[i];

		// Scales every column by band width / total and truncates, so the new total can fall short
		// and colBandWidth is recomputed. Three 100-wide columns in a 500 band become 166 each, a
		// total of 498, which then sets the width of both bands.
		if(colBandWidth != tableBandWidth)
		{
			double ratio = (double)tableBandWidth / colBandWidth;
			colBandWidth = 0;

			for (int i = 0; i < columnCount; i++) 
			{
				columnWidths[i] = (int)(columnWidths[i] * ratio);
				colBandWidth += columnWidths[i];
			}			
		}	

		//tableBand를 만든다.
		DataComponent dataComponent = null;
		// Band names start at COMP3: the header band is COMP3 and the data band COMP4.
		int componentIndex = 3;
		String prevMasterBandId = "";
		String fixMasterBandId;
		String compNameTemp = "";
		ReportBand rb;
		String masterBandId = "DH";
		fixMasterBandId = "DA";

		compNameTemp = "COMP" + componentIndex++;
		// The header band covers every rowList row at rowHeight each, and the DH section grows by
		// the same height.
		rb = new ReportBand("TABLE", compNameTemp, 0, 0, colBandWidth, rowCount * rowHeight, 0);
	
		dataComponent = table_dc;
			
		dataComponent.getSection(masterBandId).setExtraHeight(rowCount * rowHeight);
		prevMasterBandId = masterBandId;
		rb.setViewer(rc.viewer);
		dataComponent.getSection(prevMasterBandId).addElement2(rb);			
		compNameTemp = "COMP" + componentIndex++;		
		// Places the header cells; they carry no columnName, so addCell gives them literal text.
		positionCells(rc, rb);
					
		int firstRowSpan = 0;
		// The first body cell's rowSpan sets how many body rows form one record, and so the data
		// band height; 0, as with no body rows, skips the data band.
		if(cellGrid.size() > 0)
			firstRowSpan = ((TableCell)(((ArrayList)cellGrid.get(0))).get(0)).rowSpan;

		if(firstRowSpan > 0)
		{
			int eachbandHeight = firstRowSpan * rowHeight;

			// Only a one-row record with an image is resized. The first image that loads in the
			// first body row is scaled to its column width, keeping its aspect ratio, and is never
			// shorter than rowHeight; a 400x300 image in a 200-wide column gives rate 0.5 and
			// height 150, and an imageScale of 1.2 makes that 180.
			if(this.hasImage)
				if(firstRowSpan == 1)
				{
					Image mg = null;
					for(int b = 0; b < columnCount && b < ((ArrayList)(cellGrid.get(0))).size(); b++)
					{
						TableCell cell = (TableCell)((ArrayList)(cellGrid.get(0))).get(b);
						if(!cell.imagePath.equals(""))
						{
							try
							{
								mg = ImageLoader.load(cell.imagePath);
							}catch(Exception e){
								System.out.println("이미지오류 : " + cell.imagePath);
							}							

							if(mg != null )
							{
								double rate = (double)columnWidths[b] / mg.getWidth(null);

								if(rc.viewer.imageScale != 0)
								{
									this.imageHeight = eachbandHeight = (int)(Math.max((mg.getHeight(null) * rate),rowHeight) * rc.viewer.imageScale);
								}
								else
									this.imageHeight = eachbandHeight = (int)Math.max((mg.getHeight(null) * rate), rowHeight);
								break;
							}
						}
					}
				}

			// The data band in section DA holds one record's cells, bound to COLUMNn names by
			// buildColumns.
			rb = new ReportBand("TABLE", compNameTemp, 0, 0, colBandWidth, eachbandHeight, 0);
			dataComponent.getSection(fixMasterBandId).setExtraHeight(eachbandHeight);
			dataComponent.getSection(fixMasterBandId).addElement2(rb);
			rb.setViewer(rc.viewer);
			buildColumns(rc,rb);			
		}	
			
		String SQLID = "SQL01";
		String areaName = "";
		// The rows are stored under SQL01 and the first MP component is given SQL01 as its hint.
		registerDataTable(rc, areaName, SQLID);			
	}
	
	// 새 컬럼 개수를 측정하고, 각 셀의 최대 너비를 계산한다.
	private final void measureColumns() {		
		
		// Lays rowList onto a grid: columnCount is the colSpan total of the first row, occupied
		// marks slots taken by spans, and columnWidths gets the widest single-column cell in each
		// column. Rows [A rowspan 2][B colspan 2] and [C][D] give columnCount 3, occupied[1][0] =
		// 1 and occupied[0][2] = 1, so A sits in column 0 and C and D in columns 1 and 2. With no
		// rows nothing is set.
		int rowCount = rowList.size();
		if ( rowCount == 1) {
			columnCount = 0;
			for ( int i = 0; i < ((ArrayList)rowList.get(0)).size(); i++) {				
				columnCount += ((TableCell)((ArrayList)rowList.get(0)).get(i)).colSpan;				
			}			

			// A single row without spans needs no occupancy grid, so occupied stays null;
			// positionCells takes its matching no-span path in that case.
			if(columnCount != ((ArrayList)rowList.get(0)).size())
			{
				int newCol = 0, currentCol = 0;
				
				occupied = new int[rowCount][columnCount];
				if ( !hasColgroup) {
					columnWidths = new int[columnCount];
					for (int i = 0; i < columnCount; i++) {
						columnWidths[i] = 0;
					}
				}

				for ( int n = 0; n < columnCount; n++) {
					occupied[0][n] = 0;
				}
				
				int col = currentCol;
		
				for ( int i = 0; i < columnCount; i++) {
					if (occupied[0][i] == 0) {
						col = i;
						break;
					}
					col++;
				}
				
				for ( int i = 0; i < ((ArrayList)rowList.get(0)).size(); i++) {
					TableCell cell = (TableCell)((ArrayList)rowList.get(0)).get(i);

					if(occupied[0][col] > 0)
					{
						for (int q = col; q < columnCount && occupied[0][q] > 0; q++)
							col++;					
					}

					if ( cell.colSpan > 1) {
						for ( int m = 0; m < 1; m++) {
							for ( int n = col; n < col + cell.colSpan; n++)
								occupied[m][n] = 1;
						}
						occupied[0][col] = 0;
					}

					if(cell.colSpan == 1)
					{
						if ( !hasColgroup){
							columnWidths[col] = Math.max(columnWidths[col], cell.width);
						}						
						col++;
					}
					else
						col += cell.colSpan;
				}
			}
			else
			{					
				if ( !hasColgroup) {
					columnWidths = new int[columnCount];
					for (int i = 0; i < columnCount; i++) {
						columnWidths[i] = 0;
					}					
				
					for ( int i = 0; i < columnCount ; i++) {
						columnWidths[i] = Math.max(columnWidths[i], ((TableCell)((ArrayList)rowList.get(0)).get(i)).width);					
					}
				}
			}
		}
		else if(rowCount > 1) // Rowspan 정보가 존재
		{			
			occupied = new int[rowCount][columnCount];
			for (int m = 0; m < rowCount; m++) {
				if( m == 0)
				{
					columnCount = 0;						
					for ( int i = 0; i < ((ArrayList)rowList.get(0)).size(); i++) 						
						columnCount += ((TableCell)((ArrayList)rowList.get(0)).get(i)).colSpan;

					if ( !hasColgroup) {
						columnWidths = new int[columnCount];
						for (int i = 0; i < columnCount; i++) {
							columnWidths[i] = 0;
						}		
					}
				}
						
				occupied[m] = new int[columnCount];

				for ( int n = 0; n < columnCount; n++){
					occupied[m][n] = 0;
				}					
			}	
		
			int newCol = 0, currentCol = 0;
			int row, col;

			for (row = 0; row < rowCount; row++) {							
				col = currentCol;											
						
				for ( int i = 0; i < columnCount; i++) {
					if (occupied[row][i] == 0) {
						col = i;
						break;
					}
					col++;
				}
						
				for ( int i = 0; i < ((ArrayList)rowList.get(row)).size(); i++) {
					TableCell cell = (TableCell)((ArrayList)rowList.get(row)).get(i);

					// Steps past slots still covered by an earlier span before placing this cell.
					if(occupied[row][col] > 0)
					{
						for (int q = col; q < columnCount && occupied[row][q] > 0; q++)
							col++;					
					}

					// Marks every slot the cell covers, then frees its own top-left slot, so only
					// covered slots read 1.
					if (cell.rowSpan > 1 || cell.colSpan > 1) {
						for ( int m = row; m < (row + cell.rowSpan); m++) {
							for ( int n = col; n < col + cell.colSpan; n++)
								occupied[m][n] = 1;
						}
						occupied[row][col] = 0;
					}						
						
					// Only single-column cells set column widths; spanning cells are handled by
					// the widening pass in parseHtml.
					if(cell.colSpan == 1)
					{
						if ( !hasColgroup){
							columnWidths[col] = Math.max(columnWidths[col], cell.width);
						}

						col++;
					}
					else
						col += cell.colSpan;
				}
			}
		}	
	}

	//셀 텍스트를 데이터 버퍼에 모으고 컬럼 너비를 갱신한다.
	public final void appendCellText() {			
		// Serializes cellGrid into textBuffer, one record per group of rowspan rows: each cell is
		// written as its text plus a space, followed by ^t, and each record ends with ^n. It also
		// widens columnWidths with body cell widths unless a colgroup set them. The first record's
		// spans build occupiedRows.
		int rowspan = 0;
		
		if ( cellGrid.size() > 0) //rowspan의 행의 개수를 반환함
		{
			rowspan = ((TableCell)(((ArrayList)cellGrid.get(0))).get(0)).rowSpan;
		}
		
		boolean firstColumbnRow = true;
		String[][] TableCell = new String[cellGrid.size()][columnCount];
		int firstRowColumns = 0;
		
		// Steps by rowspan so the rows of one record are read together.
		for ( int i = 0; i < cellGrid.size(); i += rowspan) {
			if( firstColumbnRow == true && rowspan > 1)
			{
				firstColumbnRow = false;
				occupiedRows = new int[rowspan][columnCount];					
				int newCol = 0, currentCol = 0;
				int row, col;

				for ( int p = 0; p < rowspan; p++)
					for ( int j = 0; j < columnCount; j++)
						occupiedRows[p][j] = 0;					

				for (row = 0; row < rowspan; row++) {
					col = 0;

					for ( int p = 0; p < columnCount; p++) {
						if (occupiedRows[row][p] == 0) {
							col = p;
							break;
						}
						col++;								
					}
							
					for ( int j = 0; j < ((ArrayList)cellGrid.get(i+row)).size(); j++) {
						TableCell cell = (TableCell)((ArrayList)cellGrid.get(i+row)).get(j);																							
						this.textBuffer += cell.text + " ";
						this.textBuffer += "^t";

						if(occupiedRows[row][col] > 0)
						{
							for (int q = col; q < columnCount && occupiedRows[row][q] > 0; q++)
								col++;							
						}
																		
						if(cell.colSpan > 1 || cell.rowSpan > 1)
						{
							for ( int p = row; p < row+ cell.rowSpan; p++)
							{
								for ( int q = col; q < col + cell.colSpan; q++)
									occupiedRows[p][q] = 1;
							}
							occupiedRows[row][col] = 0;
						}
						
						if(cell.colSpan == 1)
						{
							if ( !hasColgroup){
								columnWidths[col] = Math.max(columnWidths[col], cell.width);
							}
							col++;
						}
						else
							col += cell.colSpan;							
					}
				}
				this.textBuffer += "^n";
			}				
			else if( rowspan == 1 )
			{
				// A row whose cell count differs from columnCount contains spans. It is written
				// only if it is the first row, or if the first row also had spans and this row's
				// colSpan total equals the first row's; any other such row is left out of the
				// data.
				if(columnCount != ((ArrayList)(cellGrid.get(i))).size())
				{					
					int columnCountChk = 0;
					for ( int m = 0; m < ((ArrayList)cellGrid.get(i)).size(); m++)
					{
						TableCell tc = (TableCell)((ArrayList)cellGrid.get(i)).get(m);
						columnCountChk += tc.colSpan;
					}					

					// 첫 행이거나 첫 행과 컬럼 수가 같은 행만 사용한다.
					if((!firstColumbnRow || firstRowColumns != 0) && (firstRowColumns == 0 || firstRowColumns != columnCountChk))
						continue;

					int j = 0, k = 0;
					// Reads cells until their colSpans reach columnCount; k then holds the first
					// row's column total.
					for ( ; k < columnCount; j++) {
						TableCell cell = (TableCell)((ArrayList)cellGrid.get(i)).get(j);						
								
						if ( !hasColgroup) {
							columnWidths[j] = Math.max(columnWidths[j], cell.width);
						}
						textBuffer += cell.text + " ";
						textBuffer += "^t";

						TableCell[i][j] = cell.text;
						k += cell.colSpan;
					}
					if(firstColumbnRow)
						firstRowColumns = k;
					textBuffer += "^n";
				}
				else
				{
					// A row with one cell per column is written cell by cell.
					for ( int j = 0; j < columnCount; j++) {
						if ( !hasColgroup) {
							columnWidths[j] = Math.max(columnWidths[j], ((TableCell)((ArrayList)cellGrid.get(i)).get(j)).width);
						}
						textBuffer += ((TableCell)((ArrayList)cellGrid.get(i)).get(j)).text + " ";
						textBuffer += "^t";
					}
					textBuffer += "^n";
				}
			}
			else if(rowspan > 1)
			{
				// Later multi-row records follow the first record's occupiedRows without marking
				// spans again.
				int newCol = 0, currentCol = 0;
				int row, col;

				for (row = 0; row < rowspan; row++) {
					col = 0;

					for ( int j = 0; j < ((ArrayList)cellGrid.get(i+row)).size(); j++) {
						TableCell cell = (TableCell)((ArrayList)cellGrid.get(i+row)).get(j);																							
						this.textBuffer += cell.text + " ";
						this.textBuffer += "^t";

						if(occupiedRows[row][col] > 0)
						{
							for (int q = col; q < columnCount && occupiedRows[row][q] > 0; q++)
								col++;							
						}
																																						
						if(cell.colSpan == 1)
						{
							if ( !hasColgroup){
								columnWidths[col] = Math.max(columnWidths[col], cell.width);
							}
								
							col++;
						}
						else
							col += cell.colSpan;							
					}
				}
				this.textBuffer += "^n";
			}
			firstColumbnRow = false;
		}
	}

	//헤더 행 셀의 위치와 크기를 지정한다.
	private final void positionCells(ReportContext rc, ReportBand rb) {		
		// Positions each header cell: x is the sum of the widths of the columns to its left,
		// including columns skipped because a span from above covers them; y is the row times
		// rowHeight; the height is rowSpan rows; and the width is the sum of the spanned columns.
		// Each cell is then emitted through addCell.
		String columnFieldName = "";
		int newCol = 0, currentCol = 0;
		int columnLengthTemp = 0,columnLengthRange = 0,row = 0, col = 0;
		int rowCount = rowList.size();
		int x = 0, y = 0;
		
		if( rowCount == 1 ) //행이 한줄 일 경우
		{
			// A single header row without spans maps its cells one to one onto the columns.
			if(((ArrayList)rowList.get(0)).size() == columnCount)
			{
				for ( int col1 = 0; col1 < columnCount; col1++) {					
					TableCell cell = (TableCell)((ArrayList)rowList.get(0)).get(col1);
					cell.posX = x;
					cell.posY = y;
					cell.cellHeight = this.rowHeight;
					cell.width = columnWidths[col1];
					
					addCell(rc,rb,cell);
					x += cell.width;				
				}
			}
			else
			{
				columnLengthTemp = 0;
				columnLengthRange = 0;				
				x = 0; y = 0;
				col = 0; row = 0;
				col = 0;
				y = 0;
				y = row * rowHeight;
				int dtList = 0;
				
				for (int ii = 0; ii < ((ArrayList)rowList.get(row)).size();ii++){
					TableCell cell = (TableCell)((ArrayList)rowList.get(row)).get(ii);		
					if(occupied[row][col] > 0)
					{
						for (int q = col; q < columnCount && occupied[row][q] > 0; q++)
						{
							x += columnWidths[q];
							col++;							
						}
					}									
					cell.posX = x;
					cell.posY = y;
					cell.cellHeight = rowHeight;
					cell.width = 0;
					
					dtList = col;
					for (int t = dtList; t < dtList + cell.colSpan; t++)					
					{
							cell.width += columnWidths[t];
							col++;
							x += columnWidths[t];
					}
						
					addCell(rc,rb,cell);
				}																								
			}
		}
		else if(rowCount > 1) //행이 1개 이상
		{			
			for (row = 0; row < rowCount; row++){					
				x = 0;
				y = 0;
				col = 0;

				y = row * rowHeight;
				
				int dtList = 0;
				
				for (int ii = 0; ii < ((ArrayList)rowList.get(row)).size();ii++)
				{
					TableCell cell = (TableCell)((ArrayList)rowList.get(row)).get(ii);										
					// Covered slots add their width to x, so the next cell starts to the right of
					// the span above.
					if(occupied[row][col] > 0)
					{
						for (int q = col; q < columnCount && occupied[row][q] > 0; q++)
						{
							x += columnWidths[q];
							col++;							
						}						
					}																	
					cell.posX = x;
					cell.posY = y;
					cell.cellHeight = cell.rowSpan * rowHeight;
					cell.width = 0;					
					dtList = col;
					for (int t = dtList; t < dtList + cell.colSpan; t++)
					{
						cell.width += columnWidths[t];
						col++;
						x += columnWidths[t];
					}

					addCell(rc,rb,cell);
				}																		
			}
		}			
	}

	//컬럼의 위치와 그 데이터를 채운다.
	public final void buildColumns(ReportContext rc, ReportBand rb) {			
		// Lays out one record of body cells in the data band and names them COLUMN0, COLUMN1 and
		// so on in cell order, the same order in which appendCellText writes the values, so each
		// cell shows its own column of the data table. columnNames collects every name, and
		// registerDataTable counts them.
		int rowspan = 0;

		if ( cellGrid.size() > 0)
		{
			rowspan = ((TableCell)(((ArrayList)cellGrid.get(0))).get(0)).rowSpan; //드로잉 하려고하는 첫번 째 cell rowSpan.
		}

		TableCell tc = new TableCell();
		int x = 0, y = 0;		
		int columnIndex = 0;
		int row = 0;
		int col = 0;
		String columnFieldName = "";
		int cellHeight = rowHeight;		

		if( rowspan == 1 )
		{
			// A one-row record with an image uses the scaled image height for every cell.
			if (this.hasImage && this.imageHeight > 0)
				cellHeight = this.imageHeight;

			if(((ArrayList)cellGrid.get(row)).size() == columnCount)
			{
				for ( int j = 0; j < columnCount; j++) {

					tc = (TableCell)((ArrayList)cellGrid.get(row)).get(j);
					columnFieldName = "COLUMN" + columnIndex++;

					columnNames.add(columnFieldName);

					tc.posX = x;
					tc.posY = y;	
					tc.width = columnWidths[j];
					tc.cellHeight = cellHeight;
					tc.columnName = columnFieldName;
					addCell(rc,rb,tc);

					x += tc.width; //x좌표 계산
				}
			}
			else
			{				
				x = 0;
				y = 0;
				col = 0;
				row = 0;

				// With spans, cells are read until their colSpans fill columnCount, and each takes
				// the summed width of its columns.
				for ( int j = 0, k = 0; k < columnCount; j++) {					
					int dif = 0;
					tc = (TableCell)((ArrayList)cellGrid.get(row)).get(j);
					columnFieldName = "COLUMN" + columnIndex++;					
					columnNames.add(columnFieldName);
					tc.posX = x;
					tc.posY = y;
							
					if(tc.colSpan > 1)
					{
						for (int m = 0; m < tc.colSpan; m++)
							dif += columnWidths[k + m] ;
					}	
					else
						dif += columnWidths[k];

					tc.width = dif;
					tc.cellHeight = cellHeight;
					tc.columnName = columnFieldName;

					addCell(rc,rb,tc);
					x += tc.width;								
					k += tc.colSpan;
				}				
			}
		}
		else if( rowspan > 1) //테이블 내에서 존재하는 총 ROWSPAN 개수만큼 공간 생성
		{
			x = 0;
			y = 0;
			col = 0;
			row = 0;
			
			// Multi-row records use occupiedRows from appendCellText, with y and height worked out
			// the same way as in the header.
			for ( row = 0; row < rowspan; row++) {					
				x = 0;
				y = 0;
				col = 0;

				y = row * rowHeight;
				
				int dtList = 0;
				
				for (int ii = 0; ii < ((ArrayList)cellGrid.get(row)).size();ii++)
				{
					columnFieldName = "COLUMN" + columnIndex++;
					columnNames.add(columnFieldName);
					TableCell cell = (TableCell)((ArrayList)cellGrid.get(row)).get(ii);										
					if(occupiedRows[row][col] > 0)
					{
						for (int q = col; q < columnCount && occupiedRows[row][q] > 0; q++)
						{
							x += columnWidths[q];
							col++;							
						}
					}
																					
					cell.posX = x;
					cell.posY = y;
					cell.cellHeight = cell.rowSpan * rowHeight;
					cell.width = 0;
					cell.columnName = columnFieldName;

					dtList = col;
					for (int t = dtList; t < dtList + cell.colSpan; t++)
					{
						cell.width += columnWidths[t];
						col++;
						x += columnWidths[t];
					}
						
					addCell(rc,rb,cell);
				}
			}
		}			
	}

	// colgroup 태그의 col 너비로 컬럼 너비를 지정한다.
	private void parseColgroup(String html) {
		new Hashtable();
		String buffer = "";
		int startPos = 0, endPos = 0;

		// Set here, before the text width passes in parseHtml, so those passes leave the widths to
		// this method.
		hasColgroup = true;

		int groupStart = html.indexOf("<colgroup>");
		if(groupStart < 0)
			groupStart = html.indexOf("<COLGROUP>");

		int groupEnd = html.indexOf("</colgroup>");
		if(groupEnd < 0)
			groupEnd = html.indexOf("</COLGROUP>");

		// Takes the text between the first opening and closing colgroup tags; 10 is the length of
		// the opening tag.
		String colgroup = html.substring(groupStart + 10, groupEnd).trim();
		Vector widthList = new Vector();
		int remainWidth = this.tableWidth;
		int autoCount = 0;

		// Each pass reads one col tag and cuts it off; when none remain, the collected widths are
		// converted and stored.
		while(true)
		{
			int colStart = colgroup.indexOf("<col");
			if(colStart < 0)
			{
				Vector colWidths = new Vector();
				// Percent widths are taken of tableWidth, px suffixes are dropped, and unparsable
				// values count as 0. Columns left at 0 share what remains of tableWidth when any
				// column was auto; tableWidth 1000 with '200', '30%' and '' gives 200, 300 and
				// 500.
				for(int i = 0; i < widthList.size(); i++)
				{
					String value = (String)widthList.get(i);
					int colWidth;
					int percentPos = value.indexOf("%");
					if(percentPos > 0)
						colWidth = (int)(this.tableWidth * Double.parseDouble(value.substring(0, percentPos)) / 100.0);
					else
					{
						int pxPos = value.indexOf("px");
						if(pxPos >= 0)
							value = value.substring(0, pxPos).trim();

						try {
							colWidth = Integer.parseInt(value);
						}catch(Exception e) {
							colWidth = 0;
						}
					}
					remainWidth -= colWidth;
					colWidths.add(Integer.valueOf(colWidth));
				}

				if(hasColgroup)
				{
					colgroupCount = colWidths.size();
					if(columnWidths != null)
						columnWidths = null;

					// columnWidths is rebuilt with one entry per col tag; colgroupCount lets
					// parseHtml extend it when the header has more columns.
					columnWidths = new int[colgroupCount];
					for(int i = 0; i < colgroupCount; i++)
					{
						// 너비가 없는 컬럼은 남은 너비를 나누어 갖는다.
						if(((Integer)colWidths.get(i)).intValue() == 0 && autoCount > 0)
							columnWidths[i] = remainWidth / autoCount;
						else
							columnWidths[i] = (Integer)colWidths.get(i);
					}
				}
				return;
			}

			int tagEnd = colgroup.indexOf(">");
			String colTag = colgroup.substring(colStart, tagEnd + 1);
			// A width attribute takes precedence; otherwise the width entry of the style attribute
			// is used, skipping the six characters of 'width:'. style="width:80px" gives 80.
			String width = extractAttribute(colTag, "width=");
			if(width.equals(""))
			{
				String style = extractAttribute(colTag, "style");
				int widthPos = style.indexOf("width");
				if(widthPos >= 0)
				{
					int semiPos = style.indexOf(";", widthPos);
					if(semiPos < 0)
						semiPos = style.length();
					width = style.substring(widthPos + 6, semiPos).trim();
				}

				int pxPos = width.indexOf("px");
				if(pxPos >= 0)
					width = width.substring(0, pxPos).trim();
			}
			widthList.add(width);

			// Empty, '*' or 'auto' widths count as auto columns when the remaining width is
			// shared.
			if(width.equals("") || width.indexOf("*") >= 0 || width.indexOf("auto") >= 0
					|| width.compareToIgnoreCase("auto") == 0)
				autoCount++;

			colgroup = colgroup.substring(tagEnd + 1, colgroup.length());
		}
	}

	// 셀 텍스트 버퍼로 데이터 테이블을 만들어 등록한다.
	public final void registerDataTable(ReportContext rc, String areaName, String sqlId) {
		// Nothing is registered when buildColumns named no columns.
		if(columnNames.size() < 1)
			return;

		// Replaces the viewer's sqlPreTable on each call, so only this table's rows remain in it.
		rc.viewer.sqlPreTable = new Hashtable();

		// Splits textBuffer into records at ^n and into values at ^t; each value keeps the
		// trailing space that appendCellText added. The row count is the number of ^n tokens and
		// the column count is the number of COLUMN names.
		DelimitedTokenEnumeration rowTokens = new DelimitedTokenEnumeration(textBuffer, "^n");
		String[][] data = new String[rowTokens.countTokens()][columnNames.size()];
		int row = 0;
		int col = 0;
		while(rowTokens.hasMoreElements())
		{
			DelimitedTokenEnumeration colTokens = new DelimitedTokenEnumeration(rowTokens.nextToken(), "^t");
			while(colTokens.hasMoreElements())
			{
				data[row][col] = colTokens.nextToken();
				col++;
			}
			row++;
			col = 0;
		}
		// The rows are keyed by the literal SQL01 while the DataTable below uses sqlId; parseHtml
		// passes SQL01 for both.
		rc.viewer.sqlPreTable.put("SQL01", data);

		Vector params = new Vector();
		Vector columns = new Vector();
		// Every column is declared as STRING and named COLUMN0 through COLUMNn-1, matching the
		// names buildColumns gave the cells.
		for(int i = 0; i < columnNames.size(); i++)
		{
			String columnName = "COLUMN" + i;
			columns.add(new ColumnDefinition("", columnName, "STRING", "", ""));
		}

		DataTable dataTable = new DataTable(sqlId, "uds", "", "", "", "", "", params, columns, true, false);
		// Adds to the context's existing data tables when there are any, replacing any table with
		// the same id.
		Hashtable dataTables = rc.getDataTables();
		if(dataTables == null)
			dataTables = new Hashtable();

		dataTables.put(sqlId, dataTable);
		rc.setDataTables(dataTables);
		// areaName selects the component through findDataComponent; an empty name means the first
		// MP element.
		findDataComponent(rc, areaName).setHint(sqlId);
	}

//============================================================================//
//셀 정보를 CellItem으로 만들어 밴드에 등록한다
//============================================================================//
	private final boolean addCell(ReportContext rc, ReportBand rb, TableCell tc) {
		String buffer = "";
		// Every item gets a unique CELL name from cellCounter.
		String cellFieldName = "CELL" + cellCounter++;

		Color backColor = null;
		boolean transparent = false;
		Color foreColor = null;
		int left = 0, top = 0, right = 0, bottom = 0;
		int gripLeft = 1, gripTop = 1;
		int direction = 0;

		// The CellItem takes its colors from the cell, not from backColor and foreColor; the
		// margin, grip and direction values set here are the ones it receives.
		backColor = Color.black;
		transparent = false;
		foreColor = Color.white;
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;

		gripLeft = 1;
		gripTop = 1;
		direction = 0;

		Font font = null;		
		
//============================================================================//
//table css 정보에 따라서 td, th의 정보설정
//============================================================================//
		if(styleRules != null){
			//mapping table style
			StyleRule rule = null;
			BorderStyle bStyle  = null;
	
			// Style lookups run in three steps, each overwriting what the earlier ones set: the
			// table class rule for th cells, then the '.class.tag' rule for th and td cells, then
			// the cell's own class, tried as '.cls' and then '.tableclass.tag.cls'. A rule font
			// size of -1 leaves textSize unchanged, and the last step changes no colors.
			if(!this.styleClass.equals("") && tc.tagName.equals("th"))
			{
				rule = (StyleRule)styleRules.get( "."+this.styleClass);
				if(rule != null)
				{
					if(rule.getFontSize() != -1)
						tc.textSize = rule.getFontSize();

					tc.backgroundColor = rule.getBackground();
					tc.foregroundColor = rule.getForeground();

					// Border keys L, R, T and B map to the left, right, top and bottom sides; any
					// other key is ignored.
					for(Enumeration etr = rule.getBorders().keys(); etr.hasMoreElements();)
					{
						String strKey = etr.nextElement().toString();
						bStyle = (BorderStyle)(rule.getBorders().get(strKey));
						if(bStyle != null)
						{
							if(strKey.equals("L"))
							{
								tc.leftWidth = bStyle.getWidth();
								tc.leftStyle = bStyle.getStyle();
								tc.leftColor = bStyle.getColor();
							}else if(strKey.equals("R")){
								tc.rightWidth = bStyle.getWidth();
								tc.rightStyle = bStyle.getStyle();
								tc.rightColor = bStyle.getColor();
							}else if(strKey.equals("T")){
								tc.topWidth = bStyle.getWidth();
								tc.topStyle = bStyle.getStyle();
								tc.topColor = bStyle.getColor();
							}else if(strKey.equals("B")){
								tc.bottomWidth = bStyle.getWidth();
								tc.bottomStyle = bStyle.getStyle();
								tc.bottomColor = bStyle.getColor();
							}
						}
					}
				}
			}

			//mapping table style
			if(tc.tagName.equals("th") || tc.tagName.equals("td"))//primary
			{
				String searchKey = "." + this.styleClass + "." +tc.tagName;
				rule = (StyleRule)styleRules.get(searchKey);
				if(rule != null)
				{
					if(rule.getFontSize() != -1)
						tc.textSize = rule.getFontSize();

					tc.backgroundColor = rule.getBackground();
					tc.foregroundColor = rule.getForeground();

					for(Enumeration etr = rule.getBorders().keys(); etr.hasMoreElements();)
					{
						String strKey = etr.nextElement().toString();
						bStyle = (BorderStyle)(rule.getBorders().get(strKey));
						if(bStyle != null)
						{
							if(strKey.equals("L"))
							{
								tc.leftWidth = bStyle.getWidth();
								tc.leftStyle = bStyle.getStyle();
								tc.leftColor = bStyle.getColor();
							}else if(strKey.equals("R")){
								tc.rightWidth = bStyle.getWidth();
								tc.rightStyle = bStyle.getStyle();
								tc.rightColor = bStyle.getColor();
							}else if(strKey.equals("T")){
								tc.topWidth = bStyle.getWidth();
								tc.topStyle = bStyle.getStyle();
								tc.topColor = bStyle.getColor();
							}else if(strKey.equals("B")){
								tc.bottomWidth = bStyle.getWidth();
								tc.bottomStyle = bStyle.getStyle();
								tc.bottomColor = bStyle.getColor();
							}
						}
					}
				}
			}

			if( !tc.cssClass.equals("") )
			{
				String searchKey = "." + tc.cssClass;
				rule = (StyleRule)styleRules.get(searchKey);
				if(rule == null)
				{
					searchKey = "." + this.styleClass + "." + tc.tagName + "." + tc.cssClass;
					rule = (StyleRule)styleRules.get(searchKey);
				}

				if(rule != null)
				{
					if(rule.getFontSize() != -1)
						tc.textSize = rule.getFontSize();

					for(Enumeration etr = rule.getBorders().keys(); etr.hasMoreElements();)
					{
						String strKey = etr.nextElement().toString();
						bStyle = (BorderStyle)(rule.getBorders().get(strKey));
						if(bStyle != null)
						{
							if(strKey.equals("L"))
							{
								tc.leftWidth = bStyle.getWidth();
								tc.leftStyle = bStyle.getStyle();
								tc.leftColor = bStyle.getColor();
							}else if(strKey.equals("R")){
								tc.rightWidth = bStyle.getWidth();
								tc.rightStyle = bStyle.getStyle();
								tc.rightColor = bStyle.getColor();
							}else if(strKey.equals("T")){
								tc.topWidth = bStyle.getWidth();
								tc.topStyle = bStyle.getStyle();
								tc.topColor = bStyle.getColor();
							}else if(strKey.equals("B")){
								tc.bottomWidth = bStyle.getWidth();
								tc.bottomStyle = bStyle.getStyle();
								tc.bottomColor = bStyle.getColor();
							}
						}
					}
				}
			}			
		}
//============================================================================//
//table css 정보에 따라서 td, th의 정보설정 끝
//============================================================================//

		Hashtable styleTable = new Hashtable();
		Hashtable dbStyle = new Hashtable();

		String formula = "";		

		// Header cells, which have no columnName, get a quoted literal of their text as the
		// formula; data cells use their column name; image cells get ':' plus the column name, and
		// a path without http: or https: is prefixed with the viewer file URL. Only the literal
		// and image formulas are parsed into styleTable under key 0.
		if(tc.columnName.equals("") || !tc.imagePath.equals(""))
		{
			if(!tc.imagePath.equals(""))
			{
				if(tc.imagePath.indexOf("http:") < 0 && tc.imagePath.indexOf("https:") < 0)
					tc.imagePath = tc.text = (rc.viewer.fileURL + tc.imagePath);
									
				formula = ":" + tc.columnName;
			}
			else
			{
				// Text cells get a font built from the cell's fontName, style and size; image
				// cells get none.
				font = new java.awt.Font(tc.fontName, tc.fontStyle, tc.fontSize);
				formula = "'" + tc.text + "'";//text item setting
			}			
			
			styleTable.put("0", ExprParser.parse(formula));				
		}
		else{			
			formula = tc.columnName;
			font = new java.awt.Font(tc.fontName, tc.fontStyle, tc.fontSize);
		}	
		
		String tooltip = "";

		boolean useBorders = true;
		Hashtable htBorderStyles = new Hashtable();

		if(useBorders)
		{
			// Each side's border comes from the cell, while DU and DD are always width -1 in
			// black.
			htBorderStyles.put("L", new BorderStyle(tc.leftWidth,tc.leftStyle,tc.leftColor));
			htBorderStyles.put("T", new BorderStyle(tc.topWidth, tc.topStyle, tc.topColor));
			htBorderStyles.put("R", new BorderStyle(tc.rightWidth,tc.rightStyle,tc.rightColor));
			htBorderStyles.put("B", new BorderStyle(tc.bottomWidth, tc.bottomStyle, tc.bottomColor));
			htBorderStyles.put("DU", new BorderStyle(-1,0,Color.black));
			htBorderStyles.put("DD", new BorderStyle(-1,0,Color.black));
		}

		// Transparency is tested by reference against the Color.white constant.
		if(tc.backgroundColor == Color.white)
			transparent = true;

		CellItem ci = new CellItem("CELL", cellFieldName, new Point(tc.posX, tc.posY), new Point(tc.posX + tc.width, tc.posY + tc.cellHeight),
				tc.foregroundColor, styleTable, true, tc.backgroundColor, transparent, tc.text, font, tc.textSize,
				tc.horizontalAlign, tc.verticalAlign, true, gripLeft, gripTop, direction, formula, "STRING",
				"","",0,false,tooltip,dbStyle,"","H",htBorderStyles,0);

		ci.setUbiViewer(rc.viewer);
		ci.setLeftMargin(left);
		ci.setRightMargin(right);
		ci.setTopMargin(top);
		ci.setBottomMargin(bottom);
		ci.setLineSpace(tc.lineSpace);
		ci.setStrike(false);
		ci.setAutofont(0);
		ci.setIsMerge(false);
		ci.setAutosize(true);
		// Image items keep their aspect ratio and are not auto-sized.
		if(!tc.imagePath.equals(""))
		{
			ci.setOriginalSize(false);
			ci.setFixedRate(true);
			ci.setAutosize(false);
		}
		rb.attachItem(ci);
		return true;
	}	

//--------------------------------------------------------------//
//html parsing code ===========================================//
//--------------------------------------------------------------//
// 다른 속성들을 값 부분만 사용하고 나머지는 날린다.	
	public final static String extractAttribute(String html, String attr) {
		// Returns the value of attr inside a tag string, or '' when attr is found in neither lower
		// nor upper case. It starts five characters after the match, finds '=', ends the value at
		// the first of a space, '">', ' >', '>' or '/', and then strips every '/' and quote. <col
		// width="120"> with 'width=' gives 120.
		int startPos = 0;
		int endPos = 0;

		int attrIndex = -1;
		attrIndex = html.indexOf(attr.toLowerCase());

		if(attrIndex < 0)
		{
			attrIndex = html.indexOf(attr.toUpperCase());
		}

		if(attrIndex < 0)
			return "";

		String value = html.substring(attrIndex + 5, html.length());
		int eqIndex = value.indexOf("=");
		int attrIndex2 = value.substring(eqIndex + 1, value.length()).indexOf(" ");// id="xxx" 경우 ox
		if(attrIndex2 > 0)
			value = value.substring(eqIndex + 1, attrIndex2 + 1);
									
		if(attrIndex2 < 0)//id=""로 끝나는 경우
		{
			attrIndex2 = value.substring(eqIndex + 1, value.length()).indexOf("\">"); // id=""> some thing ox
			if(attrIndex2 > 0)
				value = value.substring(eqIndex + 1, attrIndex2 + 2);
		}

		if(attrIndex2 < 0)// id= ""> 아닌경우 or id="" >아닌 경우
		{
			attrIndex2 = value.substring(eqIndex + 1, value.length()).indexOf(" >");// id="" > some thing ox
			if(attrIndex2 > 0)
				value = value.substring(eqIndex + 1, attrIndex2 + 1);		
		}

		if(attrIndex2 < 0)//id="" 중간에 위치한 속성인 경우 ox
		{
			attrIndex2 = value.substring(eqIndex + 1, value.length()).indexOf(">");
			if(attrIndex2 > 0)						
				value = value.substring(eqIndex + 1, attrIndex2 + 1);			
		}

		if(attrIndex2 < 0)//id=""/> 예외처리
		{
			int slashIndex = value.substring(eqIndex + 1, value.length()).indexOf("/");
			if(slashIndex > 0)						
				value = value.substring(eqIndex + 1, slashIndex + 1);
		}

		value = value.replaceAll("/","");
		value = value.replaceAll("\"", "");

		return value;
	}

//HTML 문자열로부터 Reader 객체를 만드는 함수	
	public final Reader createReader(String inBuffer) {
		// Removes HTML comments, replaces each br tag with br wrapped in backspace characters, and
		// reads the result back as UTF-8 text for the parser.
		int index1, sIndex, eIndex;
		String buffer = "";
		String htmlPageString = inBuffer;

		/**
		 * comment 부분 삭제
		 */
		index1 = 1;
		// Each pass cuts from the first opening marker to the first closing marker in the string.
		while (index1 > 0) {
			if ((index1 = htmlPageString.indexOf("<!--")) >= 0) {
				sIndex = index1;
				eIndex = htmlPageString.indexOf("-->");
				eIndex += "-->".length();
				htmlPageString = htmlPageString.substring(0, sIndex) + htmlPageString.substring(eIndex, htmlPageString.length());
			} else {
				break;
			}
		}		
		htmlPageString = htmlPageString.replaceAll("<br/>", "\bbr\b").replaceAll("<br>", "\bbr\b");
		BufferedReader reader = null;
		try {			
			reader = new BufferedReader(new InputStreamReader(
			new ByteArrayInputStream(htmlPageString.getBytes("UTF-8")), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		}
		return reader;
	}	

//컴포넌트 아이디로 DataComponent를 찾는다.
	private DataComponent findDataComponent(ReportContext rc, String componentId) {
		// Searches the renderer's MP section: a null or empty id means element 0, and any other id
		// means the last element whose key equals it. A missing id or a null element prints a
		// message and returns null.
		DataComponent dc = null;		
		ReportSection kindSection = rc.getRenderer().getSection("MP");//Component of kind named as "MP"
		int dcIndex = 0;

		if( componentId == null || componentId.equals("") )
			dcIndex = 0; // 0으로부터 dataComponent를 가져옴
		else
		{
			dcIndex = -1;
			for (int i = 0; i < kindSection.getElementCount(); i++)
				if (componentId.equals(kindSection.getElement(i).getKey()))
					dcIndex = i;
			
			if(dcIndex < 0)
			{
				System.out.println("해당 컴포넌트를 찾을 수 없습니다.\n"+ "Master DataComponent에만 컬럼을 추가할 수 있습니다.\n" + "Component ID를 확인하십시오.");
				return null;
			}
		}

		dc = (DataComponent)kindSection.getElement(dcIndex);		
		if( dc == null)
		{
			System.out.println("[ERROR]컴포넌트가 NULL 입니다.");
			return null;
		}
		else		
			return dc;		
	}

	/**
	 * Package hooks: the setters store the table's width attribute and inline style and return the
	 * value passed in, and the getters hand out the live row lists.
	 */
	static final String setWidthValue(HtmlTableBuilder builder, String widthValue) {
		builder.widthValue = widthValue;
		return widthValue;
	}

	static final String setStyleText(HtmlTableBuilder builder, String styleText) {
		builder.styleText = styleText;
		return styleText;
	}

	static final ArrayList getRowList(HtmlTableBuilder builder) {
		return builder.rowList;
	}

	static final ArrayList getCellGrid(HtmlTableBuilder builder) {
		return builder.cellGrid;
	}
}
