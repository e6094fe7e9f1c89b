package gateway;

import java.io.File;
import java.io.FilenameFilter;

class DebugLogFilter implements FilenameFilter
{
	private final String SEPARATOR = "/";

	/**
	 * 로그파일 조건체크
	 *
	 * @return 사용여부
	 * @param dir 디렉토리
	 * @param name 파일명
	 */
	@Override
	public final boolean accept(File dir, String name)
	{
		// Accepts only rolled files, "ubidebug.log." plus a suffix as long as the datePattern
		// text, so the live file is skipped.
		if(new File(dir + SEPARATOR + name).isFile() == true &&
		   name.indexOf("ubidebug.log") == 0 &&
		   name.length() == ("ubidebug.log." + LogFacade.datePattern).length())
		   
			return true;
		else
			return false;
    }
}
