/*
 * Parses ubiserver.xml and turns each known section under the root into its report.config object.
 * It keeps the parsed tree, so save can write the admin form's fields into that same tree and
 * rewrite the file. save reads the document field, so load must run first. The data source and
 * service lists are rebuilt in the order submitted, and entries matched by key keep attributes the
 * form does not send.
 */
package serverconfig;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import com.quadebex.common.util.StrUtil;

import report.config.AdminConfig;
import report.config.ConfigBase;
import report.config.LogConfig;
import report.config.ResourcesConfig;
import report.config.ServiceInfo;
import report.config.UserClassConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ubiserver.xml read into its report.config nodes: Admin, LogInfo, Resources, UbiServiceInfo and UserClass
 * under the root element.
 */
public class ServerSettings
{
	/**
	 * Null until load runs; save edits and writes this tree.
	 */
	private Document        document;
	private AdminConfig     adminConfig;
	private LogConfig       logConfig;
	private ResourcesConfig databaseConfig;
	private ServiceInfo     serviceConfig;
	private UserClassConfig decryptor;

	/**
	 * 설정파일 로드
	 *
	 * @param path ubiserver.xml 경로
	 */
	public final void load(String path)
	{
		try
		{
			document = new SAXBuilder().build(new File(path));
		}
		catch(Exception e)
		{
			// Any parse or read failure is rethrown with the path so the message shows which file
			// failed.
			throw new IllegalStateException("ubiserver.xml : " + path + " : " + e.getMessage(), e);
		}

		Element root = document.getRootElement();

		// Admin, LogInfo and Resources are always built, even when missing from the file.
		// UbiServiceInfo and UserClass stay null when absent.
		adminConfig    = (AdminConfig) section(root, "Admin", true);
		logConfig      = (LogConfig) section(root, "LogInfo", true);
		databaseConfig = (ResourcesConfig) section(root, "Resources", true);
		serviceConfig  = (ServiceInfo) section(root, "UbiServiceInfo", false);
		decryptor      = (UserClassConfig) section(root, "UserClass", false);
	}

	/**
	 * 섹션 로드: 없는 섹션은 required 일 때 빈 요소로 읽고, 아니면 null
	 */
	private ConfigBase section(Element root, String name, boolean required)
	{
		Element element = root.getChild(name);

		if(element == null)
		{
			if(!required)
				return null;
			element = new Element(name);
		}

		// The object's class is chosen by the section name, and the casts in load depend on that
		// mapping.
		ConfigBase node = ConfigBase.create(name);
		node.load(element);
		return node;
	}

