package license;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * License.xml read and verified: the licensed product, the host (or, for the Cloud service type, the
 * domain), the term and the issuer's signature.
 * <pre>
 * &lt;License productName="UbiGateway" licenseType="" issueDate="yyyy-MM-dd" expireDate="yyyy-MM-dd~yyyy-MM-dd"
 *          serviceType="" hostName="" domainName="" comment="" signature=""/&gt;
 * </pre>
 * The issuer's signature key is not part of this build, so no signature verifies and verify() refuses
 * every licence with ER0105.
 */
public class LicenseInfo
{
	public String productName  = "";
	public String licenseType  = "";
	public String issueDate    = "";
	public String expireDate   = "";
	public String serviceType  = "";
	public String domainName   = "";
	public String comment      = "";
	public String status       = "";
	public String message      = "";

	private String hostName;
	private String licensedHost = "";
	private String signature    = "";
	private String serverName   = "";
	private String requiredProduct;

	public LicenseInfo(String hostName, File licenseXml)
	{
		this.hostName = hostName;

		// Any read or parse failure sets ER0102 and leaves the fields "". verify then keeps that
		// status and runs no other check.
		try
		{
			Element root = new SAXBuilder().build(licenseXml).getRootElement();

			productName  = attr(root, "productName");
			licenseType  = attr(root, "licenseType");
			issueDate    = attr(root, "issueDate");
			expireDate   = attr(root, "expireDate");
			serviceType  = attr(root, "serviceType");
			domainName   = attr(root, "domainName");
			comment      = attr(root, "comment");
			licensedHost = attr(root, "hostName");
			signature    = attr(root, "signature");
		}
		catch(Exception e)
		{
			status = "ER0102#Invalid license file.";
		}
	}

	private static String attr(Element element, String name)
	{
		String value = element.getAttributeValue(name);
		// A missing attribute reads as "", and values are trimmed.
		return value == null ? "" : value.trim();
	}

	public final void setProductName(String productName)
	{
		// Without this call, requiredProduct stays null and any product name passes.
		this.requiredProduct = productName;
	}

	public final void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	/**
	 * @return true when every check passes; otherwise status and message hold the reason
	 */
	public final boolean verify()
	{
		// Checks run in this order and the first failure sets status. status is never cleared, so
		// a later verify returns the same refusal.
		if(status.length() == 0)
		{
			if(requiredProduct != null && !requiredProduct.equals(productName))
				status = "ER0106#Invalid License.";
			else if("Cloud".equals(serviceType) ? !domainName.equalsIgnoreCase(serverName) : !licensedHost.equalsIgnoreCase(hostName))
				status = "ER0103#License is not issued for this server.";
			else if(isExpired())
				status = "ER0104#License expired.";
			else if(!signatureVerified())
				status = "ER0105#License signature can not be verified.";
		}

		message = status;
		return status.length() == 0;
	}

	private boolean isExpired()
	{
		// The end of the term is the part after '~', or the whole value when there is no '~'. An
		// empty end never expires.
		String end = expireDate.substring(expireDate.indexOf('~') + 1).trim();

		if(end.length() == 0)
			return false;

		try
		{
			// One day in milliseconds is added so the licence holds through its last day, until
			// the local midnight after it. An end date that can't be parsed counts as expired.
			return new SimpleDateFormat("yyyy-MM-dd").parse(end).getTime() + 86400000L <= new Date().getTime();
		}
		catch(Exception e)
		{
			return true;
		}
	}

	/**
	 * The issuer's key is not in this build: no signature verifies.
	 */
	private boolean signatureVerified()
	{
		return false;
	}
}
