/*
 * Adds nothing to FileUploadUtils beyond its constructor; the multi-file method is inherited.
 */
package com.torvero.ichat.utils;

/**
 * 表单参数加多个文件的上传(见 FileUploadUtils.uploadFile(String, Map, Map))
 */
public class FileUploadUtils_files extends FileUploadUtils {

	public FileUploadUtils_files(ICallbackUpload callback) {
		super(callback);
	}
}
