package vendor;

import org.jdom.Element;

import report.config.ConfigFactory;

/**
 * The BCQRE settings node that ConfigFactory.create makes for the kind "Bcqre": it reads the
 * element's id and child nodes.
 */
public class BcqreInfo extends ConfigFactory {

	public final String getKind() {
		// This must match the kind ConfigFactory.create is asked for.
		return "Bcqre";
	}

	public final void load(Element element) {
		loadCommon(element);
	}
}
