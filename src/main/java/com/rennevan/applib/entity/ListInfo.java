/*
 * State for a paged list: page index and size, totals, load state, a cache key, the last loading
 * time as a string, and a scroll position. Only state and loading time can change after
 * construction, and no field has a getter here.
 */
package com.rennevan.applib.entity;

/**
 * 列表分页及加载状态
 */
public class ListInfo {

	private int type;
	private int pageIndex;
	private int pageSize;
	private int total;
	private int pageCount;
	private int state;
	private String cacheKey;
	private String loadingMillisecond;
	private boolean isLoading;
	private int position;

	public ListInfo() {
	}

	public ListInfo(int type, int pageIndex, int pageSize, int total, int pageCount, int state,
			String cacheKey, String loadingMillisecond, boolean isLoading, int position) {
		this.type = type;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.total = total;
		this.pageCount = pageCount;
		this.state = state;
		this.cacheKey = cacheKey;
		this.loadingMillisecond = loadingMillisecond;
		this.isLoading = isLoading;
		this.position = position;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setLoadingMillisecond(String loadingMillisecond) {
		this.loadingMillisecond = loadingMillisecond;
	}
}
