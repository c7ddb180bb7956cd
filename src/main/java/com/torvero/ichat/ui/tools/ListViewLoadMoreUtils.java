/*
 * Adds a "load more" footer to a ListView and drives paging through three states: normal, loading
 * and over. A load starts either from a tap on the footer or, when mAutoLoadMore is true, when the
 * list comes to rest with the footer as the last visible row. In both cases loadMore switches to
 * loading and calls the callback. The caller must then call onEndCurent to allow the next page, or
 * onEndAll to stop paging and remove the footer.
 */
package com.torvero.ichat.ui.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.ResUtils;

public class ListViewLoadMoreUtils implements AbsListView.OnScrollListener {
	Context context;
	ListView mListView;
	BaseAdapter mAdapter;
	IListViewLoadMoreCallback callback;
	private View mMoreView;
	private int mLastItemIndex; // 最后一条数据的索引
	private View layout_load_more;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	DListViewLoadingMore mLoadingMoreState = DListViewLoadingMore.LV_NORMAL;
	public boolean mAutoLoadMore = true;

	public ListViewLoadMoreUtils(Context context, ListView vListView, BaseAdapter vAdapter,
			IListViewLoadMoreCallback callback) {
		this.context = context;
		this.mListView = vListView;
		this.mAdapter = vAdapter;
		this.callback = callback;
		initView();
		mListView.setOnScrollListener(this);
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 加载更多
		mMoreView = inflater.inflate(ResUtils.getLayoutId(context, "yst_comm_load_more"), null);
		layout_load_more = mMoreView.findViewById(ResUtils.getId(context, "layout_load_more"));
		tv_load_more = (TextView) mMoreView.findViewById(ResUtils.getId(context, "tv_load_more"));
		pb_load_progress = (ProgressBar) mMoreView.findViewById(ResUtils.getId(context, "pb_load_progress"));

		// Only the inner layout is hidden. The footer row itself stays in the list, so its
		// position can still become the last visible one and trigger the first automatic load.
		layout_load_more.setVisibility(View.GONE);
		layout_load_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});

		mListView.addFooterView(mMoreView);

	}

	public void onEndCurent() {
		updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
	}

	public void onEndAll() {
		debug("____全部加载完成");
		updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
		if (mMoreView != null) {
			// Clearing the reference makes a repeated onEndAll call skip the removal.
			mListView.removeFooterView(mMoreView);
			mMoreView = null;
			debug(">>>>>成功移除页脚>>>>>");
		}
	}

	private void loadMore() {
		// Only the normal state starts a load. Taps or scroll stops while a page is loading, or
		// after onEndAll, therefore never call the callback a second time.
		if (mLoadingMoreState == DListViewLoadingMore.LV_NORMAL) {
			updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
			callback.onLoadMore();
		} else if (mLoadingMoreState == DListViewLoadingMore.LV_LOADING) {
			Lg.error("还没加载完成,怎么又加载更多呢,检查代码逻辑是否正常!");
		} else {
			if (mMoreView != null) {
				Lg.error("你都设置了没更多数据了哦,为何没异常页脚,检查代码逻辑是否正常!");
			}
		}

	}

	private void updateLoadMoreViewState(DListViewLoadingMore state) {
		switch (state) {
		case LV_NORMAL:
			tv_load_more.setText("查看更多");
			pb_load_progress.setVisibility(View.GONE);
			layout_load_more.setVisibility(View.VISIBLE);
			break;
		case LV_LOADING:
			tv_load_more.setText("加载中...");
			pb_load_progress.setVisibility(View.VISIBLE);
			layout_load_more.setVisibility(View.VISIBLE);
			break;
		case LV_OVER:
			tv_load_more.setText("加载完毕");
			pb_load_progress.setVisibility(View.GONE);
			layout_load_more.setVisibility(View.GONE);
			break;
		}
		// The state is recorded after the views are updated, and loadMore reads it to refuse
		// repeat loads.
		mLoadingMoreState = state;
	}

	private enum DListViewLoadingMore {
		LV_NORMAL, LV_LOADING, LV_OVER
	}

	public interface IListViewLoadMoreCallback {
		public void onLoadMore();
	}

	/**
	 * 监听
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚到了最后一条数据了
		mLastItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits right after the adapter's items, so with no header views its position
		// equals getCount(). With 20 items, first visible 15 and 6 visible give a last index of
		// 20, which is the footer, and a load starts once scrolling stops.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemIndex == mAdapter.getCount()) {
			// 因为scrollState值为0表明该view处于静止般，
			// 加上最后一条数据的index在mAdapterList.size()指定的范围内
			// 则可更新
			if (callback != null && this.mAutoLoadMore) {
				loadMore();
			}
		}
	}

	private void debug(String msg) {
		Lg.debug(msg);
	}

}
