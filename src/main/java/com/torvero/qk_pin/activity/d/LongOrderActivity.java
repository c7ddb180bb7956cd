/*
 * Shows a paged list of long-distance orders fetched by loadData; pull-to-refresh restarts from
 * page 1, and coming to rest at the bottom of the list loads the next page. pageIndex is the page
 * being requested: it is raised before a load and stepped back when a later page fails or comes
 * back empty, so it stays on the last page that actually arrived. The server's car_status decides
 * whether ll_state is shown, and ll_state's visibility in turn decides whether tapping an order
 * opens D15_Activity or only shows a toast. Each successful load builds a new OrderAdapter over
 * mData.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Order;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 长途订单
 */
public class LongOrderActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private LinearLayout ll_state;
    private ListView lv_container;
    private OrderAdapter mAdapter;
    private List<Order> mData = new ArrayList<Order>();
    private int pageIndex = 1;
    /**
     * Starts from the saved preference so ll_state is right before the first response arrives,
     * then is replaced by each response's car_status.
     */
    private String car_status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d14);
        car_status = MainApp.getPref("car_status", "");
        initView();
    }

    private void initView() {
        ll_state = (LinearLayout) findViewById(R.id.ll_state);
        // Only status "2" hides ll_state; any other value, including the empty default, shows it.
        if ("2".equals(car_status)) {
            ll_state.setVisibility(View.GONE);
        } else {
            ll_state.setVisibility(View.VISIBLE);
        }
        ll_state.setOnClickListener(listener);
        ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
        TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
        tv_title.setText("长途订单");
        il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);

        lv_container = (ListView) findViewById(R.id.lv_container);
        myRefreshListView = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light,
                android.R.color.holo_blue_bright);
        myRefreshListView.setOnRefreshListener(onRefresh);

        loadData();
        lv_container.setOnScrollListener(this);
        lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // ll_state's visibility serves as the verification check: it is shown only when
                // car_status is not "2", and in that case orders cannot be opened.
                if (ll_state.getVisibility() == View.VISIBLE) {
                    showMessageByRoundToast("您目前还没有认证,无法抢单哦!");
                } else {
                    Intent intent = new Intent(LongOrderActivity.this, D15_Activity.class);
                    intent.putExtra("order_id", mData.get(position).getOrder_id());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Holds its own reference to the list it is given; loadData builds a new adapter whenever
     * mData is replaced or extended, which keeps the two in step.
     */
    class OrderAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Order> mData;

        public OrderAdapter(List<Order> mData) {
            this.mData = mData;
            inflater = LayoutInflater.from(LongOrderActivity.this);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but their child views are looked up again on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_d14_item, null);
            }
            ImageView iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tv_start = (TextView) convertView.findViewById(R.id.tv_start);
            TextView tv_end = (TextView) convertView.findViewById(R.id.tv_end);
            TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);

            Order order = mData.get(position);
            ImageLoader.getInstance().displayImage(order.getApi_icon(), iv_header, ImageLoaderConfig.options);
            tv_name.setText(order.getUname());
            tv_time.setText(order.getPool_time());
            tv_start.setText(order.getFrom_addr());
            tv_end.setText(order.getTo_addr());
            // A null or empty fare shows 面议 instead of a price, while a fare of "120" shows ￥120.
            if(order.getFare()!=null && !"".equals(order.getFare())){
                tv_money.setText("￥"+order.getFare());
            }else {
                tv_money.setText("面议");
            }
            // Hidden first because rows are recycled, so a status outside 0 to 4 would otherwise
            // keep the label of the row's previous order; 0 shows 已取消, 2 to 4 show 他人已抢 and 1
            // stays hidden.
            tv_state.setVisibility(View.GONE);
            switch (Integer.parseInt(order.getOrder_status())) {
                case 0:
                    tv_state.setVisibility(View.VISIBLE);
                    tv_state.setText("已取消");
                    break;
                case 1:
                    tv_state.setVisibility(View.GONE);
                    break;
                case 2:
                    tv_state.setVisibility(View.VISIBLE);
                    tv_state.setText("他人已抢");
                    break;
                case 3:
                    tv_state.setVisibility(View.VISIBLE);
                    tv_state.setText("他人已抢");
                    break;
                case 4:
                    tv_state.setVisibility(View.VISIBLE);
                    tv_state.setText("他人已抢");
                    break;
            }
            return convertView;
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.ll_state:
                    intent.setClass(LongOrderActivity.this, D12_Activity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Page 1 replaces mData with the parsed list and later pages append to it. An empty "data"
     * string, null content, a parse exception or a failed request each step pageIndex back by one
     * when it is above 1, so the next bottom stop asks for the same page again: at page 2 a bottom
     * stop raises it to 3, and an empty reply returns it to 2.
     */
    private void loadData() {
        serverDao.getLongOrder(String.valueOf(pageIndex), new RequestCallBack<String>() {
            public void start() {
                showDialogByProgressDialog("");
            }

            ;

            public void finish(NetResponse<String> result) {
                cancelByProgressDialog();
                // Stops the pull-to-refresh spinner whatever the outcome.
                myRefreshListView.setRefreshing(false);
                if (result.netMsg.success) {
                    if (result.content != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.content);
                            car_status = jsonObject.optString("car_status");
                            if ("2".equals(car_status)) {
                                ll_state.setVisibility(View.GONE);
                            } else {
                                ll_state.setVisibility(View.VISIBLE);
                            }
                            // The server signals that there are no more rows with an empty string
                            // in place of the array.
                            if (jsonObject.opt("data").equals("")) {
                                if (pageIndex > 1) pageIndex--;
                                showMessageByRoundToast("没有更多数据");
                            } else {
                                String msj = jsonObject.optJSONArray("data").toString();
                                List<Order> list = (List<Order>) new Gson().fromJson(msj, new TypeToken<List<Order>>() {
                                }.getType());
                                if (pageIndex == 1) {
                                    mData = list;
                                } else {
                                    mData.addAll(list);

                                }
                                // A new adapter is set on every load; for later pages the list
                                // then moves to one past the row that was first visible when the
                                // load was triggered, so the reader keeps their place.
                                mAdapter = new OrderAdapter(mData);
                                lv_container.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                                if (pageIndex > 1) {
                                    lv_container.setSelection(getFirstVisiblePosition + 1);
                                }
                            }

                        } catch (Exception e) {
                            if (pageIndex > 1) pageIndex--;
                        }
                    } else {
                        if (pageIndex > 1) pageIndex--;
                        showMessageByRoundToast("没有更多数据");
                    }
                } else {
                    if (pageIndex > 1) pageIndex--;
                    showMessageByRoundToast("暂无数据");
                }
            }
        });
    }

    private SwipeRefreshLayout myRefreshListView;

    /**
     * Clears the list and redraws before the request so stale rows vanish at once; page 1 then
     * replaces mData.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageIndex = 1;
            mData.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            loadData();
        }
    };

    /**
     * Raises the page before loading so that loadData's failure branches can step it back.
     */
    private RefreshLayout.OnLoadListener onLoad = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            pageIndex++;
            loadData();
        }
    };

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Position and screen y of the last row seen at the previous idle stop at the bottom, where
     * zero means nothing is recorded; getFirstVisiblePosition is saved when a page load starts,
     * for loadData's scroll-back.
     */
    private int getLastVisiblePosition = 0;
    private int lastVisiblePositionY = 0;
    private int getFirstVisiblePosition = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 0 is the idle state. A load needs two idle stops at the bottom with the last row at the
        // same position and height: the first stop records them and returns, and the second, if
        // both match, raises pageIndex and loads. With 20 rows and row 19 at y=1500, the first
        // stop stores (19, 1500) and a second stop at (19, 1500) requests page 2. After a load,
        // and in every other case, the record is cleared.
        if (scrollState == 0) {
            if (view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                View child = view.getChildAt(view.getChildCount() - 1);
                int[] location = new int[2];
                child.getLocationOnScreen(location);
                int y = location[1];
                if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {
                    getLastVisiblePosition = view.getLastVisiblePosition();
                    lastVisiblePositionY = y;
                    return;
                } else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y) {
                    pageIndex = pageIndex + 1;
                    getFirstVisiblePosition = view.getFirstVisiblePosition();
                    loadData();
                }
            }
            getLastVisiblePosition = 0;
            lastVisiblePositionY = 0;
            return;
        }
    }
}
