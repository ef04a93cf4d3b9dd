/*
 * Shared string values: the MIME type given to inserted download rows, the condition messages
 * carried by failure results, and the package name checked for installation.
 */
package com.belvarel.mcplugin;

public class Constants {

    public static final String MIME_TYPE = "application/octet-stream";
    public static final String C_INPUT_STREAM_ORIGINAL_FILE = "Can't open input stream";
    public static final String C_OUTPUT_STREAM_ORIGINAL_FILE = "Can't open output stream";
    public static final String C_WRITE_FILE = "Can't write file";
    public static final String C_URI_NOT_CREATED = "Uri don't created";
    public static final String C_GET_FILE_SIZE = "Can't get file size";
    public static final String MCPE_PACKAGE_NAME = "com.mojang.minecraftpe";

}
