/*
 * Shows the images carried by the ImageData extra in a ViewPager, one ImageView per page, with a
 * page counter. Each page decodes the local file when it exists and otherwise asks the downloader
 * to fetch and show the url. Tapping any page closes the activity. The counter is set for the
 * start index and updated on each page change.
 */
package com.torvero.ichat.ui.libs.image_tools;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.ichat.utils.ImageDownladUtils;
import com.torvero.ichat.utils.ImageFileUtils;
import com.torvero.ichat.utils.ResUtils;

import java.io.File;

/**
 * 全屏查看 ImageData 中的图片,左右滑动翻页,点击关闭。Intent中的 "ImageData" 为要看的图片。
 */
public class ActivityImageView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "yst_activity_image_view"));
		final ImageData data = (ImageData) getIntent().getSerializableExtra("ImageData");
		final TextView tvPage = (TextView) findViewById(ResUtils.getId(this, "yst_tv_page"));
		final ImageDownladUtils downloader = new ImageDownladUtils(this);
		ViewPager pager = (ViewPager) findViewById(ResUtils.getId(this, "yst_viewPager"));
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The page count comes from urls; add keeps localFiles the same length, so
				// position indexes both lists.
				return data.urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ActivityImageView.this);
				// 已下载的用本地文件,否则从网络取
				File local = new File(data.localFiles.get(position));
				if (local.exists()) {
					// Decoded with a 1280-pixel cap on the long edge to limit memory for large
					// photos.
					iv.setImageBitmap(ImageFileUtils.getBitmap(local.getPath(), 1280));
				} else {
					downloader.loadAndShowImage(data.urls.get(position), iv);
				}
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				// The pager needs the view added to the container here and returned as the key
				// object that isViewFromObject compares.
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tvPage.setText((position + 1) + "/" + data.urls.size());
			}
		});
		// The start item is set after the adapter. The counter is written directly here because
		// the listener only reacts to page changes.
		pager.setCurrentItem(data.index);
		tvPage.setText((data.index + 1) + "/" + data.urls.size());
	}
}
