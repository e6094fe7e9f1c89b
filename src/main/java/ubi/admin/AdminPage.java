/*
 * Renders the HTML admin console for a server: a password login, a status page and a property
 * editor, each built as a string and written to the servlet response. The constructor does all the
 * work: it copies paths and log and admin settings out of ServerConfig into fields, then
 * dispatches on cmd. The commands login and login.check need no login. The commands home, property
 * and property.save need the session attribute UBIADMIN to equal SUCCESS, which checkLogin sets;
 * any other request gets a redirect script. Logged-in pages are header() followed by home() or
 * property(), whose embedded scripts switch tabs, add and remove form blocks, validate and post
 * back with cmd property.save.
 */
package ubi.admin;

import report.config.DataSourceConfig;
import report.config.LogConfig;
import license.LicenseInfo;

import com.quadebex.common.util.ByteUtil;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.StringUtil;

import gateway.ServerConfig;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * One instance serves one request. All of the work happens inside the constructor, which writes
 * the page and closes the response writer before returning, so the object holds nothing useful
 * afterwards. The private builders read the fields the constructor filled and return HTML strings;
 * none of them writes to the response itself.
 */
public class AdminPage
{
	/**
	 * Admin-config XSL path. In the shown code it only supplies the value of the xslPath input on
	 * the Environment sub-tab.
	 */
	private String xslPath = null;
	/**
	 * This and the next two log switches are copied from the log config in the constructor.
	 * property() uses each one to mark the True or False option of its select box as selected.
	 */
	private boolean useLog = false;
	private boolean useDebug = false;
	private boolean useDetail = false;
	/**
	 * Log row size, shown in the rowSize input. The page's checkForm rejects a blank or negative
	 * value, and saveForm rewrites it through parseInt before posting.
	 */
	private int rowSize = 0;
	/**
	 * Time zone from the log config, matched exactly against option values such as GMT+9 in
	 * property(). It must not be null there, because equals is called on it. A value that matches
	 * no option leaves the browser selecting the first option, GMT-12.
	 */
	private String timeZone = null;
	
	
	/**
	 * Source of every setting shown on the pages. The shown code only calls getters on it, reading
	 * the settings, log, admin, database and service sections.
	 */
	private ServerConfig serverConfig;
	/**
	 * The same object as serverConfig.getSettings().getLogConfig(), kept so the log fields can be
	 * read without the long chain.
	 */
	private LogConfig logConfig;
	
	/**
	 * Joined between a directory field and a file or image name, e.g. adminImgUri + "/" +
	 * "login.png".
	 */
	private final String pathSeparator = "/";
	/**
	 * Platform line separator, appended after each generated HTML or script line. It only affects
	 * how the page source is laid out, not how the browser renders it.
	 */
	private final String newLine = System.getProperty("line.separator");
	/**
	 * File name cut off the end of configPath to get propertyPath, then appended again in home()
	 * to test that the file exists in that directory.
	 */
	private final String serverConfigName = "ubiserver.xml";
	/**
	 * License file name. Its length is cut from the configured license path to get licensePath,
	 * and the name is appended again to open and check the file.
	 */
	private final String licenseFileName = "License.xml";
	/**
	 * Log file name that home() looks for under logPath; if the file is missing, the Log path cell
	 * is marked as an error.
	 */
	private final String logFileName = "ubiserver.log";
	
	/**
	 * Application root from the server config. home() marks it as an error when it is empty or
	 * does not exist on disk.
	 */
	private String appRoot = null;
	/**
	 * Directory holding the server config file, derived in the constructor by cutting
	 * serverConfigName off configPath.
	 */
	private String propertyPath = null;
	private String configPath = null;
	/**
	 * Default version text, replaced by the server config value in the constructor and shown on
	 * the home page.
	 */
	private String version = "4,0,0,0";
	/**
	 * Bundle name from the server config, printed as the WAS type on the home page.
	 */
	private String bundleName = null;	
	/**
	 * Shown as the Host name on the home page and passed as the first argument to the LicenseInfo
	 * constructor.
	 */
	private String hostName = null;
	/**
	 * HTML-escaped request URI. Every posted form uses it as its action, and the redirect uses it
	 * as its target, so each post returns to this same URL.
	 */
	private String requestPath = null;
	/**
	 * Operating-system charset shown on the Environment sub-tab. The default is replaced from the
	 * admin config, and the page refuses to submit while the field is blank.
	 */
	private String osCharset = "KSC5601";
	/**
	 * Log config info flag; it selects True or False in the info select box.
	 */
	private boolean infoEnabled = true;
	
	// Admin 정보
	private String adminPassword = null;
	/**
	 * Base URI for every image used by the login page and the CSS. Image names are appended after
	 * pathSeparator, so a trailing slash on this value would produce a double slash.
	 */
	private String adminImgUri = null;
	/**
	 * Request URL with its final nine characters removed. It is only used to build the default
	 * adminImgUri.
	 */
	private String baseUrl = null;
	
	// DataSource 정보
	private String connType = "direct";
	/**
	 * This group, together with dbVendor and dbPassword below, is scratch state. property()
	 * overwrites it for each data source in turn, so after rendering it holds the values of the
	 * last data source enumerated.
	 */
	private String dataSourceName = null;
	private String dataSourceId = null;
	private String dbDriver = null;
	private String dbUrl = null;
	private String dbUsername = null;
	private String dbCharset = null;
	
	// 기본 정보
	private String licensePath = null;
	/**
	 * Log directory from the log config. It is shown in the LogInfo form, and home() checks it for
	 * logFileName.
	 */
	private String logPath = null;
	/**
	 * Backup size shown in the backupSize input; the page rejects blank or negative values.
	 */
	private int backupSize = 0;
	/**
	 * Backup pattern from the log config, read by property() in one of two shapes. With
	 * backupStyle date it is a date format such as yyyy-MM-dd; otherwise it is a number followed
	 * by a two-letter unit, such as 10MB.
	 */
	private String backupPattern = null;
	/**
	 * Either date or file. It picks how backupPattern is parsed and which pattern input the page
	 * shows.
	 */
	private String backupStyle = null;
	
	
	// UbiService 정보
	private String urfType = "normal";
	/**
	 * Connection time in milliseconds, shown on the UbiService sub-tab; 1800000 ms is thirty
	 * minutes. It is replaced from the service config when one exists.
	 */
	private int connectionTime = 1800000;
	
	
	/**
	 * HTTP session of the request. It holds the UBIADMIN attribute that checkLogin writes and the
	 * constructor reads to gate the protected commands.
	 */
	private HttpSession session = null;
	/**
	 * Set by home() from the license service type, and used only there to add the Domain name row.
	 */
	private boolean cloudMode = false;		

	/**
	 * UTF-8 writer over the response output stream. It is created first in the constructor, then
	 * closed and nulled after the page is written.
	 */
	PrintWriter writer = null;
	/**
	 * Accumulates the whole page, which is printed in a single call once the command has been
	 * handled. A failure that escapes a builder therefore sends nothing at all.
	 */
	StringBuffer output = new StringBuffer();

	/**
	 * Scratch values for the data source being rendered, like the group above. The password is
	 * read from the config, but the rendered password input stays empty.
	 */
	private String dbVendor = null;	
	private String dbPassword = null;	

	/**
	 * UbiAdmin Page를 생성한다.
	 * @param serverConfig [ServerConfig]
	 * @param cmd Command 구분 값
	 * @param tab Tab 구분 값
	 * @param action UbiServer 설정 정보 수정 결과에 따른 Action
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	public AdminPage(ServerConfig serverConfig, String cmd, String tab, String action, HttpServletRequest request, HttpServletResponse response)
	{
	    // Errors in this setup block are passed to the caller through rethrow; an example is a
	    // config path shorter than the file name cut from it. Errors while building the page are
	    // caught further down instead.
	    try
		{
			// The request encoding must be set before any parameter is read, so that the posted
			// password and form values are decoded as UTF-8.
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html; charset=UTF-8");
			// Wraps the raw output stream instead of using getWriter, with the same UTF-8 encoding
			// that the content type announces.
			writer = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), "UTF-8"));
			
			this.serverConfig = serverConfig;
			
			this.useLog = this.serverConfig.getSettings().getLogConfig().isUseLog();
			this.useDebug = this.serverConfig.getSettings().getLogConfig().isUseDebug();
			this.useDetail = this.serverConfig.getSettings().getLogConfig().isUseDetail();
			
			this.hostName = this.serverConfig.getXslPath();
			this.bundleName = this.serverConfig.getBundleName();
			this.version = this.serverConfig.getVersion();
			
			this.appRoot = this.serverConfig.getAppRoot();
			this.configPath = this.serverConfig.getConfigPath();
			// Cuts the file name off the config path. For example, "/opt/ubi/conf/ubiserver.xml"
			// (27 characters) minus 13 gives "/opt/ubi/conf/". The path must end with that file
			// name, and a path shorter than 13 characters throws StringIndexOutOfBoundsException.
			this.propertyPath = this.configPath.substring(0, (this.configPath.length() - this.serverConfigName.length()));

			
			// The log settings read into fields here serve both the home page (logPath) and the
			// LogInfo form.
			this.logConfig = this.serverConfig.getSettings().getLogConfig();
			this.logPath = this.logConfig.getLogPath();	
			this.timeZone = this.logConfig.getTimeZone();	
			this.backupPattern = this.logConfig.getBackupPattern();	
			this.backupStyle = this.logConfig.getBackupStyle();	
			this.infoEnabled = this.logConfig.isInfo();
			this.rowSize = this.logConfig.getRowSize();
			this.backupSize = this.logConfig.getBackupSize();		
			
			this.xslPath = this.serverConfig.getSettings().getAdminConfig().getXslPath();
			
			
			// Keeps all but the last nine characters of the request URL. For example, a URL 40
			// characters long keeps its first 31.
			this.baseUrl = request.getRequestURL().substring(0, (request.getRequestURL().length() - 9));	
			// Passes baseUrl + "ubi4/image" to StrUtil.nvl as the fallback for the configured
			// image URI.
			this.adminImgUri = StrUtil.nvl(this.serverConfig.getSettings().getAdminConfig().getAdminImgUri(), this.baseUrl + "ubi4/image");
			this.adminPassword = this.serverConfig.getSettings().getAdminConfig().getAdminPassword();
			// A null or empty configured password is replaced by a fixed built-in encrypted value,
			// so checkLogin always has something to decrypt.
			if(this.adminPassword == null || this.adminPassword.equals(""))
			{
				this.adminPassword = "YWItuXRaf5laCU==";
			}
			this.osCharset = this.serverConfig.getSettings().getAdminConfig().getOsCharset();
			this.licensePath = this.serverConfig.getSettings().getAdminConfig().getLicensePath();
			// The license path is configured as the full file path. Cutting licenseFileName (11
			// characters) gives the directory, e.g. "/opt/ubi/License.xml" becomes "/opt/ubi/".
			// Like configPath, it must end with the file name.
			this.licensePath = this.licensePath.substring(0, (this.licensePath.length() - this.licenseFileName.length()));
			// getSession() creates a session when none exists, so the UBIADMIN lookup below never
			// runs against a null session.
			this.session = request.getSession();
			// Escaped once here because the URI is placed into single-quoted HTML attributes and a
			// JavaScript string literal by several builders. nullToEmpty keeps escapeHtml from
			// returning null.
			this.requestPath = escapeHtml(StrUtil.nullToEmpty(request.getRequestURI()));
			
			StringBuffer sb = new StringBuffer();
			
			try
			{
				// Dispatch on cmd. A null cmd throws at this first equals; the catch below
				// swallows the exception, and nothing is written.
				if( cmd.equals("login") )
				{
					output.append( this.login(request, response) );
				}
				else if( cmd.equals("login.check") )
				{
					// Runs for any session, logged in or not. It compares the posted password and
					// rewrites the UBIADMIN attribute either way.
					output.append( this.checkLogin(request, response, sb) );
				}
				else if( this.session.getAttribute("UBIADMIN") != null
						&& this.session.getAttribute("UBIADMIN").equals("SUCCESS") )
				{
					// home and property render the header with an empty tab and action, which
					// means no save or delete alert and the Environment sub-tab as the default.
					if( cmd.equals("home") )
					{
						output.append( this.header(cmd, "", "") )
											  .append( this.home(request, response, sb) );
					}
					else if( cmd.equals("property") )
					{
						output.append( this.header(cmd, "", "") )
											  .append( this.property("basic", request, response, sb) );
					}
					else if( cmd.equals("property.save") )
					{
						// Only delete is kept as given; every other action, including an empty
						// one, is shown as a save, so header() emits the saved alert. A null
						// action throws here and yields an empty response.
						if( !action.equals("delete") )
						{
							action = "save";
						}
						
						// The posted tab picks which sub-tab property() opens, so after a save the
						// user stays on the section they were editing.
						output.append( this.header(cmd, tab, action) )
											  .append( this.property(tab, request, response, sb) );
					}
				}
				else
				{
					// A request without a successful login, for any command other than the two
					// login ones, gets a script that sends the enclosing window back to
					// requestPath.
					output.append( this.redirect(request, response) );
				}
				
				// The page goes out in one print. flush pushes it through the UTF-8 encoder before
				// the writer is closed.
				writer.print( output.toString() );
				writer.flush();
			}
			catch(Exception e) 
			{
			    // Errors from the builders or from writing are dropped here. Control still reaches
			    // the close below, so the response ends with whatever was printed, possibly
			    // nothing.
			    ;
			}
			
			// Closing the writer also closes the response output stream. The finally clears the
			// field even if close throws.
			if( writer != null )
			{
				try
				{
					writer.close();
				}
				catch(Exception ignore) {}
				finally
				{
					writer = null;
				}
			}

		}
		catch(Throwable e)
		{
		    // Any Throwable from setup, checked or not, is rethrown unchanged. The throw keyword
		    // only satisfies the compiler, since rethrow never returns normally.
		    throw rethrow(e);
		}
	}
	
	// Throws any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call site, so the compiler needs no throws
		// clause. The cast is unchecked and does nothing at runtime, so the original exception
		// object propagates as it is.
		throw (T) thrown;
	}
	
	/**
	 * Escapes the five characters that matter inside HTML text and quoted attributes; null passes
	 * through as null.
	 */
	private static String escapeHtml(String value)
	{
		if( value == null )
		{
			return null;
		}
		// & is replaced first so the entities added afterwards are not escaped again: "a<b&c"
		// becomes "a&lt;b&amp;c", not "a&amp;lt;b&amp;c". Single quotes are covered because these
		// pages quote their attributes with them.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
	
	
	/**
	 * Returns only a script, with no html wrapper. Assigning parent.window.location reloads the
	 * enclosing window when the page sits in a frame, and the window itself when it does not.
	 */
	private String redirect(HttpServletRequest request, HttpServletResponse response)
	{
		StringBuffer sb = new StringBuffer();

		sb.append("<script language='javascript'>").append(this.newLine);
		sb.append("<!--").append(this.newLine);
		sb.append(this.newLine);
		sb.append("   parent.window.location = '" + this.requestPath + "';").append(this.newLine);
		sb.append(this.newLine);
		sb.append("//-->").append(this.newLine);
		sb.append("</script>").append(this.newLine);

		return sb.toString();
	}
	
	
	/**
	 * Builds the standalone login page: a single password field named admin, inside a form that
	 * posts back to requestPath with cmd login.check, which the constructor routes to checkLogin.
	 */
	private String login(HttpServletRequest request, HttpServletResponse response)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("<html>").append(this.newLine);
		sb.append("<head>").append(this.newLine);
		sb.append("<style type='text/css'>").append(this.newLine);
		sb.append("<!--").append(this.newLine);
		sb.append("   body { margin:0px; padding:0px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .loginbox { background-color:#FFFFFF; border:1px solid #BDBDBD; color:#330000; width:130px; }").append(this.newLine);
		sb.append("   .loginbutton { background-color:#666666; border:1px solid #FFFFFF; color:#FFFFFF; width:50px; height:25px; cursor:hand; }").append(this.newLine);
		sb.append("-->").append(this.newLine);
		sb.append("</style>").append(this.newLine);
		sb.append("<title>UbiAdmin</title>").append(this.newLine);
		sb.append("</head>").append(this.newLine);
		// onload focuses the password field through the form name login and the input name admin,
		// so those names must stay in step with the form below.
		sb.append("<body style='margin:0px' onload='document.login.admin.focus()'>").append(this.newLine);
		sb.append("   <div id='loginDiv' align='center'>").append(this.newLine);
		sb.append("   <table width='100%' height='100%' border='0'>").append(this.newLine);
		sb.append("      <tr>").append(this.newLine);
		sb.append("         <td height='100%' align='center' valign='middle'>").append(this.newLine);
		sb.append("            <form name='login' method='post' action='" + this.requestPath + "'>").append(this.newLine);
		// The 420x210 table uses login.png from adminImgUri as its background; the input row sits
		// under a 30-pixel spacer row.
		sb.append("               <table width='420px' height='210px' border='0' background='" + this.adminImgUri + this.pathSeparator + "login.png'>").append(this.newLine);
		sb.append("                  <tr height='30'><td colspan='4'>&nbsp;</td></tr>").append(this.newLine);
		sb.append("                  <tr>").append(this.newLine);
		sb.append("                     <td width='100'></td>").append(this.newLine);
		sb.append("                     <td width='130'><input type='password' name='admin' class='loginbox' tabindex='1'></td>").append(this.newLine);
		sb.append("                     <td width='50'><input type='submit' value='LogIn' class='loginbutton' tabindex='2'></td>").append(this.newLine);
		sb.append("                     <td width='100'></td>").append(this.newLine);
		sb.append("                  </tr>").append(this.newLine);
		sb.append("               </table>").append(this.newLine);
		sb.append("               <input type='hidden' name='cmd' value='login.check'>").append(this.newLine);
		sb.append("            </form>").append(this.newLine);
		sb.append("         </td>").append(this.newLine);
		sb.append("      </tr>").append(this.newLine);
		sb.append("   </table>").append(this.newLine);
		sb.append("   </div>").append(this.newLine);
		sb.append("</body>").append(this.newLine);
		sb.append("</html>");
		
		return sb.toString();
	}
	
