/*
 * Builds a paged emoji picker inside a RelativeLayout. Once inflated, it finds its ViewPager and
 * page indicator by resource name, and loads the emoji resource ids and their UTF-8 names from
 * EmojiParser. It splits the ids into pages of 21 (7 × 3), one GridView per page, held in grids.
 * The PagerAdapter adds each grid to the pager and removes it as pages come and go. A tap on a
 * cell becomes an index over the whole id list, which is passed with that emoji's name and id to
 * the listener set by setOnItemClickListener; page changes move the indicator's selection.
 */
package com.torvero.ichat.emoji;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.torvero.ichat.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiView extends RelativeLayout {
	private Context context;

	private EmojiFlowIndicatorView mFlowIndicator;
	private ViewPager viewPager;
	/**
	 * One GridView per page, in page order; the pager adapter and the click index math both rely
	 * on entry i being page i.
	 */
	private ArrayList<GridView> grids = new ArrayList<GridView>();

	private EmojiViewOnItemClickListener onItemClickListener;
	private int page = 0;
	private int[] emoji_id_list;
	private String[] emoji_id_name;
	private final int gridRows = 7;
	private final int gridColumns = 3;
	/**
	 * instantiateItem returns the GridView itself as the page key, which is why isViewFromObject
	 * can compare by identity.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return grids.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(grids.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(grids.get(position));
			return grids.get(position);
		}
	};

	/**
	 * Resolves a resource by name through ResUtils, and returns 0 when no context is held.
	 */
	public int getId(String str) {
		if (context == null)
			return 0;
		return ResUtils.getId(context.getApplicationContext(), str);
	}

	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.viewPager = (ViewPager) findViewById(getId("emoji_viewpager"));
		this.mFlowIndicator = (EmojiFlowIndicatorView) findViewById(getId("emoji_flowIndicato"));
		// Ids and names are read as parallel arrays: a click at index n reads entry n of each, and
		// an index past the end of either is caught in the click handler.
		EmojiParser emoji = EmojiParser.getInstance(this.context).creat();
		this.emoji_id_list = EmojiParser.getInstance(this.context).getIds();
		this.emoji_id_name = emoji.getEmojiUtf8();

		// When names could not be read, only a toast is shown, and no pages or pager adapter are
		// set up.
		if (emoji_id_name == null) {
			Toast.makeText(getContext(), "读取表情出错 erro -1", Toast.LENGTH_SHORT).show();
		} else {
			this.getPageNum();
			this.initGridView();
		}
	}

	/**
	 * Ceiling division of the id count by 21. For 45 ids, 45 % 21 = 3, so page = 45 / 21 + 1 = 3;
	 * for 42 ids, page = 2; an empty list gives 0 pages.
	 */
	private void getPageNum() {
		if (this.emoji_id_list.length % (gridRows * gridColumns) == 0) {
			this.page = this.emoji_id_list.length / (gridRows * gridColumns);
		} else {
			this.page = this.emoji_id_list.length / (gridRows * gridColumns) + 1;
		}
	}

	private void initGridView() {
		// 每页显示的表情数目
		int perPageNum = gridRows * gridColumns;
		this.mFlowIndicator.setCount(page);

		// 循环设置viewpager的每页
		int index = 0;
		for (int i = 0; i < this.page; i++) {
			// 重新填充表情到GridView
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// The break ends the last page early once every id is used, so with 45 ids the third
			// page holds 3 cells.
			for (int j = 0; j < perPageNum; j++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("PIC", this.emoji_id_list[index]);
				index++;
				list.add(map);
				if (index >= this.emoji_id_list.length) {
					break;
				}
			}
			GridView gView = (GridView) LayoutInflater.from(context).inflate(getId("emoji_grid"), null);
			gView.setSelector(new ColorDrawable(0));
			// gridRows (7) is used as the column count here, so each full page lays out as 7
			// columns by 3 rows.
			gView.setNumColumns(gridRows);
			SimpleAdapter sAdapter = new SimpleAdapter(this.context, list, getId("emoji_grid_item"),
					new String[] { "PIC" }, new int[] { getId("emoji_item_image") });
			gView.setAdapter(sAdapter);
			this.grids.add(gView);
		}
		for (int i =0;i< this.grids.size();i++) {
			 // 为每个GridView添加监听
			 final int gridsId = i; 
			this.grids.get(i).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (onItemClickListener != null) {
						// Converts the page-local cell position to an index over all ids: cell 4
						// on page 1 gives 4 + 1 × 21 = 25.
						final int positionId = position + gridsId * gridRows * gridColumns;
						try {
							onItemClickListener.onItemClick(positionId, emoji_id_name[positionId],
									emoji_id_list[positionId]);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getContext(), "读取表情出错 erro -2", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		// The adapter is attached only after grids is fully built, since getCount reads its size.
		this.viewPager.setAdapter(mPagerAdapter);
		this.viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	public void setOnItemClickListener(EmojiViewOnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			mFlowIndicator.setSeletion(arg0);
		}
	}
}
