/*
 * Lets the user set a commuting route: a home place and a company place, each picked in
 * D22_Activity and returned as a PoiItem, plus a going-to-work time and an after-work time picked
 * in a PickerDay. On creation loadData fetches the saved route and fills the f_* (home) and c_*
 * (company) fields and their text views, and later picks overwrite them. Confirm sends the fields
 * together with the two displayed times through setData. The flag and is_go fields remember which
 * target a pending pick belongs to, so each must be set before its picker or child activity opens.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

import java.util.Date;

import org.velvelin.melody.cdpackage.widget.PickerDay;
import org.velvelin.melody.cdpackage.widget.Utils;
import org.json.JSONObject;

/**
 * 设置上下班线路
 */
public class D_SettingLineActivity extends BaseActivity {
    public static String dateStr = "";

    private PickerDay pd;
    private PoiItem poiItem;

    private LinearLayout ll_home;
    private LinearLayout ll_company;
    private Button btn_confirm;
    private TextView tv_work;
    private TextView tv_after;


    private TextView tv_home;
    private TextView tv_company;

    /**
     * Kept after startActivityForResult returns so that onActivityResult knows whether the
     * returned place fills the f_* or c_* fields.
     */
    private int flag = 1;          // 1 表示选择家  2 表示选择公司
    /**
     * Posts the delayed finish after a successful save.
     */
    private Handler mHandler = new Handler();
    private static final int REQUEST_LINE = 101;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_line);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_company = (LinearLayout) findViewById(R.id.ll_company);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_work = (TextView) findViewById(R.id.tv_work);
        tv_after = (TextView) findViewById(R.id.tv_after);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_company = (TextView) findViewById(R.id.tv_company);

        tv_after.setOnClickListener(listener);
        tv_work.setOnClickListener(listener);
        ll_company.setOnClickListener(listener);
        ll_home.setOnClickListener(listener);
        btn_confirm.setOnClickListener(listener);

        ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
        TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
        tv_title.setText("设置上下班线路");
        il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);

        loadData();

    }


    /**
     * 0 sends the picked time to tv_work and 1 to tv_after; it is set by the tv_work or tv_after
     * case before the picker opens and read when btn_ok arrives.
     */
    private int is_go = 0;

    /**
     * Shared by this page's views and also handed to every PickerDay it creates, so a single
     * switch on view id serves both.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            switch (v.getId()) {
                case R.id.btn_ok:
                    // pd is assigned only in the tv_work and tv_after cases, so this case depends
                    // on one of them having opened the picker; each part is zero-padded to two
                    // digits, so hours 7 and min 5 give "07:05".
                    int hours=pd.hours.getCurrentItem();
                    int min=pd.min.getCurrentItem();
                    String hoursStr="";
                    if(hours<10){
                        hoursStr="0"+hours;
                    }else{
                        hoursStr=hours+"";
                    }
                    String minStr="";
                    if(min<10){
                        minStr="0"+min;
                    }else{
                        minStr=min+"";
                    }
                    if (is_go == 0){
                        tv_work.setText(hoursStr + ":" + minStr);
                    } else {
                        tv_after.setText(hoursStr + ":" + minStr);
                    }
                    pd.dismiss();
                    break;
                case R.id.btn_cancle:
                    pd.dismiss();
                    break;
                case R.id.tv_work:
                    is_go = 0;
                    // A new PickerDay is created on every open, seeded with a string whose last
                    // two parts are 8 and 0 here and 18 and 0 for the after-work picker.
                    pd = new PickerDay(D_SettingLineActivity.this,
                            Utils.getIntegerWeekNumber(new Date()) + "-" + 8 + "-" + 0, listener);
                    pd.showAtLocation(v, Gravity.CENTER, 0, 0);
                    break;
                case R.id.tv_after:
                    is_go = 1;
                    pd = new PickerDay(D_SettingLineActivity.this,
                            Utils.getIntegerWeekNumber(new Date()) + "-" + 18 + "-" + 0, listener);
                    pd.showAtLocation(v, Gravity.CENTER, 0, 0);
                    break;
                case R.id.btn_confirm:
                    setData();
                    break;
                // Both place rows open the same D22_Activity and differ only in flag, which is
                // sent as an extra and also kept for onActivityResult.
                case R.id.ll_home:
                    flag = 1;
                    i.setClass(D_SettingLineActivity.this, D22_Activity.class);
                    i.putExtra("flag", flag);
                    startActivityForResult(i, REQUEST_LINE);
                    break;
                case R.id.ll_company:
                    flag = 2;
                    i.setClass(D_SettingLineActivity.this, D22_Activity.class);
                    i.putExtra("flag", flag);
                    startActivityForResult(i, REQUEST_LINE);
                    break;
                case R.id.btn_left:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends home coordinates and address, the going-to-work text, company coordinates and address,
     * and the after-work text, in that order; times are read from the views, so whatever loadData
     * or the picker last wrote is sent. On success the page closes 500 ms after the toast, and on
     * failure only the progress dialog is closed.
     */
    private void setData() {
        serverDao.setLine(f_lat, f_lng, f_addr, tv_work.getText().toString().trim(), c_lat, c_lng, c_addr, tv_after.getText().toString().trim(), new RequestCallBack<String>() {
            public void start() {
                showDialogByProgressDialog("");
            }

            public void finish(NetResponse<String> result) {
                cancelByProgressDialog();
                if (result.netMsg.success) {
                    showMessageByRoundToast("设置成功");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            D_SettingLineActivity.this.finish();
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * optString returns an empty string for a missing key, so absent values blank the views
     * instead of failing; a JSON parse error is swallowed and leaves both fields and views
     * unchanged.
     */
    private void loadData() {
        serverDao.getLine(new RequestCallBack<String>() {
            public void start() {
                showDialogByProgressDialog("");
            }

            ;

            public void finish(NetResponse<String> result) {
                cancelByProgressDialog();
                if (result.netMsg.success) {
                    try {
                        Log.e("setLine",result.content);
                        JSONObject jsonObject = new JSONObject(result.content);
                        f_lat = jsonObject.optString("f_latitude");
                        f_lng = jsonObject.optString("f_longitude");
                        f_addr = jsonObject.optString("f_addr");
                        f_time = jsonObject.optString("f_time");

                        c_lat = jsonObject.optString("c_latitude");
                        c_lng = jsonObject.optString("c_longitude");
                        c_addr = jsonObject.optString("c_addr");
                        c_time = jsonObject.optString("c_time");
                        tv_home.setText(f_addr);
                        tv_company.setText(c_addr);
                        tv_work.setText(f_time);
                        tv_after.setText(c_time);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Coordinates and addresses are kept as strings because setLine takes them as they are; f_time
     * and c_time are only copied into the views, since setData reads the times back from tv_work
     * and tv_after.
     */
    private String f_lat;
    private String f_lng;
    private String f_addr;
    private String f_time;
    private String c_lat;
    private String c_lng;
    private String c_addr;
    private String c_time;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing. The PoiItem's title becomes the address and its
        // latitude and longitude are turned into strings, with flag, set when the row was tapped,
        // choosing whether home or company is replaced.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LINE:
                    poiItem = data.getParcelableExtra("data");
                    if (flag == 1) {
                        f_addr = poiItem.getTitle();
                        f_lat = poiItem.getLatLonPoint().getLatitude() + "";
                        f_lng = poiItem.getLatLonPoint().getLongitude() + "";
                        tv_home.setText(f_addr);
                    } else if (flag == 2) {
                        c_addr = poiItem.getTitle();
                        c_lat = poiItem.getLatLonPoint().getLatitude() + "";
                        c_lng = poiItem.getLatLonPoint().getLongitude() + "";
                        tv_company.setText(c_addr);
                    }
                    break;
            }
        }
    }
}
