/*
 * Builds a new group from a name, an intro, an avatar and up to three places, then sends it with
 * `doCreateGroup`. The avatar comes from the album or the camera, with a crop step after the
 * camera. It is uploaded by `UploadTask`, whose result string is kept in `fileinfo`. Each place
 * comes back from `ChoiseAddressActivity` into the slot recorded in `flag`, and filling a slot
 * reveals the next one. `postData` refuses to send until the network is available, a name is
 * typed, an upload has succeeded and one slot has a latitude. On success it returns RESULT_OK.
 */
package com.torvero.qk_pin.activity.g;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.upyun.api.ResultInfo;
import com.rennevan.applib.image.ImageUtil;
import com.rennevan.applib.util.NetUtil;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.ChoiseAddressActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.utils.MediaUtil;
import com.torvero.qk_pin.utils.UpYunKeyUtils;

import java.io.File;

/**
 * @description : 创建群组
 */
public class G3_Activity extends BaseActivity {
	/**
	 * Created in `initView`, so `postData` works only after `onCreate` has run it.
	 */
	private ServerDao serverDao;
	// 照片临时本地存储路径
	private String temp_photo_filepath;
	/**
	 * Request code for the place picker; the crop step uses the literal 103 instead.
	 */
	private static final int REQUEST_PLACE = 200;
	// 控件
	private TextView tv_header;
	private TextView tv_place_1;
	private TextView tv_place_2;
	private TextView tv_place_3;
	private EditText et_name;
	private EditText et_intro;
	private TextView tv_delete_1;
	private TextView tv_delete_2;
	private TextView tv_delete_3;
	private Button btn_create;
	private ImageView iv_header;
	private CheckBox cb_is_audit;
	private CheckBox cb_is_view;
	private LinearLayout ll_place_2;
	private LinearLayout ll_place_3;
	private LinearLayout ll_view;

