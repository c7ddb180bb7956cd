/*
 * Shows another user's profile page for the id passed in the "fid" intent extra. onCreate binds
 * the views and reads cached education and marital lookups from preferences. It then calls
 * loadData, which requests the profile using the stored location; on success bindData fills the
 * header, feed preview, photo grid and joined-group list. A single click listener serves the page,
 * both popup menus and the share dialog, and dispatches by view id to follow, report, recommend,
 * chat and share actions. Pull-to-refresh clears the current data and reloads. The click handlers
 * read mData, which stays null until the first successful load.
 */
package com.torvero.qk_pin.activity.b;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.http.Result;
import com.rennevan.applib.http.UIHandler;
import com.rennevan.applib.util.NetUtil;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.FriendListActivity;
import com.torvero.qk_pin.activity.GroupListActivity;
import com.torvero.qk_pin.activity.PicBrowserActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.ShareDialog;
import com.torvero.qk_pin.activity.chat.ChatDtlActivity;
import com.torvero.qk_pin.activity.f.MessageList_Activity;
import com.torvero.qk_pin.activity.g.G5_Activity;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.Edu;
import com.torvero.qk_pin.entity.Group;
import com.torvero.qk_pin.entity.Marital;
import com.torvero.qk_pin.entity.NewMessage;
import com.torvero.qk_pin.entity.Photo;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.utils.Blureffect;
import com.torvero.qk_pin.utils.CalculateTime;
import com.torvero.qk_pin.utils.DeviceUtil;
import com.torvero.qk_pin.utils.HttpUtils;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.RefreshLayout;
import com.torvero.qk_pin.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Profile screen for the user in the "fid" extra. initView binds the view fields once, and
 * bindData writes them after each successful load.
 */
