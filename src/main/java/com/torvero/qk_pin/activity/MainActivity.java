/*
 * Hosts the app's main screens as TabHost tabs, with one tab per entry from
 * CommonData.getMainItems(), each launching that entry's activity class. A strip of indicator
 * views, plus five fixed bottom image buttons, switch tabs through changeTab. changeTab swaps the
 * five button drawables and sets the current tab. Buttons 2 to 5 require a logged-in user and
 * otherwise open LoginActivity. On creation it also starts an update check and syncs JPush tags,
 * adding tag "0000" for VIP users. Pressing Back twice within 2000 ms exits the process.
 */
package com.torvero.qk_pin.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.update.UmengUpdateAgent;
import com.torvero.qk_pin.activity.a.LoginActivity;
import com.torvero.qk_pin.constants.Constants;
import com.torvero.qk_pin.data.CommonData;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.MainTabItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity {
	/**
	 * These intent extras are null when the launching intent does not carry them, because
	 * getStringExtra returns null for a missing key.
	 */
	String car_brand_id = "";
	String car_version_id = "";
	String car_name = "";
	String version_name = "";
	String icon = "";
	/**
	 * Static, so the value is shared across instances; onDestroy resets it so a new MainActivity
	 * does not start in the "second Back exits" state.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	private LinearLayout ll_tabs_container;
	private List<MainTabItem> mData;
	private int tab_index;
	private View layoutTop;
	/**
	 * Assigned in initBottomPush; changeTab dereferences all five, so it must not run before
	 * initBottomPush.
	 */
	public static ImageView tabBottom_1;
	public static ImageView tabBottom_2;
	public static ImageView tabBottom_3;
	public static ImageView tabBottom_4;
	public static ImageView tabBottom_5;
	
	/**
	 * Replaced in onCreate by a copy of the saved "tags" set; the copy is needed because the set
	 * returned by getStringSet must not be modified.
	 */
	private Set<String> tags= new HashSet<String>();
	private SharedPreferences spf;
	
	private String is_vip="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // 软盘自适应
		setContentView(R.layout.activity_main);
		ll_tabs_container = (LinearLayout) findViewById(R.id.ll_tabs_container);
		// Stored in the shared Constants field before init, because init adds every tab through
		// Constants.tabHost.
		Constants.tabHost = getTabHost();
		// The starting tab comes from the "index" extra, defaulting to 0; createTab also reads
		// tab_index to highlight the matching indicator.
		tab_index = getIntent().getIntExtra("index", 0);
		car_brand_id = getIntent().getStringExtra("car_brand_id");
		car_version_id = getIntent().getStringExtra("car_version_id");
		car_name = getIntent().getStringExtra("car_name");
		version_name = getIntent().getStringExtra("version_name");
		icon = getIntent().getStringExtra("icon");
		// init must run before setCurrentTab, otherwise the tab at tab_index would not exist yet.
		init();
		Constants.tabHost.setCurrentTab(tab_index);
		// Allows the update check on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// Must follow setContentView, since it looks up the five bottom buttons in activity_main.
		initBottomPush();
		spf = getSharedPreferences("tags", MODE_PRIVATE);
	            // 获取spf中所有tag
	    tags = new HashSet<String>(spf.getStringSet("tags", new HashSet<String>()));
		// When no user is logged in, the saved tags are sent unchanged, so any "0000" stored
		// earlier is kept.
		if (UserInfoData.isLogin()) {
			if (UserInfoData.getCurrentUser().getIs_vip().equals("1")) {
				// 0000标签为特殊标签,只给vip使用
				tags.add("0000");
			} else {
				tags.remove("0000");
			}
		}
	
		// Sends the whole tag set to JPush; the callback only logs the result code, the message
		// and the tags.
		JPushInterface.setTags(MainActivity.this, tags, new TagAliasCallback() {
					                    
			@Override
			public void gotResult(int code, String arg1, Set<String> tags) {
				Log.e("setTags", code + "," + arg1 + "," + tags);
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		car_brand_id = getIntent().getStringExtra("car_brand_id");
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer drops a pending 2000 ms reset task so it does not fire after the
		// activity is gone.
		tExit.cancel();
		isExit = false;
		super.onDestroy();
	}

	/**
	 * 初始化Tabs
	 */
	private void init() {
		// Each item becomes tab "tab"+i and an indicator view. Width 0 with weight 1 gives each
		// indicator an equal share, for example one fifth of the strip with five items.
		mData = CommonData.getMainItems();
		int size = mData.size();
		LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		LayoutParams.weight = 1;
		LayoutParams.gravity = Gravity.CENTER;
		int icon_margin=(int) getResources().getDimension(R.dimen.tab_bottom_icon_margin);
		FrameLayout.LayoutParams LayoutParams_Image = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		LayoutParams_Image.gravity = Gravity.CENTER;
		LayoutParams_Image.topMargin=icon_margin;
		LayoutParams_Image.bottomMargin=icon_margin;
		LayoutParams_Image.leftMargin=icon_margin;
		LayoutParams_Image.rightMargin=icon_margin;

		MainTabItem item;
		for (int i = 0; i < size; i++) {
			item = mData.get(i);
			// An exception while adding an item skips that item with no message, and the loop
			// continues with the next index.
			try {
				Constants.tabHost.addTab(Constants.tabHost
						.newTabSpec("tab" + i).setIndicator("TAB" + i)
						.setContent(new Intent(this, item.getCls())));
				ll_tabs_container.addView(createTab(LayoutParams_Image, i, item),
						LayoutParams);
			} catch (Exception e) {
			}
		}

	}
	/**
	 * 点击监听事件 点击Tabs切换
	 */
	private View.OnClickListener fl_ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is the Integer index set in createTab, so toString and parseInt recover it;
			// changeTab ignores indices outside 0 to 4.
			int index = Integer.parseInt(v.getTag().toString());
			changeTab(index);
		}
	};
	
	private ViewGroup createTab(ViewGroup.LayoutParams LayoutParams_Image,
			int index, MainTabItem item) {
		FrameLayout fl_item_container = new FrameLayout(this);
		// Both the frame and its image carry the listener and the index tag, so a tap on either
		// one switches to the same tab.
		fl_item_container.setOnClickListener(fl_ClickListener);
		fl_item_container.setTag(index);

		ImageView iv_image = new ImageView(this);
		iv_image.setOnClickListener(fl_ClickListener);
		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_image.setTag(index);
		// Only the indicator at tab_index gets the dark background and the selected image; the
		// rest get a transparent background and the unselected image.
		if (index == tab_index) {
			fl_item_container.setBackgroundColor(Color.parseColor("#ff323332"));
			iv_image.setImageResource(Integer.valueOf(item.getSelected_res()));
		} else {

			fl_item_container
					.setBackgroundColor(Color.parseColor("#00000000"));
			iv_image.setImageResource(Integer.valueOf(item.getUnSelected_res()));
		}

		fl_item_container.addView(iv_image, LayoutParams_Image);
		return fl_item_container;
	}

	/**
	 * 初始化推送底部栏
	 */
	private void initBottomPush() {
		// android.R.id.tabcontent is the TabHost's content frame from activity_main.
		layoutTop = findViewById(android.R.id.tabcontent);
		tabBottom_1 = (ImageView) findViewById(R.id.layout_push_bottom_1);
		tabBottom_1.setOnClickListener(bottomClick);
		tabBottom_2 = (ImageView) findViewById(R.id.layout_push_bottom_2);
		tabBottom_2.setOnClickListener(bottomClick);
		tabBottom_3 = (ImageView) findViewById(R.id.layout_push_bottom_3);
		tabBottom_3.setOnClickListener(bottomClick);
		tabBottom_4 = (ImageView) findViewById(R.id.layout_push_bottom_4);
		tabBottom_4.setOnClickListener(bottomClick);
		tabBottom_5 = (ImageView) findViewById(R.id.layout_push_bottom_5);
		tabBottom_5.setOnClickListener(bottomClick);
	}

	/**
	 * 点击底部tab
	 */
	class BottomClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Button 1 always switches tabs, while buttons 2 to 5 switch only for a logged-in
			// user. Otherwise they show a toast and open LoginActivity, leaving the current tab as
			// it is.
			switch (v.getId()) {
			case R.id.layout_push_bottom_1:
				changeTab(0);
				break;
			case R.id.layout_push_bottom_2:
				if(UserInfoData.isLogin()){
					changeTab(1);
				}else{
					Toast.makeText(MainActivity.this, "请先登录", 1000).show();
					startActivity(new Intent(MainActivity.this,LoginActivity.class));
				}
				
				break;
			case R.id.layout_push_bottom_3:
				if(UserInfoData.isLogin()){
					changeTab(2);
				}else{
					Toast.makeText(MainActivity.this, "请先登录", 1000).show();
					startActivity(new Intent(MainActivity.this,LoginActivity.class));
				}
				
				break;
			case R.id.layout_push_bottom_4:
				if(UserInfoData.isLogin()){
					changeTab(3);
				}else{
					Toast.makeText(MainActivity.this, "请先登录", 1000).show();
					startActivity(new Intent(MainActivity.this,LoginActivity.class));
				}
				
				break;
			case R.id.layout_push_bottom_5:
				if(!UserInfoData.isLogin()){
					Toast.makeText(MainActivity.this, "请先登录", 1000).show();
					startActivity(new Intent(MainActivity.this,LoginActivity.class));
					return;
				}
				changeTab(4);
				break;
			}
		}
	}

	/**
	 * Maps type 0 to 4 onto tab 0 to 4 and shows only the matching button's "select" drawable; any
	 * other value changes nothing.
	 */
	private void changeTab(int type) {
		switch (type) {
		case 0:
			tabBottom_1.setImageResource(R.drawable.a_select);
			tabBottom_2.setImageResource(R.drawable.b_unselect);
			tabBottom_3.setImageResource(R.drawable.c_unselect);
			tabBottom_4.setImageResource(R.drawable.d_unselect);
			tabBottom_5.setImageResource(R.drawable.e_unselect);
			Constants.tabHost.setCurrentTab(0);
			break;
		case 1:
			tabBottom_1.setImageResource(R.drawable.a_unselect);
			tabBottom_2.setImageResource(R.drawable.b_select);
			tabBottom_3.setImageResource(R.drawable.c_unselect);
			tabBottom_4.setImageResource(R.drawable.d_unselect);
			tabBottom_5.setImageResource(R.drawable.e_unselect);
			Constants.tabHost.setCurrentTab(1);
			break;
		case 2:
			tabBottom_1.setImageResource(R.drawable.a_unselect);
			tabBottom_2.setImageResource(R.drawable.b_unselect);
			tabBottom_3.setImageResource(R.drawable.c_select);
			tabBottom_4.setImageResource(R.drawable.d_unselect);
			tabBottom_5.setImageResource(R.drawable.e_unselect);
			Constants.tabHost.setCurrentTab(2);
			break;
		case 3:
			tabBottom_1.setImageResource(R.drawable.a_unselect);
			tabBottom_2.setImageResource(R.drawable.b_unselect);
			tabBottom_3.setImageResource(R.drawable.c_unselect);
			tabBottom_4.setImageResource(R.drawable.d_select);
			tabBottom_5.setImageResource(R.drawable.e_unselect);
			Constants.tabHost.setCurrentTab(3);
			break;
		case 4:
			tabBottom_1.setImageResource(R.drawable.a_unselect);
			tabBottom_2.setImageResource(R.drawable.b_unselect);
			tabBottom_3.setImageResource(R.drawable.c_unselect);
			tabBottom_4.setImageResource(R.drawable.d_unselect);
			tabBottom_5.setImageResource(R.drawable.e_select);
			Constants.tabHost.setCurrentTab(4);
			break;

		}
	}

	/**
	 * Double-back exit: the first Back sets isExit, and a timer task clears it 2000 ms later. A
	 * second Back while isExit is set exits the process.
	 */
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is handled. Every key, Back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				// A TimerTask can be scheduled only once, so a new task is scheduled for each
				// first Back press.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				// Second Back inside the 2000 ms window: after App.exit and finish, System.exit(0)
				// ends the whole process.
				App.exit();
				finish();
				System.exit(0);
			}
		}
		return false;
	}
	/**
	 * Field initializers run before onCreate, so this listener is already set when initBottomPush
	 * attaches it to the buttons.
	 */
	private BottomClick bottomClick=new BottomClick();
}
