package vendor;

import org.jdom.Element;

import report.config.ConfigFactory;

/**
 * The MarkAny settings node that ConfigFactory.create makes for the kind "MarkAny": it reads the
 * element's id and child nodes.
 */
public class MarkAnyInfo extends ConfigFactory {

	public final String getKind() {
		// This must match the kind ConfigFactory.create is asked for.
		return "MarkAny";
	}

	public final void load(Element element) {
		loadCommon(element);
	}
}
