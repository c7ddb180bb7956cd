/*
 * Builds a full-width bottom popup from the b6_report_alert_dialog layout with four report reasons
 * and a cancel button, all sent to the caller's click listener. It wraps its content height, takes
 * focus, uses the AnimBottom animation and sits over black at alpha 0xb0, which is 176 of 255.
 */
package com.torvero.qk_pin.activity.b;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torvero.qk_pin.activity.R;

public class B7_Report_PopupWindow extends PopupWindow {
    /**
     * Static, so every construction replaces it, and access through the class reaches the most
     * recently built popup.
     */
    public static View mMenuView;

    /**
     * Shared the same way; a newer popup overwrites these references.
     */
    public static Button btn_harass, btn_sexy, btn_ad, btn_polity,btn_dismiss;

    @SuppressWarnings("deprecation")
    public B7_Report_PopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.b6_report_alert_dialog, null);

        btn_harass = (Button) mMenuView.findViewById(R.id.btn_harass);// 骚扰电话
        btn_sexy = (Button) mMenuView.findViewById(R.id.btn_sexy);// 淫秽色情
        btn_ad = (Button) mMenuView.findViewById(R.id.btn_ad);// 广告
        btn_polity = (Button) mMenuView.findViewById(R.id.btn_polity);// 政治敏感
        btn_dismiss = (Button) mMenuView.findViewById(R.id.btn_dismiss);

        //取消按钮
        btn_dismiss.setOnClickListener(new View.OnClickListener() {

            // This dismiss-only handler lasts only until the caller's listener is attached further
            // down.
            @Override
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });

        // 设置按钮监听
        btn_harass.setOnClickListener(itemsOnClick);
        btn_sexy.setOnClickListener(itemsOnClick);
        btn_ad.setOnClickListener(itemsOnClick);
        btn_polity.setOnClickListener(itemsOnClick);
        // Setting a second click listener replaces the first, so the cancel button's behavior is
        // whatever itemsOnClick does with btn_dismiss.
        btn_dismiss.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }


}
