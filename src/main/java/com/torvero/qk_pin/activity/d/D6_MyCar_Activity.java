/*
 * Shows the passengers or drivers linked to an activity, chosen by the "identity" extra: "2" lists
 * passengers and shows a full-seats switch with the remaining seat count, and any other value
 * lists drivers. loadData fetches the list once in onCreate, sets the switch and seat count, then
 * builds a ListAdapter from the JSON "data" array. Each row checkbox asks for confirmation; on
 * confirm while checked, that row's driver and passenger ids are copied into shared fields and
 * doPicker sends the pick. Toggling the switch calls setFull, and its response sets the switch
 * again.
 */
package com.torvero.qk_pin.activity.d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.entity.ActIdentity;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 页面 活动身份表详情（车主，乘客）
 * 
 */
public class D6_MyCar_Activity extends BaseActivity {

	private RelativeLayout rl_switch; // 状态栏
	
	private TextView tv_surplus; // 剩余空位个数

	private ListView lv_container; // 列表

	/**
	 * Replaced as a whole by loadData and handed to the adapter; the item click and the confirm
	 * button index it by list position.
	 */
	private List<ActIdentity> mData = new ArrayList<ActIdentity>();

	private ListAdapter mAdapter;

	private CheckBox cb_switch;
	
	private TextView tv_title;
	
	/**
	 * "2" selects the passenger list; doPicker also reads it, picking a driver only for "1".
	 */
	private String identity = "";  // 请求的乘客或车主列表
	
	private String a_id = ""; // 活动id 需要从之前的页面传递
	
	private String is_full = ""; // 是否满员 1 满员 ，0 未满
	
	/**
	 * Shared with the adapter: getView overwrites both ids for every row it draws, and the confirm
	 * dialog sets them to the chosen row's ids just before doPicker reads them.
	 */
	private String driver_id;  
	
	private String passenger_id;
	
