/*
 * Adapts ImagePhotoUpload for the chat screen. selectImage and takePhoto choose a new timestamped
 * .jpg path under the local file directory and pass it to the uploader. The wrapped callback
 * formats the file's URL, or its local path when there is none, with IChatProtol.CHAT_PRO_IMAGE_0
 * before passing it on. The host Activity must forward onActivityResult here: request code 1 with
 * data carries a recorded file, and every other result goes to the uploader's ImagePhotoCommon.
 */
package com.torvero.ichat.ui.cs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.ScreenUtils;

import java.io.File;

/**
 * 聊天里面拍照和预览使用类
 */
@SuppressLint("NewApi")
public class ImagePhotoChat {

	Context context;

	public String mImageFileName = null;
	public File sdcardTempFile;
	ImagePhotoUpload chatPhoImg;

	/**
	 * This inner callback is the one ImagePhotoUpload sees; each event reaches the caller's
	 * callback only when that callback is non-null, and the before and after events carry a
	 * formatted chat message instead of a bare URL.
	 */
	public ImagePhotoChat(Activity context,ImagePhotoUpload.ICallbackChat callback) {
		this.context = context;
		chatPhoImg = new ImagePhotoUpload(context, new ImagePhotoUpload.ICallbackChat() {
			@Override
			public void onUploadProcess(String msg_id, String path, File file,int cnt) {
				if(callback!=null){
					callback.onUploadProcess(msg_id, path, file, cnt);
				}
			}

			@Override
			public void onAfterSend(String msg_id,String url_file,String path,File file,boolean res) {
				// url_file is null in onBeforeSend and on failed uploads, so the message then
				// refers to the local path; a successful upload supplies the server's value.
				String url = path;
				if(url_file!=null){
					url = url_file;
				}
				String msg = String.format(IChatProtol.CHAT_PRO_IMAGE_0, url);
				if(callback!=null){
					callback.onAfterSend(msg_id,msg,path, file,res);
				}
			}

			@Override
			public void onBeforeSend(String msg_id,String url_file,String path, File file) {
				String url = path;
				if(url_file!=null){
					url = url_file;
				}
				String msg = String.format(IChatProtol.CHAT_PRO_IMAGE_0, url);
				if(callback!=null){
					callback.onBeforeSend(msg_id,msg,path, file);
				}
			}
		});
	}

	public synchronized void selectImage() {
		debug("selectImage()>>>" + mImageFileName);
		initFilePath();
		// The screen height becomes the target image size, which doTakeImage copies into the
		// static ImagePhotoCommon.IMAGE_SIZE before the picker opens.
		chatPhoImg.mImageSize = ScreenUtils.getInstance((Activity)context).getHeight();
		chatPhoImg.doTakeImage(mImageFileName, sdcardTempFile);
	}

	public synchronized void takePhoto() {
		debug("takePhoto()>>>" + mImageFileName);
		initFilePath();
		chatPhoImg.mImageSize = ScreenUtils.getInstance((Activity)context).getHeight();
		chatPhoImg.doTakePhoto(mImageFileName, sdcardTempFile);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1 the recorded file's path comes in the "fileName" extra; only an
		// existing, non-empty file is uploaded, with the current time in milliseconds as its
		// message id.
		if (requestCode == 1 && data != null) {// 拍摄视频
			int times = data.getIntExtra("times", 0);
			String fileName = data.getStringExtra("fileName");
			File file = new File(fileName);
			if (file.exists() && file.length() > 0) {
				uploadFileToServer("" + System.currentTimeMillis(), file);
			}
		} else {
			// Other results go to the ImagePhotoCommon made by the most recent selectImage or
			// takePhoto call.
			chatPhoImg.phoTool.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void uploadFileToServer(String msg_id,File file) {
		chatPhoImg.uploadFileToServer(msg_id, file);
	}
	private void initFilePath() {
		// A millisecond timestamp gives each capture a distinct name unless two calls fall in the
		// same millisecond.
		mImageFileName = System.currentTimeMillis() + ".jpg";
		String path = ChatConst.getFileLocalPath(context);
		debug("  mImageFileName=" + path + mImageFileName);
		sdcardTempFile = new File(path, mImageFileName);
	}

	private void initFilePathVideo() {
		mImageFileName = System.currentTimeMillis() + ".mp4";
		String path = ChatConst.getFileLocalPath(context);
		debug("  mImageFileName=" + path + mImageFileName);
		sdcardTempFile = new File(path, mImageFileName);
	}


	protected void showMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	protected void debug(String msg) {
		Lg.debug(msg);
	}

	protected void error(Exception e) {
		Lg.error(e);
	}
}
