/*
 * Worker thread that downloads one URL to a local file, holding ChatAdapterUtil's per-URL lock for
 * the whole download and reporting success to the given Handler through DownloadCallback.
 */
package com.torvero.ichat.ui.adapter;

import android.os.Handler;

import com.torvero.ichat.utils.FileDownloadUtils;
import com.torvero.ichat.utils.Lg;

class DownloadThread extends Thread {
	private final String urlFile;
	private final String saveToFile;
	private final Handler handler;

	DownloadThread(String urlFile, String saveToFile, Handler handler) {
		super();
		this.urlFile = urlFile;
		this.saveToFile = saveToFile;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// The unlock in finally runs even when the lock call or the download throws; the
			// exception is only logged.
			ChatAdapterUtil.mDownloadLock.lock(urlFile);
			FileDownloadUtils.doDownlad_noThread(urlFile, saveToFile,
					new DownloadCallback(this, handler));
		} catch (Exception e) {
			Lg.error(e);
		} finally {
			ChatAdapterUtil.mDownloadLock.unlock(urlFile);
		}
	}
}
