/*
 * Shows a feed of Message posts, each with an avatar, name, text, distance, gender badge, time and
 * a grid of attached photos. The adapter owns its list: setData clears it and copies the new items
 * in, addData appends to it, and both call notifyDataSetChanged. getView rebinds every child view
 * on each call. It also attaches a new MyOnClickListener to the avatar, the whole item and the
 * comment button. That listener forwards each click, with the row position and message captured at
 * bind time, to the OnListener given to the constructor.
 */
package com.torvero.qk_pin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.PicBrowserActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.constants.UICommon;
import com.torvero.qk_pin.entity.Attach;
import com.torvero.qk_pin.entity.Message;
import com.torvero.qk_pin.utils.CalculateTime;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private List<Message> mData = new ArrayList<Message>();
	private OnListener mListener;
	private Context context;
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	/**
	 * Callbacks for the three clickable parts of a row; each one receives the row position, the
	 * message and the clicked view.
	 */
	public static interface OnListener {
		public void userClick(int position, Message item, ImageView view);

		public void itemClick(int position, Message item, LinearLayout view);

		public void commentClick(int position, Message item, TextView view);

	}

	public MessageAdapter(Context context, OnListener mListener) {
		super();
		this.context = context;
		this.mListener = mListener;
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

	/**
	 * Copies the items into the adapter's own list. A null list leaves the current items
	 * untouched, but the view is still told to rebind.
	 */
	public void setData(List<Message> list) {
		if (null != list) {
			mData.clear();
			mData.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing items, for example a next page of posts, and then notifies the
	 * view.
	 */
	public void addData(List<Message> list) {
		if (null != list) {
			mData.addAll(list);
		}
		notifyDataSetChanged();
	}




	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message item = mData.get(position);
		// A new ViewHolder is built on every call and the child views are looked up again, even on
		// a recycled row.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_m1_item, null);
		}
		holder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
		holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
		holder.ll_img_item = (LinearLayout) convertView.findViewById(R.id.ll_img_item);
		holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		holder.tv_feel = (TextView) convertView.findViewById(R.id.tv_feel);
		holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);

		holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
		
		holder.tv_name.setText(item.getUname());
		holder.tv_feel.setText(item.getContent());


		ImageLoader.getInstance().displayImage(item.getAvatar_small(), holder.iv_header, ImageLoaderConfig.options);


		// Distance is parsed as whole metres. Values above 1000 are shown in whole kilometres by
		// integer division, so "2500" gives "2km" while "1000" stays "1000m". An empty string
		// shows "0m".
		if (item.getDistance().length() > 0) {
			if (Integer.parseInt(item.getDistance()) > 1000) {
				holder.tv_distance.setText(Integer
						.parseInt(item.getDistance()) / 1000 + "km");
			} else {
				holder.tv_distance.setText(Integer
						.parseInt(item.getDistance()) + "m");
			}
		} else {
			holder.tv_distance.setText("0m");
		}
		if ("1".equals(item.getSex())) {
			holder.tv_gender.setBackgroundResource(R.drawable.gender_male);
			Drawable drawable = context.getResources().getDrawable(R.drawable.boy);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_gender.setCompoundDrawables(drawable, null, null, null);
			holder.tv_gender.setText(item.getAge());
		} else if ("2".equals(item.getSex())) {
			holder.tv_gender.setBackgroundResource(R.drawable.gender_female);
			Drawable drawable = context.getResources().getDrawable(R.drawable.girl);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_gender.setCompoundDrawables(drawable, null, null, null);
			holder.tv_gender.setText(item.getAge());
		} else {
			holder.tv_gender.setBackgroundResource(0);
			holder.tv_gender.setCompoundDrawables(null, null, null, null);
			holder.tv_gender.setText("");
		}
		try {
			// Appending "000" turns a seconds timestamp into milliseconds, e.g. "1400000000"
			// becomes "1400000000000". A failure is logged and the time text is cleared.
			holder.tv_time.setText(CalculateTime.getStandardDate(item.getCtime() + "000"));
		} catch (Exception e) {
			e.printStackTrace();
			holder.tv_time.setText("");
		}

		// Each view gets its own listener holding this row's position and message, which replaces
		// the listener a recycled row held before.
		holder.iv_header.setOnClickListener(new MyOnClickListener(mListener, position, item));
		holder.ll_item.setOnClickListener(new MyOnClickListener(mListener, position, item));
		holder.tv_comment.setOnClickListener(new MyOnClickListener(mListener, position, item));
		// 显示附图九宫格
		final List<Attach> photos = mData.get(position).getAttatch();



		holder.ll_img_item.removeAllViews();// 显示之前，需清空所有的对象
		// The click handler passed here opens PicBrowserActivity with an intent that carries no
		// extras.
		UICommon.setPhotoItemContainer(LayoutInflater.from(context), photos, holder.ll_img_item, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PicBrowserActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	private class ViewHolder {
		public ImageView iv_header;
		public LinearLayout ll_img_item;
		public LinearLayout ll_item;
		public TextView tv_distance;
		public TextView tv_gender;
		public TextView tv_name;
		public TextView tv_feel;
		public TextView tv_time;
		public TextView tv_comment;
	}

	/**
	 * Holds the position and message of the row it was bound to, so a click reports the data that
	 * row showed when it was last bound.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private OnListener listener;
		private int position;
		private Message message;

		public MyOnClickListener(OnListener listener, int position, Message message) {
			this.listener = listener;
			this.position = position;
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			// Routes the click by the clicked view's id and casts the view to the type its
			// callback expects. Ids other than these three are ignored, and so is any click when
			// no listener was given.
			switch (v.getId()) {
			case R.id.iv_header:// 头像
				if (listener != null) {
					listener.userClick(position, message, (ImageView) v);
				}
				break;

			case R.id.ll_item:// 整个动态
				if (listener != null) {
					listener.itemClick(position, message, (LinearLayout) v);
				}
				break;
				
			case R.id.tv_comment:
				if (listener != null) {
					listener.commentClick(position, message, (TextView) v);
				}
				break;
			default:
				break;
			}
		}

	}

}
