/*
 * Shows and edits the current user's block list. onCreate binds the views and calls loadData once.
 * Its callback replaces list and calls refresh, which notifies BlackAdapter and swaps between the
 * list and the empty hint. Each row's remove button hands that row's entry to removeBlack. On
 * success removeBlack drops the entry from list and calls refresh again, without reloading from
 * the server.
 */
package com.torvero.qk_pin.activity.f;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Black;
import com.torvero.qk_pin.utils.CalculateTime;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单: the users the current user has blocked; each row's "移出" button takes that user off
 * the list.
 */
public class F5_Activity extends BaseActivity {
	private ListView lv_container;
	private TextView tv_hint;
	/**
	 * Shared by the adapter, loadData and removeBlack; it is always the same object, changed in
	 * place.
	 */
	private List<Black> list = new ArrayList<Black>();
	private BlackAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f5);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("黑名单");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		il_topbar.findViewById(R.id.tv_right).setVisibility(View.GONE);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		lv_container = (ListView) findViewById(R.id.lv_container);
		mAdapter = new BlackAdapter();
		lv_container.setAdapter(mAdapter);
		loadData();
	}

	private void loadData() {
		serverDao.getBlackList(new RequestCallBack<List<Black>>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<List<Black>> result) {
				cancelByProgressDialog();
				// An empty list comes back as an empty info, which parses to null.
				list.clear();
				// The list is cleared before the success check, so a failed load leaves it empty
				// and refresh then shows the hint.
				if (result.netMsg.success) {
					if (result.content != null)
						list.addAll(result.content);
				} else {
					showMessageByRoundToast(result.desc);
				}
				// Called in both branches so the hint and the list's visibility follow the new
				// content.
				refresh();
			}
		});
	}

	private void removeBlack(final Black black) {
		serverDao.removeBlack(black.getBuid(), new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				// The server's desc is shown whether the removal succeeded or not.
				showMessageByRoundToast(result.desc);
				if (result.netMsg.success) {
					// remove(Object) drops the first entry equal to black by equals; nothing is
					// fetched again.
					list.remove(black);
					refresh();
				}
			}
		});
	}

	/** Shows the "黑名单为空" hint in place of the list when nothing is left. */
	private void refresh() {
		mAdapter.notifyDataSetChanged();
		// Exactly one of the list and tv_hint is visible: when nothing is left the list is gone
		// and the hint shows.
		lv_container.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
		tv_hint.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	class BlackAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(F5_Activity.this).inflate(R.layout.layout_f5_item, null);
			}
			// Final so the click listener below captures this row's entry; the listener is set
			// again on every call, so a reused row removes the user it now shows, not the one it
			// showed before.
			final Black black = list.get(position);
			ImageLoader.getInstance().displayImage(black.getB_icon(), (ImageView) convertView.findViewById(R.id.iv_header), ImageLoaderConfig.options);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(black.getB_uname());
			// remark is why the user was blocked (the report reason); btime is in epoch seconds.
			((TextView) convertView.findViewById(R.id.tv_content)).setText(black.getRemark());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(TextUtils.isEmpty(black.getBtime()) ? "" : CalculateTime.getTime(black.getBtime()));
			convertView.findViewById(R.id.tv_remove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeBlack(black);
				}
			});
			return convertView;
		}
	}
}
