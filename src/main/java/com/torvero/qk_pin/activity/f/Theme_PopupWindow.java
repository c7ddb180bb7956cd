/*
 * Builds a full-width popup, 500 pixels high, that lists the given themes as one text row each and
 * passes taps to the caller's item click listener. The inflated root view and its ListView are
 * kept in static fields, so each new instance replaces those of the one before it. The popup takes
 * focus, animates with the AnimBottom style and sits on a translucent dark background.
 */
package com.torvero.qk_pin.activity.f;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Theme;

import java.util.ArrayList;
import java.util.List;

public class Theme_PopupWindow extends PopupWindow { 
    private Context mContext; 
    public List<Theme> mThemes = new ArrayList<Theme>();
    public static ListView themes; 
    public static View mMenuView; 
    
    public Theme_PopupWindow(Activity context, List<Theme> mThemes, AdapterView.OnItemClickListener itemsOnClick) { 
        super(context);
        LayoutInflater inflater = (LayoutInflater) context 
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        mMenuView = inflater.inflate(R.layout.theme_alert_dialog, null);
        themes = (ListView) mMenuView.findViewById(R.id.lv_theme);
        
        themes.setAdapter(new ThemeAdapter(context,mThemes));
        themes.setOnItemClickListener(itemsOnClick);
        
        //设置弹出窗体的View 
        this.setContentView(mMenuView); 
        //设置弹出窗体的宽 
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT); 
        //设置弹出窗体的高 
        this.setHeight(500); 
        //设置弹出窗体可点击 
        this.setFocusable(true); 
        //设置弹出窗体动画效果 
        this.setAnimationStyle(R.style.AnimBottom); 
        //实例化一个ColorDrawable颜色为半透明 
        ColorDrawable dw = new ColorDrawable(0xb0000000); 
        //设置弹出窗体的背景 
        this.setBackgroundDrawable(dw); 
    } 
    /**
     * Adapter over the theme list passed to the popup constructor; each item's id is simply its
     * position.
     */
    class ThemeAdapter extends BaseAdapter {

		private List<Theme> mThemes;
		private LayoutInflater inflater;

		public ThemeAdapter(Context context, List<Theme> mThemes) {
			this.mThemes = mThemes;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mThemes.size();
		}

		@Override
		public Object getItem(int position) {
			return mThemes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and a new one is inflated only when the list has none to
			// give. Each row's btn_theme text is then set from its theme.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_theme_item, null);
			}
			Theme theme = mThemes.get(position);
			TextView btn_theme = (TextView)convertView.findViewById(R.id.btn_theme);
			btn_theme.setText(theme.getTheme());
			return convertView;
		}

	}

}
