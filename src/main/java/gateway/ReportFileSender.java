/*
 * Streams a report file to an HTTP client as a framed binary body, optionally followed by a
 * compressed copy of a second file named in the request. responseData writes a one-byte type of 1,
 * a four-byte length and then the raw file bytes. If the common file exists and is non-empty, it
 * then writes a four-byte compressed length and the deflated bytes. Failures are recorded in
 * errorMessage, which getErrorMessage exposes, and make the return value false. Debug lines go
 * through LogFacade, prefixed by buildPrefix, when logging is enabled in the server settings.
 */
package gateway;

import com.quadebex.common.util.ByteUtil;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.StringUtil;


import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportFileSender implements ServerMarker, serverconfig.ConfigHolder
{
	// file stream read buffer
	private final int BUFFER_SIZE = 8192;

	private String filePath;
	private String commonFileName;
	/**
	 * An empty value means success; responseData's result depends on whether this is still empty
	 * after streaming.
	 */
	private String errorMessage = "";
    private String commonMessage = "";
	private ServerConfig config;
	/**
	 * The three flags are read once from the log settings in the constructor; logReportEnabled
	 * only matters when logEnabled is also true.
	 */
	private boolean logEnabled     = false; // log all
	private boolean logReportEnabled = false; // log report only
	private boolean logDetailEnabled = false; // log detail
	private String formId;
	private final String FORM_TAG = "FORM";

	/**
	 * 생성자
	 *
	 * @param config 서버설정
	 * @param filePath 파일명
	 * @param formId form id
	 */
	public ReportFileSender(ServerConfig config, String filePath, String formId)
	{
		this.config  = config;
		this.filePath  = filePath;
		this.logEnabled = this.config.getSettings().getLogConfig().isUseLog();
		this.logReportEnabled = this.config.getSettings().getLogConfig().isInfo();
		this.logDetailEnabled = this.config.getSettings().getLogConfig().isUseDebug();

		errorMessage = "";
		this.formId = formId;
	}
	
	/**
	 * 내용 전송
	 *
	 * @return 성공여부
	 * @param request 서블릿 요청 객체
	 * @param response 서블릿 응답 객체
	 */
	public final boolean responseData(HttpServletRequest  request,
									  HttpServletResponse response) throws IOException
	{
		boolean               rtn = true;
		StringBuffer       logBuf = new StringBuffer();
		ServletOutputStream resOS = null;

		if(logEnabled)
		{
			logBuf.append(LogFacade.buildPrefix(formId, FORM_TAG) + "[I][FORM MANAGER] > START");
			LogFacade.logDebug(logBuf);
			logBuf.setLength(0);
			
			if(logReportEnabled)
			{
				logBuf.append(LogFacade.buildPrefix(formId, FORM_TAG) + "[I][FORM MANAGER] > REPORT : " + StringUtil.replace(filePath, "\\", "/"));
				LogFacade.logDebug(logBuf);
				logBuf.setLength(0);
			}
		}

		// check filename
		if(StrUtil.isEmpty(filePath))
		{
			// For an empty name, the existence check below also fails, so the ER0302 text replaces
			// this message in errorMessage.
			errorMessage = "ER0301#File name is empty.";

			if(logEnabled)
			{
				logBuf.append(LogFacade.buildPrefix(formId, FORM_TAG) + "[E][FORM MANAGER] > ERROR : " + errorMessage);
				LogFacade.logDebug(logBuf);
				logBuf.setLength(0);
			}

			rtn = false;
		}
		
		File file = null;
		
		// check if file exists
		if((file = new File(filePath)).exists() == false)
		{
			errorMessage = "ER0302#" + filePath + " not found.";

			if(logEnabled)
			{
				logBuf.append(LogFacade.buildPrefix(formId, FORM_TAG) + "[E][FORM MANAGER] > ERROR : " + errorMessage);
				LogFacade.logDebug(logBuf);
				logBuf.setLength(0);
			}
			// Both checks run even after a failure, but nothing is written to the response unless
			// rtn is still true.
			rtn = false;
		}

		String  resFilePath = null;

        if(rtn)
        {
            resFilePath = StringUtil.replace(filePath, "\\", "/");
            String extFileName = "";

            if( resFilePath.indexOf("/") != -1 )
                extFileName = resFilePath.substring( resFilePath.lastIndexOf("/") + 1 );

            long fileLength = 0L;
            BufferedInputStream fileIS = null;
            BufferedOutputStream resBOS = null;
            RandomAccessFile accessFile = null;
            ByteArrayOutputStream by = null;
            DeflaterOutputStream deF = null;

            // get output stream from response object
            resOS = response.getOutputStream();

            try
            {
				boolean zip  = false;
                byte[]  zipD = null;

                // The length header is this value cast to int, so it holds the true size only for
                // files under 2 GiB.
                fileLength = file.length();

                fileIS  = new BufferedInputStream(new FileInputStream(file));
                resBOS  = new BufferedOutputStream(resOS);

                // 메시지 타입
				byte[] tmpBuf = new byte[1];
				// The first byte of the body is the message type, fixed at 1 here; the four-byte
				// file length follows it.
				tmpBuf[0] = 1;
				resBOS.write(tmpBuf, 0, tmpBuf.length);

				// 파일 바이트수
				resBOS.write(ByteUtil.intToBytes((int) fileLength), 0, 4);

                // write byte from file input stream to response output stream
                byte[] buf;
                // Copies the file in chunks of up to BUFFER_SIZE bytes until read returns -1,
                // writing only readLen bytes from each chunk.
                for(int readLen;
                        (readLen = fileIS.read((buf = new byte[BUFFER_SIZE]), 0, buf.length) ) != -1 ;  )
					resBOS.write(buf, 0, readLen);

                // Nulling the stream after closing it stops the finally block from closing it a
                // second time.
                fileIS.close();
                fileIS = null;

                // get common file name from request parameter
                commonFileName = StrUtil.nvl(request.getParameter(Base64.getEncoder().encodeToString("commonFileName".getBytes())), "");
                // The parameter name is the Base64 form of commonFileName. A non-empty value is
                // passed through ByteUtil.decode before it is used as a path.
                if(!commonFileName.equals("")) commonFileName = ByteUtil.decode(commonFileName);

                // check common file name
                if(StrUtil.isEmpty(commonFileName))
                {
                    // A missing or empty common file only sets commonMessage, not errorMessage, so
                    // the body ends after the report bytes and the call still counts as a success.
                    commonMessage = "Common file name is empty.";
                }

                // check if common file exists
                else if((new File(commonFileName)).exists() == false)
                {
                    commonMessage = "file(" + commonFileName + ") not found.";
                }

                else
                {

                    try
                    {
                        // get random access file
                        accessFile = new RandomAccessFile(commonFileName, "r");

                        // get file size
                        int fileSize = new Long(accessFile.length()).intValue();

                        // file is not empty
                        if(fileSize > 0)
                        {
                            // The whole common file is read into one array sized from its length;
                            // a zero-length file writes no compressed block at all.
                            byte[] fileData = new byte[fileSize];

                            // deflate into a byte array output stream
                            by = new ByteArrayOutputStream();
                            // The file is deflated at best compression into memory, because the
                            // compressed size must be written before the data.
                            deF = new DeflaterOutputStream(by, new Deflater(Deflater.BEST_COMPRESSION));

                            // read the whole file data to a byte array
                            accessFile.read(fileData);

                            // close random access file
                            accessFile.close();

                            // compress data,write to byte array output stream, and close output stream.
                            deF.write(fileData, 0, fileSize);
                            // Closing the deflater stream finishes the compressed data, and
                            // by.size() is complete only after this.
                            deF.close();
                            by.close();

							int dataLen = by.size();

							// 압축된 데이터 크기
							resBOS.write(ByteUtil.intToBytes(dataLen), 0, 4);

							// write compressed data
							if(dataLen > 0)
								resBOS.write(by.toByteArray(), 0, dataLen);
						}
                    }
                    catch(Exception ex)
                    {
                        // An error with the common file is prefixed WARN but still fills
                        // errorMessage, so responseData returns false even though the report bytes
                        // were already sent.
                        errorMessage = "WARN#" + ex.getMessage();

                        if(logEnabled)
                        {
                            logBuf.append(LogFacade.buildPrefix(formId, FORM_TAG) + "[E][FORM MANAGER] > EXCEPTION : " + errorMessage);
                            LogFacade.logDebug(logBuf);
                            logBuf.setLength(0);
                        }
                    }

                }
            }
            catch(Exception ex)
            {
                // Any failure while streaming the report, including a failed write to the client,
                // is reported with code ER0399.
                errorMessage = "ER0399#" + ex.getMessage();
                
                if(logEnabled)
                {
                    logBuf.append(LogFacade.buildPrefix(formId, FORM_TAG) + "[E][FORM MANAGER] > EXCEPTION : " + errorMessage);
                    LogFacade.logDebug(logBuf);
                    logBuf.setLength(0);
                }
            }
            finally
            {
                if(fileIS  != null) try { fileIS.close();  } catch(Exception ignore){}
                // Closing the buffered stream flushes it and also closes the servlet output stream
                // beneath it.
                if(resBOS != null) try { resBOS.close(); } catch(Exception ignore){}
            }

				// check error message
				if(StrUtil.isEmpty(errorMessage))
				{
					// close response os
					try { resOS.close(); } catch(Exception ignore){}
					rtn = true;
				}
				else
					rtn = false;
        }

		if(logEnabled)
		{
			logBuf.append(LogFacade.buildPrefix(formId, FORM_TAG) + "[I][FORM MANAGER] > END");
			LogFacade.logDebug(logBuf);
			logBuf.setLength(0);
		}
		return rtn;
	}
	
	/**
	 * 에러 메시지
	 *
	 * @return 에러 메시지
	 */
	public final String getErrorMessage()
	{
		return errorMessage;		
	}
}
