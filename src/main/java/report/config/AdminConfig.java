/*
 * Holds the Admin element's settings: load copies five attribute values into fields, then
 * loadCommon reads the id and builds child nodes through ConfigBase.create; a missing attribute
 * leaves its field null.
 */
package report.config;

import org.jdom.Element;

/**
 * The Admin element of ubiserver.xml: the paths, the admin password (encrypted) and the OS charset.
 */
public class AdminConfig extends ConfigBase {

	private String licensePath;

	private String adminPassword;

	private String adminImgUri;

	private String xslPath;

	private String osCharset;

	/**
	 * The name is ignored; ConfigBase.create reaches this only for "Admin".
	 */
	public final static ConfigBase create(String name) {
		return new AdminConfig();
	}

	public final String getKind() {
		return "Admin";
	}

	public final void load(Element admin) {
		this.licensePath = admin.getAttributeValue("licensePath");
		// The password comes from the attribute named admin.
		this.adminPassword = admin.getAttributeValue("admin");
		this.adminImgUri = admin.getAttributeValue("adminImgUri");
		this.xslPath = admin.getAttributeValue("xslPath");
		this.osCharset = admin.getAttributeValue("osCharset");
		// Runs after the attributes are read; it sets id only while still null and replaces
		// children on each call.
		loadCommon(admin);
	}

	public final String getLicensePath() {
		return licensePath;
	}

	public final void setLicensePath(String licensePath) {
		this.licensePath = licensePath;
	}

	public final String getAdminPassword() {
		return adminPassword;
	}

	public final String getAdminImgUri() {
		return adminImgUri;
	}

	public final String getXslPath() {
		return xslPath;
	}

	public final void setXslPath(String xslPath) {
		this.xslPath = xslPath;
	}

	public final String getOsCharset() {
		return osCharset;
	}
}