	/**
	 * Checks the posted password and answers with a page that posts again at once: to cmd home on
	 * success, or back to cmd login after an alert on failure.
	 */
	private String checkLogin(HttpServletRequest request, HttpServletResponse response, StringBuffer sb)
	{
		StringBuffer html = new StringBuffer();
		
		try
		{
			// The submitted password arrives in the admin parameter; nullToEmpty turns a missing
			// parameter into an empty string for the comparison.
			String admin = StrUtil.nullToEmpty(request.getParameter("admin"));
			String pwd = null;
			try
			{
			    // The stored value is kept encrypted and is decrypted for each check with
			    // StrUtil.decrypt. Any exception it throws is ignored.
			    pwd = StrUtil.decrypt(this.adminPassword);
			}
			catch(Exception ignore) {}
			finally
			{
			    // Runs even when decrypt throws, so pwd is never null when equals is called below.
			    pwd = StrUtil.nullToEmpty(pwd);
			}

			// Plain, case-sensitive string equality between the decrypted password and the posted
			// value.
			boolean isAuth = pwd.equals(admin);
			// Written on every attempt, so a wrong password also revokes an earlier successful
			// login in the same session.
			this.session.setAttribute("UBIADMIN", (isAuth ? "SUCCESS" : "FAIL") );
			
			html.append("<html>").append(this.newLine);
			html.append("<script language='javascript'>").append(this.newLine);
			html.append("<!--").append(this.newLine);
			html.append("   function login() {").append(this.newLine);
			html.append(this.newLine);
			
			if( !isAuth )
			{
				html.append("      alert('Login fail!');").append(this.newLine);
			}
			
			// The onload handler submits the hidden form, which turns this response into a second
			// POST to requestPath. After a failure the alert blocks until it is dismissed, and
			// then the form still posts.
			html.append("      document.login.submit();").append(this.newLine);
			html.append("   }").append(this.newLine);
			html.append("//-->").append(this.newLine);
			html.append("</script>").append(this.newLine);
			html.append("<body onload='login()'>").append(this.newLine);
			html.append("<form name='login' method='post' action='" + this.requestPath + "'>").append(this.newLine);
			html.append("<input type='hidden' name='admin' value='UbiAdmin'/>").append(this.newLine);
			html.append("<input type='hidden' id='modify' name='modify' value=''/>").append(this.newLine);
			// The next command depends only on the outcome: home for a match, or login to show the
			// form again.
			html.append("<input type='hidden' name='cmd' value='" + (isAuth ? "home" : "login") + "'>").append(this.newLine);
			html.append("</form>").append(this.newLine);
			html.append("</body>").append(this.newLine);
			html.append("</html>");
		}
		catch( Exception e )
		{
			;
		}
		
		return html.toString();
	}
	
	/**
	 * Builds the shared top of every logged-in page: the CSS used by home() and property(), the
	 * client-side helpers those pages call, an optional save or delete alert, the two top tabs and
	 * the hidden move form. It opens html, head and body but closes neither body nor html; the
	 * page builder that follows does.
	 */
	private String header(String cmd, String tab, String action)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("<html>").append(this.newLine);
		sb.append("<head>").append(this.newLine);
		sb.append("<title>UbiAdmin</title>").append(this.newLine);
		sb.append("<style type='text/css'>").append(this.newLine);
		sb.append("<!--").append(this.newLine);
		sb.append("   body { margin:0px; padding:0px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   #tabs { float:left; width:100%; background: #E4E4E4; font-size:93%; line-height:normal; }").append(this.newLine);
		sb.append("   #tabs ul { margin:0px; padding:10px 10px 0 20px; list-style:none; }").append(this.newLine);
		sb.append("   #tabs li { display:inline; margin:0px; padding:0px; }").append(this.newLine);
		// Tab backgrounds come from tableft.gif and tabright.gif. Hover and the current tab shift
		// their background position by -42px.
		sb.append("   #tabs a { float:left; background:url('" + this.adminImgUri + this.pathSeparator + "tableft.gif') no-repeat left top; margin:0px; padding:0px 0px 0px 4px; text-decoration:none; }").append(this.newLine);
		sb.append("   #tabs a span { float:left; display:block; background:url('" + this.adminImgUri + this.pathSeparator + "tabright.gif') no-repeat right top; padding:5px 15px 4px 6px; color:#330000; }").append(this.newLine);
		sb.append("   #tabs a span { float:none; }").append(this.newLine);
		sb.append("   #tabs a span { font: normal; color:#FFFFFF; }").append(this.newLine);
		sb.append("   #tabs a:hover span { font-weight: bold; color:#2372BA; }").append(this.newLine);
		sb.append("   #tabs a:hover { background-position:0% -42px; }").append(this.newLine);
		sb.append("   #tabs a:hover span { background-position:100% -42px; }").append(this.newLine);
		sb.append("   #tabs #current a { background-position:0% -42px; }").append(this.newLine);
		sb.append("   #tabs #current a span { background-position:100% -42px; color:#2372BA; font-weight: bold; }").append(this.newLine);
		
		// Sub-tab styles for the property page. The current class that viewInfo sets swaps in
		// sub_tab_on.jpg as the background.
		sb.append("   #sub_tabs{ float:left; width:100%; font-size:93%; line-height:normal;}").append(this.newLine);
		sb.append("   #sub_tabs ul{ list-style:none; margin:0px 0px 0px 27px; padding-left:0px;}").append(this.newLine);
		sb.append("   #sub_tabs li{ display:inline; margin:0px; padding: 0px; }").append(this.newLine);
		sb.append("   #sub_tabs a { float:left; margin:0px; padding:0px 0px 0px 3px; text-decoration:none;}").append(this.newLine);
		sb.append("   #sub_tabs a span { float: left; display:block; background:url('" + this.adminImgUri + this.pathSeparator + "sub_tab_out.jpg') no-repeat right top; padding-top:7px; width:90px; height: 25px; color: #19355e; text-align: center; cursor:hand;}").append(this.newLine);
		sb.append("   #sub_tabs a span { float:none; }").append(this.newLine);
		sb.append("   #sub_tabs a:hover span { font: normal; color: #FFFFFF;}").append(this.newLine);
		sb.append("   #sub_tabs a:hover { background-position:0% -42px;}").append(this.newLine);
		sb.append("   #sub_tabs a:hover span { background-position:100% -42px; background:url('" + this.adminImgUri + this.pathSeparator + "sub_tab_on.jpg') no-repeat right top;}").append(this.newLine);
		sb.append("   #sub_tabs #current a { background-position:0% -42px; }").append(this.newLine);
		sb.append("   #sub_tabs .current a span { background-position:100% -42px; color: #FFFFFF; font-weight: bold; background:url('" + this.adminImgUri + this.pathSeparator + "sub_tab_on.jpg') no-repeat right top; cursor:hand;}").append(this.newLine);
		
