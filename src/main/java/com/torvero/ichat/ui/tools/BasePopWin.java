/*
 * Wraps an Android PopupWindow around a layout inflated from layoutID, and subclasses handle taps
 * in doClickEvent. The constructor builds and sizes the window at once, so mLayout and
 * pwMyPopWindow exist before any show or lookup method runs. Subclasses fetch child views from
 * mLayout with the typed getters, and getClickView routes taps on a view to doClickEvent. The show
 * methods use different units: showDropDown and showPos scale offsets by density, while showUp,
 * showLeft and showRight add raw pixel offsets to screen coordinates.
 */
package com.torvero.ichat.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.ResUtils;
import com.torvero.ichat.utils.ScreenUtils;

public abstract class BasePopWin {
	public View mLayout;
	public PopupWindow pwMyPopWindow;
	protected Activity context;
	int layoutID;
	int width;
	int height;
	protected int bg_id;

    public BasePopWin(Activity context, int layoutID, int width, int height) {
        this.context = context;
        this.layoutID = layoutID;
        this.width = width;
        this.height = height;
        bg_id = ResUtils.getColorId(context,"yst_transparent_full");
        init();
    }

	/**
	 * The other constructor has already run init with the default transparent background, so the
	 * chosen background is applied a second time over it here.
	 */
	public BasePopWin(Activity context, int layoutID, int width, int height,int bg_id) {
        this(context, layoutID, width,height);
        this.bg_id = bg_id;
        pwMyPopWindow.setBackgroundDrawable(context.getResources().getDrawable(bg_id));
    }

	// A width or height of 0 means full screen; other values are in dp
	private void init() {
		pwMyPopWindow = getPopWin();
		// A 0 width is replaced by the screen width in pixels. After init the field therefore
		// holds pixels in this case and the dp value in the other.
		if(width==0){
			width = ScreenUtils.getInstance(context).getWidth();
			pwMyPopWindow.setWidth(width);
		}else{
			// For example, 200 dp at density 2.0 gives 400 px. The cast drops any fraction.
			pwMyPopWindow.setWidth((int)(width*getDs()));
		}
		if(height==0){
		    height = ScreenUtils.getInstance(context).getHeight();
		    pwMyPopWindow.setHeight(height);
		}else{
			pwMyPopWindow.setHeight((int)(height*getDs()));
		}
	}
	
	public void showDropDown(View parent){
		pwMyPopWindow.showAsDropDown(parent);
	}
	public void showDropDown(View parent,int xoff, int yoff){
		pwMyPopWindow.showAsDropDown(parent,(int)(xoff*getDs()),(int)(yoff*getDs()));
	}
	
	public void showBottom(View parent) {
		showPos(parent, Gravity.BOTTOM, 0, 0);
	}
	public void showBottom(View parent,int aniId) {
	    pwMyPopWindow.setAnimationStyle(aniId);
	    showPos(parent, Gravity.BOTTOM, 0, 0);
	}

	public void showCenter(View parent){
        showPos(parent, Gravity.CENTER, 0, 0);
    }

	public void showPos(View parent, int gravity, int x, int y) {
		// x and y are dp offsets from the gravity position. For example, Gravity.BOTTOM with 0, 0
		// places the window at the bottom of the parent's window.
		pwMyPopWindow.showAtLocation(parent, gravity, (int)(x*getDs()), (int)(y*getDs()));
	}
	
