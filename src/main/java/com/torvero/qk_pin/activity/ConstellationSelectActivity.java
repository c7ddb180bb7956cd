/*
 * Lets the user pick one entry from a fixed list of thirteen zodiac signs, the first meaning no
 * limit, and returns the pick to the caller. A tap on the list only moves clickPosition and asks
 * for a redraw. getView then sets id and selectData when it draws the highlighted row. The confirm
 * button sends those two strings back with RESULT_OK, and cancel finishes without setting a
 * result.
 */
package com.torvero.qk_pin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ConstellationSelectActivity extends BaseActivity{
	
	private ListView lv_list;
	private ListAdapter mAdapter;
	/**
	 * Holds "" until a real sign is highlighted and drawn; no limit and a cleared selection also
	 * report "".
	 */
	private String id = "";
	private String selectData = "";
	/**
	 * Row order matters, because a row's position minus one becomes the returned id, so inserting
	 * or reordering entries changes every id after that point.
	 */
	private List<String> mData = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position_selector);
		lv_list = (ListView) findViewById(R.id.lv_list);
		
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView)il_topbar.findViewById(R.id.tv_title)).setText("星座");
		TextView tv_left = ((TextView)il_topbar.findViewById(R.id.tv_left));
		TextView tv_right = ((TextView)il_topbar.findViewById(R.id.tv_right));
		
		tv_left.setText("取消");
		tv_right.setText("确定");
		
		tv_left.setOnClickListener(listener);
		tv_right.setOnClickListener(listener);
        
		initData();
	}
	private void initData() {
		mData.add("不限");
		mData.add("白羊座");
		mData.add("金牛座");
		mData.add("双子座");
		mData.add("巨蟹座");
		mData.add("狮子座");
		mData.add("处女座");
		mData.add("天秤座");
		mData.add("天蝎座");
		mData.add("射手座");
		mData.add("摩羯座");
		mData.add("水瓶座");
		mData.add("双鱼座");
		mAdapter = new ListAdapter(this,mData);
		lv_list.setAdapter(mAdapter);
		lv_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) 
			{
				// clicking the selected item again clears the selection
				if (position!=clickPosition) {
					clickPosition = position;
				} else {
					// -1 matches no row. getView then never reaches its selected branch, so id and
					// selectData are cleared here.
					clickPosition = -1;
					// The qualified name is needed because the listener's long id parameter hides
					// the activity's String id field.
					ConstellationSelectActivity.this.id = "";
					selectData = "";
				}
				// The redraw runs getView for the chosen row, and that is what sets id and
				// selectData; until the list redraws, a confirm would return the previous values.
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	class ListAdapter extends BaseAdapter {
		private List<String> mData;
		private Context context;

		public ListAdapter(Context context, List<String> mData) {
			this.context = context;
			this.mData = mData;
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
			ViewHolder holder;
			if (convertView == null) {
				// The ViewHolder is kept in the row's tag, so a recycled row skips these child
				// lookups.
				convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_a17_item, null);
				holder = new ViewHolder();
				holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_background);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.iv_icon.setVisibility(View.GONE);
			
			ImageView iv_choice = (ImageView) convertView.findViewById(R.id.iv_choice);
			
			String str = mData.get(position);
			// Every visible row is repainted on each redraw, so the previously chosen row goes
			// back to white and no stale pink remains.
			if (position != clickPosition) {
				iv_choice.setVisibility(View.GONE);
				holder.background.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				iv_choice.setVisibility(View.VISIBLE);
				holder.background.setBackgroundColor(getResources().getColor(R.color.Pink));
				// This is the only place selectData and id are set, and it runs while the chosen
				// row is drawn; for example, 金牛座 at position 2 gives id "1", and 不限 at position 0
				// gives id "".
				selectData=str;
				// the first entry means "no limit" and has no id; the rest are numbered from 0
				if(selectData.equals("不限")) id="";else id=position-1+"";
			}
			holder.name.setPadding(10, 0, 0, 0);
			holder.name.setText(str);
			return convertView;
		}
	}
	
	static class ViewHolder {
		public RelativeLayout background;
		public ImageView iv_icon;
		public TextView name;
		public ImageView iv_choice;
	}
	
	/**
	 * -1 means nothing is chosen, so on first display every row is white and both result strings
	 * stay "".
	 */
	private int clickPosition = -1;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Cancel finishes without calling setResult, so the caller gets the default
			// RESULT_CANCELED with no extras.
			case R.id.tv_left:
				finish();
				break;
			case R.id.tv_right:
				// With nothing chosen, both extras are still sent, as empty strings.
				Intent intent = new Intent();
				intent.putExtra("id", id);
				Log.e("constellation", id);
				intent.putExtra("selectData", selectData);
				ConstellationSelectActivity.this.setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};
}
