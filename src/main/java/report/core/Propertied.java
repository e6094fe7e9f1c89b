package report.core;

import java.util.Properties;

/**
 * Anything that carries Properties must also be a full (OpenPDF) Element.
 */
public interface Propertied extends com.lowagie.text.Element {

	public void setProperties(Properties properties);
	
	public Properties getProperties();
}
