/*
 * Export target that takes BodyRenderer's construction arguments unchanged and, on export, hands
 * itself to ImageExporter with the viewer's export file name. The static accessors let
 * ImageExporter set and read the private page image and graphics.
 */
package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import log.ExportTarget;
import report.section.ReportContext;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

public class ReportPreview extends BodyRenderer implements ExportTarget {

    public ReportPreview(UbiViewer viewer, JFrame owner, ReportContext context, int firstPage,
            int lastPage, double pageWidth, double pageHeight, double offsetX, double offsetY,
            double clipWidth, double clipHeight, double scale, String ratio) {

        super(viewer, owner, context, firstPage, lastPage, pageWidth, pageHeight, offsetX, offsetY,
                clipWidth, clipHeight, scale, ratio);

    }

    @Override
    public final void export() {
        new ImageExporter(this, this.viewer.exportFileName).run();
    }


    /**
     * Holds the Graphics2D of the current page image; ImageExporter sets it for each page, then
     * translates, draws and finally clips through it.
     */
    private Graphics2D exportFileName;

    static final Graphics2D getExportFileName(ReportPreview big) {
        return big.exportFileName;
    }

    private BufferedImage bufferedImage;

    static final BufferedImage setBufferedImage(ReportPreview big, BufferedImage image) {
        big.bufferedImage = image;
        return image;
    }

    static final BufferedImage getBufferedImage(ReportPreview big) {
        return big.bufferedImage;
    }

    static final Graphics2D setExportFileName(ReportPreview big, Graphics2D fileName) {
        big.exportFileName = fileName;
        return fileName;
    }
}
