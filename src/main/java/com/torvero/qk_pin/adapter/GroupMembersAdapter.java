/*
 * Binds a list of UserInfo rows, either section headers or group members, to a pinned-section list
 * view. setmData keeps the given list, or an empty one for null, and refresh swaps the list and
 * then asks the view to rebind. getView inflates a row once and caches its child views in a
 * ViewHolder kept as the view's tag. On later calls it rebinds the recycled row from that holder.
 * Each member row sets or clears every field, so nothing carries over from the member the row
 * showed before.
 */
package com.torvero.qk_pin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Group;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * Starts empty and is only ever replaced through setmData, which never stores null.
	 */
	private List<UserInfo> mData = new ArrayList<UserInfo>();
	private Context mContext;

	public GroupMembersAdapter(Context context,List<UserInfo> list){
		this.setmData(list);
		mContext = context;
	}
	public List<UserInfo> getmData() {
		return mData;
	}   

	public void setmData(List<UserInfo> mData) {
		if(mData != null){
			// Stores the caller's list itself, not a copy.
			this.mData = mData;
		}else{
			this.mData = new ArrayList<UserInfo>();
		}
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
		ViewHolder vh;
		// A fresh row has its child views found once and stored in the tag, while a recycled row
		// reads them back from the tag. Both paths therefore rely on the same ViewHolder fields.
		if(convertView==null){
			vh=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_g9_item, null);
			vh.iv_icon=(ImageView) convertView.findViewById(R.id.iv_icon);
			vh.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_sex=(TextView) convertView.findViewById(R.id.tv_sex);
			vh.tv_identity=(TextView) convertView.findViewById(R.id.tv_identity);
			vh.tv_time=(TextView) convertView.findViewById(R.id.tv_time);

			vh.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
			vh.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		UserInfo userInfo=mData.get(position);
		// Header text is set on every row, but only section rows make tv_tag visible.
		vh.tv_tag.setText(userInfo.getText());
		if (userInfo.type == Group.SECTION) {
			vh.tv_tag.setVisibility(View.VISIBLE);
			vh.ll_content.setVisibility(View.GONE);
		}else {
			vh.tv_tag.setVisibility(View.GONE);
			vh.ll_content.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(userInfo.getApi_icon(), vh.iv_icon, ImageLoaderConfig.options);
			vh.tv_name.setText(userInfo.getUname());
			vh.tv_time.setText(userInfo.getCtime());
			// Sex "1" gets the male badge and "2" the female one, each with the age as text. Any
			// other value clears tv_sex so a recycled row shows nothing from its last member.
			if ("1".equals(userInfo.getSex())) {
				vh.tv_sex.setBackgroundResource(R.drawable.gender_male);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.boy);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				vh.tv_sex.setCompoundDrawables(drawable, null, null, null);
				vh.tv_sex.setText(userInfo.getAge());
			} else if ("2".equals(userInfo.getSex())) {
				vh.tv_sex.setBackgroundResource(R.drawable.gender_female);
				Drawable drawable =  mContext.getResources().getDrawable(R.drawable.girl);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				vh.tv_sex.setCompoundDrawables(drawable, null, null, null);
				vh.tv_sex.setText(userInfo.getAge());
			} else {
				vh.tv_sex.setBackgroundResource(0);
				vh.tv_sex.setCompoundDrawables(null, null, null, null);
				vh.tv_sex.setText("");
			}
			// Identity "1" shows the passenger label and "2" the car owner label; any other value
			// clears the text so a recycled row shows no stale label.
			if(userInfo.getIdentity().equals("1")){
				vh.tv_identity.setText("乘客");
				
			}else if(userInfo.getIdentity().equals("2")){
				
				vh.tv_identity.setText("车主");
			}else{
				vh.tv_identity.setText("");
			}
		}
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == UserInfo.SECTION;
	}

	@Override
	public int getViewTypeCount() {
		// Row types must fall in 0..1, the range ListView allows when the count is 2.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ((UserInfo) getItem(position)).type;
	}

	class  ViewHolder{
		public TextView tv_name;
		public ImageView iv_icon;
		public TextView tv_sex;
		public TextView tv_identity;
		public TextView tv_time;

		public TextView tv_tag;
		public LinearLayout ll_content;
	}
	public void refresh(ArrayList<UserInfo> list) {
		setmData(list);
		notifyDataSetChanged();
	}

}
