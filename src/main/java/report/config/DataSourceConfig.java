/*
 * Holds one data source read from a JDOM element's attributes by load. The driver, URL and
 * credential fields are filled only when the type is direct and otherwise keep their empty-string
 * values.
 */
package report.config;

import org.jdom.Element;

public class DataSourceConfig extends ConfigBase {

	private String type = "";
	
	private String dataSourceName = "";
	
	private String vendor = "";
	
	private String driverClassName = "";
	
	private String url = "";
	
	private String username = "";

	private String password = "";

	private String charset = "";
	
	/**
	 * The name argument is ignored, and each call returns a fresh, unloaded instance.
	 */
	public final static ConfigBase create(String name) {
		return new DataSourceConfig();
	}
	
	public final String getKind() {
		return "DataSource";
	}
	
	public final String getType() {
		return type;
	}
	
	public final String getDataSourceName() {
		return dataSourceName;
	}
	
	public final String getVendor() {
		return vendor; 
	}
	
	public final String getDriverClassName() {
		return driverClassName;
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final String getUsername() {
		return username;
	}

	public final String getPassword() {
		return password;
	}
	
	public final String getCharset() {
		return charset;
	}

	public final void load(Element dataSource) {		
		// JDOM returns null for an absent attribute, so any missing attribute replaces the
		// empty-string default with null.
		this.id = dataSource.getAttributeValue("id");
		this.type = dataSource.getAttributeValue("type");
		this.dataSourceName = dataSource.getAttributeValue("dataSourceName");
		
		// The type attribute must be present, because a null type would throw here. Matching
		// ignores case, so "DIRECT" also qualifies.
		if(type.equalsIgnoreCase("direct")) {			
			this.vendor = dataSource.getAttributeValue("vendor");
			this.driverClassName = dataSource.getAttributeValue("driverClassName");
			this.url = dataSource.getAttributeValue("url");
			this.username = dataSource.getAttributeValue("username");
			this.password = dataSource.getAttributeValue("password");
		}		
		this.charset = dataSource.getAttributeValue("charset");
		
		this.loadCommon(dataSource);		
	}
}