public class B5_Activity extends BaseActivity {
	private TextView tv_top_title,tv_v,tv_signature,tv_feel,tv_edu, tv_running, tv_drivering,
			tv_date, tv_age, tv_position, tv_school, tv_height, tv_weight,
			tv_chest, tv_intro, tv_qk_num, tv_hobby, tv_dialog, tv_follow,
			tv_gender, tv_distance, tv_time, tv_identify, tv_constellation,
			tv_my_car,tv_content,tv_mood;
	private ImageView iv_feed,iv_right,iv_level,iv_brand,iv_auth,iv_position;
	private ImageView iv_icon_brand,iv_icon_identity,iv_icon_running,iv_icon_drivering;
	private View view_vertical_line,view;
	private ImageButton btn_back;
	/**
	 * Photos of the shown user. bindData points this at mData's list, and a refresh clears that
	 * list before reloading.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	private GridView mDragGridView;
	private PhotosAdapter mAdapter;
	/**
	 * bindData appends the loaded feed entries here with addAll.
	 */
	private List<NewMessage> newest_feed = new ArrayList<NewMessage>();
	/**
	 * Backs the group list. The row click handler indexes into it by position, so it must be the
	 * same list that was handed to GroupAdapter.
	 */
	private List<Group> my_joined_groups = new ArrayList<Group>();
	/**
	 * fid is the profile owner's id from the intent. is_follow caches the follow state string
	 * ("1", "2" or "3" in the branches below). attr holds the raw lookup JSON read from
	 * preferences.
	 */
	private String fid = "",is_follow="",attr;
	private Handler mHandler = new Handler();
	/**
	 * Report category sent by doReport. The report buttons set it to "1" through "4" just before
	 * each call.
	 */
	private String cid = "";
	/**
	 * Coordinates split from the "LOCATION" preference in loadData and passed with the profile
	 * request.
	 */
	String lat = "",lng = "";
	private int densityDpi;
	private RelativeLayout rl_wheel,rl_photos,rl_top,rl_bottom;
	private LinearLayout ll_chest,ll_group,ll_message,ll_driver;
	private ListView lv_group;
	/**
	 * Profile from the last successful load. It is null until then, and the click handlers that
	 * read it rely on their try blocks.
	 */
	private UserInfo mData;
	/**
	 * Id-to-description lookups parsed from the "attr" preference. bindData matches the profile's
	 * codes against them.
	 */
	private List<Edu> mEdu = new ArrayList<Edu>();
	private List<Marital> mMarital = new ArrayList<Marital>();
	private int screenWidth, screenDpiHeight;
	private B6_Select_PopupWindow b6_Select_PopupWindow;
	private B7_Report_PopupWindow b7_Report_PopupWindow;
	private ShareDialog shareDialog;
	private RoundedImageView iv_user_img;
	private ImageView iv_blureffect;
	private RefreshLayout myRefreshListView;
	private GroupAdapter mGAdapter;
	private Animation translateAnimation,anim;
	private int screenHeight;
	/**
	 * Pull-to-refresh swaps mData for an empty UserInfo and empties the photo list before loadData
	 * runs, so the grid shows nothing stale while the request is in flight.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mData = new UserInfo();
			photos.clear();
			// mAdapter is created only in bindData when photos exist, so it can still be null
			// here.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			loadData();
		}
	};
	/**
	 * Written by the avatar download thread in bindData and read by the Runnable that thread posts
	 * to mHandler.
	 */
	Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b5);
		// serverDao must exist before any click reaches doReport, doFollow or doSuggVip.
		serverDao = new ServerDaoImpl(this);
		initView();
		bindListener();
	}

	/**
	 * Binds views, sets up refresh and the scrolling text animation, wires the popups and group
	 * list, hides controls when viewing one's own profile, parses the lookups, then starts the
	 * first load. loadData stays last because its success path writes into the views found here.
	 */
	private void initView() {
		myRefreshListView = (RefreshLayout) findViewById(R.id.swipe_layout);
		rl_wheel = (RelativeLayout) findViewById(R.id.rl_wheel);
		ll_chest = (LinearLayout) findViewById(R.id.ll_chest);
		view_vertical_line = findViewById(R.id.view_vertical_line);
		lv_group = (ListView) findViewById(R.id.lv_group);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		rl_photos = (RelativeLayout) findViewById(R.id.rl_photos);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		ll_driver = (LinearLayout) findViewById(R.id.ll_driver);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		iv_blureffect = (ImageView) findViewById(R.id.iv_blureffect);
		mDragGridView = (GridView) findViewById(R.id.dgv);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		tv_mood = (TextView) findViewById(R.id.tv_mood);
		tv_my_car = (TextView) findViewById(R.id.tv_my_car);
		tv_identify = (TextView) findViewById(R.id.tv_identify);
		tv_running = (TextView) findViewById(R.id.tv_running);
		tv_drivering = (TextView) findViewById(R.id.tv_drivering);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_constellation = (TextView) findViewById(R.id.tv_constellation);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_level = (ImageView) findViewById(R.id.iv_level);
		iv_brand = (ImageView) findViewById(R.id.iv_brand);
		iv_icon_brand = (ImageView) findViewById(R.id.iv_icon_brand);
		iv_icon_identity = (ImageView) findViewById(R.id.iv_icon_identity);
		iv_icon_running = (ImageView) findViewById(R.id.iv_icon_running);
		iv_icon_drivering = (ImageView) findViewById(R.id.iv_icon_drivering);
		iv_feed = (ImageView) findViewById(R.id.iv_feed);
		iv_user_img = (RoundedImageView) findViewById(R.id.iv_user_img);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_v = (TextView) findViewById(R.id.tv_v);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		tv_feel = (TextView) findViewById(R.id.tv_feel);
		tv_edu = (TextView) findViewById(R.id.tv_edu);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_position = (TextView) findViewById(R.id.tv_position);
		iv_position = (ImageView) findViewById(R.id.iv_position);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_chest = (TextView) findViewById(R.id.tv_chest);
		tv_hobby = (TextView) findViewById(R.id.tv_hobby);
		iv_auth = (ImageView) findViewById(R.id.iv_auth);
		tv_qk_num = (TextView) findViewById(R.id.tv_qk_num);
		tv_qk_num.setTextIsSelectable(true);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		// 216 out of 255 leaves the bottom bar about 85% opaque.
		rl_bottom.getBackground().setAlpha(216);// alpha 0~255
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_dialog = (TextView) findViewById(R.id.tv_dialog);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		view = findViewById(R.id.view);
		myRefreshListView.setLoading(false);
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light,
				android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
		// The text starts one screen width to the right and ends one width to the left, so it
		// crosses the whole screen in each 5000 ms cycle. Both Y arguments are equal, so it never
		// moves vertically.
		int X = DeviceUtil.getScreenWidth(this);
		int Y = (int)(30+Math.random());
		Log.e("animation", "y===="+Y);
		translateAnimation = new TranslateAnimation(X, -X, Y, Y); //左右滚动
		translateAnimation.setDuration(5000);//动画持续时间
		translateAnimation.setRepeatCount(Animation.INFINITE);//重复时间的次数，这里指无限循环
		translateAnimation.setInterpolator(new LinearInterpolator());//动画线性进行
		translateAnimation.setZAdjustment(Animation.ZORDER_NORMAL);//在Z轴上正常播放
		translateAnimation.setStartOffset(0);
		// If the extra is absent this is null; the equals call below then throws, and the catch
		// leaves the normal layout.
		fid = getIntent().getStringExtra("fid");
		btn_back.setOnClickListener(listener);
		iv_right.setOnClickListener(listener);
		
		// Both popups are given the page's listener, so their buttons (suggest, share, unfollow,
		// report and the report reasons) are handled in onClick.
		b6_Select_PopupWindow = new B6_Select_PopupWindow(B5_Activity.this, listener);
		b7_Report_PopupWindow = new B7_Report_PopupWindow(B5_Activity.this, listener);
		// mMenuView is read as a static field of the popup class. A release above the top of
		// pop_layout (for example at y=400 when the panel's top is 900) dismisses the menu.
		// Returning true consumes every touch on the menu view.
		B6_Select_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener() {
             
            public boolean onTouch(View v, MotionEvent event) {
                 
                int height = B6_Select_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                    	b6_Select_PopupWindow.dismiss();
                    }
                }                 
                return true;
            }
        });
		// Same outside-tap dismissal, applied to the report reason popup.
		B7_Report_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                 
                int height = B7_Report_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                    	b7_Report_PopupWindow.dismiss();
                    }
                }                 
                return true;
            }
        });
		// Opens the group detail for the tapped row. position indexes my_joined_groups, which
		// bindData sets to the list the adapter shows.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(B5_Activity.this,G5_Activity.class);
				intent.putExtra("group_id", my_joined_groups.get(position).getGroup_id());
				startActivity(intent);
			}
		});
		try {
			// On one's own profile, the chat/follow bar and the menu button are hidden. The
			// refresh layout is stretched to full screen height with no bottom margin to take the
			// freed space. Any exception, such as no current user, is ignored and the normal
			// layout stays.
			if(fid.equals(UserInfoData.getCurrentUser().getUid()+"")){
				rl_bottom.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myRefreshListView.getLayoutParams();
				params.height = DeviceUtil.getScreenHeight(this);
				params.bottomMargin = 0;
				myRefreshListView.setLayoutParams(params);
				iv_right.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		// "attr" is a JSON object with "edu" and "marital" arrays, which Gson turns into typed
		// lists. If an array is missing, optJSONArray returns null and toString throws. Edu is
		// parsed first, so a missing marital array still updates mEdu while mMarital stays as it
		// was.
		attr = MainApp.getPref("attr", "");
		if (!TextUtils.isEmpty(attr)) {
			try {
				JSONObject object = new JSONObject(attr);
				mEdu = new Gson().fromJson(object.optJSONArray("edu")
						.toString(), new TypeToken<List<Edu>>() {
				}.getType());
				mMarital = new Gson().fromJson(object.optJSONArray("marital")
						.toString(), new TypeToken<List<Marital>>() {
				}.getType());
			} catch (Exception e) {
			}
		}
		loadData();
	}
	/**
	 * Routes the profile-area clicks to the shared listener; the back and menu buttons are wired
	 * in initView.
	 */
	private void bindListener() {
		iv_level.setOnClickListener(listener);
		tv_follow.setOnClickListener(listener);
		tv_dialog.setOnClickListener(listener);
		ll_message.setOnClickListener(listener);
	}
	/**
	 * One listener covers the page views, both popups and the share dialog, and the case is chosen
	 * by view id. The Intent is created up front and reused by the cases that call setClass.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_dismiss:
				// btn_dismiss can come from either popup, so both are checked and closed.
				if (b6_Select_PopupWindow.isShowing()){
					b6_Select_PopupWindow.dismiss();
				}
				if (b7_Report_PopupWindow.isShowing()){
					b7_Report_PopupWindow.dismiss();
				}
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.iv_right:
				try {
					// mData is read before the popup opens, so a null mData shows the network
					// toast instead of the menu. States "1" and "3" label the button unfollow and
					// "2" labels it follow; any other value keeps the previous label.
					is_follow = mData.getIs_follow();
					b6_Select_PopupWindow.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
					if("1".equals(is_follow)){
						B6_Select_PopupWindow.btn_unfollow.setText("取消关注");
					}else if("2".equals(is_follow)){
						B6_Select_PopupWindow.btn_unfollow.setText("关注");
					}else if("3".equals(is_follow)){
						B6_Select_PopupWindow.btn_unfollow.setText("取消关注");
					}
				}catch(Exception e){
					showMessageByRoundToast("网络不稳定,请稍后重试");
				}
				break;
			case R.id.iv_level:
				intent = new Intent(B5_Activity.this, B9_Activity.class);
				startActivity(intent);
				break;
			case R.id.ll_message:
				intent.setClass(B5_Activity.this, MessageList_Activity.class);
				intent.putExtra("uid", fid);
				startActivity(intent);
				break;
			// Passes the profile icon, id and name to GroupListActivity as user-type content, then
			// closes the share dialog that offered this entry.
			case R.id.ll_group:
				try {
					intent.setClass(B5_Activity.this, GroupListActivity.class);
					intent.putExtra("content", mData.getApi_icon());
					intent.putExtra("id", ""+mData.getUid());
					intent.putExtra("name", mData.getUname());
					intent.putExtra("type", "user");
					startActivity(intent);
				} catch (Exception e) {
				}
				shareDialog.dismiss();
				break;
			case R.id.tv_dialog:
				// Offline, only a toast is shown and no chat screen starts. Otherwise the extras
				// identify the peer, with list_type "1".
				if (!NetUtil.isAvailable(B5_Activity.this)) {
					showMessageByRoundToast(getString(R.string.error_unnet));
				} else {
					try{
						intent.setClass(B5_Activity.this,
								ChatDtlActivity.class);
						intent.putExtra("uid",  mData.getUid()+"");
						intent.putExtra("uname", mData.getUname());
						intent.putExtra("uimg", mData.getApi_icon());
						intent.putExtra("list_type", "1");
						startActivity(intent);
					}catch(Exception e){
					}
				}
				break;
			// Both the bar button and the popup's unfollow button call doFollow, which picks
			// follow or unfollow from mData's state.
			case R.id.tv_follow:
				doFollow();
				break;
			case R.id.btn_suggest:
				b6_Select_PopupWindow.dismiss();
				doSuggVip();
				break;
			case R.id.btn_share:
				b6_Select_PopupWindow.dismiss();
				// A new dialog is built on every share tap, and each of its entries is routed back
				// to this listener.
				shareDialog = new ShareDialog(B5_Activity.this, "刚刚发现一个不错的app,快来下载试试吧！");
				shareDialog.wxShare(listener);
				shareDialog.circleShare(listener);
				shareDialog.qzoneClick(listener);
				shareDialog.sinaClick(listener);
				shareDialog.personClick(listener);
				shareDialog.groupClick(listener);
				break;
			case R.id.btn_unfollow:
				doFollow();
				b6_Select_PopupWindow.dismiss();
				break;
			case R.id.btn_report:
				// Opens the reason popup at the same anchor and closes the menu.
				b7_Report_PopupWindow.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
				b6_Select_PopupWindow.dismiss();
				break;
			// Each reason button sets cid ("1" to "4") before doReport reads it, then closes the
			// report popup.
			case R.id.btn_harass:
				cid = "1";
				doReport();
				b7_Report_PopupWindow.dismiss();
				break;
			case R.id.btn_sexy:
				cid = "2";
				doReport();
				b7_Report_PopupWindow.dismiss();
				break;
			case R.id.btn_ad:
				cid = "3";
				doReport();
				b7_Report_PopupWindow.dismiss();
				break;
			case R.id.btn_polity:
				cid = "4";
				doReport();
				b7_Report_PopupWindow.dismiss();
				break;
			// Posts through mController to the chosen platform; mShareListener reports the outcome
			// with a toast.
			case R.id.ll_wx:
				mController.postShare(B5_Activity.this, SHARE_MEDIA.WEIXIN,mShareListener);
				shareDialog.dismiss();
				break;
			case R.id.ll_circle:
				mController.postShare(B5_Activity.this, SHARE_MEDIA.WEIXIN_CIRCLE,mShareListener);
				shareDialog.dismiss();
				break;
			case R.id.ll_qzone:
				mController.postShare(B5_Activity.this, SHARE_MEDIA.QZONE,mShareListener);
				shareDialog.dismiss();
				break;
			case R.id.ll_sina:
				mController.postShare(B5_Activity.this, SHARE_MEDIA.SINA,mShareListener);
				shareDialog.dismiss();
				break;
			// Shares the profile to a friend picker, using the same extras as the group case.
			case R.id.ll_person:
				try {
					intent.setClass(B5_Activity.this, FriendListActivity.class);
					intent.putExtra("content", mData.getApi_icon());
					intent.putExtra("id", ""+mData.getUid());
					intent.putExtra("name", mData.getUname());
					intent.putExtra("type", "user");
					startActivity(intent);
				} catch (Exception e) {
				}
				shareDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A status code of 200 counts as success; any other code is shown in the failure toast.
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,SocializeEntity entity) {
			if(stCode == 200){
				showMessageByRoundToast("分享成功");
			}else{
				showMessageByRoundToast("分享失败 : error code : " + stCode);
			}
		}
	};
	/**
	 * Reports user fid under category cid. A progress dialog spans the request; on success the
	 * server's desc text is shown, and otherwise a generic failure toast.
	 */
	private void doReport() {
		serverDao.doReport(fid, cid, new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success) {
					showMessageByRoundToast(result.desc);
				} else {
					showMessageByRoundToast("操作失败");
				}
			}

		});
	}
	/**
	 * Toggles following fid for the current user. The boolean is true when mData's state is "2",
	 * the state in which the follow button is visible. Offline, only a toast is shown. The
	 * returned content becomes the new state. "2" shows the follow button and its divider and
	 * labels the menu follow; "1" and "3" hide both and label it unfollow. The outer catch absorbs
	 * a null mData or a missing current user.
	 */
	private void doFollow() {
		if (!NetUtil.isAvailable(B5_Activity.this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
		} else {
			try {
				serverDao.addFriend("2".equals(mData.getIs_follow()), UserInfoData.getCurrentUser().getUid()+"", fid,new RequestCallBack<String>() {
					@Override
					public void start() {
						showDialogByProgressDialog("");
					}
					@Override
					public void finish(NetResponse<String> result) {
						cancelByProgressDialog();
						if (result.netMsg.success) {
							try {
								Log.e("is_follow", "result.content:"+result.content);
								if("2".equals(result.content)){
									mData.setIs_follow("2");
									B6_Select_PopupWindow.btn_unfollow.setText("关注");
									tv_follow.setVisibility(View.VISIBLE);
									view.setVisibility(View.VISIBLE);
								}else if("1".equals(result.content)){
									mData.setIs_follow("1");
									B6_Select_PopupWindow.btn_unfollow.setText("取消关注");
									tv_follow.setVisibility(View.GONE);
									view.setVisibility(View.GONE);
								}else if("3".equals(result.content)){
									mData.setIs_follow("3");
									tv_follow.setVisibility(View.GONE);
									view.setVisibility(View.GONE);
									B6_Select_PopupWindow.btn_unfollow.setText("取消关注");
								}
								// is_follow takes any returned content, while mData and the views
								// change only for "1", "2" and "3".
								is_follow=result.content;
								showMessageByRoundToast("操作成功");
							} catch (Exception e) {
							}
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Writes the loaded mData into every view. It is called only after a successful load with
	 * non-null data. Getters such as getRank, getNewest_feed, getMy_joined_groups, getBrand_logo
	 * and getPhotos are dereferenced directly, so their values must be non-null.
	 */
	private void bindData() {
		// Recommend appears only when the viewer is VIP ("1") and the shown user is not.
		if(!"1".equals(UserInfoData.getCurrentUser().getIs_vip())){
			B6_Select_PopupWindow.btn_suggest.setVisibility(View.GONE);
		}else if("1".equals(mData.getIs_vip())){
			B6_Select_PopupWindow.btn_suggest.setVisibility(View.GONE);
		}else{
			B6_Select_PopupWindow.btn_suggest.setVisibility(View.VISIBLE);
		}
		// Ranks "T1" to "T10" map to level_1 to level_10; any other rank leaves the current image.
		if(mData.getRank().equals("T1")){
			iv_level.setImageResource(R.drawable.level_1);
		}else if(mData.getRank().equals("T2")){
			iv_level.setImageResource(R.drawable.level_2);
		}else if(mData.getRank().equals("T3")){
			iv_level.setImageResource(R.drawable.level_3);
		}else if(mData.getRank().equals("T4")){
			iv_level.setImageResource(R.drawable.level_4);
		}else if(mData.getRank().equals("T5")){
			iv_level.setImageResource(R.drawable.level_5);
		}else if(mData.getRank().equals("T6")){
			iv_level.setImageResource(R.drawable.level_6);
		}else if(mData.getRank().equals("T7")){
			iv_level.setImageResource(R.drawable.level_7);
		}else if(mData.getRank().equals("T8")){
			iv_level.setImageResource(R.drawable.level_8);
		}else if(mData.getRank().equals("T9")){
			iv_level.setImageResource(R.drawable.level_9);
		}else if(mData.getRank().equals("T10")){
			iv_level.setImageResource(R.drawable.level_10);
		}
		// The avatar is fetched on a plain thread, then blurred with radius 35 on the UI thread
		// through mHandler. The sharp bitmap goes to the round avatar and the blurred copy to the
		// header background. Exceptions there are swallowed and leave the old images in place.
		if(!TextUtils.isEmpty(mData.getApi_icon())){
			new Thread(){
				@Override
				public void run() {
					bitmap = HttpUtils.getImageFromNetwork(mData.getApi_icon());
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							try {
								Bitmap bm = Blureffect.fastblur(B5_Activity.this, bitmap, 35); 
								iv_user_img.setImageBitmap(bitmap);
								iv_blureffect.setImageBitmap(bm);
							} catch (Exception e) {
							}
						}
					});
				}
			}.start();
		}else{
			iv_user_img.setImageResource(R.drawable.user_default);
		}
		if(mData.getNewest_feed().size()>0){
			newest_feed.addAll(mData.getNewest_feed());
			// ctime is in seconds; appending "000" turns it into a millisecond string, e.g.
			// 1500000000 becomes 1500000000000.
			tv_date.setText(CalculateTime.getMonthAndDay(mData.getNewest_feed().get(0).getCtime()+"000"));
			tv_content.setText(mData.getNewest_feed().get(0).getContent());
			// Only the first attachment's middle-size image is used as the feed thumbnail.
			if(mData.getNewest_feed().get(0).getAttach_list().size()>0){
				ImageLoader.getInstance().displayImage(mData.getNewest_feed().get(0).getAttach_list().get(0).getAttach_middle(), iv_feed, ImageLoaderConfig.opt);
			}
		}else{
			ll_message.setVisibility(View.GONE);
		}
		// With no groups, the section is hidden and the old adapter is left on the list.
		if(mData.getMy_joined_groups().size()>0){
			ll_group.setVisibility(View.VISIBLE);
			my_joined_groups = mData.getMy_joined_groups();
			mGAdapter = new GroupAdapter(my_joined_groups);
			lv_group.setAdapter(mGAdapter);
		}else{
			ll_group.setVisibility(View.GONE);
		}
		// Sex "1" gets the male badge and hides the chest row; "2" gets the female badge.
		// setBounds is needed because setCompoundDrawables draws the drawable at its current
		// bounds.
		if ("1".equals(mData.getSex())) {
			tv_gender.setBackgroundResource(R.drawable.gender_male);
			Drawable drawable= getResources().getDrawable(R.drawable.boy);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			tv_gender.setCompoundDrawables( drawable, null, null, null);
			tv_gender.setText(mData.getAge());
			ll_chest.setVisibility(View.GONE);
		} else if ("2".equals(mData.getSex())) {
			tv_gender.setBackgroundResource(R.drawable.gender_female);
			Drawable drawable= getResources().getDrawable(R.drawable.girl);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			tv_gender.setCompoundDrawables( drawable, null, null, null);
			tv_gender.setText(mData.getAge());
		}
		tv_constellation.setText(mData.getConstellation());
		// Distance is in metres. Below 1000 it shows as, e.g., 850.0m; otherwise it is divided by
		// 1000, so 2500 shows 2.5km. A non-numeric string would throw from parseDouble. An empty
		// distance hides the divider line instead.
		if (!TextUtils.isEmpty(mData.getDistance())) {
			double distance = Double.parseDouble(mData.getDistance());
			if (distance < 1000) {
				tv_distance.setText(distance + "m");
			} else {
				distance = distance / 1000;
				tv_distance.setText(distance + "km");
			}
		} else {
			view_vertical_line.setVisibility(View.GONE);
		}
		tv_time.setText(mData.getCtime());
		// A non-empty brand logo is shown and spun counter-clockwise about its centre, one turn
		// per second, forever. Without a logo, the wheel area and the logo view are hidden.
		if(mData.getBrand_logo().length()!=0){
			ImageLoader.getInstance().displayImage(mData.getBrand_logo(), iv_brand, ImageLoaderConfig.normal);
			LinearInterpolator lir = new LinearInterpolator();
			anim = new RotateAnimation(0.0f, -359.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			anim.setDuration(1000);// 设置动画持续时间
			anim.setStartOffset(0);//执行前的等待时间
			anim.setRepeatCount(Animation.INFINITE);// 设置重复次数
			anim.setInterpolator(lir);
			iv_brand.startAnimation(anim);
		}else{
			rl_wheel.setVisibility(View.GONE);
			iv_brand.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(mData.getIndustry_icon(), iv_position, ImageLoaderConfig.normal);
		ImageLoader.getInstance().displayImage(mData.getBrand_logo(), iv_icon_brand, ImageLoaderConfig.normal);
		// The driver row appears only when a brand logo exists.
		if(mData.getBrand_logo().length()>0){
			ll_driver.setVisibility(View.VISIBLE);
		}else{
			ll_driver.setVisibility(View.GONE);
		}
		tv_identify.setText("车主");
		// Status "0", or any unknown value, shows 未认证; "1" shows 审核中; "2" shows 已认证. The running
		// and driving labels always show the same status.
		if("0".equals(mData.getCar_status())){
			tv_running.setText("未认证");
			tv_drivering.setText("未认证");
		}else if("1".equals(mData.getCar_status())){
			tv_running.setText("审核中");
			tv_drivering.setText("审核中");
		}else if("2".equals(mData.getCar_status())){
			tv_running.setText("已认证");
			tv_drivering.setText("已认证");
		}else{
			tv_running.setText("未认证");
			tv_drivering.setText("未认证");
		}
		tv_my_car.setText(mData.getCar_brand_name()+mData.getCar_model());
		tv_signature.setText(mData.getSignature());
		// Linear scans map the marital and education codes to descriptions. A null marital code
		// throws and the catch skips the education scan as well.
		try {
			for (int j = 0; j < mMarital.size(); j++) {
				if (mData.getMarital_status().equals(
						mMarital.get(j).getMarital_id())) {
					tv_feel.setText(mMarital.get(j).getMarital_des());
				}
			}
			for (int j = 0; j < mEdu.size(); j++) {
				if (mData.getEducation().equals(mEdu.get(j).getEdu_id())) {
					tv_edu.setText(mEdu.get(j).getEdu_des());
				}
			}
		} catch (Exception e) {
		}
		// Only state "2" shows the follow button and its divider, matching the branches in
		// doFollow.
		is_follow = mData.getIs_follow();
		if("2".equals(is_follow)){
			tv_follow.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		}else{
			tv_follow.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		// Sets the theme text and starts its endless scroll; onResume starts it again when the
		// activity returns.
		tv_intro.setText(mData.getIdear_theme());
		tv_intro.setAnimation(translateAnimation);
		tv_intro.startAnimation(translateAnimation);
		if(TextUtils.isEmpty(mData.getIntro())){
			tv_mood.setText("这家伙太懒,什么都没留下");
		}else{
			tv_mood.setText(mData.getIntro());
		}
		mData.getRank().equals("0");
		tv_age.setText(mData.getAge());
		tv_position.setText(mData.getOccupation());
		// The badge appears only for authentication state "2", with a VIP variant when is_vip is
		// "1".
		if("2".equals(mData.getIs_authentic())){
			iv_auth.setVisibility(View.VISIBLE);
			if ("1".equals(mData.getIs_vip())) {
				iv_auth.setImageDrawable(getResources().getDrawable(R.drawable.v_vip));
			}else{
				iv_auth.setImageDrawable(getResources().getDrawable(R.drawable.v));
			}
		}else{
			iv_auth.setVisibility(View.GONE);
		}
		tv_school.setText(mData.getSchool());
		// Empty height or weight leaves the label untouched rather than showing a bare unit.
		if (!TextUtils.isEmpty(mData.getHeight())) {
			tv_height.setText(mData.getHeight() + "cm");
		}
		if (!TextUtils.isEmpty(mData.getWeight())) {
			tv_weight.setText(mData.getWeight() + "kg");
		}
		tv_chest.setText(mData.getChest());
		tv_hobby.setText(mData.getHobby());
		tv_top_title.setText(mData.getUname());
		tv_qk_num.setText(mData.getUid()+"");
		// photos now refers to mData's list, the same list that onRefresh clears.
		photos = mData.getPhotos();
		DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        densityDpi = dm.densityDpi; 
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDpiHeight = screenHeight/densityDpi;
		// Up to four photos fit one row a quarter of the screen wide; more get two rows less 10
		// px. On a 1080 px wide screen that is 270 px or 530 px.
		if (photos.size() != 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_photos.getLayoutParams();
			if(photos.size()<=4){
				params.height = screenWidth/4;
				rl_photos.setLayoutParams(params);
			}else{
				params.height = (screenWidth*2/4)-10;
				rl_photos.setLayoutParams(params);
			}
			mAdapter = new PhotosAdapter(photos);
			// The URLs are collected once so the browser gets the full list plus the tapped index.
			final ArrayList<String> list = new ArrayList<String>();
			for(int i=0;i<photos.size();i++){
				list.add(photos.get(i).getPhoto());
			}
			mDragGridView.setAdapter(mAdapter);
			mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(B5_Activity.this,PicBrowserActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("list", list);
					intent.putExtra("length", list.size());
					startActivity(intent);
				}
			});
		}else{
			rl_photos.setVisibility(View.GONE);
		}
	}
	/**
	 * Restarts the scrolling intro whenever the screen comes back to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tv_intro.setAnimation(translateAnimation);
		tv_intro.startAnimation(translateAnimation);
	}
	/**
	 * Stops the infinite scroll animation when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		translateAnimation.cancel();
	}
	/**
	 * Requests fid's profile with the stored location. Every callback except onFinish closes the
	 * progress dialog and stops the refresh spinner. Offline, it only stops the spinner and shows
	 * a toast, without sending a request.
	 */
	private void loadData() {
		if (!NetUtil.isAvailable(B5_Activity.this)) {
			myRefreshListView.setRefreshing(false);
			showMessageByRoundToast(getString(R.string.error_unnet));
		} else {
			String location = MainApp.getPref("LOCATION", "");
			try{
				// LOCATION is stored as "lat,lng". Without a comma, index 1 throws: lat then holds
				// the whole string and lng keeps its previous value.
				lat = location.split(",")[0];
				lng = location.split(",")[1];
			}catch(Exception e){
			}
			UserInfoData.getNetDataByDetail(fid,lat,lng, new UIHandler<UserInfo>() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Result<UserInfo> rs, String content) {
					cancelByProgressDialog();
					myRefreshListView.setRefreshing(false);
					mData = rs.getData();
					// A success with no data changes nothing on screen.
					if(mData!=null){
						bindData();
					}
				}

				@Override
				public void onStart() {
					showDialogByProgressDialog("");
				}

				@Override
				public void onJsonError(String content) {
					cancelByProgressDialog();
					myRefreshListView.setRefreshing(false);
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailure(String msg, String content) {
					cancelByProgressDialog();
					myRefreshListView.setRefreshing(false);
					if (!TextUtils.isEmpty(msg)) {
						showMessageByRoundToast(msg);
					} else {
						showMessageByRoundToast(getString(R.string.error_do));
					}
				}

				@Override
				public void onError(int statusCode, String content) {
					cancelByProgressDialog();
					myRefreshListView.setRefreshing(false);
					showMessageByRoundToast(getString(R.string.error_net));
				}

				@Override
				public void onDone(Result<UserInfo> rs, int code, String content) {
					cancelByProgressDialog();
					myRefreshListView.setRefreshing(false);
					if (rs.getResultCode() != null
							&& !TextUtils.isEmpty(rs.getResultCode().getMsg())) {
						showMessageByRoundToast(rs.getResultCode().getMsg());
					} else {
						showMessageByRoundToast(getString(R.string.error_do));
					}
				}
			});
		}
	}
	/**
	 * Recommends fid for VIP. Only success gets a toast; a failure just closes the progress
	 * dialog.
	 */
	private void doSuggVip() {
		serverDao.doSuggVip(fid, new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success) {
					showMessageByRoundToast("推荐成功");
				}
			}

		});
	}
	/**
	 * Hands results from SSO sign-in screens to the handler registered for that request code so
	 * sharing can complete authorization; codes with no handler are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * Grid adapter over the list it was given, which is the activity's photos list. It reuses
	 * convertView and loads each image through ImageLoader.
	 */
	class PhotosAdapter extends BaseAdapter {
		private List<Photo> photos = new ArrayList<Photo>();
		private LayoutInflater inflater;
		public PhotosAdapter(List<Photo> photos) {
			this.photos = photos;
			inflater = LayoutInflater.from(B5_Activity.this);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return photos.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_imageview, null);
			}
			ImageView iv_img = (ImageView) convertView
					.findViewById(R.id.item_image);
			Photo photo = photos.get(position);
			ImageLoader.getInstance().displayImage(photo.getPhoto(), iv_img, ImageLoaderConfig.photos);
			return convertView;
		}

	}
	/**
	 * List adapter for joined groups. It inflates a fresh row on every getView call and loads the
	 * logo through ImageLoader.
	 */
	class GroupAdapter extends BaseAdapter {
		private List<Group> my_joined_groups;
		private LayoutInflater inflater;
		public GroupAdapter(List<Group> my_joined_groups) {
			this.my_joined_groups = my_joined_groups;
			inflater = LayoutInflater.from(B5_Activity.this);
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
			View view = inflater.inflate(R.layout.layout_user_group_item, null);
			TextView tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
			ImageView iv_icon =(ImageView) view.findViewById(R.id.iv_icon);
			Group group = my_joined_groups.get(position);
			tv_group_name.setText(group.getGroup_name());
			ImageLoader.getInstance().displayImage(group.getGroup_logo(), iv_icon, ImageLoaderConfig.group);
			return view;
		}
	}
}
