/*
 * Runs a single UbiViewer load on a separate thread for a ReportRequestHandler2. It uses
 * RetrieveGZipUrf when stack-trace mode, error message and report name are all set through the
 * static setters before start(), and loadReport otherwise.
 */
package com.quadebex.service;

import com.quadebex.viewer.report.preview.UbiViewer;

class ViewerRunnerThread extends Thread {

	final ReportRequestHandler2 handler;
	
	private UbiViewer viewer = null;

	private String resultError = "";

	private String errorMessage = "";
	private String reportName = "";

	private boolean stackTraceMode = false;

	public ViewerRunnerThread(ReportRequestHandler2 handler, UbiViewer viewer) {
		super();
		this.handler = handler;
		this.viewer = viewer;
	}

	public final void run() {

		try {
			if(stackTraceMode && !"".equals(errorMessage) && !"".equals(reportName)) {
				this.viewer.RetrieveGZipUrf(this.errorMessage, this.reportName, true);
			} else {
				this.viewer.loadReport();
			}
			// Left as the empty string when the viewer call throws, because the exception is only
			// printed.
			this.resultError = this.viewer.getLastError();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			this.viewer = null;			
		}
	}
	
	static final boolean setStackTraceMode(ViewerRunnerThread viewerRunnerThread, boolean flag) {		
		return viewerRunnerThread.stackTraceMode = flag;
	}

	static final String setErrorMessage(ViewerRunnerThread viewerRunnerThread, String message) {
		return viewerRunnerThread.errorMessage = message;
	}

	static final String setReportName(ViewerRunnerThread viewerRunnerThread, String orf) {
		return viewerRunnerThread.reportName = orf;
	}
}
