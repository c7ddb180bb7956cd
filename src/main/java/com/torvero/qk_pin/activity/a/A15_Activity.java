/*
 * Shows one brand's name, logo and list of models, taken from the extras A14_Activity sends, and
 * returns the tapped model to it. onCreate reads the extras and calls bindData. bindData parses
 * the car_version_id string as a JSON array of models into versions and attaches ListAdapter and
 * the click handler. A tap finishes with RESULT_OK and brand, model and icon extras; the back
 * button finishes with RESULT_CANCELED.
 */
package com.torvero.qk_pin.activity.a;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.CarVersion;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌车型
 */
public class A15_Activity extends BaseActivity {
	private TextView tv_name;
	private ListView lv_list;
	private ImageView iv_img;
	private String id = "";
	private String name = "";
	private String icon = "";
	private String car_version = "";
	private Handler mHandler = new Handler();
	private ListAdapter mAdapter;
	private List<CarVersion> versions = new ArrayList<CarVersion>();
	private String flag = "";

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_a15);

		tv_name = (TextView) findViewById(R.id.tv_name);
		lv_list = (ListView) findViewById(R.id.lv_list);
		iv_img = (ImageView) findViewById(R.id.iv_img);

		MainApp.addActivity(this);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("品牌车型");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		il_topbar.findViewById(R.id.tv_right).setVisibility(View.GONE);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);
		
		// car_version_id carries the brand's whole versions array as JSON text, not a single id.
		car_version = getIntent().getStringExtra("car_version_id");
		Log.e("versions",">"+car_version);
		icon = getIntent().getStringExtra("icon");
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		tv_name.setText(name);
		// ImageLoader loads the logo from the icon address asynchronously, using the shared normal
		// display options.
		ImageLoader.getInstance().displayImage(icon, iv_img,
				ImageLoaderConfig.normal);
		
		
		try {
			flag = getIntent().getStringExtra("flag");
			// flag is read only for logging here; it is not put into the result.
			Log.e("a15", flag);
		} catch (Exception e) {
		}

		// bindData needs car_version, which is read above.
		bindData();
	}

	/**
	 * A parse failure is swallowed: versions keeps the entries added before the error, and the
	 * list gets no adapter and no click handler.
	 */
	private void bindData() {
		try {
			JSONArray array = new JSONArray(car_version);
			for (int i = 0; i < array.length(); i++) {
				CarVersion cv = new CarVersion();
				// optJSONObject returns null for an entry that is not an object, and the optString
				// calls below then throw into the catch.
				JSONObject object = array.optJSONObject(i);
				cv.setId(object.optString("id"));
				cv.setBid(object.optString("bid"));
				cv.setModel_num(object.optString("model_num"));
				versions.add(cv);
			}
			// The adapter shares the same versions list, so click positions index the rows exactly
			// as they are shown.
			mAdapter = new ListAdapter(versions);
			lv_list.setAdapter(mAdapter);
			lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					Intent intent = new Intent();
					// car_version_id and version_id carry the same model id; A14_Activity forwards
					// car_brand_id, car_version_id, car_name, version_name and icon.
					intent.putExtra("car_brand_id", versions.get(position).getBid());
					intent.putExtra("car_version_id", versions.get(position).getId());
					intent.putExtra("car_name", name);
					intent.putExtra("version_name", versions.get(position)
							.getModel_num());
					intent.putExtra("version_id", versions.get(position)
							.getId());
					intent.putExtra("icon", icon);
					Log.e("car...", ">>>>>"+versions.get(position).getBid()+","+versions.get(position)
							.getId()+","+name+","+versions.get(position)
							.getModel_num()+","+icon);
					// RESULT_OK delivers these extras to A14_Activity's onActivityResult, which
					// passes them on to its own caller.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		} catch (Exception e) {
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}
	};

	/**
	 * Shows one row per model, holding its model_num text.
	 */
	class ListAdapter extends BaseAdapter {
		private List<CarVersion> versions;
		private LayoutInflater inflater;

		public ListAdapter(List<CarVersion> versions) {
			this.versions = versions;
			inflater = LayoutInflater.from(A15_Activity.this);
		}

		@Override
		public int getCount() {
			return versions.size();
		}

		@Override
		public Object getItem(int position) {
			return versions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position also serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only a new row is inflated, and it is inflated without a
			// parent.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.layout_a15_item, null);
			}
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.textView);
			CarVersion cv = versions.get(position);
			tv_name.setText(cv.getModel_num());
			return convertView;
		}
	}

}
