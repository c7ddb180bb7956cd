/*
 * Shows a group's logo, name, description and two flags taken from intent extras, and saves each
 * change to the server as soon as it is made. The name and description are edited in child
 * activities started for result and posted when they return RESULT_OK. The logo comes from the
 * album or the camera; camera shots pass through a crop step first. UploadTask uploads the image,
 * and the upload result is posted as the logo. Every save goes through postData, and toggling
 * either checkbox posts at once.
 */
package com.torvero.qk_pin.activity.g;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.upyun.api.ResultInfo;
import com.rennevan.applib.image.ImageUtil;
import com.rennevan.applib.util.NetUtil;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.utils.MediaUtil;
import com.torvero.qk_pin.utils.UpYunKeyUtils;

import java.io.File;

public class GroupEdit_Activity extends BaseActivity {

	/**
	 * Request codes for the name and description editors, matched in onActivityResult; the crop
	 * step uses the literal 103.
	 */
	private static final int REQUEST_NAME = 1001;
	private static final int REQUEST_INFO = 1002;
	private LinearLayout ll_name;
	private LinearLayout ll_header;
	private LinearLayout ll_info;
	private TextView tv_name;
	private TextView tv_info;
	private ImageView iv_header;
	private CheckBox cb_is_audit;
	private CheckBox cb_vip;
	
	
	private String group_id = "";
	private String group_logo = "";
	private String group_name = "";
	private String group_info = "";
	private String is_audit = "";
	private String a_view_type = "";

