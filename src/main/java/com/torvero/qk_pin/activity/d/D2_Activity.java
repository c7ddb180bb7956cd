/*
 * Shows the drive leaderboard: loadData fetches the ranking once in onCreate, fills the list from
 * the response's "data" array, and puts the viewer's own rank and score in the header. ListAdapter
 * draws each row, giving the top three places their own badge backgrounds and highlighting the
 * current user's score. Tapping a row opens B5_Activity for that entry's uid. The top-bar listener
 * either closes the screen or opens B9_Activity, which the right-hand button labels as the points
 * rules.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.b.B9_Activity;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.Ranking;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 兜风排行榜
 */
public class D2_Activity extends BaseActivity{
	private ListView lv_container;
	private TextView tv_my_ranking,tv_my_score;
	/**
	 * Starts as an empty list and is replaced wholesale on each successful load; the item click
	 * handler reads from this field, so it has to stay the same list the adapter was built from.
	 */
	private List<Ranking> mData = new ArrayList<Ranking>();
	private ListAdapter mAdapter;
	/**
	 * Own rank and score as the server returns them, kept as plain strings and shown as-is in the
	 * header.
	 */
	private String my_rank = "",my_score = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d2);
		lv_container = (ListView)findViewById(R.id.lv_container);
		tv_my_score = (TextView)findViewById(R.id.tv_score);
		tv_my_ranking = (TextView)findViewById(R.id.tv_ranking);
		ViewGroup il = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView)il.findViewById(R.id.tv_title)).setText("兜风排行榜");
		// The left and right top-bar buttons share one listener, which tells them apart by view
		// id.
		il.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView)il.findViewById(R.id.tv_right);
		tv_right.setText("积分规则");
		tv_right.setOnClickListener(listener);
		// Runs before the click listener is attached, but rows only appear once the asynchronous
		// response arrives, so the order does not matter to clicks.
		loadData();
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(D2_Activity.this, B5_Activity.class);
				intent.putExtra("fid", mData.get(position).getUid());
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * 获取数据
	 */
	private void loadData() {
		serverDao.getActRank(new RequestCallBack<String>() {

			@Override
			public void start() {
				// A progress dialog covers the screen from request start until finish dismisses
				// it, whether the call succeeded or not.
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if(result.netMsg.success){
					try {
						JSONObject jobj = new JSONObject(result.content);
						// optJSONArray yields null when "data" is absent, so toString then throws
						// and the catch below leaves the previous list and header in place.
						String data = jobj.optJSONArray("data").toString();
						Gson gson = new Gson();
						// A TypeToken is needed because a generic List type would otherwise lose
						// its element type to erasure, and Gson could not build Ranking objects.
						mData = gson.fromJson(data, new TypeToken<List<Ranking>>(){}.getType());
						mAdapter = new ListAdapter(mData);
						lv_container.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						// optString returns "" for a missing key, so absent rank or score fields
						// blank the header instead of failing.
						my_rank = jobj.optString("rank");
						my_score = jobj.optString("score");
						tv_my_ranking.setText(my_rank);
						tv_my_score.setText(my_score);
						
					} catch (Exception e) {
						}
				}
			}
		});
	}
	
	/**
	 * Holds its own reference to the list passed in, which is the activity's current mData at
	 * creation time.
	 */
	class ListAdapter extends BaseAdapter{
		private List<Ranking> mData;
		private LayoutInflater inflater;
		public ListAdapter(List<Ranking> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(D2_Activity.this);
		}
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows skip inflation, so every per-row property below (background, text,
				// colour) is set on both branches to overwrite what a previous row left.
				convertView = inflater.inflate(R.layout.layout_d2_item, null);
			}
			TextView tv_ranking = (TextView)convertView.findViewById(R.id.tv_ranking);
			ImageView iv_header = (ImageView)convertView.findViewById(R.id.iv_header);
			TextView tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			TextView tv_score = (TextView)convertView.findViewById(R.id.tv_score);
			final Ranking rank = mData.get(position);
			if (position == 0) {
				tv_ranking.setBackgroundResource(R.drawable.d2_first);
			}else if (position == 1) {
				tv_ranking.setBackgroundResource(R.drawable.d2_second);
			}else if (position == 2) {
				tv_ranking.setBackgroundResource(R.drawable.d2_third);
			}else {
				tv_ranking.setBackgroundResource(R.drawable.d2_gray);
			}
			ImageLoader.getInstance().displayImage(rank.getApi_icon(), iv_header, ImageLoaderConfig.options);
			// The displayed rank comes from list order, not from a server field: position 0 shows
			// "1", position 9 shows "10".
			tv_ranking.setText((position+1)+"");
			tv_name.setText(rank.getUname());
			tv_score.setText(rank.getScore()+"积分");
			
			// The current user's uid is turned into a string by concatenating "", because the
			// Ranking uid is compared as a String; for example uid 42 becomes "42" and matches
			// only an entry whose uid is exactly "42".
			if (rank.getUid().equals(UserInfoData.getCurrentUser().getUid()+"")) {
				tv_score.setTextColor(getResources().getColor(R.color.RedLight));
			}else {
				tv_score.setTextColor(getResources().getColor(R.color.Gray));
			}
			return convertView;
		}
		
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				Intent intent = new Intent(D2_Activity.this, B9_Activity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
			
		}
	};

}
