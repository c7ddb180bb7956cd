/*
 * Uploads one local image in an AsyncTask and reports the outcome through fields read by polling.
 * post starts the task; onPreExecute clears postEnd, and onPostExecute sets postEnd and postOK
 * once the upload returns. isPostEnd is true before any post and after each one finishes, and
 * fileUrl changes only when an upload returns a result.
 */
package com.torvero.qk_pin.utils;

import android.os.AsyncTask;

import com.upyun.api.ResultInfo;
import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;
import com.rennevan.applib.util.DateUtil;
import com.torvero.ichat.utils.Lg;

import java.io.File;
import java.util.Date;
import java.util.Random;

public class PostYunUtils {
	private boolean postEnd = true;
	private boolean postOK = false;
	private String fileUrl;
	private String filePath;
	
	public boolean isPostEnd() {
		return postEnd;
	}

	public boolean isPostOK() {
		return postOK;
	}
	
	public String getFileUrl() {
		return fileUrl;
	}
	
	public void post(String filePath){
		this.filePath = filePath;
		// A missing file starts no task and reports finished and failed at once.
		if(new File(filePath).exists()) new UploadTask().execute();
		else {
			postOK = false;
			postEnd = true;
		}
	}
	
	public class UploadTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			postEnd = false;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String string = null;
			try {
				// 随机延迟，错开多路同时上传
				Thread.sleep(new Random().nextInt(500));
				ResultInfo resInfo = uploadImg(filePath);
				if(resInfo != null) {
					string = resInfo.toString();
					fileUrl = resInfo.toString();
				} else Lg.error("upload failed:"+filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null) {
				File file = new File(filePath);
				result += "name=" + file.getName() + ";size=" + file.length() + ";";
			}
			Lg.info("___end:"+filePath);
			postEnd = true;
			// postOK is true only when uploadImg returned a non-null ResultInfo and no exception
			// was thrown.
			postOK = result == null ? false : true;
		}
	}
	
	/**
	 * 上传图片到又拍云
	 * @return 上传结果，出现UpYunException时返回null
	 */
	public ResultInfo uploadImg(String filePath){
		ResultInfo info = null;
		try {
			// The key is path-like: year, MMdd and HH directories from DateUtil, then the current
			// milliseconds with ".jpg"; the policy ties it to the "apps-images" bucket and
			// Uploader's expiration.
			String SAVE_KEY = getSaveKey();
			String policy = UpYunUtils.makePolicy(SAVE_KEY, Uploader.getExpiration(), "apps-images");
			
			String signature = UpYunUtils.signature(policy + "&" + "YOUR_UPYUN_FORM_API_SECRET");//空间表单密钥
			info = Uploader.upload(policy, signature, "apps-images", filePath);
		} catch (UpYunException e) {
		}
		return info;
	}
	
	/**
	 * 生成上传文件时，在又拍云服务器的存储路径以及文件名
	 * @return "/年/月日/时/毫秒.jpg"
	 */
	private String getSaveKey() {
		new Random();
		return File.separator+ 
				DateUtil.dateToString(new Date(), "yyyy"+File.separator+"MMdd"+File.separator+"HH") + 
				File.separator + 
				System.currentTimeMillis() +
				".jpg";
	}
}
