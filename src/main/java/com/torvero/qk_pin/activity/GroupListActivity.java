/*
 * Shows the user's created and joined groups, each with a checkbox, and on confirm posts the
 * shared item once for each checked group. The item comes from intent extras and is packed into
 * every message by sendMsg. loadData parses the raw JSON reply into mData and then builds the
 * adapter, whose state map holds the checked positions that the confirm handler reads. Sends run
 * on ShareThread instances, which report through mHandler on the main thread.
 */
package com.torvero.qk_pin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.utils.HttpJsonUtils;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.Group;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListActivity extends BaseActivity {
	private ListView lv_container;
	private List<Group> mData = new ArrayList<Group>();
	private ListAdapter mAdapter;
	private String id = "";
	private String name = "";
	private String type = "";
	static final String Const_group_url = ChatConst.m_url_root+"?app=mobile&mod=User&act=sendGroupMsg&";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the friend-list layout and title text; only the data source and the send endpoint
		// differ.
		setContentView(R.layout.activity_friend_list);
		lv_container = (ListView) findViewById(R.id.lv_container);
		content = getIntent().getStringExtra("content");
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		((TextView)il_topbar.findViewById(R.id.tv_title)).setText("选择好友");
		TextView tv_right = ((TextView)il_topbar.findViewById(R.id.tv_right));
		tv_right.setText("确定");
		tv_right.setOnClickListener(listener);
		
		loadData();
	}
	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				// Nothing is sent until the group list has loaded and the adapter exists.
				if (mAdapter == null) {
					break;
				}
				HashMap<Integer, Boolean> state = mAdapter.state;
				
				for (int i = 0; i < mData.size(); i++) {
					System.out.println("state.get("+i+")=="+ state.get(i));
					// Positions in state index mData directly: created groups come first and
					// joined groups after, in the order loadData appended them.
					if (state.get(i)!=null) {
						Group group = mData.get(i);
						String group_id = group.getGroup_id()+"";
						// One request and thread per checked group. The first reply that parses
						// shows its message and finishes the activity; a failed send shows an error.
						sendMsg(System.currentTimeMillis()+"",group_id);
					}
				}
				break;
			}
		}
	};
	
	public String msgId;
	public String content ;
	public String touid ;
	public String duration = "";
	
	/**
	 * Builds the message JSON, wraps it with the sender uid and the target group into form
	 * parameters, and starts a ShareThread. Any exception while building returns quietly, so that
	 * group gets no message.
	 */
	private void sendMsg(String msgId,String group_id){
		try {
			
			JSONObject json2 = new JSONObject();
			RequestParams params = new RequestParams();
			
			json2.put("messageId", msgId);
			json2.put("mtime", msgId);
			json2.put("type",type);
			// Joined as type|content|name|id; for example, type "1", content "abc", name "x" and
			// id "7" give "1|abc|x|7".
			json2.put("content",type + "|" + content + "|" + name + "|"+ id);
			json2.put("duration", "");
			json2.put("fromuid",  UserInfoData.getCurrentUser().getUid()+"");


			
			params.put("uid",  UserInfoData.getCurrentUser().getUid()+"");
			params.put("content",json2.toString());
			// The target goes out as group_id, and unlike a one-to-one message the JSON has no
			// touid.
			params.put("group_id", group_id);
			ShareThread st = new ShareThread(Const_group_url,params.toString());
			st.start();
		} catch (Exception e) {
			return;
		}
		
	}
	List<String> ids = new ArrayList<String>();
	/**
	 * This Handler is made on the main thread while the activity is constructed, so runnables
	 * posted from ShareThread run on the UI thread.
	 */
	Handler mHandler = new Handler();
	class ShareThread extends Thread{
		String msg = "";
		String url;
		String params = "";
		
		public ShareThread(String url,String params){
			this.url = url;
			this.params = params;
		}
		
		@Override
		public void run() {
			
			try {
				
				String result = HttpJsonUtils.post(url, params);
				
				JSONObject json = new JSONObject(result);
				
				msg = json.optString("msg");
				
				
			} catch (Exception e) {
				// Setting msg here lets the posted runnable read the failure text from the same
				// field the success path uses.
				msg = "发送失败";
				mHandler.post(new Runnable(){
					public void run() {
						showMessageByRoundToast(msg);
					}
				});
				return;
			}
			
			
			mHandler.post(new Runnable(){
				public void run() {
					showMessageByRoundToast(msg);
					// This is the activity's finish, reached from the anonymous runnable, so the
					// first reply that parses closes the screen even while other sends are still
					// running.
					finish();
					
				}
			});
			
		}
	}
	
	
	private void loadData() {
		
		// This call yields the raw JSON string, so the conversion into Group objects happens in
		// the callback below.
		serverDao.getMyGroups(new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success) {
					if (result.content!=null) {
						try {
							JSONObject json = new JSONObject(result.content);
							
							JSONArray groups = new JSONArray();
							// An empty string or a JSON null value skips the array, because
							// org.json's NULL equals null. If the key is absent, opt returns null,
							// the equals call throws, and the catch below reports a load failure.
							if (json.opt("my_created_groups").equals("")||json.opt("my_created_groups").equals(null)) {
							} else {
								groups = json.optJSONArray("my_created_groups");
								// Each field is read with optString, so a missing field becomes ""
								// instead of failing the load.
								for (int i = 0; i < groups.length(); i++) {
									JSONObject g = groups.optJSONObject(i);
									Group group = new Group();
									group.setGroup_id(g.optString("group_id"));
									group.setGroup_intro(g.optString("group_intro"));
									group.setGroup_logo(g.optString("group_logo"));
									group.setTotal_num(g.optString("total_num"));
									group.setUsers_num(g.optString("users_num"));
									group.setGroup_name(g.optString("group_name"));
									// Entries are appended to mData, which starts empty, so
									// created groups take the first positions; for example, two
									// created and three joined groups occupy positions 0–1 and
									// 2–4.
									mData.add(group);
								}
							}
							JSONArray joined_groups = new JSONArray();
							if (json.opt("my_joined_groups").equals("")||json.opt("my_joined_groups").equals(null)) {
							}else {
								joined_groups = json.optJSONArray("my_joined_groups");
								for (int i = 0; i < joined_groups.length(); i++) {
									JSONObject g = joined_groups.optJSONObject(i);
									Group group = new Group();
									group.setGroup_id(g.optString("group_id"));
									group.setGroup_intro(g.optString("group_intro"));
									group.setGroup_logo(g.optString("group_logo"));
									group.setTotal_num(g.optString("total_num"));
									group.setUsers_num(g.optString("users_num"));
									group.setGroup_name(g.optString("group_name"));
									mData.add(group);
								}
							}
							// The adapter is attached only after both arrays parse. Any exception
							// above leaves the list blank and shows a message.
							mAdapter = new ListAdapter(mData);
							lv_container.setAdapter(mAdapter);
						} catch (Exception e) {
							showMessageByRoundToast("加载失败");
						}
						
					}else{
						showMessageByRoundToast("暂无数据");
					}
				}
			}

		});
		
		
	}
	
	class ListAdapter extends BaseAdapter {
		private List<Group> mData;
		/**
		 * Keeps only checked positions; unchecking removes the key instead of storing false, so
		 * any non-null value means checked.
		 */
		private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
		private LayoutInflater inflater;

		public ListAdapter(List<Group> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(GroupListActivity.this);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Group getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row and ignores convertView, so the state map is the only
			// record of each checkbox across scrolling.
			convertView = inflater.inflate(R.layout.layout_d6_item, null);
			CheckBox cb_choice = (CheckBox) convertView.findViewById(R.id.cb_check);
			Group group = mData.get(position);
			// The listener is attached before setChecked below, so that call may fire it, but it
			// only writes back what the map already holds.
			cb_choice.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						state.put(position, isChecked);
					} else {
						state.remove(position);
					}
				}
			});
			if (state.get(position) != null)
				cb_choice.setChecked(true);
			else
				cb_choice.setChecked(false);
			
			ImageView iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			
			ImageLoader.getInstance().displayImage(group.getGroup_logo(), iv_header, ImageLoaderConfig.options);
			
			tv_name.setText(group.getGroup_name());
			return convertView;
		}
	}
}
