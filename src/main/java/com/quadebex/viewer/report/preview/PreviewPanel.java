package com.quadebex.viewer.report.preview;

import javax.swing.JPanel;

/**
 * The preview window's page panel (UbiViewer.previewPanel, TYPE5). The server runs headless, so
 * no panel is made and the field stays null; ReportRunner prints to a file instead.
 */
public class PreviewPanel extends JPanel {
}