	// 在指定View 上方显示
	public void showUp(View view, int xoff, int yoff) {
	    int[] location = new int[2];
	    view.getLocationOnScreen(location);
	    // Gravity 0 makes x and y absolute screen positions. Subtracting the popup's pixel height
	    // puts its bottom edge on the view's top: a view at y 800 with a 300 px popup gives y 500.
	    // The offsets here are pixels, not dp.
	    pwMyPopWindow.showAtLocation(view, 0, location[0]  + xoff, location[1] - pwMyPopWindow.getHeight() + yoff);
	}
	//  在指定View 左边显示
	public void showLeft(View view, int xoff, int yoff) {
	    Lg.debug("  showLeft to view...");
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup's right edge meets the view's left edge: a view at x 400 with a 300 px popup
        // gives x 100 before xoff is added.
        int x = location[0] - pwMyPopWindow.getWidth() + xoff;
        int y = location[1] + yoff;
        pwMyPopWindow.showAtLocation(view, 0, x, y);
	}
	// 在指定View 右边显示
	public void showRight(View view, int xoff, int yoff) {
	    Lg.debug("  showRight to view...");
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0] + view.getWidth() + xoff;
        int y = location[1] + yoff;
        pwMyPopWindow.showAtLocation(view, 0, x, y);
	}
	
	public void close() {
		if (pwMyPopWindow != null && pwMyPopWindow.isShowing()) {
			pwMyPopWindow.dismiss();// 关闭
		}
	}

	public boolean isShowing(){
	    return pwMyPopWindow.isShowing();
	}
	
	private float getDs() {
		return ScreenUtils.getInstance(context).getDensity();
	}

	private PopupWindow getPopWin() {
		LayoutInflater mLayoutInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null root, so the layout attributes on its root element
		// are not applied, and the window size comes from init instead.
		mLayout = mLayoutInflater.inflate(layoutID, null);
		
		PopupWindow pwMyPopWindow = new PopupWindow(mLayout);
		// Together with the background set below, these let a touch outside the popup dismiss it.
		pwMyPopWindow.setFocusable(true);
		pwMyPopWindow.setOutsideTouchable(true);
		
		pwMyPopWindow.setBackgroundDrawable(context.getResources().getDrawable(bg_id));
        return pwMyPopWindow;
	}

	public abstract void doClickEvent(View btn);

	protected View findViewById(int id) {
		return mLayout.findViewById(id);
	}

	public View getClickView(int id) {
		View btn = findViewById(id);
		if (btn == null) {
			return null;
		}
		doSetButtonEvent(btn);

		return btn;
	}

	protected void doSetButtonEvent(View btn) {
		if(btn!=null){
			btn.setOnClickListener(getListener());
		}
	}

	private View.OnClickListener getListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An exception thrown by the subclass handler is logged and printed here and does
				// not propagate to the click dispatch.
				try {
					doClickEvent(v);
				} catch (Exception e) {
					error(e.toString());
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 返回textview视图
	 * 
	 * @param id
	 *            <TextView android:id="@+id/actname" android:layout_width="50dp"
	 *            android:layout_height="25dp" android:text=""
	 *            android:gravity="center" android:textSize="14sp"/>
	 * @return TextView
	 */
	protected TextView getTextView(int id) {
		View view = findViewById(id);
		if (view == null) {
			return null;
		}
		// This matches by class-name suffix, not by type. An EditText or Button child, whose names
		// end differently, is logged and returned as null even though both extend TextView.
		if (view.getClass().toString().endsWith("TextView") == true) {
			view = (TextView) view;
		} else {
			error("Object[" + id + "] is not TextView");
			view = null;
		}
		return (TextView) view;
	}
	
	protected EditText getEditTextView(int id) {
        View view = findViewById(id);
        if (view == null) {
            return null;
        }
        if (view.getClass().toString().endsWith("EditText") == true) {
            view = (EditText) view;
        } else {
            error("Object[" + id + "] is not EditText,it is:" + view.getClass().toString());
            view = null;
        }
        return (EditText) view;
    }
	
	
	protected Button getButtonView(int id) {
        View view = findViewById(id);
        if (view == null) {
            return null;
        }
        // Unlike the name checks above, instanceof also accepts subclasses of Button.
        if (view instanceof Button) {
            view = (Button) view;
        } else {
            error("Object[" + id + "] is not EditText,it is:" + view.getClass().toString());
            view = null;
        }
        return (Button) view;
    }

	public void showMsg(Activity context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	private void error(String msg) {
		Lg.error(msg);
	}

}
