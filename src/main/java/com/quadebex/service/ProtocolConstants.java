package com.quadebex.service;

/**
 * The request protocol between the gateway and the report services: each parameter is
 * PARAM_OPEN + key + PARAM_CLOSE + value, and END_OF_REQUEST closes the request.
 */
public final class ProtocolConstants
{
	public static final class Delimiter
	{
		public static final String PARAM_OPEN     = "\u001b[\u001d";
		public static final String PARAM_CLOSE    = "\u001b]\u001d";
		public static final String END_OF_REQUEST = "\u001b;\u001d\u0004";
	}

	/** The line separator of the log messages. */
	public static final class LineSeparator
	{
		public static final String VALUE = System.getProperty("line.separator");
	}
}
