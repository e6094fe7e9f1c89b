package gateway;

import java.io.File;
import java.io.FilenameFilter;

class ServerLogFilter implements FilenameFilter
{
	private final String SEPARATOR = "/";

	/**
	 * 로그파일 조건체크
	 *
	 * @return 사용여부
	 * @param dir 디렉토리
	 * @param n 파일명
	 */
	@Override
	public final boolean accept(File dir, String n)
	{
		// Same rule as DebugLogFilter: "ubiserver.log." plus a suffix as long as the datePattern
		// text.
		if(new File(dir + SEPARATOR + n).isFile() == true &&
		   n.indexOf("ubiserver.log") == 0 &&
		   n.length() == ("ubiserver.log." + LogFacade.datePattern).length())

			return true;
		else
			return false;		
	}
}
