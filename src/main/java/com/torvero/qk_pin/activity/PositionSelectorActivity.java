/*
 * Loads positions from the server into a single-choice list, with a "不限" entry added at the top,
 * and returns the chosen position's id and name to the caller as a result. The shared index
 * clickPosition links the list's tap handler to the adapter: a tap updates it,
 * notifyDataSetChanged redraws the rows, and getView both highlights the matching row and copies
 * that row's id and name into the activity fields. The confirm button sends those fields back with
 * RESULT_OK. Cancel finishes the activity and sets no result.
 */
package com.torvero.qk_pin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.entity.Position;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

public class PositionSelectorActivity extends BaseActivity {
	/**
	 * Both stay empty until the highlighted row is drawn, so confirming with nothing picked
	 * returns two empty strings.
	 */
	private String industry_id="";
	private String selectData = "";
	private ListView lv_list;
	private ServerDao serverDao;
	private PositionAdapter mAdapter;
	private List<Position> positions = new ArrayList<Position>();
	/**
	 * Index into the adapter's list, counting the prepended entry at 0; -1 means nothing is
	 * selected.
	 */
	private int clickPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position_selector);
		MainApp.addActivity(this);
		lv_list = (ListView) findViewById(R.id.lv_list);
		serverDao = new ServerDaoImpl(this);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("职业");
		TextView tv_left = (TextView) il_topbar.findViewById(R.id.tv_left);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_left.setText("取消");
		tv_right.setText("确定");
		tv_left.setOnClickListener(listener);
		tv_right.setOnClickListener(listener);
		loadData();
	}

	private void loadData() {
		serverDao.getPositionList(new RequestCallBack<List<Position>>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<List<Position>> result) {
				cancelByProgressDialog();
				// The extra entry has an empty id and icon, so picking it returns an id of "" with
				// the name "不限". Server items then start at index 1.
				if (result.content != null) {
					Position position = new Position();
					position.setId("");
					position.setIcon("");
					position.setIndustry_name("不限");
					positions.add(0, position);
					positions.addAll(result.content);
					// The adapter keeps this same list instance, so any later change to positions
					// shows up on the next redraw.
					mAdapter = new PositionAdapter(PositionSelectorActivity.this,
							positions);
					lv_list.setAdapter(mAdapter);
				} else {
					showMessageByRoundToast("暂无数据");
				}
			}
		});
		// The visible highlight comes from clickPosition in getView, not from the ListView's
		// checked state.
		lv_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Example: tap row 2 and clickPosition becomes 2. Tap row 2 again and it becomes
				// -1 with both values cleared. Tap row 3 and the next redraw records row 3's
				// values.
				if (position != clickPosition) {
					clickPosition = position;
				} else {
					clickPosition = -1;
					industry_id = "";
					selectData = "";
				}
				// The redraw is what runs getView on the selected row, which stores the id and
				// name.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * One listener serves both top-bar buttons and tells them apart by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				finish();
				break;
			case R.id.tv_right:
				Intent intent = new Intent();
				// These values come from the last getView call that drew the highlighted row;
				// clearing the highlight resets them.
				intent.putExtra("industry", industry_id);
				intent.putExtra("selectData", selectData);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	/**
	 * Renders each position's icon and name and highlights the row whose index equals the
	 * activity's clickPosition.
	 */
	class PositionAdapter extends BaseAdapter {
		private List<Position> positions;
		private Context context;

		public PositionAdapter(Context context, List<Position> positions) {
			this.context = context;
			this.positions = positions;
		}

		@Override
		public int getCount() {
			return positions.size();
		}

		@Override
		public Object getItem(int position) {
			return positions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index is used as the id, and the list's click callback receives it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered. Its child views are cached
			// in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_a17_item, null);
				holder = new ViewHolder();
				holder.background = (RelativeLayout) convertView
						.findViewById(R.id.rl_background);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This view is looked up on every call rather than read from the holder.
			ImageView iv_choice = (ImageView) convertView.findViewById(R.id.iv_choice);
			Position p = positions.get(position);
			// A recycled view may still carry another row's highlight, so each non-selected row is
			// reset to white with the check icon hidden.
			if (position != clickPosition) {
				iv_choice.setVisibility(View.GONE);
				holder.background.setBackgroundColor(getResources().getColor(
						R.color.white));
			} else {
				iv_choice.setVisibility(View.VISIBLE);
				holder.background.setBackgroundColor(getResources().getColor(
						R.color.Pink));
				// Side effect: drawing the selected row is what sets the values that the confirm
				// button returns.
				selectData = p.getIndustry_name();
				industry_id = p.getId();
			}
			// For the prepended entry the image URI is an empty string.
			ImageLoader.getInstance().displayImage(p.getIcon(), holder.iv_icon, ImageLoaderConfig.opt);
			holder.name.setText(p.getIndustry_name());
			return convertView;
		}
	}

	/**
	 * Cached child views of one list row, attached to the row view as its tag.
	 */
	static class ViewHolder {
		RelativeLayout background;
		TextView name;
		ImageView iv_icon;
		ImageView iv_choice;
	}
}