	/**
	 * Temporary image path shared by the picker dialog, onActivityResult and UploadTask. It is
	 * passed back into createTempImage each time a picture source is chosen, and it is set to ""
	 * when the camera returns anything but RESULT_OK.
	 */
	private String temp_photo_filepath;
	private String fileinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_edit);
		iv_header = (ImageView) findViewById(R.id.iv_header);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_header = (LinearLayout) findViewById(R.id.ll_header);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_info = (TextView) findViewById(R.id.tv_info);
		cb_is_audit = (CheckBox) findViewById(R.id.cb_power);
		cb_vip = (CheckBox) findViewById(R.id.cb_vip);

		group_id = getIntent().getStringExtra("group_id");
		group_logo = getIntent().getStringExtra("group_logo");
		group_name = getIntent().getStringExtra("group_name");
		group_info = getIntent().getStringExtra("group_info");
		is_audit = getIntent().getStringExtra("is_audit");
		// Only the exact string "1" checks the audit box; null, empty or any other value leaves it
		// unchecked. Both boxes are set here, before their listeners are attached at the end of
		// onCreate, so this initial state posts nothing to the server.
		if(TextUtils.isEmpty(is_audit)){
			cb_is_audit.setChecked(false);
		}else{
			if("1".equals(is_audit)){
				cb_is_audit.setChecked(true);
			}else{
				cb_is_audit.setChecked(false);
			}
		}
		
		a_view_type = getIntent().getStringExtra("a_view_type");
		// The VIP box is shown only when the current user's is_vip is "1". For other users it
		// stays hidden but is still checked when a_view_type is neither empty nor "0". This
		// matters because postData reads the box's state and would otherwise send "0" with every
		// edit.
		if("1".equals(UserInfoData.getCurrentUser().getIs_vip())){
			cb_vip.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(a_view_type) ||"0".equals(a_view_type)){
				cb_vip.setChecked(false);
			}else{
				cb_vip.setChecked(true);
			}
		}else{
			cb_vip.setVisibility(View.GONE);
			cb_vip.setChecked(!TextUtils.isEmpty(a_view_type) && !"0".equals(a_view_type));
		}
		
		tv_name.setText(group_name);
		tv_info.setText(group_info);
		ImageLoader.getInstance().displayImage(group_logo, iv_header,
				ImageLoaderConfig.group);

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);

		

		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("修改群组");

		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);

		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);

		ll_header.setOnClickListener(listener);
		ll_name.setOnClickListener(listener);
		ll_info.setOnClickListener(listener);
		cb_is_audit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					is_audit = "1";
				}else{
					is_audit = "0";
				}
				// Posts only the audit change with all text fields empty; postData reads the flag
				// values from the checkboxes itself.
				postData(group_id,"","","",is_audit,"");
				
			}
		});
		
		cb_vip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					a_view_type = "1";
				}else{
					a_view_type = "0";
				}
				postData(group_id,"","","","",a_view_type);
				
			}
		});
	}

	/**
	 * Offers album, camera or cancel. Both picture choices first create the temp file path,
	 * reusing the previous one as input. The album call gets the same 1, 1, 100, 100 arguments
	 * that the camera path later passes to getCropImage under request 103.
	 */
	private void showImageDialog() {
		String dlgTitle = "提示";
		CharSequence[] items = { "从相册选择", "拍照", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle(dlgTitle)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							temp_photo_filepath = MediaUtil
									.createTempImage(temp_photo_filepath);
							MediaUtil.takeAlbum(GroupEdit_Activity.this,
									new File(temp_photo_filepath), 1, 1, 100,
									100);
						} else if (item == 1) {
							temp_photo_filepath = MediaUtil
									.createTempImage(temp_photo_filepath);
							MediaUtil.takePhoto(GroupEdit_Activity.this,
									temp_photo_filepath);
						} else if (item == 2) {
							dialog.cancel();
						}
					}
				}).create();
		dlg.show();
	}

	
	/*
	 * 处理事件方法
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One Intent is built for every click but used only by the name and description cases.
			// Each of them sends the text currently displayed, so the editor opens prefilled.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.ll_header:

				showImageDialog();
				break;
			case R.id.ll_name:
				intent.setClass(GroupEdit_Activity.this,
						GroupEditForNameActivity.class);
				intent.putExtra("group_name", tv_name.getText().toString().trim());
				startActivityForResult(intent, REQUEST_NAME);
				break;
			case R.id.ll_info:
				intent.setClass(GroupEdit_Activity.this, GroupEditForInfoActivity.class);
				intent.putExtra("group_info", tv_info.getText().toString().trim());
				startActivityForResult(intent, REQUEST_INFO);

				break;

			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a successful camera result, the shot goes to a crop activity under request code 103,
		// but only if the temp file exists. On any other result the temp path is reset.
		if (requestCode == MediaUtil.REQUEST_CAMERA) {// 拍照返回
			if (resultCode == Activity.RESULT_OK) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);

				if (filePhoto != null) {
					Intent intent = MediaUtil.getCropImage(filePhoto, 1, 1, 100,
							100);
					startActivityForResult(intent, 103);
				}
			} else {
				temp_photo_filepath = "";
			}

		} else if (requestCode == 103
				&& resultCode == Activity.RESULT_OK) {// 裁剪图片
			if (data != null) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					uploadImage();

					iv_header
							.setImageBitmap(com.torvero.qk_pin.utils.ImageUtil
									.getRoundedCornerBitmap(ImageUtil
											.getLocalImage(temp_photo_filepath,
													false)));
				} else {
					showMessageByRoundToast(getString(R.string.error_create_photo));
				}
			}
		} else if (requestCode == MediaUtil.REQUEST_ALBUM
				&& resultCode == Activity.RESULT_OK) {// 裁剪图片
			if (data != null) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					Log.e("filePhoto",
							temp_photo_filepath + ">>>>>>." + filePhoto.length());
					uploadImage();
					iv_header
							.setImageBitmap(com.torvero.qk_pin.utils.ImageUtil
									.getRoundedCornerBitmap(ImageUtil
											.getLocalImage(temp_photo_filepath,
													false)));
				} else {
					showMessageByRoundToast(getString(R.string.error_create_photo));
				}
			}
		} else if (requestCode == REQUEST_NAME
				&& resultCode == Activity.RESULT_OK) {
			// The returned name is shown and posted right away, with the other text fields sent
			// empty.
			if (data != null) {
				
				group_name = data.getStringExtra("group_name");
				tv_name.setText(group_name);
				postData(group_id,group_name,"","","","");
			}

		} else if (requestCode == REQUEST_INFO && resultCode == Activity.RESULT_OK) {
				if (data != null) {
					
					group_info = data.getStringExtra("group_info");
					tv_info.setText(group_info);
					
					postData(group_id,"","",group_info,"","");
				}

		}
	}

	/**
	 * Uploads each picked image while the network is available.
	 */
	private void uploadImage() {
		// Starts one UploadTask for the current temp_photo_filepath; without a network connection
		// it only shows a toast.
		if (!NetUtil.isAvailable(this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
		} else {
			UploadTask task = new UploadTask();
			task.execute();
		}
	}

	/**
	 * 提交群组信息修改
	 */
	private void postData(String group_id, String group_name,String group_logo,String group_info,String is_audit,String a_view_type) {
		// The audit and VIP flags sent are the current checkbox states, "1" when checked and "0"
		// otherwise; the is_audit and a_view_type parameters are not read. Callers pass empty
		// strings for the text fields they are not changing.
		String auditFlag = cb_is_audit.isChecked()?"1":"0";
		String vipFlag =   cb_vip.isChecked()?"1":"0";
		serverDao.doEditGroup(group_id,group_name,group_logo, group_info, auditFlag, vipFlag,
				new RequestCallBack<String>() {

					@Override
					public void start() {
						showDialogByProgressDialog("");
					}

					@Override
					public void finish(NetResponse<String> result) {
						cancelByProgressDialog();
						// The progress dialog opened in start() is closed on every response. The
						// server's desc is toasted only when success is true; nothing else is
						// shown otherwise.
						if (result.netMsg.success) {
							showMessageByRoundToast(result.desc);
						}

					}
				});

	}

	private void clearData() {
		group_info = "";
		group_name = "";
		group_logo = "";


	}

	/**
	 * 上传群头像
	 */
	public class UploadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			showDialogByProgressDialog("");
		}

		@Override
		protected String doInBackground(Void... params) {
			String resultText = null;

			try {
				ResultInfo upload = UpYunKeyUtils
						.uploadImg(temp_photo_filepath);
				if (upload != null) {
					resultText = upload.toString();
				}
			} catch (Exception e) {
			}

			return resultText;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				File file = new File(temp_photo_filepath);
				// Builds the logo value by appending the file's name and size to the upload result
				// text. For example, result "R" with file "a.jpg" of 2048 bytes gives
				// "Rname=a.jpg;size=2048;". That string is stored in fileinfo and group_logo and
				// then posted. The dialog opened in onPreExecute is closed in both branches.
				String info = result + "name=" + file.getName() + ";size="
						+ file.length() + ";";
				fileinfo = info;
				group_logo = fileinfo;
				postData( group_id,  "",  group_logo,"","","");
			} else {
				showMessageByRoundToast(getString(R.string.error_upload));
			}
			cancelByProgressDialog();
		}
	}
}
