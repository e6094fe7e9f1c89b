package gateway;

import com.quadebex.service.PathUtil;
import com.quadebex.common.util.StrUtil;

import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * Resolves install paths and loads server settings. Call setAppRoot and setAbsolutePath before
 * setConfigPath and setLibPath, and those before resolvePaths, since each builds on earlier
 * values.
 */
public class ServerConfig implements serverconfig.ConfigHolder
{
	// Server jar name
	private final String SERVER_JAR        = "UbiServer.jar";

	// Server setting file name
	private final String SERVER_CONFIG_FILE = "ubiserver.xml";

	// License file name
	private final String LICENSE_FILE       = "License.xml";

	private final String APP_ROOT_TOKEN = "{APP_ROOT}";

	// server setting
	
	private String         appRoot      = null; // 실행경로
	private String         configPath   = null; // 설정파일 패스
	private String         libPath      = null; // 라이브러리 패스
	private String         version      = "4,0,0,0"; // 버전

	/**
	 * true uses setConfigPath and setLibPath arguments as given; false prefixes appRoot.
	 */
	private boolean        absolutePath = true;
	private String         bundleName   = null; // 설정파일 번들명
	
	private String         xslPath      = null; // XSL 경로
	private String         ubiHome 	 = null; // UBI HOME
	
	// server setting	
	
	private serverconfig.ServerSettings settings; // 설정


	// config change tracking
	private long   configModified = 0L;
	/**
	 * Set on the first resolvePaths call; isConfigChanged before that throws NullPointerException.
	 */
	private File   configFile     = null;
	
	/**
	 * 서버설정 데이터
	 *
	 * @return Server settings
	 */
	public final serverconfig.ServerSettings getSettings()
	{
		return settings;
	}
	
	/**
	 * 서버설정 변경여부 체크
	 *
	 * @return 변경여부
	 */
	public final boolean isConfigChanged()
	{
		// True only while the file exists and is newer than the last load; a deleted file reads as
		// unchanged.
		if(configFile.exists() == true &&
		   this.configModified < this.configFile.lastModified())
		   return true;
		else
			return false;
	}
	
	/**
	 * 패스명 체크
	 *
	 */
	public final void resolvePaths()
	{
		// Created once; later calls reload into the same settings, and configFile keeps the path
		// from the first call.
		if(settings == null)
		{
			settings   = new serverconfig.ServerSettings();
			configFile = new File(configPath);
		}
		
		settings.load(configPath);
		// Stamped after loading, so isConfigChanged compares against this load.
		this.configModified = this.configFile.lastModified();

		// resolve licensePath

		String licensePath = settings.getAdminConfig().getLicensePath();

		// An empty path defaults under appRoot; otherwise {APP_ROOT} is expanded, which needs a
		// non-null path.
		if(StrUtil.isEmpty(licensePath) && !StrUtil.isEmpty(appRoot))
			licensePath = appRoot + "/" + "ubi4" + "/" + "license";
		else
			licensePath = expandAppRoot(licensePath);

		if(!StrUtil.isEmpty(licensePath))
			licensePath = PathUtil.normalizePath(licensePath);

		// The configured value names a directory; License.xml is always appended.
		settings.getAdminConfig().setLicensePath(licensePath + "/" + LICENSE_FILE);

		// resolve logPath

		String logPath = settings.getLogConfig().getLogPath();

		if(StrUtil.isEmpty(logPath) && !StrUtil.isEmpty(appRoot))
			logPath = appRoot + "/" + "ubi4" + "/" + "logs";

		else
			logPath = expandAppRoot(logPath);

		if(!StrUtil.isEmpty(logPath))
			logPath = PathUtil.normalizePath(logPath);

		settings.getLogConfig().setLogPath(logPath);
		
		// resolve xslPath

		String xslPath = settings.getAdminConfig().getXslPath();

		if(StrUtil.isEmpty(xslPath) && !StrUtil.isEmpty(appRoot))
			xslPath = appRoot + "/" + "ubi4" + "/" + "xsl";
		else
			xslPath = expandAppRoot(xslPath);

		if(!StrUtil.isEmpty(xslPath))
			xslPath = PathUtil.normalizePath(xslPath);

		settings.getAdminConfig().setXslPath(xslPath);

	}

