/*
 * Captures or picks an image or video through ImagePhotoCommon, then uploads the file and reports
 * progress and outcome through ICallbackChat. Each capture method builds a new phoTool whose exec
 * callback calls onBeforeSend with a timestamp message id and then starts doSendImageWithThread.
 * When ChatApi has a file-post listener, the upload runs on a background thread. Otherwise
 * AsyncHttpClient posts the file to ChatConst.m_UploadServlet, and getFileName reads the JSON
 * reply. The thread-based paths post results to a Handler built on the calling thread's Looper, so
 * their callbacks run on the thread that started them.
 */
package com.torvero.ichat.ui.cs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.asyncHttp.AsyncHttpClient;
import com.torvero.ichat.asyncHttp.AsyncHttpResponseHandler;
import com.torvero.ichat.asyncHttp.RequestParams;
import com.torvero.ichat.dao.Yst_ImagesSendListDao;
import com.torvero.ichat.utils.ApkUtils;
import com.torvero.ichat.utils.FileUploadUtils;
import com.torvero.ichat.utils.FileUtils;
import com.torvero.ichat.utils.ImagePhotoCommon;
import com.torvero.ichat.utils.Lg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照，浏览图片，选择图片，分两步的上传和返回更新消息。
 */
@SuppressLint("HandlerLeak")
public class ImagePhotoUpload {
	Activity context;
	Activity self;

	/**
	 * Both fields are read when a capture starts, so set them before calling doTakeImage or
	 * doTakePhoto, as ImagePhotoChat does with the screen height.
	 */
	public boolean mUseCrop = false;
	public int mImageSize = 720;

	ImagePhotoCommon phoTool;
	ICallbackChat callback;

	public interface ICallbackChat {
		public void onUploadProcess(String msg_id,String path, File file,int cnt);
		public void onBeforeSend(String msg_id,String url_file,String path, File file);
		public void onAfterSend(String msg_id,String url_file,String path,File file,boolean res);
	}

	public ImagePhotoUpload(Activity context,ICallbackChat callback) {
		this.context = context;
		this.self = context;
		this.callback =callback;
	}

	public void doTakeImage(String mImageFileName,File sdcardTempFile) {
		// IMAGE_SIZE is static, so this value applies to every ImagePhotoCommon in the process.
		ImagePhotoCommon.IMAGE_SIZE =mImageSize;
		phoTool = new ImagePhotoCommon(self, null, new ImagePhotoCommon.PhoImgCallback() {
			@Override
			public void exec(String mImagePath_full,String mImageFile) {
				info(mImageFile);
				File imageFile = new File(mImagePath_full);
				// An empty result file sends nothing and only turns cropping on for phoTool.
				if(imageFile.length() == 0){
					phoTool.setUseCrop(true);
				}else{
					phoTool.setUseCrop(mUseCrop);
					// The message id is the current time in milliseconds; onBeforeSend gets a null
					// url because nothing has been uploaded yet.
					String msg_id =""+System.currentTimeMillis();
					callback.onBeforeSend(msg_id,null,mImageFile, imageFile);
					doSendImageWithThread(msg_id,mImageFile, imageFile,mImageFile,0);
				}
			}
		});
		phoTool.setUseCrop(mUseCrop);
		phoTool.getImages(mImageFileName,sdcardTempFile);
	}

	public void doTakePhoto(String mImageFileName,File sdcardTempFile) {
		ImagePhotoCommon.IMAGE_SIZE =mImageSize;
		phoTool = new ImagePhotoCommon(self, null, new ImagePhotoCommon.PhoImgCallback() {
			@Override
			public void exec(String mImagePath_full,String mImageFile) {
				info(mImageFile);
				File imageFile = new File(mImagePath_full);
				if(imageFile.length() == 0){
					phoTool.setUseCrop(true);
				}else{
					phoTool.setUseCrop(mUseCrop);
					String msg_id =""+System.currentTimeMillis();
					callback.onBeforeSend(msg_id,null,mImageFile, imageFile);
					doSendImageWithThread(msg_id,mImageFile, imageFile,mImageFile,0);
				}
			}
		});
		phoTool.setUseCrop(mUseCrop);
		phoTool.getPhoto(mImageFileName,sdcardTempFile);
	}

