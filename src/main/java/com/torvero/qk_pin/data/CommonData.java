/*
 * Builds the fixed set of five bottom tabs for the main screen. Each MainTabItem pairs an id, a
 * title, an unselected and a selected drawable, and the Activity class that the tab opens. The
 * list is rebuilt from scratch on every call.
 */
package com.torvero.qk_pin.data;

import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B1_Activity;
import com.torvero.qk_pin.activity.c.C1_Activity;
import com.torvero.qk_pin.activity.d.D1_Activity;
import com.torvero.qk_pin.activity.e.E_IndexActivity;
import com.torvero.qk_pin.activity.f.F1_Activity;
import com.torvero.qk_pin.entity.MainTabItem;

import java.util.ArrayList;
import java.util.List;

public class CommonData {
    
	/**
	 * Returns a new ArrayList on every call, so a caller can change its copy without affecting any
	 * other caller. List position follows the add order below: index 0 holds id 1 and index 4
	 * holds id 5.
	 */
	public static List<MainTabItem> getMainItems() {
		List<MainTabItem> items = new ArrayList<MainTabItem>();
		
		MainTabItem item = new MainTabItem();
		item.setId(1);
		item.setTitle("附近");
		item.setUnSelected_res(R.drawable.a_unselect);
		item.setSelected_res(R.drawable.a_select);
		item.setCls(B1_Activity.class);
		
		MainTabItem item2 = new MainTabItem();
		item2.setId(2);
		item2.setTitle("消息");
		item2.setUnSelected_res(R.drawable.b_unselect);
		item2.setSelected_res(R.drawable.b_select);
		item2.setCls(C1_Activity.class);
		
		MainTabItem item3 = new MainTabItem();
		item3.setId(3);
		item3.setTitle("拼车");
		item3.setUnSelected_res(R.drawable.c_unselect);
		item3.setSelected_res(R.drawable.c_select);
		item3.setCls(D1_Activity.class);
		
		MainTabItem item4 = new MainTabItem();
		item4.setId(4);
		item4.setTitle("好友");
		item4.setUnSelected_res(R.drawable.d_unselect);
		item4.setSelected_res(R.drawable.d_select);
		item4.setCls(E_IndexActivity.class);
		
		MainTabItem item5 = new MainTabItem();
		item5.setId(5);
		item5.setTitle("我");
		item5.setUnSelected_res(R.drawable.e_unselect);
		item5.setSelected_res(R.drawable.e_select);
		item5.setCls(F1_Activity.class);
		
		// The add order alone sets the tab order. The ids set above are not used to sort the list
		// here.
		items.add(item);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		items.add(item5);
		
		return items;
	}
}
