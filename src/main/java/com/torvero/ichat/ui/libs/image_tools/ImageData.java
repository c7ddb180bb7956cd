/*
 * Serializable lists of paired local paths and urls plus the start index, passed as an intent
 * extra to ActivityImageView. add keeps both lists aligned by position.
 */
package com.torvero.ichat.ui.libs.image_tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 要查看的图片(本地文件与网络地址)和当前的序号
 */
public class ImageData implements Serializable {
	private static final long serialVersionUID = 1L;

	final List<String> localFiles = new ArrayList<String>();
	final List<String> urls = new ArrayList<String>();
	int index;

	public void add(String localFile, String url) {
		localFiles.add(localFile);
		urls.add(url);
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
