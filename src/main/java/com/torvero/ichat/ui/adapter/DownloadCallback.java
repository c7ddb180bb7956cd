package com.torvero.ichat.ui.adapter;

import android.os.Handler;

import com.torvero.ichat.utils.FileDownloadUtils;

/**
 * Forwards a finished download to a Handler as message what 0 carrying the local file name. All
 * other download events do nothing, so a failed download leaves the image as it was.
 */
class DownloadCallback implements FileDownloadUtils.ICallbackDownload {

	final DownloadThread thread;
	private final Handler handler;

	DownloadCallback(final DownloadThread thread, final Handler handler) {
		this.thread = thread;
		this.handler = handler;
	}

	@Override
	public void failed(String strMsg) {
	}

	@Override
	public void sucess(String strLocalFileName) {
		handler.sendMessage(handler.obtainMessage(0, strLocalFileName));
	}

	@Override
	public void connecting(String strUrlFileName) {
	}

	@Override
	public void dowloading(String strLocalFileName, int downloadSize) {
	}

	@Override
	public void failed_noFindFile(String strMsg) {
	}
}
