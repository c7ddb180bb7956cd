/*
 * Collects two photos for personal verification, uploads each one to UpYun as soon as it is
 * picked, and submits the two upload records together through serverDao.doAuth. Tapping iv_card or
 * iv_hand sets flag to 1 or 2, and flag decides which preview and which of fileinfo and fileinfo2
 * later results land in. Photos come from the album, or from the camera followed by a crop step;
 * either result calls uploadImage, whose UploadTask runs the upload off the main thread and stores
 * the record. The top bar's right text submits whatever the two fields hold at that moment.
 */
package com.torvero.qk_pin.activity.f;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.upyun.api.ResultInfo;
import com.rennevan.applib.image.ImageUtil;
import com.rennevan.applib.util.NetUtil;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.utils.MediaUtil;
import com.torvero.qk_pin.utils.UpYunKeyUtils;

import java.io.File;

public class F2_Activity extends BaseActivity {
	/** 文件信息 */
	private String fileinfo;
	private String fileinfo2;
	/** 上传图片文件路径 */
	private String temp_photo_filepath;
	/**
	 * iv_card and iv_hand are the tap targets; iv_id_card and iv_hand_card show the chosen photos
	 * for slots 1 and 2.
	 */
	private ImageView iv_card,iv_hand,iv_id_card,iv_hand_card;
	
	private ServerDao serverDao;
	/**
	 * Slot being filled: 1 for iv_card, 2 for iv_hand. It is read again when the crop or album
	 * result arrives and when an upload finishes.
	 */
	private int flag=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f2);
		iv_card = (ImageView) findViewById(R.id.iv_card);
		iv_hand = (ImageView) findViewById(R.id.iv_hand);
		iv_id_card = (ImageView) findViewById(R.id.iv_id_card);
		iv_hand_card = (ImageView) findViewById(R.id.iv_hand_card);
		iv_card.setOnClickListener(listener);
		iv_hand.setOnClickListener(listener);
		
		serverDao = new ServerDaoImpl(this);

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("个人认证");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("申请认证");
		tv_right.setOnClickListener(listener);

	}

	private void doPost() {
		// On success the screen closes with RESULT_OK; on failure it stays open and both records
		// are kept for another try.
		serverDao.doAuth(fileinfo,fileinfo2, new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}
			@SuppressWarnings("unchecked")
			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success) {
					showMessageByRoundToast("上传成功,等待审核");
					setResult(RESULT_OK);
					F2_Activity.this.finish();
				} else {
					showMessageByRoundToast(getString(R.string.error_upload));
				}
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				doPost();
				break;
			case R.id.iv_card:
				flag = 1;
				showImageDialog();
				break;
			case R.id.iv_hand:
				flag = 2;
				showImageDialog();
				break;
			default:
				break;
			}
		}
	};

	/** 图片上传类型对话框 */
	private void showImageDialog() {
		CharSequence[] items = {"从相册选择", "拍照", "取消" };
		// Both the album pick and the camera write to temp_photo_filepath, which the result
		// handling and the upload later read to find the image.
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("提示").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					temp_photo_filepath = MediaUtil.createTempImage(temp_photo_filepath);
					MediaUtil.takeAlbum(F2_Activity.this, new File(temp_photo_filepath), 1, 1, 100, 100);
				} else if (item == 1) {
					temp_photo_filepath = MediaUtil.createTempImage(temp_photo_filepath);
					MediaUtil.takePhoto(F2_Activity.this, temp_photo_filepath);
				} else if (item == 2) {
					dialog.cancel();
				}
			}
		}).create();
		dlg.show();
	}

	/** 上传图片 */
	private void uploadImage() {
		// A slot uploads only while its info is empty. A later pick for that slot clears its
		// info first, so the new photo is uploaded.
		if(flag==1){
			fileinfo = null;
		}else if(flag==2){
			fileinfo2 = null;
		}
		if(NetUtil.isAvailable(this)){
			if(flag==1){
				if (TextUtils.isEmpty(fileinfo)) {
					new UploadTask().execute();
				}
			}else if(flag==2){
				if (TextUtils.isEmpty(fileinfo2)) {
					new UploadTask().execute();
				}
			}
		}else{
			showMessageByRoundToast(getString(R.string.error_unnet));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101: camera, 103: crop, 102: album
		if (requestCode == MediaUtil.REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				final File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					startActivityForResult(MediaUtil.getCropImage(filePhoto, 1, 1, 100, 100), 103);
				}
			} else {
				temp_photo_filepath = "";
			}
		} else if (requestCode == 103) {
			if (resultCode == RESULT_OK && data != null) {
				final File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					// The upload starts before the preview is set; the task reads flag and
					// temp_photo_filepath when it finishes, so both must stay unchanged until
					// then.
					uploadImage();
					if(flag==1){
						iv_id_card.setImageBitmap(ImageUtil.getLocalImage(temp_photo_filepath, false));
					}else if(flag==2){
						iv_hand_card.setImageBitmap(ImageUtil.getLocalImage(temp_photo_filepath, false));
					}
				} else {
					showMessageByRoundToast(getString(R.string.error_create_photo));
				}
			}
		} else if (requestCode == MediaUtil.REQUEST_ALBUM) {
			// Album results are uploaded directly, with no separate crop request here.
			if (resultCode == RESULT_OK && data != null) {
				final File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					uploadImage();
					if(flag==1){
						iv_id_card.setImageBitmap(ImageUtil.getLocalImage(temp_photo_filepath, false));
					}else if(flag==2){
						iv_hand_card.setImageBitmap(ImageUtil.getLocalImage(temp_photo_filepath, false));
					}
				} else {
					showMessageByRoundToast(getString(R.string.error_create_photo));
				}
			}
		}
	}

	/**
	 * Shows the progress dialog on the main thread, uploads in the background, then stores the
	 * record back on the main thread and closes the dialog.
	 */
	public class UploadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			showDialogByProgressDialog("");
		}
		@Override
		protected String doInBackground(Void... params) {
			// Stays null when the upload throws or returns nothing, and onPostExecute reports that
			// as a failed upload.
			String string = null;
			try {
				ResultInfo result = UpYunKeyUtils.uploadImg(temp_photo_filepath);
				if (result != null) {
					string = result.toString();
				}
			} catch (Exception e) {
			}
			return string;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				File file = new File(temp_photo_filepath);
				// Example: a 2048-byte file a.jpg gives the result text followed by
				// name=a.jpg;size=2048;.
				String fileInfo = result + "name=" + file.getName() + ";size=" + file.length() + ";";
				// The slot is chosen by the value flag holds when the upload completes.
				if(flag==1){
					fileinfo = fileInfo ;
				}else if(flag==2){
					fileinfo2 = fileInfo ;
				}
			} else {
				showMessageByRoundToast(getString(R.string.error_upload));
			}
			cancelByProgressDialog();
		}
	}
}
