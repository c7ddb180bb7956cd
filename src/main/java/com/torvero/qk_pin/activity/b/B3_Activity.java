/*
 * Shows a filter screen that reads the current filter values from the launching intent, lets the
 * user change them, and returns them through that same intent. getData fills the labels and radio
 * groups from the extras. One shared listener handles the top bar, the two option popups and the
 * two selector rows, and the selector screens report back through onActivityResult. On confirm,
 * postData turns the radio states into strings, which are written as extras and returned with
 * RESULT_OK. The string fields carry the filter state between these steps, while the separate
 * "open" switch is saved to preferences at once.
 */
package com.torvero.qk_pin.activity.b;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.ConstellationSelectActivity;
import com.torvero.qk_pin.activity.PositionSelectorActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.view.B3_Age_PopupWindow;
import com.torvero.qk_pin.view.B3_Height_PopupWindow;

public class B3_Activity extends BaseActivity {

    private B3_Height_PopupWindow b3_height_PopupWindow;
    private B3_Age_PopupWindow b3_Age_PopupWindow;

    private LinearLayout ll_position;
    private LinearLayout ll_constellation;

    private LinearLayout ll_age;
    private LinearLayout ll_height;
    private TextView tv_choice_position;
    private TextView tv_choice_constellation;
    private TextView tv_choice_age;
    private TextView tv_choice_height;
    /**
     * Age range in years as "lower,upper", for example "23,26"; empty means no limit. It is set
     * from the incoming extra and later by the age popup buttons.
     */
    private String age = "";//年龄范围选择
    /**
     * Height range in cm, in the same "lower,upper" form. Only the height popup buttons change it,
     * so it is returned empty unless one is pressed.
     */
    private String height = "";//身高范围选择
    /**
     * Set only from the position selector's result in onActivityResult; it stays empty if the user
     * never picks a position.
     */
    private String industry_id = "";// 岗位占位
    /**
     * Set only from the constellation selector's result; empty if none was picked.
     */
    private String constellation_id = "";//星座占位
    private String sex = "";//性别占位
    private String identity = "";//身份占位
    /**
     * Window length in seconds as a decimal string, for example "900" for the 15 minute button.
     */
    private String timeStr = "";//时间占位
    /**
     * Read from the "user_rank" preference in onCreate; "T1" together with a non-VIP user blocks
     * the confirm button.
     */
    private String rank = "T1";//用户等级
    /**
     * Either "1" or empty, mirroring the "open" preference that the checkbox writes.
     */
    private String open = "";//是否开启
    /**
     * The launching intent. It supplies the starting values, is retargeted to open the selectors,
     * and is handed back as the result on confirm.
     */
    Intent intent;

    private RadioButton rb_gender_all, rb_gender_man, rb_gender_women;// 全部 男 女

    private RadioButton rb_tag_all, rb_tag_passenger, rb_tag_driver;// 全部 我是搭便车的 我是开便车的

    private RadioButton rb_time_1, rb_time_2, rb_time_3, rb_time_4;// 15分钟 1小时 一天 三天内
    private CheckBox cb_all;

