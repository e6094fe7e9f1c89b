package com.quadebex.common.util;

/**
 * The HTTP connection plug-in type: setHttpConnectionClassName loads a class of this type by
 * name and hands it to the viewer.
 */
public interface HttpConnectionImpl {
}
