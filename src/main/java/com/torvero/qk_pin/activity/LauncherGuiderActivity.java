/*
 * Shows a full-screen guide of three images in a ViewPager, and tapping the last image saves the
 * installed version code, opens MainActivity and closes the guide. While the guide is on screen,
 * one network location request and one server attr request run in the background. The first
 * location fix stores "lat,lng" and the city in preferences and unregisters its listener. The attr
 * response is stored only when the request succeeds.
 */
package com.torvero.qk_pin.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.ixnezo.dao.LocalDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.utils.DeviceUtil;

public class LauncherGuiderActivity extends Activity {
	/**
	 * The length of this array sets the page count and its order sets the page order; the last
	 * index is the page whose tap leaves the guide.
	 */
	private int[] images = { R.drawable.guider_img_1, R.drawable.guider_img_2,
			R.drawable.guider_img_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MainApp.addActivity(this);

		ViewPager viewPager = new ViewPager(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		viewPager.setLayoutParams(params);
		setContentView(viewPager);
		viewPager.setAdapter(new Adapter());
		// Both background requests start when the guide is created, whatever page the user is on,
		// so the first location fix may come before or after the user leaves the guide.
		initLocation();
	}

	/**
	 * 定位并保存 LOCATION（"lat,lng"）与 CITY_NAME，获取用户属性列表保存为 attr，供各页面读取
	 */
	private void initLocation() {
		final LocationManagerProxy manager = LocationManagerProxy.getInstance(this);
		// 2000 and 10 are the minimum time in ms and minimum distance in metres between updates,
		// but the listener unregisters after its first callback, so at most one fix is stored per
		// launch.
		manager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10, new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				MainApp.savePref("LOCATION", location.getLatitude() + "," + location.getLongitude());
				MainApp.savePref("CITY_NAME", location.getCity());
				// Removing the listener here makes later fixes never overwrite LOCATION and
				// CITY_NAME during this run.
				manager.removeUpdates(this);
			}

			@Override
			public void onLocationChanged(Location location) {
			}
		});
		new ServerDaoImpl(this).getAttr(new RequestCallBack<String>() {
			@Override
			public void start() {
			}

			@Override
			public void finish(NetResponse<String> result) {
				if (result.netMsg.success) {
					// On failure nothing is written, so any attr value saved by an earlier run
					// stays in place.
					MainApp.savePref("attr", result.content);
				}
			}
		});
	}

	private void load() {
		LocalDao localDao=new LocalDao(getApplicationContext());
		// Stores the versionCode of the running package before leaving, so the value written is
		// the one for the build the user just saw the guide in.
		localDao.saveIntData("version_code", DeviceUtil.getMPackageInfo(getApplicationContext()).versionCode);
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		// Finishing removes the guide from the back stack, so Back in MainActivity does not return
		// here.
		finish();
	}

	class Adapter extends PagerAdapter {
		public Adapter() {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// position is always below images.length because getCount reports that length to the
			// pager.
			int res = images[position];

			ImageView photoView = new ImageView(container.getContext());
			
			photoView.setBackgroundResource(res);
			container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
					ViewPager.LayoutParams.MATCH_PARENT);
			
			// Only the last page (index 2 with three images) gets a click listener; taps on
			// earlier pages do nothing.
			if (position == images.length - 1) {
				photoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(position == images.length - 1){
							load();
						}
					}
				});
			}
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object removed is the ImageView returned by instantiateItem, which is why
			// isViewFromObject can compare by identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
