/*
 * Shows the account's verification status and lets the user attach three photos and submit them
 * for verification. initData fetches the current state and images from the server. Tapping an
 * image records its slot in flag, picks or takes a photo into temp_photo_filepath, and crops
 * camera shots. The result comes back through onActivityResult, which previews the photo and
 * starts UploadTask. UploadTask stores the upload result string in fileinfo1, fileinfo2 or
 * fileinfo3 according to flag, and doPost sends all three once none is empty.
 */
package com.torvero.qk_pin.activity.d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.utils.MediaUtil;
import com.torvero.qk_pin.utils.UpYunKeyUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 个人认证界面
 */
public class D12_Activity extends BaseActivity {
	private TextView tv_state, tv_state_text, tv_car_name, tv_car_num, tv_right;
	private ImageView iv_car, iv_driver, iv_run;
	private LinearLayout ll_car_info;

	public static final int REQUEST_CAR_INFO = 1001;
	/**
	 * Path of the image being picked; it is written in showImageDialog and read again in
	 * onActivityResult and UploadTask, so a new pick overwrites the previous one.
	 */
	private String temp_photo_filepath;
	/**
	 * Slot selector: 1 means iv_run, 2 iv_driver, 3 iv_car; set on click and read both when the
	 * picker returns and when the upload finishes, so it must not change in between.
	 */
	private int flag = 1;
	/**
	 * fileinfo holds the latest upload result and gates uploadImage; fileinfo1 to fileinfo3 keep
	 * one result per slot and are what doPost checks and sends.
	 */
	private String fileinfo, fileinfo1, fileinfo2, fileinfo3;
	/**
	 * Last parsed initVerify response; replaced only when the request succeeds.
	 */
	private JSONObject mData = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d12);
		initView();
	}

	private void initView() {
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_state_text = (TextView) findViewById(R.id.tv_state_text);
		tv_car_name = (TextView) findViewById(R.id.tv_car_name);
		tv_car_num = (TextView) findViewById(R.id.tv_car_num);
		iv_car = (ImageView) findViewById(R.id.iv_car);
		iv_driver = (ImageView) findViewById(R.id.iv_driver);
		iv_run = (ImageView) findViewById(R.id.iv_run);
		ll_car_info = (LinearLayout) findViewById(R.id.ll_car_info);
		ll_car_info.setOnClickListener(listener);

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tvTitle = (TextView) il_topbar.findViewById(R.id.tv_title);
		tvTitle.setText("个人认证");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("申请认证");
		tv_right.setOnClickListener(listener);
		iv_car.setOnClickListener(listener);
		iv_driver.setOnClickListener(listener);
		iv_run.setOnClickListener(listener);
		// Runs after every view is looked up, so the response callback can safely touch them all.
		initData();
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_right:// 申请认证
				doPost();
				break;
			case R.id.ll_car_info:
				// 选择车辆信息
				intent.setClass(D12_Activity.this, D11_Activity.class);
				startActivityForResult(intent, REQUEST_CAR_INFO);
				break;
			// Clearing fileinfo lets uploadImage start a new upload; the slot's earlier value in
			// fileinfo1 to fileinfo3 stays until a new upload succeeds.
			case R.id.iv_run:// 行驶证
				flag = 1;
				fileinfo = "";
				showImageDialog();
				break;
			case R.id.iv_driver:// 驾驶证
				flag = 2;
				fileinfo = "";
				showImageDialog();
				break;
			case R.id.iv_car:// 车辆照片
				flag = 3;
				fileinfo = "";
				showImageDialog();
				break;
			}
		}
	};

	/**
	 * Reports only the first missing photo, checked in the order slot 1, 2, 3. It passes them to
	 * doVerify in the order slot 2, slot 1, slot 3, and on failure only the progress dialog
	 * closes.
	 */
	private void doPost() {
		if (TextUtils.isEmpty(fileinfo1)) {
			showMessageByRoundToast("请上传行驶证照片");
			return;
		}
		if (TextUtils.isEmpty(fileinfo2)) {
			showMessageByRoundToast("请上驾驶证照片");
			return;
		}
		if (TextUtils.isEmpty(fileinfo3)) {
			showMessageByRoundToast("请上传车辆照片");
			return;
		}

		serverDao.doVerify(fileinfo2, fileinfo1, fileinfo3,
				new RequestCallBack<String>() {

					@Override
					public void start() {
						showDialogByProgressDialog("");
					}

					@Override
					public void finish(NetResponse<String> result) {
						cancelByProgressDialog();
						if (result.netMsg.success) {
							showMessageByRoundToast(result.desc);
							D12_Activity.this.setResult(RESULT_CANCELED);
							D12_Activity.this.finish();
						}
					}
				});
	}

	// 初始化数据
	private void initData() {
		// The progress dialog is closed before parsing, so a failing parse swallowed by the catch
		// still leaves the screen usable.
		serverDao.initVerify(new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				try {
					if (result.netMsg.success) {
						// A missing or JSON-null status, an empty string or "0" all count as
						// unverified and leave the submit button enabled. "1" (in review) and "2"
						// (verified) disable submitting and every picker. Any other value, e.g.
						// "3", skips all three branches, but the images and car fields below still
						// load.
						mData = new JSONObject(result.content);

						// 区分认证状态
						if (mData.isNull("status")
								|| "".equals(mData.opt("status"))
								|| "0".equals(mData.optString("status"))) {// 未认证
							tv_state.setText("未认证");
							Drawable drawable = getResources().getDrawable(
									R.drawable.no_verify);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							tv_state.setCompoundDrawables(drawable, null, null,
									null);
							tv_state_text.setText("您还没有提交认证信息，暂时还不能抢单哦!");
							tv_right.setEnabled(true);
							tv_right.setTextColor(getResources().getColor(
									R.color.white));
							iv_car.setScaleType(ScaleType.CENTER);
							iv_driver.setScaleType(ScaleType.CENTER);
							iv_run.setScaleType(ScaleType.CENTER);
						} else if ("1".equals(mData.optString("status"))) {// 审核中1
																			// 已认证2
							tv_state.setText("审核中");
							Drawable drawable = getResources().getDrawable(
									R.drawable.no_verify);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							tv_state.setCompoundDrawables(drawable, null, null,
									null);
							tv_state_text.setText("资料已提交,我们将在一个工作日内反馈");
							tv_right.setEnabled(false);
							iv_car.setEnabled(false);
							iv_driver.setEnabled(false);
							iv_run.setEnabled(false);
							ll_car_info.setEnabled(false);
							tv_right.setTextColor(getResources().getColor(
									R.color.Gray_light));
							iv_car.setScaleType(ScaleType.CENTER_CROP);
							iv_driver.setScaleType(ScaleType.CENTER_CROP);
							iv_run.setScaleType(ScaleType.CENTER_CROP);
						} else if ("2".equals(mData.optString("status"))) {
							tv_state.setText("已认证");
							Drawable drawable = getResources().getDrawable(
									R.drawable.d12_right);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							tv_state.setCompoundDrawables(drawable, null, null,
									null);

							tv_state_text.setText("");
							tv_right.setEnabled(false);
							iv_car.setEnabled(false);
							iv_driver.setEnabled(false);
							iv_run.setEnabled(false);
							ll_car_info.setEnabled(false);
							tv_right.setTextColor(getResources().getColor(
									R.color.Gray_light));
							iv_car.setScaleType(ScaleType.CENTER_CROP);
							iv_driver.setScaleType(ScaleType.CENTER_CROP);
							iv_run.setScaleType(ScaleType.CENTER_CROP);
						}

						// 图片
						ImageLoader.getInstance().displayImage(
								mData.optString("driver_license"), iv_run,
								ImageLoaderConfig.normal);
						// Together with the call above, key driver_license fills iv_run,
						// travel_card fills iv_driver and car_photo fills iv_car.
						ImageLoader.getInstance().displayImage(
								mData.optString("travel_card"), iv_driver,
								ImageLoaderConfig.normal);
						ImageLoader.getInstance().displayImage(
								mData.optString("car_photo"), iv_car,
								ImageLoaderConfig.normal);
						// The literal "null" test filters JSON nulls, which optString returns as
						// that text. The model is appended with no separator, e.g. brand "A" and
						// model "B" give "AB".
						if (!TextUtils.isEmpty(mData
								.optString("car_brand_name"))
								&& !mData.optString("car_brand_name").equals(
										null)
								&& !mData.optString("car_brand_name").equals(
										"null")) {
							tv_car_name.setText(mData
									.optString("car_brand_name"));
							if (!mData.optString("car_model").equals(null)
									&& !mData.optString("car_model").equals(
											"null")) {
								tv_car_name.setText(mData
										.optString("car_brand_name")
										+ mData.optString("car_model"));
							}
						}
						// The plate uses the same empty-or-"null" filter, so an unknown plate
						// leaves the layout's text unchanged.
						if (!TextUtils.isEmpty(mData
								.optString("car_licence_plates"))
								&& !mData.optString("car_licence_plates")
										.equals(null)
								&& !mData.optString("car_licence_plates")
										.equals("null")) {
							tv_car_num.setText(mData
									.optString("car_licence_plates"));
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Album picks go through takeAlbum with the same 1, 1, 100, 100 arguments later given to
	 * getCropImage and return under REQUEST_ALBUM. Camera shots return under REQUEST_CAMERA and
	 * are then cropped under request code 103.
	 */
	private void showImageDialog() {
		final CharSequence[] items = { "从相册选择", "拍照", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("提示")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {// 相册
							temp_photo_filepath = MediaUtil
									.createTempImage(temp_photo_filepath);
							MediaUtil.takeAlbum(D12_Activity.this, new File(
									temp_photo_filepath), 1, 1, 100, 100);
						} else if (item == 1) {// 拍照
							temp_photo_filepath = MediaUtil
									.createTempImage(temp_photo_filepath);
							MediaUtil.takePhoto(D12_Activity.this,
									temp_photo_filepath);
						} else if (item == 2) {
							dialog.cancel();
						}
					}
				}).create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera clears the path; a successful one goes on to crop only if the file
		// exists, otherwise nothing happens.
		if (requestCode == MediaUtil.REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {// 成功了
					startActivityForResult(MediaUtil.getCropImage(filePhoto, 1,
							1, 100, 100), 103);
				}
			} else {
				temp_photo_filepath = "";
			}
		} else if (requestCode == 103) {
			if (resultCode == RESULT_OK && data != null) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {// 成功了
					// The upload starts before the preview is drawn, and the preview comes from
					// the local file, so it appears even if the upload later fails.
					uploadImage();
					if (flag == 1) {
						iv_run.setScaleType(ScaleType.CENTER_CROP);
						iv_run.setImageBitmap(ImageUtil.getLocalImage(
								temp_photo_filepath, false));
					} else if (flag == 2) {
						iv_driver.setScaleType(ScaleType.CENTER_CROP);
						iv_driver.setImageBitmap(ImageUtil.getLocalImage(
								temp_photo_filepath, false));
					} else if (flag == 3) {
						iv_car.setScaleType(ScaleType.CENTER_CROP);
						iv_car.setImageBitmap(ImageUtil.getLocalImage(
								temp_photo_filepath, false));
					}
				} else {
					showMessageByRoundToast(getString(R.string.error_create_photo));
				}
			}
		} else if (requestCode == MediaUtil.REQUEST_ALBUM) {
			if (resultCode == RESULT_OK && data != null) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {// 成功了
					Log.e("filePhoto", temp_photo_filepath + ">>>>>>."
							+ filePhoto.length());
					uploadImage();
					if (flag == 1) {
						iv_run.setScaleType(ScaleType.CENTER_CROP);
						iv_run.setImageBitmap(ImageUtil.getLocalImage(
								temp_photo_filepath, false));
					} else if (flag == 2) {
						iv_driver.setScaleType(ScaleType.CENTER_CROP);
						iv_driver.setImageBitmap(ImageUtil.getLocalImage(
								temp_photo_filepath, false));
					} else if (flag == 3) {
						iv_car.setScaleType(ScaleType.CENTER_CROP);
						iv_car.setImageBitmap(ImageUtil.getLocalImage(
								temp_photo_filepath, false));
					}
				} else {
					showMessageByRoundToast(getString(R.string.error_create_photo));
				}
			}
		} else if (requestCode == REQUEST_CAR_INFO && data != null) {
			tv_car_name.setText(data.getStringExtra("car_brand"));
			tv_car_num.setText(data.getStringExtra("car_no"));
		}
	}

	/**
	 * The fileinfo check means only the first result after a tap uploads; once UploadTask stores a
	 * result, a repeat would be skipped until the next tap clears it.
	 */
	private void uploadImage() {
		if (!NetUtil.isAvailable(D12_Activity.this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
		} else {
			if (TextUtils.isEmpty(fileinfo)) {
				new UploadTask().execute();
			}
		}
	}

	/**
	 * Runs the upload off the main thread and records the result for the slot in flag.
	 */
	public class UploadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showDialogByProgressDialog("");
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null when uploadImg returns null or throws, which onPostExecute treats as a
			// failed upload.
			String res = null;
			try {
				ResultInfo upload = UpYunKeyUtils.uploadImg(temp_photo_filepath);
				if (upload != null) {
					res = upload.toString();
				}
			} catch (Exception e) {
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				File file = new File(temp_photo_filepath);
				// Appends the local file's name and size in bytes, e.g. result "X" for a.jpg of
				// 2048 bytes gives "Xname=a.jpg;size=2048;".
				result = result + "name=" + file.getName() + ";size="
						+ file.length() + ";";
				fileinfo = result;
				if (flag == 1) {
					fileinfo1 = fileinfo;
				} else if (flag == 2) {
					fileinfo2 = fileinfo;
				} else if (flag == 3) {
					fileinfo3 = fileinfo;
				}
			} else {
				showMessageByRoundToast(getString(R.string.error_upload));
			}
			// Reached on both success and failure, so the dialog from onPreExecute is always
			// closed.
			cancelByProgressDialog();
		}
	}
}
