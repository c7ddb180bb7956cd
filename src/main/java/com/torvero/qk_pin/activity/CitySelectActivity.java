/*
 * Three-level area picker built from three lists. The first list is filled from the server with
 * parent id 0, and picking an item loads its children into the next list, from the local cache
 * when it holds them and otherwise from the server. Picking at one level clears the selection and
 * data of the levels below it, so the chosen items form one chain. The confirm button sets a flag
 * and finishes, and the overridden finish returns the chosen City objects under CITY_1 to CITY_3
 * only when that flag is set.
 */
package com.torvero.qk_pin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.base.BaseHolder;
import com.ixnezo.base.BaseSimpleAdapter;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.entity.City;

import java.util.List;

public class CitySelectActivity extends BaseActivity {

	/**
	 * Extra keys for the chosen first, second and third level; a level that was not chosen is put
	 * as null.
	 */
	public static final String CITY_1 = "city_1";
	public static final String CITY_2 = "city_2";
	public static final String CITY_3 = "city_3";

	private ListView listView2;
	private ListView listView3;
	private CityAdapter cityAdapter1;
	private CityAdapter cityAdapter2;
	private CityAdapter cityAdapter3;
	private City city1;
	private City city2;
	private City city3;
	private boolean hasSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);

		intActionBar();

		ListView listView1 = (ListView) findViewById(R.id.city_select_listview1);
		listView2 = (ListView) findViewById(R.id.city_select_listview2);
		listView3 = (ListView) findViewById(R.id.city_select_listview3);

		cityAdapter1 = new CityAdapter(this);
		// Each list gets its own highlight colour for the selected row.
		cityAdapter1.selectColor = R.color.Gray_light;
		cityAdapter2 = new CityAdapter(this);
		cityAdapter2.selectColor = android.R.color.darker_gray;
		cityAdapter3 = new CityAdapter(this);
		cityAdapter3.selectColor = R.color.Gray;

		listView1.setAdapter(cityAdapter1);
		listView2.setAdapter(cityAdapter2);
		listView3.setAdapter(cityAdapter3);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityAdapter1.setCorrentPos(position);

				City item = (City) parent.getItemAtPosition(position);
				city1 = item;

				// Level two is only emptied, while level three is emptied and also hidden; it
				// becomes visible again only when a level-two item has children.
				cityAdapter2.setData(null);
				cityAdapter2.setCorrentPos(-1);
				city2 = null;

				cityAdapter3.setData(null);
				cityAdapter3.setCorrentPos(-1);
				listView3.setVisibility(View.GONE);
				city3 = null;

				// The picked item's area_id is the parent id for the next level's lookup.
				getCityData2(item.area_id);
			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityAdapter2.setCorrentPos(position);

				City item = (City) parent.getItemAtPosition(position);
				city2 = item;

				cityAdapter3.setData(null);
				cityAdapter3.setCorrentPos(-1);
				city3 = null;
				getCityData3(item.area_id);
			}
		});
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityAdapter3.setCorrentPos(position);

				City item = (City) parent.getItemAtPosition(position);
				city3 = item;
			}
		});

		// Called after the adapters are set up, because its callback fills cityAdapter1.
		getCityData1();
	}

	private void intActionBar() {
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("选择地区");
		
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("确定");
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this path sets the flag. The back button calls finish with the flag still
				// false, so the caller gets no data and RESULT_CANCELED.
				hasSelect = true;
				finish();
			}
		});
	}

	private void getCityData1() {
		serverDao.getCitys(0, new RequestCallBack<List<City>>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<List<City>> result) {
				dismissByProgressDialog();
				cityAdapter1.setData(result.content);
			}
		});
	}

	@Override
	public void finish() {
		if (hasSelect) {
			Intent intent = new Intent();
			intent.putExtra(CITY_1, city1);
			intent.putExtra(CITY_2, city2);
			intent.putExtra(CITY_3, city3);
			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}

	private void getCityData2(final int pid) {
		// A non-null cached string means this parent is stored locally, so the server is not
		// asked. If the cached list is empty, the list view is left as it was.
		String citysStr = localDao.getCitysStr(pid);
		if (citysStr != null) {
			List<City> citys = localDao.getCitys(pid);
			if (citys != null && citys.size() > 0) {
				cityAdapter2.setData(citys);
				listView2.setVisibility(View.VISIBLE);
			}
		} else {
			serverDao.getCitys(pid, new RequestCallBack<List<City>>() {

				@Override
				public void start() {
					showDialogByProgressDialog("");
				}

				@Override
				public void finish(NetResponse<List<City>> result) {
					dismissByProgressDialog();
					cityAdapter2.setData(result.content);
					// The list is shown only when the server returned children; a parent with no
					// children leaves the view's visibility unchanged.
					if (cityAdapter2.getCount() > 0)
						listView2.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Same flow as getCityData2, applied to the third list.
	 */
	private void getCityData3(final int pid) {
		String citysStr = localDao.getCitysStr(pid);
		if (citysStr != null) {
			List<City> citys = localDao.getCitys(pid);
			if (citys != null && citys.size() > 0) {
				cityAdapter3.setData(citys);
				listView3.setVisibility(View.VISIBLE);
			}
		} else {
			serverDao.getCitys(pid, new RequestCallBack<List<City>>() {

				@Override
				public void start() {
					showDialogByProgressDialog("");
				}

				@Override
				public void finish(NetResponse<List<City>> result) {
					dismissByProgressDialog();
					cityAdapter3.setData(result.content);
					if (cityAdapter3.getCount() > 0)
						listView3.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	class CityAdapter extends BaseSimpleAdapter<City> {
		/**
		 * -1 in either field means none: no highlight colour set, or no row selected.
		 */
		private int selectColor = -1;
		private int selectPos = -1;

		public CityAdapter(Context context) {
			super(context);
		}

		/**
		 * Redraws the list so the highlight moves to the new row; -1 clears it.
		 */
		public void setCorrentPos(int position) {
			selectPos = position;
			notifyDataSetChanged();
		}

		@Override
		protected BaseHolder<City> getHolder() {
			return new BaseHolder<City>() {

				TextView name;
				View parentView;

				@Override
				public void bindViews(View parentView) {
					name = (TextView) parentView.findViewById(R.id.name);
					this.parentView = parentView;
				}

				@Override
				public void bindData(City item, int position) {
					name.setText(item.title);
					// Rows are recycled, so the unselected branch must reset the background,
					// otherwise a reused view would keep an old highlight.
					if (selectPos == position) {
						try {
							if (selectColor != -1)
								parentView.setBackgroundColor(context.getResources().getColor(selectColor));
						} catch (Exception e) {
						}
					} else {
						parentView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
					}
				}
			};
		}

		@Override
		protected int getLayoutResource() {
			return R.layout.cell_city_select;
		}
	}

}
