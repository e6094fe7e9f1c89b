/*
 * Filename filter that accepts only regular files whose name starts with "ubiservice.log" and is
 * exactly as long as "ubiservice.log." followed by the logger's rollingPolicy.
 */
package com.quadebex.service;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 백업된 로그파일을 선별하는 필터 클래스
 */
class LogFileFilter implements FilenameFilter {
	private final String separator;
	final UbiServiceLogger logger;
	LogFileFilter(UbiServiceLogger logger) {
		this.logger = logger;
		this.separator ="/";
	}

	@Override
	public final boolean accept(File dir,String name){
		File file = new File(dir + this.separator + name);
		return ( file.isFile()
			&& ( name.indexOf("ubiservice.log") == 0 )
			&& ( name.length() == ("ubiservice.log" + "." + this.logger.rollingPolicy).length())
		);
	}
}