	public void doTakeVideo(String mImageFileName,File sdcardTempFile) {
		// 拍摄视频
		phoTool = new ImagePhotoCommon(self, null, new ImagePhotoCommon.PhoImgCallback() {
			@Override
			public void exec(String mImagePath_full,String mImageFile) {
				info(mImageFile);
				String msg_id =""+System.currentTimeMillis();
				File imageFile = new File(mImagePath_full);
				callback.onBeforeSend(msg_id,null,mImageFile, imageFile);
				// Videos skip the empty-file check here, but doSendImageWithThread still turns an
				// empty file into a failure callback.
				doSendImageWithThread(msg_id,mImageFile, imageFile,mImageFile,1);
			}
		});
		phoTool.getVideo(mImageFileName,sdcardTempFile);
	}

	public void uploadFileToServer(String msg_id,File file) {
		// The short name is both the path given to callbacks and the upload's fileName query
		// value.
		String mImageFile = FileUtils.getShortName(file.getAbsolutePath());
		if (file.exists() && file.length() > 0) {
			if(callback!=null){
				callback.onBeforeSend(msg_id,null, mImageFile,file);
			}
			doSendImageWithThread(msg_id,mImageFile, file, mImageFile,1);
		}
	}

	protected void doSendImageWithThread(final String msg_id,final String imageFile,final File file,final String msg,final int file_type) {
		// Missing or empty files never reach the network; onAfterSend is called at once with res
		// false.
		if (file.exists() && file.length() > 0) {
			if(ChatApi.getInstance(context).getListener_FilePost()!=null){
				ChatApi.getInstance(context).getListener_FilePost().onPreExecute();
				// Created on the calling thread so the callbacks run there rather than on the
				// upload thread; both branches call onEndExecute to pair with onPreExecute.
				final Handler handler =new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(msg.what==0){
							//成功 
							ChatApi.getInstance(context).getListener_FilePost().onEndExecute(msg.obj+"");
							callback.onAfterSend(msg_id,msg.obj+"",imageFile, file, true);
						}else{
							ChatApi.getInstance(context).getListener_FilePost().onEndExecute(msg.obj+"");
							callback.onAfterSend(msg_id,null,imageFile, file, false);
						}
					}
				};
				new Thread(){
					public void run() {
						try {
							String res = ChatApi.getInstance(context).getListener_FilePost().postImage(file);
							// A null or empty reply from postImage counts as failure; on success
							// the reply string itself becomes url_file.
							if(res!=null&&res.length()>0){
								handler.sendMessage(handler.obtainMessage(0, res)) ;
							}else{
								handler.sendMessage(handler.obtainMessage(1, "post file error!")) ;
							}
						} catch (Exception e) {
							Lg.error(e);
							handler.sendMessage(handler.obtainMessage(1,e.toString())) ;
						}
					};
				}.start();
			}else{
				postWithAsync(msg_id,imageFile,file, msg, file_type);
			}
			
		} else {
			error("文件不存在:" + imageFile);
			callback.onAfterSend(msg_id,null,imageFile, file, false);
		}
	}

	private void postWithAsync(final String msg_id,final String imageFile,final File file,String msg,int file_type) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("file", file);
		} catch (FileNotFoundException e1) {
			// If the file cannot be added to the request, failure is reported and no request is
			// sent.
			callback.onAfterSend(msg_id,null,imageFile, file, false);
			return;
		}
		// The short name is URL-encoded in UTF-8, e.g. "a b.jpg" becomes "a+b.jpg".
		client.post(ChatConst.m_UploadServlet + "?fileName="+ encodeParam(imageFile), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
				String res = "";
				if (responseBody != null) {
					res = new String(responseBody);
				}
				debug(res);
				// Even on HTTP success, url_file is null for an empty body and is the local name
				// when the reply's succeed is not "1".
				callback.onAfterSend(msg_id,getFileName(res,imageFile),imageFile, file, true);
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) {
				error(imageFile + "上传失败!");
				error.printStackTrace();
				String res = "";
				if (responseBody != null) {
					res = new String(responseBody);
				}
				debug(res);
				// The failure body is still parsed, so a server error_desc gets logged.
				callback.onAfterSend(msg_id,getFileName(res,imageFile), imageFile,file, false);
			}
			
			@Override
			public void onProgress(int bytesWritten,int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// The ratio is taken in floating point before scaling, so 512 of 2048 bytes gives
				// 25 rather than 0.
				int count =(int)((bytesWritten * 1.0 / totalSize)*100);
			    Log.d("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
			    callback.onUploadProcess(msg_id, imageFile, file, count);
			}
			
			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				error(retryNo+"-------返回重试次数---------");
			}
		});
	}

	/**
	 * Returns null for an empty reply, the "data" value when status.succeed is "1", and defImg
	 * otherwise, including when the JSON cannot be parsed.
	 */
	protected String getFileName(String res,String defImg) {
		if(res==null||res.length()==0){
			return null;
		}
		try {
			JSONObject json =new JSONObject(res);
			String status =json.optString("status");
			// status is read as a string and parsed again, so it works whether the server sends a
			// nested object or a JSON-encoded string; a missing status gives "", which throws and
			// falls back to defImg.
			JSONObject json_status =new JSONObject(status);
			String succeed =json_status.optString("succeed");
			if("1".equals(succeed)){
				defImg =getData(json);
			}else{
				String error_desc =json_status.optString("error_desc");
				error(error_desc);
			}
		} catch (JSONException e) {
			error(e);
		}
		return defImg;
	}

	private String getData(JSONObject json) {
		return json.optString("data");
	}

	private static String encodeParam(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Another upload route through Yst_ImagesSendListDao: an outer thread starts an inner thread
	 * that sends the file. Progress (what 2), success (0) and failure (1) go to a Handler on the
	 * calling thread. onAfterSend gets null for url_file even on success.
	 */
	protected void doSendImageWithThread_to_java(final String msg_id,final String imageFile,final File imageFileObj,final String msg) {
		final Handler handler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0){
					//成功 
					callback.onAfterSend(msg_id,null,imageFile,imageFileObj, true);
					debug("-------------image send to server ok ----------");
				}else if(msg.what==2){
					// The percent arrives boxed in msg.obj and is parsed back from its string
					// form.
					callback.onUploadProcess(msg_id, imageFile, imageFileObj,Integer.valueOf(msg.obj+""));
				}else{
					//失败
					callback.onAfterSend(msg_id,null,imageFile,imageFileObj, false);
					debug("-------------image send to server failed ----------");
				}
			}
		};
		new Thread(){
			public void run() {
				try {
					if(imageFile!=null&&imageFileObj!=null){
						new Thread(){
							@Override
							public void run() {
								try {
									FileUploadUtils.ICallbackUpload callback =new FileUploadUtils.ICallbackUpload() {
										
										@Override
										public void uploading(long fileSize,long readCount,int percent) {
											try {
												// Each progress report waits 100 ms on the uploading
												// thread before posting.
												Thread.sleep(100);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											handler.sendMessage(handler.obtainMessage(2, percent)) ;
										}
										@Override
										public void sucess(String images) {
											handler.sendMessage(handler.obtainMessage(0, images)) ;
										}
										@Override
										public void connecting(String url) {}
										@Override
										public void failed(String error) {
											handler.sendMessage(handler.obtainMessage(1, error)) ;
										}
									};
									Yst_ImagesSendListDao.sendFileToServer_to_java(imageFile,imageFileObj,callback);
								} catch (Exception e) {
									Lg.error(e);
									handler.sendMessage(handler.obtainMessage(1,e.toString())) ;
								}
							}
						}.start();
					}else{
						handler.sendMessage(handler.obtainMessage(1, "filename is null")) ;
					}
				} catch (Exception e) {
					Lg.error(e);
					handler.sendMessage(handler.obtainMessage(1,e.toString())) ;
				}
			};
		}.start();
	}
	
	private String getAppName() {
		return ApkUtils.getPackageName(context);
	}

	protected void debug(String msg) {
		Lg.debug(msg);
	}
	
	protected void info(String msg) {
		Lg.info(msg);
	}

	protected void error(String msg) {
		Lg.error(msg);
	}
	
	protected void error(Exception e) {
		Lg.error(e);
	}

}
