/*
 * Static path helpers: isBlank treats null or whitespace-only text as blank, and normalizePath
 * returns such input unchanged.
 */
package com.quadebex.service;

import com.quadebex.common.util.StringUtil;

public class PathUtil{

	public static final boolean isBlank(String s){
		if (s == null) return true;
		return s.trim().length() == 0;
	}

  
	public static final String normalizePath(String s){
		if (!isBlank(s)){
			s = StringUtil.replace(s, "\\", "/");
			// Strips every trailing slash, so "C:/out//" becomes "C:/out".
			while (s.length() > 0 && s.lastIndexOf("/") == s.length()-1){
				s = s.substring(0, s.lastIndexOf("/"));
			}
		}
		return s;
	}
}
