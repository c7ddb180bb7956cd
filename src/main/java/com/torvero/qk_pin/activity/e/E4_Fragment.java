/*
 * Fetches the user's follow and fan counts once when the view is created, shows each followed by
 * 位, and keeps both in fields. Tapping either block opens E5_Activity with tag "1" or "2" and the
 * matching stored count. A tap made before the response arrives therefore passes 0.
 */
package com.torvero.qk_pin.activity.e;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

import org.json.JSONObject;

public class E4_Fragment extends Fragment{
	private LinearLayout ll_follow;
	private LinearLayout ll_fans;
	private TextView tv_follow;
	private TextView tv_fans;
	private ServerDao serverDao;
	private BaseActivity baseActivity;
	
	/**
	 * Both counts stay 0 until a successful response arrives; optInt also yields 0 for a missing
	 * or non-numeric field.
	 */
	private int follow_count = 0;
	private int fans_count = 0;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_e4, null);
		baseActivity = (BaseActivity) getActivity();
		serverDao = new ServerDaoImpl(getActivity());
		
		tv_follow = (TextView)view.findViewById(R.id.tv_follow_num);
		tv_fans = (TextView)view.findViewById(R.id.tv_fans_num);
		ll_follow = (LinearLayout)view.findViewById(R.id.ll_follow);
		ll_fans = (LinearLayout)view.findViewById(R.id.ll_fans);
		loadData();
		ll_follow.setOnClickListener(listener);
		ll_fans.setOnClickListener(listener);
		return view;
	}
	
	private void loadData(){
		serverDao.getUserCount(new RequestCallBack<String>() {

			@Override
			public void start() {
			}

			@Override
			public void finish(NetResponse<String> result) {
				// Failed requests, empty bodies and unparsable JSON all leave the two labels as
				// the layout set them, because the exception is swallowed.
				if (result.netMsg.success) {
					if(result.content!=null){
						try {
							JSONObject jsonObject = new JSONObject(result.content);
							follow_count = jsonObject.optInt("my_follow_num");
							tv_follow.setText(follow_count+"位");
							fans_count = jsonObject.optInt("my_fans_num");
							tv_fans.setText(fans_count+"位");
						} catch (Exception e) {
							
						}
					}
				}
			}
		});
	}
	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),E5_Activity.class);
			// The tag tells E5_Activity which list to load and which title to show; views other
			// than the two blocks start nothing.
			switch (v.getId()) {
			case R.id.ll_follow:
				intent.putExtra("tag", "1");
				intent.putExtra("count", follow_count);
				startActivity(intent);
				break;
			case R.id.ll_fans:
				intent.putExtra("tag", "2");
				intent.putExtra("count", fans_count);
				startActivity(intent);
				break;
			}
		}
	};
}
