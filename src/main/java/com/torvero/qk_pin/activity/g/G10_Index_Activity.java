/*
 * Hosts three member-management pages, G10_Fragment, G11_Fragment and G12_Fragment, in a ViewPager
 * under a row of three radio buttons. The radio group's change listener, each button's click
 * listener and the pager's page listener keep tab and page in step: whichever one moves, the other
 * follows. The selected button's text turns red and the rest turn Black_90. The title bar's back
 * button finishes the activity with result 0.
 */
package com.torvero.qk_pin.activity.g;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

import java.util.ArrayList;
import java.util.List;

public class G10_Index_Activity extends BaseActivity{
	private List<Fragment> fragments;
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private RadioButton rb01 ;
	private RadioButton rb02 ; 
	private RadioButton rb03 ; 
	private G10_Fragment G10_Fragment = new G10_Fragment();
	private G11_Fragment  G11_Fragment = new G11_Fragment();
	private G12_Fragment  G12_Fragment = new G12_Fragment();
	/**
	 * Buttons in page order, so index i matches pager position i.
	 */
	private RadioButton rbs[] = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g10_index);
		initView();
	}

	private void initView(){
		//标题栏布局
		ViewGroup root = (ViewGroup) this.findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
		tv_title.setText("管理群成员");
		View btn_left = root.findViewById(R.id.btn_left);
		btn_left.setOnClickListener(listener);
		TextView tv_right = (TextView) root.findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);
		rb01 = (RadioButton)findViewById(R.id.radiobutton_home_0);
		rb02 = (RadioButton)findViewById(R.id.radiobutton_home_1);
		rb03 = (RadioButton)findViewById(R.id.radiobutton_home_2);
		rbs = new RadioButton[]{rb01,rb02,rb03};
		// initFragment sets tags and listeners on rbs, so the array must be filled first.
		initFragment();
			radioGroup = (RadioGroup) findViewById(R.id.radiogroup_home_top);
			// This listener uses viewPager, which is assigned below; the first check call that
			// fires it runs after that assignment.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.radiobutton_home_0){
					viewPager.setCurrentItem(0);
				}else if(checkedId==R.id.radiobutton_home_1){
					viewPager.setCurrentItem(1);
				}else if(checkedId==R.id.radiobutton_home_2){
					viewPager.setCurrentItem(2);
				}
			 }
	    });
			viewPager = (ViewPager) findViewById(R.id.view_pager);
			// The one-argument constructor leaves fm and the adapter's list null, so setFragments
			// skips its removal step on this first call.
			FragmentAdapter adapter=new FragmentAdapter(getSupportFragmentManager());  
		  
			adapter.setFragments(fragments);  
			viewPager.setAdapter(adapter);// 设置填充ViewPager页面的适配器  
			viewPager.setCurrentItem(0);
			// The colour is set by hand because the page listener is registered only afterwards
			// and misses this first selection.
			rbs[0].setTextColor(getResources().getColor(R.color.red));
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
	            @Override  
	            public void onPageScrolled(int arg0, float arg1, int arg2) {  
	            }  
	            @Override  
	            public void onPageSelected(int i) {  
	                // Checks the matching button so the radio group follows swipes; i ranges over
	                // 0 to 2, the three pages.
	                if (i==0) {  
	                    radioGroup.check(R.id.radiobutton_home_0);  
	                    for(int i2 = 0;i2<rbs.length; i2++){
	                    	rbs[i2].setTextColor(getResources().getColor(R.color.Black_90));
	                    	}
	                    rbs[i].setTextColor(getResources().getColor(R.color.red));
	                } else if(i==1){  
	                    radioGroup.check(R.id.radiobutton_home_1); 
	                    for(int i2 = 0;i2<rbs.length; i2++){
	                    	rbs[i2].setTextColor(getResources().getColor(R.color.Black_90));
	                    	}
	                    rbs[i].setTextColor(getResources().getColor(R.color.red));
	                }else if(i==2){  
	                    	radioGroup.check(R.id.radiobutton_home_2);
	                    	 for(int i2 = 0;i2<rbs.length; i2++){
	 	                    	rbs[i2].setTextColor(getResources().getColor(R.color.Black_90));
	 	                    	}
	 	                    rbs[i].setTextColor(getResources().getColor(R.color.red));
	               }
	            } 
	            
	            @Override  
	            public void onPageScrollStateChanged(int arg0) {  
	            }  
	        });  
				 // Checking button 0 fires the group listener, which moves the pager to page 0.
				 radioGroup.check(R.id.radiobutton_home_0);
	    }
	public void initFragment(){
    	fragments = new ArrayList<Fragment>();  
    	fragments.add(new G10_Fragment()); 
    	fragments.add(new G11_Fragment()); 
    	fragments.add(new G12_Fragment()); 
        for (int i = 0; i < rbs.length; i++) {  
            // The tag holds the button's index, which onClick reads back to choose the page
            // instead of capturing the loop variable.
            rbs[i].setTag(i);  
            rbs[i].setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                    int pos = (Integer) v.getTag();  
                    viewPager.setCurrentItem(pos);  
                    rbs[pos].setChecked(true); 
                    for(int i2 = 0;i2<rbs.length; i2++){
                    	rbs[i2].setTextColor(getResources().getColor(R.color.Black_90));
                    	}
                    rbs[pos].setTextColor(getResources().getColor(R.color.red));
                }  
            });  
        }  
    }
	//标题栏返回按钮监听
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				G10_Index_Activity.this.setResult(0);
				G10_Index_Activity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Serves pages from the fragment list supplied through setFragments.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {  
		  private  FragmentManager fm;
		private   List<Fragment> fragments;  
		
		 public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) { 
          super(fm); 
		  this.fm = fm; 
		  this.fragments = fragments; 
	    } 
	    public FragmentAdapter(FragmentManager fm) {  
	        super(fm); 
	    } 
		  
	    @Override  
	    public Fragment getItem(int position) {  
	    	return fragments.get(position);  
	    }  
		  
	      @Override  
	      public int getCount() {  
	    	  return fragments.size();  
		   }  
	      
		  @Override
		  public int getItemPosition(Object object) {
		              // POSITION_NONE makes the pager treat every page as gone on
		              // notifyDataSetChanged, so it asks getItem for the pages again.
		              return POSITION_NONE;  
		   } 
		  
		  public void setFragments(List<Fragment> fragments) {
		  // Removing the old fragments needs fm, which only the two-argument constructor sets.
		  // executePendingTransactions applies the removal before the new list is installed.
		  if (this.fragments != null) { 
		   FragmentTransaction ft = fm.beginTransaction(); 
		  for (Fragment f : this.fragments) { 
		  ft.remove(f); 
		  } 
		   ft.commit();  
		  fm.executePendingTransactions(); 
		    } 
		  this.fragments = fragments;  
		  notifyDataSetChanged(); 
		  } 
	}
}
