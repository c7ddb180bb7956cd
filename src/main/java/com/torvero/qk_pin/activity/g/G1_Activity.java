/*
 * Lists groups for the user, merging a suggested-groups request with a nearby-groups request into
 * one shared `groups` list that backs a pinned-section list. `loadData` asks for suggested groups
 * at once and for nearby groups 500 ms later, using the lat/lng parsed from the LOCATION
 * preference in `initView`. The nearby reply builds the adapter. Pull-to-refresh empties the list
 * and repeats both requests. The top-bar right button toggles an add panel whose entries open G2,
 * G3 or G4, and tapping a group row opens G5 with that group's id.
 */
package com.torvero.qk_pin.activity.g;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.adapter.GroupAdapter;
import com.torvero.qk_pin.entity.Group;
import com.torvero.qk_pin.view.PinnedSectionListView;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class G1_Activity extends BaseActivity {
	private PinnedSectionListView lv_group;
	/**
	 * Shared by both request callbacks in `loadData`: suggested groups go to the front, nearby
	 * groups to the end, and the refresh listener empties it.
	 */
	private List<Group> groups =new ArrayList<Group>();
	private GroupAdapter mAdapter;
	private RefreshLayout myRefreshListView;
	/**
	 * Stay empty unless the LOCATION preference holds a value, and are passed as they are to
	 * `getNearGroups`.
	 */
	private String lat="";
	private String lng="";

	private LinearLayout ll_add;
	private LinearLayout ll_search;
	private LinearLayout ll_create;
	private LinearLayout ll_group;
	/**
	 * Only used to post the delayed nearby request; `handleMessage` adds nothing beyond the
	 * default handling.
	 */
	private Handler myHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	
	
	
	private boolean isFastScroll;
	private boolean addPadding;
	private boolean isShadowVisible = true;
	private boolean hasHeaderAndFooter;
	/**
	 * Writes the four list display flags into the saved-state bundle under their own field names.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isFastScroll", isFastScroll);
		outState.putBoolean("addPadding", addPadding);
		outState.putBoolean("isShadowVisible", isShadowVisible);
		outState.putBoolean("hasHeaderAndFooter", hasHeaderAndFooter);
	}
	/**
	 * `initView` must run first: `initializePadding` needs `lv_group`, and `loadData` needs
	 * `lat`/`lng` and the list and refresh views its callbacks touch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g1);
		
		initView();
		
		initializePadding();
		
		loadData();
		
		
	}
	@SuppressLint("NewApi")
	private void initView() {
		ll_add = (LinearLayout)findViewById(R.id.ll_add);
		ll_search = (LinearLayout)findViewById(R.id.ll_search);
		ll_create = (LinearLayout)findViewById(R.id.ll_create);
		ll_group = (LinearLayout)findViewById(R.id.ll_group);
		
		
        lv_group = (PinnedSectionListView) findViewById(R.id.lv_group);
       
        myRefreshListView = (RefreshLayout) findViewById(R.id.swipe_layout);
		myRefreshListView.setLoading(false);
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light,
				android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
        
        lv_group.setDivider(null);
        // The list stays empty until a nearby reply builds `mAdapter`.
        lv_group.setAdapter(null);
        
        lv_group.setFastScrollEnabled(false);
        // `setFastScrollAlwaysVisible` exists only from API level 11, hence the version guard and
        // the NewApi suppression on this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	lv_group.setFastScrollAlwaysVisible(false);
        }
ll_add = (LinearLayout)findViewById(R.id.ll_add);
        
        
        // Any touch on the list hides the add panel; returning false lets the list still scroll
        // and handle clicks.
        lv_group.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_add.setVisibility(View.GONE);
				return false;
			}
		});

        // The value is split on the comma into latitude then longitude, e.g. "30.5,114.3" gives
        // lat "30.5" and lng "114.3".
        String location =MainApp.getPref("LOCATION","");
        if(!location.equals("")){
        	lat = location.split(",")[0];
    		lng = location.split(",")[1];
        }
        ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("群组");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		ImageView iv_right = (ImageView) il_topbar.findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.g1_add_btn);
		iv_right.setOnClickListener(listener);
		ll_search.setOnClickListener(listener);
		ll_create.setOnClickListener(listener);
		ll_group.setOnClickListener(listener);
		
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Position 0 never opens anything, and only rows whose type is `Group.ITEM` open
				// G5; other row types are ignored.
				if(position>0){
					Group group = mAdapter.getItem(position);
					if(group.type == Group.ITEM){
						Intent intent = new Intent(G1_Activity.this,G5_Activity.class);
						intent.putExtra("group_id", group.getGroup_id());
						startActivity(intent);
					}
				}
			}
		});
	}
	/**
	 * Converts 16 dp to pixels with the screen density, e.g. density 2.0 gives 32 px on every
	 * side; padding is 0 when `addPadding` is false.
	 */
	private void initializePadding() {
		float dps = getResources().getDisplayMetrics().density;
		int px = addPadding ? (int) (16 * dps) : 0;
		lv_group.setPadding(px, px, px, px);
	}
	
	/**
	 * Clearing and notifying first removes the old rows at once, before either new reply arrives;
	 * the nearby reply later stops the spinner.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			groups.clear();
			if(mAdapter != null) mAdapter.notifyDataSetChanged();
			loadData();
		}
	};
	
	private void loadData(){
		serverDao.getSuggGroups(new RequestCallBack<List<Group>>() {

			@Override
			public void start() {
				
			}

			@Override
			public void finish(NetResponse<List<Group>> result) {
				// Suggested groups are inserted at the front of the list; if the adapter was
				// already built by the nearby reply, it is rebuilt to show them.
				if(result.netMsg.success && result.content!=null){
					groups.addAll(0, result.content);
					System.out.println("loadData>>>>>>>.getSuggGroups:"+groups.size());
					if(mAdapter != null){
						mAdapter = new GroupAdapter(G1_Activity.this, groups);
						lv_group.setAdapter(mAdapter);
					}
				}
			}
		});
		// The nearby request starts 500 ms later and appends onto whatever groups holds at that
		// moment; this reply builds the adapter, which a later suggested reply rebuilds.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				serverDao.getNearGroups(lat, lng, new RequestCallBack<List<Group>>() {

					@Override
					public void start() {
						// Only the nearby request shows the progress dialog.
						showDialogByProgressDialog("");
					}

					@Override
					public void finish(NetResponse<List<Group>> result) {
						// The dialog and refresh spinner are stopped whether or not the request
						// succeeded.
						cancelByProgressDialog();
						myRefreshListView.setRefreshing(false);
						if(result.netMsg.success && result.content!=null){
							groups.addAll(result.content);
						}
						// The adapter is rebuilt even on failure, so the list shows whatever
						// `groups` holds, including suggested groups added earlier.
						mAdapter = new GroupAdapter(G1_Activity.this, groups);
						lv_group.setAdapter(mAdapter);
					}
				});
			}
		}, 500);
		
	}
	/**
	 * The right icon toggles the add panel between GONE and VISIBLE; each panel entry opens its
	 * screen and then hides the panel.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One empty intent is shared by the cases; only the cases that start a screen give it
			// a target class.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:// 返回
				finish();
				break;
			case R.id.iv_right:
				if(ll_add.getVisibility() == View.GONE){
					ll_add.setVisibility(View.VISIBLE);
				}else if(ll_add.getVisibility() == View.VISIBLE){
					ll_add.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_search:
				intent.setClass(G1_Activity.this, G2_Activity.class);
				startActivity(intent);
				ll_add.setVisibility(View.GONE);
				break;
			case R.id.ll_create:
				intent.setClass(G1_Activity.this, G3_Activity.class);
				startActivity(intent);
				ll_add.setVisibility(View.GONE);
				break;
			case R.id.ll_group:
				intent.setClass(G1_Activity.this, G4_Activity.class);
				startActivity(intent);
				ll_add.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
