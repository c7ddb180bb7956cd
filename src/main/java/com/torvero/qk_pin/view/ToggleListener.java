/*
 * Handles a toggle's checked change in two steps. It first saves the new state under a settings
 * key chosen by the setting name. It then moves a separate thumb image by changing which edge of
 * the matching toggle id it aligns to in its RelativeLayout, swaps the thumb image and the
 * toggle's gravity, and plays a 200 ms slide.
 */
package com.torvero.qk_pin.view;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.utils.DisplayUtils;
import com.torvero.qk_pin.utils.SettingUtils;

public class ToggleListener implements CompoundButton.OnCheckedChangeListener{
	private String settingName;
	private ToggleButton toggle;
	private ImageButton toggle_Button;
	private Context context;
	
	public ToggleListener(Context context, String settingName, ToggleButton toggle, ImageButton toggle_Button) {
		this.context = context;
		this.settingName = settingName;
		this.toggle = toggle;
		this.toggle_Button = toggle_Button;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the three listed names save a value. Any other name saves nothing and aligns the
		// thumb to no toggle id, but the image, gravity and animation still change.
		if("接收新消息提醒".equals(settingName)){
			SettingUtils.set(context, "receive", isChecked);
		}else if("声音".equals(settingName)){
			SettingUtils.set(context, "VOICE", isChecked);
		}else if("震动".equals(settingName)) {
			SettingUtils.set(context, "SHARK", isChecked);
		}
		
		// The cast needs the thumb's parent to be a RelativeLayout; any other layout type throws
		// ClassCastException here.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggle_Button.getLayoutParams();
			if(isChecked){
				// Overwrites the ALIGN_RIGHT anchor with -1, so it no longer names the toggle and
				// ALIGN_LEFT decides the side.
				params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
				if("接收新消息提醒".equals(settingName)){
					params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggle_receive);
				} else if("声音".equals(settingName)) {
					params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggle_voice);
				} else if("震动".equals(settingName)) {
					params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggle_shark);
				}
				toggle_Button.setLayoutParams(params);
				toggle_Button.setImageResource(R.drawable.progress_thumb_selector);
				toggle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				// The thumb starts drawn 40 dp (converted to pixels) right of its new layout spot
				// and moves to zero offset, so the jump above looks like a slide.
				TranslateAnimation translateAnimation = new TranslateAnimation(DisplayUtils.dip2px(context, 40.0F), 0f, 0f, 0f);
				translateAnimation.setDuration(200);
				toggle_Button.startAnimation(translateAnimation);
			}else{
				if("接收新消息提醒".equals(settingName)){
					params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_receive);
				} else if("声音".equals(settingName)) {
					params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_voice);
				} else if("震动".equals(settingName)) {
					params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_shark);
				}
				params.addRule(RelativeLayout.ALIGN_LEFT, -1);
				toggle_Button.setLayoutParams(params);
				toggle_Button.setImageResource(R.drawable.progress_thumb_off_selector);
				toggle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				TranslateAnimation translateAnimation = new TranslateAnimation(DisplayUtils.dip2px(context, -40.0F), 0f, 0f, 0f);
				translateAnimation.setDuration(200);
				toggle_Button.startAnimation(translateAnimation);
			}
	}

}
