/*
 * Fills a LinearLayout with one group of up to twelve thumbnails, one for each Attach in a list,
 * and wires each thumbnail to open PicBrowserActivity. setPhotoItemContainer inflates a shared
 * item layout, shows as many ImageView slots as there are attachments, and passes each slot with
 * its Attach to setPhotoItem. setPhotoItem starts the image load and sets the click listener and
 * tag. Each listener captures its slot index and the collected middle-size image URLs and puts
 * them in an Intent when tapped. Lists with zero or more than twelve items add nothing.
 */
package com.torvero.qk_pin.constants;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.PicBrowserActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Attach;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and no fields, so calls from different screens share no state through
 * this class.
 */
public class UICommon {
	
	/**
	 * 图片适配器
	 * @param iv_img
	 * @param photo
	 * @param listener
	 */
	public static void setPhotoItem(ImageView iv_img, Attach photo, int index, String tag, OnClickListener listener) {
		// The load runs before the listener and tag are set. If displayImage throws, for example
		// on a null photo or an image loader that was never initialised, the slot is left with no
		// listener or tag.
		try {
			// getAttach_middle supplies the URL. The load goes through the shared ImageLoader
			// singleton with the normal display options from ImageLoaderConfig, so the bitmap may
			// reach iv_img after this call returns.
			ImageLoader.getInstance().displayImage(photo.getAttach_middle(), iv_img, ImageLoaderConfig.normal);
			iv_img.setOnClickListener(listener);
			// Every slot in a container gets the same tag string, so the tag identifies the group
			// rather than the slot. The slot's own position travels inside the listener instead.
			iv_img.setTag(tag);
		} catch(Exception ex) {
			// The exception is only printed and the method returns normally, so the caller cannot
			// tell that a slot failed.
			ex.printStackTrace();
		}
	}
	
