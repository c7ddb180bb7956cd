/*
 * Group settings screen for one group, identified by the "group_id" extra. The remind switch
 * starts from the "group_is_remind" app preference. Each toggle adds or removes the group id in a
 * set of push tags, hands the whole set to JPush, saves it under "tags" in SharedPreferences, and
 * then sends the new flag to the server. The exit button dissolves the group for member_rank 0 or
 * 1 and leaves it for any other rank. On success it drops the tag the same way and returns
 * RESULT_OK. A report popup sets cid before doReport sends it, so that assignment must come first.
 */
package com.torvero.qk_pin.activity.g;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B7_Report_PopupWindow;
import com.torvero.qk_pin.view.SlideSwitch;

import java.util.HashSet;
import java.util.Set;

/**
 * 类描述：群设置界面
 */

public class G8_Activity extends BaseActivity {
    private LinearLayout ll_report;
    private B7_Report_PopupWindow b7_Report_PopupWindow;
    private SlideSwitch sb;
    /**
     * Report category code, set to "1" to "4" by the popup buttons just before doReport reads it;
     * stays empty until a category is picked.
     */
    private String cid = "";
    private Button btn_exit;
    private ServerDao serverDao;
    private String group_id = "";
    private SharedPreferences spf;
    /**
     * Ranks 0 and 1 get the dissolve path; the -1 used when the extra is missing falls into the
     * leave path.
     */
    private int member_rank = 0;
    private String is_remind = "";
    /**
     * Working copy of the persisted tag set; every JPush call passes this whole set rather than a
     * single tag, so it must mirror what is stored.
     */
    private Set<String>tags = new HashSet<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g8);
        spf  = getSharedPreferences("tags",MODE_PRIVATE);
        // The set from getStringSet is copied because SharedPreferences does not allow changes to
        // the instance it returns.
        tags = new HashSet<String>(spf.getStringSet("tags",new HashSet<String>()));
        member_rank = getIntent().getIntExtra("member_rank",-1);
        serverDao  = new ServerDaoImpl(this);
        ll_report  = (LinearLayout) findViewById(R.id.ll_report);
        sb = (SlideSwitch) findViewById(R.id.toggle_voice);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        group_id = getIntent().getStringExtra("group_id");
        // Only the exact string "1" turns the switch on; an empty or any other stored value shows
        // it off.
        is_remind = MainApp.getPref("group_is_remind", "");
        if ("1".equals(is_remind)){
            sb.setStatus(true);
        }else {
            sb.setStatus(false);
        }
        sb.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(SlideSwitch slideSwitch, int status) {
                // Status 1 is the on position: the group id joins the tag set and the flag becomes
                // "1"; any other status removes it and sends "0".
                if (status == 1){
                    tags.add(group_id);
                    JPushInterface.setTags(G8_Activity.this, tags, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                            // The callback only logs JPush's result code, alias and tag set; a
                            // failed tag update changes nothing here.
                            Log.e("setTags", i + "," + s + "," + set);
                        }
                    });
                    is_remind = "1";
                }else {
                    tags.remove(group_id);
                    JPushInterface.setTags(G8_Activity.this, tags, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                            Log.e("setTags", i + "," + s + "," + set);
                        }
                    });
                    is_remind = "0";
                }
                // A fresh copy is stored so later edits to tags never alias the set handed to
                // SharedPreferences.
                spf.edit().putStringSet("tags", new HashSet<String>(tags)).apply();
                // Sent after the local tag change; a server failure only shows a toast and does
                // not undo the tag set or the switch.
                setRemind(is_remind);
            }
        });
        // The label matches the branch doExit takes for the same rank, so both checks must change
        // together.
        if (member_rank==0||member_rank==1){
            btn_exit.setText("解散该群");
        }else {
            btn_exit.setText("退出该群");
        }
        ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
        TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
        il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
        tv_title.setText("设置管理");
        il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
        b7_Report_PopupWindow = new B7_Report_PopupWindow(this,listener);
        ll_report.setOnClickListener(listener);
        btn_exit.setOnClickListener(listener);
        // mMenuView is reached through the popup class itself. On finger-up above the top edge of
        // pop_layout the popup closes: with that top at 600 px, a release at y=400 dismisses,
        // while y=700 lands inside the panel and keeps it open.
        B7_Report_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = B7_Report_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        b7_Report_PopupWindow.dismiss();
                    }
                }
                // Returning true consumes every touch on the menu view, including those inside the
                // panel.
                return true;
            }
        });
    }

    /**
     * Sends the remind flag ("1" or "0") for this group. On failure a message is shown and the
     * switch stays where the user left it.
     */
    private void setRemind(String is_remind){
        serverDao.setRemindGroup(group_id, is_remind, new RequestCallBack<String>() {
            @Override
            public void start() {
                showDialogByProgressDialog("");
            }

            @Override
            public void finish(NetResponse<String> result) {
                cancelByProgressDialog();
                if (result.netMsg.success) {
                    showMessageByRoundToast("设置成功");
                }else {
                    showMessageByRoundToast("操作失败");
                }
            }
        });
    }

    private void doReport(){
        // Sends the group id with the current cid; on success the toast shows the server's own
        // desc text, not a fixed message.
        serverDao.doReportGroup(group_id, cid, new RequestCallBack<String>() {
            @Override
            public void start() {
                showDialogByProgressDialog("");
            }

            @Override
            public void finish(NetResponse<String> result) {
                cancelByProgressDialog();
                if (result.netMsg.success) {
                    showMessageByRoundToast(result.desc);
                }else {
                    showMessageByRoundToast("操作失败");
                }
            }
        });
    }

    private void doExit(){
        // Dissolving and leaving share the same success steps: the tag is dropped, JPush gets the
        // reduced set without a callback, the set is saved, and RESULT_OK is returned before
        // closing. On failure only the progress dialog closes, and no message is shown.
        if (member_rank==0||member_rank==1){
            serverDao.doDelGroup(group_id, new RequestCallBack<String>() {
                @Override
                public void start() {
                    showDialogByProgressDialog("");
                }

                @Override
                public void finish(NetResponse<String> result) {
                    cancelByProgressDialog();
                    if (result.netMsg.success) {
                        tags.remove(group_id);
                        JPushInterface.setTags(G8_Activity.this, tags, null);
                        spf.edit().putStringSet("tags", new HashSet<String>(tags)).apply();
                        showMessageByRoundToast(result.desc);
                        Intent intent = new Intent(G8_Activity.this,G4_Activity.class);
                        setResult(RESULT_OK,intent);
                        G8_Activity.this.finish();
                    }
                }
            });
        }else {
            serverDao.doExitGroup(group_id, new RequestCallBack<String>() {
                @Override
                public void start() {
                    showDialogByProgressDialog("");
                }

                @Override
                public void finish(NetResponse<String> result) {
                    cancelByProgressDialog();
                    if (result.netMsg.success) {
                        tags.remove(group_id);
                        JPushInterface.setTags(G8_Activity.this, tags, null);
                        spf.edit().putStringSet("tags", new HashSet<String>(tags)).apply();
                        showMessageByRoundToast(result.desc);
                        Intent intent = new Intent(G8_Activity.this,G4_Activity.class);
                        setResult(RESULT_OK,intent);
                        G8_Activity.this.finish();
                    }
                }
            });
        }

    }
    /**
     * 设置点击事件监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the top-bar back button, the report row, the exit button and the
            // popup's buttons, since it is also passed to the popup's constructor.
            switch (v.getId()) {
                case R.id.btn_dismiss:
                    if(b7_Report_PopupWindow.isShowing()) {
                        b7_Report_PopupWindow.dismiss();
                    }
                    break;
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.btn_exit:
                    doExit();
                    break;
                case R.id.ll_report:
                    // Opens the report popup at the bottom centre of the window, using ll_top only
                    // as the anchor view.
                    b7_Report_PopupWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.CENTER | Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.btn_harass:
                    // Each category button sets cid first, then reports, then closes the popup;
                    // reversing the first two would send the previous category.
                    cid = "1";
                    doReport();
                    b7_Report_PopupWindow.dismiss();
                    break;
                case R.id.btn_sexy:
                    cid = "2";
                    doReport();
                    b7_Report_PopupWindow.dismiss();
                    break;
                case R.id.btn_ad:
                    cid = "3";
                    doReport();
                    b7_Report_PopupWindow.dismiss();
                    break;
                case R.id.btn_polity:
                    cid = "4";
                    doReport();
                    b7_Report_PopupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
