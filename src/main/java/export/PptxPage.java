/*
 * A report body renderer whose export hands itself and viewer.exportFileName to a PptxExporter,
 * which writes the page range as PowerPoint slides.
 */
package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Graphics2D;

public class 	PptxPage extends BodyRenderer
{   
	public PptxPage(UbiViewer pageBreak, javax.swing.JFrame frame, report.section.ReportContext reportContext, int startPage, int endPage, double pageWidth, double pageHeight, double marginTop, double marginLeft ,double offsetX, double offsetY, double rowLabels, String outputPath)
	{
		super(pageBreak, frame, reportContext, startPage, endPage, pageWidth, pageHeight, marginTop, marginLeft, offsetX, offsetY, rowLabels, outputPath);
    } 
	
	@Override
	public final void export()throws java.io.IOException, java.lang.InterruptedException
	{
		final PptxExporter exporter = new PptxExporter(this,viewer.exportFileName);
		exporter.export();	
	}
		
	static final Graphics2D setGraphics(PptxPage page, Graphics2D graphics) 
	{  
		page.graphics = graphics; 
		return graphics;
	}
	
	static final Graphics2D getGraphics(PptxPage page) { return page.graphics; }
	
	/**
	 * Static, so every PptxExporter closes its document under this one lock.
	 */
	static Object lock = new Object();  
		
	/**
	 * Set once per export by PptxExporter and shared by every slide.
	 */
	private Graphics2D graphics;  
}
