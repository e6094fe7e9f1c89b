/*
 * Collects data source configurations by key so that callers can look one up by name after load.
 */
package report.config;

import org.jdom.Element;

import java.util.Hashtable;

public class ResourcesConfig extends ConfigBase {

	private Hashtable dataSources;

	public ResourcesConfig() {
		dataSources = new Hashtable();
	}

	public static final ConfigBase create(String name0) {
		return new ResourcesConfig();
	}

	public final String getKind() {
		return "Resources";
	}

	public final void load(Element dataSourceRoot) {
		loadCommon(dataSourceRoot);
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				ConfigBase temp = (ConfigBase) children.get(i);
				// Only children of kind DataSource are indexed, and a later child with the same
				// key replaces an earlier one.
				if (temp.getKind().equals("DataSource")) {
					dataSources.put(temp.getKey(), temp);
				}
			}
		}
	}

	/**
	 * An unknown name gives null rather than an exception.
	 */
	public final DataSourceConfig getDataSource(String name) {
		Object tmp = dataSources.get(name);
		if (tmp != null) {
			return (DataSourceConfig) tmp;
		}
		return null;
	}

	public final Hashtable getDataSources() {
		return dataSources;
	}
}
