/*
 * Lists the users who have applied to join a group and lets the viewer approve or refuse one of
 * them. onCreateView reads group_id from the host activity's intent, builds the list and calls
 * loadData, which fetches the group's users and fills the list from the apply_joiners array.
 * Tapping a row stores that user's uid and opens a G10_PopupWindow. Its buttons set apply_res and
 * call doVerify, which sends the decision and, on success, reloads the list. The fields uid and
 * apply_res carry the chosen row and decision from the click handlers to doVerify.
 */
package com.torvero.qk_pin.activity.g;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群聊被申请人群页面
 */
public class G10_Fragment extends Fragment  {
	/**
	 * Host activity, cast in onCreateView; it shows the progress dialog and the toast messages.
	 */
	private BaseActivity baseActivity;

	/**
	 * Starts as the intent's joinData extra and is replaced by the JSON text of apply_joiners
	 * after each load that finds that array.
	 */
	private String joinData = "";
	private ListView lv_container;
	/**
	 * loadData replaces this reference with a new list, so the adapter is rebuilt rather than only
	 * notified.
	 */
	private List<UserInfo> mData = new ArrayList<UserInfo>();
	private ListAdapter mAdapter;
	private ServerDao serverDao;
	private View view;
	private String group_id = "";      //群id
	private String uid = "";           //用户id
	private String apply_res = "";    // 审核是否通过（1：通过，2：不通过）
	
	private G10_PopupWindow g10_PopupWindow;

