/*
 * Lets the user write a message of up to 250 characters with inline emoji pictures, attach up to
 * nine photos from the album or camera, pick an address, and publish it. Photos live in the static
 * bms (thumbnails) and urls (file paths) lists, which are kept index-aligned, and showPhotoBitmap
 * redraws the nine slots from bms after every add or delete. The static imgIndex records which
 * slot was tapped or, as 99, that publishing was requested. Publishing uploads each path through
 * its own PostYunUtils while a worker thread polls until all of them end, joins the returned file
 * URLs with "|" into fileinfo, and post() then sends text, fileinfo and position through
 * serverDao. Results from the album picker, camera and address chooser come back through
 * onActivityResult.
 */
package com.torvero.qk_pin.activity.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.photo.choosephotos.util.PictureManageUtil;
import com.upyun.api.ResultInfo;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.util.NetUtil;
import com.torvero.ichat.utils.Lg;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.ChoiseAddressActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.emoji.EmojiView;
import com.torvero.qk_pin.emoji.EmojiViewOnItemClickListener;
import com.torvero.qk_pin.utils.MediaUtil;
import com.torvero.qk_pin.utils.PostYunUtils;
import com.torvero.qk_pin.utils.UpYunKeyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 留言页面
 */
public class M4_Activity extends BaseActivity {
	/**
	 * Request code for ChoiseAddressActivity; onActivityResult matches it to read the chosen
	 * address and coordinates.
	 */
	public static final int REQUEST_ADDRESS = 1001;
	private RelativeLayout rl_parent, rl_address;
	private TextView tv_count;
	private EditText et_content;
	private TextView tv_address;
	/**
	 * Updates tv_count after every edit: onTextChanged keeps the whole current text in temp, and
	 * afterTextChanged compares its length with the 250-character limit. For 240 characters the
	 * counter shows 10 left in gray; for 260 it turns red and reports 10 over. An emoji counts by
	 * the length of the text its span covers, not as one character.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			editStart = et_content.getSelectionStart();
			editEnd = et_content.getSelectionEnd();

			int count = 250 - temp.length();
			if (temp.length() > 250) {
				tv_count.setTextColor(getResources().getColor(R.color.Red));
				tv_count.setText("您输入了" + temp.length() + "个字符,已超出"
						+ (temp.length() - 250) + "个字!");
			} else {
				tv_count.setTextColor(getResources().getColor(R.color.gray));
				tv_count.setText("还能输入" + count + "个字");
			}
		}
	};
	/**
	 * The photo lists, imgIndex and resultStr are static, so the chosen photos, their paths,
	 * imgIndex and resultStr stay in place after the activity is finished. Only a successful
	 * post clears them.
	 */
	private ImageView iv_photo1, iv_photo2, iv_photo3, iv_photo4, iv_photo5,
			iv_photo6, iv_photo7, iv_photo8, iv_photo9;
	/**
	 * Upper bound on attached photos; it matches the nine slots iv_photo1 to iv_photo9 and also
	 * sets how many more the album picker may return.
	 */
	static final int MAX_IMAGE_COUNT = 9;
	/**
	 * Holds the tapped slot number 1 to 9, the photo count after an add or delete, or 99 once
	 * publishing has been asked for; showImageDialog, the camera result and UploadTask all read
	 * it.
	 */
	private static int imgIndex = 0;
	/**
	 * Thumbnails shown in the slots; index i here belongs with index i in urls, since every add,
	 * remove and clear in this class touches both lists together.
	 */
	private static List<Bitmap> bms = new ArrayList<Bitmap>();
	/**
	 * Local file paths of the attached photos, uploaded in this order when publishing.
	 */
	private static List<String> urls = new ArrayList<String>();
	/**
	 * Path the camera writes its next photo to; onActivityResult reads it back for REQUEST_CAMERA.
	 */
	private String temp_photo_filepath;
	private InputMethodManager imm;
	/**
	 * Request code for the multi-select result from PhotoAlbumActivity.
	 */
	private final int PHOTO_PICKED_WITH_DATA = 3021;
	private TextView tv_right;
	private EmojiView emoji;
	private ImageView iv_emoji;
	/**
	 * Every scaled emoji bitmap inserted into the text, kept so onDestroy can recycle them.
	 */
	private List<Bitmap> emojis = new ArrayList<Bitmap>();
	/**
	 * Position and city sent with the message; filled from saved preferences in initView and
	 * replaced by the result of ChoiseAddressActivity.
	 */
	private String lat = "", lng = "", city_name = "";
	/**
	 * Bottom bar, hidden when the back key is pressed.
	 */
	private View bottom_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m4);
		// Adjust-resize makes the layout shrink to fit above the keyboard whenever it is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
		initObj();
		// Redraws the slots from the static bms, so photos chosen on an earlier visit that was
		// never published show up again.
		showPhotoBitmap(bms.size(), false);
	}

	private void initView() {
		// The saved location is expected as "lat,lng": for example "31.2,121.5" yields lat "31.2"
		// and lng "121.5". When nothing is saved, lat, lng and city_name stay empty strings.
		String location = MainApp.getPref("LOCATION", "");
		if (!location.equals("")) {
			lat = location.split(",")[0];
			lng = location.split(",")[1];
			city_name = MainApp.getPref("CITY_NAME", "");
		}

		ViewGroup il_topbar = ((ViewGroup) findViewById(R.id.il_topbar));
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("发布留言");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("发布");
		tv_right.setOnClickListener(listener);
		bottom_view = findViewById(R.id.il_bottom);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		tv_count = (TextView) findViewById(R.id.tv_count);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_photo1 = (ImageView) findViewById(R.id.iv_photo1);
		iv_photo2 = (ImageView) findViewById(R.id.iv_photo2);
		iv_photo3 = (ImageView) findViewById(R.id.iv_photo3);
		iv_photo4 = (ImageView) findViewById(R.id.iv_photo4);
		iv_photo5 = (ImageView) findViewById(R.id.iv_photo5);
		iv_photo6 = (ImageView) findViewById(R.id.iv_photo6);
		iv_photo7 = (ImageView) findViewById(R.id.iv_photo7);
		iv_photo8 = (ImageView) findViewById(R.id.iv_photo8);
		iv_photo9 = (ImageView) findViewById(R.id.iv_photo9);

		// 设置滚动条
		et_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Puts the cursor after any existing text.
		et_content.setSelection(et_content.getText().length(), et_content
				.getText().length());

		imm = (InputMethodManager) et_content.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_content, 0);

		emoji = ((EmojiView) findViewById(R.id.emoji));
		iv_emoji = (ImageView) findViewById(R.id.iv_emoji);

		iv_photo1.setOnClickListener(listener);
		iv_photo2.setOnClickListener(listener);
		iv_photo3.setOnClickListener(listener);
		iv_photo4.setOnClickListener(listener);
		iv_photo5.setOnClickListener(listener);
		iv_photo6.setOnClickListener(listener);
		iv_photo7.setOnClickListener(listener);
		iv_photo8.setOnClickListener(listener);
		iv_photo9.setOnClickListener(listener);
		rl_address.setOnClickListener(listener);
		iv_emoji.setOnClickListener(listener);
		et_content.setOnClickListener(listener);

		// 加载监听
		et_content.addTextChangedListener(mTextWatcher);

		// Turns a tapped emoji into an ImageSpan laid over its text code and inserted at the
		// cursor, so the field shows a picture while getText still returns the code string that
		// gets posted.
		emoji.setOnItemClickListener(new EmojiViewOnItemClickListener() {

			@Override
			public void onItemClick(int itemId, String str, int resId) {
				System.out.println(itemId + "|" + str + "|" + resId);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.outWidth = 35;
				opt.outHeight = 35;
				/** 动态放大尺寸 */
				Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
				int bmpWidth = b.getWidth();
				int bmpHeight = b.getHeight();
				Matrix matrix = new Matrix();
				// The factors bring any source size to 50 by 50 pixels: a 100 by 100 resource gets
				// 0.5 on both axes, a 25 by 25 one gets 2.
				float scaleWidht = ((float) 50 / bmpWidth);
				float scaleHeight = ((float) 50 / bmpHeight);
				matrix.postScale(scaleWidht, scaleHeight);// 高宽放大的比率
				Bitmap bitmap2 = Bitmap.createBitmap(b, 0, 0, bmpWidth,
						bmpHeight, matrix, true);
				emojis.add(bitmap2);
				// createBitmap can hand back the source itself when nothing changes, so the source
				// is recycled only when a new bitmap was made; otherwise the kept emoji would be
				// recycled along with it.
				if (bitmap2 != b)
					b.recycle();
				ImageSpan span = new ImageSpan(M4_Activity.this, bitmap2);
				String tempStr = str;
				SpannableString spannable = new SpannableString(tempStr);
				spannable.setSpan(span, 0, tempStr.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				Editable editable = et_content.getText();// 在光标所在位置插入
				int start = et_content.getSelectionStart();
				// This insert also runs mTextWatcher, so the counter updates.
				editable.insert(start, spannable);
			}
		});
	}

	/**
	 * One click handler serves every control: back finishes the page, the publish text starts the
	 * upload, the address row opens the chooser, the emoji icon toggles the panel, tapping the
	 * text closes the panel, and each photo slot records its number before opening the photo menu.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				M4_Activity.this.finish();
				break;
			case R.id.tv_right:
				// 99 marks that publishing is underway; UploadTask.onPostExecute checks for it to
				// decide whether to call post() once its upload ends.
				imgIndex = 99;
				postWithMutilImages();
				break;
			case R.id.rl_address:// 地址
				intent.setClass(M4_Activity.this, ChoiseAddressActivity.class);
				startActivityForResult(intent, REQUEST_ADDRESS);
				break;
			case R.id.iv_emoji:// 表情
				imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Toggles the keyboard; when the panel was closed it appears 200 ms later through
				// mHandler, and the icon switches to the keyboard image while it is open.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// 隐藏或显示表情布局
				if (emoji.getVisibility() == View.GONE) {
					iv_emoji.setImageResource(R.drawable.yst_chat_iv_boardkey);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							emoji.setVisibility(View.VISIBLE);
						}
					}, 200);
				} else {
					iv_emoji.setImageResource(R.drawable.yst_chat_iv_imgbq);
					emoji.setVisibility(View.GONE);
				}
				break;
			case R.id.et_content:// 编辑内容
				emoji.setVisibility(View.GONE);
				iv_emoji.setImageResource(R.drawable.yst_chat_iv_imgbq);

				break;
			case R.id.iv_photo1:
				// Slot numbers start at 1; showImageDialog compares them with the photo count to
				// choose between adding and deleting.
				imgIndex = 1;
				bms.size();
				showImageDialog();
				break;

			case R.id.iv_photo2:
				imgIndex = 2;
				showImageDialog();
				break;
			case R.id.iv_photo3:
				imgIndex = 3;
				showImageDialog();
				break;
			case R.id.iv_photo4:
				imgIndex = 4;
				showImageDialog();
				break;
			case R.id.iv_photo5:
				imgIndex = 5;
				showImageDialog();
				break;
			case R.id.iv_photo6:
				imgIndex = 6;
				showImageDialog();
				break;
			case R.id.iv_photo7:
				imgIndex = 7;
				showImageDialog();
				break;
			case R.id.iv_photo8:
				imgIndex = 8;
				showImageDialog();
				break;
			case R.id.iv_photo9:
				imgIndex = 9;
				showImageDialog();
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Main-thread handler used for the delayed emoji panel.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Trimmed message text, read from et_content at the start of post().
	 */
	private String content = "";

	private void initObj() {
		// The first camera output path; each photo taken gets a new one (addImageMenu).
		if (temp_photo_filepath == null)
			temp_photo_filepath = MediaUtil.createTempImage(temp_photo_filepath);

	}

	/**
	 * The album choice opens the multi-select picker; the camera choice makes a new temp file and
	 * starts the camera with it; the third choice only closes the dialog.
	 */
	private void addImageMenu() {
		final CharSequence[] items = { "从相册选择", "拍照", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(M4_Activity.this).setTitle("提示")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式, 在items数组里面定好了顺序
						if (item == 0) {
							 showMutilSelect();
						} else if (item == 1) {
							// A new file each time, so an earlier photo in the post is not
							// overwritten.
							temp_photo_filepath = MediaUtil.createTempImage(null);
							MediaUtil.takePhoto(M4_Activity.this,
									temp_photo_filepath);

						}
					}
				}).create();
		dlg.show();

	}

	/**
	 * Caps the picker at the slots still free: with 4 photos attached, "max" is 5. An exception
	 * while starting the picker shows a toast instead.
	 */
	protected void showMutilSelect() {
		try {
			showWaitDialog();
			Intent intent = new Intent(M4_Activity.this,
					PhotoAlbumActivity.class);
			intent.putExtra("max", MAX_IMAGE_COUNT - bms.size());

			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(M4_Activity.this, "图库中找不到照片", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 模拟处理选择照片显示进度条
	 */
	private void showWaitDialog() {
		// The spinner closes after a fixed one second, whatever the picker is doing.
		final ProgressDialog dialog = new ProgressDialog(this);// 创建一个进度条
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置样式
		dialog.setMessage("数据加载中...");// 设置要显示的信息
		dialog.setIndeterminate(false);// 设置进度条是否为不明确
		dialog.show();// 显示进度条
		Handler hander = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		};
		hander.postDelayed(runnable, 1000L);
	}

	/**
	 * 处理相片获取
	 * 
	 * @param tempFiles
	 */
	private void doSelectedImages(ArrayList<Item> tempFiles) {
		// 重新显示
		Bitmap bmp;
		// Each chosen photo is loaded as a media-store thumbnail by its ID, rotated by the angle
		// PictureManageUtil reads from its path, and appended to bms while its path goes to urls.
		// The caller has already checked that the total stays within MAX_IMAGE_COUNT.
		for (int i = 0; i < tempFiles.size(); i++) {
			Item item = tempFiles.get(i);
			System.out.println(i + ". " + item.getPhotoPath());
			// 得到缩略图
			bmp = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
					tempFiles.get(i).getPhotoID(), 3, null);
			 int rotate =
					 PictureManageUtil.getCameraPhotoOrientation(tempFiles.get(i).getPhotoPath());
			 bmp = PictureManageUtil.rotateBitmap(bmp, rotate);
			bms.add(bmp);
			urls.add(item.getPhotoPath());
		}
		// The new count becomes imgIndex and the slots redraw without uploading.
		imgIndex = bms.size();
		showPhotoBitmap(imgIndex, false);
	}

	/**
	 * Publishing needs at least one photo. The button is disabled while uploads run. One
	 * PostYunUtils is made for every slot, even empty ones, so the polling below can test all nine
	 * the same way; only slots with a path get post().
	 */
	protected void postWithMutilImages() {
		if (urls.size() == 0) {
			showMessageByRoundToast("请添加图片");
		} else {
			showDialogByProgressDialog("正在发布");
			tv_right.setEnabled(false);
			tv_right.setFocusable(false);
			final PostYunUtils postYun1 = new PostYunUtils();
			if (urls.size() >= 1) {
				postYun1.post(urls.get(0));
			}
			final PostYunUtils postYun2 = new PostYunUtils();
			if (urls.size() >= 2) {
				postYun2.post(urls.get(1));
			}
			final PostYunUtils postYun3 = new PostYunUtils();
			if (urls.size() >= 3) {
				postYun3.post(urls.get(2));
			}
			final PostYunUtils postYun4 = new PostYunUtils();
			if (urls.size() >= 4) {
				postYun4.post(urls.get(3));
			}
			final PostYunUtils postYun5 = new PostYunUtils();
			if (urls.size() >= 5) {
				postYun5.post(urls.get(4));
			}
			final PostYunUtils postYun6 = new PostYunUtils();
			if (urls.size() >= 6) {
				postYun6.post(urls.get(5));
			}
			final PostYunUtils postYun7 = new PostYunUtils();
			if (urls.size() >= 7) {
				postYun7.post(urls.get(6));
			}
			final PostYunUtils postYun8 = new PostYunUtils();
			if (urls.size() >= 8) {
				postYun8.post(urls.get(7));
			}
			final PostYunUtils postYun9 = new PostYunUtils();
			if (urls.size() >= 9) {
				postYun9.post(urls.get(8));
			}

			// Created on the main thread, so handleMessage runs there: what 0 goes on to post(),
			// any other value re-enables the button and reports the upload failure.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						postToRemote();
					} else {
						cancelByProgressDialog();
						tv_right.setEnabled(true);
						tv_right.setFocusable(true);
						showMessageByRoundToast("图片上传失败");
					}
				}
			};
			// Checks once a second, at most 60 times. When all nine report ended, the file URLs of
			// the successful uploads are joined with "|"; if the first one failed the string
			// starts with "|", which is cut off, so failures in slots 1 and 2 with 3 and 4
			// succeeding give "u3|u4". After 60 checks without all ending, message 0 is still sent
			// and post() decides from whatever fileinfo holds.
			new Thread() {
				public void run() {
					try {
						int cnt = 0;
						while (cnt < 60) {
							cnt++;
							Thread.sleep(1000);
							if (postYun1.isPostEnd() && postYun2.isPostEnd()
									&& postYun3.isPostEnd()
									&& postYun4.isPostEnd()
									&& postYun5.isPostEnd()
									&& postYun6.isPostEnd()
									&& postYun7.isPostEnd()
									&& postYun8.isPostEnd()
									&& postYun9.isPostEnd()) {
								resultStr = "";
								if (postYun1.isPostOK()) {
									resultStr = postYun1.getFileUrl();
								}
								if (postYun2.isPostOK()) {
									resultStr += "|" + postYun2.getFileUrl();
								}
								if (postYun3.isPostOK()) {
									resultStr += "|" + postYun3.getFileUrl();
								}
								if (postYun4.isPostOK()) {
									resultStr += "|" + postYun4.getFileUrl();
								}
								if (postYun5.isPostOK()) {
									resultStr += "|" + postYun5.getFileUrl();
								}
								if (postYun6.isPostOK()) {
									resultStr += "|" + postYun6.getFileUrl();
								}
								if (postYun7.isPostOK()) {
									resultStr += "|" + postYun7.getFileUrl();
								}
								if (postYun8.isPostOK()) {
									resultStr += "|" + postYun8.getFileUrl();
								}
								if (postYun9.isPostOK()) {
									resultStr += "|" + postYun9.getFileUrl();
								}
								if (resultStr != null && resultStr.startsWith("|"))
									resultStr = resultStr.substring(1);
								System.out.println("____post url sume:"
										+ resultStr);
								// fileinfo is what post() sends as the attachment list.
								fileinfo = resultStr;
								break;
							}
						}
						handler.sendMessage(handler.obtainMessage(0, resultStr));
					} catch (Exception e) {
						// Any exception in the polling, such as an interrupted sleep, reports
						// failure through message 1.
						Lg.error(e);
						handler.sendMessage(handler.obtainMessage(1,
								e.toString()));
					}
				};
			}.start();

		}
	}

	/**
	 * Static joined attachment string; UploadTask appends to it, and the polling thread rebuilds
	 * it from empty.
	 */
	private static String resultStr = "";
	/**
	 * Attachment string handed to the server; post() refuses to send while it is empty.
	 */
	private String fileinfo;

	protected void postToRemote() {
		post();
	}

	// 显示图片到bitmap
	private void showPhotoBitmap(int imgIndex, boolean needPost) {
		// Slots 2 to 9 are hidden first, and slot 1 stays visible; each branch then fills the
		// first n slots from bms and shows slot n+1 with the add image. With 2 photos, slots 1 and
		// 2 show them and slot 3 shows add_photo; with 9 there is no add slot. The parameter
		// shadows the static imgIndex and must not exceed bms.size(); a value outside 0 to 9, such
		// as 99, leaves slot 1 as it was. needPost true starts an UploadTask for the last path.
		iv_photo2.setVisibility(View.GONE);
		iv_photo3.setVisibility(View.GONE);
		iv_photo4.setVisibility(View.GONE);
		iv_photo5.setVisibility(View.GONE);
		iv_photo6.setVisibility(View.GONE);
		iv_photo7.setVisibility(View.GONE);
		iv_photo8.setVisibility(View.GONE);
		iv_photo9.setVisibility(View.GONE);
		if (imgIndex == 0) {
			iv_photo1
					.setImageDrawable(getResources().getDrawable(
							R.drawable.add_photo));
		} else if (imgIndex == 1) {
			iv_photo1.setImageBitmap(bms.get(0));
			iv_photo2.setVisibility(View.VISIBLE);
			iv_photo2
					.setImageDrawable(getResources().getDrawable(
							R.drawable.add_photo));
			if (needPost) {
				new UploadTask().execute();
			}

		} else if (imgIndex == 2) {
			iv_photo1.setImageBitmap(bms.get(0));
			iv_photo2.setImageBitmap(bms.get(1));
			iv_photo3
					.setImageDrawable(getResources().getDrawable(
							R.drawable.add_photo));
			iv_photo2.setVisibility(View.VISIBLE);
			iv_photo3.setVisibility(View.VISIBLE);
			if (needPost) {
				new UploadTask().execute();
			}

		} else if (imgIndex == 3) {
			iv_photo1.setImageBitmap(bms.get(0));
			iv_photo2.setImageBitmap(bms.get(1));
			iv_photo3.setImageBitmap(bms.get(2));
			iv_photo4.setImageDrawable(getResources().getDrawable(
					R.drawable.add_photo));
			iv_photo2.setVisibility(View.VISIBLE);
			iv_photo3.setVisibility(View.VISIBLE);
			iv_photo4.setVisibility(View.VISIBLE);
			if (needPost) {
				new UploadTask().execute();
			}

		} else if (imgIndex == 4) {
			iv_photo1.setImageBitmap(bms.get(0));
			iv_photo2.setImageBitmap(bms.get(1));
			iv_photo3.setImageBitmap(bms.get(2));
			iv_photo4.setImageBitmap(bms.get(3));
			iv_photo5.setImageDrawable(getResources().getDrawable(
					R.drawable.add_photo));
			iv_photo2.setVisibility(View.VISIBLE);
			iv_photo3.setVisibility(View.VISIBLE);
			iv_photo4.setVisibility(View.VISIBLE);
			iv_photo5.setVisibility(View.VISIBLE);
			if (needPost) {
				new UploadTask().execute();
			}

		} else if (imgIndex == 5) {
			iv_photo1.setImageBitmap(bms.get(0));
			iv_photo2.setImageBitmap(bms.get(1));
			iv_photo3.setImageBitmap(bms.get(2));
			iv_photo4.setImageBitmap(bms.get(3));
			iv_photo5.setImageBitmap(bms.get(4));
			iv_photo6.setImageDrawable(getResources().getDrawable(
					R.drawable.add_photo));
			iv_photo2.setVisibility(View.VISIBLE);
			iv_photo3.setVisibility(View.VISIBLE);
			iv_photo4.setVisibility(View.VISIBLE);
			iv_photo5.setVisibility(View.VISIBLE);
			iv_photo6.setVisibility(View.VISIBLE);
			if (needPost) {
				new UploadTask().execute();
			}

		} else if (imgIndex == 6) {
			iv_photo1.setImageBitmap(bms.get(0));
			iv_photo2.setImageBitmap(bms.get(1));
			iv_photo3.setImageBitmap(bms.get(2));
			iv_photo4.setImageBitmap(bms.get(3));
			iv_photo5.setImageBitmap(bms.get(4));
			iv_photo6.setImageBitmap(bms.get(5));
			iv_photo7.setImageDrawable(getResources().getDrawable(
					R.drawable.add_photo));
			iv_photo2.setVisibility(View.VISIBLE);
			iv_photo3.setVisibility(View.VISIBLE);
			iv_photo4.setVisibility(View.VISIBLE);
			iv_photo5.setVisibility(View.VISIBLE);
			iv_photo6.setVisibility(View.VISIBLE);
			iv_photo7.setVisibility(View.VISIBLE);
			if (needPost) {
				new UploadTask().execute();
			}
		} else if (imgIndex == 7) {
			iv_photo1.setImageBitmap(bms.get(0));
			iv_photo2.setImageBitmap(bms.get(1));
			iv_photo3.setImageBitmap(bms.get(2));
			iv_photo4.setImageBitmap(bms.get(3));
			iv_photo5.setImageBitmap(bms.get(4));
			iv_photo6.setImageBitmap(bms.get(5));
			iv_photo7.setImageBitmap(bms.get(6));
			iv_photo8.setImageDrawable(getResources().getDrawable(
					R.drawable.add_photo));
			iv_photo2.setVisibility(View.VISIBLE);
			iv_photo3.setVisibility(View.VISIBLE);
			iv_photo4.setVisibility(View.VISIBLE);
			iv_photo5.setVisibility(View.VISIBLE);
			iv_photo6.setVisibility(View.VISIBLE);
			iv_photo7.setVisibility(View.VISIBLE);
			iv_photo8.setVisibility(View.VISIBLE);
			if (needPost) {
				new UploadTask().execute();
			}
		} else if (imgIndex == 8) {
			iv_photo1.setImageBitmap(bms.get(0));
			iv_photo2.setImageBitmap(bms.get(1));
			iv_photo3.setImageBitmap(bms.get(2));
			iv_photo4.setImageBitmap(bms.get(3));
			iv_photo5.setImageBitmap(bms.get(4));
			iv_photo6.setImageBitmap(bms.get(5));
			iv_photo7.setImageBitmap(bms.get(6));
			iv_photo8.setImageBitmap(bms.get(7));
			iv_photo9.setImageDrawable(getResources().getDrawable(
					R.drawable.add_photo));
			iv_photo2.setVisibility(View.VISIBLE);
			iv_photo3.setVisibility(View.VISIBLE);
			iv_photo4.setVisibility(View.VISIBLE);
			iv_photo5.setVisibility(View.VISIBLE);
			iv_photo6.setVisibility(View.VISIBLE);
			iv_photo7.setVisibility(View.VISIBLE);
			iv_photo8.setVisibility(View.VISIBLE);
			iv_photo9.setVisibility(View.VISIBLE);
			if (needPost) {
				new UploadTask().execute();
			}
		} else if (imgIndex == 9) {
			iv_photo1.setImageBitmap(bms.get(0));
			iv_photo2.setImageBitmap(bms.get(1));
			iv_photo3.setImageBitmap(bms.get(2));
			iv_photo4.setImageBitmap(bms.get(3));
			iv_photo5.setImageBitmap(bms.get(4));
			iv_photo6.setImageBitmap(bms.get(5));
			iv_photo7.setImageBitmap(bms.get(6));
			iv_photo8.setImageBitmap(bms.get(7));
			iv_photo9.setImageBitmap(bms.get(8));
			iv_photo2.setVisibility(View.VISIBLE);
			iv_photo3.setVisibility(View.VISIBLE);
			iv_photo4.setVisibility(View.VISIBLE);
			iv_photo5.setVisibility(View.VISIBLE);
			iv_photo6.setVisibility(View.VISIBLE);
			iv_photo7.setVisibility(View.VISIBLE);
			iv_photo8.setVisibility(View.VISIBLE);
			iv_photo9.setVisibility(View.VISIBLE);
			if (needPost) {
				new UploadTask().execute();
			}
		}
	}

	/**
	 * Sends only when fileinfo is non-empty and the network is up; either failure closes the
	 * progress dialog and re-enables the button. The keyboard hide sits in a try because
	 * getCurrentFocus can return null.
	 */
	private void post() {
		content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(fileinfo)) {
			showMessageByRoundToast("请添加图片");
			cancelByProgressDialog();
			tv_right.setEnabled(true);
			tv_right.setFocusable(true);
		} else if (!NetUtil.isAvailable(M4_Activity.this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
			cancelByProgressDialog();
			tv_right.setEnabled(true);
			tv_right.setFocusable(true);
		} else {
			try{				
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getApplicationWindowToken(), 0);
			}catch (Exception e) {}
			// The second argument is an empty string. start disables the controls and shows
			// progress; finish re-enables them, and on success clears the stored attachments and
			// photos, returns RESULT_OK and closes the page. On failure the page stays open with
			// its content.
			serverDao.doReleaseMessage(content + "", "", fileinfo, lat, lng,city_name,
					new RequestCallBack<String>() {
						@Override
						public void start() {
							try {
								tv_right.setEnabled(false);
								rl_parent.setEnabled(false);
								tv_right.setFocusable(false);
								showDialogByProgressDialog("");
							} catch (Exception e) {
							}
						}

						@Override
						public void finish(NetResponse<String> result) {
							cancelByProgressDialog();
							tv_right.setEnabled(true);
							rl_parent.setEnabled(true);
							tv_right.setFocusable(true);
							if (result.netMsg.success) {
								showMessageByRoundToast("发布成功");
								fileinfo = "";
								resultStr = "";
								urls.clear();
								bms.clear();
								setResult(Activity.RESULT_OK);
								M4_Activity.this.finish();
							}
						}
					});
		}
	}

	/**
	 * Closes the keyboard, then a slot past the current photos opens the add menu and a filled
	 * slot opens the delete menu: with 3 photos, tapping slot 4 adds and tapping slot 2 offers to
	 * delete bms index 1.
	 */
	private void showImageDialog() {
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(
					et_content.getApplicationWindowToken(), 0);
		}
		if (imgIndex > bms.size()) {
			addImageMenu();
		} else {
			editImageMenu();
		}
	}

	private void editImageMenu() {
		final CharSequence[] items = { "删除照片", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(M4_Activity.this).setTitle("提示")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式, 在items数组里面定好了顺序
						if (item == 0) {
							// Slot numbers are 1-based, list indexes 0-based.
							delPhtoBitmap(imgIndex - 1);
						}
					}
				}).create();
		dlg.show();

	}

	/**
	 * Appends one photo with its path and redraws; the camera result uses it.
	 */
	protected void addPictoBitmap(Bitmap bitmap, String url) {
		Lg.info("add new: " + url);
		if (bms != null) {
			bms.add(bitmap);
			urls.add(url);
			imgIndex = bms.size();
			showPhotoBitmap(imgIndex, false);
			Lg.info("add ok ");
		}
	}

	/**
	 * Removes the same index from both lists so they stay aligned, then sets imgIndex to the new
	 * count; an index at or past the count is ignored.
	 */
	protected void delPhtoBitmap(int i) {
		Lg.info("删除: " + i);
		if (bms != null && bms.size() != 0) {
			if (i < bms.size()) {
				bms.remove(i);
				urls.remove(i);
				imgIndex = bms.size();
				showPhotoBitmap(imgIndex, false);
				Lg.info("删除 end ");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each emoji bitmap is recycled in its own try, so one failure does not stop the rest.
		for (int i = 0; i < emojis.size(); i++) {
			try {
				emojis.get(i).recycle();
			} catch (Exception e) {
				Log.e("emoji recycle", e.toString());
			}
		}
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(
					et_content.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Uploads only the most recently added path through UpYunKeyUtils and merges the reply into
	 * resultStr and fileinfo.
	 */
	public class UploadTask extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			showDialogByProgressDialog("");
		}

		@Override
		protected String doInBackground(Void... params) {
			String string = null;
			try {
				// Runs off the main thread; any exception leaves the result null, which
				// onPostExecute treats as failure.
				ResultInfo info = UpYunKeyUtils.uploadImg(urls.get(urls.size() - 1));
				if (info != null) {
					string = info.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		protected void onPostExecute(String jiegou) {
			super.onPostExecute(jiegou);
			if (!TextUtils.isEmpty(jiegou)) {
				File file = new File(urls.get(urls.size() - 1));
				// A reply string R for photo "a.jpg" of 2048 bytes gives "Rname=a.jpg;size=2048;".
				// With more than one photo it is appended after "|"; otherwise it replaces
				// resultStr.
				String s = jiegou + "name=" + file.getName() + ";" + "size="
						+ file.length() + ";";
				if (bms.size() > 1) {
					resultStr += "|" + s;
				} else {
					resultStr = s;
				}
				fileinfo = resultStr;
				// A reply containing "video_url" makes fileinfo that entry alone instead of the
				// joined list.
				if(s.contains("video_url")){
					fileinfo=s;
				}
				Log.e("fileInfo", "fileInfo>>>>>>>>>>" + fileinfo);
				// A finished upload goes on to post() only when publishing was requested (imgIndex
				// 99); otherwise just the progress dialog closes.
				if (imgIndex == 99) {
					post();
				}else
				cancelByProgressDialog();
			} else {
				// An upload failure with photos attached reports the error and re-enables the
				// button; with none attached post() runs, and it stops on its own while fileinfo
				// is empty.
				if(bms.size() > 0) {
					cancelByProgressDialog();
					showMessageByRoundToast(getString(R.string.error_upload));
					tv_right.setEnabled(true);
				} else {
					post();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("onKeyDown", "keyCode>>>>>" + keyCode);
		// Back hides the bottom bar and the emoji panel, then the key goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("hide is click");
		
			bottom_view.setVisibility(View.GONE);
			emoji.setVisibility(View.GONE);

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bmp;
		// Only RESULT_OK results are handled; cancelled pickers change nothing.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case MediaUtil.REQUEST_CAMERA:
				// The photo is read from temp_photo_filepath and scaled to 50 by 50 like the
				// emojis: a 4000 by 3000 photo gets factors 0.0125 and about 0.0167. It is added
				// only when the tapped slot lies past the current photos. With 2 photos and slot 3
				// tapped, imgIndex minus 1 is 2, not below 2, so it is added. urls gets the
				// full-size file path.
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					Log.e("takephoto", ">>>>>>>>"+filePhoto.length()+","+filePhoto.getName());
					bmp = BitmapFactory.decodeFile(temp_photo_filepath);
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.outWidth = 35;
					opt.outHeight = 35;
					int bmpWidth = bmp.getWidth();
					int bmpHeight = bmp.getHeight();
					Matrix matrix = new Matrix();
					float scaleWidht = ((float) 50 / bmpWidth);
					float scaleHeight = ((float) 50 / bmpHeight);
					matrix.postScale(scaleWidht, scaleHeight);// 高宽放大的比率
					Bitmap bitmap2 = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
							bmpHeight, matrix, true);
					if (imgIndex - 1 >= bms.size()) {
						addPictoBitmap(bitmap2, temp_photo_filepath);
					}
				}
				break;
			// The chosen address is shown, and its position replaces the device's in the post.
			case REQUEST_ADDRESS:
				if (data != null) {
					tv_address.setText(data.getStringExtra("address"));
					latitude = data.getStringExtra("latitude");
					longitude = data.getStringExtra("longitude");
					lat = latitude;
					lng = longitude;
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				// The picked items are accepted only when there is at least one and the total
				// stays within MAX_IMAGE_COUNT. With 6 attached and 4 picked the total is 10, so a
				// toast shows the limit and nothing is added. An empty selection does nothing.
				if (data != null) {
					List<Item> fileNames = new ArrayList<Item>();
					fileNames = data.getParcelableArrayListExtra("fileNames");
					Log.e("test", "被选中的照片"+fileNames.toString());
					if (fileNames.size() > 0
							&& (fileNames.size() + bms.size()) <= MAX_IMAGE_COUNT) {
						doSelectedImages((ArrayList<Item>) fileNames);
					} else if ((fileNames.size() + bms.size()) > MAX_IMAGE_COUNT) {
						showMessageByRoundToast("最多可选择" + MAX_IMAGE_COUNT + "张图片");
					}
				}
				break;
			}
		}
	}

	/**
	 * Last coordinates returned by ChoiseAddressActivity; lat and lng hold the values that are
	 * actually posted.
	 */
	private String latitude = "", longitude = "";

}
