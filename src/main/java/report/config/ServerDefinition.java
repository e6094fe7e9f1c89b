/*
 * Describes one service endpoint read from an element: host, port, optional cache directory, and a
 * status of 0 for a regular server or 1 for a standby one. ServiceInfo later sets the name to a
 * key built from host and port.
 */
package report.config;

import org.jdom.Element;
import com.quadebex.common.util.StrUtil;

public class ServerDefinition extends ConfigBase {

	private String ip;

	private int port;

	private String name;

	private int status;
	
	private String cacheDir;

	public ServerDefinition() {
		super();
		this.name = "";
		this.status = 0;
	}

	public final static ConfigBase create(String name) {
		return new ServerDefinition();
	}

	public final String getKind() {
		return "UbiService";
	}

	public final void load(Element service) {
		this.ip = StrUtil.nvl(service.getAttributeValue("ip"), "localhost");
		String temp = StrUtil.nvl(service.getAttributeValue("port"), "16996");
		// A port string that is not a decimal integer makes parseInt throw NumberFormatException
		// out of load.
		int tmp = Integer.parseInt(temp);
		this.port = tmp;
		
		this.cacheDir = service.getAttributeValue("cachedir");

		String str = "";
		// Status becomes 1 only for "standby" after trimming, ignoring case. Any other type gives
		// 0, and an absent type leaves the current status.
		if ((str = service.getAttributeValue("type")) != null) {
			if ("standby".equalsIgnoreCase(str.trim())) {
				this.status = 1;
			} else {
				this.status = 0;
			}
		}
	}

	public final String getIp() {
		return this.ip;
	}

	public final int getPort() {
		return this.port;
	}

	public final String getName() {
		return this.name;
	}

	public final int getStatus() {
		return this.status;
	}

	public final void setIp(String ip) {
		this.ip = ip;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

}