		// Layout classes used by the tables in home() and property(), and by the markup that
		// addForm builds in the browser.
		sb.append("   .table0 { margin:0px 0px 0px 30px; padding:0px; width:831px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .table3 { margin:0px 0px 0px 30px; padding:0px; width:650px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .table_db { margin:5px 0px 5px 30px; padding:0px; width: 700px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .table_sv { margin:5px 0px 5px 30px; padding:0px; width: 650px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .table10 { margin:10px 0px 0px 30px; padding:0px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .info { color: #2372BA; list-style-type:none; width: 701px;}").append(this.newLine);
		sb.append("   .info2 { color: #0000FF; list-style-type:none; width: 824px;}").append(this.newLine);
		sb.append("   .info3 { color: #0000FF; list-style-type:none; width: 286px;}").append(this.newLine);
		sb.append("   .title { color: #330000; list-style-type:none; background-color: #EAEAEA; width:120px;}").append(this.newLine);
		sb.append("   .title1 { color: #330000; list-style-type:none; background-color: #EAEAEA; width:120px; height:10px;}").append(this.newLine);
		sb.append("   .msg{ color: #ff0000; }").append(this.newLine);
		sb.append("   .normal { color: #6E6E6E; font: normal 10px/20px Verdana, Sans-serif; list-style-type:none; }").append(this.newLine);
		sb.append("   .error { color: #FF0000; font: normal 10px/20px Verdana, Sans-serif; list-style-type:none; text-decoration:underline; }").append(this.newLine);
		sb.append("   .content{text-align: left; margin:0px auto; width:200px; height:40px; padding:5px 10px; margin-left: 20px;}").append(this.newLine);
		sb.append("   .input_table { margin:0px 0px 0px 30px; padding:0px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
	
	
		sb.append("   .input_iframe { border:1 solid #ABADB3; padding:0px 2px 0px 2px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .input_textarea { border:1 solid #ABADB3; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .input_text { border:1 solid #ABADB3; height:22px; padding:0px 5px 0px 5px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .input_text_readonly { border:1 solid #ABADB3; height:22px; padding:0px 5px 0px 5px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; background-color: #EAEAEA;}").append(this.newLine);
		sb.append("   .input_text_en { border:1 solid #ABADB3; height:22px; padding:0px 5px 0px 5px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; ime-mode:disabled;}").append(this.newLine);
		sb.append("   .input_text_number { border:1 solid #ABADB3; height:22px; padding:0px 5px 0px 5px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; ime-mode:disabled; width:50px;}").append(this.newLine);
		sb.append("   .input_select_50 { width:50px; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .input_select_75 { width:80px; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .input_select_100 { width:100px; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .input_select_150 { width:150px; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		sb.append("   .input_select_200 { width:200px; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(this.newLine);
		
		// #button places the single Save button and #button1 the Add/Del/Save group. Both use
		// button.jpg, switching to onbutton.jpg on hover.
		sb.append("   #button  {margin-left: 598px; margin-top: 20px; }").append(this.newLine);
		sb.append("   #button a { float: right; background:url('" + this.adminImgUri + this.pathSeparator + "button.jpg') no-repeat right top; padding:0px; margin:1; text-decoration:none; width:52px; height: 22px;}").append(this.newLine);
		sb.append("   #button a span { float: right; display:block; color:#FFFFFF; text-align: center;}").append(this.newLine);
		sb.append("   #button a span { float:none; font: normal 10px/20px Verdana, Sans-serif;}").append(this.newLine);
		sb.append("   #button a:hover span { font: normal; color:#FFFFFF; }").append(this.newLine);
		sb.append("   #button a:hover { background-position:0% -42px; background:url('" + this.adminImgUri + this.pathSeparator + "onbutton.jpg') no-repeat right top; font: normal; }").append(this.newLine);
		sb.append("   #button a:hover span { background-position:100% -42px;}").append(this.newLine);
		
		sb.append("   #button1  {margin-left: 505px; margin-top: 20px; }").append(this.newLine);
		sb.append("   #button1 a { float: right; background:url('" + this.adminImgUri + this.pathSeparator + "button.jpg') no-repeat right top; padding:0px; margin:1; text-decoration:none; width:52px; height: 22px;}").append(this.newLine);
		sb.append("   #button1 a span { float: right; display:block; color:#FFFFFF; text-align: center;}").append(this.newLine);
		sb.append("   #button1 a span { float:none; font: normal 10px/20px Verdana, Sans-serif;}").append(this.newLine);
		sb.append("   #button1 a:hover span { font: normal; color:#FFFFFF; }").append(this.newLine);
		sb.append("   #button1 a:hover { background-position:0% -42px; background:url('" + this.adminImgUri + this.pathSeparator + "onbutton.jpg') no-repeat right top; font: normal; }").append(this.newLine);
		sb.append("   #button1 a:hover span { background-position:100% -42px;}").append(this.newLine);
						
		sb.append("-->").append(this.newLine);
		sb.append("</style>").append(this.newLine);
		
		sb.append("<script src='http://code.jquery.com/jquery-1.10.2.js'></script>").append(this.newLine);		
		sb.append("<script language='javascript'>").append(this.newLine);
		sb.append("<!--").append(this.newLine);
		// goMenu switches the top tab by posting the hidden move form with the chosen cmd. The
		// form's empty action posts to the current URL.
		sb.append("function goMenu(cmd) {                                                                  ").append(this.newLine);
		sb.append("\tdocument.move.cmd.value = cmd;                                                       ").append(this.newLine);
		sb.append("\tdocument.move.submit();                                                              ").append(this.newLine);
		sb.append("}                                                                                       ").append(this.newLine);
		// rTrim strips trailing spaces only, not tabs or newlines. For "ab  " it removes index 3,
		// then index 2, and stops at "b". str + '' first turns numbers and other values into
		// strings.
		sb.append("function rTrim(str) {                                                                   ").append(this.newLine);
		sb.append("\tstr = str + '';                                                                      ").append(this.newLine);
		sb.append("\tvar len = str.length;                                                                ").append(this.newLine);
		sb.append("\tfor (var i = (len - 1); (str.charAt(i) == ' '); i--) {                               ").append(this.newLine);
		sb.append("\t\tstr = str.substring(0, i);                                                       ").append(this.newLine);
		sb.append("\t}                                                                                    ").append(this.newLine);
		sb.append("\treturn str;                                                                          ").append(this.newLine);
		sb.append("}                                                                                       ").append(this.newLine);
		// lTrim drops one leading space per pass and reads the length again, stopping at the first
		// non-space character. An all-space string ends empty, because charAt past the end returns
		// ''.
		sb.append("function lTrim(str) {                                                                   ").append(this.newLine);
		sb.append("\tstr = str + '';                                                                      ").append(this.newLine);
		sb.append("\tvar len = str.length;                                                                ").append(this.newLine);
		sb.append("\tfor (var i = 0; str.charAt(i) == ' ';) {                                             ").append(this.newLine);
		sb.append("\t\tstr = str.substring(1, len);                                                     ").append(this.newLine);
		sb.append("\t\tlen = str.length;                                                                ").append(this.newLine);
		sb.append("\t}                                                                                    ").append(this.newLine);
		sb.append("\treturn str;                                                                          ").append(this.newLine);
		sb.append("}                                                                                       ").append(this.newLine);
		// Trim, used by checkForm, applies both, so "  12 " becomes "12".
		sb.append("function Trim(str) {                                                                    ").append(this.newLine);
		sb.append("\treturn rTrim(lTrim(str));                                                            ").append(this.newLine);
		sb.append("}                                                                                       ").append(this.newLine);
		// onlyNumber cancels any key press whose keyCode is outside 48–57, the ASCII codes for the
		// digits 0 to 9, using the legacy global event object. The numeric inputs call it from
		// onkeypress.
		sb.append("function onlyNumber() {                                                                 ").append(this.newLine);
		sb.append("\tif ((event.keyCode < 48) || (event.keyCode > 57))                                    ").append(this.newLine);
		sb.append("\t\tevent.returnValue = false;                                                       ").append(this.newLine);
		sb.append("}                                                                                       ").append(this.newLine);
		sb.append("                                                                                        ").append(this.newLine);
		// changeConnType(cnt) does in the browser what property() does when rendering data-source
		// block cnt. A type other than direct empties and hides vendor, driver, url, username and
		// password, clears dataSourceName and shows its row. direct shows those rows again, keeps
		// their values and hides dataSourceName.
		sb.append("function changeConnType(cnt) {                                                          ").append(this.newLine);
		sb.append("                                                                                        ").append(this.newLine);
		sb.append("\tif (document.getElementById('connType' + cnt).value != 'direct') {                   ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dbVendor' + cnt).value = '';                            ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsVendor' + cnt).style.display = 'none';                ").append(this.newLine);

		sb.append("\t\tdocument.getElementById('dbDriver' + cnt).value = '';                            ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsDriver' + cnt).style.display = 'none';                ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dbUrl' + cnt).value = '';                               ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsUrl' + cnt).style.display = 'none';                   ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dbName' + cnt).value = '';                              ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsUserName' + cnt).style.display = 'none';              ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dbPw' + cnt).value = '';                                ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsPw' + cnt).style.display = 'none';                    ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dataSourceName' + cnt).value = '';                      ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsName' + cnt).style.display = '';                      ").append(this.newLine);
		sb.append("\t} else if (document.getElementById('connType' + cnt).value == 'direct') {            ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsVendor' + cnt).style.display = '';                    ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsDriver' + cnt).style.display = '';                    ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsUrl' + cnt).style.display = ''                        ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsUserName' + cnt).style.display = '';                  ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsPw' + cnt).style.display = '';                        ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('dsName' + cnt).style.display = 'none';                  ").append(this.newLine);
		sb.append("\t}                                                                                    ").append(this.newLine);
		sb.append("}                                                                                       ").append(this.newLine);
		sb.append("                                                                                        ").append(this.newLine);
		// toggleLayer2(divID, cnt) keeps at most one detail block open. For service_infoN and
		// db_infoN ids it hides every block, then shows divID unless it had been open, so clicking
		// an open block closes it. cnt is the number of blocks the server rendered.
		sb.append("function toggleLayer2(divID, cnt) {                                                     ").append(this.newLine);
		sb.append("\tvar l = document.getElementById(divID);                                              ").append(this.newLine);
		// 12 is the length of 'service_info', and 7 further down is the length of 'db_info'. The
		// id prefix decides which container is examined.
		sb.append("\tif (divID.substring(0, 12) == 'service_info') {                                      ").append(this.newLine);
		sb.append("\t\tvar servCnt = 0;                                                                 ").append(this.newLine);
		sb.append("\t\tvar topDiv = document.getElementById('ubisvc_info');                             ").append(this.newLine);
		sb.append("\t\tvar divList = topDiv.getElementsByTagName('div');                                ").append(this.newLine);
		// More child divs than server blocks means addForm has appended an unsaved block. The
		// confirm warns that settings being edited will be reset. If the user accepts, that last
		// block (service_info + length) is removed before toggling; on cancel nothing changes.
		sb.append("\t\tif (divList.length > cnt) {                                                      ").append(this.newLine);
		sb.append("\t\t\tvar con_test = confirm('변경 중인 설정이 초기화 됩니다. 진행하시겠습니까?');                      ").append(this.newLine);
		sb.append("\t\t\tif (con_test == true) {                                                      ").append(this.newLine);
		sb.append("\t\t\t\tvar delDiv = document.getElementById('service_info'                      ").append(this.newLine);
		sb.append("\t\t\t\t\t\t+ divList.length);                                               ").append(this.newLine);
		sb.append("\t\t\t\ttopDiv.removeChild(delDiv);                                              ").append(this.newLine);
		sb.append("\t\t\t\tvar dis;                                                                 ").append(this.newLine);
		// The target's display state is read before everything is hidden; without this, the block
		// would always reopen.
		sb.append("\t\t\t\tif (l.style.display == '') {                                             ").append(this.newLine);
		sb.append("\t\t\t\t\tdis = 'ok'                                                           ").append(this.newLine);
		sb.append("\t\t\t\t} else if (l.style.display == 'none') {                                  ").append(this.newLine);
		sb.append("\t\t\t\t\tdis = 'none'                                                         ").append(this.newLine);
		sb.append("\t\t\t\t}                                                                        ").append(this.newLine);
		// divList is a live collection, so after the removal its length already counts only the
		// remaining blocks.
		sb.append("\t\t\t\tfor (i = 1; i <= divList.length; i++) {                                  ").append(this.newLine);
		sb.append("\t\t\t\t\tdocument.getElementById('service_info' + i).style.display = 'none';  ").append(this.newLine);
		sb.append("\t\t\t\t}                                                                        ").append(this.newLine);
		sb.append("\t\t\t\tif (dis == 'ok') {                                                       ").append(this.newLine);
		sb.append("\t\t\t\t\tdocument.getElementById(divID).style.display = 'none';               ").append(this.newLine);
		sb.append("\t\t\t\t} else if (dis == 'none') {                                              ").append(this.newLine);
		sb.append("\t\t\t\t\tdocument.getElementById(divID).style.display = '';                   ").append(this.newLine);
		sb.append("\t\t\t\t}                                                                        ").append(this.newLine);
		sb.append("\t\t\t} else {                                                                     ").append(this.newLine);
		sb.append("\t\t\t\treturn;                                                                  ").append(this.newLine);
		sb.append("\t\t\t}                                                                            ").append(this.newLine);
		sb.append("\t\t}                                                                                ").append(this.newLine);
		sb.append("                                                                                        ").append(this.newLine);
		// With no added block only blocks 1..cnt exist, so the loop hides exactly those before
		// toggling the target.
		sb.append("\t\telse if (divList.length <= cnt) {                                                ").append(this.newLine);
		sb.append("\t\t\tvar dis;                                                                     ").append(this.newLine);
		sb.append("\t\t\tif (l.style.display == '') {                                                 ").append(this.newLine);
		sb.append("\t\t\t\tdis = 'ok'                                                               ").append(this.newLine);
		sb.append("\t\t\t} else if (l.style.display == 'none') {                                      ").append(this.newLine);
		sb.append("\t\t\t\tdis = 'none'                                                             ").append(this.newLine);
		sb.append("\t\t\t}                                                                            ").append(this.newLine);
		sb.append("\t\t\tfor (i = 1; i <= cnt; i++) {                                                 ").append(this.newLine);
		sb.append("\t\t\t\tdocument.getElementById('service_info' + i).style.display = 'none';      ").append(this.newLine);
		sb.append("\t\t\t}                                                                            ").append(this.newLine);
		sb.append("\t\t\tif (dis == 'ok') {                                                           ").append(this.newLine);
		sb.append("\t\t\t\tdocument.getElementById(divID).style.display = 'none';                   ").append(this.newLine);
		sb.append("\t\t\t} else if (dis == 'none') {                                                  ").append(this.newLine);
		sb.append("\t\t\t\tdocument.getElementById(divID).style.display = '';                       ").append(this.newLine);
		sb.append("\t\t\t}                                                                            ").append(this.newLine);
		sb.append("\t\t}                                                                                ").append(this.newLine);
		// The same rules for data-source blocks under dts_info, with did in place of dis.
		sb.append("\t} else if (divID.substring(0, 7) == 'db_info') {                                     ").append(this.newLine);
		sb.append("\t\tvar dbsCnt = 0;                                                                  ").append(this.newLine);
		sb.append("                                                                                        ").append(this.newLine);
		sb.append("\t\tvar topDiv = document.getElementById('dts_info');                                ").append(this.newLine);
		sb.append("\t\tvar divList = topDiv.getElementsByTagName('div');                                ").append(this.newLine);
		sb.append("                                                                                        ").append(this.newLine);
		sb.append("\t\tif (divList.length > cnt) {                                                      ").append(this.newLine);
		sb.append("\t\t\tvar con_test = confirm('변경 중인 설정이 초기화 됩니다. 진행하시겠습니까?');                      ").append(this.newLine);
		sb.append("\t\t\tif (con_test == true) {                                                      ").append(this.newLine);
		sb.append("\t\t\t\tvar delDiv = document                                                    ").append(this.newLine);
		sb.append("\t\t\t\t\t\t.getElementById('db_info' + divList.length);                     ").append(this.newLine);
		sb.append("\t\t\t\ttopDiv.removeChild(delDiv);                                              ").append(this.newLine);
		sb.append("\t\t\t\tvar did;                                                                 ").append(this.newLine);
		sb.append("\t\t\t\tif (l.style.display == '') {                                             ").append(this.newLine);
		sb.append("\t\t\t\t\tdid = 'ok'                                                           ").append(this.newLine);
		sb.append("\t\t\t\t} else if (l.style.display == 'none') {                                  ").append(this.newLine);
		sb.append("\t\t\t\t\tdid = 'none'                                                         ").append(this.newLine);
		sb.append("\t\t\t\t}                                                                        ").append(this.newLine);
		sb.append("\t\t\t\tfor (i = 1; i <= divList.length; i++) {                                  ").append(this.newLine);
		sb.append("\t\t\t\t\tdocument.getElementById('db_info' + i).style.display = 'none';       ").append(this.newLine);
		sb.append("\t\t\t\t}                                                                        ").append(this.newLine);
		sb.append("\t\t\t\tif (did == 'ok') {                                                       ").append(this.newLine);
		sb.append("\t\t\t\t\tdocument.getElementById(divID).style.display = 'none';               ").append(this.newLine);
		sb.append("\t\t\t\t} else if (did == 'none') {                                              ").append(this.newLine);
		sb.append("\t\t\t\t\tdocument.getElementById(divID).style.display = '';                   ").append(this.newLine);
		sb.append("\t\t\t\t}                                                                        ").append(this.newLine);
		sb.append("\t\t\t} else {                                                                     ").append(this.newLine);
		sb.append("\t\t\t\treturn;                                                                  ").append(this.newLine);
		sb.append("\t\t\t}                                                                            ").append(this.newLine);
		sb.append("\t\t}                                                                                ").append(this.newLine);
		sb.append("                                                                                        ").append(this.newLine);
		sb.append("\t\telse if (divList.length <= cnt) {                                                ").append(this.newLine);
		sb.append("\t\t\tvar did;                                                                     ").append(this.newLine);
		sb.append("\t\t\tif (l.style.display == '') {                                                 ").append(this.newLine);
		sb.append("\t\t\t\tdid = 'ok'                                                               ").append(this.newLine);
		sb.append("\t\t\t} else if (l.style.display == 'none') {                                      ").append(this.newLine);
		sb.append("\t\t\t\tdid = 'none'                                                             ").append(this.newLine);
		sb.append("\t\t\t}                                                                            ").append(this.newLine);
		sb.append("\t\t\tfor (i = 1; i <= cnt; i++) {                                                 ").append(this.newLine);
		sb.append("\t\t\t\tdocument.getElementById('db_info' + i).style.display = 'none';           ").append(this.newLine);
		sb.append("\t\t\t}                                                                            ").append(this.newLine);
		sb.append("\t\t\tif (did == 'ok') {                                                           ").append(this.newLine);
		sb.append("\t\t\t\tdocument.getElementById(divID).style.display = 'none';                   ").append(this.newLine);
		sb.append("\t\t\t} else if (did == 'none') {                                                  ").append(this.newLine);
		sb.append("\t\t\t\tdocument.getElementById(divID).style.display = '';                       ").append(this.newLine);
		sb.append("\t\t\t}                                                                            ").append(this.newLine);
		sb.append("\t\t}                                                                                ").append(this.newLine);
		// Any other id is a plain show/hide toggle of that element.
		sb.append("\t} else {                                                                             ").append(this.newLine);
		sb.append("\t\tif (l.style.display == '')                                                       ").append(this.newLine);
		sb.append("\t\t\tl.style.display = 'none';                                                    ").append(this.newLine);
		sb.append("\t\telse if (l.style.display == 'none')                                              ").append(this.newLine);
		sb.append("\t\t\tl.style.display = '';                                                        ").append(this.newLine);
		sb.append("\t}                                                                                    ").append(this.newLine);
		sb.append("}                                                                                       ").append(this.newLine);
		// addForm(divID, cnt) appends one empty, visible block to dts_info or ubisvc_info. cnt is
		// the index the new block gets, which the server computes as one past its last block. It
		// arrives as a quoted string that JavaScript compares as a number.
		sb.append("function addForm(divID, cnt) {                                                                                                                                        ").append(this.newLine);
		sb.append("\tvar addedFormDiv = document.getElementById(divID);                                                                                                                 ").append(this.newLine);
		sb.append("\tvar str = '';                                                                                                                                                      ").append(this.newLine);
		sb.append("\tif (divID == 'dts_info') {                                                                                                                                         ").append(this.newLine);
		// With existing blocks it hides blocks 1..cnt-1, then stops if block cnt already exists,
		// so each page load adds at most one block. With three server blocks cnt is 4: the first
		// click creates db_info4, and the second finds four divs and returns.
		sb.append("\t\tif (cnt > 1) {                                                                                                                                                 ").append(this.newLine);
		sb.append("\t\t\tfor (i = 1; i <= cnt - 1; i++) {                                                                                                                           ").append(this.newLine);
		sb.append("\t\t\t\tdocument.getElementById('db_info' + i).style.display = 'none';                                                                                         ").append(this.newLine);
		sb.append("\t\t\t}                                                                                                                                                          ").append(this.newLine);
		sb.append("\t\t\tvar topDiv = document.getElementById('dts_info');                                                                                                          ").append(this.newLine);
		sb.append("\t\t\tvar divList = topDiv.getElementsByTagName('div');                                                                                                          ").append(this.newLine);
		sb.append("\t\t\tif (cnt == divList.length) {                                                                                                                               ").append(this.newLine);
		sb.append("\t\t\t\treturn;                                                                                                                                                ").append(this.newLine);
		sb.append("\t\t\t}                                                                                                                                                          ").append(this.newLine);
		// cnt 0 means the server had nothing to show. The index becomes 1, the notice is hidden
		// and the container is shown.
		sb.append("\t\t} else if (cnt <= 0) {                                                                                                                                         ").append(this.newLine);
		sb.append("\t\t\tcnt = 1;                                                                                                                                                   ").append(this.newLine);
		sb.append("\t\t\tvar topDiv = document.getElementById('dts_info');                                                                                                          ").append(this.newLine);
		sb.append("\t\t\tvar divList = topDiv.getElementsByTagName('div');                                                                                                          ").append(this.newLine);
		sb.append("\t\t\tdocument.getElementById('db_alert').style.display = 'none';                                                                                                ").append(this.newLine);
		sb.append("\t\t\tdocument.getElementById('dts_info').style.display = '';                                                                                                ").append(this.newLine);
		sb.append("\t\t\tif (cnt == divList.length) {                                                                                                                               ").append(this.newLine);
		sb.append("\t\t\t\treturn;                                                                                                                                                ").append(this.newLine);
		sb.append("\t\t\t}                                                                                                                                                          ").append(this.newLine);
		sb.append("\t\t}                                                                                                                                                              ").append(this.newLine);
		// The new markup uses the same input names as the server-rendered blocks (dataSourceID,
		// connType, dbVendor and so on), so a new block posts one more value for each name. Only
		// the rows and fields that changeConnType looks up carry cnt in their ids.
		sb.append("\t\tstr += '             <table id=table_db class=table_db >                                                 ';                                                    ").append(this.newLine);
		sb.append("\t\tstr += '                <tr>                                                                                                                      ';           ").append(this.newLine);
		sb.append("\t\tstr += '                  <td class=title colspan=2></td>                                                                                     ';               ").append(this.newLine);
		sb.append("\t\tstr += '                </tr>                                                                                                                     ';           ").append(this.newLine);
		sb.append("\t\tstr += '                <tr>                                                                                                                      ';           ").append(this.newLine);
		sb.append("\t\tstr += '                  <td class=title colspan=2 style=font-weight:bold;color:#2372BA;text-align:center>DataSource Info</td>         ';                     ").append(this.newLine);
		sb.append("\t\tstr += '                </tr>                                                                                                                     ';           ").append(this.newLine);
		sb.append("\t\tstr += '                <tr>                                                                                                                      ';           ").append(this.newLine);
		sb.append("\t\tstr += '                  <td class=title colspan=2></td>                                                                                     ';               ").append(this.newLine);
		sb.append("\t\tstr += '                </tr>                                                                                                                     ';           ").append(this.newLine);
		sb.append("\t\tstr += '            <tr>                                                                                                                          ';           ").append(this.newLine);
		sb.append("\t\tstr += '               <td class=title><li>ID</li></td>                                                                       ';                               ").append(this.newLine);
		sb.append("\t\tstr += '       <td class=info><li><input type=text id=dataSourceID name=dataSourceID class=input_text_en value=></li></td>                    ';               ").append(this.newLine);
		sb.append("\t\tstr += '            </tr>                                                                                                                         ';           ").append(this.newLine);
		sb.append("\t\tstr += '\t            <tr>                                                                                                                         ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=title><li>type</li></td>                                                                                      ';          ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=info>                                                                                                         ';          ").append(this.newLine);
		sb.append("\t\tstr += '\t                  <li>                                                                                                                   ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t                     <select id=connType' + cnt + ' name=connType class=input_select_100 onchange=changeConnType(' + cnt + ')>     ';              ").append(this.newLine);
		sb.append("\t\tstr += '\t                        <option value=lookup>lookup</option>                                                                          ';           ").append(this.newLine);
		sb.append("\t\tstr += '\t                        <option value=nonlookup>nonlookup</option>                                                                    ';           ").append(this.newLine);
		// New blocks start as direct, so their dataSourceName row starts hidden and the direct
		// rows visible, the same as changeConnType would set.
		sb.append("\t\tstr += '\t                        <option value=direct selected>direct</option>                                                       ';                     ").append(this.newLine);
		sb.append("\t\tstr += '\t                        <option value=file>file</option>                                                                               ';          ").append(this.newLine);
		sb.append("\t\tstr += '\t                     </select>                                                                                                           ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t                  </li>                                                                                                                  ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t               </td>                                                                                                                     ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t            </tr>                                                                                                                        ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t            <tr id=dsName' + cnt + ' style=display:none>';                                                                                         ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=title><li>dataSourceName</li></td>';                                                                                      ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=info><li><input type=text id=dataSourceName' + cnt + ' name=dataSourceName class=input_text_en value=></li></td>\t';                                                                                     ").append(this.newLine);
		sb.append("\t\tstr += '              </tr>';                                                                                                                                  ").append(this.newLine);
		sb.append("\t\tstr += '\t            <tr id=dsVendor' + cnt + ' style=display:>                                                                            ';                                                      ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=title><li>vendor</li></td>                                                                                    ';          ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=info><li><input type=text id=dbVendor' + cnt + ' name=dbVendor class=input_text_en value=></li></td>           ';                                                                                   ").append(this.newLine);
		sb.append("\t\tstr += '\t            </tr>                                                                                                                        ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t            <tr id=dsDriver' + cnt + ' style=display:>                                                                                                                         ';         ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=title><li>driverClassName</li></td>                                                                           ';          ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=info><li><input type=text id=dbDriver' + cnt + ' name=dbDriver class=input_text_en size=50 value=></li></td> ';                                                                                     ").append(this.newLine);
		sb.append("\t\tstr += '\t            </tr>                                                                                                                       ';         ").append(this.newLine);
		sb.append("\t\tstr += '\t            <tr id=dsUrl' + cnt + ' style=display:>                                                                                                                         ';         ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=title><li>url</li></td>                                                                                       ';          ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=info><li><input type=text id=dbUrl' + cnt + ' name=dbUrl class=input_text_en size=50 value=></li></td>       ';                                                                                  ").append(this.newLine);
		sb.append("\t\tstr += '\t            </tr>                                                                                                                        ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t            <tr>                                                                                                                         ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=title><li>charset</li></td>                                                                                   ';          ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=info><li><input type=text id=dbCharset' + cnt + ' name=dbCharset class=input_text_en value=></li></td>                   ';                                                                          ").append(this.newLine);
		sb.append("\t\tstr += '\t            </tr>                                                                                                                        ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t            <tr id=dsUserName' + cnt + ' style=display:>                                                                                                                         ';         ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=title><li>username</li></td>                                                                                  ';          ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=info><li><input type=text id=dbName' + cnt + ' name=dbName class=input_text_en value=></li></td>                   ';                                                                             ").append(this.newLine);
		sb.append("\t\tstr += '\t            </tr>                                                                                                                        ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t            <tr id=dsPw' + cnt + ' style=display:>                                                                                                                         ';         ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=title><li>password</li></td>                                                                                  ';          ").append(this.newLine);
		sb.append("\t\tstr += '\t               <td class=info><li><input type=password id=dbPw' + cnt + ' name=dbPw class=input_text_en value=></li></td>               ';                                                                                   ").append(this.newLine);
		sb.append("\t\tstr += '\t            </tr>                                                                                                                        ';        ").append(this.newLine);
		sb.append("\t\tstr += '\t         </table>                                                                                                                        ';        ").append(this.newLine);
		// The block is wrapped in a div with id db_info + cnt, so toggleLayer2 and delForm can
		// find it by its index.
		sb.append("\t\tvar addedDiv = document.createElement('div');                                                                                                                  ").append(this.newLine);
		sb.append("\t\taddedDiv.id = 'db_info' + cnt;                                                                                                                                 ").append(this.newLine);
		sb.append("\t\taddedDiv.innerHTML = str;                                                                                                                                      ").append(this.newLine);
		sb.append("\t\taddedFormDiv.appendChild(addedDiv);                                                                                                                            ").append(this.newLine);
		sb.append("                                                                                                                                                                      ").append(this.newLine);
		// Service blocks follow the same index rules; in the cnt 0 case the svc_alert notice is
		// hidden.
		sb.append("\t} else if (divID == 'ubisvc_info') {                                                                                                                               ").append(this.newLine);
		sb.append("\t\tif (cnt > 1) {                                                                                                                                                 ").append(this.newLine);
		sb.append("\t\t\tfor (i = 1; i <= cnt - 1; i++) {                                                                                                                           ").append(this.newLine);
		sb.append("\t\t\t\tdocument.getElementById('service_info' + i).style.display = 'none';                                                                                    ").append(this.newLine);
		sb.append("\t\t\t}                                                                                                                                                          ").append(this.newLine);
		sb.append("\t\t\tvar topDiv = document.getElementById('ubisvc_info');                                                                                                       ").append(this.newLine);
		sb.append("\t\t\tvar divList = topDiv.getElementsByTagName('div');                                                                                                          ").append(this.newLine);
		sb.append("\t\t\tif (cnt == divList.length) {                                                                                                                               ").append(this.newLine);
		sb.append("\t\t\t\treturn;                                                                                                                                                ").append(this.newLine);
		sb.append("\t\t\t}                                                                                                                                                          ").append(this.newLine);
		sb.append("\t\t} else if (cnt <= 0) {                                                                                                                                         ").append(this.newLine);
		sb.append("\t\t\tcnt = 1;                                                                                                                                                   ").append(this.newLine);
		sb.append("\t\t\tvar topDiv = document.getElementById('ubisvc_info');                                                                                                       ").append(this.newLine);
		sb.append("\t\t\tvar divList = topDiv.getElementsByTagName('div');                                                                                                          ").append(this.newLine);
		sb.append("\t\t\tdocument.getElementById('svc_alert').style.display = 'none';                                                                                               ").append(this.newLine);
		sb.append("\t\t\tif (cnt == divList.length) {                                                                                                                               ").append(this.newLine);
		sb.append("\t\t\t\treturn;                                                                                                                                                ").append(this.newLine);
		sb.append("\t\t\t}                                                                                                                                                          ").append(this.newLine);
		sb.append("\t\t}                                                                                                                                                              ").append(this.newLine);
		sb.append("\t\tstr += '<table class=table_sv >                                                                                                                              ';").append(this.newLine);
		sb.append("\t\tstr += '   <tr>                                                                                                                                              ';").append(this.newLine);
		sb.append("\t\tstr += '     <td class=title colspan=2></td>                                                                                                                 ';").append(this.newLine);
		sb.append("\t\tstr += '   </tr>                                                                                                                                             ';").append(this.newLine);
		sb.append("\t\tstr += '   <tr>                                                                                                                                              ';").append(this.newLine);
		sb.append("\t\tstr += '     <td class=title colspan=2 style=font-weight:bold;color:#2372BA;text-align:center>UbiService Info</td>                                           ';").append(this.newLine);
		sb.append("\t\tstr += '   </tr>                                                                                                                                             ';").append(this.newLine);
		sb.append("\t\tstr += '   <tr>                                                                                                                                              ';").append(this.newLine);
		sb.append("\t\tstr += '     <td class=title colspan=2></td>                                                                                                                 ';").append(this.newLine);
		sb.append("\t\tstr += '   </tr>                                                                                                                                             ';").append(this.newLine);
		sb.append("\t\tstr += '   <tr>                                                                                                                                              ';").append(this.newLine);
		sb.append("\t\tstr += '      <td class=title><li>IP</li></td>                                                                                                               ';").append(this.newLine);
		// The IP input's id is ubidaemonIp, as in the server's first block. The names ubiserviceIp
		// and ubiservicePort are what checkForm reads and the form posts.
		sb.append("\t\tstr += '      <td class=info><li><input type=text id=ubidaemonIp name=ubiserviceIp class=input_text_en value=></li></td>                                     ';").append(this.newLine);
		sb.append("\t\tstr += '   </tr>                                                                                                                                             ';").append(this.newLine);
		sb.append("\t\tstr += '   <tr>                                                                                                                                              ';").append(this.newLine);
		sb.append("\t\tstr += '      <td class=title><li>Port</li></td>                                                                                                             ';").append(this.newLine);
		sb.append("\t\tstr += '      <td class=info><li><input type=text id=ubidaemonPort name=ubiservicePort class=input_text_number onkeypress=onlyNumber() value=></li></td>     ';").append(this.newLine);
		sb.append("\t\tstr += '   </tr>                                                                                                                                             ';").append(this.newLine);
		sb.append("\t\tstr += ' </table>                                                                                                                                            ';").append(this.newLine);
		// The new service block becomes service_info + cnt, matching the ids that toggleLayer2 and
		// delForm search.
		sb.append("\t\tvar addedDiv = document.createElement('div');                                                                                                                  ").append(this.newLine);
		sb.append("\t\taddedDiv.id = 'service_info' + cnt;                                                                                                                            ").append(this.newLine);
		sb.append("\t\taddedDiv.innerHTML = str;                                                                                                                                      ").append(this.newLine);
		sb.append("\t\taddedFormDiv.appendChild(addedDiv);                                                                                                                            ").append(this.newLine);
		sb.append("\t}                                                                                                                                                                  ").append(this.newLine);
		sb.append("}                                                                                                                                                                     ").append(this.newLine);
		// delForm(divID) deletes the open block of the given kind. It scans blocks 1..n and keeps
		// the last index whose display is '', which is the open one because toggleLayer2 shows
		// only one. With no block open, the id ends in undefined, the lookup finds nothing and the
		// function returns.
		sb.append("function delForm(divID) {                                                                                                                                             ").append(this.newLine);
		sb.append("\tif (divID == 'db_info') {                                                                                                                                          ").append(this.newLine);
		// Records DataSource as the sub-tab in the hidden view field that the form posts.
		sb.append("\t\tdocument.getElementById('view').value = 'database';                                                                                                            ").append(this.newLine);
		sb.append("\t\tvar openDiv;                                                                                                                                                   ").append(this.newLine);
		sb.append("\t\tvar topDiv = document.getElementById('dts_info');                                                                                                              ").append(this.newLine);
		sb.append("\t\tvar divList = topDiv.getElementsByTagName('div');                                                                                                              ").append(this.newLine);
		sb.append("\t\tfor (i = 1; i <= divList.length; i++) {                                                                                                                        ").append(this.newLine);
		sb.append("\t\t\tif (document.getElementById(divID + i).style.display == '') {                                                                                              ").append(this.newLine);
		sb.append("\t\t\t\topenDiv = i;                                                                                                                                           ").append(this.newLine);
		sb.append("\t\t\t}                                                                                                                                                          ").append(this.newLine);
		sb.append("\t\t}                                                                                                                                                              ").append(this.newLine);
		sb.append("\t\tvar delDiv = document.getElementById(divID + openDiv);                                                                                                         ").append(this.newLine);
		sb.append("\t\tif (delDiv == null) {                                                                                                                                          ").append(this.newLine);
		sb.append("\t\t\treturn;                                                                                                                                                    ").append(this.newLine);
		sb.append("\t\t} else {                                                                                                                                                       ").append(this.newLine);
		sb.append("\t\t\tvar con_test = confirm('해당 DataSource를 삭제 하시겠습니까?');                                                                                                       ").append(this.newLine);
		sb.append("\t\t\tif (con_test == true) {                                                                                                                                    ").append(this.newLine);
		sb.append("\t\t\t\ttopDiv.removeChild(delDiv);                                                                                                                            ").append(this.newLine);
		// dbTr_infoN is the summary row the server rendered for block N. If it exists, the row is
		// removed too, modify becomes delete and checkForm submits. A block added in the browser
		// has no summary row: it is removed, the alert asks for a selection, and db_alert
		// reappears when at most one div remains.
		sb.append("\t\t\t\tvar delTbl = document.getElementById('dbTr_info' + openDiv);                                                                                           ").append(this.newLine);
		sb.append("\t\t\t\tif (delTbl == null) {                                                                                                                                  ").append(this.newLine);
		sb.append("\t\t\t\t\talert('삭제할 DataSource를 선택해주십시오.');                                                                                                                 ").append(this.newLine);
		sb.append("\t\t\t\t\tif(divList.length <= 1){document.getElementById('db_alert').style.display = '';}                                                                  ").append(this.newLine);
		sb.append("\t\t\t\t} else {                                                                                                                                               ").append(this.newLine);
		sb.append("\t\t\t\t\tdelTbl.parentNode.removeChild(delTbl);                                                                                                             ").append(this.newLine);
		sb.append("\t\t\t\t\tdocument.getElementById('modify').value = 'delete';                                                                                                ").append(this.newLine);
		sb.append("\t\t\t\t\tcheckForm()                                                                                                                                        ").append(this.newLine);
		sb.append("\t\t\t\t}                                                                                                                                                      ").append(this.newLine);
		sb.append("\t\t\t}                                                                                                                                                          ").append(this.newLine);
		sb.append("\t\t}                                                                                                                                                              ").append(this.newLine);
		sb.append("\t}                                                                                                                                                                  ").append(this.newLine);
		// Service blocks differ in one rule: when only one block exists, the deletion is refused
		// with an alert saying at least one default resource must remain.
		sb.append("\telse if (divID == 'service_info') {                                                                                                                                ").append(this.newLine);
		sb.append("\t\tdocument.getElementById('view').value = 'ubiservice';                                                                                                          ").append(this.newLine);
		sb.append("\t\tvar openDiv;                                                                                                                                                   ").append(this.newLine);
		sb.append("\t\tvar topDiv = document.getElementById('ubisvc_info');                                                                                                           ").append(this.newLine);
		sb.append("\t\tvar divList = topDiv.getElementsByTagName('div');                                                                                                              ").append(this.newLine);
		sb.append("\t\tfor (i = 1; i <= divList.length; i++) {                                                                                                                        ").append(this.newLine);
		sb.append("\t\t\tif (document.getElementById(divID + i).style.display == '') {                                                                                              ").append(this.newLine);
		sb.append("\t\t\t\topenDiv = i;                                                                                                                                           ").append(this.newLine);
		sb.append("\t\t\t}                                                                                                                                                          ").append(this.newLine);
		sb.append("\t\t}                                                                                                                                                              ").append(this.newLine);
		sb.append("\t\tvar delDiv = document.getElementById(divID + openDiv);                                                                                                         ").append(this.newLine);
		sb.append("\t\tif (delDiv == null) {                                                                                                                                          ").append(this.newLine);
		sb.append("\t\t\treturn;                                                                                                                                                    ").append(this.newLine);
		sb.append("\t\t}                                                                                                                                                              ").append(this.newLine);
		sb.append("                                                                                                                                                                      ").append(this.newLine);
		sb.append("\t\telse if (divList.length == 1) {                                                                                                                                ").append(this.newLine);
		sb.append("\t\t\talert('Default Resource가 1개이상 존재하여야 합니다.');                                                                                                                ").append(this.newLine);
		sb.append("\t\t}                                                                                                                                                              ").append(this.newLine);
		sb.append("                                                                                                                                                                      ").append(this.newLine);
		sb.append("\t\telse {                                                                                                                                                         ").append(this.newLine);
		sb.append("\t\t\tvar con_test = confirm('해당 Resource Id를 삭제 하시겠습니까?');                                                                                                      ").append(this.newLine);
		sb.append("\t\t\tif (con_test == true) {                                                                                                                                    ").append(this.newLine);
		sb.append("\t\t\t\ttopDiv.removeChild(delDiv);                                                                                                                            ").append(this.newLine);
		// serTr_infoN pairs with service_infoN in the same way that dbTr_infoN pairs with
		// db_infoN.
		sb.append("\t\t\t\tvar delTbs = document.getElementById('serTr_info' + openDiv);                                                                                          ").append(this.newLine);
		sb.append("\t\t\t\tif (delTbs == null) {                                                                                                                                  ").append(this.newLine);
		sb.append("\t\t\t\t\talert('삭제할 Resource Id를 선택해주십시오.');                                                                                                                 ").append(this.newLine);
		sb.append("\t\t\t\t} else {                                                                                                                                               ").append(this.newLine);
		sb.append("\t\t\t\t\tdelTbs.parentNode.removeChild(delTbs);                                                                                                             ").append(this.newLine);
		sb.append("\t\t\t\t\tdocument.getElementById('modify').value = 'delete';                                                                                                ").append(this.newLine);
		sb.append("\t\t\t\t\tcheckForm()                                                                                                                                        ").append(this.newLine);
		sb.append("\t\t\t\t}                                                                                                                                                      ").append(this.newLine);
		sb.append("\t\t\t}                                                                                                                                                          ").append(this.newLine);
		sb.append("\t\t}                                                                                                                                                              ").append(this.newLine);
		sb.append("\t}                                                                                                                                                                  ").append(this.newLine);
		sb.append("}                                                                                                                                                                     ").append(this.newLine);
		
		
		
		// The alert ('saved' or 'deleted') sits inside the head script, so it fires while the page
		// is still loading, before the re-rendered form appears.
		if( action.equals("save") )
		{
			sb.append("alert('저장되었습니다.');").append(this.newLine);
		}
		else if( action.equals("delete") )
		{
			sb.append("alert('삭제되었습니다.');").append(this.newLine);
		}
		
		sb.append("//-->").append(this.newLine);
		sb.append("</script>").append(this.newLine);
		sb.append("</head>").append(this.newLine);
		sb.append("<body style='margin:0'>").append(this.newLine);
		sb.append("   <div id='tabs'>").append(this.newLine);
		sb.append("      <ul>").append(this.newLine);
		// The home tab is wrapped in the current div only when cmd is home, which applies the
		// highlighted background position.
		sb.append("         <li>" + (cmd.equals("home") ? "<div id='current'>" : "") + "<a href='javascript:goMenu(&quot;home&quot;)'><span>UbiServer Info</span></a>" + (cmd.equals("home") ? "</div>" : "") + "</li>").append(this.newLine);
	    if( !tab.equals(null) && !tab.equals("") )		
	    {
	    	sb.append("         <li><div id='current'><a href='javascript:goMenu(&quot;property&quot;)'><span>Property Setting</span></a>" + (cmd.equals("property") ? "</div>" : "") + "</li>").append(this.newLine);
	    }
	    else
	    {
	    	sb.append("         <li>" + (cmd.equals("property") ? "<div id='current'>" : "") + "<a href='javascript:goMenu(&quot;property&quot;)'><span>Property Setting</span></a>" + (cmd.equals("property") ? "</div>" : "") + "</li>").append(this.newLine);
	    }
		sb.append("      </ul>").append(this.newLine);
		sb.append("   </div>").append(this.newLine);
		sb.append("   </div>").append(this.newLine);
		// goMenu posts this form; its modify field is sent empty.
		sb.append("   <form name='move' method='post' action=''>").append(this.newLine);
		sb.append("<input type='hidden' name='admin' value='UbiAdmin' />").append(this.newLine);
		sb.append("      <input type='hidden' name='cmd'>").append(this.newLine);
		sb.append("      <input type='hidden' id='modify' name='modify' value = ''>").append(this.newLine);
		sb.append("   </form>").append(this.newLine);
		sb.append(this.newLine);

		return sb.toString();
	}
	
	
	/**
	 * Builds the body of the status page: host, optional domain, version and WAS type, then the
	 * app, property, log and license paths with existence checks, then license details from
	 * LicenseInfo. Each path cell gets the class error or normal depending on whether the expected
	 * file or directory is on disk.
	 */
	private String home(HttpServletRequest request, HttpServletResponse response, StringBuffer sb)
	{
		// The licensePath directory plus the separator and License.xml; the License path row
		// checks the same file.
		java.io.File licenseFile = new java.io.File(this.licensePath + this.pathSeparator + this.licenseFileName);
		LicenseInfo license = null;
		
		// LicenseInfo is built only when the file exists. Otherwise license stays null and
		// cloudMode keeps its value, false for a new instance.
		if( licenseFile.exists() )
		{
			license = new LicenseInfo(this.hostName, licenseFile);
			// The request's server name is set on the license before verify() is called.
			license.setServerName(request.getServerName());
			license.verify();
			
			// serviceType is compared with equals, so a null serviceType throws here, outside the
			// try below, and the constructor's catch ends up sending nothing.
			this.cloudMode = license.serviceType.equals("Cloud");
		}
		
		StringBuffer html = new StringBuffer();
		
		try
		{
			html.append("   <div id='home'>").append(this.newLine);
			html.append("      <div class='content'>").append(this.newLine);
			html.append("      </div>").append(this.newLine);
			html.append(this.newLine);
			html.append("      <table class='table10'>").append(this.newLine);
			html.append("         <tr>").append(this.newLine);
			html.append("            <td class='title'><li>Host name</li></td>").append(this.newLine);
			html.append("            <td class='info'><li>" + this.hostName + "</li></td>").append(this.newLine);
			html.append("         </tr>").append(this.newLine);
			
			// The Domain name row appears only for a Cloud license; that case also guarantees
			// license is not null here.
			if( this.cloudMode )
			{
				html.append("         <tr>").append(this.newLine);
				html.append("            <td class='title'><li>Domain name</li></td>").append(this.newLine);
				html.append("            <td class='info'><li>" + license.domainName + "</li></td>").append(this.newLine);
				html.append("         </tr>").append(this.newLine);
			}
			
			html.append("         <tr>").append(this.newLine);
			html.append("            <td class='title'><li>Version</li></td>").append(this.newLine);
			html.append("            <td class='info'><li>" + this.version + "</li></td>").append(this.newLine);
			html.append("         </tr>").append(this.newLine);
			html.append("         <tr>").append(this.newLine);
			html.append("            <td class='title'><li>WAS type</li></td>").append(this.newLine);
			html.append("            <td class='normal'><li>" + this.bundleName + "</li></td>").append(this.newLine);
			html.append("         </tr>").append(this.newLine);
			html.append("         <tr>").append(this.newLine);
			html.append("            <td class='title'><li>App path</li></td>").append(this.newLine);
			// App path is marked as an error when it is empty or missing; StrUtil.nvl shows
			// "Unknown." in place of a null path.
			html.append("            <td class='" + ((StrUtil.isEmpty(this.appRoot) || !(new File(this.appRoot)).exists()) ? "error" : "normal") + "'><li>" + StrUtil.nvl(this.appRoot, "Unknown.") + "</li></td>").append(this.newLine);
			html.append("         </tr>").append(this.newLine);
			html.append("         <tr>").append(this.newLine);
			html.append("            <td class='title'><li>Property path</li></td>").append(this.newLine);
			// For the property, log and license paths, the cell is an error when the path is empty
			// or the expected file is missing under it. Only a non-empty path with a missing file
			// gets the "(name not found.)" suffix. For example, /var/log/ubi without ubiserver.log
			// shows "/var/log/ubi (ubiserver.log not found.)".
			html.append("            <td class='" + ((StrUtil.isEmpty(this.propertyPath) || !(new File(this.propertyPath + this.pathSeparator + this.serverConfigName)).exists()) ? "error" : "normal") + "'><li>" + StrUtil.nvl(this.propertyPath, "Unknown.") + ((!StrUtil.isEmpty(this.propertyPath) && !(new File(this.propertyPath + this.pathSeparator + this.serverConfigName)).exists()) ? " (" + this.serverConfigName + " not found.)" : "")  + "</li></td>").append(this.newLine);
			html.append("         </tr>").append(this.newLine);
			html.append("         <tr>").append(this.newLine);
			html.append("            <td class='title'><li>Log path</li></td>").append(this.newLine);
			html.append("            <td class='" + ((StrUtil.isEmpty(this.logPath) || !(new File(this.logPath + this.pathSeparator + this.logFileName)).exists()) ? "error" : "normal") + "'><li>" + StrUtil.nvl(this.logPath, "Unknown.") + ((!StrUtil.isEmpty(this.logPath) && !(new File(this.logPath + this.pathSeparator + this.logFileName)).exists()) ? " (" + this.logFileName + " not found.)" : "") + "</li></td>").append(this.newLine);
			html.append("         </tr>").append(this.newLine);
			html.append("         <tr>").append(this.newLine);
			html.append("            <td class='title'><li>License path</li></td>").append(this.newLine);
			html.append("            <td class='" + ((StrUtil.isEmpty(this.licensePath) || !(new File(this.licensePath + this.pathSeparator + this.licenseFileName)).exists()) ? "error" : "normal") + "'><li>" + StrUtil.nvl(this.licensePath, "Unknown.") + ((!StrUtil.isEmpty(this.licensePath) && !(new File(this.licensePath + this.pathSeparator + this.licenseFileName)).exists()) ? " (" + this.licenseFileName + " not found.)" : "") + "</li></td>").append(this.newLine);
			html.append("         </tr>").append(this.newLine);
			
			// License details depend on the directory existing, which is tested apart from the
			// file. If the directory exists without the file, license is null, the first field
			// read throws, and the catch returns the HTML built so far.
			if( !StrUtil.isEmpty(this.licensePath) && (new File(this.licensePath)).exists() )
			{
				html.append("         <tr>").append(this.newLine);
				html.append("            <td class='title'><li>License type</li></td>").append(this.newLine);
				html.append("            <td class='info'><li>" + StrUtil.nullToEmpty(license.licenseType) + "</li></td>").append(this.newLine);
				html.append("         </tr>").append(this.newLine);
				html.append("         <tr>").append(this.newLine);
				html.append("            <td class='title'><li>Issue date</li></td>").append(this.newLine);
				html.append("            <td class='normal'><li>" + StrUtil.nullToEmpty(license.issueDate) + "</li></td>").append(this.newLine);
				html.append("         </tr>").append(this.newLine);
				html.append("         <tr>").append(this.newLine);
				html.append("            <td class='title'><li>Expire date</li></td>").append(this.newLine);
				// The tilde is removed from the expire date with StringUtil.replace before it is
				// displayed.
				html.append("            <td class='normal'><li>" + StringUtil.replace(StrUtil.nullToEmpty(license.expireDate), "~", "") + "</li></td>").append(this.newLine);
				html.append("         </tr>").append(this.newLine);
				html.append("         <tr>").append(this.newLine);
				html.append("            <td class='title'><li>Status</li></td>").append(this.newLine);
				
				// A license for another product is reported as invalid in place of its own status.
				// Inside this branch the ternary's first test always holds, so the cell shows the
				// invalid-license message.
				if( !StrUtil.nullToEmpty(license.productName).equals("UbiGateway") )
				{
					html.append("            <td class='error'><li>" + (!StrUtil.nullToEmpty(license.productName).equals("UbiGateway") ? "ER0106#Invalid license." : (StrUtil.nullToEmpty(license.status).equals("") ? "Normal" : StrUtil.nullToEmpty(license.status))) + "</li></td>").append(this.newLine);
				}
				else
				{
					// For the matching product, a non-empty status is shown as an error. An empty
					// status means Normal and adds a Comment row.
					if( !StrUtil.nullToEmpty(license.status).equals("") )
					{
						html.append("            <td class='error'><li>" + StrUtil.nullToEmpty(license.status) + "</li></td>").append(this.newLine);
					}
					else
					{
						html.append("            <td class='normal'><li>Normal</li></td>").append(this.newLine);
						html.append("         </tr>").append(this.newLine);
						html.append("         <tr>").append(this.newLine);
						html.append("            <td class='title'><li>Comment</li></td>").append(this.newLine);
						html.append("            <td class='normal'><li>" + StrUtil.nullToEmpty(license.comment) + "</li></td>").append(this.newLine);
					}
				}
			}
			
			// When the license block ran, this closes whichever row was opened last, Status or
			// Comment.
			html.append("         </tr>").append(this.newLine);
			html.append("      </table>").append(this.newLine);
			html.append(this.newLine);
			html.append("   </div>").append(this.newLine);		
			html.append("</body>").append(this.newLine);		
			html.append("</html>").append(this.newLine);		
		}
		catch( Exception e )
		{
			// Any exception while building rows ends the page early, and the partial HTML is
			// returned without its closing tags.
			;
		}
		
		return html.toString();
	}
	
	
	/**
	 * Builds the property editor. Its own script (viewInfo, changeBackupStyle, checkForm,
	 * saveForm) comes first, then one form posting to requestPath that holds the Environment,
	 * DataSource, LogInfo and UbiService sections. tab picks the sub-tab that starts visible, with
	 * empty meaning basic. Each section shows the current ServerConfig values.
	 */
	private String property(String tab, HttpServletRequest request, HttpServletResponse response, StringBuffer sb)
	{
		StringBuffer html = new StringBuffer();
		
		try
		{
			html.append("<script language='javascript'>").append(this.newLine);			
			html.append("<!--").append(this.newLine);
			
			// viewInfo(id) clears the current class of every sub-tab, hides the sections, shows
			// the one asked for and stores its id in the hidden view field, which the form posts.
			html.append("   function viewInfo(id) {").append(this.newLine);
			html.append(this.newLine);
			html.append("      document.getElementById('basic').className = '';").append(this.newLine);
			html.append("      document.getElementById('database').className = '';").append(this.newLine);
			html.append("      document.getElementById('log').className = '';").append(this.newLine);
			html.append("      document.getElementById('ubiservice').className = '';").append(this.newLine);
			html.append(this.newLine);
			html.append("      document.getElementById('basic_info').style.display = 'none';").append(this.newLine);
			html.append("      document.getElementById('database_info').style.display = 'none';").append(this.newLine);
			html.append("      document.getElementById('dts_info').style.display = 'none';").append(this.newLine);
			html.append("      document.getElementById('log_info').style.display = 'none';").append(this.newLine);
			html.append(this.newLine);
			// Each branch hides the other sections itself, because the resets above do not cover
			// ubiservice_info and ubisvc_info.
			html.append("      if( id == 'basic' ) {").append(this.newLine);
			html.append(this.newLine);
			html.append("         document.getElementById('basic').className = 'current';").append(this.newLine);
			html.append("         document.getElementById('basic_info').style.display = '';").append(this.newLine);
			html.append("\t      document.getElementById('ubiservice_info').style.display = 'none';").append(this.newLine);
			html.append("\t      document.getElementById('ubisvc_info').style.display = 'none';").append(this.newLine);
			html.append("\t      document.getElementById('database_info').style.display = 'none';").append(this.newLine);
			html.append("\t      document.getElementById('dts_info').style.display = 'none';").append(this.newLine);
			html.append("         document.getElementById('view').value = 'basic';").append(this.newLine);
			html.append("      }").append(this.newLine);
			html.append("      else if( id == 'database' ) {").append(this.newLine);
			html.append(this.newLine);
			html.append("         document.getElementById('database').className = 'current';").append(this.newLine);
			html.append("         document.getElementById('database_info').style.display = '';").append(this.newLine);
			html.append("         document.getElementById('dts_info').style.display = '';").append(this.newLine);
			html.append("\t      document.getElementById('ubiservice_info').style.display = 'none';").append(this.newLine);
			html.append("\t      document.getElementById('ubisvc_info').style.display = 'none';").append(this.newLine);
			html.append("         document.getElementById('view').value = 'database';").append(this.newLine);
			html.append("      }").append(this.newLine);
			html.append("      else if( id == 'log' ) {").append(this.newLine);
			html.append(this.newLine);
			html.append("\t      document.getElementById('log').className = 'current';").append(this.newLine);
			html.append("\t      document.getElementById('log_info').style.display = '';").append(this.newLine);
			html.append("\t      document.getElementById('ubiservice_info').style.display = 'none';").append(this.newLine);
			html.append("\t      document.getElementById('ubisvc_info').style.display = 'none';").append(this.newLine);
			html.append("\t      document.getElementById('database_info').style.display = 'none';").append(this.newLine);
			html.append("\t      document.getElementById('dts_info').style.display = 'none';").append(this.newLine);
			html.append("         document.getElementById('view').value = 'log';").append(this.newLine);
			html.append("      }").append(this.newLine);
			html.append("      else if( id == 'ubiservice' ) {").append(this.newLine);
			html.append(this.newLine);
			html.append("\t      document.getElementById('ubiservice').className = 'current';").append(this.newLine);
			html.append("\t      document.getElementById('ubiservice_info').style.display = '';").append(this.newLine);
			html.append("\t      document.getElementById('ubisvc_info').style.display = '';").append(this.newLine);
			html.append("\t      document.getElementById('database_info').style.display = 'none';").append(this.newLine);
			html.append("\t      document.getElementById('dts_info').style.display = 'none';").append(this.newLine);
			html.append("         document.getElementById('view').value = 'ubiservice';").append(this.newLine);
			html.append("      }").append(this.newLine);
			html.append("   }").append(this.newLine);
			html.append(this.newLine);
			
			// changeBackupStyle shows the date-pattern select for date style and the
			// size-plus-unit inputs for file style. It also runs once at the end of the page.
			html.append("   function changeBackupStyle() {").append(this.newLine);
			html.append(this.newLine);
			html.append("      if( document.getElementById('backupStyle').value == 'date' ) {").append(this.newLine);
			html.append(this.newLine);
			html.append("         document.getElementById('backup_pattern_date').style.display = '';").append(this.newLine);
			html.append("         document.getElementById('backup_pattern_file').style.display = 'none';").append(this.newLine);
			html.append("      }").append(this.newLine);
			html.append("      else {").append(this.newLine);
			html.append(this.newLine);
			html.append("         document.getElementById('backup_pattern_date').style.display = 'none';").append(this.newLine);
			html.append("         document.getElementById('backup_pattern_file').style.display = '';").append(this.newLine);
			html.append("      }").append(this.newLine);
			html.append("   }").append(this.newLine);
			html.append(this.newLine);
			
			// checkForm validates in a fixed order and stops at the first failure: it switches to
			// the sub-tab holding the field, alerts and focuses it. The checks run from the
			// Environment fields through the log fields and connection time to the repeated
			// data-source and service inputs.
			html.append("   function checkForm() {").append(this.newLine);
			html.append(this.newLine);
			html.append("      var flag = 'true';").append(this.newLine);
			html.append("      if( Trim(document.getElementById('osCharset').value) == '' ) {").append(this.newLine);
			html.append(this.newLine);
			html.append("\t\t  flag = 'false';").append(this.newLine);
			html.append("         viewInfo('basic');").append(this.newLine);
			html.append("         alert('Enter osCharset');").append(this.newLine);
			html.append("         document.getElementById('osCharset').focus();").append(this.newLine);
			html.append("      }").append(this.newLine);
			// parseInt of a value such as '-5' gives -5, which fails the check; a rowSize of 0 is
			// accepted.
			html.append("      else if( Trim(document.getElementById('rowSize').value) == '' || parseInt(Trim(document.getElementById('rowSize').value)) < 0 ) {").append(this.newLine);
			html.append(this.newLine);
			html.append("\t\t  flag = 'false';").append(this.newLine);
			html.append("         viewInfo('log');").append(this.newLine);
			html.append("         alert('Enter rowSize (rowSize >= 0)');").append(this.newLine);
			html.append("         document.getElementById('rowSize').focus();").append(this.newLine);
			html.append("         document.getElementById('rowSize').select();").append(this.newLine);
			html.append("      }").append(this.newLine);
			// The backup pattern size matters only for file style and must be above zero: 0 is
			// refused, 10 passes.
			html.append("      else if( document.getElementById('backupStyle').value == 'file' && ( Trim(document.getElementById('backupPatternSize').value) == '' || parseInt(Trim(document.getElementById('backupPatternSize').value)) <= 0 ) ) {").append(this.newLine);
			html.append(this.newLine);
			html.append("\t\t  flag = 'false';").append(this.newLine);
			html.append("         viewInfo('log');").append(this.newLine);
			html.append("         alert('Enter backupPattern(backupPattern > 0)');").append(this.newLine);
			html.append("         document.getElementById('backupPatternSize').focus();").append(this.newLine);
			html.append("         document.getElementById('backupPatternSize').select();").append(this.newLine);
			html.append("      }").append(this.newLine);
			html.append("      else if( Trim(document.getElementById('backupSize').value) == '' || parseInt(Trim(document.getElementById('backupSize').value)) < 0 ) {").append(this.newLine);
			html.append(this.newLine);
			html.append("\t\t  flag = 'false';").append(this.newLine);
			html.append("         viewInfo('log');").append(this.newLine);
			html.append("         alert('Enter rowSize (backupSize >= 0)');").append(this.newLine);
			html.append("         document.getElementById('backupSize').focus();").append(this.newLine);
			html.append("         document.getElementById('backupSize').select();").append(this.newLine);
			html.append("      }").append(this.newLine);
			html.append("      else if( Trim(document.getElementById('connectionTime').value) == '' ) {").append(this.newLine);
			html.append(this.newLine);
			html.append("\t\t  flag = 'false';").append(this.newLine);
			html.append("         viewInfo('ubiservice_info');").append(this.newLine);
			html.append("         alert('Enter Connection Time');").append(this.newLine);
			html.append("         document.getElementById('connectionTime').focus();").append(this.newLine);
			html.append("         document.getElementById('connectionTime').select();").append(this.newLine);
			html.append("      }").append(this.newLine);
			// A connection time of eleven or more characters is refused; the length is compared
			// with the string '11', which JavaScript converts to the number 11.
			html.append("      else if( Trim(document.getElementById('connectionTime').value).length >= '11' ) {").append(this.newLine);
			html.append(this.newLine);
			html.append("\t\t  flag = 'false';").append(this.newLine);
			html.append("         viewInfo('ubiservice');").append(this.newLine);
			html.append("         alert('11자리 이내로 입력해주십시오.');").append(this.newLine);
			html.append("         document.getElementById('connectionTime').focus();").append(this.newLine);
			html.append("         document.getElementById('connectionTime').select();").append(this.newLine);
			html.append("      }").append(this.newLine);
			// These loops visit every repeated dataSourceID, ubiserviceIp and ubiservicePort input
			// in page order. The first empty one is focused, and the function returns at once, so
			// nothing is submitted.
			html.append("else if(document.getElementsByName('dataSourceID').length > 0 || document.getElementsByName('ubiserviceIp').length > 0 || document.getElementsByName('ubiservicePort').length > 0){").append(this.newLine);
			html.append("\tif(document.getElementsByName('dataSourceID').length > 0){").append(this.newLine);
			html.append("\t\tfor (var i=0; i<document.getElementsByName('dataSourceID').length; i++) { ").append(this.newLine);
			html.append("\t\t\tif (document.getElementsByName('dataSourceID')[i].value == ''){           ").append(this.newLine);
			html.append("\t\t\t\tflag = 'false';").append(this.newLine);
			html.append("\t\t\t\tviewInfo('database');").append(this.newLine);
			html.append("\t\t\t\talert('Enter DataSource ID');").append(this.newLine);
			// Input i belongs to block i+1, because blocks are numbered from 1; a hidden block is
			// opened through toggleLayer2 before the field is focused.
			html.append("\t\t\t\tif(document.getElementById('db_info' + (i+1)).style.display == 'none'){   ").append(this.newLine);
			html.append("\t\t\t\t\ttoggleLayer2('db_info' + (i+1) , document.getElementsByName('dataSourceID').length); ").append(this.newLine);
			html.append("\t\t\t\t}                                                                         ").append(this.newLine);
			html.append("\t\t\t\tdocument.getElementsByName('dataSourceID')[i].focus();").append(this.newLine);
			html.append("\t\t\t\tdocument.getElementsByName('dataSourceID')[i].select();").append(this.newLine);
			html.append("\t\t\treturn;                                                                         ").append(this.newLine);
			html.append("\t\t\t}                                                                         ").append(this.newLine);
			html.append("\t\t}                                                                         ").append(this.newLine);
			html.append("\t}                                                                         ").append(this.newLine);
			html.append("\tif(document.getElementsByName('ubiserviceIp').length > 0){").append(this.newLine);
			html.append("\t\tfor (var i=0; i<document.getElementsByName('ubiserviceIp').length; i++) { ").append(this.newLine);
			html.append("\t\t\tif (document.getElementsByName('ubiserviceIp')[i].value == ''){           ").append(this.newLine);
			html.append("\t\t\t\tflag = 'false';").append(this.newLine);
			html.append("\t\t\t\tviewInfo('ubiservice');").append(this.newLine);
			html.append("\t\t\t\talert('Enter UbiService Ip');").append(this.newLine);
			html.append("\t\t\t\tif(document.getElementById('service_info' + (i+1)).style.display == 'none'){   ").append(this.newLine);
			html.append("\t\t\t\t\ttoggleLayer2('ubisvc_info' + (i+1) , document.getElementsByName('ubiserviceIp').length); ").append(this.newLine);
			html.append("\t\t\t\t}                                                                         ").append(this.newLine);
			html.append("\t\t\t\tdocument.getElementsByName('ubiserviceIp')[i].focus();").append(this.newLine);
			html.append("\t\t\t\tdocument.getElementsByName('ubiserviceIp')[i].select();").append(this.newLine);
			html.append("\t\t\t\treturn;                                                                         ").append(this.newLine);
			html.append("\t\t\t}                                                                         ").append(this.newLine);	
			html.append("\t\t}                                                                         ").append(this.newLine);	
			html.append("\t}                                                                         ").append(this.newLine);	
			html.append("\tif(document.getElementsByName('ubiservicePort').length > 0){").append(this.newLine);		
			html.append("\t\tfor (var i=0; i<document.getElementsByName('ubiservicePort').length; i++) { ").append(this.newLine);
			html.append("\t\t\tif (document.getElementsByName('ubiservicePort')[i].value == ''){           ").append(this.newLine);
			html.append("\t\t\t\tflag = 'false';").append(this.newLine);
			html.append("\t\t\t\tviewInfo('ubiservice');").append(this.newLine);
			html.append("\t\t\t\talert('Enter UbiService Port');").append(this.newLine); 
			html.append("\t\t\t\tif(document.getElementById('service_info' + (i+1)).style.display == 'none'){   ").append(this.newLine);
			html.append("\t\t\t\t\ttoggleLayer2('ubisvc_info' + (i+1) , document.getElementsByName('ubiservicePort').length); ").append(this.newLine);
			html.append("\t\t\t\t}                                                                         ").append(this.newLine);
			html.append("\t\t\t\tdocument.getElementsByName('ubiservicePort')[i].focus();").append(this.newLine);
			html.append("\t\t\t\tdocument.getElementsByName('ubiservicePort')[i].select();").append(this.newLine);
			html.append("\t\t\t\treturn;                                                                         ").append(this.newLine);
			html.append("\t\t\t}                                                                         ").append(this.newLine);	
			html.append("\t\t}                                                                         ").append(this.newLine);	
			html.append("\t}                                                                         ").append(this.newLine);	
			html.append("}").append(this.newLine);	

			html.append("      else {").append(this.newLine);
			html.append("         saveForm();").append(this.newLine);
			html.append("      }").append(this.newLine);
           	html.append("      if(flag == 'true'){").append(this.newLine);
			html.append("         saveForm();").append(this.newLine);
			html.append("      }").append(this.newLine);	
			html.append("   }").append(this.newLine);
			// saveForm normalises the numeric fields with parseInt before submitting, so ' 007 '
			// is posted as 7. The pattern size is rewritten only for file style.
			html.append("   function saveForm() {").append(this.newLine);
			html.append(this.newLine);
			html.append("         document.getElementById('rowSize').value = parseInt(Trim(document.getElementById('rowSize').value));").append(this.newLine);
			html.append("         if( document.getElementById('backupStyle').value == 'file' ) document.getElementById('backupPatternSize').value = parseInt(Trim(document.getElementById('backupPatternSize').value));").append(this.newLine);
			html.append("         document.getElementById('property_form').submit();").append(this.newLine);
			html.append("   }").append(this.newLine);
			
			html.append("//-->").append(this.newLine);
			html.append("</script>").append(this.newLine);
			html.append(this.newLine);
			// One form wraps every section, so all fields post together, whichever sub-tab is
			// visible.
			html.append("            <form id='property_form' name='property_form' method='post' action='" + this.requestPath + "' >").append(this.newLine);
			html.append("   <div id='property'>").append(this.newLine);
			html.append("      <div class='content'>").append(this.newLine);
			html.append("      </div>").append(this.newLine);
			html.append(this.newLine);
			html.append("      <div id='sub_tabs'>").append(this.newLine);
			html.append("         <ul>").append(this.newLine);
			
			// Environment is marked current only when tab is basic or empty; each of the other
			// three sub-tabs is marked when tab names it.
			if( !tab.equals("basic") && !tab.equals("") && !tab.equals(null) )
			{
				html.append("            <li><div id='basic' class=''><a href='javascript:viewInfo(&quot;basic&quot;)'><span>Environment</span></a></div></li>").append(this.newLine);
			}
			else
			{
				html.append("            <li><div id='basic' class='current'><a href='javascript:viewInfo(&quot;basic&quot;)'><span>Environment</span></a></div></li>").append(this.newLine);
			}
			if(tab.equals("log"))
			{
			  html.append("            <li><div id='log' class='current'><a href='javascript:viewInfo(&quot;log&quot;)'><span>LogInfo</span></a></li>").append(this.newLine);
			}
			else
		    {
              html.append("            <li><div id='log'><a href='javascript:viewInfo(&quot;log&quot;)'><span>LogInfo</span></a></li>").append(this.newLine);
		    }
			if(tab.equals("database"))
			{
				html.append("            <li><div id='database' class='current'><a href='javascript:viewInfo(&quot;database&quot;)'><span>DataSource</span></a></li>").append(this.newLine);
			}
			else
		    {
				html.append("            <li><div id='database'><a href='javascript:viewInfo(&quot;database&quot;)'><span>DataSource</span></a></li>").append(this.newLine);
		    }
			if(tab.equals("ubiservice"))
			{
				html.append("            <li><div id='ubiservice' class='current'><a href='javascript:viewInfo(&quot;ubiservice&quot;)'><span>UbiService</span></a></li>").append(this.newLine);
			}
			else
		    {
				html.append("            <li><div id='ubiservice'><a href='javascript:viewInfo(&quot;ubiservice&quot;)'><span>UbiService</span></a></li>").append(this.newLine);
		    }
			html.append("         </ul>").append(this.newLine);
			html.append("      </div>").append(this.newLine);
			html.append(this.newLine);
			
			// At most one section starts visible: the one named by tab, or Environment when tab is
			// empty or basic.
			if( !tab.equals("basic") && !tab.equals("") && !tab.equals(null) )
			{
				html.append("      <div id='basic_info' style='display:none'>").append(this.newLine);
			}
			else
			{
				// tab is set to basic here, so the hidden view field written at the end of the
				// form posts a real sub-tab name.
				tab = "basic";
				html.append("      <div id='basic_info'>").append(this.newLine);
			}
			
			html.append("         <table class='table0' >").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>licensePath</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='licensePath' name='licensePath' class='input_text' style='width:500px;' value='" + this.licensePath + "'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>admin</li></td>").append(this.newLine);
			// The admin password input always starts empty; the stored password is not written
			// into the page.
			html.append("               <td class='info'><li class='msg'><input type='password' id='admin' name='admin' class='input_text_en' value=''>&nbsp;&nbsp; ※&nbsp;Invisible due to security issue. It is editable.</li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>adminImgUri</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='adminImgUri' name='adminImgUri' class='input_text' style='width:500px;' value='" + this.adminImgUri + "'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>xslPath</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='xslPath' name='xslPath' class='input_text' style='width:500px;' value='" + this.xslPath + "'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);	
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>osCharset</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='osCharset' name='osCharset' class='input_text_en' value='" + this.osCharset + "'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("         </table>").append(this.newLine);
			html.append("      <table id='button'>").append(this.newLine);
			html.append("         <tr>").append(this.newLine);
			html.append("            <td><a href='javascript:checkForm()' style='cursor:hand'><span>Save</span></a></td>").append(this.newLine);
			html.append("         </tr>").append(this.newLine);
			html.append("      </table>").append(this.newLine);
			html.append("      </div>").append(this.newLine);
			html.append(this.newLine);
			
			
			// The DataSource section has two layouts. With data sources it is a list plus one
			// hidden form per data source. With no database config, or one holding no data
			// sources, it is a notice with an empty container.
			if(this.serverConfig.getSettings().getDatabaseConfig() != null && !this.serverConfig.getSettings().getDatabaseConfig().getDataSources().isEmpty())
			{
			// dbsCnt is passed to toggleLayer2 as the number of server-rendered blocks, so the
			// script can tell an added block from these.
			Hashtable dts = this.serverConfig.getSettings().getDatabaseConfig().getDataSources();
			int dbsCnt = this.serverConfig.getSettings().getDatabaseConfig().getDataSources().size();
			Enumeration en = dts.keys();
			if(tab.equals("database"))
			{
				tab = "database";
				html.append("      <div id='database_info' >").append(this.newLine);
				html.append("      <div id='dts_info'>").append(this.newLine);
			}
			else
			{
				html.append("      <div id='database_info' style='display:none'>").append(this.newLine);
				html.append("      <div id='dts_info' style='display:none'>").append(this.newLine);
			}
			html.append("         <table class='table0'>").append(this.newLine);				
				// First pass: one clickable summary row per data source, dbTr_info1..n, each
				// calling toggleLayer2 on the matching db_infoN block.
				for (int dbCount = 1; en.hasMoreElements();dbCount++)
				{
					 String key = (String)en.nextElement();
					 this.dataSourceId = this.serverConfig.getSettings().getDatabaseConfig().getDataSource(key).getId();
			html.append("        <tr id='dbTr_info" + dbCount + "'>                                            ").append(this.newLine);
			html.append("           <td class='title'><li>DataSource " + dbCount +")</li></td>").append(this.newLine);
			html.append("           <td class='normal'><a href='javascript:toggleLayer2(&quot;db_info" + dbCount + "&quot;, &quot;" + dbsCnt + "&quot;)'><li>" + this.dataSourceId + "</li></td>    ").append(this.newLine);
			html.append("        </tr>                                           ").append(this.newLine);	
				}
			html.append("     </table>").append(this.newLine);
			// The second pass uses a fresh enumeration of the same table, which is not changed
			// between the passes. It yields the keys in the same order, so block db_infoN here
			// describes the same data source as summary row N above.
			Enumeration en2 = dts.keys();
			int dbForm = 1;
			int addDb = 0;
			for (int dbFormCount = 1; en2.hasMoreElements();dbFormCount++)
			{
				String key = (String)en2.nextElement();
				DataSourceConfig dts2 = this.serverConfig.getSettings().getDatabaseConfig().getDataSource(key);
				// Copying into the scratch fields leaves the last data source's values in them
				// after the loop.
				this.connType = dts2.getType();
				this.dbVendor = dts2.getVendor();
				this.dbDriver = dts2.getDriverClassName();
				this.dbUrl = dts2.getUrl();
				this.dbCharset = dts2.getCharset();
				this.dataSourceId = dts2.getId();
				this.dbUsername = dts2.getUsername();
				this.dbPassword = dts2.getPassword();
				this.dataSourceName = dts2.getDataSourceName();

			// Each block starts hidden; clicking its summary row opens it.
			html.append("     <div id='db_info" + dbForm + "' style='display:none'>").append(this.newLine);
			html.append("         <table id='table_db' class='table_db'>").append(this.newLine);
			html.append("            <tr>                     ").append(this.newLine);				
			html.append("              <td class='title' colspan='2'></td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);				
			html.append("            <tr>                    ").append(this.newLine);				
			html.append("              <td class='title' colspan='2' style='font-weight: bold; color: #2372BA; text-align:center'>DataSource Info</td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);				
			html.append("            <tr>                     ").append(this.newLine);				
			html.append("              <td class='title' colspan='2'></td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);			
			html.append("        <tr>                                            ").append(this.newLine);
			html.append("           <td class='title'><li>ID</li></td>").append(this.newLine);
			// Every block uses the same input names, so the posted form carries one value per
			// block for each name, in block order.
			html.append("           <td class='info'><li><input type='text' id='dataSourceID' name='dataSourceID' class='input_text_en' value='" + this.dataSourceId + "'></li></td>").append(this.newLine);
			html.append("        </tr>                                           ").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>type</li></td>").append(this.newLine);
			html.append("               <td class='info'>").append(this.newLine);
			html.append("                  <li>").append(this.newLine);
			// Only the select and the rows it toggles carry the block number in their ids, which
			// is what changeConnType(dbForm) looks up.
			html.append("                     <select id='connType" + dbForm + "' name='connType' class='input_select_100' onchange='changeConnType(" + dbForm + ")'>").append(this.newLine);
			html.append("                        <option value='lookup'" + (this.connType.equals("lookup") ? " selected" : "") + ">lookup</option>").append(this.newLine);
			html.append("                        <option value='nonlookup'" + (this.connType.equals("nonlookup") ? " selected" : "") + ">nonlookup</option>").append(this.newLine);
			html.append("                        <option value='direct'" + (this.connType.equals("direct") ? " selected" : "") + ">direct</option>").append(this.newLine);
			html.append("                        <option value='file'" + (this.connType.equals("file") ? " selected" : "") + ">file</option>").append(this.newLine);
			html.append("                     </select>").append(this.newLine);
			html.append("                  </li>").append(this.newLine);
			html.append("               </td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);	
			// Row visibility follows the stored type, the same way changeConnType sets it. direct
			// shows vendor, driver, url, username and password and hides dataSourceName; any other
			// type shows dataSourceName and hides the rest. Charset stays visible either way.
			if( this.connType.equals("direct") )
				html.append("            <tr id='dsName" + dbForm + "' style='display:none'>").append(this.newLine);
			else if( !this.connType.equals("direct") )
				html.append("            <tr id='dsName" + dbForm + "' style='display:'>").append(this.newLine);
			html.append("               <td class='title'><li>dataSourceName</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='dataSourceName" + dbForm + "' name='dataSourceName' class='input_text_en' value='" + this.dataSourceName + "'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			if( this.connType.equals("direct") )
				html.append("            <tr id='dsVendor" + dbForm + "' style='display:'>").append(this.newLine);
			else if( !this.connType.equals("direct") )
				html.append("            <tr id='dsVendor" + dbForm + "' style='display:none'>").append(this.newLine);	
			html.append("               <td class='title'><li>vendor</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='dbVendor" + dbForm + "' name='dbVendor' class='input_text_en' value='" + this.dbVendor + "'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);	
			if( this.connType.equals("direct") )
				html.append("            <tr id='dsDriver" + dbForm + "' style='display:'>").append(this.newLine);
			else if( !this.connType.equals("direct") )
				html.append("            <tr id='dsDriver" + dbForm + "' style='display:none'>").append(this.newLine);
			html.append("               <td class='title'><li>driverClassName</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='dbDriver" + dbForm + "' name='dbDriver' class='input_text_en' value='" + this.dbDriver + "' size='50'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			if( this.connType.equals("direct") )
				html.append("            <tr id='dsUrl" + dbForm + "' style='display:'>").append(this.newLine);
			else if( !this.connType.equals("direct") )
				html.append("            <tr id='dsUrl" + dbForm + "' style='display:none'>").append(this.newLine);
			html.append("               <td class='title'><li>url</li></td>").append(this.newLine);
			// The url input is rendered empty; the note beside it says the stored value is hidden
			// but can be typed in again.
			html.append("               <td class='info'><li class='msg'><input type='text' id='dbUrl" + dbForm + "' name='dbUrl' class='input_text_en' value='' size='50'>&nbsp;&nbsp; ※&nbsp;Invisible due to security issue. It is editable.</li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>charset</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='dbCharset" + dbForm + "' name='dbCharset' class='input_text_en' value='" + this.dbCharset + "'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			if( this.connType.equals("direct") )
				html.append("            <tr id='dsUserName" + dbForm + "' style='display:'>").append(this.newLine);
			else if( !this.connType.equals("direct") )
				html.append("            <tr id='dsUserName" + dbForm + "' style='display:none'>").append(this.newLine);
			html.append("               <td class='title'><li>username</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='dbName" + dbForm + "' name='dbName' class='input_text_en' value='" + this.dbUsername + "'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			if( this.connType.equals("direct") )
				html.append("            <tr id='dsPw" + dbForm + "' style='display:'>").append(this.newLine);
			else if( !this.connType.equals("direct") )
				html.append("            <tr id='dsPw" + dbForm + "' style='display:none'>").append(this.newLine);
			html.append("               <td class='title'><li>password</li></td>").append(this.newLine);
			// Like url, the password input starts empty regardless of the stored value.
			html.append("               <td class='info'><li class='msg'><input type='password' id='dbPw" + dbForm + "' name='dbPw' class='input_text_en' value=''>&nbsp;&nbsp; ※&nbsp;Invisible due to security issue. It is editable.</li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("         </table>").append(this.newLine);	
			html.append("      </div>").append(this.newLine);
			// addDb ends as the block count plus one, e.g. 3 data sources give 4, the index
			// addForm gives the next new block.
			dbForm++;
			addDb = dbForm;
			}
			html.append("      </div>").append(this.newLine);
			html.append("   <div id='btnDiv1'>").append(this.newLine);
			html.append("      <table id='button1'>").append(this.newLine);
			html.append("         <tr>").append(this.newLine);
			// The Add link passes addDb in quotes, so the script receives it as a string.
			html.append("            <td><a href='javascript:addForm(&quot;dts_info&quot;, &quot;" + addDb + "&quot;)' id='dbAddBtn' ><span>Add</span></a></td>").append(this.newLine);
			html.append("            <td><a href='javascript:delForm(&quot;db_info&quot;)' style='cursor:hand'><span>Del</span></a></td>").append(this.newLine);
			html.append("            <td><a href='javascript:checkForm()' style='cursor:hand'><span>Save</span></a></td>").append(this.newLine);
			html.append("         </tr>").append(this.newLine);
			html.append("      </table>").append(this.newLine);
			html.append("   </div>").append(this.newLine);
			html.append("      </div>").append(this.newLine);
			html.append(this.newLine);
			}
			
			else
			{
				// With no data source, the db_alert notice is visible and dts_info starts empty
				// and hidden. addForm called with 0 hides the notice and shows the container.
				if(tab.equals("database"))
				{
					tab = "database";
				html.append("      <div id='database_info' >").append(this.newLine);
				html.append("      <div id='db_alert' >").append(this.newLine);
				html.append("         <table class='table3'>").append(this.newLine);				
				html.append("            <tr>                     ").append(this.newLine);				
				html.append("              <td class='title' colspan='2'></td>").append(this.newLine);				
				html.append("            </tr>                    ").append(this.newLine);				
				html.append("            <tr>                    ").append(this.newLine);				
				html.append("              <td class='title' colspan='2' style='font-weight: bold; color: #2372BA; text-align:center'>등록된 DataSource가 없습니다.</td>").append(this.newLine);				
				html.append("            </tr>                    ").append(this.newLine);				
				html.append("            <tr>                     ").append(this.newLine);				
				html.append("              <td class='title' colspan='2'></td>").append(this.newLine);				
				html.append("            </tr>                    ").append(this.newLine);				
				html.append("     </table>").append(this.newLine);
				html.append("      </div>").append(this.newLine);
				html.append("      <div id='dts_info' style='display:none'>").append(this.newLine);
				}
				else
				{
					html.append("      <div id='database_info' style='display:none'>").append(this.newLine);
					html.append("      <div id='db_alert' >").append(this.newLine);
					html.append("         <table class='table3'>").append(this.newLine);				
					html.append("            <tr>                     ").append(this.newLine);				
					html.append("              <td class='title' colspan='2'></td>").append(this.newLine);				
					html.append("            </tr>                    ").append(this.newLine);				
					html.append("            <tr>                    ").append(this.newLine);				
					html.append("              <td class='title' colspan='2' style='font-weight: bold; color: #2372BA; text-align:center'>등록된 DataSource가 없습니다.</td>").append(this.newLine);				
					html.append("            </tr>                    ").append(this.newLine);				
					html.append("            <tr>                     ").append(this.newLine);				
					html.append("              <td class='title' colspan='2'></td>").append(this.newLine);				
					html.append("            </tr>                    ").append(this.newLine);				
					html.append("     </table>").append(this.newLine);
					html.append("      </div>").append(this.newLine);
					html.append("      <div id='dts_info' style='display:none'>").append(this.newLine);
				}
				html.append("      </div>").append(this.newLine);
				html.append("   <div id='btnDiv1'>").append(this.newLine);
				html.append("      <table id='button1'>").append(this.newLine);
				html.append("         <tr>").append(this.newLine);
				html.append("            <td><a href='javascript:addForm(&quot;dts_info&quot;, &quot;0&quot;)' id='dbAddBtn' ><span>Add</span></a></td>").append(this.newLine);
				html.append("            <td><a href='javascript:delForm(&quot;db_info&quot;)' style='cursor:hand'><span>Del</span></a></td>").append(this.newLine);
				html.append("            <td><a href='javascript:checkForm()' style='cursor:hand'><span>Save</span></a></td>").append(this.newLine);
				html.append("         </tr>").append(this.newLine);
				html.append("      </table>").append(this.newLine);
				html.append("   </div>").append(this.newLine);
				html.append("      </div>").append(this.newLine);
				html.append(this.newLine);
			}

			// LogInfo section, visible only when tab is log.
			if( tab.equals("log") )
			{
				tab = "log";
				html.append("      <div id='log_info'>").append(this.newLine);				
			}
			else
			{
				html.append("      <div id='log_info' style='display:none'>").append(this.newLine);				
			}
			html.append("         <table class='table0'>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>logPath</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='logPath' name='logPath' class='input_text' style='width:500px;' value='" + this.logPath + "'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>timeZone</li></td>").append(this.newLine);
			html.append("               <td class='info'>").append(this.newLine);
			html.append("                  <li>").append(this.newLine);
			// All 25 whole-hour GMT offsets from -12 to +12; the stored timeZone preselects its
			// exact match.
			html.append("                     <select id='timeZone' name='timeZone' class='input_select_75'>").append(this.newLine);
			html.append("                        <option value='GMT-12'" + (this.timeZone.equals("GMT-12") ? " selected" : "") + ">GMT - 12</option>").append(this.newLine);
			html.append("                        <option value='GMT-11'" + (this.timeZone.equals("GMT-11") ? " selected" : "") + ">GMT - 11</option>").append(this.newLine);
			html.append("                        <option value='GMT-10'" + (this.timeZone.equals("GMT-10") ? " selected" : "") + ">GMT - 10</option>").append(this.newLine);
			html.append("                        <option value='GMT-9'" + (this.timeZone.equals("GMT-9") ? " selected" : "") + ">GMT - 9</option>").append(this.newLine);
			html.append("                        <option value='GMT-8'" + (this.timeZone.equals("GMT-8") ? " selected" : "") + ">GMT - 8</option>").append(this.newLine);
			html.append("                        <option value='GMT-7'" + (this.timeZone.equals("GMT-7") ? " selected" : "") + ">GMT - 7</option>").append(this.newLine);
			html.append("                        <option value='GMT-6'" + (this.timeZone.equals("GMT-6") ? " selected" : "") + ">GMT - 6</option>").append(this.newLine);
			html.append("                        <option value='GMT-5'" + (this.timeZone.equals("GMT-5") ? " selected" : "") + ">GMT - 5</option>").append(this.newLine);
			html.append("                        <option value='GMT-4'" + (this.timeZone.equals("GMT-4") ? " selected" : "") + ">GMT - 4</option>").append(this.newLine);
			html.append("                        <option value='GMT-3'" + (this.timeZone.equals("GMT-3") ? " selected" : "") + ">GMT - 3</option>").append(this.newLine);
			html.append("                        <option value='GMT-2'" + (this.timeZone.equals("GMT-2") ? " selected" : "") + ">GMT - 2</option>").append(this.newLine);
			html.append("                        <option value='GMT-1'" + (this.timeZone.equals("GMT-1") ? " selected" : "") + ">GMT - 1</option>").append(this.newLine);
			html.append("                        <option value='GMT+0'" + (this.timeZone.equals("GMT+0") ? " selected" : "") + ">GMT</option>").append(this.newLine);
			html.append("                        <option value='GMT+1'" + (this.timeZone.equals("GMT+1") ? " selected" : "") + ">GMT + 1</option>").append(this.newLine);
			html.append("                        <option value='GMT+2'" + (this.timeZone.equals("GMT+2") ? " selected" : "") + ">GMT + 2</option>").append(this.newLine);
			html.append("                        <option value='GMT+3'" + (this.timeZone.equals("GMT+3") ? " selected" : "") + ">GMT + 3</option>").append(this.newLine);
			html.append("                        <option value='GMT+4'" + (this.timeZone.equals("GMT+4") ? " selected" : "") + ">GMT + 4</option>").append(this.newLine);
			html.append("                        <option value='GMT+5'" + (this.timeZone.equals("GMT+5") ? " selected" : "") + ">GMT + 5</option>").append(this.newLine);
			html.append("                        <option value='GMT+6'" + (this.timeZone.equals("GMT+6") ? " selected" : "") + ">GMT + 6</option>").append(this.newLine);
			html.append("                        <option value='GMT+7'" + (this.timeZone.equals("GMT+7") ? " selected" : "") + ">GMT + 7</option>").append(this.newLine);
			html.append("                        <option value='GMT+8'" + (this.timeZone.equals("GMT+8") ? " selected" : "") + ">GMT + 8</option>").append(this.newLine);
			html.append("                        <option value='GMT+9'" + (this.timeZone.equals("GMT+9") ? " selected" : "") + ">GMT + 9</option>").append(this.newLine);
			html.append("                        <option value='GMT+10'" + (this.timeZone.equals("GMT+10") ? " selected" : "") + ">GMT + 10</option>").append(this.newLine);
			html.append("                        <option value='GMT+11'" + (this.timeZone.equals("GMT+11") ? " selected" : "") + ">GMT + 11</option>").append(this.newLine);
			html.append("                        <option value='GMT+12'" + (this.timeZone.equals("GMT+12") ? " selected" : "") + ">GMT + 12</option>").append(this.newLine);
			html.append("                     </select>").append(this.newLine);
			html.append("                  </li>").append(this.newLine);
			html.append("               </td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>rowSize</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='rowSize' name='rowSize' class='input_text_number' value='" + this.rowSize + "' onkeypress='onlyNumber()'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>backupStyle</li></td>").append(this.newLine);
			html.append("               <td class='info'>").append(this.newLine);
			html.append("                  <li>").append(this.newLine);
			html.append("                     <select id='backupStyle' name='backupStyle' class='input_select_50' onchange='changeBackupStyle()'>").append(this.newLine);
			html.append("                        <option value='date'" + (this.backupStyle.equals("date") ? " selected" : "") + ">date</option>").append(this.newLine);
			html.append("                        <option value='file'" + (this.backupStyle.equals("file") ? " selected" : "") + ">file</option>").append(this.newLine);
			html.append("                     </select>").append(this.newLine);
			html.append("                  </li>").append(this.newLine);
			html.append("               </td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>backupSize</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='backupSize' name='backupSize' class='input_text_number' value='" + this.backupSize + "' onkeypress='onlyNumber()'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);			
			// Defaults for whichever inputs do not match the current style: 1 MB for the size pair
			// and yyyy-MM-dd for the date select.
			int backupSize = 1;
			String backupType = "MB";
			String backupPattern = "yyyy-MM-dd";
			
			// Date style uses the stored pattern directly to preselect the date option.
			if( this.backupStyle.equals("date") ) {
				backupPattern = this.backupPattern;
			}
			else {
				// File style splits a value such as '10MB' into size 10 and unit 'MB': the last
				// two characters are the unit, and the rest must parse as an int. 'xxMB' fails in
				// parseInt and 'M' fails in substring; either ends the page early through the
				// catch.
				backupSize = Integer.parseInt(this.backupPattern.substring(0, (this.backupPattern.length() - 2)));
				backupType = this.backupPattern.substring((this.backupPattern.length() - 2), this.backupPattern.length());
			}
			
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>backupPattern</li></td>").append(this.newLine);
			html.append("               <td class='info'>").append(this.newLine);
			html.append("                  <li>").append(this.newLine);
			// Both pattern inputs are written, the date one hidden and the file one visible. The
			// changeBackupStyle call at the end of the form then shows the pair that matches the
			// stored style.
			html.append("                  <div id='backup_pattern_date' style='display:none'>").append(this.newLine);
			html.append("                     <select id='backupPatternDate' name='backupPatternDate' class='input_select_100'>").append(this.newLine);
			html.append("                        <option value='yyyy-MM'" + (backupPattern.equals("yyyy-MM") ? " selected" : "") + ">yyyy-MM</option>").append(this.newLine);
			html.append("                        <option value='yyyy-ww'" + (backupPattern.equals("yyyy-ww") ? " selected" : "") + ">yyyy-ww</option>").append(this.newLine);
			html.append("                        <option value='yyyy-MM-dd'" + (backupPattern.equals("yyyy-MM-dd") ? " selected" : "") + ">yyyy-MM-dd</option>").append(this.newLine);
			html.append("                        <option value='yyyy-MM-dd-HH'" + (backupPattern.equals("yyyy-MM-dd-HH") ? " selected" : "") + ">yyyy-MM-dd-HH</option>").append(this.newLine);
			html.append("                     </select>").append(this.newLine);
			html.append("                  </div>").append(this.newLine);
			html.append("                  <div id='backup_pattern_file' style='display:'>").append(this.newLine);
			html.append("                     <input type='text' id='backupPatternSize' name='backupPatternSize' class='input_text_number' value='" + backupSize + "' onkeypress='onlyNumber()'>").append(this.newLine);
			html.append("                     <select id='backupPatternUnit' name='backupPatternUnit' class='input_select_100'>").append(this.newLine);
			// indexOf looks for the unit in the two-character suffix; for date style backupType
			// keeps its MB default.
			html.append("                        <option value='KB'" + (backupType.indexOf("KB") != -1 ? " selected" : "") + ">KB</option>").append(this.newLine);
			html.append("                        <option value='MB'" + (backupType.indexOf("MB") != -1 ? " selected" : "") + ">MB</option>").append(this.newLine);
			html.append("                        <option value='GB'" + (backupType.indexOf("GB") != -1 ? " selected" : "") + ">GB</option>").append(this.newLine);
			html.append("                     </select>").append(this.newLine);
			html.append("                  </div>").append(this.newLine);
			html.append("                  </li>").append(this.newLine);
			html.append("               </td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>useLog</li></td>").append(this.newLine);
			html.append("               <td class='info'>").append(this.newLine);
			html.append("                  <li>").append(this.newLine);
			// Each boolean flag maps to a False/True select; the option that matches the field is
			// selected.
			html.append("                     <select id='useLog' name='useLog' class='input_select_75'>").append(this.newLine);
			html.append("                        <option value='false'" + (this.useLog ? "" : " selected") + ">False</option>").append(this.newLine);
			html.append("                        <option value='true'" + (this.useLog ? " selected" : "") + ">True</option>").append(this.newLine);
			html.append("                     </select>").append(this.newLine);
			html.append("                  </li>").append(this.newLine);
			html.append("               </td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>useDebug</li></td>").append(this.newLine);
			html.append("               <td class='info'>").append(this.newLine);
			html.append("                  <li>").append(this.newLine);
			html.append("                     <select id='useDebug' name='useDebug' class='input_select_75'>").append(this.newLine);
			html.append("                        <option value='false'" + (this.useDebug ? "" : " selected") + ">False</option>").append(this.newLine);
			html.append("                        <option value='true'" + (this.useDebug ? " selected" : "") + ">True</option>").append(this.newLine);
			html.append("                     </select>").append(this.newLine);
			html.append("                  </li>").append(this.newLine);
			html.append("               </td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>useDetail</li></td>").append(this.newLine);
			html.append("               <td class='info'>").append(this.newLine);
			html.append("                  <li>").append(this.newLine);
			html.append("                     <select id='useDetail' name='useDetail' class='input_select_75'>").append(this.newLine);
			html.append("                        <option value='false'" + (this.useDetail ? "" : " selected") + ">False</option>").append(this.newLine);
			html.append("                        <option value='true'" + (this.useDetail ? " selected" : "") + ">True</option>").append(this.newLine);
			html.append("                     </select>").append(this.newLine);
			html.append("                  </li>").append(this.newLine);
			html.append("               </td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>info</li></td>").append(this.newLine);
			html.append("               <td class='info'>").append(this.newLine);
			html.append("                  <li>").append(this.newLine);
			html.append("                     <select id='info' name='info' class='input_select_75'>").append(this.newLine);
			html.append("                        <option value='false'" + (this.infoEnabled ? "" : " selected") + ">False</option>").append(this.newLine);
			html.append("                        <option value='true'" + (this.infoEnabled ? " selected" : "") + ">True</option>").append(this.newLine);
			html.append("                     </select>").append(this.newLine);
			html.append("                  </li>").append(this.newLine);
			html.append("               </td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("         </table>").append(this.newLine);
			html.append("      <table id='button'>").append(this.newLine);
			html.append("         <tr>").append(this.newLine);
			html.append("            <td><a href='javascript:checkForm()' style='cursor:hand'><span>Save</span></a></td>").append(this.newLine);
			html.append("         </tr>").append(this.newLine);
			html.append("      </table>").append(this.newLine);
			html.append("      </div>").append(this.newLine);
			html.append(this.newLine);
			html.append(this.newLine);
			
			
			
			// UbiService section. Without a service config it shows defaults and a no-resource
			// notice; otherwise it shows a list of resources, each with a hidden detail block.
			if(this.serverConfig.getSettings().getServiceConfig() == null)
			{
				html.append("\t\t<div id='ubiservice_info' style='display: none'>                                                                                                                   ").append(this.newLine);
				html.append("\t\t                                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t<table class='table0' style='width: 650px'>                                                                                                                    ").append(this.newLine);
				html.append("\t\t                                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t\t<tr>                                                                                                                                                       ").append(this.newLine);
				html.append("\t\t\t\t\t<td class='title'><li>UrfType</li></td>                                                                                                                ").append(this.newLine);
				html.append("\t\t\t\t\t<td class='info'>                                                                                                                                      ").append(this.newLine);
				html.append("\t\t\t\t\t\t<li><select id='ubiserviceUrfType' name='ubiserviceUrfType'                                                                                        ").append(this.newLine);
				html.append("\t\t\t\t\t\t\tclass='input_select_100'>                                                                                                                      ").append(this.newLine);
				html.append("\t\t\t\t\t\t\t\t<option value='normal'" + (this.urfType.equals("normal") ? " selected" : "") + ">normal</option>                                          ").append(this.newLine);
				html.append("\t\t\t\t\t\t\t\t<option value='gzip'" + (this.urfType.equals("gzip") ? " selected" : "") + ">gzip</option>                                                ").append(this.newLine);
				html.append("\t\t\t\t\t\t</select></li>                                                                                                                                     ").append(this.newLine);
				html.append("\t\t\t\t\t</td>                                                                                                                                                  ").append(this.newLine);
				html.append("\t\t\t\t</tr>                                                                                                                                                      ").append(this.newLine);
				html.append("\t\t\t\t<tr>                                                                                                                                                       ").append(this.newLine);
				html.append("\t\t\t\t\t<td class='title'><li>Connection Time</li></td>                                                                                                        ").append(this.newLine);
				// Shows the connectionTime default from the field initialiser, since nothing
				// replaces it on this path; urfType likewise keeps its default.
				html.append("\t\t\t\t\t<td class='info'><li><input type='text' id='connectionTime'\tname='connectionTime' class='input_text_en' value='" + this.connectionTime + "'> ms</li></td>   ").append(this.newLine);
				html.append("\t\t\t\t</tr>                                                                                                                                                      ").append(this.newLine);
				html.append("\t\t\t\t<tr>                                                                                                                                                       ").append(this.newLine);
				html.append("\t\t\t\t\t<td colspan='2'></td>                                                                                                                                  ").append(this.newLine);
				html.append("\t\t\t\t</tr>                                                                                                                                                      ").append(this.newLine);
				html.append("\t\t                                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t\t<tr>                                                                                                                                                       ").append(this.newLine);
				html.append("\t\t\t\t\t<td class='title1' colspan='2'></td>                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t\t</tr>                                                                                                                                                      ").append(this.newLine);
				html.append("\t\t                                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t\t<tr>                                                                                                                                                       ").append(this.newLine);
				html.append("\t\t\t\t\t<td colspan='2'></td>                                                                                                                                  ").append(this.newLine);
				html.append("\t\t\t\t</tr>                                                                                                                                                      ").append(this.newLine);
				html.append("\t\t\t</table>                                                                                                                                                       ").append(this.newLine);
				html.append("\t\t                                                                                                                                                                   ").append(this.newLine);
				// svc_alert holds the 'no registered resource' notice; addForm hides it when the
				// first block is added.
				html.append("\t\t\t<div id='svc_alert'>                                                                                                                                           ").append(this.newLine);
				html.append("\t\t                                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t\t<table class='table3'>                                                                                                                                     ").append(this.newLine);
				html.append("\t\t\t\t\t<tr>                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t\t\t\t<td class='title' colspan='2'></td>                                                                                                                ").append(this.newLine);
				html.append("\t\t\t\t\t</tr>                                                                                                                                                  ").append(this.newLine);
				html.append("\t\t\t\t\t<tr>                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t\t\t\t<td class='title' colspan='2' style='font-weight: bold; color: #2372BA; text-align: center'>등록된 Resource가 없습니다.</td>                               ").append(this.newLine);
				html.append("\t\t\t\t\t</tr>                                                                                                                                                  ").append(this.newLine);
				html.append("\t\t\t\t\t<tr>                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t\t\t\t<td class='title' colspan='2'></td>                                                                                                                ").append(this.newLine);
				html.append("\t\t\t\t\t</tr>                                                                                                                                                  ").append(this.newLine);
				html.append("\t\t                                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t\t\t<input type='hidden' name='cmd' value='property.save'>                                                                                                 ").append(this.newLine);
				html.append("\t\t\t\t\t<input type='hidden' id='connectionTime' name='connectionTime' value='" + this.connectionTime + "'>                                                         ").append(this.newLine);
				html.append("\t\t\t\t\t<input type='hidden' id='view' name='view' value='basic'>                                                                                              ").append(this.newLine);
				html.append("\t\t\t\t\t<input type='hidden' id='modify' name='modify' value=''>                                                                                               ").append(this.newLine);
				html.append("\t\t                                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t\t</table>                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t                                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t</div>                                                                                                                                                         ").append(this.newLine);
				html.append("\t\t\t<div id='ubisvc_info' style='display: none'></div>                                                                                                             ").append(this.newLine);
				html.append("\t\t                                                                                                                                                                   ").append(this.newLine);	
				html.append("\t\t\t<div id='btnDiv1'>                                                                                                                                             ").append(this.newLine);
				html.append("\t\t\t\t<table id='button1'>                                                                                                                                       ").append(this.newLine);
				html.append("\t\t\t\t\t<tr>                                                                                                                                                   ").append(this.newLine);
				// Add passes 0, so addForm numbers the first new service block 1 inside the empty
				// ubisvc_info container.
				html.append("\t\t\t\t\t\t<td id='svAddBtn'><a href='javascript:addForm(&quot;ubisvc_info&quot;, &quot;0&quot;)'><span>Add</span></a></td>                                   ").append(this.newLine);
				html.append("\t\t\t\t\t\t<td><a href='javascript:delForm(&quot;service_info&quot;)' style='cursor: hand'><span>Del</span></a></td>                                          ").append(this.newLine);
				html.append("\t\t\t\t\t\t<td><a href='javascript:checkForm()' style='cursor: hand'><span>Save</span></a></td>                                                               ").append(this.newLine);
				html.append("\t\t\t\t\t</tr>                                                                                                                                                  ").append(this.newLine);
				html.append("\t\t\t\t</table>                                                                                                                                                   ").append(this.newLine);
				html.append("\t\t\t</div>                                                                                                                                                         ").append(this.newLine);
				html.append("\t\t</div>                                                                                                                                                             ").append(this.newLine);
				html.append(this.newLine);
			}
			else
			{
			// With a service config, both the outer ubiservice_info and the inner ubisvc_info
			// start visible only when tab is ubiservice.
			if( tab.equals("ubiservice") )
			{
				tab = "ubiservice";
				html.append("      <div id='ubiservice_info'>").append(this.newLine);				
				html.append("      \t\t<div id='ubisvc_info'>").append(this.newLine);				
			}
			else
			{
				html.append("      <div id='ubiservice_info' style='display:none'>").append(this.newLine);				
				html.append("      \t\t<div id='ubisvc_info' style='display:none'>").append(this.newLine);				
			}
			
			// Resource 1 is always the default IP and port; the service keys add resources 2 to
			// n+1.
			String serviceIds[] = this.serverConfig.getSettings().getServiceConfig().getKeys();
			int port = this.serverConfig.getSettings().getServiceConfig().getDefaultPort();
			String host = this.serverConfig.getSettings().getServiceConfig().getDefaultIp();
			html.append("         <table class='table0' style='width : 650px'>").append(this.newLine);
			// urfType and connectionTime are replaced from the service config here, before the
			// inputs that show them.
			this.urfType = this.serverConfig.getSettings().getServiceConfig().getUrfType();
			this.connectionTime = this.serverConfig.getSettings().getServiceConfig().getConnectionTime();
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>UrfType</li></td>").append(this.newLine);
			html.append("               <td class='info'>").append(this.newLine);
			html.append("                  <li>").append(this.newLine);
			html.append("                     <select id='ubiserviceUrfType' name='ubiserviceUrfType' class='input_select_100'>").append(this.newLine);
			html.append("                        <option value='normal'" + (this.urfType.equals("normal") ? " selected" : "") + ">normal</option>").append(this.newLine);
			html.append("                        <option value='gzip'" + (this.urfType.equals("gzip") ? " selected" : "") + ">gzip</option>").append(this.newLine);
			html.append("                     </select>").append(this.newLine);
			html.append("                  </li>").append(this.newLine);
			html.append("               </td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>Connection Time</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='connectionTime' name='connectionTime' class='input_text_en' value='" + this.connectionTime + "'> ms</li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr >                     ").append(this.newLine);				
			html.append("              <td colspan='2'></td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);				
			html.append("            <tr >                     ").append(this.newLine);				
			html.append("              <td class='title1' colspan='2'></td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);				
			html.append("            <tr >                     ").append(this.newLine);				
			html.append("              <td colspan='2'></td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);				
					// svcForm is the total number of server blocks, default included: with 2
					// service keys it is 3. Every summary link passes it to toggleLayer2.
					int svcForm = serviceIds != null ? serviceIds.length + 1 : 1;
			// Summary row 1 is the default resource, so service keys start at serTr_info2 and
			// service_info2.
			html.append("        <tr id='serTr_info1'>                                           ").append(this.newLine);
			html.append("           <td class='title' ><li>Resource 1)</li></td>").append(this.newLine);
			html.append("           <td class='normal'><li><a href='javascript:toggleLayer2(&quot;service_info1&quot;, &quot;" + svcForm + "&quot;)'>" + host + "(" + port + ")" + "</li></td>    ").append(this.newLine);
			html.append("        </tr>                                           ").append(this.newLine);
				if(serviceIds != null && serviceIds.length > 0){
				for(int i = 0; i < serviceIds.length; i++ ) 
				{
					String serviceId2 = serviceIds[i];
					String ubidaemonHost2 = this.serverConfig.getSettings().getServiceConfig().getServiceIp(serviceId2);
					int ubidaemonPort2 = this.serverConfig.getSettings().getServiceConfig().getServicePort(serviceId2);
			html.append("        <tr id='serTr_info" + (i+2) + "'>                                           ").append(this.newLine);
			html.append("           <td class='title'><li>Resource " + (i+2) + ")</li></td>").append(this.newLine);
			html.append("           <td class='normal'><li><a href='javascript:toggleLayer2(&quot;service_info" + (i+2) + "&quot;, &quot;" + svcForm + "&quot;)'>" + ubidaemonHost2 + "(" + ubidaemonPort2 + ")" + "</li></td>    ").append(this.newLine);
			html.append("        </tr>                                           ").append(this.newLine);
				}
				}
			html.append("        </table>                                           ").append(this.newLine);
			// Detail block for the default resource. Its inputs have the ids ubidaemonIp and
			// ubidaemonPort but the same names as the other blocks, so the default's values come
			// first among the posted ones.
			html.append("     <div id='service_info1' style='display:none'>").append(this.newLine);
			html.append("         <table class='table_sv' >").append(this.newLine);
			html.append("            <tr>                     ").append(this.newLine);				
			html.append("              <td class='title' colspan='2'></td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);				
			html.append("            <tr>                    ").append(this.newLine);				
			html.append("              <td class='title' colspan='2' style='font-weight: bold; color: #2372BA; text-align:center'>UbiService Info</td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);				
			html.append("            <tr>                     ").append(this.newLine);				
			html.append("              <td class='title' colspan='2'></td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);			
			html.append("        <tr>                                            ").append(this.newLine);
			html.append("           <td class='title'><li>Resource</li></td>").append(this.newLine);
			html.append("           <td class='normal'><li>" + host + "(" + port + ")" + "</li></td>    ").append(this.newLine);
			html.append("        </tr>                                           ").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>IP</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='ubidaemonIp' name='ubiserviceIp' class='input_text_en' value='" + host + "'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>Port</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='ubidaemonPort' name='ubiservicePort' class='input_text_number' value='" + port + "' onkeypress='onlyNumber()'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <input type='hidden' name='cmd' value='property.save'>").append(this.newLine);
			html.append("            <input type='hidden' id='view' name='view' value='" + escapeHtml(tab) + "'>").append(this.newLine);
			html.append("            <input type='hidden' id='modify' name='modify' value=''>").append(this.newLine);
			html.append("         </table>").append(this.newLine);
			html.append("      </div>").append(this.newLine);
			// addSvc becomes the index for the next added block, one past the last service_infoN.
			// For example, it is 4 after two keys, or 2 when the key array is empty.
			int addSvc = 0;
					if( serviceIds != null && serviceIds.length > 0 ) {
						for(int i = 0; i < serviceIds.length; i++ ) 
						{
							String serviceId = serviceIds[i];
							String ubidaemonHost = this.serverConfig.getSettings().getServiceConfig().getServiceIp(serviceId);
							int ubidaemonPort = this.serverConfig.getSettings().getServiceConfig().getServicePort(serviceId);
			// Key i is rendered as block i+2, matching summary row i+2 above.
			html.append("     <div id='service_info" + (i+2) + "' style='display:none'>").append(this.newLine);
			html.append("         <table class='table_sv' >").append(this.newLine);
			html.append("            <tr>                     ").append(this.newLine);				
			html.append("              <td class='title' colspan='2'></td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);				
			html.append("            <tr>                    ").append(this.newLine);				
			html.append("              <td class='title' colspan='2' style='font-weight: bold; color: #2372BA; text-align:center'>UbiService Info</td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);				
			html.append("            <tr>                     ").append(this.newLine);				
			html.append("              <td class='title' colspan='2'></td>").append(this.newLine);				
			html.append("            </tr>                    ").append(this.newLine);			
			html.append("        <tr>                                            ").append(this.newLine);
			html.append("           <td class='title'><li>Resource</li></td>").append(this.newLine);
			html.append("           <td class='normal'><li>" + ubidaemonHost + "(" + ubidaemonPort + ")" + "</li></td>    ").append(this.newLine);
			html.append("        </tr>                                           ").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>IP</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='ubiserviceIp' name='ubiserviceIp' class='input_text_en' value='" + ubidaemonHost + "'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("            <tr>").append(this.newLine);
			html.append("               <td class='title'><li>Port</li></td>").append(this.newLine);
			html.append("               <td class='info'><li><input type='text' id='ubiservicePort' name='ubiservicePort' class='input_text_number' value='" + ubidaemonPort + "' onkeypress='onlyNumber()'></li></td>").append(this.newLine);
			html.append("            </tr>").append(this.newLine);
			html.append("         </table>").append(this.newLine);
			html.append("      </div>").append(this.newLine);
				addSvc = (i + 2) + 1;
						}
					} else if(host != null && serviceIds == null || serviceIds.length == 0) {
						addSvc = 2;
					} else if(host == null || host == ""){
						addSvc = 1;
					}
			html.append("      </div>").append(this.newLine);
			html.append("   <div id='btnDiv1'>").append(this.newLine);
			html.append("      <table id='button1'>").append(this.newLine);
			html.append("         <tr>").append(this.newLine);
			// The Add link passes addSvc to addForm for the ubisvc_info container.
			html.append("            <td id='svAddBtn'><a href='javascript:addForm(&quot;ubisvc_info&quot;, &quot;" + addSvc + "&quot;)'><span>Add</span></a></td>").append(this.newLine);
			html.append("            <td><a href='javascript:delForm(&quot;service_info&quot;)' style='cursor:hand'><span>Del</span></a></td>").append(this.newLine);
			html.append("            <td><a href='javascript:checkForm()' style='cursor:hand'><span>Save</span></a></td>").append(this.newLine);
			html.append("         </tr>").append(this.newLine);
			html.append("      </table>").append(this.newLine);
			html.append("   </div>").append(this.newLine);		
			html.append("   </div>").append(this.newLine);		
			html.append(" </div>").append(this.newLine);		
			html.append(" </div>").append(this.newLine);		
			html.append(this.newLine);
			}
			
			
			// Runs after the backup pattern inputs exist in the page, so it can show the pair that
			// matches the selected backupStyle.
			html.append("<script language='javascript'>").append(this.newLine);		
			html.append("<!--").append(this.newLine);
			html.append("   changeBackupStyle();").append(this.newLine);			
			html.append("-->").append(this.newLine);
			html.append("</script>").append(this.newLine);
			// These hidden fields send the post to property.save and carry the open sub-tab. tab
			// was set above and is escaped, because its value comes from the caller.
			html.append("            <input type='hidden' name='cmd' value='property.save'>").append(this.newLine);
			html.append("            <input type='hidden' id='view' name='view' value='" + escapeHtml(tab) + "'>").append(this.newLine);
			html.append("            <input type='hidden' id='modify' name='modify' value=''>").append(this.newLine);
			html.append("         </form>").append(this.newLine);
			html.append("</body>").append(this.newLine);			
			html.append("</html>").append(this.newLine);
		}
		catch( Exception e )
		{
			// Unlike the other builders, this one prints failures to standard error. The HTML
			// built so far is still returned, without its closing tags.
			e.printStackTrace();
		}
		
		return html.toString();
	}
}