	/**
	 * 관리자 페이지의 설정 폼 저장: 전송된 필드를 ubiserver.xml 에 기록한다.
	 * 빈 admin 은 기존 비밀번호를, 빈 dbUrl/dbPw 는 같은 id 의 기존 값을 유지한다.
	 *
	 * @param path ubiserver.xml 경로
	 * @param fields 전송된 필드
	 */
	public final void save(String path, Map<String, String[]> fields)
	{
		Element root  = document.getRootElement();
		Element admin = child(root, "Admin");

		copy(fields, "licensePath", admin, "licensePath");
		copy(fields, "adminImgUri", admin, "adminImgUri");
		copy(fields, "xslPath", admin, "xslPath");
		copy(fields, "osCharset", admin, "osCharset");
		// An empty or missing admin field keeps the stored value; a new one is stored encrypted.
		if(!StrUtil.isEmpty(value(fields, "admin", 0)))
			admin.setAttribute("admin", StrUtil.encrypt(value(fields, "admin", 0)));

		Element log = child(root, "LogInfo");
		String[][] logFields = { {"logPath"}, {"timeZone"}, {"rowSize"}, {"backupStyle"}, {"backupSize"},
				{"useLog"}, {"useDebug"}, {"useDetail"}, {"info"} };
		for(int i = 0; i < logFields.length; i++)
			copy(fields, logFields[i][0], log, logFields[i][0]);
		// The file backup style joins size and unit, so "10" and "MB" give "10MB". Other styles
		// copy the date pattern.
		if("file".equals(value(fields, "backupStyle", 0)))
			log.setAttribute("backupPattern", StrUtil.nullToEmpty(value(fields, "backupPatternSize", 0)) + StrUtil.nullToEmpty(value(fields, "backupPatternUnit", 0)));
		else
			copy(fields, "backupPatternDate", log, "backupPattern");

		// A delete with no ids submitted still rebuilds both lists, which leaves them empty.
		boolean delete = "delete".equals(value(fields, "modify", 0));

		if(fields.containsKey("dataSourceID") || delete)
		{
			Element resources = child(root, "Resources");
			// Keyed by id before the children are removed, so a resubmitted id can start from its
			// old attributes.
			Map<String, Element> old = byKey(resources, "DataSource", "id", null);
			resources.removeChildren("DataSource");
			String[] ids = fields.containsKey("dataSourceID") ? fields.get("dataSourceID") : new String[0];
			for(int i = 0; i < ids.length; i++)
			{
				// The clone keeps the old element's other attributes, such as url and password,
				// and ids not submitted are dropped.
				Element ds = old.containsKey(ids[i]) ? (Element) old.get(ids[i]).clone() : new Element("DataSource");
				ds.setAttribute("id", ids[i]);
				String[][] dsFields = { {"connType", "type"}, {"dataSourceName", "dataSourceName"}, {"dbVendor", "vendor"},
						{"dbDriver", "driverClassName"}, {"dbCharset", "charset"}, {"dbName", "username"} };
				for(int j = 0; j < dsFields.length; j++)
					ds.setAttribute(dsFields[j][1], StrUtil.nullToEmpty(value(fields, dsFields[j][0], i)));
				// An empty url or password keeps the old value for that id, while a new data
				// source gets none.
				if(!StrUtil.isEmpty(value(fields, "dbUrl", i)))
					ds.setAttribute("url", value(fields, "dbUrl", i));
				if(!StrUtil.isEmpty(value(fields, "dbPw", i)))
					ds.setAttribute("password", value(fields, "dbPw", i));
				resources.addContent(ds);
			}
		}

		Element services = child(root, "UbiServiceInfo");
		copy(fields, "ubiserviceUrfType", services, "urftype");
		copy(fields, "connectionTime", services, "connectionTime");

		if(fields.containsKey("ubiserviceIp") || delete)
		{
			// Services are matched on ip and port together, so changing the port creates a fresh
			// element.
			Map<String, Element> old = byKey(services, "UbiService", "ip", "port");
			services.removeChildren("UbiService");
			String[] ips = fields.containsKey("ubiserviceIp") ? fields.get("ubiserviceIp") : new String[0];
			for(int i = 0; i < ips.length; i++)
			{
				String  port    = StrUtil.nullToEmpty(value(fields, "ubiservicePort", i));
				Element service = old.containsKey(ips[i] + ":" + port) ? (Element) old.get(ips[i] + ":" + port).clone() : new Element("UbiService");
				service.setAttribute("ip", ips[i]);
				service.setAttribute("port", port);
				services.addContent(service);
			}
		}

		try
		{
			XMLOutputter outputter = new XMLOutputter("\t", true);
			// Trimming whitespace first stops the old indentation from doubling on every save.
			outputter.setTrimAllWhite(true);
			OutputStream out = new FileOutputStream(path);
			try
			{
				outputter.output(document, out);
			}
			finally
			{
				// Closes the stream even when writing fails, before the exception is wrapped.
				out.close();
			}
		}
		catch(Exception e)
		{
			throw new IllegalStateException("ubiserver.xml : " + path + " : " + e.getMessage(), e);
		}
	}

	private static Element child(Element root, String name)
	{
		// A missing section is created and attached so the values written to it reach the file.
		Element element = root.getChild(name);
		if(element == null)
		{
			element = new Element(name);
			root.addContent(element);
		}
		return element;
	}

	private static String value(Map<String, String[]> fields, String name, int index)
	{
		String[] values = fields.get(name);
		// Null when the field was not sent or has no entry at that index.
		return (values == null || values.length <= index) ? null : values[index];
	}

	private static void copy(Map<String, String[]> fields, String name, Element element, String attribute)
	{
		String value = value(fields, name, 0);
		// An absent field leaves the attribute unchanged, while an empty one overwrites it.
		if(value != null)
			element.setAttribute(attribute, value);
	}

	private static Map<String, Element> byKey(Element parent, String name, String key1, String key2)
	{
		Map<String, Element> map = new HashMap<String, Element>();
		for(Iterator it = parent.getChildren(name).iterator(); it.hasNext(); )
		{
			Element element = (Element) it.next();
			// Duplicate keys keep the last element. A missing attribute takes part in the key as
			// "null".
			map.put(element.getAttributeValue(key1) + (key2 == null ? "" : ":" + element.getAttributeValue(key2)), element);
		}
		return map;
	}

	public final AdminConfig getAdminConfig()
	{
		return adminConfig;
	}

	public final LogConfig getLogConfig()
	{
		return logConfig;
	}

	public final ResourcesConfig getDatabaseConfig()
	{
		return databaseConfig;
	}

	/**
	 * @return 유비서비스 정보, UbiServiceInfo 가 없으면 null
	 */
	public final ServiceInfo getServiceConfig()
	{
		return serviceConfig;
	}

	/**
	 * @return UserClass 정보, 없으면 null
	 */
	public final UserClassConfig getDecryptor()
	{
		return decryptor;
	}
}
