/*
 * Verifies a license file for a host and product and publishes the result in the static fields
 * licenseValid and licenseError. Any non-empty error forces licenseValid to false and is written
 * to the debug log through LogFacade.logError.
 */
package gateway;

import com.quadebex.common.util.StrUtil;

import java.io.File;

public class LicenseChecker implements serverconfig.ConfigHolder
{
	public static boolean licenseValid = false;
	public static String  licenseError = "";
	
	/**
	 * 라이센스 체크
	 *
	 * @param licensePath 라이센스 경로
	 * @param hostName 호스트명
	 * @param productName 프로덕트명
	 */
	public static final void checkLicense(String licensePath, String hostName, String productName)
	{
		licenseError = "";
		
		try
		{
			File file = new File(licensePath);
			
			if (file.exists())
			{
				license.LicenseInfo info = new license.LicenseInfo(StrUtil.nvl(hostName, "QuadeBex_Tmp_Hostname"), file);
				
				info.setProductName(productName);
				
				licenseValid = info.verify();
				
				// A license that verifies is still rejected with ER0106 when its product name is
				// not UbiGateway.
				if(licenseValid && !StrUtil.nvl(info.productName, "").equals("UbiGateway"))
				{
                    licenseError = "ER0106#Invalid License.";
				}
				else
				{
					if(!licenseValid)
						licenseError = StrUtil.nvl(info.message, "");
				}
			}
			else
			{
				licenseError = "ER0101#License not found.";
			}
		}
		catch(Exception e)
		{
			licenseError = "ER0109#" + e.getMessage();
		}
		
		if(!StrUtil.isEmpty(licenseError))
		{
			licenseValid = false;
			LogFacade.logError(licenseError);
		}
	}
}
