/*
 * A report body renderer whose export writes the page range to PDF by handing itself and
 * viewer.exportFileName to a PdfExporter. Package-level static helpers give PdfExporter access to
 * the private per-page graphics and dash stroke, and build the shared font mapper once.
 */
package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import app.style.FontMapper;

import log.FontNames;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

public class PdfPage extends BodyRenderer implements log.ExportTarget
{          
    public PdfPage(UbiViewer pageBreak, javax.swing.JFrame frame, report.section.ReportContext reportContext, int startPage, int endPage, double pageWidth, double pageHeight, double marginTop, double marginLeft ,double offsetX, double offsetY, double rowLabels, String outputPath)
	{
    	super(pageBreak, frame, reportContext, startPage, endPage, pageWidth, pageHeight, marginTop, marginLeft, offsetX, offsetY, rowLabels, outputPath);
    } 
	
	@Override
	public final void export() throws com.lowagie.text.DocumentException, java.io.IOException, java.lang.InterruptedException
	{
		// A null viewer.exportFileName makes the exporter show a save dialog instead of writing
		// to a fixed path.
		final PdfExporter exporter = new PdfExporter(this,viewer.exportFileName);
		exporter.export();	
	}
	
	static final void initExporter() { initExporterOnce(); }
	static final Graphics2D getGraphics(PdfPage page) { return page.graphics; }
	static final Graphics2D setGraphics(PdfPage page, Graphics2D graphics) { return page.graphics = graphics; }
	static final BasicStroke getDashStroke(PdfPage page) { return page.dashStroke; }
	
	private final static synchronized void initExporterOnce() { 
		if(FontNames.fontMapper == null) {
			FontNames.fontMapper = new FontMapper();
			FontNames.fontMapper.addFonts(FontNames.fontPath);
		}
	}
	
	/**
	 * One lock for all PdfPage instances, held by PdfExporter around document.close.
	 */
	static Object lock = new Object();   
		
	private Graphics2D graphics; 
 	/**
 	 * A dash of 10 with a gap of 0 leaves no gaps, so the stroke draws continuous 0.5-wide lines
 	 * with round caps and joins.
 	 */
 	private final float dashArray[] = {10.0f, 0.0f};
	private final BasicStroke dashStroke = new BasicStroke(0.5f, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND, 10.0f, dashArray, 0.0f);  
}
