/*
 * Collects a user's basic profile (photo, nickname, birthday and gender) and submits it through
 * UserInfoData.postBasicInfo. The photo comes from the album or the camera, with camera shots
 * first passed through a crop step. The chosen file is uploaded in an AsyncTask, and the returned
 * text becomes fileinfo, the photo value that is later posted. Birthday comes back from
 * A16_Activity as a result, and gender from a list dialog that sets the sex code. On success the
 * returned icon and the nickname are saved to preferences, and SupplyActivity is opened.
 */
package com.torvero.qk_pin.activity.a;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.upyun.api.ResultInfo;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.http.Result;
import com.rennevan.applib.http.UIHandler;
import com.rennevan.applib.image.ImageUtil;
import com.rennevan.applib.util.NetUtil;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.utils.MediaUtil;
import com.torvero.qk_pin.utils.UpYunKeyUtils;

import java.io.File;

import org.json.JSONObject;

public class A09_Activity extends BaseActivity {

	/**
	 * Path of the local image file for the current pick; it is handed to MediaUtil.createTempImage
	 * each time, read after the picker or camera returns, and uploaded from there.
	 */
	private String temp_photo_filepath;

	private ImageView iv_header;

	private TextView tv_birthday;

	private TextView tv_gender;

	private DatePickerDialog datePickerDialog;
	private EditText et_nickname;
	/**
	 * Gender code sent to the server: "1" for 男, "2" for 女, and empty until a choice is made.
	 */
	private String sex="";

	private String uid="";

	private String icon="";

	private String userName;

	/**
	 * Read from the "flag" preference in onCreate; when it equals "2", a finished upload leaves
	 * fileinfo at the icon passed in.
	 */
	private String flag = "";

