/*
 * Shows and edits the signed-in user's own profile. loadData fetches the profile from the server,
 * and on success bindData fills the header, detail labels, a draggable photo grid and a
 * joined-group list, rebuilding both adapters. Pull-to-refresh, successful edits, uploads and
 * deletions all end by calling loadData again. Edits collect in string fields such as uname, intro
 * and education; updateData posts all of them in one request and clearData empties them
 * afterwards. The shared flag chooses between grid photo and avatar: a picked or shot image goes
 * through onActivityResult and UploadTask, then to uploadZoneImg for the grid or updateData for
 * the avatar.
 */
package com.torvero.qk_pin.activity.f;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.upyun.api.ResultInfo;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.http.Result;
import com.rennevan.applib.http.UIHandler;
import com.rennevan.applib.image.ImageUtil;
import com.rennevan.applib.util.NetUtil;
import com.torvero.ichat.utils.XmlUtils;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.PicBrowserActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.a.A14_Activity;
import com.torvero.qk_pin.activity.a.A16_Activity;
import com.torvero.qk_pin.activity.a.A17_Activity;
import com.torvero.qk_pin.activity.g.G5_Activity;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.drag.DragGrid;
import com.torvero.qk_pin.entity.Chest;
import com.torvero.qk_pin.entity.Edu;
import com.torvero.qk_pin.entity.Group;
import com.torvero.qk_pin.entity.Marital;
import com.torvero.qk_pin.entity.Photo;
import com.torvero.qk_pin.entity.Theme;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.utils.Blureffect;
import com.torvero.qk_pin.utils.DeviceUtil;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.utils.MediaUtil;
import com.torvero.qk_pin.utils.UpYunKeyUtils;
import com.torvero.qk_pin.view.A18_PopupWindow;
import com.torvero.qk_pin.view.A19_PopupWindow;
import com.torvero.qk_pin.view.Chesk_PopupWindow;
import com.torvero.qk_pin.view.Edu_PopupWindow;
import com.torvero.qk_pin.view.Marital_PopupWindow;
import com.torvero.qk_pin.view.OverScrollView;
import com.torvero.qk_pin.view.ParentListView;
import com.torvero.qk_pin.view.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("NewApi") public class F1_Activity  extends BaseActivity implements OverScrollView.OverScrollListener, OverScrollView.OverScrollTinyListener, OnItemClickListener{
	/**
	 * Starting padding for rl_top. scrollLoosen restores it, and scrollDistance moves it toward
	 * zero while the view is pulled.
	 */
	private static final int PADDING = -100;//向右滑动 size-100往左边padding
	
	private ScrollView scrollView;//背景模糊ScrollView
	private ParentListView lv_group;//兴趣部落ListView
	private DragGrid mDragGridView;//相册
	private RelativeLayout rl_photos;//相册所在布局
	private LinearLayout ll_chest,ll_brand;//胸真布局根据用户性别设置是否显示
	private int screenWidth,screenHeight,screenDpiHeight,densityDpi;//屏幕宽与高，densityDpi屏幕分辨率，screenDpiHeight分辨率对应的屏幕高
	private ImageView iv_item_photo,iv_right,iv_icon,iv_brand_icon;//iv_right设置页右上角
	private RoundedImageView iv_user_img;//头像
	private ImageView iv_blureffect;//背景模糊
	private RelativeLayout rl_top;//范围控制，其他类似 头像/头像背景/昵称/QK号/动态/签名,RelativeLayout实现弹性滑动效果
	private TextView tv_gender,tv_mood,tv_constellation,tv_top_title,tv_nick_name,
			tv_distance,tv_time,tv_photos_count,tv_style,tv_drive,tv_intro,tv_my_car,tv_qk_num;
	
	private TextView tv_signature,tv_feel,tv_edu,tv_position,tv_age,tv_school,tv_height,tv_weight;//票据 以及编辑个人资料
	
	private TextView tv_chest,tv_hobby,tv_v;//票据
	private DragAdapter adapter;//相册adapter
	private GroupAdapter mGAdapter;//兴趣部落adapter
	private List<Photo> photos = new ArrayList<Photo>();//相册
	private SwipeRefreshLayout myRefreshListView;
	private View view;
	/**
	 * Car brand and version ids returned by A14_Activity; updateData sends them and clearData
	 * resets them.
	 */
	private String car_brand_id = "" ,car_version_id = ""  ;
	private A18_PopupWindow a18_menuWindow;
	private A19_PopupWindow a19_menuWindow;
	private UserInfo mData;//用户信息
	/**
	 * Path of the temporary image file. showImageDialog creates it, and camera, album, crop and
	 * UploadTask all read the same path.
	 */
	private String temp_photo_filepath;
	/**
	 * Pending edit values passed to updateUserInfo as they stand; after each send clearData leaves
	 * them empty. intro carries the signature text from the editor, and api_icon carries the
	 * uploaded avatar descriptor.
	 */
	private String intro="", marital="", occupation="", education="", height="", weight="", hobby="", 
			 chest="", school="", birthday="", industry_id="", uname="", api_icon="", aid="";
	private List<Theme> mThemes = new ArrayList<Theme>();
	private Theme_PopupWindow theme_menuWindow;
	private Bitmap bitmap;
	private List<Chest> mChest = new ArrayList<Chest>();
	private Chesk_PopupWindow chest_menuWindow;
	/**
	 * Raw JSON from the "attr" preference, holding the chest, edu and marital option arrays.
	 */
	private String attr;
	private List<Edu> mEdu = new ArrayList<Edu>();
	private Edu_PopupWindow edu_menuWindow;
	private List<Marital> mMarital = new ArrayList<Marital>();
	private Marital_PopupWindow marital_menuWindow;
	private List<Group> my_joined_groups = new ArrayList<Group>();
	/**
	 * After an upload, true sends the file to uploadZoneImg and false sends it to updateData.
	 */
	private boolean flag = true;//判断点击图片属于相册中图片还是用户头像
	/**
	 * Request codes checked in onActivityResult. Each editor screen returns its value under its
	 * own code.
	 */
	private static final int REQUEST_NICK_NAME = 100,REQUEST_NICK_AGE = 99, REQUEST_NICK_SIGNATURE = 200, REQUEST_NICK_SCHOOL = 300,
			REQUEST_NICK_HEIGHT = 400, REQUEST_NICK_WEIGHT = 500, REQUEST_NICK_HOBBY = 600,REQUEST_POSITION = 700,
			REQUEST_BRAND =800,REQUEST_VERIFY = 900;
	private int index = 0;
	/**
	 * Created with the activity on the main thread; worker threads post their decoded bitmaps
	 * through it to the views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * sort is the 1-based grid slot tapped last and is sent by uploadZoneImg; ids_sort is rebuilt
	 * by updateSort.
	 */
	private String sort = "", ids_sort = "";
	private String msg_remind = "";
	/**
	 * Upload descriptor set by UploadTask. While it is non-empty, uploadImage starts no new
	 * upload.
	 */
	private String fileinfo;
	
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Drops the shown photos and the profile before reloading, so bindData rebuilds both
			// from the fresh response.
			photos.clear();
			mData = new UserInfo();
			loadData();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f1);
		initView();//界面初始化
		loadData();//加载数据
		Log.e("onCreate", "onCreate()");
	}

	/**
	 * Checked by onItemClick; a grid tap opens the image dialog only while this is false.
	 */
	boolean isMove = false;
	private void initView(){
		ll_chest = (LinearLayout) findViewById(R.id.ll_chest);//整个胸真布局
		tv_gender = (TextView) findViewById(R.id.tv_gender);//性别右上角显示
		tv_constellation = (TextView) findViewById(R.id.tv_constellation);//星座
		tv_distance = (TextView) findViewById(R.id.tv_distance);//距离
		tv_time = (TextView) findViewById(R.id.tv_time);//登陆时间
		tv_mood = (TextView) findViewById(R.id.tv_mood);//心情
		lv_group = (ParentListView) findViewById(R.id.lv_group);//兴趣部落
		
		tv_photos_count = (TextView) findViewById(R.id.tv_photos_count);
		rl_photos = (RelativeLayout)findViewById(R.id.rl_photos);
		
		tv_style = (TextView) findViewById(R.id.tv_style);//我的气质
		tv_drive = (TextView) findViewById(R.id.tv_drive);
		ll_brand = (LinearLayout)findViewById(R.id.ll_my_brand);
		tv_my_car = (TextView) findViewById(R.id.tv_my_car);
		iv_brand_icon = (ImageView) findViewById(R.id.iv_brand_icon);
		
		tv_intro = (TextView) findViewById(R.id.tv_intro);//主题
		iv_right = (ImageView) findViewById(R.id.iv_right);
		rl_top = (RelativeLayout)findViewById(R.id.rl_top);//范围控制，其他类似 头像/头像背景/昵称/QK号/动态/签名,RelativeLayout实现弹性滑动效果(背景模糊部分不参与缩放)
		
		mDragGridView = (DragGrid) findViewById(R.id.dgv);
		scrollView = (ScrollView) findViewById(R.id.scrollView);//背景模糊ScrollView
		iv_user_img = (RoundedImageView) findViewById(R.id.iv_user_img);//头像
		iv_blureffect = (ImageView) findViewById(R.id.iv_blureffect);//背景模糊
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);//标题
		tv_v = (TextView) findViewById(R.id.tv_v);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);//V,VIP标识
		tv_signature = (TextView) findViewById(R.id.tv_signature);//签名
		
		tv_feel = (TextView) findViewById(R.id.tv_feel);//个人信息
		tv_edu = (TextView) findViewById(R.id.tv_edu);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		
		tv_chest = (TextView) findViewById(R.id.tv_chest);//票据
		tv_hobby = (TextView) findViewById(R.id.tv_hobby);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_qk_num = (TextView) findViewById(R.id.tv_qk_num);
		
		// The "attr" preference should hold a JSON object with "chest", "edu" and "marital"
		// arrays. Gson turns each array into the list behind its popup. If a step throws, that
		// list and the ones parsed after it keep their empty defaults.
		attr = MainApp.getPref("attr", "");
		if(!TextUtils.isEmpty(attr)){
			try {
				JSONObject object = new JSONObject(attr);
				mChest = new Gson().fromJson(object.optJSONArray("chest").toString(), new TypeToken<List<Chest>>(){}.getType());
				mEdu = new Gson().fromJson(object.optJSONArray("edu").toString(), new TypeToken<List<Edu>>(){}.getType());
				mMarital =  new Gson().fromJson(object.optJSONArray("marital").toString(), new TypeToken<List<Marital>>(){}.getType());
			} catch (Exception e) {
			}
		}
		// When the finger lifts, after a drag may have reordered the grid, the new order goes to
		// the server. Returning false lets the grid still handle the touch itself.
		mDragGridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					updateSort();
				}
				return false;
			}
		});
		
		// The QK number is made selectable for copying only on SDK versions above 12.
		if(DeviceUtil.getSdkversion()>12){
			tv_qk_num.setTextIsSelectable(true);
		}
		Log.d("activity", "onCreate");
		MyListener listener = new MyListener();
		ll_brand.setOnClickListener(listener);
		iv_right.setOnClickListener(listener);
		iv_user_img.setOnClickListener(listener);
		tv_nick_name.setOnClickListener(listener);
		tv_signature.setOnClickListener(listener);
		tv_drive.setOnClickListener(listener);
		tv_position.setOnClickListener(listener);
		tv_feel.setOnClickListener(listener);
		tv_edu.setOnClickListener(listener);
		tv_chest.setOnClickListener(listener);
		tv_height.setOnClickListener(listener);
		tv_weight.setOnClickListener(listener);
		tv_hobby.setOnClickListener(listener);
		tv_school.setOnClickListener(listener);
		tv_age.setOnClickListener(listener);
		tv_v.setOnClickListener(listener);
		tv_style.setOnClickListener(listener);
		
		// Marquee for the theme text: it slides at constant speed from one screen width right to
		// one screen width left. Y is always 30, because Math.random() is below 1 and the cast
		// truncates. On a 1080-pixel-wide screen the text runs from 1080 to -1080 on a fixed row.
		int X = DeviceUtil.getScreenWidth(this);
		int Y = (int) (30+Math.random());
		Log.e("animation", "y===="+Y);
		translateAnimation = new TranslateAnimation(X, -X, Y, Y);
		translateAnimation.setInterpolator(new LinearInterpolator());//匀速
        // 设置动画持续时长，单位:毫秒
        translateAnimation.setDuration(5000);
        // A repeat count of -1 is Animation.INFINITE, so the 5-second pass loops until onDestroy
        // cancels it.
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setZAdjustment(Animation.ZORDER_NORMAL);
        translateAnimation.setStartOffset(0);//不延迟开始
		
		// Applies the header's starting padding of -100 before any scroll event arrives.
		scrollLoosen();
		// Each group row opens G5_Activity for that group. Positions index my_joined_groups, which
		// bindData replaces together with the adapter.
		lv_group.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(F1_Activity.this, G5_Activity.class);
				intent.putExtra("group_id", my_joined_groups.get(position).getGroup_id());
				startActivity(intent);
			}
		});
		mDragGridView.setOnItemClickListener(this);
		
		// Built here with the still-empty theme list; getThemes replaces this window once themes
		// arrive.
		theme_menuWindow = new Theme_PopupWindow(F1_Activity.this, mThemes ,itemClick);
		a18_menuWindow = new A18_PopupWindow(this, listener);
		a19_menuWindow = new A19_PopupWindow(this, listener);
		// Each option popup sets its label and the matching id, sends the change through
		// updateData and closes. The lists it shows are the ones parsed from "attr" above.
		chest_menuWindow = new Chesk_PopupWindow(this, mChest, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_chest.setText(mChest.get(position).getChest_des());
				chest = mChest.get(position).getChest_id();
				updateData();
				chest_menuWindow.dismiss();
			}
		});
		edu_menuWindow = new Edu_PopupWindow(this, mEdu, new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_edu.setText(mEdu.get(position).getEdu_des());
				education = mEdu.get(position).getEdu_id();
				updateData();
				edu_menuWindow.dismiss();
			}
		});
		
		marital_menuWindow = new Marital_PopupWindow(this, mMarital, new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_feel.setText(mMarital.get(position).getMarital_des());
				marital = mMarital.get(position).getMarital_id();
				updateData();
				marital_menuWindow.dismiss();
			}
			
		});
		
		// A touch released above the popup's pop_layout closes the popup. Returning true keeps the
		// touch from passing through. The A18 and chest popups below get the same rule.
		A19_PopupWindow.mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = A19_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						a19_menuWindow.dismiss();
					}
				}
				return true;
			}
		});
		A18_PopupWindow.mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = A18_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						a18_menuWindow.dismiss();
					}
				}
				return true;
			}
		});
		Chesk_PopupWindow.mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = Chesk_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						chest_menuWindow.dismiss();
					}
				}
				return true;
			}
		});
	}
	private String lat = "", lng = "";
	Handler handler = new Handler();
	private Animation translateAnimation;
	
	/**
	 * 修改资料:清空数据
	 * @return void
	 */
	//--修改资料----------------------------------------------------------------------------------------------------------
	private void clearData(){
		// Called after each updateData or upload response, so the next send carries only new
		// edits.
		temp_photo_filepath = "";
		car_brand_id = "" ;
		car_version_id = "";
		intro="";
		marital="";
		occupation="";
		education="";
		height="";
		weight="";
		hobby="";
		chest="";
		school="";
		industry_id="";
		uname="";
		api_icon="";
		fileinfo="";
	}
	
	/**
	 * Builds "id,slot" pairs joined by ";" in the current list order, skipping the add-picture
	 * placeholder (resource not 0). Photos with ids 11 and 12 followed by the placeholder give
	 * "11,1;12,2". Slots are 1-based list positions. A failure shows only a toast and triggers no
	 * reload.
	 */
	public void updateSort(){
		ids_sort = "";
		for (int i = 0; i < UserInfoData.getCurrentUser().getPhotos().size(); i++) {
			if(UserInfoData.getCurrentUser().getPhotos().get(i).getResource()!=0){
				continue;
			}
			if(ids_sort.equals("")){
				ids_sort = UserInfoData.getCurrentUser().getPhotos().get(i).getId()+","+(i+1);
			}else{
				ids_sort = ids_sort+";"+UserInfoData.getCurrentUser().getPhotos().get(i).getId()+","+(i+1);
			}
		}
		serverDao.doChangeSort(ids_sort, new RequestCallBack<String>() {
			
			@Override
			public void start() {
			}
			
			@Override
			public void finish(NetResponse<String> result) {
				if(!result.netMsg.success){
					showMessageByRoundToast("操作失败");
				}
			}
		});
	}
	
	/**
	 * Sends every pending field in one call, empty ones included. On success it reloads the
	 * profile. In both outcomes clearData then empties the fields.
	 */
	private void updateData(){
		serverDao.updateUserInfo(car_brand_id, car_version_id, intro, marital, occupation, education, height, weight, 
				hobby, chest, school, birthday, industry_id, uname, api_icon, new RequestCallBack<String>() {
			
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}
			
			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if(result.netMsg.success){
					showMessageByRoundToast("操作成功");
					loadData();
					clearData();
				}else {
					showMessageByRoundToast("修改失败");
					clearData();
				}
			}
		});
	}
	
	/**
	 * 主题-----------------------------
	 */
	private void getThemes(){
		// Loads the theme options and rebuilds the theme popup with them, attaching the
		// close-on-tap-above listener. Unlike the other popups, this listener returns false.
		// loadData calls this after each profile request.
		serverDao.getThemes(new RequestCallBack<List<Theme>>() {
			
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}
			
			@Override
			public void finish(NetResponse<List<Theme>> result) {
				cancelByProgressDialog();
				if(result.netMsg.success){
					if(result.content!=null){
						if(result.content.equals("")){
							showMessageByRoundToast("暂无数据");
						}else{
							mThemes = result.content;
							theme_menuWindow = new Theme_PopupWindow(F1_Activity.this, mThemes,itemClick);
							Theme_PopupWindow.mMenuView.setOnTouchListener(new OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {
									int height = Theme_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
									int y = (int) event.getY();
									if (event.getAction() == MotionEvent.ACTION_UP){
										if(y < height){
											theme_menuWindow.dismiss();
										}
									}
									return false;
								}
							});
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Choosing a theme shows its text at once, keeps its id in aid and sends it through setTheme.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			tv_intro.setText(mThemes.get(position).getTheme());
			aid = mThemes.get(position).getId();
			setTheme();
			theme_menuWindow.dismiss();
		}
	};
	
	/**
	 * 展示主题------------------------
	 */
	private void setTheme(){
		// Posts only aid. A failure just closes the progress dialog.
		serverDao.setTheme(aid, new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}
			
			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if(result.netMsg.success){
					showMessageByRoundToast("设置成功");
				}
			}
		});
	}
	
	/**
	 * 个人信息、票据与相册
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void bindData(){
		
		// Sex "1" hides the chest row and shows the male badge; "2" shows the chest row with the
		// female badge. Any other value leaves these views unchanged. setBounds is needed because
		// setCompoundDrawables uses the bounds already set on the drawable.
		if("1".equals(mData.getSex())){
			ll_chest.setVisibility(View.GONE);
			tv_gender.setBackgroundResource(R.drawable.gender_male);
			Drawable drawable= getResources().getDrawable(R.drawable.boy);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_gender.setCompoundDrawables(drawable, null, null, null);
			tv_gender.setText(mData.getAge());
		}else if("2".equals(mData.getSex())){
			ll_chest.setVisibility(View.VISIBLE);
			tv_gender.setBackgroundResource(R.drawable.gender_female);
			Drawable drawable= getResources().getDrawable(R.drawable.girl);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_gender.setCompoundDrawables(drawable, null, null, null);
			tv_gender.setText(mData.getAge());
		}
		
		if(TextUtils.isEmpty(mData.getIntro())){
			tv_mood.setText("这家伙太懒,什么都没留下");
		}else{
			tv_mood.setText(mData.getIntro());
		}
		tv_constellation.setText(mData.getConstellation());
		ImageLoader.getInstance().displayImage(mData.getBrand_logo(), iv_brand_icon, ImageLoaderConfig.normal);
		if (mData.getCar_brand_name() != null){
			tv_my_car.setText(mData.getCar_brand_name() + mData.getCar_model());
		}
		// Copies sex and hide mode into the shared current user, and sex into preferences, so
		// other screens read the values loaded here.
		UserInfoData.getCurrentUser().setSex(mData.getSex());
		MainApp.savePref("sex", mData.getSex());
		UserInfoData.getCurrentUser().setHide_mod(mData.getHide_mod());
		XmlUtils.saveToXml(getApplicationContext(), "my_head_img", mData.getApi_icon()+"!small.avatar.jpg");
		// The avatar is read from the network on a worker thread. Blurring at radius 20 and
		// setting both images are posted back to the main thread. An empty URL shows the default
		// avatar and no background.
		if(!TextUtils.isEmpty(mData.getApi_icon())){
			new Thread(){
				public void run() {
					bitmap = ImageUtil.getNetImage(mData.getApi_icon());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								Bitmap bm = Blureffect.fastblur(F1_Activity.this, bitmap, 20);
								iv_user_img.setImageBitmap(bitmap);
								iv_blureffect.setImageBitmap(bm);
							} catch (Exception e) {
								//bitmap为空引起
							}
						}
					});
				};
			}.start();
		}else{
			iv_user_img.setImageResource(R.drawable.user_default);
		}
		
		// Verification status: "" and "0" mean not verified and leave tv_v clickable. "1" (under
		// review) and "2" (verified) both make tv_v unclickable and clear its compound drawables.
		// For "2" the badge shows the VIP icon when the current user's is_vip is "1".
		Drawable drawable= getResources().getDrawable(R.drawable.b4_marker_gone);
		if("".equals(mData.getIs_authentic())){
			tv_v.setText("未认证");
		}else if("0".equals(mData.getIs_authentic())){
			tv_v.setText("未认证");
		}else if("1".equals(mData.getIs_authentic())){
			tv_v.setText("审核中");
			tv_v.setClickable(false);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_v.setCompoundDrawables(null, null, null, null);
		}else if("2".equals(mData.getIs_authentic())){
			tv_v.setClickable(false);
			iv_icon.setVisibility(View.VISIBLE);
			if(UserInfoData.getCurrentUser().getIs_vip().equals("1")){
				iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.v_vip));
				tv_v.setText("已认证(至尊VIP)");
			}else{
				tv_v.setText("已认证");
				iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.v));
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_v.setCompoundDrawables(null, null, null, null);
		}
		// Restarts the marquee on each bind so the new theme text scrolls.
		tv_intro.setText(mData.getIdear_theme());
		tv_intro.setAnimation(translateAnimation);
	    tv_intro.startAnimation(translateAnimation);
		tv_signature.setText(mData.getSignature());
		// Maps the stored marital and education ids to labels from the option lists. If an id is
		// null the call throws, and the catch leaves the remaining labels as they were.
		try {
			for(int i=0;i<mMarital.size();i++){
				if(mData.getMarital_status().equals(mMarital.get(i).getMarital_id())){
					tv_feel.setText(mMarital.get(i).getMarital_des());
				}
			}
			for(int j=0;j<mEdu.size();j++){
				if(mData.getEducation().equals(mEdu.get(j).getEdu_id())){
					tv_edu.setText(mEdu.get(j).getEdu_des());
				}
			}
		} catch (Exception e) {
		}
		tv_age.setText(mData.getAge());
		tv_position.setText(mData.getOccupation());
		tv_school.setText(mData.getSchool());
		// Units are appended only to non-empty values; a missing height or weight keeps the old
		// label text.
		if (!TextUtils.isEmpty(mData.getHeight())){
			tv_height.setText(mData.getHeight() + "cm");
		}
		if (!TextUtils.isEmpty(mData.getWeight())){
			tv_weight.setText(mData.getWeight() + "kg");
		}
		tv_chest.setText(mData.getChest());
		tv_hobby.setText(mData.getHobby());
		tv_nick_name.setText(mData.getUname());
		tv_top_title.setText(mData.getUname());
		tv_qk_num.setText(new StringBuilder().append(mData.getUid()).toString());
		
		// With fewer than 8 photos, an add-picture placeholder is appended with sort size+1. For
		// example, 3 photos give a fourth cell with sort "4" and resource f1_addpic. An empty list
		// gives the placeholder id "-1". At 8 photos no add cell is shown. The adapter and the tap
		// handlers use resource != 0 to recognise the placeholder.
		photos = mData.getPhotos();
		if(photos.size()<8){
			Photo photo = new Photo();
			photo.setSort(String.valueOf((photos.size()+1)));
			if(photos.size()==0){
				photo.setId("-1");
			}else{
				photo.setId(""+Integer.parseInt(photos.get(photos.size()-1).getId()+1+""));
			}
			photo.setResource(R.drawable.f1_addpic);
			photos.add(photo);
		}
		// The grid adapter gets this same list object, so deleteImg indexing mData's photos and
		// the grid see the same entries.
		adapter = new DragAdapter(F1_Activity.this,photos);
		mDragGridView.setAdapter(adapter);
		// The group adapter is replaced only when the server returns at least one group.
		if(mData.getMy_joined_groups().size()>0){
			my_joined_groups = mData.getMy_joined_groups();
			mGAdapter = new GroupAdapter(my_joined_groups);
			lv_group.setAdapter(mGAdapter);
		}
	}
	
	/**
	 * 上传相册---------------------------------------------------------------------------------------------
	 */
	
	private void uploadZoneImg(){
		// Registers the uploaded file as an album photo at slot sort. Success reloads and clears
		// all pending fields. Failure clears only fileinfo and api_icon, so a later pick can
		// upload again.
		serverDao.doUploadZoneImg(fileinfo,sort, new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}
			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if(result.netMsg.success){
					showMessageByRoundToast("操作成功");
					loadData();
					clearData();
				}else{
					showMessageByRoundToast("操作失败");
					fileinfo = "";
					api_icon = "";
				}
			}
		});
	}
	
	/**
	 * 生命周期
	 */
	//--生命周期-------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void onResume() {
		super.onResume();
		//动画
		tv_intro.setAnimation(translateAnimation);
	    tv_intro.startAnimation(translateAnimation);
	    
		Log.d("activity", "onResume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the endless animation and the exit timer, and resets isExit. isExit is static
		// and would otherwise carry over to the next instance.
		translateAnimation.cancel();
		tExit.cancel();
		isExit = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("activity", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("activity", "onStop");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("activity", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("activity", "onRestart");

	}
	
	/**
	 * 我的信息
	 */

	private void loadData() {
		// Without a network connection this only shows a toast. Otherwise it splits the LOCATION
		// preference "lat,lng": "31.2,121.5" gives lat "31.2" and lng "121.5". A value without a
		// comma throws inside the try, leaving lat and lng at their previous values. It then
		// requests the profile, and the theme list separately.
		if (!NetUtil.isAvailable(this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
		}else {
			String location = MainApp.getPref("LOCATION", "");
			try {
				lat = location.split(",")[0];
				lng = location.split(",")[1];
			} catch (Exception e) {}
			UserInfoData.getNetDataByDetail(UserInfoData.getCurrentUser().getUid()+"", lat, lng, new UIHandler<UserInfo>() {

				@Override
				public void onStart() {
					showDialogByProgressDialog("");
				}

				@Override
				public void onSuccess(Result<UserInfo> rs, String content) {
					cancelByProgressDialog();
					mData = rs.getData();
					if (mData == null) {
						return;
					}
					// Replaces the current user's photos with the server list. updateSort and
					// showImageDialog read this list.
					UserInfoData.getCurrentUser().setPhotos(mData.getPhotos());//注意个人信息加载会更新相片
					UserInfoData.getCurrentUser().setCar_status(rs.getData().getCar_status());
					msg_remind = mData.getMsg_remind();//消息提醒
					MainApp.savePref("msg_remind", msg_remind);
					MainApp.savePref("user_rank", mData.getRank());//等级
					MainApp.savePref("car_status", mData.getCar_status());//车辆状态
					if (mData != null) {
						bindData();
					}
				}

				@Override
				public void onFailure(String error, String content) {
					if (!TextUtils.isEmpty(error)) {
						showMessageByRoundToast(error);
					}else {
						showMessageByRoundToast(getString(R.string.error_do));
					}
				}

				@Override
				public void onError(int statusCode, String content) {
					showMessageByRoundToast(getString(R.string.error_net));
				}

				// Shows the server's result message when there is one, otherwise the generic error
				// text.
				@Override
				public void onDone(Result<UserInfo> rs, int code, String content) {
					if (rs.getResultCode() != null && !TextUtils.isEmpty(rs.getResultCode().getMsg())){
						showMessageByRoundToast(rs.getResultCode().getMsg());
					}else {
						showMessageByRoundToast(getString(R.string.error_do));
					}
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onJsonError(String content) {
				}
			});
			getThemes();
		}	
	}	
	
	/**
	 * 监听滑动
	 */

	@Override
	public void scrollDistance(int l, int y) {
		// While pulling down (y <= 0) with l non-zero, padding = -100 - y/2 is applied on left,
		// right and bottom. y = -80 gives -60; y = -300 gives 50, which is clamped to 0. Once the
		// bottom padding reaches 0 the guard blocks further changes until scrollLoosen resets it.
		if (y <= 0 && l != 0 && rl_top.getPaddingBottom() != 0) {// 向右滑动，往左边padding
			int padding = PADDING - y / 2;
			if (padding > 0) {
				padding = 0;
			}
			rl_top.setPadding(padding, 0, padding, padding);
		}
	}

	@Override
	public void scrollLoosen() {
		int padding = PADDING;
		rl_top.setPadding(padding, 0, padding, padding);
	}

	@Override
	public void headerScroll() {
	}

	@Override
	public void footerScroll() {
	}

	/**
	 * 添加相片的占位图
	 * 
	 * @return Bitmap
	 */

	private Bitmap getThumb() {
		// Decodes the add-picture drawable as a bitmap.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.f1_addpic);
		return bmp;
	}
	
	/**
	 * 删除相册图片
	 */
	private void deleteImg(final String  pid,final String psort, final int position){
		// Deletes by photo id and sort. On success it shows the server's desc text and reloads,
		// which rebuilds the grid.
		serverDao.doDeleteZoneImg(pid, psort, new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}
			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if(result.netMsg.success){
					showMessageByRoundToast(result.desc);
					mDragGridView.refreshDrawableState();
					loadData();
				}
			}
		});
	}
	
	//--dialog---------------------------------------------------------------------------------------------
	
	/**
	 * 查看大图，修改头像等
	 * 
	 * @param position
	 */
	private void showImageDialog(final int position) {  
		// A real grid photo (resource 0) gets five options: album, camera, delete, view large and
		// cancel. The placeholder and the avatar (flag false) get three: album, camera and cancel.
		// The handler tells the two sets apart by length; indices 0 and 1 mean the same in both.
		Log.e("showImg", "position:"+ position);
		CharSequence[] items;
		CharSequence[] sequences = { "从相册选择", "拍照", "取消" };
		if(flag){
			if(photos.get(position).getResource()==0){
				items = new CharSequence[]{"从相册选择","拍照","删除","查看大图","取消"};
			}else{
				 items = sequences;
			}
		}else{
			items = sequences;
		}
		final int length = items.length;
		final List<String> list = new ArrayList<String>();
		// The large-image viewer receives every non-empty photo URL of the current user, or only
		// the avatar URL in avatar mode. The tapped grid position is passed as the start index.
		if(flag){
			for(int i=0;i<UserInfoData.getCurrentUser().getPhotos().size();i++){
				if(!TextUtils.isEmpty(UserInfoData.getCurrentUser().getPhotos().get(i).getPhoto())){
					list.add(UserInfoData.getCurrentUser().getPhotos().get(i).getPhoto());
				}
			}
		}else{
			list.add(UserInfoData.getCurrentUser().getApi_icon());
		}
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("提示").setIcon(R.drawable.icon).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// 这里item是根据选择的方式
				if(length==5){
					if (item == 0) {
						// Each pick first creates the temp file path. An album pick crops into it
						// at 1:1 and 800 x 800; the camera writes into it, and onActivityResult
						// crops it afterwards.
						temp_photo_filepath = MediaUtil.createTempImage(temp_photo_filepath);
						 MediaUtil.takeAlbum(F1_Activity.this,
						 new File(temp_photo_filepath), 1, 1, 800, 800);
					} else if (item == 1) {
						temp_photo_filepath = MediaUtil.createTempImage(temp_photo_filepath);
						 MediaUtil.takePhoto(F1_Activity.this,temp_photo_filepath);
					} else if(item==2){
						// Uses the tapped slot in mData's photo list, the list bindData handed to
						// the grid adapter.
						deleteImg(mData.getPhotos().get(position).getId(), mData.getPhotos().get(position).getSort(),position);
					} else if (item == 3){
						Intent intent = new Intent(F1_Activity.this, PicBrowserActivity.class);
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("list", (ArrayList<String>) list);
						intent.putExtra("length", list.size());
						startActivity(intent);
					} else if (item == length -10) {
				        dialog.cancel();
					}
				}else{
					if (item == 0) {
						temp_photo_filepath = MediaUtil.createTempImage(temp_photo_filepath);
						 MediaUtil.takeAlbum(F1_Activity.this,
						 new File(temp_photo_filepath), 1, 1, 800, 800);
					} else if (item == 1) {
						temp_photo_filepath = MediaUtil.createTempImage(temp_photo_filepath);
						 MediaUtil.takePhoto(F1_Activity.this,temp_photo_filepath);
					} else if (item == length -10) {
				        dialog.cancel();
					}
				}
			}
		}).create();
		dlg.show();
	}
	//------------------------------------------------------------------------------------------------------------------------
	//图片onActivityResult--------------------------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of -1 is Activity.RESULT_OK. After a camera shot, an existing temp file is
		// sent to the crop screen under request 103; a cancel clears the path.
		if (requestCode == MediaUtil.REQUEST_CAMERA) {
			if (resultCode == -1) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					Intent intent = MediaUtil.getCropImage(filePhoto, 1, 1, 800, 800);
					startActivityForResult(intent, 103);
				}
			} else {
				temp_photo_filepath = "";
			}
		} else if (requestCode == 103) {
			if (resultCode == -1 && data != null) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					if(flag){
						new Thread(){
							@Override
							public void run() {
								final Bitmap itemImg = com.torvero.qk_pin.utils.ImageUtil.getRoundedCornerBitmap(ImageUtil.getLocalImage(temp_photo_filepath, false));
								mHandler.post(new Runnable() {
									@SuppressWarnings("deprecation")
									@Override
									public void run() {
										iv_item_photo.setImageBitmap(itemImg);
										uploadImage();
									}
								});
							}
						}.start();
					}else{
						new Thread(){
							@Override
							public void run() {
								final Bitmap bitmap = ImageUtil.getLocalImage(temp_photo_filepath, false);
								final Bitmap bm = Blureffect.fastblur(F1_Activity.this, bitmap, 20);
								mHandler.post(new Runnable() {
									@SuppressWarnings("deprecation")
									@Override
									public void run() {
										iv_user_img.setImageBitmap(bitmap);
										uploadImage();//上传
										iv_blureffect.setImageBitmap(bm);
									}
								});
							}
						}.start();
					}
				} else {
					showMessageByRoundToast(getString(R.string.error_create_photo));
				}
			}
		} else if (requestCode == MediaUtil.REQUEST_ALBUM) {
			if (resultCode == -1 && data != null) {
				File filePhoto = MediaUtil.isFileExists(temp_photo_filepath);
				if (filePhoto != null) {
					if(flag){
						new Thread(){
							public void run() {
								final Bitmap itemImg = com.torvero.qk_pin.utils.ImageUtil.getRoundedCornerBitmap(ImageUtil.getLocalImage(temp_photo_filepath, false));
								mHandler.post(new Runnable() {
									@SuppressWarnings("deprecation")
									@Override
									public void run() {
										iv_item_photo.setImageBitmap(itemImg);
										uploadImage();
									}
								});
							};
						}.start();
					}else{
						new Thread(){
							public void run() {
								final Bitmap bitmap = ImageUtil.getLocalImage(temp_photo_filepath, false);
								final Bitmap bm = Blureffect.fastblur(F1_Activity.this, bitmap, 20);
								mHandler.post(new Runnable() {
									@SuppressWarnings("deprecation")
									@Override
									public void run() {
										iv_user_img.setImageBitmap(bitmap);
										uploadImage();
										iv_blureffect.setImageBitmap(bm);
									}
								});
							};
						}.start();
					}
				} else {
					showMessageByRoundToast(getString(R.string.error_create_photo));
				}
			}
		}else if(requestCode == REQUEST_VERIFY){
			if(resultCode == Activity.RESULT_OK){
				clearData();
				loadData();
				tv_v.setText("审核中");
			}
		}else if(requestCode == REQUEST_NICK_NAME){
			if(resultCode == Activity.RESULT_OK && data!=null){
				tv_nick_name.setText(data.getStringExtra("content"));
				uname = data.getStringExtra("content");
			}
		}else if(requestCode == REQUEST_NICK_SIGNATURE){
			if(resultCode == Activity.RESULT_OK&&data!=null){
				tv_signature.setText(data.getStringExtra("content"));
				intro = data.getStringExtra("content");
			 }
		}else if(requestCode == REQUEST_NICK_SCHOOL){
			if(resultCode == Activity.RESULT_OK&&data!=null){
				tv_school.setText(data.getStringExtra("content"));
				school = data.getStringExtra("content");
			}
		}else if(requestCode == REQUEST_NICK_HEIGHT){
			if(resultCode == Activity.RESULT_OK&&data!=null){
				tv_height.setText(data.getStringExtra("content")+"cm");
				height = data.getStringExtra("content");
			}
		}else if(requestCode == REQUEST_NICK_WEIGHT){
			if(resultCode == Activity.RESULT_OK&&data!=null){
				tv_weight.setText(data.getStringExtra("content")+"kg");
				weight = data.getStringExtra("content");
			}
		}else if(requestCode == REQUEST_NICK_AGE){
			// Shows the returned age text, but sends the returned birthday, at once.
			if(resultCode == Activity.RESULT_OK&&data!=null){
				tv_age.setText(data.getStringExtra("age"));
				birthday = data.getStringExtra("birthday");
				updateData();
			}
		}

		else if(requestCode == REQUEST_NICK_HOBBY){
			if(resultCode == Activity.RESULT_OK&&data!=null){
				tv_hobby.setText(data.getStringExtra("content"));
				hobby = data.getStringExtra("content");
			}
		}else if(requestCode == REQUEST_POSITION){
			if(resultCode == Activity.RESULT_OK&&data!=null){
				tv_position.setText(data.getStringExtra("content"));
				occupation = data.getStringExtra("content");
				industry_id = data.getStringExtra("position_id");
				updateData();
			}
		}
		else if(requestCode == REQUEST_BRAND){
			// Missing car or version names become "" so the label text contains no "null". The
			// brand icon loads from the returned URL, and the ids are sent at once.
			if(resultCode == Activity.RESULT_OK&&data!=null){
				car_brand_id = data.getStringExtra("car_brand_id");
				car_version_id = data.getStringExtra("car_version_id");
				String car_name = data.getStringExtra("car_name");
				if(car_name == null){
					car_name = "";
				}
				
				String version_name = data.getStringExtra("version_name");
				if(version_name == null){
					version_name = "";
				}
				
				String icon = data.getStringExtra("icon");
				
				tv_my_car.setText(car_name+version_name);
				ImageLoader.getInstance().displayImage(icon, iv_brand_icon, ImageLoaderConfig.options);
				updateData();
			}
		}
	}
	
	/**
	 * 上传图片
	 * @return void
	 */
	private void uploadImage(){
		// Needs a network connection. An upload starts only while fileinfo is empty; clearData and
		// a failed album upload make it empty again.
		if (!NetUtil.isAvailable(this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
		}else{
			if(TextUtils.isEmpty(fileinfo)){
				new UploadTask().execute();
			}
		}
		
	}
	
	/**
	 * Static, so the press-back-twice state is shared by every instance of this activity.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};
	
	/**
	 * Press back twice to exit. The first press shows a toast and schedules task to reset isExit
	 * after 2 s, and a second press before then finishes the activity. A TimerTask can be
	 * scheduled only once, so each first press schedules a fresh task.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				showMessageByRoundToast("再按一次退出程序");
				if (!hasTask) {
					task = new TimerTask() {
						@Override
						public void run() {
							isExit = false;
						}
					};
					tExit.schedule(task, 2000);
				}
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// On a grid tap, flag switches to grid mode and sort becomes the 1-based slot (the third
		// cell gives "3"). The cell's image view is kept so the later preview lands in it.
		if(!isMove){
			flag = true;
			sort = (position+1)+"";
			iv_item_photo = (ImageView) mDragGridView.getChildAt(position).findViewById(R.id.item_image);
			if(TextUtils.isEmpty(photos.get(position).getPhoto())){
				showImageDialog(position);
			}else{
				showImageDialog(position);
			}
		}
	}
	/**
	 * One click handler, dispatched by view id, for the profile labels and for the buttons inside
	 * the A18 and A19 popups. Label taps open a popup or an editor screen; each editor is started
	 * under the request code that onActivityResult checks.
	 */
	class MyListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.tv_chest:
				chest_menuWindow.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
				
			case R.id.btn_cancel:
				if(a19_menuWindow.isShowing()){
					a19_menuWindow.dismiss();
				}
				if(chest_menuWindow.isShowing()){
					chest_menuWindow.dismiss();
				}
				break;
				
			// The A19 buttons set education codes directly: 0 secret, 3 high school, 4 junior
			// college, 5 bachelor, 6 graduate, 7 doctorate. Each choice is sent at once.
			case R.id.btn_bm:
				tv_edu.setText("保密");
				education = "0";
				a19_menuWindow.dismiss();
				updateData();
				break;
				
			case R.id.btn_gz:
				tv_edu.setText("高中");
				education = "3";
				a19_menuWindow.dismiss();
				updateData();
				break;
				
			case R.id.btn_bs:
				tv_edu.setText("博士");
				education = "7";
				a19_menuWindow.dismiss();
				updateData();
				break;
				
			case R.id.btn_yjs:
				tv_edu.setText("研究生");
				education = "6";
				a19_menuWindow.dismiss();
				updateData();
				break;
				
			case R.id.btn_dz:
				tv_edu.setText("大专");
				education = "4";
				a19_menuWindow.dismiss();
				updateData();
				break;
				
			case R.id.btn_bk:
				tv_edu.setText("本科");
				education = "5";
				a19_menuWindow.dismiss();
				updateData();
				break;
				
			case R.id.btn_dismiss:
				a18_menuWindow.dismiss();
				break;
				
			// The A18 buttons set marital codes: 0 secret, 1 single, 2 in love. Each choice is
			// sent at once.
			case R.id.btn_secret:
				tv_feel.setText("保密");
				a18_menuWindow.dismiss();
				marital = "0";
				updateData();
				break;
				
			case R.id.btn_love:
				tv_feel.setText("恋爱中");
				a18_menuWindow.dismiss();
				marital = "2";
				updateData();
				break;
				
			case R.id.btn_alone:
				tv_feel.setText("单身");
				a18_menuWindow.dismiss();
				marital = "1";
				updateData();
				break;
				
			// Opens the theme popup that getThemes built.
			case R.id.tv_drive:
				System.out.println("tv_drive is clicked");
				theme_menuWindow.showAtLocation((View) findViewById(R.id.ll_layout),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
				
			case R.id.tv_style:
				intent.setClass(F1_Activity.this, MessageList_Activity.class);
				intent.putExtra("uid", UserInfoData.getCurrentUser().getUid()+"");
				startActivity(intent);
				break;
			case R.id.tv_hobby:
				intent.setClass(F1_Activity.this, EditUserInfoActivity.class);
				intent.putExtra("content", tv_hobby.getText().toString());
				intent.putExtra("title", "修改爱好");
				startActivityForResult(intent, REQUEST_NICK_HOBBY);
				break;
				
			// The weight and height editors open empty; the hobby, school, signature and nickname
			// editors are prefilled with the current label text.
			case R.id.tv_weight:
				intent.setClass(F1_Activity.this, EditUserInfoActivity.class);
				intent.putExtra("title", "修改体重");
				startActivityForResult(intent, REQUEST_NICK_WEIGHT);
				break;
			case R.id.tv_height:
				intent.setClass(F1_Activity.this, EditUserInfoActivity.class);
				intent.putExtra("title", "修改身高");
				startActivityForResult(intent, REQUEST_NICK_HEIGHT);
				break;	
			case R.id.tv_school:
				intent.setClass(F1_Activity.this, EditUserInfoActivity.class);
				intent.putExtra("content", tv_school.getText().toString());
				intent.putExtra("title", "修改学校");
				startActivityForResult(intent, REQUEST_NICK_SCHOOL);
				break;
				
			case R.id.tv_position:
				Intent intent1 = new Intent(F1_Activity.this, A17_Activity.class);
				startActivityForResult(intent1, REQUEST_POSITION);
				break;
				
			case R.id.tv_edu:
				edu_menuWindow.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
				
			case R.id.tv_feel:
				marital_menuWindow.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
				
			case R.id.tv_signature:
				intent.setClass(F1_Activity.this, EditUserInfoActivity.class);
				intent.putExtra("content", tv_signature.getText().toString());
				intent.putExtra("title", "修改签名");
				startActivityForResult(intent, REQUEST_NICK_SIGNATURE);
				break;
				
			// Avatar mode: flag false makes the dialog offer three options, and position 8 is
			// never used to index photos.
			case R.id.iv_user_img:
				flag = false;
				showImageDialog(8);
				break;
				
			case R.id.iv_right:
				intent.setClass(F1_Activity.this, F3_Activity.class);
				startActivity(intent);
				break;
				
			case R.id.tv_age:
				intent.setClass(F1_Activity.this, A16_Activity.class);
				// The birthday picker opens only after a profile has loaded.
				if(mData!=null){
					intent.putExtra("birthday", mData.getBirthday());
					startActivityForResult(intent, REQUEST_NICK_AGE);
				}
				break;
				
			case R.id.ll_my_brand:
				intent.setClass(F1_Activity.this, A14_Activity.class);
				startActivityForResult(intent, REQUEST_BRAND);
				break;
				
			case R.id.tv_v:
				intent.setClass(F1_Activity.this, F2_Activity.class);
				startActivityForResult(intent, REQUEST_VERIFY);
				break;
				
			case R.id.tv_nick_name:
				intent.setClass(F1_Activity.this, EditUserInfoActivity.class);
				intent.putExtra("content", tv_nick_name.getText().toString());
				intent.putExtra("title", "修改昵称");
				startActivityForResult(intent, REQUEST_NICK_NAME);
				break;
			}
		}
	}

	/**
	 * List adapter for joined groups. It reuses row views and loads each logo with the group image
	 * options.
	 */
	class GroupAdapter extends BaseAdapter {
		private List<Group> my_joined_groups;
		private LayoutInflater inflater;
		public GroupAdapter(List<Group> my_joined_groups) {
			this.my_joined_groups = my_joined_groups;
			inflater = LayoutInflater.from(F1_Activity.this);
		}
		@Override
		public int getCount() {
			return my_joined_groups.size();
		}
		@Override
		public Object getItem(int position) {
			return my_joined_groups.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_user_group_item, null);
			}
			TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			Group group = my_joined_groups.get(position);
			tv_group_name.setText(group.getGroup_name());
			ImageLoader.getInstance().displayImage(group.getGroup_logo(), iv_icon, ImageLoaderConfig.group);
			return convertView;
		}
	}

	/**
	 * Uploads the temp image off the main thread. An exception or a null result yields null, which
	 * is reported as an upload error.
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
				ResultInfo rs = UpYunKeyUtils.uploadImg(temp_photo_filepath);
				if (rs != null) {
					result = rs.toString();
				}
			} catch (Exception e) {
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				// 得到文件名
				File file = new File(temp_photo_filepath);
				// fileinfo becomes the upload result followed by the local file's name and size,
				// for example "<result>name=a.jpg;size=20480;", and api_icon gets the same string.
				// flag then picks album registration or a profile update that sends api_icon as
				// the new avatar.
				String filename = "name=" + file.getName() + ";size="+ file.length() + ";";
				String s = result + filename;
				fileinfo = s;
				api_icon = fileinfo;
				Log.e("uploadimg", "========="+flag);
				if(flag){//相册
					uploadZoneImg();
				}else{
					updateData();
				}
			} else {
				showMessageByRoundToast(getString(R.string.error_upload));
			}
			cancelByProgressDialog();
		}
	}
    /**
     * Album grid adapter. It exposes exchange, setShowDropItem and setVisible for drag handling.
     */
    public class DragAdapter extends BaseAdapter {
    	private Context context;
        /**
         * Slot that received the dragged item; it is shown selected once on the next redraw.
         */
        private int holdPosition;
        private ImageView item_img;
        private boolean isItemShow=false;
        private boolean isChanged=false;
        boolean isVisible = true;
        public List<Photo> photos;
        public int remove_position = -1;

        public void setShowDropItem(boolean show) {
            isItemShow = show;
        }

        public DragAdapter(Context context, List<Photo> photos) {
        	this.context = context;
            this.photos = photos;
            
        }

        public int getCount() {
            return photos == null ? 0 : photos.size();
        }
        public Photo getItem(int position) {
            // Returns null when the list is null or empty.
            return photos==null || photos.size()==0? null : photos.get(position);
        }
        public long getItemId(int position) {
            return position;
        }
        @SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
        	// Inflates a fresh cell on every call, so no state from another position carries over.
        	convertView = LayoutInflater.from(context).inflate(R.layout.layout_imageview, null);
        	item_img = (ImageView) convertView.findViewById(R.id.item_image);
        	Photo photo = getItem(position);
        	ImageLoader.getInstance().displayImage(photo.getPhoto(), item_img, ImageLoaderConfig.photos);
        	// Placeholder cells (resource not 0) show their drawable, are disabled and not
        	// long-clickable, and are tagged -1.
        	if(photo.getResource()!=0){
        		item_img.setEnabled(false);
        		item_img.setImageResource(photo.getResource());
        		item_img.setLongClickable(false);
        		item_img.setTag(-1);
        	}
        	//拖动交换位置后，被交换到的位置显示选中状态
        	if (isChanged && (position == holdPosition) && !isItemShow) {
                item_img.setSelected(true);
                item_img.setEnabled(true);
                isChanged = false;
            }
        	//最后一项不可见时，显示选中状态
            if (!isVisible && (position == photos.size() - 1)) {
                item_img.setSelected(true);
                item_img.setEnabled(true);
            }
        	return convertView;
        }

        public void addItem(Photo photo) {
        	photos.add(photo);
            this.notifyDataSetChanged();
        }

        /**
         * Moves the dragged item to the drop slot by inserting it there, then removing the
         * original; the +1 offsets keep the indices right. For [A,B,C,D,E], drag 1 to 3: adding at
         * 4 gives [A,B,C,D,B,E], removing 1 gives [A,C,D,B,E]. Drag 3 to 1: adding at 1 gives
         * [A,D,B,C,D,E], removing 4 gives [A,D,B,C,E].
         */
        public void exchange(int dragPostion, int dropPostion) {
            holdPosition = dropPostion;
            Photo dragItem = getItem(dragPostion);
            if (dragPostion < dropPostion) {
            	photos.add(dropPostion + 1, dragItem);
            	photos.remove(dragPostion);
            } else {
            	photos.add(dropPostion, dragItem);
            	photos.remove(dragPostion + 1);
            }
            isChanged = true;
            this.notifyDataSetChanged();
        }

        public List<Photo> getPhotos() {
            return photos;
        }

        public void setListDate(List<Photo> list){
        	// Replaces the list without calling notifyDataSetChanged.
        	photos = list;
        }
        public boolean isVisible() {
            return isVisible;
        }
        public void setVisible(boolean visible) {
            isVisible = visible;
        }
    }
    
}
