/*
 * Tracks files waiting for upload in yst_ImagesSendList and sends them to the upload servlet.
 * exec, run through loadData, records fullFileName when saveAndResend is set, sends the file, then
 * deletes the row on success or raises sendTimes when sending throws an IOException. Other
 * exception types skip the counter and reach loadData's failure callback. getNeedSendFile lists
 * rows still unsent with at most five failed tries, so a caller can set fullFileName from that
 * list and retry.
 */
package com.torvero.ichat.dao;

import android.content.Context;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.utils.DateUtils;
import com.torvero.ichat.utils.FileUploadUtils;
import com.torvero.ichat.utils.FileUploadUtils_files;
import com.torvero.ichat.utils.Lg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录待发送到服务器的文件,发送成功后删除,失败时累计发送次数以便重发
 *yst_ImagesSendList
 */
public class Yst_ImagesSendListDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "yst_ImagesSendList";
	public static final String FIELDS = "fileName, sendOK,sendTimes,modifyDate";

	/**
	 * This static field is read from ChatConst.m_UploadServlet when the class initialises, and
	 * both upload helpers post to it.
	 */
	public static String actionUrl = ChatConst.m_UploadServlet;
	public String fullFileName;

	/**
	 * When false, exec only sends the file and leaves the table untouched.
	 */
	public boolean saveAndResend = true;

	public Yst_ImagesSendListDao(Context context){
		super(context, TABLE_NAME, FIELDS);
	}
	
	@Override
	public void exec() throws Exception {
		if(isEmpty(fullFileName)){ 
			error("fileName/fullFileName is null");
		}else{
			try {
				if(saveAndResend){
					insert();
				}
				doSendImg();
				if(saveAndResend){
					updateSendOk();
				}
			} catch (IOException e) {
				error("______文件发送失败:" + fullFileName);
				error(e);
				if(saveAndResend){
					updateSendFailed();				
				}				
			}
		}		
	}

	private void updateSendFailed() throws Exception {
		// Counts failures per file; a row that reaches six falls outside getNeedSendFile's
		// sendTimes<=5 filter.
		String sql = "update "+TABLE_NAME + " set sendTimes=sendTimes+1 where fileName=?";
		execSQL(sql, new Object[]{ fullFileName });
	}

	private void updateSendOk() throws Exception {
		// A successful send deletes the row instead of setting sendOK, so the table holds only
		// pending files.
		String sql = "Delete from " + TABLE_NAME + " Where fileName=?";
		try {
			execSQL(sql, new Object[]{ fullFileName });
		} catch (Exception e) {
			error(e);
		}
	}

	public List<String> getNeedSendFile() {
		List<String> res = new ArrayList<>();
		
		List<HashMap<String, String>> list = findListSqlWhere("sendOK=0 and sendTimes<=5");
		for (HashMap<String, String> maps : list) {
			String fileName = db.getFieldValue(maps, "fileName");
			res.add(fileName);
		}
		return res;
	}

	public void insert() {
		// Duplicates are skipped so a retried file keeps its sendTimes; a new row starts with
		// sendOK and sendTimes at 0.
		if(!exists()){
			Object[] objs = new Object[]{
					fullFileName ,0,0,DateUtils.formatDateTime(DateUtils.now())
			};
			insert(objs );
		}
	}

	private boolean exists() {
		return existsWhere("fileName=?", new String[]{ fullFileName });
	}

	private void doSendImg() throws Exception {
		debug(fullFileName);
		// A missing file is only logged, so exec still treats it as sent and deletes its row.
		if(new File(fullFileName).exists()){
			String fileName = getShortName(fullFileName);
			sendFileToServer_to_java(fileName ,new File(fullFileName),null);
		}else{
			error("___________文件不存在,无法发送到服务器>>>"+fullFileName);
		}
	}

	/**
	 * 从文件全路径名,截取短文件名
	 *@param fullFileName
	 *@return
	 */
	private String getShortName(String fullFileName) {
		// Takes the text after the last slash, or else the last backslash; "/sdcard/a.jpg" gives
		// "a.jpg", and a name with neither is returned whole.
		int start = fullFileName.lastIndexOf("/");
		if(start == -1){
			start = fullFileName.lastIndexOf("\\");
			if(start == -1){
				return fullFileName;
			}
		}
		fullFileName = fullFileName.substring(start+1);
		return fullFileName;
	}

	/**
	 * 上传单个文件到服务器
	 */
	public static void sendFileToServer_post(String shortFileName ,File sdcardTempFile, FileUploadUtils.ICallbackUpload callback) throws Exception {
		Lg.debug(" >> sendImgToServer()");

		if (sdcardTempFile == null) {
			Lg.error("image not find:图片没找到!");
			return;
		}

		Lg.debug("  send file name:" + shortFileName);
		Lg.debug("  send file path:" + sdcardTempFile.getAbsolutePath());

		FileUploadUtils vUploadManager = new FileUploadUtils(callback);
		vUploadManager.uploadFile(actionUrl, sdcardTempFile);
	}
	

	/**
	 * 以表单参数加文件的方式上传文件到服务器
	 */
	public static void sendFileToServer_to_java(String shortFileName ,File sdcardTempFile, FileUploadUtils.ICallbackUpload callback) throws Exception {
		Lg.debug(" >> sendImgToServer()");

		if (sdcardTempFile == null) {
			Lg.error("image not find:图片没找到!");
			return;
		}

		Lg.debug("  send file name:" + shortFileName);
		Lg.debug("  send file path:" + sdcardTempFile.getAbsolutePath());
				
		Map<String, String> strParams = new HashMap<String, String>();
		// The file is sent under its short name along with the fixed form field tbName=regUser.
		strParams.put("tbName", "regUser");
		
		Map<String, File> files = new HashMap<String, File>();
		files.put(shortFileName, sdcardTempFile);
		
		FileUploadUtils_files vUploadManager = new FileUploadUtils_files(callback);
		vUploadManager.uploadFile(actionUrl, strParams, files);
	}
	

}