	/**
	 * application root 전개
	 *
	 * @return 대체된 문자열
	 * @param path 패스
	 */
	private String expandAppRoot(String path)
	{
		String result = path;

		// Replaces every occurrence: "{APP_ROOT}/logs" with appRoot "/srv/app" gives
		// "/srv/app/logs".
		if(path.indexOf(APP_ROOT_TOKEN) >= 0)
		{
			result = path.replace(APP_ROOT_TOKEN, appRoot);
		}

		return result;
	}

	/**
	 * application root 설정
	 *
	 * @param appRootPath application root path
	 */
	public final void setAppRoot(String appRootPath)
	{
		// null becomes "", so later checks see an empty root instead of null.
		if(!StrUtil.isEmpty(appRootPath))
			appRoot = PathUtil.normalizePath(appRootPath);
		else
			appRoot = StrUtil.nvl(appRootPath, "");
	}

	/**
	 * application root 가져오기
	 *
	 * @return application 경로
	 */
	public final String getAppRoot()
	{
		return appRoot;
	}

	/**
	 * 설정파일 경로 설정
	 *
	 * @param filePath 설정파일 경로
	 */
	public final void setConfigPath(String filePath)
	{
		if(StrUtil.isEmpty(filePath) && !StrUtil.isEmpty(appRoot))
			configPath = appRoot + "/" + "WEB-INF" + "/" + "lib";
		else
		{
			if(this.absolutePath == true)
				configPath = filePath;
			else
				configPath = appRoot + "/" + filePath;
		}
		
		if(!StrUtil.isEmpty(configPath))
			configPath = PathUtil.normalizePath(configPath);
		else
			configPath = StrUtil.nvl(configPath, "");
		
		// The argument names a directory; ubiserver.xml is always appended after normalising, e.g.
		// appRoot "/srv/app" with an empty argument gives the normalised "/srv/app/WEB-INF/lib"
		// plus "/ubiserver.xml".
		this.configPath = this.configPath + "/" + SERVER_CONFIG_FILE;
	}
	
	/**
	 * 설정파일 경로 가져오기
	 *
	 * @return 설정파일 가져오기
	 */
	public final String getConfigPath()
	{
		return configPath;
	}
	
	/**
	 * 서버 라이브러리 설정
	 *
	 * @param filePath 설정파일 경로
	 */
	public final void setLibPath(String filePath)
	{
		if(StrUtil.isEmpty(filePath) && !StrUtil.isEmpty(appRoot))
			libPath = appRoot + "/" + "WEB-INF" + "/" + "lib";
		else
		{
			if(this.absolutePath == true)
				this.libPath = filePath;
			else
				this.libPath = appRoot + "/" + filePath;
		}
		
		if(!StrUtil.isEmpty(libPath))
			libPath = PathUtil.normalizePath(libPath);
		else
			libPath = StrUtil.nvl(libPath, "");
		
		try
		{
			// read server version from the jar manifest
			
			JarFile   jar      = new JarFile(libPath + "/" + SERVER_JAR);
			Attributes  attrs  = jar.getManifest().getMainAttributes();
			
			// Any failure keeps the previous version; a manifest without a version attribute sets
			// null.
			version = attrs.getValue("version");
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * 버전 가져오기
	 *
	 * @return version 서버 버전
	 */
	public final String getVersion()
	{
		return this.version;
	}
	
	/**
	 * 번들명 설정
	 *
	 * @param bundleName 번들명
	 */
	public final void setBundleName(String bundleName)
	{
		this.bundleName = bundleName;
	}
	
	/**
	 * 번들명 가져오기
	 *
	 * @return 번들명
	 */
	public final String getBundleName()
	{
		return this.bundleName;
	}
	
	/**
	 * xsl 경로 세팅
	 *
	 * @param xslPath xsl 경로
	 */
	public final void setXslPath(String xslPath)
	{
		this.xslPath = xslPath;
	}
	
	/**
	 * xsl 경로 가져오기
	 *
	 * @return xsl 경로
	 */
	public final String getXslPath()
	{
		return this.xslPath;
	}
	
	/**
	 * 홈 경로 세팅
	 *
	 * @param home 홈 경로
	 */
	public final void setUbiHome(String home)
	{
		this.ubiHome = home;
	}
	
	/**
	 * 절대 경로 체크
	 *
	 * @return boolean type
	 */
	public final boolean isAbsolutePath()
	{
		return this.absolutePath;
	}

	/**
	 * 절대 경로값 세팅
	 * 
	 * @param b 절대 경로 여부
	 */
	public final void setAbsolutePath(boolean b)
	{
		this.absolutePath = b;
	}

}
