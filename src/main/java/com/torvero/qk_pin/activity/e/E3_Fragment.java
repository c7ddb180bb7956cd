/*
 * Shows the groups the user created and joined in a pull-to-refresh list, opens a group's page
 * when a row is tapped, and opens a new-group screen from the list footer. Each onResume and each
 * pull-down clear the shared groups list, notify the adapter so the rows vanish, then call
 * loadData. loadData asks the server for both kinds of group, appends them to that same list and
 * wraps it in a fresh ListAdapter. The adapter holds the fragment's own list rather than a copy,
 * so clearing groups and notifying is enough to empty the screen.
 */
package com.torvero.qk_pin.activity.e;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.torvero.qk_pin.activity.g.G1_Activity;
import com.torvero.qk_pin.activity.g.G5_Activity;
import com.torvero.qk_pin.entity.Group;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class E3_Fragment extends Fragment{
	private ListView lv_container;
	private ListAdapter mAdapter;
	/**
	 * Filled only by loadData, with created groups first and joined groups after; it must be
	 * cleared before each load because loadData only appends.
	 */
	private List<Group> groups = new ArrayList<Group>();
	private ServerDao serverDao;
	private BaseActivity baseActivity;
	private RefreshLayout myRefreshListView;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_e3, null);
		serverDao = new ServerDaoImpl(getActivity());
		// The host activity must be a BaseActivity, or this cast throws; the progress dialog and
		// the toasts below both go through it.
		baseActivity = (BaseActivity) getActivity();
		lv_container = (ListView)view.findViewById(R.id.lv_container);
		myRefreshListView = (RefreshLayout) view.findViewById(R.id.swipe_layout);
		
		View footer = inflater.inflate(R.layout.layout_group_footer, null);
		// The footer is added before any adapter is set, as older ListView versions require. It
		// sits after all group rows, so a group's list position equals its index in groups.
		lv_container.addFooterView(footer);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), G1_Activity.class);
				startActivity(intent);
			}
		});
		
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light, 
				android.R.color.holo_green_light,
				android.R.color.holo_red_light, 
				android.R.color.holo_blue_bright);
		// Pulling down runs onRefresh, which clears the list and reloads it.
		myRefreshListView.setOnRefreshListener(onRefresh);
		
		
		ViewGroup il_topbar = (ViewGroup)view.findViewById(R.id.il_topbar);
		il_topbar.setVisibility(View.GONE);
		
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getActivity(), G5_Activity.class);
				// arg2 is the tapped row's position; with no header view it indexes groups
				// directly.
				intent.putExtra("group_id", groups.get(arg2).getGroup_id());
				startActivity(intent);
			}
		});
		return view;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Cleared on every resume, including the first, so coming back to this screen reloads from
		// scratch instead of adding duplicate rows.
		groups.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		loadData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		groups.clear();
		// The replacement adapter wraps a new empty list and is not attached to lv_container. It
		// gives the next onResume a non-null adapter to notify before loadData replaces it.
		mAdapter = new ListAdapter(new ArrayList<Group>());
	}

	private void loadData(){
		serverDao.getMyGroups(new RequestCallBack<String>() {

			@Override
			public void start() {
				// The dialog opened here is closed first thing in finish, whatever the outcome.
				baseActivity.showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				baseActivity.cancelByProgressDialog();
				// Both refresh indicators are stopped on every response, so a pull gesture stops
				// spinning even when the request fails.
				myRefreshListView.setRefreshing(false);
				myRefreshListView.setLoading(false);
				
				// An unsuccessful request shows nothing and leaves the list as it was cleared.
				if (result.netMsg.success) {
					if(result.content!=null){
						try {
							JSONObject object = new JSONObject(result.content);
							JSONArray jsonArray = new JSONArray();
							// For a JSON null, opt returns JSONObject.NULL, which equals null, so
							// an empty string or a null value skips this section.
							if(object.opt("my_created_groups").equals("")||object.opt("my_created_groups").equals(null)){
								
							}else{
								jsonArray = object.optJSONArray("my_created_groups");
								// Each element becomes one Group; optString gives an empty string
								// for any missing field.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.optJSONObject(i);
									Group  group = new Group();
									group.setGroup_id(obj.optString("group_id"));
									group.setGroup_intro(obj.optString("group_intro"));
									group.setGroup_logo(obj.optString("group_logo"));
									group.setTotal_num(obj.optString("total_num"));
									group.setUsers_num(obj.optString("users_num"));
									group.setGroup_name(obj.optString("group_name"));
									groups.add(group);
								}
							}
							
							
							// Joined groups are appended after created ones. For example, 2
							// created and 3 joined give 5 rows, with the created ones first.
							jsonArray = new JSONArray();
							if(object.opt("my_joined_groups").equals("")||object.opt("my_joined_groups").equals(null)){
								
							}else{
								jsonArray = object.optJSONArray("my_joined_groups");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.optJSONObject(i);
									Group  group = new Group();
									group.setGroup_id(obj.optString("group_id"));
									group.setGroup_intro(obj.optString("group_intro"));
									group.setGroup_logo(obj.optString("group_logo"));
									group.setTotal_num(obj.optString("total_num"));
									group.setUsers_num(obj.optString("users_num"));
									group.setGroup_name(obj.optString("group_name"));
									groups.add(group);
								}
							}
							
							// A new adapter is built over the same groups list after each
							// successful parse.
							mAdapter = new ListAdapter(groups);
							lv_container.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							// Entries appended before the exception stay in groups, and notifying
							// lets an adapter that already wraps groups show them.
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							baseActivity.showMessageByRoundToast("数据解析失败");
						}
					}else{
						// Reached when the request succeeds but carries no body.
						baseActivity.showMessageByRoundToast("暂无数据");
					}
				}
			}
		});
	}
	
	/**
	 * Adapter over the list it is handed, with no copy made; each row shows the logo, name, intro
	 * and member count.
	 */
	class ListAdapter extends BaseAdapter{
		private List<Group> groups;
		private LayoutInflater inflater;
		
		public ListAdapter(List<Group> groups) {
			super();
			this.groups = groups;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every field of a recycled row is set again below, so none keeps an earlier group's
			// value.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.layout_e3_item, null);
			}
			ImageView iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			TextView tv_intro = (TextView)convertView.findViewById(R.id.tv_intro);
			TextView tv_num = (TextView)convertView.findViewById(R.id.tv_num);
			Group group = groups.get(position);
			
			ImageLoader.getInstance().displayImage(group.getGroup_logo(), iv_icon, ImageLoaderConfig.group);
			tv_name.setText(group.getGroup_name());
			tv_intro.setText(group.getGroup_intro());
			// Shows users_num over total_num; for example, 12 and 50 give "12/50".
			tv_num.setText(group.getUsers_num()+"/"+group.getTotal_num());
			return convertView;
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; only onLoad posts to it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * 
	 * 下拉刷新
	 *
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			groups.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			loadData();
		}
	};
	/**
	 * 加载更多
	 */
	private RefreshLayout.OnLoadListener onLoad =new RefreshLayout.OnLoadListener() {
		@Override
		public void onLoad() {
			// After a one-second delay it shows a no-more-data toast and ends the loading state,
			// without requesting anything.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					baseActivity.showMessageByRoundToast("没有更多数据");
					myRefreshListView.setLoading(false);
				}
			}, 1000);
		}
	};
}
