/*
 * Binds a list of Group rows to a pinned-section list view, where each row is either a section
 * header or a group entry. The list is never null: setList swaps in an empty list for null, and
 * refresh replaces the list and then tells the view to rebind. getView reuses a recycled row view
 * but looks up its child views again on every call. It then shows either the header tag or the
 * content block, based on the row's type. The same type value drives getItemViewType and
 * isItemViewTypePinned, so header rows are the pinned ones.
 */
package com.torvero.qk_pin.adapter;

import android.content.Context;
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
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
	private Context context;
	public List<Group> getList() {
		return list;
	}

	/**
	 * Keeps the given list reference rather than a copy, so changes the caller makes later appear
	 * after the next notifyDataSetChanged.
	 */
	public void setList(List<Group> list) {
		if(null != list){
			this.list = list;
		}else{
			this.list = new ArrayList<Group>();
		}
	}

	private List<Group> list;
	public GroupAdapter(Context context ,List<Group> list) {
		this.setList(list);
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Group getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup viewGrop) {
		new ViewHolder();
		if (converView == null) {
			converView = LayoutInflater.from(context).inflate(R.layout.layout_g1_item, null);
		}
		TextView tv_name = (TextView) converView.findViewById(R.id.tv_name);
		TextView tv_num = (TextView) converView.findViewById(R.id.tv_num);
		TextView tv_distance = (TextView) converView.findViewById(R.id.tv_distance);
		TextView tv_text = (TextView) converView.findViewById(R.id.tv_text);
		ImageView iv_icon = (ImageView) converView.findViewById(R.id.iv_icon);
		TextView tv_tag = (TextView) converView.findViewById(R.id.tv_tag);
		LinearLayout ll_content = (LinearLayout) converView.findViewById(R.id.ll_content);
		Group group = getItem(position);
		tv_tag.setText(group.text);
		tv_distance.setVisibility(View.GONE);
		if (group.type == Group.SECTION) {
			tv_tag.setVisibility(View.VISIBLE);
			ll_content.setVisibility(View.GONE);
		}else {
			tv_tag.setVisibility(View.GONE);
			ll_content.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(group.getGroup_logo(), iv_icon, ImageLoaderConfig.group);
			tv_name.setText(group.getGroup_name());
			tv_num.setText(group.getUsers_num() + "/" + group.getTotal_num());
			tv_text.setText(group.getGroup_intro());
			
		}
	
		
		return converView;
	}
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Rows whose view type equals Group.SECTION are the ones reported as pinned.
		return viewType == Group.SECTION;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}

	class  ViewHolder{
		public TextView tv_name;
		public TextView tv_num;
		public TextView tv_distance;
		public TextView tv_text;
		public ImageView iv_icon;
		public TextView tv_tag;
		public LinearLayout ll_content;
	}
	
	
	public void refresh(ArrayList<Group> list) {
		try {
			setList(list);
			notifyDataSetChanged();
		} catch (Exception e) {

		}
	}
}
