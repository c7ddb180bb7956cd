/*
 * Shows a paged list of messages for the user whose uid arrives in the launching intent, titled as
 * the current user's own list or as someone else's. Pages are fetched through
 * serverDao.getMessageList with the stored location. The callback parses the JSON into Message
 * objects, replacing the adapter's rows on page 1 and appending them on later pages. Page 1 is
 * reloaded on every onResume and on swipe-to-refresh. The next page is requested when the list
 * stops twice at its last row in the same spot, and the shared page counter steps back when a
 * later page has no data key or fails to parse.
 */
package com.torvero.qk_pin.activity.f;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.m.M2_Activity;
import com.torvero.qk_pin.activity.m.M3_Activity;
import com.torvero.qk_pin.activity.m.M4_Activity;
import com.torvero.qk_pin.adapter.MessageAdapter;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.Attach;
import com.torvero.qk_pin.entity.Message;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageList_Activity extends BaseActivity implements AbsListView.OnScrollListener{

	private static final int REQUEST_DETAIL = 1001; 
	private int totalPage = 1;
	/**
	 * 1-based page number, sent to the server as a string; it is raised before a next-page request
	 * and lowered again by loadData when that page yields nothing usable.
	 */
	private int page = 1;
	private ListView lv_container;
	private MessageAdapter mAdapter;
	private List<Message> mData = new ArrayList<Message>();

	private boolean hasMore;
	private String lat="";
	private String lng="";
	private String uid = "";
	private SwipeRefreshLayout myRefreshListView;
	private boolean loadMore;
	
	/**
	 * Swipe-to-refresh starts over at page 1, so loadData replaces the adapter's rows instead of
	 * appending to them.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mData.clear();
			page = 1;
			loadData();
		} 
	};
	private Handler mHandler = new Handler();  
	private RefreshLayout.OnLoadListener onLoad = new RefreshLayout.OnLoadListener() {
		
		@Override
		public void onLoad() {

			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					page++;
					loadData();
				}
			}, 1000);
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		initView();
	}

	private void initView() {
		uid = this.getIntent().getStringExtra("uid");

		// LOCATION is stored as "lat,lng"; for example "30.5,114.3" gives lat "30.5" and lng
		// "114.3". With nothing stored, both stay empty strings and are sent that way.
		String location = MainApp.getPref("LOCATION", ""); 
		if(!location.equals("")){
			lat = location.split(",")[0];
			lng = location.split(",")[1];
		}
		ViewGroup il_topbar = (ViewGroup) this.findViewById(R.id.il_topbar);
		
		TextView tv_title = (TextView)il_topbar.findViewById(R.id.tv_title);
		
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView)il_topbar.findViewById(R.id.tv_right);
		
		// The list is the current user's own when the intent uid equals their uid as text. Only
		// then does tv_right show the publish label; otherwise it is blank, though its click
		// listener is still set below.
		if(uid.equals(UserInfoData.getCurrentUser().getUid()+"")){
			tv_title.setText("我的留言");
			tv_right.setText("发布留言");
		}else{
			tv_title.setText("TA的留言");
			tv_right.setText("");
		}
		tv_right.setOnClickListener(listener);
		
		lv_container = (ListView)findViewById(R.id.lv_container);
		
		myRefreshListView = (SwipeRefreshLayout)this.findViewById(R.id.swipe_layout);
		
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light,
				android.R.color.holo_blue_bright);
		
		myRefreshListView.setOnRefreshListener(onRefresh);
		lv_container.setOnScrollListener(this);
		this.setAdapter();
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume","onResume");
		// Every return to this screen, including from the detail screen opened under
		// REQUEST_DETAIL, clears the rows and reloads from page 1.
		mData.clear();
		page = 1;
		
		loadData();
	}
 
	private void setAdapter() {
		mAdapter = new MessageAdapter(this, new MessageAdapter.OnListener() {
			@Override
			public void itemClick(int position, Message ms, LinearLayout ll) {
				// Opening a message passes its feed_id and distance, plus this list's owner uid,
				// to M2_Activity, which is started for a result under REQUEST_DETAIL.
				Intent intent = new Intent(MessageList_Activity.this,M2_Activity.class);
				intent.putExtra("feed_id", ms.getFeed_id());
				intent.putExtra("uid",uid);
				intent.putExtra("distance",ms.getDistance());
				startActivityForResult(intent, REQUEST_DETAIL);
			}
 
			@Override
			public void commentClick(int position, Message ms, TextView tv) {
				Intent intent = new Intent(MessageList_Activity.this,M3_Activity.class);
				intent.putExtra("feed_id", ms.getFeed_id());
				startActivity(intent);
			}
 
			@Override
			public void userClick(int position, Message ms, ImageView iv) {
				
			}
		});
	}
	
	private void loadData() {
		serverDao.getMessageList(uid, lat, lng, page+"", "0", new RequestCallBack<String>() {
			@Override
			public void finish(NetResponse<String> result) {
				// The progress dialog and the swipe spinner are both dismissed before the result
				// is checked, so neither stays up after a failed request.
				cancelByProgressDialog();
				myRefreshListView.setRefreshing(false);
				if(result.netMsg.success){
					try {
						JSONObject obj = new JSONObject(result.content);
						// When the response has no data key, page 1 shows an empty list. A later
						// page is rolled back instead, so the next scroll asks for the same page
						// again; for example, page 3 goes back to 2 and the next scroll requests
						// 3.
						if(!obj.has("data")){
							if(page == 1){
								mData.clear();
								mAdapter.setData(new ArrayList<Message>());
							}
							showMessageByRoundToast("暂无数据");
							if(page > 1){
								page--;
							}
							return;
						}
						JSONArray data = obj.optJSONArray("data");
						// An empty data array clears mData and refreshes the adapter on any page,
						// and page is left as it is.
						if(data.length()==0){
							mData.clear();
							mAdapter.notifyDataSetChanged();
							showMessageByRoundToast("暂无数据");
							return;
						}
						Message message;
						JSONObject msg_obj=null;
						// mData holds only this page, so a later page adds its own rows once.
						mData.clear();
						for(int i=0;i<data.length();i++){
							message = new Message();
							msg_obj = data.optJSONObject(i);
							message.setFeed_id(msg_obj.optString("feed_id"));
							message.setUid(msg_obj.optString("uid"));
							message.setCtime(msg_obj.optString("ctime"));
							message.setContent(msg_obj.optString("content"));
							message.setAvatar_small(msg_obj.optString("avatar_small"));
							message.setUname(msg_obj.optString("uname"));
							message.setDistance(msg_obj.optString("distance"));
							message.setAge(msg_obj.optString("age"));
							message.setSex(msg_obj.optString("sex"));
							
							List<Attach> photos = new ArrayList<Attach>();
							// attach is read as an array of images unless the server sent it as an
							// empty string. Each entry becomes an Attach with its id, name, URLs
							// and integer width and height.
							if(!msg_obj.opt("attach").equals("")){
								JSONArray attach_array = msg_obj.optJSONArray("attach");
								for(int j=0;j<attach_array.length();j++){
									Attach attach = new Attach();
									JSONObject attach_obj = attach_array.optJSONObject(j);
									attach.setAttatch_id(attach_obj.optString("attatch_id"));
									attach.setAttach_name(attach_obj.optString("attach_name"));
									attach.setAattach_url(attach_obj.optString("attach_url"));
									attach.setAttach_width(attach_obj.optInt("attach_width"));
									attach.setAttach_height(attach_obj.optInt("attach_height"));
									attach.setAttach_small(attach_obj.optString("attach_small"));
									attach.setAttach_middle(attach_obj.optString("attach_middle"));
									photos.add(attach);
								}
							}
							
							message.setAttatch(photos);
							mData.add(message);
						}
						// Page 1 replaces the adapter's rows, and later pages append this page's
						// rows to them.
						if(page==1){
							mAdapter.setData(mData);
						}else{
							mAdapter.addData(mData);
						}
						lv_container.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged(); 
						
						// Reassigning the adapter above resets scrolling, so after an append the
						// list selects one row past the first row that was visible when the load
						// began; for example, first visible 12 selects row 13.
						if(page > 1){
							lv_container.setSelection(getFirstVisiblePosition + 1);
						}
					} catch (Exception e) {
						// A parse error leaves the shown rows unchanged and steps a later page
						// back, so that page is requested again next time.
						Log.e("MessageList_Activity", "parse failed", e);
						if(page > 1){
							page--;
						}
					}
				}else{
					showMessageByRoundToast("暂无数据");
				}
			}
 
			@Override
			public void start() {
				// The blocking progress dialog is shown only while loadMore is false.
				if(!loadMore){
					showDialogByProgressDialog("");
				}
			}
		});
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Intent intent = new Intent();
			// btn_left closes this screen, and tv_right opens M4_Activity to publish a message.
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				//发布留言
				intent.setClass(MessageList_Activity.this, M4_Activity.class);
				startActivity(intent); 
				break; 
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	
	}
	
	/**
	 * Last visible position and its screen y remembered from the previous idle stop at the bottom;
	 * 0 means nothing is remembered.
	 */
	private int getLastVisiblePosition=0; 
    private int lastVisiblePositionY=0; 
    private int  getFirstVisiblePosition = 0;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Loading the next page needs two idle stops at the last row. The first stop, whose
			// position and y both differ from the remembered ones, only records them; a second
			// stop with the same position and y loads. For example, with rows 0..19 and the last
			// row at y 1200, the first stop stores 19 and 1200, and a second stop at 19 and 1200
			// requests the next page.
			if(view.getCount() > 0 && view.getLastVisiblePosition() == (view.getCount() - 1)){ 
				int y = 0; 
				View v = view.getChildAt(view.getChildCount()-1); 
				int [] location = new int[2]; 
                v.getLocationOnScreen(location); 
                y = location[1]; 

                if(view.getLastVisiblePosition()!=getLastVisiblePosition&&lastVisiblePositionY!=y){ 
                    getLastVisiblePosition = view.getLastVisiblePosition(); 
                    lastVisiblePositionY = y; 
                    return; 
                } 

                else if(view.getLastVisiblePosition()==getLastVisiblePosition&&lastVisiblePositionY==y){ 
                	this.page++;
                	// The first visible row is kept so that loadData can restore the scroll
                	// position after it reassigns the adapter.
                	getFirstVisiblePosition = view.getFirstVisiblePosition();
                	loadData();
                } 
			}
			// Any idle stop that did not just record a position clears what is remembered, so the
			// two stops must come one after the other.
			getLastVisiblePosition=0;
			lastVisiblePositionY=0;
		}
		
	}
	

}
