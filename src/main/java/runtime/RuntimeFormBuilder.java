package runtime;

import report.section.ReportContext;

/**
 * Builds a nexacro runtime report (clientType "nexacro", UbiViewer.runtimeReportSrc) into the
 * form. Stand-in: the nexacro runtime form description belongs to that client platform and is
 * not part of this server, so build refuses and the viewer logs it.
 */
public class RuntimeFormBuilder {

	private String source = "";

	public void setSource(String source) {
		this.source = source;
	}

	public ReportContext build(ReportContext form, String name) {
		// Always throws. The message gives the length of the source set by setSource, which is 0
		// when none was set.
		throw new UnsupportedOperationException("nexacro runtime forms are not supported (" + source.length() + " chars)");
	}
}
