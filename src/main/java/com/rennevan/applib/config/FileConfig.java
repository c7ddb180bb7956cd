/*
 * Subdirectories under the data root and file suffixes. The trailing slash lets callers append a
 * file name directly.
 */
package com.rennevan.applib.config;

/**
 * 文件目录（相对数据根目录，以"/"结尾）及后缀
 */
public class FileConfig {

	public static final String FILE_CACHE_IMAGE_DIR = "cache/image/";
	public static final String FILE_DOWNLOAD_DIR = "download/";
	public static final String FILE_LOG_DIR = "log/";

	public static final String SUFFIX_IMAGE = ".img";
	public static final String SUFFIX_LOG = ".log";
	public static final String SUFFIX_TEMP = ".tmp";
}
