/*
 * Shows the current user's friends, each with a checkbox, and on confirm posts one share message
 * for each checked friend. The shared item arrives as intent extras (content, id, name, type) and
 * is packed into every message. loadData needs a stored LOCATION preference before it requests the
 * list, and its callback fills mData and builds the adapter, whose state map records checked
 * positions. Each send runs on its own ShareThread, which reports back through mHandler on the
 * main thread and finishes the activity when a reply parses.
 */
package com.torvero.qk_pin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.rennevan.applib.MainApp;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.utils.HttpJsonUtils;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FriendListActivity extends BaseActivity {
	private ListView lv_container;
	private List<UserInfo> mData = new ArrayList<UserInfo>();
	private ListAdapter mAdapter;
	private String id = "";
	private String name = "";
	private String type = "";
	static final String Const_pos_url = ChatConst.m_url_root+"?app=mobile&mod=User&act=doPost&";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list);
		lv_container = (ListView) findViewById(R.id.lv_container);
		// An extra that is missing from the intent leaves its field null, and string concatenation
		// then writes it as "null" into each message's content.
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
				// The adapter exists only after the friend list has loaded, so confirming before
				// that sends nothing.
				if (mAdapter == null) {
					break;
				}
				HashMap<Integer, Boolean> state = mAdapter.state;
				
				for (int i = 0; i < mData.size(); i++) {
					System.out.println("state.get("+i+")=="+ state.get(i));
					if (state.get(i)!=null) {
						UserInfo userInfo = mData.get(i);
						String to = userInfo.getUid()+"";
						Log.e("touid", to);
						// Each recipient gets its own request and thread, and the current time in
						// milliseconds serves as both message id and time.
						sendMsg(System.currentTimeMillis()+"",to);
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
	 * Builds the message JSON and wraps it into form parameters together with the sender uid and
	 * the recipient. Any exception while building, such as from JSONObject.put, returns quietly,
	 * so that recipient gets no thread and no message.
	 */
	private void sendMsg(String msgId,String touid){
		try {

			JSONObject json2 = new JSONObject();
			RequestParams params = new RequestParams();
		
			json2.put("messageId", msgId);
			json2.put("mtime", msgId);
			json2.put("type",type);
			// The four values are joined with "|"; for example, type "1", content "abc", name "x"
			// and id "7" give "1|abc|x|7".
			json2.put("content",type + "|" + content + "|" + name + "|"+ id);
			json2.put("duration", "");
			json2.put("fromuid",  UserInfoData.getCurrentUser().getUid()+"");
			json2.put("touid",  touid);

			params.put("uid",  UserInfoData.getCurrentUser().getUid()+"");
			params.put("content",json2.toString());
			params.put("to",  touid);
			// The parameters reach the thread already flattened to a string by
			// RequestParams.toString.
			ShareThread st = new ShareThread(Const_pos_url,params.toString());
			st.start();
		} catch (Exception e) {
			return;
		}

	}
	List<String> ids = new ArrayList<String>();
	/**
	 * This Handler is created while the activity is constructed on the main thread, so runnables
	 * that ShareThread posts to it run on the UI thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * Does the HTTP post off the main thread. If the post or the parse fails, a failure toast is
	 * shown and the activity stays open.
	 */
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
				
				// optString returns "" when the reply has no msg key, so the success toast can be
				// empty.
				msg = json.optString("msg");
				
				
			} catch (Exception e) {
				mHandler.post(new Runnable(){
					public void run() {
						showMessageByRoundToast("请求失败");
					}
				});
				return;
			}
			
			
			mHandler.post(new Runnable(){
				public void run() {
					showMessageByRoundToast(msg);
					// This finish is the activity's own, so the first reply that parses closes the
					// screen even if other sends are still running.
					finish();

				}
			});
		
		}
	}
	
	
	private void loadData() {
		
		// The preference holds "latitude,longitude"; for example, "31.2,121.5" sends "31.2" and
		// "121.5". An empty value skips the request and shows a retry message instead.
		String location = MainApp.getPref("LOCATION", "");
		if (!location.equals("")) {
			String latitude = location.split(",")[0];
			String longitude = location.split(",")[1];
			serverDao.getFriendsList(latitude,longitude, "1", new RequestCallBack<List<UserInfo>>() {

				@Override
				public void start() {
					showDialogByProgressDialog("");
				}

				@Override
				public void finish(NetResponse<List<UserInfo>> result) {
					cancelByProgressDialog();
					if (result.netMsg.success) {
						if (result.content!=null) {
							// The loaded list replaces mData itself, so the confirm handler and
							// the adapter index the same entries.
							mData = result.content;
							mAdapter = new ListAdapter(mData);
							lv_container.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}else{
							showMessageByRoundToast("暂无数据");
						}
					}else{
						showMessageByRoundToast("请求失败");
					}
				}

			});
		}else{
			showMessageByRoundToast("网络不稳定,请稍后重试");
		}
		
		
	}
	
	class ListAdapter extends BaseAdapter {
		private List<UserInfo> mData;
		/**
		 * Keeps only checked positions, keyed by row index; unchecking removes the key instead of
		 * storing false, so any non-null value means checked.
		 */
		private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
		private LayoutInflater inflater;

		public ListAdapter(List<UserInfo> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(FriendListActivity.this);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public UserInfo getItem(int position) {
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
			UserInfo friend = mData.get(position);
			// The listener is attached before setChecked below, so that call may fire it, but it
			// only writes back the state the map already holds.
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
			
			ImageLoader.getInstance().displayImage(friend.getApi_icon(), iv_header, ImageLoaderConfig.options);
			
			tv_name.setText(friend.getUname());
			return convertView;
		}
	}
}
