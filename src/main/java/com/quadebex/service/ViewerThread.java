/*
 * Runs a UbiViewer report load on its own thread so UrfJobHandler can join it with a timeout, then
 * exposes the viewer's last error through getResult.
 */
package com.quadebex.service;

import com.quadebex.viewer.report.preview.UbiViewer;

class ViewerThread extends Thread {
	final UrfJobHandler owner;
	private UbiViewer viewer = null;
	private String result = "";
	private String reportName = "";
	private String reportPath = "";
	private boolean asyncLoad = false;
	private boolean streaming = false;

	public ViewerThread(UrfJobHandler handler, UbiViewer uv, boolean isStreaming) {
		this.owner = handler;
		this.viewer = uv;
		this.streaming = isStreaming;
	}

	@Override
	public final void run() {
		try {
			if(streaming) {
				this.viewer.loadReport();
			} else {
				if(asyncLoad && (!"".equals(reportName)) && (!"".equals(reportPath))) {
					this.viewer.RetrieveGZipUrf(this.reportName, this.reportPath, true);
				} else {
					this.viewer.loadReport();
				}
			}
			
			// If loading throws, this is skipped and result stays empty, which the handler treats
			// as no error.
			this.result = this.viewer.getLastError();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Dropping the reference lets the viewer be collected while this thread object is
			// still held.
			this.viewer = null;
		}
	}

	public final String getResult() {
		return this.result;
	}
}
