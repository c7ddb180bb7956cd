/*
 * Plays a chat audio clip given by URL. The URL is mapped to a local file name, and a file already
 * on disk plays at once. A missing file is downloaded on a background thread, then played when a
 * Handler on the calling thread gets the success message. Pause, resume, stop and isPlaying
 * forward to the one shared MediaPlayerUtils.
 */
package com.torvero.ichat.ui.cs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvero.ichat.utils.FileDownloadUtils;
import com.torvero.ichat.utils.FileUtils;
import com.torvero.ichat.utils.Lg;

import java.io.File;

/**
 * 聊天窗口上实现音频播放，支持播放网络文件（自动下载）
 */
public class MediaPlayerDownload {   
	Context context;
	public MediaPlayerUtils mPlay ;
	public MediaPlayerDownload(Context context ){
		this.context =context ;
		mPlay= new MediaPlayerUtils();
	}
	/**
	 * @param fileURL  网络地址(因为要保存到本地文件)
	 */
	public void play(String fileURL){
		final String saveToFile = FileUtils.getLocalFileName(context, fileURL);
		boolean isCheckSucess = new File(saveToFile).exists();
		// Because MediaPlayerUtils.play toggles, a second call with the same URL pauses the clip
		// and a third call resumes it.
		if(isCheckSucess){//存在就播放
			playLocal(saveToFile);
		}else{//下载文件
			try {
				downFile(fileURL);
			} catch (Exception e) {
				Lg.error(e);
			}
		}
	}
	private void playLocal(String localFile){
		try {
			mPlay.play(localFile);	
		} catch (Exception e) {
			Lg.error(e);
		}
	}
	public boolean isPlaying(){
		return mPlay.isPlaying();
	}
	public void pause(){
		mPlay.pause();
	}
	public void resume(){
		mPlay.resume();
	}
	public void stop(){
		mPlay.stop();
	}
	public void downFile(final String urlFile) throws Exception{
		final String saveToFile = FileUtils.getLocalFileName(context, urlFile);
		// The no-argument Handler binds to the looper of the thread that calls downFile, so that
		// thread needs a looper, and playLocal then runs on it.
		final Handler handler = new Handler(){//播放请求也在这里执行（已经回到UI线程了）
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					playLocal(saveToFile);
				}
			}
		};
		new Thread(){
			public void run() {
				try {
					FileDownloadUtils.doDownlad_noThread(urlFile, saveToFile, new FileDownloadUtils.ICallbackDownload() {
						
						public void sucess(String msg) {
							handler.sendMessage(handler.obtainMessage(0, msg));
						}
						
						// The failure and progress callbacks are empty, so a failed download plays
						// nothing.
						public void failed_noFindFile(String msg) {
						}
						
						public void failed(String msg) {
						}
						
						public void dowloading(String msg, int step) {
						}
						
						public void connecting(String msg) {
						}
					});
				} catch (Exception e) {
					Lg.error(e);
				}
			};
		}.start();
	}
}
