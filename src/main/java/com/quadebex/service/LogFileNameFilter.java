/*
 * Accepts only regular files whose names start with ubiservice.log and are exactly as long as
 * "ubiservice.log." plus the logger's datePattern text.
 */
package com.quadebex.service;

import java.io.File;
import java.io.FilenameFilter;

class LogFileNameFilter implements FilenameFilter {
	
	final ServiceLogger logger;
    
    private final String separator;
    
    LogFileNameFilter(ServiceLogger logger) {
    	this.logger = logger;
        this.separator = "/";
    }
    
    public final boolean accept(File pathname, String filename) {

        if(new File(pathname+separator+filename).isFile()) {
            // Only the length of the pattern text is compared, not a formatted date, so any suffix
            // of that length passes.
            if(filename.indexOf("ubiservice.log") == 0 && filename.length() == ("ubiservice.log."+this.logger.datePattern).length()) {
                return true;
            } else {
                return false;
            }
        }
        else return false;
    }
}
