/*
 * Stores two class names read from an element, trimmed, with an empty string for any that is
 * absent.
 */
package report.config;

import org.jdom.Element;

public class UserClassConfig extends ConfigBase {

	private String decryptClassName;

	private String metaValueNlsClassName;

	public static final ConfigBase create(String name0) {
		return new UserClassConfig();
	}

	public final void load(Element element) {
		try {
			// An absent attribute comes back null, so trim throws and the catch stores "" instead.
			this.decryptClassName = element.getAttributeValue("decryptClassName").trim();
		} catch (Exception e) {
			this.decryptClassName = "";
		}

		try {
			this.metaValueNlsClassName = element.getAttributeValue("metaValueNlsClassName").trim();
		} catch (Exception e) {
			this.metaValueNlsClassName = "";
		}
	}

	public final String getKind() {
		return "UserClass";
	}

	public final String getDecryptClassName() {
		return decryptClassName;
	}

	public final String getMetaValueNlsClassName() {
		return metaValueNlsClassName;
	}

}
