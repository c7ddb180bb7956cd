/*
 * Group member list. One getGroupUsers call is flattened into a single list for a pinned-section
 * ListView: a header row then the owner, then optional admin and member sections, each a header
 * followed by its people. The raw JSON text of applicants, admins and members is kept and passed
 * to G10_Index_Activity from the "编辑" button, which only ranks 1 and 2 see. Pull-to-refresh clears
 * the list and reloads it. Load-more always reports that there is no more data. Tapping a row
 * opens B5_Activity with that row's uid.
 */
package com.torvero.qk_pin.activity.g;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.adapter.GroupMembersAdapter;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.view.PinnedSectionListView;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：群成员列表界面
 */

public class G9_Activity extends BaseActivity{
    private PinnedSectionListView lv_container;
    private RefreshLayout myRefreshListView;
    /**
     * These four flags are written in onSaveInstanceState; of them only addPadding is read here,
     * by initializePadding.
     */
    private boolean isFastScroll;
    private boolean addPadding;
    private boolean isShadowVisible = true;
    private boolean hasHeaderAndFooter;
    private ServerDao serverDao;
    private String group_id = "";
    /**
     * Flat row list: SECTION entries are header rows and ITEM entries are people. A list position
     * is used directly as an index into it.
     */
    private List<UserInfo> mData = new ArrayList<UserInfo>();
    private GroupMembersAdapter mAdapter;
    /**
     * Raw JSON array text for G10_Index_Activity; each of these three stays empty when the server
     * sends an empty string for that list.
     */
    private String joinData = "";
    private String adminData = "";
    private String memberData = "";
    private int member_rank = -1;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFastScroll", isFastScroll);
        outState.putBoolean("addPadding", addPadding);
        outState.putBoolean("isShadowVisible", isShadowVisible);
        outState.putBoolean("hasHeaderAndFooter", hasHeaderAndFooter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g9);
        lv_container = (PinnedSectionListView) findViewById(R.id.lv_container);
        myRefreshListView = (RefreshLayout) findViewById(R.id.swipe_layout);
        serverDao= new ServerDaoImpl(this);
        group_id = getIntent().getStringExtra("group_id");
        initializePadding();
        lv_container.setDivider(null);
        myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_blue_bright);
        myRefreshListView.setOnRefreshListener(onRefresh);
        myRefreshListView.setOnLoadListener(onLoad);
        ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
        TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
        tv_title.setText("群成员列表");
        il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
        TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
        member_rank = getIntent().getIntExtra("member_rank",-1);
        Log.e("rank",member_rank+"");
        // Only ranks 1 and 2 get the edit action; for every other rank, including the -1 default,
        // the button is hidden and has no listener.
        if (member_rank==1||member_rank==2) {
            tv_right.setText("编辑");
            il_topbar.findViewById(R.id.tv_right).setOnClickListener(listener);
        }else {
            tv_right.setVisibility(View.GONE);
        }
        loadData();
        lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(G9_Activity.this,B5_Activity.class);
                // The uid is an int, so it is turned into a string for the "fid" extra.
                intent.putExtra("fid", mData.get(i).getUid()+"");
                startActivity(intent);
            }
        });
    }

    /**
     * Appends to mData without clearing it, so a caller that reloads must clear first, as
     * onRefresh does; onCreate calls it once on an empty list.
     */
    private void loadData(){
        serverDao.getGroupUsers(group_id, new RequestCallBack<String>() {
            @Override
            public void start() {
                showDialogByProgressDialog("");
            }
            @Override
            public void finish(NetResponse<String> result) {
                cancelByProgressDialog();
                // The refresh spinner stops whether or not the request succeeded.
                myRefreshListView.setRefreshing(false);
                if (result.netMsg.success) {
                    if (result.content != null) {
                        try {
                            JSONObject object = new JSONObject(result.content);
                            // Reset before parsing so that a list now sent as "" does not pass
                            // stale JSON from an earlier load to the edit screen.
                            joinData = "";
                            adminData = "";
                            memberData = "";
                            //在操作JSONArray或JSONObject前，先判断opt的key是否为空
                            if (!object.opt("apply_joiners").equals("")) {
                                JSONArray apply_joiners = object.optJSONArray("apply_joiners");
                                joinData = apply_joiners.toString();
                            }
                            // The owner section is always added and uses only the first entry of
                            // group_master.
                            UserInfo userInfo = new UserInfo(UserInfo.SECTION,"群主");
                            mData.add(userInfo);
                            JSONArray group_master = object.optJSONArray("group_master");
                            JSONObject object1 = group_master.optJSONObject(0);
                            UserInfo info = new UserInfo();
                            // uid arrives as a string; a non-numeric value throws
                            // NumberFormatException, which the catch below handles.
                            info.setUid(Integer.parseInt(object1.optString("uid")));
                            info.setUname(object1.optString("uname"));
                            info.setApi_icon(object1.optString("api_icon"));
                            info.setSex(object1.optString("sex"));
                            info.setIdentity(object1.optString("identity"));
                            info.setCtime(object1.optString("ctime"));
                            info.setMember_rank(object1.optString("member_rank"));
                            info.setAge(object1.optString("age"));
                            info.setType(UserInfo.ITEM);
                            mData.add(info);

                            // Example: one owner, two admins and group_members as "" give five
                            // rows: header 群主, owner, header 群管理员, admin1, admin2.
                            if (!object.opt("group_admin").equals("")) {
                                UserInfo userInfo1 = new UserInfo(UserInfo.SECTION,"群管理员");
                                mData.add(userInfo1);
                                JSONArray group_admin = object.optJSONArray("group_admin");
                                adminData = group_admin.toString();
                                for (int i = 0;i<group_admin.length();i++) {
                                    UserInfo info1 = new UserInfo();
                                    JSONObject object2 = group_admin.optJSONObject(i);
                                    info1.setUid(Integer.parseInt(object2.optString("uid")));
                                    info1.setUname(object2.optString("uname"));
                                    info1.setApi_icon(object2.optString("api_icon"));
                                    info1.setSex(object2.optString("sex"));
                                    info1.setIdentity(object2.optString("identity"));
                                    info1.setCtime(object2.optString("ctime"));
                                    info1.setMember_rank(object2.optString("member_rank"));
                                    info1.setAge(object2.optString("age"));
                                    info1.setType(UserInfo.ITEM);
                                    mData.add(info1);
                                }
                            }

                            if (!object.opt("group_members").equals("")) {
                                UserInfo userInfo2 = new UserInfo(UserInfo.SECTION,"群成员");
                                mData.add(userInfo2);
                                JSONArray group_members = object.optJSONArray("group_members");
                                memberData = group_members.toString();
                                for (int i = 0;i<group_members.length();i++) {
                                    UserInfo info2 = new UserInfo();
                                    JSONObject object3 = group_members.optJSONObject(i);
                                    info2.setUid(Integer.parseInt(object3.optString("uid")));
                                    info2.setUname(object3.optString("uname"));
                                    info2.setApi_icon(object3.optString("api_icon"));
                                    info2.setSex(object3.optString("sex"));
                                    info2.setIdentity(object3.optString("identity"));
                                    info2.setCtime(object3.optString("ctime"));
                                    info2.setMember_rank(object3.optString("member_rank"));
                                    info2.setAge(object3.optString("age"));
                                    info2.setType(UserInfo.ITEM);
                                    mData.add(info2);
                                }
                            }
                                // A new adapter is built over mData on every successful parse
                                // rather than notifying the old one.
                                mAdapter = new GroupMembersAdapter(G9_Activity.this,mData);
                                lv_container.setAdapter(mAdapter);
                        } catch (Exception e) {
                            // Rows appended before the failure stay in mData; the existing adapter
                            // is refreshed to show them, followed by a toast.
                            Log.e("G9_Activity", "getGroupUsers parse", e);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            showMessageByRoundToast("数据解析失败");
                        }
                    }else {
                        showMessageByRoundToast("暂无数据");
                    }
                    }
            }
        });
    }
    /**
     * 设置点击事件监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.tv_right:
                    Intent intent = new Intent(G9_Activity.this,G10_Index_Activity.class);
                    intent.putExtra("joinData",joinData);
                    intent.putExtra("adminData",adminData);
                    intent.putExtra("memberData",memberData);
                    intent.putExtra("group_id",group_id);
                    intent.putExtra("member_rank",member_rank);
                    startActivity(intent);
                    break;

                default:
                    break;
            }

        }
    };
    private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            // Cleared before reloading because loadData appends; the adapter is told at once so
            // the list never renders rows that are no longer there.
            mData.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            loadData();
        }
    };
    private Handler mHandler = new Handler();
    private RefreshLayout.OnLoadListener onLoad = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // The toast appears after 1000 ms, but setLoading(false) below runs at once without
            // waiting for it.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    showMessageByRoundToast("没有更多数据");
                }
            }, 1000);
            myRefreshListView.setLoading(false);
        }
    };
    /**
     * Applies one padding value to all four sides: 16 dp when addPadding is set, for example 32 px
     * at density 2.0, otherwise 0.
     */
    private void initializePadding() {
        int padding;
        float density = this.getResources().getDisplayMetrics().density;
        if (addPadding) {
            padding = (int) (16 * density);
        } else {
            padding = 0;
        }
        lv_container.setPadding(padding,padding,padding,padding);
    }

}