	/**
	 * 以容器的方式添加图片
	 * @param list
	 * @param ll_container
	 * @param tag
	 * @param listener
	 */
	public static void setPhotoItemContainer(final LayoutInflater inflater, 
			List<Attach> list, 
			LinearLayout ll_container, 
			String tag, 
			OnClickListener listener) {
		// Any exception below is caught by an empty handler. A failure partway through leaves the
		// views already added in ll_container and reports nothing. A null list also ends here
		// without output.
		try {
			int size = list.size();
			// An empty list adds nothing to the container.
			if(size > 0) {
				// Width fills the parent, and height is 0 with weight 1, so in a vertical
				// container the group takes its share of the leftover height rather than its
				// measured height. These params are needed because the layout is inflated with a
				// null root, which drops the root element's own layout params.
				LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
				params_img.weight = 1;
				// The attachment count selects the case. Every case inflates the same layout and
				// differs only in how many of its slots, iv_img_1 up to iv_img_N, are shown and
				// bound.
				switch(size) {
				case 1:
					// The group is inflated without a parent and attached only by the addView call
					// below. Each call to this method adds another group without removing what
					// ll_container already holds.
					ViewGroup vg_img_item1 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_1 = (ImageView) vg_img_item1.findViewById(R.id.iv_img_1);
					// Only slot 1 is made visible. The other slots keep whatever visibility the
					// layout XML gives them.
					m1_iv_img_1.setVisibility(View.VISIBLE);
					ll_container.addView(vg_img_item1, params_img);
					// The array of slots fixes the binding order: element k is bound to
					// list.get(k).
					ImageView[] array_1 = new ImageView[]{m1_iv_img_1};
					// Sized from list.size(), which is 1 in this case, so it matches the single
					// slot.
					final String[] array_real_1 = new String[list.size()];
					for(int i = 0; i < array_real_1.length; i++) {
						array_real_1[i] = list.get(i).getAttach_middle();
					}
					final ArrayList<String> arrayList_1 = new ArrayList<String>();
					// Only the first URL is copied, which here is the whole list. An ArrayList is
					// built because putStringArrayListExtra takes an ArrayList, not an array.
					arrayList_1.add(array_real_1[0]);
					for(int i = 0; i < array_1.length; i++) {
						// The loop index is copied to a final local so each anonymous listener
						// captures its own value. With one slot the captured position is always 0.
						final int position = i;
						// Slot i is paired with list.get(i), so on-screen order follows list
						// order.
						setPhotoItem(array_1[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The listener keeps a reference to the inflater and reads its
								// Context only when tapped, so that Context is the one that starts
								// the browser.
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								// For one image the extras are position 0, a list with one URL,
								// and length 1.
								intent.putExtra("position", position);
								intent.putStringArrayListExtra("list", arrayList_1);
								intent.putExtra("length", arrayList_1.size());
								inflater.getContext().startActivity(intent);
							}
						});
					}
					// The break ends the case. Without it, execution would fall into case 2 and
					// inflate and add a second group.
					break;
				case 2:
					// Same layout as the single case. Here slots 1 and 2 are shown and bound.
					ViewGroup vg_img_item2 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_2_1 = (ImageView) vg_img_item2.findViewById(R.id.iv_img_1);
					ImageView m1_iv_img_2_2 = (ImageView) vg_img_item2.findViewById(R.id.iv_img_2);
					m1_iv_img_2_1.setVisibility(View.VISIBLE);
					m1_iv_img_2_2.setVisibility(View.VISIBLE);
					ll_container.addView(vg_img_item2, params_img);
					ImageView[] array_2 = new ImageView[]{m1_iv_img_2_1, m1_iv_img_2_2};
					// For two attachments this holds two middle-size URLs, at index 0 and 1.
					final String[] array_real_2 = new String[list.size()];
					for(int i = 0; i < array_real_2.length; i++) {
						array_real_2[i] = list.get(i).getAttach_middle();
					}
					final ArrayList<String> arrayList_2 = new ArrayList<String>();
					// Both URLs are added in list order, so index 1 of arrayList_2 matches the
					// second slot.
					arrayList_2.add(array_real_2[0]);
					arrayList_2.add(array_real_2[1]);
					for(int i = 0; i < array_2.length; i++) {
						// Tapping the second slot captures position 1, so the browser gets
						// position 1, both URLs and length 2.
						final int position = i;
						setPhotoItem(array_2[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								intent.putExtra("position", position);
								// Both listeners share the same ArrayList instance, and it is put
								// into a new Intent each time a slot is tapped.
								intent.putStringArrayListExtra("list", arrayList_2);
								intent.putExtra("length", arrayList_2.size());
								inflater.getContext().startActivity(intent);
							}
						});
					}
					break;
				case 3:
					// From three attachments on, the URL list is built with a loop rather than
					// fixed adds.
					ViewGroup vg_img_item3 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_3_1 = (ImageView) vg_img_item3.findViewById(R.id.iv_img_1);
					ImageView m1_iv_img_3_2 = (ImageView) vg_img_item3.findViewById(R.id.iv_img_2);
					ImageView m1_iv_img_3_3 = (ImageView) vg_img_item3.findViewById(R.id.iv_img_3);
					m1_iv_img_3_1.setVisibility(View.VISIBLE);
					m1_iv_img_3_2.setVisibility(View.VISIBLE);
					m1_iv_img_3_3.setVisibility(View.VISIBLE);
					ll_container.addView(vg_img_item3, params_img);
					// The third slot in this array receives list.get(2) and the listener position
					// 2.
					ImageView[] array_3 = new ImageView[]{m1_iv_img_3_1, m1_iv_img_3_2, m1_iv_img_3_3};
					final String[] array_real_3 = new String[list.size()];
					for(int i = 0; i < array_real_3.length; i++) {
						array_real_3[i] = list.get(i).getAttach_middle();
					}
					final ArrayList<String> arrayList_3 = new ArrayList<String>();
					// Copies every entry of array_real_3 in order, so the list sent to the browser
					// has the same length and order as the attachments.
					for(int i = 0; i < array_real_3.length; i++) {
						arrayList_3.add(array_real_3[i]);
					}
					for(int i = 0; i < array_3.length; i++) {
						// With attachments A, B and C, tapping the third slot sends position 2,
						// the middle URLs of A, B and C, and length 3.
						final int position = i;
						setPhotoItem(array_3[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								intent.putExtra("position", position);
								intent.putStringArrayListExtra("list", arrayList_3);
								intent.putExtra("length", arrayList_3.size());
								inflater.getContext().startActivity(intent);
							}
						});
					}
					break;
				case 4:
					// The lookups depend on ids iv_img_1 to iv_img_4 existing in
					// layout_m1_items_img. If an id were absent, findViewById would return null
					// and the setVisibility call would throw into the outer catch.
					ViewGroup vg_img_item4 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_4_1 = (ImageView) vg_img_item4.findViewById(R.id.iv_img_1);
					ImageView m1_iv_img_4_2 = (ImageView) vg_img_item4.findViewById(R.id.iv_img_2);
					ImageView m1_iv_img_4_3 = (ImageView) vg_img_item4.findViewById(R.id.iv_img_3);
					ImageView m1_iv_img_4_4 = (ImageView) vg_img_item4.findViewById(R.id.iv_img_4);
					m1_iv_img_4_1.setVisibility(View.VISIBLE);
					m1_iv_img_4_2.setVisibility(View.VISIBLE);
					m1_iv_img_4_3.setVisibility(View.VISIBLE);
					m1_iv_img_4_4.setVisibility(View.VISIBLE);
					// The group is added to the container before the images are bound, so the
					// slots are already in the view tree when loading starts.
					ll_container.addView(vg_img_item4, params_img);
					ImageView[] array_4 = new ImageView[]{m1_iv_img_4_1, m1_iv_img_4_2, m1_iv_img_4_3, m1_iv_img_4_4};
					final String[] array_real_4 = new String[list.size()];
					for(int i = 0; i < array_real_4.length; i++) {
						array_real_4[i] = list.get(i).getAttach_middle();
					}
					final ArrayList<String> arrayList_4 = new ArrayList<String>();
					for(int i = 0; i < array_real_4.length; i++) {
						arrayList_4.add(array_real_4[i]);
					}
					// array_4 and list both have four entries here, so list.get(i) stays in range
					// for every slot.
					for(int i = 0; i < array_4.length; i++) {
						final int position = i;
						setPhotoItem(array_4[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								intent.putExtra("position", position);
								intent.putStringArrayListExtra("list", arrayList_4);
								intent.putExtra("length", arrayList_4.size());
								inflater.getContext().startActivity(intent);
							}
						});
					}
					break;
				case 5:
					// Five slots are shown. Apart from the count, the steps match the four-image
					// case.
					ViewGroup vg_img_item5 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_5_1 = (ImageView) vg_img_item5.findViewById(R.id.iv_img_1);
					ImageView m1_iv_img_5_2 = (ImageView) vg_img_item5.findViewById(R.id.iv_img_2);
					ImageView m1_iv_img_5_3 = (ImageView) vg_img_item5.findViewById(R.id.iv_img_3);
					ImageView m1_iv_img_5_4 = (ImageView) vg_img_item5.findViewById(R.id.iv_img_4);
					ImageView m1_iv_img_5_5 = (ImageView) vg_img_item5.findViewById(R.id.iv_img_5);
					m1_iv_img_5_1.setVisibility(View.VISIBLE);
					m1_iv_img_5_2.setVisibility(View.VISIBLE);
					m1_iv_img_5_3.setVisibility(View.VISIBLE);
					m1_iv_img_5_4.setVisibility(View.VISIBLE);
					m1_iv_img_5_5.setVisibility(View.VISIBLE);
					ll_container.addView(vg_img_item5, params_img);
					// Element k of array_5 shows list.get(k) and reports position k when tapped.
					ImageView[] array_5 = new ImageView[]{m1_iv_img_5_1, m1_iv_img_5_2, m1_iv_img_5_3, m1_iv_img_5_4, m1_iv_img_5_5};
					final String[] array_real_5 = new String[list.size()];
					for(int i = 0; i < array_real_5.length; i++) {
						array_real_5[i] = list.get(i).getAttach_middle();
					}
					final ArrayList<String> arrayList_5 = new ArrayList<String>();
					for(int i = 0; i < array_real_5.length; i++) {
						arrayList_5.add(array_real_5[i]);
					}
					for(int i = 0; i < array_5.length; i++) {
						// Each tap sends the tapped slot's index, 0 to 4, with all five URLs.
						final int position = i;
						setPhotoItem(array_5[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								intent.putExtra("position", position);
								intent.putStringArrayListExtra("list", arrayList_5);
								intent.putExtra("length", arrayList_5.size());
								inflater.getContext().startActivity(intent);
							}
						});
					}
					break;
				case 6:
					// Six slots are shown from the shared layout.
					ViewGroup vg_img_item6 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_6_1 = (ImageView) vg_img_item6.findViewById(R.id.iv_img_1);
					ImageView m1_iv_img_6_2 = (ImageView) vg_img_item6.findViewById(R.id.iv_img_2);
					ImageView m1_iv_img_6_3 = (ImageView) vg_img_item6.findViewById(R.id.iv_img_3);
					ImageView m1_iv_img_6_4 = (ImageView) vg_img_item6.findViewById(R.id.iv_img_4);
					ImageView m1_iv_img_6_5 = (ImageView) vg_img_item6.findViewById(R.id.iv_img_5);
					ImageView m1_iv_img_6_6 = (ImageView) vg_img_item6.findViewById(R.id.iv_img_6);
					m1_iv_img_6_1.setVisibility(View.VISIBLE);
					m1_iv_img_6_2.setVisibility(View.VISIBLE);
					m1_iv_img_6_3.setVisibility(View.VISIBLE);
					m1_iv_img_6_4.setVisibility(View.VISIBLE);
					m1_iv_img_6_5.setVisibility(View.VISIBLE);
					m1_iv_img_6_6.setVisibility(View.VISIBLE);
					ll_container.addView(vg_img_item6, params_img);
					ImageView[] array_6 = new ImageView[]{m1_iv_img_6_1, m1_iv_img_6_2, m1_iv_img_6_3, m1_iv_img_6_4, m1_iv_img_6_5, m1_iv_img_6_6};
					// Each entry is the middle-size URL of the attachment at the same index, so
					// entry 5 belongs to the sixth attachment.
					final String[] array_real_6 = new String[list.size()];
					for(int i = 0; i < array_real_6.length; i++) {
						array_real_6[i] = list.get(i).getAttach_middle();
					}
					final ArrayList<String> arrayList_6 = new ArrayList<String>();
					for(int i = 0; i < array_real_6.length; i++) {
						arrayList_6.add(array_real_6[i]);
					}
					for(int i = 0; i < array_6.length; i++) {
						final int position = i;
						setPhotoItem(array_6[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								intent.putExtra("position", position);
								// arrayList_6 holds all six URLs, and length is read from its
								// size, 6, at tap time.
								intent.putStringArrayListExtra("list", arrayList_6);
								intent.putExtra("length", arrayList_6.size());
								inflater.getContext().startActivity(intent);
							}
						});
					}
					break;
				case 7:
					// Seven slots, iv_img_1 to iv_img_7, are shown.
					ViewGroup vg_img_item7 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_7_1 = (ImageView) vg_img_item7.findViewById(R.id.iv_img_1);
					ImageView m1_iv_img_7_2 = (ImageView) vg_img_item7.findViewById(R.id.iv_img_2);
					ImageView m1_iv_img_7_3 = (ImageView) vg_img_item7.findViewById(R.id.iv_img_3);
					ImageView m1_iv_img_7_4 = (ImageView) vg_img_item7.findViewById(R.id.iv_img_4);
					ImageView m1_iv_img_7_5 = (ImageView) vg_img_item7.findViewById(R.id.iv_img_5);
					ImageView m1_iv_img_7_6 = (ImageView) vg_img_item7.findViewById(R.id.iv_img_6);
					ImageView m1_iv_img_7_7 = (ImageView) vg_img_item7.findViewById(R.id.iv_img_7);
					m1_iv_img_7_1.setVisibility(View.VISIBLE);
					m1_iv_img_7_2.setVisibility(View.VISIBLE);
					m1_iv_img_7_3.setVisibility(View.VISIBLE);
					m1_iv_img_7_4.setVisibility(View.VISIBLE);
					m1_iv_img_7_5.setVisibility(View.VISIBLE);
					m1_iv_img_7_6.setVisibility(View.VISIBLE);
					m1_iv_img_7_7.setVisibility(View.VISIBLE);
					ll_container.addView(vg_img_item7, params_img);
					ImageView[] array_7 = new ImageView[]{m1_iv_img_7_1, m1_iv_img_7_2, m1_iv_img_7_3, m1_iv_img_7_4, m1_iv_img_7_5, m1_iv_img_7_6, m1_iv_img_7_7};
					// Sized from list.size(), which is 7, and then copied into arrayList_7 for the
					// Intent.
					final String[] array_real_7 = new String[list.size()];
					for(int i = 0; i < array_real_7.length; i++) {
						array_real_7[i] = list.get(i).getAttach_middle();
					}
					final ArrayList<String> arrayList_7 = new ArrayList<String>();
					for(int i = 0; i < array_real_7.length; i++) {
						arrayList_7.add(array_real_7[i]);
					}
					for(int i = 0; i < array_7.length; i++) {
						final int position = i;
						setPhotoItem(array_7[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								// As in the other cases, the Context comes from the inflater when
								// the slot is tapped, not when the listener is built.
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								intent.putExtra("position", position);
								intent.putStringArrayListExtra("list", arrayList_7);
								intent.putExtra("length", arrayList_7.size());
								inflater.getContext().startActivity(intent);
							}
						});
					}
					break;
				case 8:
					// Eight slots are shown. One params_img object serves the single group added
					// in this call.
					ViewGroup vg_img_item8 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_8_1 = (ImageView) vg_img_item8.findViewById(R.id.iv_img_1);
					ImageView m1_iv_img_8_2 = (ImageView) vg_img_item8.findViewById(R.id.iv_img_2);
					ImageView m1_iv_img_8_3 = (ImageView) vg_img_item8.findViewById(R.id.iv_img_3);
					ImageView m1_iv_img_8_4 = (ImageView) vg_img_item8.findViewById(R.id.iv_img_4);
					ImageView m1_iv_img_8_5 = (ImageView) vg_img_item8.findViewById(R.id.iv_img_5);
					ImageView m1_iv_img_8_6 = (ImageView) vg_img_item8.findViewById(R.id.iv_img_6);
					ImageView m1_iv_img_8_7 = (ImageView) vg_img_item8.findViewById(R.id.iv_img_7);
					ImageView m1_iv_img_8_8 = (ImageView) vg_img_item8.findViewById(R.id.iv_img_8);
					m1_iv_img_8_1.setVisibility(View.VISIBLE);
					m1_iv_img_8_2.setVisibility(View.VISIBLE);
					m1_iv_img_8_3.setVisibility(View.VISIBLE);
					m1_iv_img_8_4.setVisibility(View.VISIBLE);
					m1_iv_img_8_5.setVisibility(View.VISIBLE);
					m1_iv_img_8_6.setVisibility(View.VISIBLE);
					m1_iv_img_8_7.setVisibility(View.VISIBLE);
					m1_iv_img_8_8.setVisibility(View.VISIBLE);
					ll_container.addView(vg_img_item8, params_img);
					ImageView[] array_8 = new ImageView[]{m1_iv_img_8_1, m1_iv_img_8_2, m1_iv_img_8_3, m1_iv_img_8_4, m1_iv_img_8_5, m1_iv_img_8_6, m1_iv_img_8_7, m1_iv_img_8_8};
					final String[] array_real_8 = new String[list.size()];
					for(int i = 0; i < array_real_8.length; i++) {
						array_real_8[i] = list.get(i).getAttach_middle();
					}
					final ArrayList<String> arrayList_8 = new ArrayList<String>();
					for(int i = 0; i < array_real_8.length; i++) {
						arrayList_8.add(array_real_8[i]);
					}
					// Tapping slot 8 captures i = 7 and sends position 7 with length 8.
					for(int i = 0; i < array_8.length; i++) {
						final int position = i;
						setPhotoItem(array_8[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								intent.putExtra("position", position);
								intent.putStringArrayListExtra("list", arrayList_8);
								intent.putExtra("length", arrayList_8.size());
								inflater.getContext().startActivity(intent);
							}
						});
					}
					break;
				case 9:
					// Nine slots are shown. This is the largest count whose URLs go to the browser
					// under the list extra.
					ViewGroup vg_img_item9 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_9_1 = (ImageView) vg_img_item9.findViewById(R.id.iv_img_1);
					ImageView m1_iv_img_9_2 = (ImageView) vg_img_item9.findViewById(R.id.iv_img_2);
					ImageView m1_iv_img_9_3 = (ImageView) vg_img_item9.findViewById(R.id.iv_img_3);
					ImageView m1_iv_img_9_4 = (ImageView) vg_img_item9.findViewById(R.id.iv_img_4);
					ImageView m1_iv_img_9_5 = (ImageView) vg_img_item9.findViewById(R.id.iv_img_5);
					ImageView m1_iv_img_9_6 = (ImageView) vg_img_item9.findViewById(R.id.iv_img_6);
					ImageView m1_iv_img_9_7 = (ImageView) vg_img_item9.findViewById(R.id.iv_img_7);
					ImageView m1_iv_img_9_8 = (ImageView) vg_img_item9.findViewById(R.id.iv_img_8);
					ImageView m1_iv_img_9_9 = (ImageView) vg_img_item9.findViewById(R.id.iv_img_9);
					m1_iv_img_9_1.setVisibility(View.VISIBLE);
					m1_iv_img_9_2.setVisibility(View.VISIBLE);
					m1_iv_img_9_3.setVisibility(View.VISIBLE);
					m1_iv_img_9_4.setVisibility(View.VISIBLE);
					m1_iv_img_9_5.setVisibility(View.VISIBLE);
					m1_iv_img_9_6.setVisibility(View.VISIBLE);
					m1_iv_img_9_7.setVisibility(View.VISIBLE);
					m1_iv_img_9_8.setVisibility(View.VISIBLE);
					m1_iv_img_9_9.setVisibility(View.VISIBLE);
					ll_container.addView(vg_img_item9, params_img);
					ImageView[] array_9 = new ImageView[]{m1_iv_img_9_1, m1_iv_img_9_2, m1_iv_img_9_3, m1_iv_img_9_4, m1_iv_img_9_5, m1_iv_img_9_6, m1_iv_img_9_7, m1_iv_img_9_8, m1_iv_img_9_9};
					final String[] array_real_9 = new String[list.size()];
					for(int i = 0; i < array_real_9.length; i++) {
						array_real_9[i] = list.get(i).getAttach_middle();
					}
					final ArrayList<String> arrayList_9 = new ArrayList<String>();
					for(int i = 0; i < array_real_9.length; i++) {
						arrayList_9.add(array_real_9[i]);
					}
					for(int i = 0; i < array_9.length; i++) {
						final int position = i;
						setPhotoItem(array_9[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								intent.putExtra("position", position);
								// The list key carries the nine URLs as a string ArrayList.
								intent.putStringArrayListExtra("list", arrayList_9);
								intent.putExtra("length", arrayList_9.size());
								inflater.getContext().startActivity(intent);
							}
						});
					}
					break;
				case 10:
					// Ten slots are shown. From this count on, the URLs are sent as a String array
					// rather than an ArrayList.
					ViewGroup vg_img_item10 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_10_1 = (ImageView) vg_img_item10.findViewById(R.id.iv_img_1);
					ImageView m1_iv_img_10_2 = (ImageView) vg_img_item10.findViewById(R.id.iv_img_2);
					ImageView m1_iv_img_10_3 = (ImageView) vg_img_item10.findViewById(R.id.iv_img_3);
					ImageView m1_iv_img_10_4 = (ImageView) vg_img_item10.findViewById(R.id.iv_img_4);
					ImageView m1_iv_img_10_5 = (ImageView) vg_img_item10.findViewById(R.id.iv_img_5);
					ImageView m1_iv_img_10_6 = (ImageView) vg_img_item10.findViewById(R.id.iv_img_6);
					ImageView m1_iv_img_10_7 = (ImageView) vg_img_item10.findViewById(R.id.iv_img_7);
					ImageView m1_iv_img_10_8 = (ImageView) vg_img_item10.findViewById(R.id.iv_img_8);
					ImageView m1_iv_img_10_9 = (ImageView) vg_img_item10.findViewById(R.id.iv_img_9);
					ImageView m1_iv_img_10_10 = (ImageView) vg_img_item10.findViewById(R.id.iv_img_10);
					m1_iv_img_10_1.setVisibility(View.VISIBLE);
					m1_iv_img_10_2.setVisibility(View.VISIBLE);
					m1_iv_img_10_3.setVisibility(View.VISIBLE);
					m1_iv_img_10_4.setVisibility(View.VISIBLE);
					m1_iv_img_10_5.setVisibility(View.VISIBLE);
					m1_iv_img_10_6.setVisibility(View.VISIBLE);
					m1_iv_img_10_7.setVisibility(View.VISIBLE);
					m1_iv_img_10_8.setVisibility(View.VISIBLE);
					m1_iv_img_10_9.setVisibility(View.VISIBLE);
					m1_iv_img_10_10.setVisibility(View.VISIBLE);
					ll_container.addView(vg_img_item10, params_img);
					ImageView[] array_10 = new ImageView[]{m1_iv_img_10_1, m1_iv_img_10_2, m1_iv_img_10_3, m1_iv_img_10_4, m1_iv_img_10_5, m1_iv_img_10_6, m1_iv_img_10_7, m1_iv_img_10_8, m1_iv_img_10_9, m1_iv_img_10_10};
					final String[] array_real_10 = new String[list.size()];
					for(int i = 0; i < array_real_10.length; i++) {
						array_real_10[i] = list.get(i).getAttach_middle();
					}
					// No ArrayList is built here. The listeners capture array_real_10 directly,
					// which is why it is declared final.
					for(int i = 0; i < array_10.length; i++) {
						final int position = i;
						setPhotoItem(array_10[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								intent.putExtra("position", position);
								// The URLs go under the key array instead of list, and length is
								// the array length, 10. A reader of these Intents finds the URLs
								// under array for counts ten to twelve and under list for counts
								// one to nine.
								intent.putExtra("array", array_real_10);
								intent.putExtra("length", array_real_10.length);
								inflater.getContext().startActivity(intent);
							}
						});
					}
					break;
				case 11:
					// Eleven slots are shown.
					ViewGroup vg_img_item11 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_11_1 = (ImageView) vg_img_item11.findViewById(R.id.iv_img_1);
					ImageView m1_iv_img_11_2 = (ImageView) vg_img_item11.findViewById(R.id.iv_img_2);
					ImageView m1_iv_img_11_3 = (ImageView) vg_img_item11.findViewById(R.id.iv_img_3);
					ImageView m1_iv_img_11_4 = (ImageView) vg_img_item11.findViewById(R.id.iv_img_4);
					ImageView m1_iv_img_11_5 = (ImageView) vg_img_item11.findViewById(R.id.iv_img_5);
					ImageView m1_iv_img_11_6 = (ImageView) vg_img_item11.findViewById(R.id.iv_img_6);
					ImageView m1_iv_img_11_7 = (ImageView) vg_img_item11.findViewById(R.id.iv_img_7);
					ImageView m1_iv_img_11_8 = (ImageView) vg_img_item11.findViewById(R.id.iv_img_8);
					ImageView m1_iv_img_11_9 = (ImageView) vg_img_item11.findViewById(R.id.iv_img_9);
					ImageView m1_iv_img_11_10 = (ImageView) vg_img_item11.findViewById(R.id.iv_img_10);
					ImageView m1_iv_img_11_11 = (ImageView) vg_img_item11.findViewById(R.id.iv_img_11);
					m1_iv_img_11_1.setVisibility(View.VISIBLE);
					m1_iv_img_11_2.setVisibility(View.VISIBLE);
					m1_iv_img_11_3.setVisibility(View.VISIBLE);
					m1_iv_img_11_4.setVisibility(View.VISIBLE);
					m1_iv_img_11_5.setVisibility(View.VISIBLE);
					m1_iv_img_11_6.setVisibility(View.VISIBLE);
					m1_iv_img_11_7.setVisibility(View.VISIBLE);
					m1_iv_img_11_8.setVisibility(View.VISIBLE);
					m1_iv_img_11_9.setVisibility(View.VISIBLE);
					m1_iv_img_11_10.setVisibility(View.VISIBLE);
					m1_iv_img_11_11.setVisibility(View.VISIBLE);
					ll_container.addView(vg_img_item11, params_img);
					ImageView[] array_11 = new ImageView[]{m1_iv_img_11_1, m1_iv_img_11_2, m1_iv_img_11_3, m1_iv_img_11_4, m1_iv_img_11_5, m1_iv_img_11_6, m1_iv_img_11_7, m1_iv_img_11_8, m1_iv_img_11_9, m1_iv_img_11_10, m1_iv_img_11_11};
					// Eleven middle-size URLs, in list order, captured directly by the listeners.
					final String[] array_real_11 = new String[list.size()];
					for(int i = 0; i < array_real_11.length; i++) {
						array_real_11[i] = list.get(i).getAttach_middle();
					}
					for(int i = 0; i < array_11.length; i++) {
						final int position = i;
						setPhotoItem(array_11[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								intent.putExtra("position", position);
								// Tapping slot 11 sends position 10, the eleven-entry array, and
								// length 11.
								intent.putExtra("array", array_real_11);
								intent.putExtra("length", array_real_11.length);
								inflater.getContext().startActivity(intent);
							}
						});
					}
					break;
				case 12:
					// Twelve slots, the most any case binds, so layout_m1_items_img has to provide
					// ids up to iv_img_12.
					ViewGroup vg_img_item12 = (ViewGroup) inflater.inflate(R.layout.layout_m1_items_img, null);
					ImageView m1_iv_img_12_1 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_1);
					ImageView m1_iv_img_12_2 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_2);
					ImageView m1_iv_img_12_3 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_3);
					ImageView m1_iv_img_12_4 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_4);
					ImageView m1_iv_img_12_5 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_5);
					ImageView m1_iv_img_12_6 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_6);
					ImageView m1_iv_img_12_7 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_7);
					ImageView m1_iv_img_12_8 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_8);
					ImageView m1_iv_img_12_9 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_9);
					ImageView m1_iv_img_12_10 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_10);
					ImageView m1_iv_img_12_11 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_11);
					ImageView m1_iv_img_12_12 = (ImageView) vg_img_item12.findViewById(R.id.iv_img_12);
					m1_iv_img_12_1.setVisibility(View.VISIBLE);
					m1_iv_img_12_2.setVisibility(View.VISIBLE);
					m1_iv_img_12_3.setVisibility(View.VISIBLE);
					m1_iv_img_12_4.setVisibility(View.VISIBLE);
					m1_iv_img_12_5.setVisibility(View.VISIBLE);
					m1_iv_img_12_6.setVisibility(View.VISIBLE);
					m1_iv_img_12_7.setVisibility(View.VISIBLE);
					m1_iv_img_12_8.setVisibility(View.VISIBLE);
					m1_iv_img_12_9.setVisibility(View.VISIBLE);
					m1_iv_img_12_10.setVisibility(View.VISIBLE);
					m1_iv_img_12_11.setVisibility(View.VISIBLE);
					m1_iv_img_12_12.setVisibility(View.VISIBLE);
					ll_container.addView(vg_img_item12, params_img);
					ImageView[] array_12 = new ImageView[]{m1_iv_img_12_1, m1_iv_img_12_2, m1_iv_img_12_3, m1_iv_img_12_4, m1_iv_img_12_5, m1_iv_img_12_6, m1_iv_img_12_7, m1_iv_img_12_8, m1_iv_img_12_9, m1_iv_img_12_10, m1_iv_img_12_11, m1_iv_img_12_12};
					final String[] array_real_12 = new String[list.size()];
					for(int i = 0; i < array_real_12.length; i++) {
						array_real_12[i] = list.get(i).getAttach_middle();
					}
					for(int i = 0; i < array_12.length; i++) {
						final int position = i;
						// Each of the twelve slots gets its attachment and a listener carrying its
						// index, 0 to 11.
						setPhotoItem(array_12[i], list.get(i), i, tag, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(inflater.getContext(), PicBrowserActivity.class);
								intent.putExtra("position", position);
								intent.putExtra("array", array_real_12);
								intent.putExtra("length", array_real_12.length);
								inflater.getContext().startActivity(intent);
							}
						});
					}
					break;
				// Thirteen or more attachments match no case, so nothing is inflated or added.
				default:
					break;
				}
			}
		} catch(Exception ex) {
		}
	}
}
