/*
 * Runs a home screen with a driver/passenger mode switch, tiles that each open another screen, a
 * drop-down account panel, and a press-back-twice-to-exit guard. One shared click listener,
 * attached in initView, routes every tap by view id. Tiles start activities, the commute and
 * long-distance tiles pick their target from the mode switch, and the panel entries also close the
 * panel. The exit guard keeps its state in two static flags that a Timer task clears, so the flags
 * outlive any one instance of the screen and are reset in onCreate.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.g.G1_Activity;
import com.torvero.qk_pin.activity.m.M1_Activity;

import java.util.Timer;
import java.util.TimerTask;

public class D1_Activity extends BaseActivity {
    private RadioButton rb_driver ,rb_passenger;
    private LinearLayout ll_yuyue,ll_dingdan,ll_renzheng,ll_zhanghu
    ,ll_activity,ll_commute,ll_long_distance,ll_group,ll_style,ll_luxian,ll_account;
    private TextView tv_activity,tv_right,tv_style,tv_group;
    private RelativeLayout rl_parent;
    private TextView tv_left_cummute,tv_left_long_distance,tv_left_style,tv_drive;
    private LinearLayout ll_driver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are static, so a previous instance may have left isExit true, and without this
        // reset the first back press here would finish at once instead of showing the prompt.
        // hasTask goes false because this instance's task field is newly made and has not been
        // scheduled yet.
        isExit = false;
        hasTask = false;
        setContentView(R.layout.activity_d1);
        // initView must run after setContentView, because every findViewById lookup reads the
        // layout inflated on the line above.
        initView();
    }

    private void initView() {
        ll_yuyue = (LinearLayout)findViewById(R.id.ll_yuyue);
        ll_dingdan = (LinearLayout)findViewById(R.id.ll_dingdan);
        ll_renzheng = (LinearLayout)findViewById(R.id.ll_renzheng);
        ll_zhanghu = (LinearLayout)findViewById(R.id.ll_zhanghu);
        ll_activity = (LinearLayout)findViewById(R.id.ll_activity);
        ll_commute = (LinearLayout)findViewById(R.id.ll_commute);
        ll_long_distance = (LinearLayout)findViewById(R.id.ll_long_distance);
        ll_group = (LinearLayout)findViewById(R.id.ll_group);
        ll_style = (LinearLayout)findViewById(R.id.ll_style);
        ll_driver = (LinearLayout)findViewById(R.id.ll_driver);
        rl_parent = (RelativeLayout)findViewById(R.id.rl_parent);
        rb_driver = (RadioButton)findViewById(R.id.rb_driver);
        rb_passenger = (RadioButton)findViewById(R.id.rb_passenger);
        tv_left_cummute = (TextView)findViewById(R.id.tv_left_commute);
        tv_left_long_distance = (TextView)findViewById(R.id.tv_left_long_distance);
        tv_left_style = (TextView)findViewById(R.id.tv_left_style);
        ll_luxian = (LinearLayout)findViewById(R.id.ll_luxian);
        ll_account = (LinearLayout)findViewById(R.id.ll_account);
        tv_activity = (TextView)findViewById(R.id.tv_activity);
        tv_right = (TextView)findViewById(R.id.tv_right);
        tv_style = (TextView)findViewById(R.id.tv_style);
        tv_group = (TextView)findViewById(R.id.tv_group);
        tv_drive = (TextView)findViewById(R.id.tv_drive);
        // Colors the initially checked button red and the other white to match the layout's
        // starting state; the radio click handlers repeat this after each change.
        if(rb_driver.isChecked()){
            rb_driver.setTextColor(getResources().getColor(R.color.Red));
            rb_passenger.setTextColor(getResources().getColor(R.color.white));
        }else{
            rb_driver.setTextColor(getResources().getColor(R.color.white));
            rb_passenger.setTextColor(getResources().getColor(R.color.Red));
        }

        // All these views share one listener, which tells them apart by id.
        ll_yuyue.setOnClickListener(listener);
        tv_right.setOnClickListener(listener);
        ll_luxian.setOnClickListener(listener);
        rb_driver.setOnClickListener(listener);
        rb_passenger.setOnClickListener(listener);
        rl_parent.setOnClickListener(listener);
        ll_renzheng.setOnClickListener(listener);
        ll_activity.setOnClickListener(listener);
        ll_commute.setOnClickListener(listener);
        ll_long_distance.setOnClickListener(listener);
        ll_group.setOnClickListener(listener);
        ll_style.setOnClickListener(listener);
        ll_driver.setOnClickListener(listener);
        ll_zhanghu.setOnClickListener(listener);
        ll_dingdan.setOnClickListener(listener);
    }

    /**
     * Dispatches by the clicked view's id. The Intent is made up front, but only the navigation
     * cases fill and start it; the mode and panel cases leave it unused.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.ll_group://拼团---------------------->
                    intent.setClass(D1_Activity.this, G1_Activity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_driver:    // 提车------------------>
                    intent.setClass(D1_Activity.this, D2_Activity.class);
                    startActivity(intent);
                    break;
                // Hides the panel unconditionally, so a background tap while it is already hidden
                // changes nothing.
                case R.id.rl_parent:  // 账户的动态布局隐藏-----------------------》
                    ll_account.setVisibility(View.GONE);
                    break;
                // Both radio cases run the same recoloring. CompoundButton toggles its checked
                // state before the click listener fires, so rb_driver.isChecked() already reflects
                // the new choice and whichever button is now checked turns red.
                case R.id.rb_driver:  // 切换为开走模式--------------------》
                    if(rb_driver.isChecked()){
                        rb_driver.setTextColor(getResources().getColor(R.color.Red));
                        rb_passenger.setTextColor(getResources().getColor(R.color.white));
                    }else{
                        rb_driver.setTextColor(getResources().getColor(R.color.white));
                        rb_passenger.setTextColor(getResources().getColor(R.color.Red));
                    }
                    break;
                case R.id.rb_passenger:  // 切换为乘坐模式----------------------》
                    if(rb_driver.isChecked()){
                        rb_driver.setTextColor(getResources().getColor(R.color.Red));
                        rb_passenger.setTextColor(getResources().getColor(R.color.white));
                    }else{
                        rb_driver.setTextColor(getResources().getColor(R.color.white));
                        rb_passenger.setTextColor(getResources().getColor(R.color.Red));
                    }
                    break;
                case R.id.tv_right: //账户的动态布局显示隐藏--------------------》
                    // Only GONE and VISIBLE are handled; if the panel were INVISIBLE, a tap would
                    // leave it unchanged.
                    if(ll_account.getVisibility() == View.GONE){
                        ll_account.setVisibility(View.VISIBLE);
                    }else if(ll_account.getVisibility() == View.VISIBLE){
                        ll_account.setVisibility(View.GONE);
                    }
                    break;
                case R.id.ll_style:  // 时尚切换----------------------》
                    intent.setClass(D1_Activity.this, M1_Activity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_activity:  //活动----------------------》
                    intent.setClass(D1_Activity.this, D3_Index_Activity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_commute:  // 顺风车---------------------》
                    // The mode is read at tap time: D14_Activity opens with rb_driver checked,
                    // otherwise D20_Activity. Switching mode first changes where this tile leads.
                    if(rb_driver.isChecked()){
                        intent.setClass(D1_Activity.this, D14_Activity.class);
                    }else{
                        intent.setClass(D1_Activity.this, D20_Activity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.ll_long_distance:  //长途出行切换----------------------》
                    // Same mode-based choice as the commute tile: LongOrderActivity when rb_driver
                    // is checked, LongOrderAppointmentActivity otherwise.
                    if(rb_driver.isChecked()){
                        intent.setClass(D1_Activity.this, LongOrderActivity.class);
                    }else{
                        intent.setClass(D1_Activity.this, LongOrderAppointmentActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.ll_yuyue://我的预约------------------------------------》
                    intent.setClass(D1_Activity.this, D29_Activity.class);
                    startActivity(intent);
                    // Each panel entry closes the panel after launching its screen, so the panel
                    // is hidden when the user comes back here.
                    ll_account.setVisibility(View.GONE);
                    break;
                case R.id.ll_dingdan:
                    intent.setClass(D1_Activity.this, D16_Activity.class);
                    startActivity(intent);
                    ll_account.setVisibility(View.GONE);
                    break;
                case R.id.ll_luxian:
                    intent.setClass(D1_Activity.this, D_SettingLineActivity.class);
                    startActivity(intent);
                    ll_account.setVisibility(View.GONE);
                    break;
                case R.id.ll_renzheng:
                    intent.setClass(D1_Activity.this, D12_Activity.class);
                    startActivity(intent);
                    ll_account.setVisibility(View.GONE);
                    break;
                case R.id.ll_zhanghu:
                    intent.setClass(D1_Activity.this, D17_Activity.class);
                    startActivity(intent);
                    ll_account.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Static and boxed, and unboxed when onKeyDown compares it. isExit is true during the
     * two-second window after a first back press. hasTask records that a scheduled task has
     * already run and so cannot be scheduled again.
     */
    private static Boolean isExit = false;
    private static Boolean hasTask = false;
    /**
     * One Timer per instance; its background thread runs the reset task, and onDestroy stops it.
     */
    Timer tExit = new Timer();
    /**
     * The initial reset task, used for this instance's first back press; newExitTask builds
     * identical replacements.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            isExit = false;
            hasTask = true;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a back press at 0 s sets isExit and schedules the reset for 2 s. A second press
        // at 1.5 s finds isExit true and finishes. A press at 3 s finds it reset, so it shows the
        // prompt again and schedules a new task.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit == false) {
                isExit = true; // 准备退出
                showMessageByRoundToast("再按一次退出程序");
                // A TimerTask can be scheduled only once, and scheduling it again throws
                // IllegalStateException. A fresh task is made once the previous one has run.
                if (hasTask) {
                    task = newExitTask();
                }
                tExit.schedule(task, 2000); // 如果2秒钟内没有按下返回键,则启动定时器取消掉刚才执行的任务
            } else {
                finish(); // 否则退出程序
            }
        }
        // Returns false for every key, back included, without calling the superclass handler.
        return false;
    }

    /**
     * Builds a task with the same body as the initial one. Nothing sets hasTask back to false
     * after it runs, so every later first press builds a new task.
     */
    private TimerTask newExitTask() {
        return new TimerTask() {
            @Override
            public void run() {
                isExit = false;
                hasTask = true;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling discards any pending reset, so no task runs after the screen is gone. A
        // cancelled Timer accepts no further schedules, but this instance is already finished.
        tExit.cancel();
    }
}
