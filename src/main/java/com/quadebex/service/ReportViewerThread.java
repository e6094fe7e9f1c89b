/*
 * Runs one UbiViewer job on its own thread and keeps the viewer's last error for the caller. The
 * static setters must be called before start(). When stack-trace mode is on and both the message
 * and the report name are non-empty, run retrieves through RetrieveGZipUrf; otherwise it calls
 * loadReport. The viewer reference is dropped in finally, so run does its work only once.
 */
package com.quadebex.service;

import com.quadebex.viewer.report.preview.UbiViewer;

class ReportViewerThread extends Thread {
	
	final UbiService service;

	private UbiViewer viewer = null;
	
	private String resultError = "";
	private String errorMessage = "";
	private String reportName = "";
	
	private boolean stackTraceMode = false;
	
	public ReportViewerThread(UbiService service, UbiViewer viewer) {
		super();
		this.service = service;
		this.viewer = viewer;
	}
	
	public final void run() {

		try {
			if(this.stackTraceMode && !"".equals(this.errorMessage) && !"".equals(this.reportName)) {
				this.viewer.RetrieveGZipUrf(this.errorMessage, this.reportName, true);
			} else {
				this.viewer.loadReport();
			}
			this.resultError = this.viewer.getLastError();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			this.viewer = null;
		}
	}
	
	public final String getLastError() {
		return this.resultError;
	}

	static final boolean setStackTraceMode(ReportViewerThread reportViewerThread, boolean flag) {
		return reportViewerThread.stackTraceMode = flag;
	}

	static final String setErrorMessage(ReportViewerThread reportViewerThread, String message) {
		return reportViewerThread.errorMessage = message;
	}

	static final String setReportName(ReportViewerThread reportViewerThread, String orf) {
		return reportViewerThread.reportName = orf;
	}
}