	/**
	 * Photo value posted with the profile: first the incoming icon, then the upload result plus
	 * file name and size; postBasicInfo refuses to submit while it is empty.
	 */
	private String fileinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datum);
		MainApp.addActivity(this);

		iv_header = (ImageView) findViewById(R.id.iv_header);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		et_nickname = (EditText)findViewById(R.id.et_nick);
		// uid is passed through to postBasicInfo and then to SupplyActivity.
		uid= getIntent().getStringExtra("uid");

		icon = getIntent().getStringExtra("icon");
		userName = getIntent().getStringExtra("nickname");
		flag = MainApp.getPref("flag","");
		if(!"".equals(icon)||icon!=null){
			ImageLoader.getInstance().displayImage(icon, iv_header,ImageLoaderConfig.options);
			// Seeding fileinfo with the existing icon lets the profile be submitted without
			// picking a new photo.
			fileinfo = icon;
		}
		if(!"".equals(userName)||userName!=null){
			et_nickname.setText(userName);
		}
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.datum_title));
		il_topbar.findViewById(R.id.btn_left).setVisibility(View.GONE);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("下一步");
		// The right-hand top-bar text, 下一步, is the submit action and routes to postBasicInfo.
		tv_right.setOnClickListener(listener);

		iv_header.setOnClickListener(listener);
		tv_birthday.setOnClickListener(listener);
		tv_gender.setOnClickListener(listener);
	}

	/**
	 * Single click handler shared by the header image, birthday, gender and top-bar views,
	 * dispatching on view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.iv_header:
				showImageDialog();
				break;
			case R.id.tv_birthday:
				showDateDialog();
				break;
			case R.id.tv_gender:
				selectGender();
				break;
			case R.id.tv_right:
				postBasicInfo();
				break;
			}
		}
	};

	private void showDateDialog() {
		// Request code 1001 is matched in onActivityResult, which reads the "birthday" extra into
		// tv_birthday.
		Intent intent = new Intent(A09_Activity.this,A16_Activity.class);
		startActivityForResult(intent, 1001);
	}

	private void selectGender() {
		new AlertDialog.Builder(this)
				.setTitle("请选择性别")
				.setItems(new String[] { "男", "女","取消" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 1 sets female ("2"), index 0 male ("1"); the third entry,
								// 取消, leaves the gender as it was.
								if(which==2)
									return;
								sex="1";
								String dataStr = "男";
								if(which==1)
								{
									sex="2";
									dataStr = "女";
								}
								tv_gender.setText(dataStr);
							}
						}).show();

	}

	private void showImageDialog() {
		final CharSequence[] items = { "从相册选择", "拍照", "取消"};
		AlertDialog dlg = new AlertDialog.Builder(A09_Activity.this)
				.setTitle("提示").setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// Item 0 is the album and item 1 the camera; both write into the temp
							// file whose path is kept for onActivityResult.
							temp_photo_filepath = MediaUtil.createTempImage(temp_photo_filepath);
							MediaUtil.takeAlbum(A09_Activity.this, new File(temp_photo_filepath), 1, 1, 100, 100);
						} else if (item == 1) {
							temp_photo_filepath = MediaUtil
									.createTempImage(temp_photo_filepath);
							MediaUtil.takePhoto(A09_Activity.this, temp_photo_filepath);
						} else if (item == 2) {
							dialog.cancel();
						}
					}
				}).create();
		dlg.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the birthday picker; REQUEST_CAMERA starts a crop under 103; 103 and
		// REQUEST_ALBUM both upload the file and show it rounded in the header.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				String birthday = data.getStringExtra("birthday");
				tv_birthday.setText(birthday);
			}
		} else if (requestCode == MediaUtil.REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The crop intent is built only if the camera actually wrote the temp file.
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					Intent intent = MediaUtil.getCropImage(filePhoto, 1, 1, 100, 100);
					startActivityForResult(intent,103);
				}
			} else {
				// A cancelled camera shot clears the path, so the next pick starts from an empty
				// value.
				temp_photo_filepath = "";
			}
		} else if (requestCode == 103) {
			if (resultCode == RESULT_OK && data != null) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
				
					// The upload runs asynchronously, so fileinfo changes only after UploadTask
					// finishes, while the header preview updates at once.
					uploadImage();
					iv_header.setImageBitmap(com.torvero.qk_pin.utils.ImageUtil.getRoundedCornerBitmap(com.rennevan.applib.image.ImageUtil.getLocalImage(temp_photo_filepath,false)));
						
				} else {
					showMessageByRoundToast(getString(R.string.error_create_photo));
				}
			}
		} else if(requestCode == MediaUtil.REQUEST_ALBUM){
			if (resultCode == RESULT_OK && data != null){
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
			 	    Log.e("filePhoto",temp_photo_filepath+">>>>>>."+filePhoto.length());
						uploadImage();
						iv_header.setImageBitmap(com.torvero.qk_pin.utils.ImageUtil.getRoundedCornerBitmap(com.rennevan.applib.image.ImageUtil.getLocalImage(temp_photo_filepath,false)));
						
				} else {
					showMessageByRoundToast(getString(R.string.error_create_photo));
				}
			}
		}
	}
	private void uploadImage(){
		// With no network the upload is skipped and fileinfo keeps its previous value.
		if (!NetUtil.isAvailable(this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
		} else {
			new UploadTask().execute();
		}
	
	}
	/**
	 * Uploads the file at temp_photo_filepath off the main thread and, on success, stores the
	 * outcome in fileinfo. A progress dialog stays open for the whole task.
	 */
	public  class UploadTask extends AsyncTask<Void, Void, String>{
		protected void onPreExecute() {
			showDialogByProgressDialog("");
		}
		@Override
		protected String doInBackground(Void... params) {
			ResultInfo info = null;
			try {
				info = UpYunKeyUtils.uploadImg(temp_photo_filepath);

			} catch (Exception e) {

			}
			// Any exception during upload leaves info null, so null is returned and onPostExecute
			// shows the upload error.
			return info != null ? info.toString() : null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(result)){
				File file = new File(temp_photo_filepath);
				// For example, a file named a.jpg of 2048 bytes appends "name=a.jpg;size=2048;" to
				// the result text.
				String newImagPath = result+"name=" + file.getName() +";size="+ file.length() +";";
				if("2".equals(flag)){
					fileinfo=icon;
				}else {
					fileinfo=newImagPath;
				}
			}else{
				showMessageByRoundToast(getString(R.string.error_upload));
			}
			cancelByProgressDialog();
		}

	}

	/**
	 * Checks run in a fixed order and only the first failure is shown: network, photo, nickname
	 * present, nickname at most 15 characters, birthday, gender.
	 */
	private void postBasicInfo() {
		if(!NetUtil.isAvailable(this)){
			showMessageByRoundToast(getString(R.string.error_unnet));
		}else if(TextUtils.isEmpty(fileinfo)){
			showMessageByRoundToast(getString(R.string.public_addproduct_fileinfo_photo_empty));
		}else if(et_nickname.getText().length() == 0){
			showMessageByRoundToast("请输入昵称");
		}else if(et_nickname.getText().length() > 15){
			showMessageByRoundToast("昵称不能超过15个字");
		}else if(tv_birthday.getText().length()== 0){
			showMessageByRoundToast("请选择生日");
		}else if (tv_gender.getText().length()== 0){
			showMessageByRoundToast("请选择性别");
		}else {
			// Birthday is sent as the text shown in tv_birthday, and the nickname is sent without
			// trimming.
			UserInfoData.postBasicInfo(uid,fileinfo,et_nickname.getText().toString(), tv_birthday.getText().toString(), sex, new UIHandler<String>() {
				@Override
				public void onStart() {
					showDialogByProgressDialog("");
				}

				@Override
				public void onFinish() {
					cancelByProgressDialog();

				}

				@Override
				public void onError(int statusCode, String content) {
					cancelByProgressDialog();
					showMessageByRoundToast(getString(R.string.error_net));
				}

				@Override
				public void onJsonError(String content) {
				}

				@Override
				public void onSuccess(Result<String> rs, String content) {
					Log.e("A09","content:"+content);
					try {
						// The response is expected to hold an "info" object; if parsing or a
						// lookup throws, the exception is swallowed and no toast or navigation
						// happens.
						JSONObject json_info=new JSONObject(content);
						JSONObject json=json_info.optJSONObject("info");
						// The server's "api_icon" and the trimmed nickname are saved to
						// preferences before SupplyActivity starts with the same uid.
						MainApp.savePref("user_login_user_img", json.optString("api_icon"));
						MainApp.savePref("nickname", et_nickname.getText().toString().trim());

						showMessageByRoundToast("添加成功");
						Intent mainIntent = new Intent(A09_Activity.this, SupplyActivity.class);
						mainIntent.putExtra("uid",uid);
						startActivity(mainIntent);
					} catch (Exception e) {}
				}

				@Override
				public void onFailure(String msg, String content) {
					cancelByProgressDialog();
					if(!TextUtils.isEmpty(msg))
						showMessageByRoundToast(msg);
					else
						showMessageByRoundToast(getString(R.string.error_do));
				}

				@Override
				public void onDone(Result<String> rs, int code, String content) {
					cancelByProgressDialog();
				}
			});
		}
	}
	/**
	 * Sends fileinfo through UserInfoData.updateUserImage, with the same emptiness and network
	 * checks as the profile submission but in the opposite order.
	 */
	private void postUserImage(){
		if (TextUtils.isEmpty(fileinfo)) {
			showMessageByRoundToast(getString(R.string.public_addproduct_fileinfo_photo_empty));
		} else if(!NetUtil.isAvailable(this))
		{
			showMessageByRoundToast(getString(R.string.error_unnet));
		} else{
		      UserInfoData.updateUserImage(fileinfo, new UIHandler<String>()
				{

					@Override
					public void onSuccess(Result<String> rs, String content)
					{
						cancelByProgressDialog();
						
						iv_header.setImageBitmap(com.rennevan.applib.image.ImageUtil.getLocalImage(temp_photo_filepath,false));
						// The response data is stored via saveByUserImage; a non-empty result-code
						// message replaces the standard success toast.
						UserInfoData.saveByUserImage(rs.getData());
						if(rs.getResultCode() == null|| TextUtils.isEmpty(rs.getResultCode().getMsg()))
						{
							showMessageByRoundToast(getString(R.string.success_update));
						}else{
							Log.e("postimg", rs.getData()+",content"+content);
							showMessageByRoundToast(rs.getResultCode().getMsg());
						}

					}

					@Override
					public void onStart()
					{
						showDialogByProgressDialog("");
					}

					@Override
					public void onFinish()
					{
						// fileinfo is cleared when the request finishes, so a new image must be
						// uploaded before another update passes the emptiness check.
						fileinfo="";
					}

					@Override
					public void onFailure(String msg, String content)
					{
						cancelByProgressDialog();
						if(!TextUtils.isEmpty(msg))
						{
							showMessageByRoundToast(msg);
						} else {
							
							showMessageByRoundToast(getString(R.string.error_do));
						}
						
					}
					@Override
					public void onJsonError(String content)
					{
						cancelByProgressDialog();
						showMessageByRoundToast(getString(R.string.error_json));
					}
					@Override
					public void onError(int statusCode, String content)
					{
						cancelByProgressDialog();
						showMessageByRoundToast(getString(R.string.error_net));
					}
					@Override
					public void onDone(Result<String> rs, int code, String content)
					{
						cancelByProgressDialog();

						// A missing or empty result-code message falls back to the generic
						// error_do text.
						if(rs.getResultCode() == null|| TextUtils.isEmpty(rs.getResultCode().getMsg()))
						{
							showMessageByRoundToast(getString(R.string.error_do));
						}else{
							showMessageByRoundToast(rs.getResultCode().getMsg());
						}
					}
				});
				
		
		}
	
	}
}
