package report.config;

import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of ubiserver.xml: each subclass reads one element, and loadCommon builds its child nodes.
 */
public abstract class ConfigBase {

	protected String id;

	/**
	 * These are ConfigBase nodes in element order. Each loadCommon makes a new list.
	 */
	protected List children;

	public abstract String getKind();

	public abstract void load(Element element);

	public final String getId() {
		return id;
	}

	public final String getKey() {
		return id;
	}

	/**
	 * The node for an element name, or null for a name that has no node.
	 */
	public static ConfigBase create(String name) {
		// Names match case-sensitively and name must not be null. An unknown name gives null, so
		// loadCommon drops that element with all it contains.
		if (name.equals("Admin")) return AdminConfig.create(name);
		if (name.equals("LogInfo")) return LogConfig.create(name);
		if (name.equals("Resources")) return ResourcesConfig.create(name);
		if (name.equals("DataSource")) return DataSourceConfig.create(name);
		if (name.equals("UbiServiceInfo")) return ServiceInfo.create(name);
		if (name.equals("UbiService")) return ServerDefinition.create(name);
		if (name.equals("UserClass")) return UserClassConfig.create(name);
		return null;
	}

	/**
	 * Reads the id, when the node has not set it, and loads each child element into its node.
	 */
	protected final void loadCommon(Element element) {
		// An id that a subclass set before loadCommon is kept.
		if (id == null) {
			id = element.getAttributeValue("id");
		}
		// The list is replaced rather than appended to, so loading again does not double the
		// children.
		children = new ArrayList();
		for (Object o : element.getChildren()) {
			Element child = (Element) o;
			ConfigBase node = create(child.getName());
			if (node != null) {
				// Each node loads its own children, so the whole element tree is read recursively.
				node.load(child);
				children.add(node);
			}
		}
	}
}
