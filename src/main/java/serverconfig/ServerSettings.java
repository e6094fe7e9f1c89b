package serverconfig;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import report.config.AdminConfig;
import report.config.ConfigBase;
import report.config.LogConfig;
import report.config.ResourcesConfig;
import report.config.ServiceInfo;
import report.config.UserClassConfig;

import java.io.File;

/**
 * ubiserver.xml read into its report.config nodes: Admin, LogInfo, Resources, UbiServiceInfo and UserClass
 * under the root element.
 */
public class ServerSettings
{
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
			throw new IllegalStateException("ubiserver.xml : " + path + " : " + e.getMessage(), e);
		}

		Element root = document.getRootElement();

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

		ConfigBase node = ConfigBase.create(name);
		node.load(element);
		return node;
	}

	public final Document getDocument()
	{
		return document;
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