    /**
     * Request codes that onActivityResult switches on to tell which selector answered.
     */
    public static final int REQUEST_POSITION = 100;//岗位选择请求码
    public static final int REQUEST_CONSTELLATION = 200;//星座选择请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b3);
        // Both preferences must be loaded before initView, because initView sets the checkbox from
        // open.
        rank = MainApp.getPref("user_rank", "T1");
        open = MainApp.getPref("open", "");
        initView();
    }

    private void initView() {
        cb_all = (CheckBox) findViewById(R.id.cb_all);
        ll_age = (LinearLayout) findViewById(R.id.ll_age);
        ll_position = (LinearLayout) findViewById(R.id.ll_position);
        ll_constellation = (LinearLayout) findViewById(R.id.ll_constellation);
        ll_height = (LinearLayout) findViewById(R.id.ll_height);

        rb_gender_all = (RadioButton) findViewById(R.id.rb_gender_all);
        rb_gender_man = (RadioButton) findViewById(R.id.rb_gender_man);
        rb_gender_women = (RadioButton) findViewById(R.id.rb_gender_women);

        rb_tag_all = (RadioButton) findViewById(R.id.rb_tag_all);
        rb_tag_passenger = (RadioButton) findViewById(R.id.rb_tag_passenger);
        rb_tag_driver = (RadioButton) findViewById(R.id.rb_tag_driver);

        rb_time_1 = (RadioButton) findViewById(R.id.rb_time_1);
        rb_time_2 = (RadioButton) findViewById(R.id.rb_time_2);
        rb_time_3 = (RadioButton) findViewById(R.id.rb_time_3);
        rb_time_4 = (RadioButton) findViewById(R.id.rb_time_4);

        tv_choice_age = (TextView) findViewById(R.id.tv_choice_age);
        tv_choice_position = (TextView) findViewById(R.id.tv_choice_position);
        tv_choice_constellation = (TextView) findViewById(R.id.tv_choice_constellation);
        tv_choice_height = (TextView) findViewById(R.id.tv_choice_height);

        // An empty stored flag leaves the box unchecked; any other value checks it.
        if(TextUtils.isEmpty(open)){
            cb_all.setChecked(false);
        }else{
            cb_all.setChecked(true);
        }

        // The preference is written on every toggle, so leaving with cancel does not undo a change
        // to this switch.
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainApp.savePref("open", "1");
                } else {
                    MainApp.savePref("open", "");
                }

            }
        });

        ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
        TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
        tv_title.setText("筛选");
        TextView tv_left = (TextView) il_topbar.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
        tv_left.setText("取消");
        tv_right.setText("确定");

        tv_left.setOnClickListener(listener);
        tv_right.setOnClickListener(listener);

        // Both popups get the shared listener, so their option buttons end up in the same switch
        // as the screen's own views.
        b3_height_PopupWindow = new B3_Height_PopupWindow(B3_Activity.this, listener);
        b3_Age_PopupWindow = new B3_Age_PopupWindow(B3_Activity.this, listener);

        //触摸dialog以外的区域关闭dialog
        B3_Age_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches are compared with the top edge of pop_layout. For example, with that top
                // at 600, lifting the finger at y 400 dismisses the popup, while lifting it at 700
                // leaves it open. Returning true consumes every touch event.
                int height = B3_Age_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        b3_Age_PopupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        B3_Height_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same rule for the height popup: a release above pop_layout's top closes it.
                int height = B3_Height_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        b3_height_PopupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        ll_age.setOnClickListener(listener);
        ll_position.setOnClickListener(listener);
        ll_constellation.setOnClickListener(listener);
        ll_height.setOnClickListener(listener);

        // intent must be assigned before getData, which reads every starting value from it.
        intent = getIntent();
        getData();
    }

    /**
     * 读取传入的筛选条件
     */
    private void getData() {

        // The extra must be one of these exact strings; any other value matches no branch and
        // leaves the label unchanged.
        age = intent.getStringExtra("age");
        if ("".equals(age)) {
            tv_choice_age.setText("不限");
        } else if ("0,18".equals(age)) {
            tv_choice_age.setText("18岁以下");
        } else if ("18,22".equals(age)) {
            tv_choice_age.setText("18-22岁");
        } else if ("23,26".equals(age)) {
            tv_choice_age.setText("23-26岁");
        } else if ("27,35".equals(age)) {
            tv_choice_age.setText("27-35岁");
        } else if ("35,100".equals(age)) {
            tv_choice_age.setText("35岁以上");
        }

        // "1" selects man and "2" selects woman, the same codes postData writes back.
        sex = intent.getStringExtra("sex");
        if ("".equals(sex)) {
            rb_gender_all.setChecked(true);
        } else if ("1".equals(sex)) {
            rb_gender_man.setChecked(true);
        } else if ("2".equals(sex)) {
            rb_gender_women.setChecked(true);
        }

        identity = intent.getStringExtra("identity");
        if ("".equals(identity)) {
            rb_tag_all.setChecked(true);
        } else if ("1".equals(identity)) {
            rb_tag_passenger.setChecked(true);
        } else if ("2".equals(identity)) {
            rb_tag_driver.setChecked(true);
        }

        // timeStr must be empty or a decimal integer string for the parse below. Empty selects the
        // 15 minute button.
        timeStr = intent.getStringExtra("timeStr");
        if ("".equals(timeStr)) {
            rb_time_1.setChecked(true);
        } else {
            // Only 900, 3600, 86400 and 259200 seconds map to a button. For example, the "0" that
            // postData writes when no button was checked selects none.
            int time = Integer.parseInt(timeStr);
            if (time == 900) {
                rb_time_1.setChecked(true);
            } else if (time == 3600) {
                rb_time_2.setChecked(true);
            } else if (time == 86400) {
                rb_time_3.setChecked(true);
            } else if (time == 259200) {
                rb_time_4.setChecked(true);
            }
        }
    }

    /**
     * 筛选 提交
     */
    private void postData() {

        // Reverses the mapping in getData: the checked radio button decides the code, and if none
        // is checked the previous value is kept.
        if (rb_gender_all.isChecked()) {
            sex = "";
        } else if (rb_gender_man.isChecked()) {
            sex = "1";
        } else if (rb_gender_women.isChecked()) {
            sex = "2";
        }
        System.out.println(sex);

        if (rb_tag_all.isChecked()) {
            identity = "";
        } else if (rb_tag_passenger.isChecked()) {
            identity = "1";
        } else if (rb_tag_driver.isChecked()) {
            identity = "2";
        }

        // Seconds: 15*60 = 900, 60*60 = 3600, 24*60*60 = 86400, 3*24*60*60 = 259200. It stays 0 if
        // no time button is checked.
        long time = 0;
        if (rb_time_1.isChecked()) {
            time = 15 * 60;
        } else if (rb_time_2.isChecked()) {
            time = 60 * 60;
        } else if (rb_time_3.isChecked()) {
            time = 24 * 60 * 60;
        } else if (rb_time_4.isChecked()) {
            time = 3 * 24 * 60 * 60;
        }

        timeStr = String.valueOf(time);

    }

    /**
     * 各种Click
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_age:
                    // Shows the popup bottom-centered in the window that ll_top belongs to.
                    b3_Age_PopupWindow.showAtLocation((View) findViewById(R.id.ll_top),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.ll_position:

                    // Retargeting the launching intent means the selector receives every extra
                    // this screen was started with.
                    intent.setClass(B3_Activity.this,PositionSelectorActivity.class);
                    startActivityForResult(intent,REQUEST_POSITION);
                    break;
                case R.id.ll_constellation:
                    intent.setClass(B3_Activity.this,ConstellationSelectActivity.class);
                    startActivityForResult(intent,REQUEST_CONSTELLATION);
                    break;

                case R.id.ll_height:
                    b3_height_PopupWindow.showAtLocation((View) findViewById(R.id.ll_top),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.tv_left:

                    finish();
                    break;
                case R.id.tv_right:
                    // A user who is not VIP and has rank "T1" only sees a notice. Nothing is saved
                    // and the screen stays open.
                    if(!"1".equals(UserInfoData.getCurrentUser().getIs_vip())&&"T1".equals(rank)){//不是VIP且等级为T1
                        new AlertDialog.Builder(B3_Activity.this).setMessage(R.string.choice_enough_rank).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {//确定按钮的响应事件
                                dialogInterface.dismiss();
                            }
                        }).create().show();
                    }else{
                        // postData must run before the extras are written, because sex, identity
                        // and timeStr are refreshed from the radio buttons only there.
                        postData();// 将本地数据保存
                        intent.putExtra("sex", sex);
                        intent.putExtra("age", age);
                        intent.putExtra("height", height);
                        intent.putExtra("industry_id", industry_id);
                        intent.putExtra("constellation_id", constellation_id);
                        intent.putExtra("identity", identity);
                        intent.putExtra("timeStr", timeStr);
                        // This is the only path that sets a result; the cancel button finishes
                        // without one.
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    break;

                // Resets whichever popup is showing to no limit and closes it.
                case R.id.btn_unlimited:
                    if (b3_Age_PopupWindow.isShowing()) {
                        tv_choice_age.setText("不限");
                        age = "";
                        b3_Age_PopupWindow.dismiss();
                    }
                    if (b3_height_PopupWindow.isShowing()) {
                        tv_choice_height.setText("不限");
                        height = "";
                        b3_height_PopupWindow.dismiss();
                    }
                    break;

                // 年龄值
                case R.id.btn_18:
                    // Each age button stores its range as "lower,upper"; "above 35" uses 100 as
                    // its upper bound.
                    age = "0,18";
                    tv_choice_age.setText("18岁以下");
                    b3_Age_PopupWindow.dismiss();
                    break;
                case R.id.btn_18_22:
                    age = "18,22";
                    tv_choice_age.setText("18-22岁");
                    b3_Age_PopupWindow.dismiss();
                    break;
                case R.id.btn_23_26:
                    age = "23,26";
                    tv_choice_age.setText("23-26岁");
                    b3_Age_PopupWindow.dismiss();
                    break;
                case R.id.btn_27_35:
                    age = "27,35";
                    tv_choice_age.setText("27-35岁");
                    b3_Age_PopupWindow.dismiss();
                    break;
                case R.id.btn_35:
                    age = "35,100";
                    tv_choice_age.setText("35岁以上");
                    b3_Age_PopupWindow.dismiss();
                    break;

                // 身高值
                case R.id.btn_145_160:
                    // Height ranges are in cm; "above 190" uses 250 as its upper bound.
                    height = "145,160";
                    tv_choice_height.setText("145-160cm");
                    b3_height_PopupWindow.dismiss();
                    break;
                case R.id.btn_160_170:
                    height = "160,170";
                    tv_choice_height.setText("160-170cm");
                    b3_height_PopupWindow.dismiss();
                    break;
                case R.id.btn_170_180:
                    height = "170,180";
                    tv_choice_height.setText("170-180cm");
                    b3_height_PopupWindow.dismiss();
                    break;
                case R.id.btn_180_190:
                    height = "180,190";
                    tv_choice_height.setText("180-190cm");
                    b3_height_PopupWindow.dismiss();
                    break;
                case R.id.btn_190:
                    height = "190,250";
                    tv_choice_height.setText("190cm以上");
                    b3_height_PopupWindow.dismiss();
                    break;

                // Closing the age popup this way also clears the age back to no limit, while the
                // height popup is only closed and keeps its value.
                case R.id.btn_dismiss:
                    if (b3_Age_PopupWindow.isShowing()) {
                        b3_Age_PopupWindow.dismiss();
                        age = "";
                        tv_choice_age.setText("不限");
                    }
                    if (b3_height_PopupWindow.isShowing()) {
                        b3_height_PopupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so the previous choices remain.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_POSITION:
                    if(data!=null){
                        // getStringExtra returns null when the key is absent, and that null is
                        // what the confirm path later returns.
                        industry_id  = data.getStringExtra("industry");
                        tv_choice_position.setText(data.getStringExtra("selectData"));
                    }
                    break;
                case REQUEST_CONSTELLATION:
                    if(data!=null){
                        // The selector reports its choice under "id", and its display text under
                        // "selectData".
                        constellation_id=data.getStringExtra("id");
                        Log.e("constellation",">>>>>>"+data.getStringExtra("id"));
                        tv_choice_constellation.setText(data.getStringExtra("selectData"));
                    }
                    break;
            }
        }
    }
}
