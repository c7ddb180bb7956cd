/*
 * Shows a list of image URLs full screen, starting at a given position, with a "current/total"
 * page counter. Each page looks for a bitmap first in an LRU cache and then in a soft-reference
 * cache that LRU evictions feed. If neither has it, ImageLoader loads the URL into the view. A tap
 * closes the browser, and a long press offers to save the shown image as a PNG in external storage
 * and asks the media scanner to index it. The shared bitmap field holds the most recent cache
 * lookup result across all pages.
 */
package com.torvero.qk_pin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photo.choosephotos.photoviewer.photoviewlibs.HackyViewPager;
import com.photo.choosephotos.photoviewer.photoviewlibs.PhotoView;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicBrowserActivity extends BaseActivity
{
    
    private HackyViewPager mViewPager;
    
    private int length = 0;
    
    private ArrayList<String> list = new ArrayList<String>();
    
    private PicAdapter adapter;
    
    private TextView tv_page_num;
    
    /**
     * Start page from the "position" extra, 0 when absent.
     */
    private int position = 0;
    
    private Handler handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picbrowser);
        MainApp.addActivity(this);
        // The progress dialog stays up until instantiateItem dismisses it after building a page.
        showDialogByProgressDialog("");
        tv_page_num = (TextView)findViewById(R.id.tv_page_num);
        mViewPager = (HackyViewPager)findViewById(R.id.pager);
        // If the "list" extra is missing, list becomes null and the first size() call throws; the
        // catch swallows it and the rest of this block does not run.
        try
        {
            position = getIntent().getIntExtra("position", 0);
            length = getIntent().getIntExtra("length", 0);
            list = getIntent().getStringArrayListExtra("list");
            adapter = new PicAdapter(PicBrowserActivity.this, list);
            
            mViewPager.setAdapter(adapter);
            // The counter is read back from the pager after setCurrentItem, so position 2 in a
            // list of 5 shows "3/5".
            mViewPager.setCurrentItem(position);
            tv_page_num.setText(new StringBuilder().append(mViewPager.getCurrentItem() + 1).append("/")
                .append(list.size()));
            for (int i = 0; i < list.size(); i++)
            {
                mViewPager.getChildAt(i).setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        bitmap.recycle();
                        finish();
                    }
                });
            }
        }
        catch (Exception e)
        {
        }
        // Keeps the counter in step on every page change by turning the 0-based page index into a
        // 1-based number over list.size().
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            
            @Override
            public void onPageSelected(int position)
            {
                tv_page_num.setText(new StringBuilder().append(position + 1).append("/").append(list.size()));
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
                
            }
        });
        
    }
    
    class PicAdapter extends PagerAdapter
    {
        
        private List<String> mPaths;
        
        private Context mContext;
        
        public PicAdapter(Context cx, List<String> paths)
        {
            // PhotoViews are created with the application context rather than the activity.
            mContext = cx.getApplicationContext();
            mPaths = paths;
        }
        
        @Override
        public int getCount()
        {
            // Page count is the length of the URL list passed in, not the "length" extra.
            return mPaths.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            return (view == (View)obj);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            // Each page gets a new PhotoView tagged with its position and made clickable so the
            // tap and long-press listeners take effect.
            PhotoView iv = new PhotoView(mContext);
            iv.setTag(position);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setClickable(true);
            try
            {
                SoftReference<Bitmap> mSoftReference = null;
                // 先取lrucache中找，如果没有，则取软应用中找
                bitmap = lruCache.get(mPaths.get(position));
                // An LRU miss falls through to the soft cache, and a miss there too starts a load
                // into the view.
                if (bitmap == null)
                {
                    mSoftReference = softCache.get(mPaths.get(position));
                    if (mSoftReference == null)
                    {
                        // 两个都没找到，则直接获取网络图片
                        ImageLoader.getInstance().displayImage(mPaths.get(position), iv, ImageLoaderConfig.photos);
                    }
                    else
                    {
                        bitmap = mSoftReference.get();
                        // The soft entry exists but its bitmap was collected, so the image is
                        // loaded again.
                        if (bitmap == null)
                        {
                            ImageLoader.getInstance().displayImage(mPaths.get(position), iv, ImageLoaderConfig.photos);
                        }
                    }
                }
                if (bitmap != null)
                {
                    iv.setImageBitmap(bitmap);
                    // Only a bitmap recovered from the soft cache is put back into the LRU cache;
                    // a bitmap that was already in the LRU cache is just shown.
                    if (mSoftReference != null)
                    {
                        lruCache.put(mPaths.get(position), bitmap);
                    }
                }
                // Runs once the page is set up, before any ImageLoader load finishes, because
                // displayImage returns without waiting for the image.
                cancelByProgressDialog();
                iv.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Any tap on an image closes the browser.
                        finish();
                    }
                });
                
                iv.setOnLongClickListener(new View.OnLongClickListener()
                {
                    
                    @Override
                    public boolean onLongClick(View v)
                    {
                        AlertDialog dlg = new AlertDialog.Builder(PicBrowserActivity.this).setTitle("提示")
                            .setMessage("\t\t\t\t\t保存图片到本地").setPositiveButton("确定",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        Map<String, Bitmap> map = new HashMap<String, Bitmap>();
                                        map.put("pic", ((BitmapDrawable)iv.getDrawable()).getBitmap());
                                        
                                        // The file name is the current time in ms plus ".png", so
                                        // saves made in different milliseconds never overwrite
                                        // each other.
                                        String picName = System.currentTimeMillis() + ".png";
                                        
                                        try
                                        {
                                            FileOutputStream out =
                                                new FileOutputStream(new File(Environment.getExternalStorageDirectory()
                                                    .getAbsolutePath() + File.separator + picName));
                                            try
                                            {
                                                // For PNG the quality value 100 is ignored, since
                                                // PNG compression is lossless.
                                                map.get("pic").compress(Bitmap.CompressFormat.PNG, 100, out);
                                            }
                                            finally
                                            {
                                                // The stream is closed in finally, so the file
                                                // handle is released even when compress throws.
                                                out.close();
                                            }
                                            
                                            String newFilePath =
                                                Environment.getExternalStorageDirectory().getAbsolutePath()
                                                    + File.separator + picName;
                                            
                                            // 保存后最新图片放到相册里
                                            Uri localUri = Uri.fromFile(new File(newFilePath));
                                            Intent localIntent =
                                                new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
                                            sendBroadcast(localIntent);
                                            Toast.makeText(PicBrowserActivity.this,
                                                "保存到：" + Environment.getExternalStorageDirectory().getAbsolutePath()
                                                    + File.separator + picName,
                                                2000).show();
                                        }
                                        catch (Exception e)
                                        {
                                            // A failed save, for example an unwritable storage
                                            // directory, is only printed; the user gets no toast.
                                            e.printStackTrace();
                                        }
                                    }
                                })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                }
                            }).create();
                        dlg.show();
                        return false;
                    }
                });
            }
            catch (Exception p)
            {
                p.printStackTrace();
            }
            catch (OutOfMemoryError ee)
            {
                ee.printStackTrace();
            }
            // Pages are inserted at child index 0, so the container's child order does not follow
            // page order.
            container.addView(iv, 0);
            return iv;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }
    };
    
    /**
     * Shared by every page: each instantiateItem call overwrites it with the latest cache lookup
     * result.
     */
    private Bitmap bitmap = null;
    
    /**
     * Keyed by image URL and filled only from LRU removals; the garbage collector can clear the
     * referenced bitmaps, which instantiateItem handles by loading again.
     */
    private HashMap<String, SoftReference<Bitmap>> softCache = new HashMap<String, SoftReference<Bitmap>>();
    
    /**
     * The maximum size is 8 and sizeOf counts every entry as 8, so the cache holds one bitmap:
     * putting a second one (8 + 8 = 16 > 8) removes the first.
     */
    private android.support.v4.util.LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(8)
    {
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
        {
            // entryRemoved also runs when a key is overwritten (evicted is false), and the old
            // value still goes to the soft cache.
            super.entryRemoved(evicted, key, oldValue, newValue);
            Log.d("Cache", "缓存对象被从LruCache中驱逐出来，key:" + key + ",value:" + oldValue);
            // 被驱逐的对象转存到软引用缓存
            SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(oldValue);
            softCache.put(key, bitmap);
        }
        
        @Override
        protected int sizeOf(String key, Bitmap value)
        {
            // Every bitmap counts as 8 whatever its pixel size, so the limit caps the entry count,
            // not memory.
            return 8;
        }
    };
}