	/**
	 * Coordinate strings for the three place slots; an empty latitude means the slot is unset.
	 */
	private String lat1="";
	private String lat2="";
	private String lat3="";
	private String lng1="";
	private String lng2="";
	private String lng3="";
	/**
	 * Set just before each place picker is launched and read in `onActivityResult` to pick the
	 * slot to fill; only 1, 2 or 3 are assigned.
	 */
	private int flag =1;// 当前选择的是第几个地点
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g3);
		
		initView();
	}

	private void initView() {
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("创建群组");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);

		et_name = (EditText) findViewById(R.id.et_name);
		et_intro = (EditText) findViewById(R.id.et_intro);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_place_1 = (TextView) findViewById(R.id.tv_place_1);
		tv_place_2 = (TextView) findViewById(R.id.tv_place_2);
		tv_place_3 = (TextView) findViewById(R.id.tv_place_3);
		tv_delete_1 = (TextView) findViewById(R.id.tv_delete_1);
		tv_delete_2 = (TextView) findViewById(R.id.tv_delete_2);
		tv_delete_3 = (TextView) findViewById(R.id.tv_delete_3);
		ll_place_2 = (LinearLayout) findViewById(R.id.ll_place_2);
		ll_place_3 = (LinearLayout) findViewById(R.id.ll_place_3);
		btn_create = (Button) findViewById(R.id.btn_create);
		iv_header = (ImageView) findViewById(R.id.iv_header);
		cb_is_audit = (CheckBox) findViewById(R.id.cb_power);
		cb_is_view = (CheckBox) findViewById(R.id.cb_view);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);

		serverDao = new ServerDaoImpl(this);

		// 事件
		tv_header.setOnClickListener(listener);
		iv_header.setOnClickListener(listener);
		btn_create.setOnClickListener(listener);
		tv_place_1.setOnClickListener(listener);
		tv_place_2.setOnClickListener(listener);
		tv_place_3.setOnClickListener(listener);
		tv_delete_1.setOnClickListener(listener);
		tv_delete_2.setOnClickListener(listener);
		tv_delete_3.setOnClickListener(listener);

		// The view option appears only when the current user's `is_vip` is "1"; `postData` repeats
		// the same check.
		if("1".equals(UserInfoData.getCurrentUser().getIs_vip())){
			ll_view.setVisibility(View.VISIBLE);
		}else{
			ll_view.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.iv_header:
				showImageDialog();
				break;
			case R.id.tv_header:
				showImageDialog();
				break;
			case R.id.tv_place_1:
				flag=1;
				intent.setClass(G3_Activity.this, ChoiseAddressActivity.class);
				startActivityForResult(intent, REQUEST_PLACE);
				break;
				
			// Clears slot 1's coordinates and text, hides its delete button and re-enables its
			// picker; the later slots stay visible and keep their values.
			case R.id.tv_delete_1:
				lat1 = "";
				lng1 = "";
				tv_place_1.setText("");
				tv_place_1.setHint(R.string.group_create_place_hint);
				tv_delete_1.setVisibility(View.GONE);
				tv_place_1.setEnabled(true);
				break;
				
			case R.id.tv_place_2:
				flag=2;
				intent.setClass(G3_Activity.this, ChoiseAddressActivity.class);
				startActivityForResult(intent, REQUEST_PLACE);
				break;
			case R.id.tv_delete_2:
				lat2 = "";
				lng2 = "";
				tv_place_2.setText("");
				tv_place_2.setHint(R.string.group_create_place_hint);
				tv_delete_2.setVisibility(View.GONE);
				tv_place_2.setEnabled(true);
				break;
				
			case R.id.tv_place_3:
				flag=3;
				intent.setClass(G3_Activity.this, ChoiseAddressActivity.class);
				startActivityForResult(intent, REQUEST_PLACE);
				break;
				
			case R.id.tv_delete_3:
				lat3 = "";
				lng3 = "";
				tv_place_3.setText("");
				tv_place_3.setHint(R.string.group_create_place_hint);
				tv_delete_3.setVisibility(View.GONE);
				tv_place_3.setEnabled(true);
				break;
				
			case R.id.btn_create:// 创建
				postData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 回调处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful photo is sent on to cropping with the same 1, 1, 100, 100 arguments the
		// album path uses, under request code 103.
		if (requestCode == MediaUtil.REQUEST_CAMERA) {// 拍照
			if (resultCode == RESULT_OK) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					startActivityForResult(MediaUtil.getCropImage(filePhoto,
							1 , 1 , 100 , 100),
							103);
				}
			} else {
				// A cancelled camera clears the path, so an old file is not reused.
				temp_photo_filepath = "";
			}
		} else if (requestCode == 103) {// 裁剪
			if (resultCode == RESULT_OK) {
				// A crop result without data is ignored without any message.
				if (data != null) {
					File filePhoto = MediaUtil
							.isFileExists(temp_photo_filepath);
					if (filePhoto != null) {
						// uploadImage clears fileinfo and uploads again, so the info sent matches
						// the previewed image.
						uploadImage();
						iv_header.setImageBitmap(ImageUtil.getLocalImage(
								temp_photo_filepath , false));
					} else {
						showMessageByRoundToast(getString(R.string.error_create_photo));
					}
				}
			}
		} else if (requestCode == MediaUtil.REQUEST_ALBUM) {// 相册
			if (resultCode == RESULT_OK && data != null) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					Log.e("filePhoto", temp_photo_filepath + ">>>>>>."
							+ filePhoto.length());
					uploadImage();
					iv_header.setImageBitmap(ImageUtil.getLocalImage(
							temp_photo_filepath , false));
				} else {
					showMessageByRoundToast(getString(R.string.error_create_photo));
				}
			}
		}else if (requestCode == REQUEST_PLACE) {
			// Fills the slot named by `flag` and locks its picker; slot 1 reveals `ll_place_2`,
			// slot 2 reveals `ll_place_3`, and slot 3 reveals nothing.
			if (resultCode == RESULT_OK && data != null) {
				if(flag==1){
					lat1 = data.getStringExtra("latitude");
					lng1 = data.getStringExtra("longitude");
					tv_place_1.setText(data.getStringExtra("address"));
					tv_delete_1.setVisibility(View.VISIBLE);
					tv_place_1.setEnabled(false);
					ll_place_2.setVisibility(View.VISIBLE);
				}else if(flag==2){
					lat2 = data.getStringExtra("latitude");
					lng2 = data.getStringExtra("longitude");
					tv_place_2.setText(data.getStringExtra("address"));
					tv_delete_2.setVisibility(View.VISIBLE);
					tv_place_2.setEnabled(false);
					ll_place_3.setVisibility(View.VISIBLE);
				}else if(flag==3){
					lat3 = data.getStringExtra("latitude");
					lng3 = data.getStringExtra("longitude");
					tv_place_3.setText(data.getStringExtra("address"));
					tv_delete_3.setVisibility(View.VISIBLE);
					tv_place_3.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Checks run in order and only the first failure is shown, e.g. with the network up, an empty
	 * name reports the name even if the avatar is also missing.
	 */
	private void postData(){
		if (!NetUtil.isAvailable(G3_Activity.this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
		}else if(et_name.getText().length()==0){
			showMessageByRoundToast("请输入群组名称");
		}else if(TextUtils.isEmpty(fileinfo)){
			showMessageByRoundToast("请设置群组头像");
		}else if(TextUtils.isEmpty(lat1) && TextUtils.isEmpty(lat2) && TextUtils.isEmpty(lat3)){
			showMessageByRoundToast("必须选择一个地点");
		}else{
			// The audit checkbox is sent as "1" or "0".
			String is_audit;
			if(cb_is_audit.isChecked()){
				is_audit ="1";
			}else{
				is_audit ="0";
			}
			// Non-VIP users send an empty view type; VIP users send "1" or "0" from the checkbox.
			String a_view_type;
			if("1".equals(UserInfoData.getCurrentUser().getIs_vip())){
				if(cb_is_view.isChecked()){
					a_view_type = "1";
				}else{
					a_view_type = "0";
				}
			}else{
				a_view_type = "";
			}
			serverDao.doCreateGroup(et_name.getText().toString(), fileinfo, lat1, lng1,lat2,lng2,lat3,lng3, et_intro.getText().toString(), is_audit, a_view_type, new RequestCallBack<String>() {

				@Override
				public void start() {
					showDialogByProgressDialog("");	
				}

				@Override
				public void finish(NetResponse<String> result) {
					cancelByProgressDialog();
					// On success the caller gets RESULT_OK and this screen closes; on failure the
					// server's `desc` is shown and the form stays filled.
					if (result.netMsg.success) {
						showMessageByRoundToast("创建成功");
						Intent intent =new Intent(G3_Activity.this,G1_Activity.class);
						setResult(RESULT_OK, intent);
						G3_Activity.this.finish();
					}else{
						showMessageByRoundToast(result.desc);
					}
				}
			});
		}
		
	}

	// 显示头像对话框
	private void showImageDialog() {
		// Item index 0 opens the album, 1 the camera and 2 cancels; both picture choices first
		// create a temp image path from the previous one.
		final CharSequence[] items = { "从相册选择", "拍照", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {// 相册
							temp_photo_filepath = MediaUtil
									.createTempImage(temp_photo_filepath);
							MediaUtil.takeAlbum(G3_Activity.this,new File(
									temp_photo_filepath) , 1 , 1 , 100,100);
						} else if (item == 1) {// 拍照
							temp_photo_filepath = MediaUtil
									.createTempImage(temp_photo_filepath);
							MediaUtil.takePhoto(G3_Activity.this,
									temp_photo_filepath);
						} else if (item == 2) {
							dialog.cancel();
						}
					}
				}).create();
		dlg.show();
	}
	
	private String fileinfo;
	/**
	 * 上传图片到服务器
	 */
	private void uploadImage() {
		// Without network the upload is skipped and `fileinfo` keeps its previous value.
		if (!NetUtil.isAvailable(this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
		} else {
			// Each pick replaces the previous avatar; fileinfo is cleared before the new upload.
			fileinfo = null;
			if (TextUtils.isEmpty(fileinfo)) {
				new UploadTask().execute();
			}
		}
	}
	
	/**
	 * The progress dialog spans the upload. `doInBackground` runs off the UI thread, and any
	 * exception or null `ResultInfo` yields null.
	 */
	public class UploadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showDialogByProgressDialog("");
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				ResultInfo mResultInfo = UpYunKeyUtils
						.uploadImg(G3_Activity.this.temp_photo_filepath);
				if(mResultInfo!=null){
					result = mResultInfo.toString();
				}
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty result reports an upload error and leaves `fileinfo` null, so
			// `postData` still asks for an avatar.
			if (!TextUtils.isEmpty(result)) {
				// Name and size are read from the temp file when the upload finishes.
				File file = new File(temp_photo_filepath);
				String info = result + "name=" + file.getName() + ";"
						+ "size=" + file.length() + ";";
				fileinfo = info;
			} else {
				showMessageByRoundToast(getString(R.string.error_upload));
			}
			// The dialog is closed on both outcomes.
			cancelByProgressDialog();
		}
	}

}
