/*
 * Shows a group's administrators in a list and lets the viewer demote one or remove them from the
 * group. Each time the fragment becomes visible, it empties the list and fetches the group's
 * users, building UserInfo rows from the group_admin array with Gson. Tapping a row stores that
 * member's uid and opens a G10_PopupWindow. The popup's buttons then set handle_type and is_del
 * and call doManage, so a row must be tapped before a button is pressed. After a successful server
 * reply, the member is removed from the shared list and the adapter is refreshed.
 */
package com.torvero.qk_pin.activity.g;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

public class G11_Fragment extends Fragment{
	private View view;
	private ListView lv_container;
	private ServerDao serverDao;
	private ListAdapter mAdapter;
	/**
	 * Starts as the activity's adminData extra, but each successful load overwrites it with the
	 * fetched group_admin array text before Gson reads it.
	 */
	private String adminData="";
	/**
	 * Shared with the adapter, because loadData passes this same list object to ListAdapter.
	 * Clearing it or removing from it changes the rows once notifyDataSetChanged runs.
	 */
	private List<UserInfo> mData = new ArrayList<UserInfo>();
	private String group_id="";//群组ID
	private String uid="";//要管理成员的ID
	private String is_del="";//是否踢出群组：1是删除，否则不填
	private String handle_type="";//操作类型2：群主设置某人为管理员 3：群主设置某人为群普通成员
	private int position=0;
	private Handler mHandler = new Handler();
	/**
	 * Read from the intent, with 0 when the extra is absent. A value of 2 makes doManage refuse
	 * both demote and kick.
	 */
	private int member_rank=0;//member_rank群组成员级别（1群主，2管理员，3普通成员）
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_g10, null);
		lv_container = (ListView)view.findViewById(R.id.lv_container);
		adminData = getActivity().getIntent().getStringExtra("adminData");
		serverDao = new ServerDaoImpl(getActivity());
		baseActivity = (BaseActivity)getActivity();
		group_id = getActivity().getIntent().getStringExtra("group_id");
		member_rank = getActivity().getIntent().getIntExtra("member_rank", 0);
		Log.e("G11", "onCreateView()");
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored as text, so a uid of 42 becomes "42" and doManage can compare it with the
				// current user's uid built the same way.
				uid = mData.get(position).getUid()+"";
				G11_Fragment.this.position=position;
				// Only opens the menu, anchored to this layout's ll_top at the bottom center. The
				// action waits for a button press in the listener below.
				g10_PopupWindow.showAtLocation(
						(View) G11_Fragment.this.view.findViewById(R.id.ll_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
			}
		});
		
		g10_PopupWindow = new G10_PopupWindow(getActivity(), listener);
		G10_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the touch with the top edge of the menu panel. A finger lifted above it
				// (y smaller than that top) counts as a tap outside and closes the popup.
				int height =  G10_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop(); 
				int y=(int) event.getY(); 
				if(event.getAction()==MotionEvent.ACTION_UP){ 
					if(y<height){ 
						g10_PopupWindow.dismiss();
					} 
				} 
					
				return true; 
			}
		});
		// Setting the texts here makes the shared popup layout read as demote and kick for this
		// list.
		G10_PopupWindow.btn_top.setText("降为普通成员");
		G10_PopupWindow.btn_bottom.setText("直接踢出群");
		
		return view;
	}
	/*!
	 * @method loadData()
	 * @brief 初始化数据
	 */
	private void loadData(){
		serverDao.getGroupUsers(group_id, new RequestCallBack<String>() {

			@Override
			public void start() {
				baseActivity.showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				baseActivity.cancelByProgressDialog();
				// A failed request only closes the progress dialog, and the list keeps whatever it
				// already showed.
				if(result.netMsg.success){
					if(result.content!=null){
						try {
							JSONObject object = new JSONObject(result.content);
							// An empty string here leaves mData as it was and shows it. A missing
							// key makes opt return null, and the catch then shows 暂无数据 without
							// setting the adapter.
							if(!object.opt("group_admin").equals("")){
								JSONArray apply_joiners = object.optJSONArray("group_admin");
								adminData = apply_joiners.toString();
								Gson gson = new Gson();
								mData = gson.fromJson(adminData.toString(), new TypeToken<List<UserInfo>>(){}.getType());
							}
							// A new adapter is built over the current mData on every load, so the
							// adapter's list and this field stay the same object.
							mAdapter = new ListAdapter(mData);
							lv_container.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
					
						} catch (Exception e) {
							Log.e("G11", "loadData()", e);
							baseActivity.showMessageByRoundToast("暂无数据");
						}
					}else{
						baseActivity.showMessageByRoundToast("暂无数据");
					}
				}
			}
		});
	}
	/*!
	 * @method doManage()
	 * @brief 管理群成员：按uid、group_id、handle_type、is_del提交操作
	 */
	private void doManage(){
		// Acting on one's own row stops here with a toast, before any request is sent.
		if(uid.equals(UserInfoData.getCurrentUser().getUid()+"")){
			baseActivity.showMessageByRoundToast("不能对自己进行操作");
		}else {
			// A rank of 2 blocks demote and kick alike, before any network call.
			if(member_rank==2){
				baseActivity.showMessageByRoundToast("管理员不能操作管理员");
			}else{
				// Copied now because the next row tap overwrites the uid field, and the reply may
				// arrive after that tap.
				final String targetUid = uid;
				serverDao.doManageMember(uid, group_id,handle_type,is_del, new RequestCallBack<String>() {

					@Override
					public void start() {
						baseActivity.showDialogByProgressDialog("");
					}

					@Override
					public void finish(NetResponse<String> result) {
						baseActivity.cancelByProgressDialog();
						if(result.netMsg.success){
							baseActivity.showMessageByRoundToast(result.desc);
							// Demoting and kicking both take the member out of the admin list. The
							// row is dropped locally by the uid recorded at tap time, with no
							// reload.
							for (int i = 0; i < mData.size(); i++) {
								if (targetUid.equals(mData.get(i).getUid()+"")) {
									mData.remove(i);
									// Stopping at the first match removes only one row, even if
									// the uid appears twice.
									break;
								}
							}
							mAdapter.notifyDataSetChanged(); 
						}
					}
				});
			}
		}
	}
	
	
	//----------------ListView的Adapter--------------------
	public class ListAdapter extends BaseAdapter{

		private List<UserInfo> mData;
		private LayoutInflater inflater;

		/**
		 * Keeps a reference to the given list rather than a copy, so outside changes show after
		 * notifyDataSetChanged.
		 */
		public ListAdapter(List<UserInfo> mData) {
			this.mData = mData;
			this.inflater = LayoutInflater.from(getActivity());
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
			// Row ids are plain positions, so they shift when a row above is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row still holds the last row's content, so every field below is set on
			// each call, including in the empty branches.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.layout_g10_item, null);
			}
			TextView tv_text = (TextView)convertView.findViewById(R.id.tv_text);
			ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			TextView tv_identity = (TextView) convertView.findViewById(R.id.tv_identity);
			
			UserInfo userInfo = mData.get(position);
			ImageLoader.getInstance().displayImage(userInfo.getApi_icon(), iv_icon, ImageLoaderConfig.options);
			tv_name.setText(userInfo.getUname());
			if("1".equals(userInfo.getSex())){//1男，2女
				//背景为男、年龄+小男孩
				tv_sex.setBackgroundResource(R.drawable.gender_male);
				Drawable drawable= getResources().getDrawable(R.drawable.boy);  
				// setCompoundDrawables draws with the drawable's own bounds, so they are first set
				// to its minimum size; an unbounded drawable would have no size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				tv_sex.setCompoundDrawables(drawable, null, null, null);  
				tv_sex.setText(userInfo.getAge());
			}else if("2".equals(userInfo.getSex())){
				//背景为女、年龄+小女孩
				tv_sex.setBackgroundResource(R.drawable.gender_female);
				
				Drawable drawable= getResources().getDrawable(R.drawable.girl);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				tv_sex.setCompoundDrawables(drawable, null, null, null);  
				
				tv_sex.setText(userInfo.getAge());
			}else{
				// Resource 0 clears a male or female background left by a recycled row.
				tv_sex.setBackgroundResource(0);
				tv_sex.setCompoundDrawables(null, null, null, null);
				tv_sex.setText("");
			}
			if("1".equals(userInfo.getIdentity())){
				//1：乘客 2：车主
				tv_identity.setText("乘客");
			}else if("2".equals(userInfo.getIdentity())){
				//车主
				tv_identity.setText("车主");
			}else{
				tv_identity.setText("");
			}
			tv_time.setText(userInfo.getCtime());
			tv_text.setText(userInfo.getJoinwords());
			return convertView;
		}
	}
	
	
	//----------popupwindow编辑---------------
	private BaseActivity baseActivity;
	private G10_PopupWindow g10_PopupWindow;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_dismiss:
				g10_PopupWindow.dismiss();
				break;
			case R.id.btn_top:
				// Demote sends handle_type 3 with an empty is_del.
				is_del="";
				handle_type="3";
				doManage();
				g10_PopupWindow.dismiss();
				break;

			case R.id.btn_bottom:
				// Kick sends is_del "1" with an empty handle_type.
				is_del=1+"";
				handle_type="";
				doManage();
				g10_PopupWindow.dismiss();
				break;

			default:
				break;
			}

		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the list and detaches the adapter, so the ListView no longer holds the rows.
		mData.clear();
		lv_container.setAdapter(null);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Clearing the shared list and notifying empties the screen while the reload runs, so
			// stale admins are not shown. mAdapter stays null until the first successful load
			// builds it.
			mData.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
            loadData();
        }
	}
}
