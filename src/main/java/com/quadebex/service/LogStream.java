package com.quadebex.service;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * System.out / System.err 로 출력되는 내용을 줄 단위로 로거에 기록하는 스트림
 */
public class LogStream extends OutputStream {
	private final Logger logger;
	private final boolean error;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	/**
	 * @param owner 스트림을 건 로그 객체
	 * @param logger 기록할 로거
	 * @param error true 이면 ERROR, 아니면 INFO 로 기록한다
	 */
	public LogStream(Object owner, Logger logger, boolean error) {
		this.logger = logger;
		this.error = error;
	}

	@Override
	public synchronized void write(int b) {
		// Each newline ends one log line. Carriage returns are dropped, so CRLF output gives the
		// same lines as LF.
		if (b == '\n') {
			flush();
		} else if (b != '\r') {
			line.write(b);
		}
	}

	@Override
	public synchronized void flush() {
		// Blank lines, and flushes with nothing buffered, log nothing.
		if (line.size() == 0) return;
		// Bytes are decoded once per whole line in the platform charset, so a multi-byte character
		// split across write calls stays intact.
		String text = line.toString();
		line.reset();
		if (error) logger.error(text);
		else logger.info(text);
	}
}
