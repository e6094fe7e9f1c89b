/*
 * Renders a report page range as an HWP file: export builds an HwpExporter on itself and runs it,
 * and that exporter keeps the writer's graphics in this object through the static
 * setExportFileName and getExportFileName pair.
 */
package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import report.section.ReportContext;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

public class HwpReportViewer extends BodyRenderer {

    private Graphics2D exportFileName;

	/**
	 * A single static object shared by every instance; HwpExporter holds it while closing a
	 * writer.
	 */
	static Object lock = new Object();

    public HwpReportViewer(
    	final UbiViewer ubiViewer, 
    	final JFrame parent, 
    	final ReportContext reportContext, 
        final int firstPage, 
        final int preLastPage,
        double scale, 
        double pageWidth, 
        double pageHeight,
        double leftMargin, 
        double topMargin, 
        double rightMargin, 
        double bottomMargin, 
        String expPath) {
        
        super(ubiViewer, parent, reportContext, firstPage, preLastPage, scale, pageWidth, pageHeight, leftMargin,
                topMargin, rightMargin, bottomMargin, expPath);

    }

    @Override
    public final void export() throws IOException, InterruptedException {
        
        // The viewer's exportFileName is the output path; a null value makes the exporter ask with
        // a save dialog.
        HwpExporter e = new HwpExporter(this, this.viewer.exportFileName);        
        e.execute();
    }
    
    final static Graphics2D setExportFileName ( HwpReportViewer panel, Graphics2D graphics ) {
        panel.exportFileName = graphics;
        return panel.exportFileName;
    }    

    final static Graphics2D getExportFileName ( HwpReportViewer panel ) {
        return panel.exportFileName;
    }    

}
