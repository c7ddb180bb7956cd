/*
 * Searches groups by a typed key. doSearch runs from the top-right text or the keyboard's search
 * key and calls serverDao.doSearchGroup. Its callback builds a fresh list, hands it to
 * GroupAdapter through setList and notifies it. The row click reads the clicked Group back from
 * the adapter, so the adapter is the only holder of the results and this screen keeps no list of
 * its own.
 */
package com.torvero.qk_pin.activity.g;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.adapter.GroupAdapter;
import com.torvero.qk_pin.entity.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群组: finds groups by name or group number; a row opens G5_Activity with its group_id.
 */
public class G2_Activity extends BaseActivity {
	private EditText et_search;
	private ListView lv_container;
	private GroupAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g2);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("搜索群组");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("搜索");
		tv_right.setOnClickListener(listener);
		et_search = (EditText) findViewById(R.id.et_search);
		// The keyboard's search key does the same as tv_right.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
					return true;
				}
				return false;
			}
		});
		lv_container = (ListView) findViewById(R.id.lv_container);
		// Rows are plain groups (type ITEM), so the pinned-list adapter shows them without headers.
		mAdapter = new GroupAdapter(this, new ArrayList<Group>());
		lv_container.setAdapter(mAdapter);
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(G2_Activity.this, G5_Activity.class);
				// The group_id is passed on exactly as the Group returns it.
				intent.putExtra("group_id", mAdapter.getItem(position).getGroup_id());
				startActivity(intent);
			}
		});
	}

	private void doSearch() {
		// Trimmed, so spaces alone count as empty and send no request.
		String key = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			showMessageByRoundToast("请输入群名称或群号");
			return;
		}
		serverDao.doSearchGroup(key, new RequestCallBack<List<Group>>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<List<Group>> result) {
				cancelByProgressDialog();
				// No match comes back as an empty info, which parses to null.
				List<Group> groups = new ArrayList<Group>();
				// A failed search also passes an empty list on, so the previous results are
				// cleared while the server's desc is shown.
				if (result.netMsg.success) {
					if (result.content != null)
						groups.addAll(result.content);
					// The no-match toast comes only on a successful search.
					if (groups.isEmpty())
						showMessageByRoundToast("没有找到相关群组");
				} else {
					showMessageByRoundToast(result.desc);
				}
				// setList replaces the adapter's data, and notifyDataSetChanged then redraws the
				// rows from it.
				mAdapter.setList(groups);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Shared by the back button and the search text, told apart by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				doSearch();
				break;
			}
		}
	};
}
