/*
 * Static uploads for images and videos that differ only in the save key taken from Uploader; both
 * sign a policy for the "apps-images" bucket and return the ResultInfo, or null when
 * UpYunException is thrown.
 */
package com.torvero.qk_pin.utils;

import com.upyun.api.ResultInfo;
import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

public class UpYunKeyUtils {
	
	/**
	 * 上传图片到又拍云
	 * @return 上传结果，出现UpYunException时返回null
	 */
	public static ResultInfo uploadImg(String filePath){
		ResultInfo info = null;
		try {
			String SAVE_KEY = Uploader.getSaveKey();
			String policy = UpYunUtils.makePolicy(SAVE_KEY, Uploader.getExpiration(), "apps-images");
			String signature = UpYunUtils.signature(policy + "&" + "YOUR_UPYUN_FORM_API_SECRET");//空间表单密钥
			info = Uploader.upload(policy, signature, "apps-images", filePath);
		} catch (UpYunException e) {
		}
		return info;
	}
	
	public static ResultInfo uploadVideo(String filePath) {
		ResultInfo info = null;
		try {
			// Video keys come from Uploader.getSaveKeyVideo, but the file still goes to the same
			// "apps-images" bucket as images.
			String SAVE_KEY = Uploader.getSaveKeyVideo();
			String policy = UpYunUtils.makePolicy(SAVE_KEY, Uploader.getExpiration(), "apps-images");
			String signature = UpYunUtils.signature(policy + "&" + "YOUR_UPYUN_FORM_API_SECRET");//空间表单密钥
			info = Uploader.upload(policy, signature, "apps-images", filePath);
		} catch (UpYunException e) {
		}
		return info;
	}
}
