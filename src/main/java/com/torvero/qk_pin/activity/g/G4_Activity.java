/*
 * Shows a pull-to-refresh list of the user's groups, built from the created-groups and
 * joined-groups arrays of one server response. Each onResume and each refresh gesture clears the
 * shared groups list, notifies any existing adapter, then calls loadData. loadData fetches through
 * ServerDao, turns each array entry into a Group appended to that list, and sets a new ListAdapter
 * over it. Tapping a row opens G5_Activity with that row's group_id, and the top bar's left button
 * closes the screen.
 */
package com.torvero.qk_pin.activity.g;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Group;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class G4_Activity extends BaseActivity {
	private ListAdapter mAdapter;
	private ListView lv_container;
	/**
	 * One list instance, filled by loadData and read by both the adapter and the row-click
	 * handler, so row positions index it directly.
	 */
	private List<Group> groups=new ArrayList<Group>();
	private RefreshLayout myRefreshListView;
	private ServerDao serverDao;
	private SwipeRefreshLayout.OnRefreshListener onRefresh=new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// loadData only appends, so without this clear each refresh would duplicate every
			// group; the notify tells the ListView the list shrank before the reload refills it.
			groups.clear();
			if(mAdapter!=null) mAdapter.notifyDataSetChanged();
			loadData();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g4);
		serverDao=new ServerDaoImpl(this);
		lv_container=((ListView)findViewById(R.id.lv_container));
		myRefreshListView=(RefreshLayout) findViewById(R.id.swipe_layout);
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_red_light,android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView)il_topbar.findViewById(R.id.tv_title)).setText("我的群组");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		((TextView)il_topbar.findViewById(R.id.tv_right)).setVisibility(View.GONE);
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(G4_Activity.this,G5_Activity.class);
				// Valid because the adapter wraps this same list, so the clicked position is also
				// an index into groups.
				intent.putExtra("group_id", groups.get(position).getGroup_id());
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so the first load happens here, and returning from
		// G5_Activity reloads the list.
		groups.clear();
		if(mAdapter!=null) mAdapter.notifyDataSetChanged();
		loadData();
	}
	private void loadData() {
		serverDao.getMyGroups(new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}
			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				// Stops the refresh spinner on every result, successful or not; when success is
				// false nothing else happens.
				myRefreshListView.setRefreshing(false);
				Group group;
				if(result.netMsg.success){
					if(result.content!=null){
						try {
							JSONObject object=new JSONObject(result.content);
							JSONArray array2=new JSONArray();
							// the server sends "" or JSON null when the list is empty
							if (!object.opt("my_created_groups").equals("")&&!object.opt("my_created_groups").equals(null)) {
							JSONArray array=object.optJSONArray("my_created_groups");
									
							// optString yields an empty string for a missing field, so each Group
							// gets all six fields set, possibly to "".
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj=array.optJSONObject(i);
								group = new Group();
								group.setGroup_id(obj.optString("group_id"));
								group.setGroup_intro(obj.optString("group_intro"));
								group.setGroup_logo(obj.optString("group_logo"));
								group.setTotal_num(obj.optString("total_num"));
								group.setUsers_num(obj.optString("users_num"));
								group.setGroup_name(obj.optString("group_name"));
								groups.add(group);
							}
							}
							array2=new JSONArray();
							// Joined groups are appended after created ones, so created groups
							// always come first in the list.
							if (!object.opt("my_joined_groups").equals("")&&!object.opt("my_joined_groups").equals(null)) {
							JSONArray array=object.optJSONArray("my_joined_groups");
									
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj=array.optJSONObject(i);
								group = new Group();
								group.setGroup_id(obj.optString("group_id"));
								group.setGroup_intro(obj.optString("group_intro"));
								group.setGroup_logo(obj.optString("group_logo"));
								group.setTotal_num(obj.optString("total_num"));
								group.setUsers_num(obj.optString("users_num"));
								group.setGroup_name(obj.optString("group_name"));
								groups.add(group);
							}
							}
							// A fresh adapter is built on every successful load, but it wraps the
							// same groups instance as before.
							mAdapter = new ListAdapter(groups);
							lv_container.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							// Groups added before the exception stay in the list and are shown if
							// an adapter already exists.
							if(mAdapter!=null) mAdapter.notifyDataSetChanged();
							showMessageByRoundToast("数据加载失败");
						}
					}else{
						showMessageByRoundToast("暂无数据");
					}
				}
			}
			
		});
	}
	/**
	 * Adapter over a caller-supplied list that it neither copies nor changes. Each row shows logo,
	 * name, intro and member counts.
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Group> groups;
		
		public ListAdapter(List<Group> groups) {
			super();
			this.groups = groups;
			inflater = LayoutInflater.from(G4_Activity.this);
		}
		@Override
		public int getCount() {
			return this.groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position, not the group id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, but the child views are looked up again on
			// every call, since no holder is cached.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_e3_item,null);
			}
			ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_intro = (TextView) convertView.findViewById(R.id.tv_intro);
			TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			Group group=groups.get(position);
			// Universal Image Loader loads the logo URL into the row, using the display options
			// held in ImageLoaderConfig.group.
			ImageLoader.getInstance().displayImage(group.getGroup_logo(),iv_icon,ImageLoaderConfig.group);
			tv_name.setText(group.getGroup_name());
			tv_intro.setText(group.getGroup_intro());
			// Shows users_num over total_num, for example "3" and "50" give "3/50".
			tv_num.setText(group.getUsers_num()+"/"+group.getTotal_num());
			return convertView;
		}
	}
	/**
	 * Only btn_left is handled, and it finishes the activity; any other view id passed here does
	 * nothing.
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_left:
				finish();
				break;
			}
		}
	};
}