	public G10_Fragment() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_g10, null);
		serverDao = new ServerDaoImpl(getActivity());
		baseActivity = (BaseActivity) getActivity();
		// If either extra is absent, getStringExtra gives null, which replaces the empty-string
		// default.
		group_id = getActivity().getIntent().getStringExtra("group_id");
		lv_container = (ListView) view.findViewById(R.id.lv_container);
		joinData = getActivity().getIntent().getStringExtra("joinData");
		// Runs after serverDao and lv_container are assigned, because loadData uses both.
		loadData();
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							// The position indexes mData directly because the adapter shows that
							// same list in order; the uid is kept as a string for doVerify.
							uid = mData.get(arg2).getUid() + "";
							// Only the window token of ll_top is used here; the gravity places the
							// popup at the bottom centre of the window.
							g10_PopupWindow.showAtLocation((View) view.findViewById(R.id.ll_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
						}
						
					}
		);
		// The constructor sets the static mMenuView and buttons, so the touch listener and button
		// texts below must come after it.
		g10_PopupWindow = new G10_PopupWindow(getActivity(), listener);
		G10_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that ends above pop_layout's top, in mMenuView coordinates, closes the
				// popup: with the top at 300 px, a release at y=120 closes it and one at y=400
				// does not. Returning true consumes every touch.
				int height = G10_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						g10_PopupWindow.dismiss();
					}
				}
				return true;
			}
		});
		G10_PopupWindow.btn_top.setText("同意加入群");
		G10_PopupWindow.btn_bottom.setText("拒绝加入群");
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After a load, the current adapter holds this same list, so clearing it empties that too.
		mData.clear();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads each time the page becomes visible. A call before onCreateView finds serverDao
		// null, and the exception is caught and ignored here.
		if (isVisibleToUser) {
			try{
				loadData();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		serverDao.getGroupUsers(group_id, new RequestCallBack<String>(){
			//请求开始
			@Override
			public void start() {
				baseActivity.showDialogByProgressDialog("");
			}
			//请求结束
			@Override
			public void finish(NetResponse<String> result) {
				baseActivity.cancelByProgressDialog();
				// A failed request only closes the dialog, and the list keeps its rows.
				if(result.netMsg.success){
					if(result.content != null){
						try{
							JSONObject jsonObject = new JSONObject(result.content);
							// A missing key makes opt return null and throws here, into the catch,
							// which shows 暂无数据. An empty string leaves mData as it was, so the
							// list keeps its current rows.
							if(!jsonObject.opt("apply_joiners").equals("")){
								JSONArray jsonArray = jsonObject.optJSONArray("apply_joiners");
								joinData = jsonArray.toString();
								mData = new Gson().fromJson(joinData.toString(), new TypeToken<List<UserInfo>>() {}.getType());
							}
							// A new adapter is needed because mData may now be a different list
							// object.
							mAdapter = new ListAdapter(mData);
							lv_container.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}catch(Exception e){
							Log.e("G10", "loadData()", e);
							baseActivity.showMessageByRoundToast("暂无数据");
						}
					}
					else{
						baseActivity.showMessageByRoundToast("暂无数据");
					}
				}
			}
		});
	}
	
	/**
	 * 群主同意/拒绝-申请加群
	 */
	private void doVerify(){
		// The +"" turns the numeric uid into a string, so equals compares text; picking oneself
		// shows a message and sends nothing.
		if (uid.equals(UserInfoData.getCurrentUser().getUid()+"")) {
			baseActivity.showMessageByRoundToast("不能对自己进行操作");
		} else {
			serverDao.doVerifyApply(uid, group_id, apply_res, new RequestCallBack<String>(){
				@Override
				public void start() {
					baseActivity.showDialogByProgressDialog("");
				}

				@Override
				public void finish(NetResponse<String> result) {
					baseActivity.cancelByProgressDialog();
					if(result.netMsg.success){
						baseActivity.showMessageByRoundToast(result.desc);
						// Empties the list before the reload so the handled applicant leaves the
						// screen at once; mAdapter is null if no load has succeeded yet.
						mData.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						loadData();
					}
				}
				
			});
		}
	}
	
	
	/**
	 * Listview适配器
	 *
	 */
	public class ListAdapter extends BaseAdapter{
		private LayoutInflater inflater = null;
		private List<UserInfo> mData = null;
		
		public ListAdapter(List<UserInfo> mData){
			this.mData = mData;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets each view again rather than relying on
			// earlier state.
			if(convertView == null){convertView = this.inflater.inflate(R.layout.layout_g10_item, null);}
			TextView view = (TextView) convertView.findViewById(R.id.tv_text);
			ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			TextView tv_identity = (TextView) convertView.findViewById(R.id.tv_identity);
			UserInfo userInfo = this.mData.get(position);
			ImageLoader.getInstance().displayImage(userInfo.getApi_icon(), iv_icon, ImageLoaderConfig.options);
	        tv_name.setText(userInfo.getUname());
	        if ("1".equals(userInfo.getSex())) {
				tv_sex.setBackgroundResource(R.drawable.gender_male);
				Drawable drawable = getResources().getDrawable(R.drawable.boy);  
				// setCompoundDrawables draws nothing without bounds, so they are set to the
				// drawable's own minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_sex.setCompoundDrawables(drawable, null, null, null);
	            tv_sex.setText(userInfo.getAge());
	        } else if ("2".equals(userInfo.getSex())) {
				tv_sex.setBackgroundResource(R.drawable.gender_female);
				Drawable drawable = getResources().getDrawable(R.drawable.girl);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_sex.setCompoundDrawables(drawable, null, null, null);
	            tv_sex.setText(userInfo.getAge());
	        } else {
				// Any sex value other than "1" or "2", null included, clears the background, icon
				// and text so a recycled row shows no old gender.
				tv_sex.setBackgroundResource(0);
				tv_sex.setCompoundDrawables(null, null, null, null);
	            tv_sex.setText("");
	        }
	        if ("1".equals(userInfo.getIdentity())) {
	        	tv_identity.setText("乘客");
	        }else if ("2".equals(userInfo.getIdentity())) {
	        	tv_identity.setText("车主");
	        }else {
	        	tv_identity.setText("");
	        }
	        tv_time.setText(userInfo.getCtime());
	        view.setText(userInfo.getJoinwords());
			return convertView;
		}
		
	}
	

	//为弹出窗口实现监听类
	private View.OnClickListener listener = new View.OnClickListener() {
		// Each decision button sets apply_res before doVerify reads it. The popup closes as soon
		// as the request starts, without waiting for the reply.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_dismiss:
				g10_PopupWindow.dismiss();
				break;
			case R.id.btn_top:
				apply_res = "1"; 
				doVerify();
				g10_PopupWindow.dismiss();
				break;
			case R.id.btn_bottom:
				apply_res = "2"; 
				doVerify();
				g10_PopupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	

}
