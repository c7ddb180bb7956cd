/*
 * Shows a grid of car brands grouped under sticky letter headers and lets the user pick a brand,
 * then a model in A15_Activity, and returns the choice to this activity's caller. onCreate shows a
 * progress dialog and starts MyThread. That thread fetches the brand list as JSON, gives each
 * brand a sort letter and a section number, sorts the list and builds the all layout the side bar
 * uses. It then posts back to the main thread to set the grid adapter. A model picked in
 * A15_Activity comes back through onActivityResult and is forwarded to the caller.
 */
package com.torvero.qk_pin.activity.a;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.adapter.StickyGridAdapter;
import com.torvero.qk_pin.entity.Car;
import com.torvero.qk_pin.utils.CharacterParser;
import com.torvero.qk_pin.utils.HttpUtils;
import com.torvero.qk_pin.utils.PinyinUtil;
import com.torvero.qk_pin.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class A14_Activity extends BaseActivity {
	private StickyGridHeadersGridView mGridView;
	private ServerDao serverDao;
	/**
	 * Created with the activity on the main thread, so runnables MyThread posts here run where
	 * views and dialogs may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Next section number to hand out; it is static, so it is shared by every instance and is not
	 * reset when the activity is created again.
	 */
	private static int section = 1; // 记录title的section
	/**
	 * Maps a first letter to the section number it was given, so brands with the same first letter
	 * share one section.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>(); // 储存每个section

	private List<Car> cars = new ArrayList<Car>();
	/**
	 * Cell list built by getPostion: a Character for each letter header followed by blank String
	 * cells; the side bar finds letter positions here.
	 */
	private List<Object> all = new ArrayList<Object>();
	private StickyGridAdapter adapter;
	private CharacterParser characterParser;

	private TextView tv;
	private SideBar sideBar;
	private String flag = "";
	/**
	 * Letter of the group being built; '*' means no group has started yet.
	 */
	private char newchar = '*';
	/**
	 * Count of cells added to all, used to pad each letter group to a multiple of three.
	 */
	private int footnote = 0;

	private static final int REQUEST_ITEM = 101;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_a14);
		MainApp.addActivity(this);
		serverDao = new ServerDaoImpl(this);

		mGridView = (StickyGridHeadersGridView) findViewById(R.id.asset_grid);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		tv = (TextView) findViewById(R.id.tv);
		sideBar.setTextView(tv);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				for (int i = 0; i < all.size(); i++) {
					// Finds the first Character in all equal to the touched letter and scrolls the
					// grid to that index; a letter with no brands leaves the grid where it is.
					Object name = all.get(i);
					if (name instanceof Character
							&& s.charAt(0) == ((Character) name).charValue()) {
						mGridView.setSelection(i);
						break;
					}
				}
			}
		});

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("品牌车型");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		((TextView) il_topbar.findViewById(R.id.tv_right))
				.setVisibility(View.GONE);

		try {
			flag = getIntent().getStringExtra("flag");
		} catch (Exception e) {
		}

		// The dialog stays up until a runnable posted by MyThread cancels it, on success or on
		// failure.
		showDialogByProgressDialog("");
		MyThread mt = new MyThread();
		mt.start();

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Intent intent = new Intent(A14_Activity.this,
						A15_Activity.class);
				intent.putExtra("flag", flag);
				intent.putExtra("id", cars.get(position).getBrand_id());
				intent.putExtra("name", cars.get(position).getBrand_name());
				intent.putExtra("icon", cars.get(position).getBrand_logo());
				// Passes the brand's versions as JSON text; A15_Activity parses it into its model
				// list.
				intent.putExtra("car_version_id", cars.get(position)
						.getCar_version());
				// The pick comes back in onActivityResult under REQUEST_ITEM.
				startActivityForResult(intent, REQUEST_ITEM);
			}
		});

	}

	/**
	 * Walks the sorted brands and appends cells to all. On the first brand, and whenever the first
	 * sort letter changes, it pads the previous group with blanks until footnote is a multiple of
	 * three, then adds the letter and three blanks, counting four cells. Each further brand with
	 * the same letter adds one blank. Example for A, A, B: A gives [A, ' ', ' ', ' '] and footnote
	 * 4; the second A adds a blank (5); B pads one blank (6), then adds B and three blanks (10).
	 * all and newchar are never reset, so a later call appends to the earlier result.
	 */
	public void getPostion(List<Car> data) {
		for (int i = 0; i < cars.size(); i++) {
			Car sortModel = data.get(i);
			String sortLetters = sortModel.getSortLetters();
			if (newchar == '*') {
				newchar = sortLetters.toCharArray()[0];
				all.add(newchar);
				all.add(" ");
				all.add(" ");
				footnote++;
				footnote++;
				footnote++;
				all.add(" ");
				footnote++;
			} else {
				if (sortLetters.toCharArray()[0] == newchar) {
					all.add(" ");
					footnote++;
				} else {
					if (footnote % 3 != 0) {
						int c = 3 - footnote % 3;
						for (int j = 0; j < c; j++) {
							all.add(" ");
							footnote++;
						}
					}
					newchar = sortLetters.toCharArray()[0];
					all.add(newchar);
					all.add(" ");
					all.add(" ");
					footnote++;
					footnote++;
					footnote++;
					all.add(" ");
					footnote++;
				}
			}
		}

	}

	// 根据品牌名拼音设置排序字母
	private List<Car> filledData(List<Car> data) {
		// Reuses each Car object and writes its own fields back onto it. It then replaces the sort
		// letter with the uppercase first letter of the brand name's pinyin, or with '#' when that
		// letter is not A to Z. The returned list holds the same objects as data.
		List<Car> mSortList = new ArrayList<Car>();
		for (int i = 0; i < data.size(); i++) {
			Car sortModel = data.get(i);
			sortModel.setBrand_id(data.get(i).getBrand_id());
			sortModel.setBrand_logo(data.get(i).getBrand_logo());
			sortModel.setBrand_name(data.get(i).getBrand_name());
			sortModel.setBrand_versions(data.get(i).getBrand_versions());
			sortModel.setCar_version(data.get(i).getCar_version());
			sortModel.setSection(data.get(i).getSection());
			sortModel.setSortLetters(data.get(i).getSortLetters());

			// 汉字转换成拼音
			String pinyin = PinyinUtil
					.hanziToPinyin(data.get(i).getBrand_name().toString());
			// substring(0, 1) throws if the pinyin comes back empty.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			Log.e("pinyin",
					new StringBuilder(sortModel.toString()).append(",")
							.append(pinyin).append(",").append(sortString)
							.toString());

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * On a non-null result this replaces cars with the returned list and sets a new grid adapter
	 * on it; otherwise it shows the dialog again with a no-data message.
	 */
	private void loadData() {
		serverDao.getCarList(new RequestCallBack<List<Car>>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<List<Car>> result) {
				cancelByProgressDialog();
				if (result.content != null) {
					cars = result.content;

					for (int i = 0; i < cars.size(); i++) {
						Car car = new Car();
						String ym = PinyinUtil.getHeadByString(car
								.getBrand_name())[0];
						if (!sectionMap.containsKey(ym)) {
							car.setSection(section);
							sectionMap.put(ym, section);
							section++;
						} else
							car.setSection(sectionMap.get(ym));
					}

					adapter = new StickyGridAdapter(A14_Activity.this, cars);
					mGridView.setAdapter(adapter);
				} else
					showDialogByProgressDialog("暂无数据");
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				// Back button: reports a cancellation to the caller.
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick in A15_Activity is handled; a cancel there leaves this grid open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ITEM:
				if (data != null) {
					// Copies the five extras from A15_Activity into a new result and finishes, so
					// the caller receives brand and model in one step.
					Intent intent = new Intent();
					intent.putExtra("car_brand_id",
							data.getStringExtra("car_brand_id"));
					intent.putExtra("car_version_id",
							data.getStringExtra("car_version_id"));
					intent.putExtra("car_name",
							data.getStringExtra("car_name"));
					intent.putExtra("version_name",
							data.getStringExtra("version_name"));
					intent.putExtra("icon", data.getStringExtra("icon"));
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
		}
	}

	/**
	 * Does the fetch and parsing off the main thread. It writes cars, sectionMap, section and all,
	 * and touches views only through handler.
	 */
	class MyThread extends Thread {

		public void run() {
			String url = "http://203.0.113.40/index.php?app=mobile&mod=Func&act=getCarBrandList";
			String jsonString = HttpUtils.getJsonFromNetwork(url);
			characterParser = CharacterParser.getInstance();
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				// optJSONArray returns null when info is missing or is not an array; length() then
				// throws, and the catch shows the no-data toast.
				JSONArray cararr = jsonObj.optJSONArray("info");
				for (int i = 0; i < cararr.length(); i++) {
					JSONObject jsonobj = cararr.optJSONObject(i);
					Car car = new Car();
					car.setBrand_id(jsonobj.optString("brand_id"));
					car.setBrand_name(jsonobj.optString("brand_name"));
					car.setBrand_logo(jsonobj.optString("brand_logo"));
					// brand_versions is stored as its JSON text; A15_Activity parses it later.
					if (jsonobj.optJSONArray("brand_versions") != null)
						car.setCar_version(jsonobj.optJSONArray(
								"brand_versions").toString());

					// Names that begin with this character get a four-character prefix, so the
					// first-letter lookup below reads the prefix instead. The prefix is removed
					// again after sorting and layout.
					if (car.getBrand_name().startsWith("讴")) {
						car.setBrand_name("oabc" + car.getBrand_name());
					}

					String ym = characterParser.getSelling(car.getBrand_name())
							.substring(0, 1).toUpperCase();
					// Letters A to Z become the sort letter; anything else is grouped under '#'.
					if (ym.matches("[A-Z]")) {
						car.setSortLetters(ym.toUpperCase());
					} else {
						car.setSortLetters("#");
					}

					// The section is keyed on ym before the '#' mapping, so each distinct
					// non-letter start gets its own section. Example with first letters B, B, C
					// and section at 1: B gets 1 and section becomes 2, the second B reuses 1, and
					// C gets 2.
					if (!sectionMap.containsKey(ym)) {
						car.setSection(section);
						sectionMap.put(ym, section);
						section++;
					} else
						car.setSection(sectionMap.get(ym));

					cars.add(car);
				}

				// Car's own ordering decides the sort; getPostion starts a new header at every
				// change of letter, so brands with the same letter must be adjacent.
				Collections.sort(cars);
				getPostion(cars);
				for (int i = 0; i < cars.size(); i++) {
					String name = cars.get(i).getBrand_name();
					// substring(4) removes exactly the four-character prefix added above.
					if (name.startsWith("oabc"))
						cars.get(i).setBrand_name(name.substring(4, name.length()));
				}

				// Posted to the main thread because the adapter, the grid and the dialog are
				// views.
				handler.post(new Runnable() {

					public void run() {
						adapter = new StickyGridAdapter(A14_Activity.this, cars);
						mGridView.setAdapter(adapter);
						cancelByProgressDialog();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while parsing or building the list only prints a trace and shows a
				// no-data toast.
				handler.post(new Runnable() {

					public void run() {
						cancelByProgressDialog();
						showMessageByRoundToast("暂无数据");
					}
				});
			}
		}

	}

}
