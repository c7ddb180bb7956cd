/*
 * Reads phone numbers from the device contacts, sends them to the server, and lists the contacts
 * that already have accounts so the user can add them as friends. onCreateView runs
 * getPhoneContacts first, which normalises each number and fills array with name and mobile pairs
 * and numStr with the joined numbers. It then posts loadData 500 ms later, which sends numStr with
 * the current uid. The reply's reg_friends entries, minus the user's own number, go into
 * regist_list for RegistAdapter, which labels each row with its matching contact name from array.
 * Tapping a row's add icon sends a friend request and removes that row on success.
 */
package com.torvero.qk_pin.activity.e;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.Friend;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class E2_Fragment extends Fragment {
	
	private ListView listView;
	private RegistAdapter registAdapter;
	private BaseActivity baseActivity;
	private TextView tv_regist_num;
	private ServerDao serverDao;
	private List<Friend> regist_list = new ArrayList<Friend>();
	/**
	 * Column order matters: the index constants below read the cursor by position in this array.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { "display_name", "data1", "photo_id", "contact_id" };
	private String numStr = "";
	/**
	 * One {name, mobile} object per contact number; the adapter also searches it to show contact
	 * names, so it must be filled before rows are drawn.
	 */
	private JSONArray array = new JSONArray();
	
	/**联系人显示名称**/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/**电话号码**/
	private static final int PHONES_NUMBER_INDEX = 1;

	/**头像ID**/
	private static final int PHONES_PHOTO_ID_INDEX = 2;

	/**联系人的ID**/
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private String uid = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseActivity = (BaseActivity) getActivity();
		View view = inflater.inflate(R.layout.activity_add_friend_header, null);
		listView = (ListView) view.findViewById(R.id.lv_list);
		tv_regist_num = (TextView) view.findViewById(R.id.tv_regist_num);
		serverDao = new ServerDaoImpl(getActivity());
		listView.setDivider(null);
		tv_regist_num.setVisibility(View.GONE);
		ViewGroup il_topbar = (ViewGroup) view.findViewById(R.id.il_topbar);
		il_topbar.setVisibility(View.GONE);
		// UserInfoData.getCurrentUser() must return a user here, since getUid is called on it
		// directly.
		uid = UserInfoData.getCurrentUser().getUid() + "";
		getPhoneContacts();
		// Contacts are read synchronously above; the server request follows after a 500 ms delay.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 500);
		return view;
	}
	
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	
	/**
	 * The Phone content URI returns one row per phone number, so a contact with two numbers adds
	 * two entries.
	 */
	private void getPhoneContacts() {
		ContentResolver resolver = getActivity().getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
				null, null, null);
		// Reset so that a repeated call does not duplicate entries.
		this.array = new JSONArray();
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				JSONObject obj = new JSONObject();
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				// 得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				// Normalisation trace: "+86 123-4567-8901" loses its spaces, then its first three
				// characters because it contains "+86", then its dashes, giving "12345678901".
				if(phoneNumber.contains(" ")){
					phoneNumber = phoneNumber.replaceAll(" ", "");
				}
				if(phoneNumber.contains("+86")){
					phoneNumber = phoneNumber.substring(3);
				}
				phoneNumber = phoneNumber.replaceAll("-", "");
				numStr = phoneNumber+",";
				try {
					obj.put("name", contactName);
					obj.put("mobile", phoneNumber);
					array.put(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			phoneCursor.close();
			// Rebuilt from array: ["111","222"] joins to ",111,222", and the leading-comma check
			// below turns that into "111,222".
			List<String> mobiles = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				mobiles.add(array.optJSONObject(i).optString("mobile"));
			}
			numStr = "";
			for (int i = 0; i < mobiles.size(); i++) {
				numStr = numStr + "," + mobiles.get(i);
			}
			if(numStr.length() > 0){
				if(numStr.charAt(numStr.length() - 1) == ','){
					numStr = numStr.substring(1 , numStr.length() - 1);
				}
				if(numStr.charAt(0) == ','){
					numStr = numStr.substring(1 , numStr.length());
				}
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// loadData appends to regist_list rather than replacing it, so clearing here keeps a
		// recreated view's next load from listing friends twice.
		regist_list.clear();
	}
	
	private void loadData(){
		serverDao.getBookList(uid, numStr, new RequestCallBack<String>() {
			@Override
			public void start() { 
				baseActivity.showDialogByProgressDialog("");
			}
			@Override
			public void finish(NetResponse<String> result) {
				baseActivity.cancelByProgressDialog();
				// A null reply shows nothing and gives no message.
				if(result.content != null){
					try {
						JSONObject obj = new JSONObject(result.content);
						// A reply without reg_friends makes optJSONArray return null; the
						// resulting exception is caught below and shows a failure toast.
						JSONArray reg_friends = obj.optJSONArray("reg_friends");
						for (int i = 0; i < reg_friends.length(); i++) {
							Friend friend = new Friend();
							JSONObject obj1 = reg_friends.optJSONObject(i);
							// The user's own number is left out of the list.
							if(obj1.optString("mbnumber").equals(UserInfoData.getCurrentUser().getPhone())){
								continue;
							}
							friend.setUid(obj1.optString("uid"));
							friend.setMbnumber(obj1.optString("mbnumber"));
							friend.setUname(obj1.optString("uname"));
							friend.setApi_icon(obj1.optString("api_icon"));
							friend.setDistance(obj1.optString("distance"));
							friend.setSex(obj1.optString("sex"));
							friend.setAge(obj1.optString("age"));
							regist_list.add(friend);
						}
					} catch (Exception e) {
						e.printStackTrace();
						baseActivity.showMessageByRoundToast("加载失败");
					}
					// The adapter is set even after a parse failure, showing any friends added
					// before the error.
					registAdapter = new RegistAdapter(regist_list);
					listView.setAdapter(registAdapter);
				}
			}
		});
	}
	
	class RegistAdapter extends BaseAdapter{
		
		/**
		 * The same list object as the fragment's regist_list, so the removal in the click handler
		 * changes both.
		 */
		private List<Friend> regist_list;
		private LayoutInflater inflater;
		
		public RegistAdapter(List<Friend> regist_list) {
			this.regist_list = regist_list;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return regist_list.size();
		}

		@Override
		public Object getItem(int position) {
			return regist_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view == null){
				view = inflater.inflate(R.layout.layout_e2_item, null);
			}
			ImageView iv_header = (ImageView) view.findViewById(R.id.iv_header);
			ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);
			TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
			TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_gender = (TextView) view.findViewById(R.id.tv_gender);
			final Friend friend = regist_list.get(position);
			ImageLoader.getInstance().displayImage(friend.getApi_icon(), iv_header, ImageLoaderConfig.options);
			String sex = friend.getSex();
			// Cleared first because recycled rows may carry an old badge; "1" and "2" pick the
			// male and female backgrounds, and any other value leaves none.
			tv_gender.setBackgroundResource(0);
			if(!sex.equals("0")){
				if(sex.equals("1")){
					tv_gender.setBackgroundResource(R.drawable.gender_male);
				}else if(sex.equals("2")){
					tv_gender.setBackgroundResource(R.drawable.gender_female);
				}
			}
			tv_gender.setText(friend.getAge());
			tv_name.setText(friend.getUname());
			// Shows the matching contact's name in brackets, such as "[name]"; if several entries
			// share the mobile, the last one wins.
			tv_distance.setText("");
			for (int i = 0; i < array.length(); i++) {
				if(friend.getMbnumber().equals(array.optJSONObject(i).optString("mobile"))){
					tv_distance.setText("["+array.optJSONObject(i).optString("name")+"]");
				}
			}
			// The position is captured at bind time; after a removal, notifyDataSetChanged rebinds
			// the rows so their listeners get current positions.
			final int index = position;
			iv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serverDao.addFriend(true, uid, friend.getUid(), new RequestCallBack<String>() {
						@Override
						public void start() {
							baseActivity.showDialogByProgressDialog("");
						}
						@Override
						public void finish(NetResponse<String> result) {
							baseActivity.cancelByProgressDialog();
							if(result.netMsg.success){
								regist_list.remove(index);
								registAdapter.notifyDataSetChanged();
								baseActivity.showMessageByRoundToast("操作成功");
							}else{
								// On failure the server's desc text is shown as is.
								baseActivity.showMessageByRoundToast(result.desc);
							}
						}
					});
				}
			});
			return view;
		}
	}
}
