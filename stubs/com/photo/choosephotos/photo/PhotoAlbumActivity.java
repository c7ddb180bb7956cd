// Stand-in for the com.photo.choosephotos album picker's PhotoAlbumActivity: a grid (built in code) of the device's images from MediaStore; the user ticks up to the "max" extra and the picks come back as the ParcelableArrayList extra "fileNames" of Item.
package com.photo.choosephotos.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PhotoAlbumActivity extends Activity {
	private static final int COLUMNS = 3;
	private final ArrayList<Item> mPhotos = new ArrayList<Item>();
	private final ArrayList<Item> mSelected = new ArrayList<Item>();
	private int mMax;
	private Button mDone;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMax = getIntent().getIntExtra("max", Integer.MAX_VALUE);
		loadPhotos();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextSize(18);
		title.setPadding(24, 0, 0, 0);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mDone = new Button(this);
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putParcelableArrayListExtra("fileNames", mSelected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		bar.addView(mDone);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView empty = new TextView(this);
		empty.setText("相册中没有图片");
		empty.setGravity(Gravity.CENTER);
		root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		GridView grid = new GridView(this);
		grid.setNumColumns(COLUMNS);
		grid.setEmptyView(empty);
		mAdapter = new PhotoAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mPhotos.get(position));
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		updateDone();
	}

	/** The device's images, newest first. */
	private void loadPhotos() {
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				mPhotos.add(new Item(c.getLong(0), c.getString(1)));
			}
		} finally {
			c.close();
		}
	}

	private int indexOfSelected(Item item) {
		for (int i = 0; i < mSelected.size(); i++) {
			if (mSelected.get(i).getPhotoID() == item.getPhotoID()) {
				return i;
			}
		}
		return -1;
	}

	private void toggle(Item item) {
		int index = indexOfSelected(item);
		if (index >= 0) {
			mSelected.remove(index);
		} else if (mSelected.size() >= mMax) {
			Toast.makeText(this, "最多可选择" + mMax + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelected.add(item);
		}
		updateDone();
		mAdapter.notifyDataSetChanged();
	}

	private void updateDone() {
		mDone.setText(mMax == Integer.MAX_VALUE ? "完成(" + mSelected.size() + ")" : "完成(" + mSelected.size() + "/" + mMax + ")");
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mPhotos.get(position).getPhotoID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				int size = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
				cell = new FrameLayout(PhotoAlbumActivity.this);
				cell.setLayoutParams(new GridView.LayoutParams(size, size));
				ImageView image = new ImageView(PhotoAlbumActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundColor(Color.LTGRAY);
				cell.addView(image, new FrameLayout.LayoutParams(size, size));
				CheckBox check = new CheckBox(PhotoAlbumActivity.this);
				check.setClickable(false);
				check.setFocusable(false);
				cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			Item item = mPhotos.get(position);
			((ImageView) cell.getChildAt(0)).setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(
					getContentResolver(), item.getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
			((CheckBox) cell.getChildAt(1)).setChecked(indexOfSelected(item) >= 0);
			return cell;
		}
	}
}
