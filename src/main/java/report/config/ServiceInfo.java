/*
 * Builds the set of service endpoints from child ServerDefinition entries and indexes each by a
 * key that ByteUtil.toKey computes from its IP and port joined together. The first child becomes
 * the default endpoint, and the others are recorded in keys. Each child is also sorted into the
 * regular or standby array by its status. With no children, a single localhost:16996 server is
 * created instead.
 */
package report.config;

import org.jdom.Element;
import com.quadebex.common.util.ByteUtil;
import com.quadebex.common.util.StrUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class ServiceInfo extends ConfigBase {

	private Hashtable servicesByKey;

	private String keys[] = null;

	private String defaultKey;

	private String defaultIp;

	private int defaultPort;
	
	private String urfType;
	private int connectionTime;
	
	private ServerDefinition services[] = null;
	private ServerDefinition standbyServices[] = null;

	public ServiceInfo() {
		servicesByKey = new Hashtable();		
	}

	public final static ConfigBase create(String name) {
		return new ServiceInfo();
	}

	public final String getKind() {
		return "UbiServiceInfo";
	}

	public final void load(Element service) {
		this.loadCommon(service);
		this.urfType = StrUtil.nvl(service.getAttributeValue("urftype"), "normal");
		// An absent, non-numeric, zero or negative connectionTime all end as 1800000.
		// Integer.parseInt(null) throws and lands in the catch.
		try {
			connectionTime = Integer.parseInt(service.getAttributeValue("connectionTime"));
		}catch(Exception e){
			connectionTime = 1800000;
		}finally{
			if( connectionTime <= 0 ){
				connectionTime = 1800000;
			}
		}
		
		ArrayList saAl = new ArrayList();
		ArrayList ssAl = new ArrayList();

		Object temp = null;
		ConfigBase cb = null;
		// The created default goes only into services and not into servicesByKey, so in this case
		// getService with defaultKey returns null.
		if (children == null || children.size() == 0) {
			this.defaultIp = "localhost";
			this.defaultPort = 16996;
			this.defaultKey = ByteUtil.toKey((defaultIp + defaultPort));
			ServerDefinition sd = new ServerDefinition();
			sd.setName(this.defaultKey);
			sd.setIp(defaultIp);
			sd.setPort(defaultPort);
			sd.setStatus(0);
			saAl.add(sd);
			
		} else {
			// keys holds every child after the first, so it stays null when there is a single
			// child. Slot i-1 belongs to child i, and a child of another kind leaves its slot
			// null.
			if (children.size() > 1) {
				keys = new String[children.size() - 1];
			}

			// The first service is the default one; the others are listed in keys
			for (int i = 0; i < children.size(); i++) {
				cb = (ConfigBase) children.get(i);
				
				if (cb.getKind().equals("UbiService")) {					
					ServerDefinition tsd = (ServerDefinition) cb;
					String tip = tsd.getIp();
					int tport = tsd.getPort();
					String tkey = ByteUtil.toKey((tip + tport));
					this.servicesByKey.put(tkey, cb);

					// The default fields are set only when child 0 is of kind UbiService. Example:
					// children A, B (standby) and C give default A, keys [key(B), key(C)],
					// services [A, C] and standbyServices [B].
					if (i == 0) {
						this.defaultIp = tip;
						this.defaultPort = tport;
						this.defaultKey = tkey;
					} else {
						keys[i - 1] = tkey;
					}

					tsd.setName(tkey);					
					// A status other than 0 or 1 keeps the server in servicesByKey but out of both
					// arrays.
					if(tsd.getStatus() == 0){
						saAl.add(tsd);
					}else if(tsd.getStatus() == 1){
						ssAl.add(tsd);
					}					
				}
			}			
		}
		
		// Either array stays null when no server matched it, so callers get null rather than an
		// empty array.
		if(saAl.size() > 0){
			services = new ServerDefinition[saAl.size()];
			services = (ServerDefinition[])saAl.toArray(services);
		}
		if(ssAl.size() > 0){
			standbyServices = new ServerDefinition[ssAl.size()];
			standbyServices = (ServerDefinition[])ssAl.toArray(standbyServices);
		}
	}

	public final ServerDefinition getService(String name) {
		Object temp = servicesByKey.get(name);
		if (temp != null) {
			return (ServerDefinition) temp;
		}
		return null;
	}

	public final String getDefaultKey() {
		return defaultKey;
	}

	public final String getDefaultIp() {
		return defaultIp;
	}

	public final int getDefaultPort() {
		return defaultPort;
	}
	
	public final String getUrfType(){
		return this.urfType ;
	}
	
	public final int getConnectionTime(){
		return this.connectionTime ;
	}
	
	/**
	 * The key must be present: a missing key gives null here, and the call then throws
	 * NullPointerException.
	 */
	public final String getServiceIp(String key){
		return ((ServerDefinition) servicesByKey.get(key)).getIp();
	}
	
	public final int getServicePort(String key){
		return ((ServerDefinition) servicesByKey.get(key)).getPort();
	}
	
	public final String[] getKeys(){
		return this.keys ;
	}
	
	public final ServerDefinition[] getServices(){
		return this.services ;
	}
	
	public final ServerDefinition[] getStandbyServices(){
		return this.standbyServices;
	}
}
