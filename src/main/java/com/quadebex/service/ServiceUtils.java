/*
 * Stateless helpers for the service. They read string and int request parameters from a Hashtable
 * with defaults, write a UTF-8 message to a socket, read a whole text file or a byte range wrapped
 * in Doc tags, detect old Internet Explorer user agents, and strip a file extension.
 */
package com.quadebex.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Hashtable;

public class ServiceUtils {

	public final String getValue(Hashtable params, String key) {
		return this.getValueOrDefault(params, key, "");
	}

	public final String getValueOrDefault(Hashtable params, String key, String defaultValue) {
		// The stored value is cast to String, so a non-String value throws ClassCastException;
		// only a missing key falls back to the default.
		String result = (String)params.get(key);
		if(result == null) return defaultValue;
		return result;
	}

	/**
	 * <b>params</b>  사용자 Request Parameter<br>
	 * <b>key</b>     가져오고자 하는 파라미터 명<br>
	 * <b>defaultValue</b> 파라미터가 존재하지 않을때 사용될 디폴트 값<br><br>
	 * <b>리턴값</b>     파라미터 값이 존재하면 파라미터 값, 파라미터 값이 없으면 defaultValue 값을 반환, 파라미터 값이 존재하지만 String 값을 int 값으로 변환할 수 없으면 0 을 반환<br>
	 */
	public final int getIntValue(Hashtable params, String key, String defaultValue) {
		// An empty value also falls back to the default. For example, "7" gives 7 and "abc" gives
		// 0; a missing key with default "5" gives 5, while default "x" gives 0.
		String value = (String)params.get(key);
		if(value == null || "".equals(value)) {
			try {
				return new Integer(defaultValue);
			} catch (Exception e) {
				return 0;
			}
		} else {
			try {
				return new Integer(value);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	public final void writeToSocket(Socket socket, String message) {
		BufferedWriter writer = null;
		try {
			// Closing this writer also closes the socket's output stream and with it the socket,
			// so each socket takes one message; write errors are dropped silently.
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			writer.write(message);
			writer.flush();
		} catch(Exception ex) {
			;
		} finally {
			if(writer != null) {
				try { writer.close(); writer = null; } catch(Exception e) {;}
			}
		}
	}

	/**
	 * Behaves the same as writeToSocket, including closing the socket afterwards.
	 */
	public final void sendToSocket(Socket socket, String message) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			writer.write(message);
			writer.flush();
		} catch (Exception ex) {
		} finally {
			if (writer != null) {
				try { writer.close(); writer = null; } catch (Exception e) { ; }
			}
		}
	}

	public final String readFileChunk(String filePath, long offset, long chunksize) {

		String result = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream in = null;
		int read = 0;
		byte[] buf = null;
		
		try {
			
			in = new FileInputStream( new File(filePath) );
			in.skip(offset);
			
			/**
			 * 결과값을 XML 형태로 바꾸기 위해서 태그바꾸
			 */
			if(offset != 0) baos.write("<Doc>".getBytes());
			
			// Each read asks for at most 8192 bytes and never more than remains. For chunksize
			// 20000 the reads are 8192, 8192 and 3616, after which chunksize reaches 0 and the
			// loop stops; a chunksize of 0 reads nothing and returns only the tags.
			while( ( read = in.read( buf = new byte[8192], 0, (int)Math.min((long)8192, chunksize) ) ) > 0 ) {
				
				baos.write( buf, 0, read );
				chunksize = chunksize - read;
				
				if(chunksize == 0) break;
			}
			
			baos.write("</Doc>".getBytes());
			
			result = baos.toString("UTF-8");
			
			baos.close();
			
		} catch(Exception ex) {
			// On any failure the method returns the empty string.
			ex.printStackTrace();
		} finally {
			
			if(in != null) {
				try { in.close(); in = null; } catch(Exception e){ ; }
			}
		}
		
		return result;
	}

	public final String readFileText(String filePath) {
		
		String result = "";
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		int bread = 0;
		char[] cbuf = null;
		
		try {
			
			reader = new BufferedReader(
				new InputStreamReader(
					new FileInputStream( new File( filePath ) ), "UTF-8"
				)
			); 
			
			while( ( bread = reader.read( cbuf = new char[8192], 0, 8192 ) ) != -1 ) {
				buffer.append( cbuf, 0, bread );
			}
						
			reader.close();
			
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			
			if(reader != null) {
				try { reader = null; } catch(Exception e){ ; }
			}
		}
		
		// If reading fails midway, whatever was read so far is still returned, trimmed.
		result = buffer.toString().trim();
		
		return result;
	}

	public final boolean isLegacyInternetExplorer(String userAgent) {
		if(userAgent.indexOf("MSIE 6.0") != -1) return true;
		if(userAgent.indexOf("MSIE 7.0") != -1) return true;
		if(userAgent.indexOf("MSIE 8.0") != -1) return true;
		return false;
	}

	/** The name without its last "." and what follows; a name without "." is returned whole. */
	public static String withoutExtension(String name) {
		// For example, "report.tar.gz" gives "report.tar".
		return name.lastIndexOf(".") < 0 ? name : name.substring(0, name.lastIndexOf("."));
	}
}
