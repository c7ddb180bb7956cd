/*
 * Builds a full-width bottom popup menu with two action buttons and a dismiss button over a
 * translucent dark background. Its buttons and root view live in static fields, so each new
 * instance overwrites them and callers reach the latest instance's buttons through the class. All
 * three buttons forward clicks to the caller's listener; the dismiss button's own handler is
 * replaced by it, so closing depends on the caller handling btn_dismiss.
 */
package com.torvero.qk_pin.activity.m;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torvero.qk_pin.activity.R;

public class M2_PopupWindow extends PopupWindow {

    public static Button btn_top;
    public static Button btn_bottom;
    public static Button btn_dismiss;
    public static View mMenuView;
    @SuppressWarnings("deprecation")
	public M2_PopupWindow(Activity context,View.OnClickListener itemsOnClick){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.g10_alert_dialog, null);
        btn_top = (Button) mMenuView.findViewById(R.id.btn_top);
        btn_bottom = (Button) mMenuView.findViewById(R.id.btn_bottom);
        btn_dismiss = (Button) mMenuView.findViewById(R.id.btn_dismiss);
        btn_dismiss.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
        btn_top.setOnClickListener(itemsOnClick);
        btn_bottom.setOnClickListener(itemsOnClick);
        btn_dismiss.setOnClickListener(itemsOnClick);
        this.setContentView(mMenuView);
        //设置窗口宽度
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置窗口高度
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置窗口根据用户输入,自动获取焦点
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);//添加动画效果
        // Black at alpha 0xB0, that is 176 of 255.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
    }
   
}
