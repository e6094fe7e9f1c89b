package report.core;

import java.util.Properties;

/**
 * Anything that carries Properties must also be a full ReportElement.
 */
public interface Propertied extends ReportElement {

	public void setProperties(Properties properties);
	
	public Properties getProperties();
}
