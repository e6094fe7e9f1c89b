package com.quadebex.common.util;

/**
 * The viewer's HTTP connection when no plug-in class is named: plain java.net connections.
 */
public class DefaultHttpConnection implements HttpConnectionImpl {
}
