/*
 * Lets the user pick a place and returns it to the caller as a PoiItem under "data" with
 * RESULT_OK. On open it lists up to five saved places from the "search" preferences. Every text
 * change starts an asynchronous POI search in the city stored under CITY_NAME, and onPoiSearched
 * replaces the list with the results. Tapping a row saves that place to history before returning
 * it. The map row opens D8_Activity and passes its pick straight through. Row clicks read poiItems
 * by position, so poiItems and the adapter's list must stay the same list.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class D22_Activity extends BaseActivity implements
		TextWatcher, PoiSearch.OnPoiSearchListener, View.OnClickListener {
	private TextView tv_clear;
	private SharedPreferences spf;
	private LinearLayout ll_map;
	private ListView lv_container;
	private AutoCompleteTextView auto_search;
	/**
	 * Request code that onActivityResult checks to recognise a result coming back from the map
	 * picker.
	 */
	private static final int REQUEST_MAP = 1001;
	private AMap aMap;
	private ListAdapter mAdapter;
	private String keyWord = "";
	private PoiResult poiResult;
	private int currentPage = 0;
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	/**
	 * Each saved place is one entry, "latitude,longitude,title", stored under "historyPlace" and
	 * split below into lists read by the same index, so entry i of each list is one place's title,
	 * latitude and longitude. Entries of the older "historyString" key, titles alone, are not read.
	 */
	private Set<String> historyString = new HashSet<String>();
	private List<String> listStr = new ArrayList<String>();
	private List<String> listLat = new ArrayList<String>();
	private List<String> listLng = new ArrayList<String>();
	/**
	 * Shared click handler for the back button, the map row and the clear-history label.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.ll_map:
				intent.setClass(D22_Activity.this, D8_Activity.class);
				startActivityForResult(intent, REQUEST_MAP);
				break;
			case R.id.tv_clear:
				// Clearing the editor removes every key in the "search" file, not just
				// "historyPlace", and an empty adapter replaces the current list.
				spf = getSharedPreferences("search", MODE_PRIVATE);
				spf.edit().clear().commit();
				historyString.clear();
				poiItems.clear();
				mAdapter = new ListAdapter(new ArrayList<PoiItem>());
				lv_container.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// Hides the soft keyboard before reading the keyword.
				InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				searchButton();
			}
			// Returning false does not consume the key, so the text view still receives Enter.
			return false;
		}
	};
	/**
	 * Rows shown by the current adapter; the item click handler indexes into this list, so each
	 * code path that sets a new adapter sets it on this same list.
	 */
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	/**
	 * Titles of the latest search results; onTextChanged empties it before each new search.
	 */
	private List<String> listString = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d22);
		spf = getSharedPreferences("search", MODE_PRIVATE);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		ll_map = (LinearLayout) findViewById(R.id.ll_map);
		lv_container = (ListView) findViewById(R.id.lv_container);
		auto_search = (AutoCompleteTextView) findViewById(R.id.auto_search);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("选地理位置");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);
		auto_search.addTextChangedListener(this);
		auto_search.setOnKeyListener(keyListener);
		ll_map.setOnClickListener(listener);
		tv_clear.setOnClickListener(listener);
		// 显示历史记录
		try {
			// A history entry that lacks two commas or has a non-numeric coordinate throws here,
			// ending the load before any adapter is set.
			poiItems.clear();
			historyString = new HashSet<String>(spf.getStringSet("historyPlace",
					new HashSet<String>()));
			listStr = new ArrayList<String>();
			listLat = new ArrayList<String>();
			listLng = new ArrayList<String>();
			for (String hisString : historyString) {
				// A limit of 3 keeps commas in the title, so "31.2,121.4,Park, North" gives
				// latitude "31.2", longitude "121.4" and title "Park, North".
				String[] place = hisString.split(",", 3);
				listLat.add(place[0]);
				listLng.add(place[1]);
				listStr.add(place[2]);
			}
			// With 8 saved entries, i runs from 3 to 7, giving the last five in the set's
			// iteration order, which is not the order they were saved.
			if (historyString.size() > 5) {
				for (int i = (historyString.size() - 5); i < historyString
						.size(); i++) {
					LatLonPoint latlng = new LatLonPoint(Double.parseDouble(listLat
							.get(i)), Double.parseDouble(listLng.get(i)));
					// The item id is the entry's index as text, and the snippet is empty.
					PoiItem pi = new PoiItem(i + "", latlng, listStr.get(i),
							"");
					poiItems.add(pi);
				}
			} else {
				for (int i = 0; i < historyString.size(); i++) {
					LatLonPoint latlng = new LatLonPoint(Double.parseDouble(listLat
							.get(i)), Double.parseDouble(listLng.get(i)));
					PoiItem pi = new PoiItem(i + "", latlng, listStr.get(i),
							"");
					poiItems.add(pi);
				}
			}

			mAdapter = new ListAdapter(poiItems);
			lv_container.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 存储历史记录
				PoiItem pi = poiItems.get(position);
				System.out.println("hisSting:" + pi.getTitle() + ",hisLat:"
						+ pi.getLatLonPoint().getLatitude() + ",hisLng:"
						+ pi.getLatLonPoint().getLongitude());
				// The set drops duplicate strings, so a place already saved with the same title and
				// coordinates is not stored again.
				historyString.add(pi.getLatLonPoint().getLatitude() + ","
						+ pi.getLatLonPoint().getLongitude() + "," + pi.getTitle());
				// The set is committed before finishing, so the chosen place appears in history
				// the next time this screen opens.
				SharedPreferences.Editor editor = spf.edit();
				editor.putStringSet("historyPlace", historyString);
				editor.commit();
				Intent intent = new Intent();
				intent.putExtra("data", pi);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * Only stores the keyword and warns when it is empty; the searches themselves are started from
	 * onTextChanged.
	 */
	public void searchButton() {
		keyWord = auto_search.getText().toString();
		if ("".equals(keyWord)) {
			showMessageByRoundToast("请输入搜索关键字");
		}
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		// The progress dialog is closed again in onPoiSearched.
		showDialogByProgressDialog("");
		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", MainApp.getPref("CITY_NAME", ""));// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(100);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		cancelByProgressDialog();
		// A result code of 0 is taken as success; any other code is dropped with no message.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Because onTextChanged replaces query on every keystroke, this equality check
				// discards results that belong to an earlier keystroke.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					// Reassigning poiItems keeps click positions aligned with the rows the new
					// adapter shows.
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					// When there are no items but suggestion cities do exist, neither the list nor
					// a message changes.
					if (poiItems != null && poiItems.size() > 0) {
						for (int i = 0; i < poiItems.size(); i++) {
							Log.e("poiItems", poiItems.get(i).getTitle());
							listString.add(poiItems.get(i).getTitle());
						}
						mAdapter = new ListAdapter(poiItems);
						lv_container.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					} else if (suggestionCities == null
							|| suggestionCities.size() <= 0) {
						showMessageByRoundToast("没有搜索到结果");
					}
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence sequences, int start, int before,
			int count) {
		// Each change, including one down to an empty field, starts a new page-0 search for the
		// trimmed text with up to 100 results.
		String newText = sequences.toString().trim();
		listString.clear();
		currentPage = 0;
		query = new PoiSearch.Query(newText, "", MainApp.getPref("CITY_NAME", ""));// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(100);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	// 处理地图查询结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A place picked on the map is passed through as this screen's result and is not added to
		// history.
		if (resultCode == RESULT_OK && requestCode == REQUEST_MAP) {
			PoiItem pi = data.getParcelableExtra("data");
			Intent intent = new Intent();
			intent.putExtra("data", pi);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Shows each PoiItem's title in a row and keeps a reference to the list it is given rather
	 * than a copy.
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<PoiItem> listString;

		public ListAdapter(List<PoiItem> listString) {
			this.listString = listString;
			inflater = LayoutInflater.from(D22_Activity.this);
		}

		@Override
		public int getCount() {

			return listString.size();
		}

		@Override
		public Object getItem(int position) {

			return listString.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView.
			View view = inflater.inflate(R.layout.route_inputs, null);
			TextView tv = (TextView) view
					.findViewById(R.id.online_user_list_item_textview);
			tv.setText(listString.get(position).getTitle());
			return view;
		}

	}
}
