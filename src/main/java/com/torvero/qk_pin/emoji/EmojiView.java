/*
 * Shows the drawables from EmojiContants.emoji_ids as swipeable pages of grids and reports a
 * tapped emoji to a listener. After inflation, onFinishInflate() finds the pager and the dot
 * indicator, loads the string table and counts the pages. It then builds one GridView per page of
 * r*c icons, which the PagerAdapter serves. A tap turns the page and position back into an overall
 * index that is used to read both parallel tables.
 */
package com.torvero.qk_pin.emoji;

import android.content.Context;
import android.graphics.Color;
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

import com.torvero.qk_pin.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情显示的类
 *
 */
public class EmojiView extends RelativeLayout{
	/**
	 * 小圆点的View
	 */
	private
	EmojiFlowIndicatorView mFlowIndicator;
	/**
	 * Viewpager;
	 */
	private
	ViewPager viewPager;
	
	/**
	 * Same array object as EmojiContants.emoji_ids, so its order decides both the grid layout and
	 * the index passed to the listener.
	 */
	private
	int [] emoji_id_list=EmojiContants.emoji_ids;
	private
	String [] emoji_id_name;
	
	private
	EmojiViewOnItemClickListener onItemClickListener;
	
	private
	Context context;
	/**
	 * 放进viewpager的gridview列表 里面放的gridview
	 */
	private 
	ArrayList<GridView> grids = new ArrayList<GridView>();
	
	/**
	 * 页数
	 */
	private
	int page = 0;
	
	/**
	 * 每行显示的表情数
	 */
	private final
	int r=7;
	/**
	 * 一屏显示的行数
	 */
	private final
	int c=3;

	public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    @Override
    protected void onFinishInflate() {
      
    	super.onFinishInflate();
    	// Both ids must be present among this view's inflated children, since initGridView() uses
    	// both fields without a null check.
    	viewPager=(ViewPager) findViewById(R.id.emoji_viewpager);
    	mFlowIndicator=(EmojiFlowIndicatorView) findViewById(R.id.emoji_flowIndicato);
    	EmojiContants emoji=EmojiContants.creat();
    	emoji_id_name=emoji.getEmojiUtf8();
    	if(emoji_id_name==null) {
    		Toast.makeText(getContext(), "读取表情出错 erro -1", Toast.LENGTH_SHORT).show();
    	}
    	else{
    		getPageNum();
    		initGridView();  
    	}
    
    }
    
   /**
    * 获取页数
    */
	private void getPageNum() {
		// Rounds up to whole pages of r*c = 21 icons. Example: 50 ids give 50 / 21 = 2 with a
		// remainder of 8, so 3 pages, the last holding 8 icons.
		if(emoji_id_list.length%(r*c)==0){
			page=emoji_id_list.length/(r*c);
		}else{
			page=emoji_id_list.length/(r*c)+1;
		}
	}
    
   
    /**
     * 初始化表情页
     * 
     */

	private void initGridView() {
		mFlowIndicator.setCount(page);
		int num=0;
		for (int i = 0; i < page; i++) {// 遍历所有页
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();// 每一面的数据的存放
			for (int j = 0; j < (r * c) ; j++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
                listItem.put("PIC",
						emoji_id_list[num]);
				num++;
				listItems.add(listItem);
				// Checked after the increment so num never indexes past the end; only the last
				// page can stop short. An empty id list gives zero pages and no grids.
				if (num >= emoji_id_list.length) {
					break;//已经完毕
				}
			}
		
			GridView gView = (GridView) LayoutInflater.from(context).inflate(
					R.layout.emoji_grid, null);
			gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gView.setNumColumns(r);//每行多少个
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(context,
					listItems, R.layout.emoji_grid_item,
					new String[] { "PIC" },
					new int[] {R.id.emoji_item_image });//取到对应的ID
			gView.setAdapter(mSimpleAdapter);
			grids.add(gView);//添加到gview的列表里面
		}
		for ( int i=0 ; i<grids.size();i++){
			final int gridsId=i;//gview的id
			grids.get(i).setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                                    int position, long id) {
	            	if(onItemClickListener!=null){
	            		// Every page before the last holds exactly r*c items, so the overall index
	            		// is page times 21 plus position. Example: the third icon on the second
	            		// page has gridsId 1 and position 2, giving 1 * 21 + 2 = 23.
	            		int itemId=gridsId*(r*c)+position;
	            		try {
							// Reads both tables at the same index, which relies on them having
							// equal length. Any exception here, including one thrown by the
							// listener, is caught and shown as a toast.
							onItemClickListener.onItemClick(itemId,emoji_id_name[itemId],emoji_id_list[itemId]);
						} 
	            		
	            		catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getContext(), "读取表情出错 erro -2", Toast.LENGTH_SHORT).show();
						}
	            	   }
	            }
			});
		}
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
	
	}

	/**
	 * Created during construction, but it reads grids live, so its count reflects what
	 * initGridView() added before setting it on the pager.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter(){

        @Override
        public int getCount() {
            return grids.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(grids.get(position));
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager)container).addView(grids.get(position));
            return grids.get(position);
        }
    };
    
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
    	@Override
    	public void onPageScrollStateChanged(int arg0) {
    		 
    	}

    	@Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

    	@Override
        public void onPageSelected(int position) {
    		// Keeps the indicator dot in step with the page the user lands on.
    		mFlowIndicator.setSeletion(position);
        }

    }
	
	/**
	 * 点击响应
	 * @param onItemClickListener
	 */
	
	public void setOnItemClickListener(EmojiViewOnItemClickListener onItemClickListener){
		// The listener is checked only at tap time, so taps made before one is set are ignored.
		this.onItemClickListener=onItemClickListener;
	}
	
}