	/**
	 * Also reset in loadData's catch block, so a parse failure never leaves the switch unable to
	 * send setFull.
	 */
	private boolean updatingSwitch; // 加载列表时设置开关，不触发 setFull
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d6);

		rl_switch = (RelativeLayout) findViewById(R.id.rl_switch);
		tv_surplus = (TextView) findViewById(R.id.tv_surplus);
		lv_container = (ListView) findViewById(R.id.lv_container);
		cb_switch = (CheckBox) findViewById(R.id.cb_switch);
		tv_title = (TextView) findViewById(R.id.tvTitle);
		
		identity = getIntent().getStringExtra("identity");
		a_id = getIntent().getStringExtra("a_id");
		
		if ("2".equals(identity)) {
			rl_switch.setVisibility(View.VISIBLE);
			tv_title.setText("求捎的乘客");
		} else {
			rl_switch.setVisibility(View.GONE);
			tv_title.setText("愿意载我的车主");
		}
		
		cb_switch.setOnClickListener(listener);
		// This fires on every change of the checked state, including setChecked calls made when a
		// server response arrives. Each change sends setFull, except the one made when the list loads.
		cb_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!updatingSwitch) {
					setFull();
				}
			}
		});

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tvTitle = (TextView) il_topbar.findViewById(R.id.tv_title);
		tvTitle.setText("我的车");
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("确定");
		tv_right.setVisibility(View.GONE);
		tv_right.setOnClickListener(listener);

		loadData(); // 加载数据

		// In the passenger list the row's passenger id is passed as "fid", otherwise its driver
		// id; B5_Activity receives whichever one applies.
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				System.out.println("item is clicked...");
				Intent intent = new Intent(D6_MyCar_Activity.this,B5_Activity.class);
				if("2".equals(identity)){
					intent.putExtra("fid", mData.get(position).getPassenger_id());
				}else{
					intent.putExtra("fid", mData.get(position).getDriver_id());
				}
				startActivity(intent);
				
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			// The button is hidden in onCreate; when it is clicked, it lists in a toast the a_id
			// of each row that has an entry in the adapter's state map.
			case R.id.tv_right:
				// 输出被选中的选项
				HashMap<Integer, Boolean> state = mAdapter.state;
				String options = "选择的项是:";
				for (int i = 0; i < mData.size(); i++) {
					System.out.println("state.get(" + i + ")=="
							+ String.valueOf(state.get(i)));
					if (state.get(i) != null) {
						ActIdentity ai = mData.get(i);
						String id = ai.getA_id();
						options += "\n" + id;
					}
				}
				showMessageByRoundToast(options);
				break;
			case R.id.cb_check:
				setFull();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 选择接口
	 */
	private void doPicker(){
		// "1" picks the row's driver and any other identity picks the passenger; on success the
		// server's desc text is shown as a toast.
		if("1".equals(identity)){
			serverDao.doPickDriver(a_id, driver_id, new RequestCallBack<String>() {

				@Override
				public void start() {
					showDialogByProgressDialog("");
				}

				@Override
				public void finish(NetResponse<String> result) {
					cancelByProgressDialog();
					if (result.netMsg.success == true) {
						showMessageByRoundToast(result.desc);
					}
				}
			});
		} else {
			serverDao.doPickPassenger(a_id, passenger_id, new RequestCallBack<String>() {

				@Override
				public void start() {
					showDialogByProgressDialog("");
				}

				@Override
				public void finish(NetResponse<String> result) {
					cancelByProgressDialog();
					if (result.netMsg.success == true) {
						showMessageByRoundToast(result.desc);
					}
				}
			});
		}
	}
	
	/**
	 * 乘客载满
	 */
	private void setFull(){
		// A checked switch sends is_full "1", an unchecked one "0".
		if(cb_switch.isChecked()){
			is_full = "1";
		}else{
			is_full = "0";
		}
		serverDao.doSetFull(a_id, is_full, new RequestCallBack<String>() {
			
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}
			
			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success == true) {
					// The server's content decides the final state: "0" unchecks the switch and
					// any other value checks it.
					if("0".equals(result.content)){
						cb_switch.setChecked(false);
					}else {
						cb_switch.setChecked(true);
					}
				}
			}
		});
	}

	/**
	 * 加载乘客或车主列表数据
	 */
	private void loadData() {
		serverDao.getActIdentityList(a_id, identity, new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success == true) {
					try{
						// The content is expected to be a JSON object carrying is_full,
						// empty_seats and a data array.
						JSONObject info = new JSONObject(result.content);
						if("2".equals(identity)){
							is_full = info.optString("is_full");
							updatingSwitch = true;
							// Only "0" leaves the switch off; any other value, including a missing
							// key (optString gives ""), turns it on.
							if("0".equals(is_full)){
								cb_switch.setChecked(false);
							}else {
								cb_switch.setChecked(true);
							}
							updatingSwitch = false;
							tv_surplus.setText(info.optString("empty_seats"));
						}
						
						// With no data, the method returns without building an adapter, so the
						// list keeps whatever adapter it had before; on the first load it has
						// none.
						if(info.opt("data") == null || "".equals(info.opt("data"))){
							// 没有数据
							return ;
						}
						// If "data" is present but not an array, optJSONArray returns null, and
						// the resulting exception lands in the catch below.
						mData = new Gson().fromJson(info.optJSONArray("data").toString(), new TypeToken<List<ActIdentity>>() {
						}.getType());
						
						mAdapter = new ListAdapter(mData);
						lv_container.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						
					}catch (Exception e) {
						updatingSwitch = false;
						showMessageByRoundToast("数据加载失败");
					}
				}
			}
		});
	}
	
	/**
	 * 数据源
	 */
	class ListAdapter extends BaseAdapter {

		/**
		 * Keyed by list position and holding an entry only for checked rows; the change listener
		 * in getView puts and removes entries.
		 */
		private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

		private LayoutInflater inflater;

		private List<ActIdentity> mData;

		public ListAdapter(List<ActIdentity> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(D6_MyCar_Activity.this);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public ActIdentity getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so each row's
			// checkbox state comes from the state map and the bind flag, not from a recycled view.
			convertView = inflater.inflate(R.layout.layout_d6_item, null);
			final CheckBox cb_choice = (CheckBox) convertView.findViewById(R.id.cb_check);

			// The listener is attached before the setChecked calls below, so restoring a row's
			// check state also updates the state map.
			cb_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						state.put(position, isChecked);
					} else {
						state.remove(position);
					}
				}
			});
			// This restored value is then replaced by the is_bind check below, which finally
			// decides the box for each row.
			cb_choice.setChecked(state.get(position) != null ? true : false);
			
			final ActIdentity ai = mData.get(position);
			
			ImageView iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			ImageLoader.getInstance().displayImage(ai.getApi_icon(), iv_header, ImageLoaderConfig.options);
			tv_name.setText(ai.getUname());
			
			driver_id = ai.getDriver_id();
			passenger_id = ai.getPassenger_id();
			
			// A row with is_bind "1" starts checked and is disabled, so an already bound row
			// cannot be changed.
			if("1".equals(ai.getIs_bind())){
				cb_choice.setChecked(true);
			}else {
				cb_choice.setChecked(false);
			}
			if(cb_choice.isChecked()){
				cb_choice.setEnabled(false);
			}
			// The click fires after the box has already toggled. The button labelled confirm is
			// the negative one and the one labelled cancel is the positive one.
			cb_choice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(D6_MyCar_Activity.this)
					.setMessage("确认执行该操作?")
					.setTitle("提示")
					.setCancelable(false)
					.setNegativeButton("确定",new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									if(cb_choice.isChecked()){
										// 选择的是当前这一项
										driver_id = ai.getDriver_id();
										passenger_id = ai.getPassenger_id();
										doPicker();
									}
									// After confirming, the box is disabled whether or not it was
									// checked, so each row can be confirmed once per drawing.
									cb_choice.setEnabled(false);
									dialog.dismiss();
								}
							}).setPositiveButton("取消",new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Cancelling unchecks the box, which also removes its position
									// from the state map through the change listener.
									cb_choice.setChecked(false);
								}
							}).create().show();
				}
			});
		
			return convertView;
		}
	}

}
