/*
 * Collects optional profile details after registration and posts them to the server. onCreate
 * looks up the views and sets defaults through initWidght, then reads uid and attaches one shared
 * click listener to every row. Clicks either open a bottom popup or start a child screen for
 * result, and onActivityResult writes the returned text and ids back into the fields. The chosen
 * codes (feel_id, edu_id, chest, position_id, car ids) stay in string fields until postUserDatum
 * sends them with the typed text. On success it opens RegistSuccActivity with uid and closes this
 * screen.
 */
package com.torvero.qk_pin.activity.a;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Chest;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.A18_PopupWindow;
import com.torvero.qk_pin.view.A19_PopupWindow;
import com.torvero.qk_pin.view.Chesk_PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 补充个人资料
 */
public class SupplyActivity extends BaseActivity {

    /**
     * 个性签名
     */
    private final static int REQUEST_SIGNATURE = 0x64;
    /**
     * 星座
     */
    private final static int REQUEST_XINGZUO = 0xC8;
    /**
     * 职位
     */
    private final static int REQUEST_POSITION = 0x12C;
    /**
     * 情感
     */
    private final static int REQUEST_FEEL = 0x190;
    /**
     * 车辆
     */
    private final static int REQUEST_CAR = 0x1F4;
    // 个性签名
    private TextView tv_signatrue;
    private TextView tv_constellation;
    private TextView tv_mycar;
    private TextView tv_job;
    private TextView tv_feel;
    private TextView tv_edu;
    private TextView tv_chest;
	private ImageView iv_icon;
	private EditText et_height;
	private EditText et_hobby;
	private EditText et_weight;
	private EditText et_school;

	private String feel_id = "0";// 感情 1:恋爱中, 2:保密, 8:单身
	private String edu_id = "0";// 学历 1本科, 2 大专, 3研究生,4 博士, 5高中, 0保密
	/**
	 * Starts empty, but initWidght overwrites it with the launching Intent's extra, and a
	 * REQUEST_POSITION result replaces it again. Both can set it to null when the extra is absent.
	 */
	private String position_id = "";// 职位
	private String car_brand_id = "";// 车id
	private String car_version_id = "";// 版本id

	/**
	 * Read from the launching Intent in onCreate. It is passed unchanged to the server call and to
	 * RegistSuccActivity.
	 */
	private String uid = "";
	
    /**
     * Backs the chest popup's rows. It is replaced by the list parsed from the "attr" preference
     * and stays empty if that preference is empty or unparsable.
     */
    private List<Chest> mChest = new ArrayList<Chest>();
    /**
     * Id of the picked chest row, set only by the popup's item click. It is sent as "" if the user
     * never picks one.
     */
    private String chest = "";
    
	/**
	 * Raw JSON text from the "attr" preference. Only its "chest" array is read.
	 */
	private String attr;
	

	private A18_PopupWindow a18_menuWindow;

    private A19_PopupWindow a19_menuWindow;
    
    private Chesk_PopupWindow  chest_menuWindow;
    
    
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supply);

        // Must run before bindListenrer, because the listeners are attached to the views that
        // initWidght looks up.
        initWidght();

		uid = getIntent().getStringExtra("uid");
		
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("补充个人资料");
		// The back and "next" buttons share the same listener as the form rows, and the switch
		// tells them apart by view id.
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right= (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("下一步");
		tv_right.setOnClickListener(listener);
		
		bindListenrer();
    }
    
    /**
     * 初始化控件
     */
    private void initWidght(){
    	
    	tv_signatrue = (TextView) findViewById(R.id.tv_signature);  	//个性签名
    	tv_constellation = (TextView) findViewById(R.id.tv_constellation);
		tv_mycar = (TextView) findViewById(R.id.tv_mycar);
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_feel = (TextView) findViewById(R.id.tv_feel);
		tv_edu = (TextView) findViewById(R.id.tv_edu);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		et_height = (EditText) findViewById(R.id.et_height);
		et_hobby = (EditText) findViewById(R.id.et_hobby);
		et_weight = (EditText) findViewById(R.id.et_weight);
		et_school = (EditText) findViewById(R.id.et_school);
		tv_chest = (TextView) findViewById(R.id.tv_chest);
		
		// Expects a JSON object holding a "chest" array. If the array is missing, optJSONArray
		// returns null, the toString call throws, and the empty catch leaves mChest as an empty
		// list.
		attr = MainApp.getPref("attr", "");
		if (!TextUtils.isEmpty(attr)) {
			try {
				JSONObject object = new JSONObject(attr);
				Gson gson = new Gson();
				mChest = gson.fromJson(object.optJSONArray("chest").toString(),new TypeToken<List<Chest>>(){}.getType());
			} catch (Exception e) {
			}
		}
		
		// Prefills the car and position from the caller. getStringExtra returns null for absent
		// keys, so the ids may become null, while the two names are turned into "" so the label
		// never shows "null".
		try {
			position_id = getIntent().getStringExtra("position_id");
			car_brand_id = getIntent().getStringExtra("car_brand_id");
			car_version_id = getIntent().getStringExtra("car_version_id");
			String car_name = getIntent().getStringExtra("car_name");
			if (car_name == null) {
				car_name = "";
			}
			String version_name = getIntent().getStringExtra("version_name");
			if (version_name == null) {
				version_name = "";
			}
			String icon = getIntent().getStringExtra("icon");
			Log.e("Supply", ">>>>>" + car_brand_id + "," + car_version_id	+ "," + car_name + "," + version_name + "," + icon);
			
			// Brand and version names are joined with no separator. For example, car_name "X" with
			// version_name absent shows "X".
			tv_mycar.setText(car_name + version_name);
			ImageLoader.getInstance().displayImage(icon, iv_icon, ImageLoaderConfig.options);
			
		} catch (Exception e) {
		}
		
		
		// 情感 PopupWindow [单身，恋爱中，保密]
		a18_menuWindow = new A18_PopupWindow(this, listener);
		// 学历 PopupWindow [高中，大专，本科，研究生，博士，保密]
		a19_menuWindow = new A19_PopupWindow(this, listener);
		// 胸围 PopupWindow
		chest_menuWindow = new Chesk_PopupWindow(this, mChest, new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
				
				// position indexes mChest, the same list handed to the popup, so the shown
				// description and the stored id come from the same entry.
				tv_chest.setText(mChest.get(position).getChest_des());
				chest = mChest.get(position).getChest_id();
				chest_menuWindow.dismiss();
			}
		});

		//点击空白处时，隐藏掉pop窗口
		A19_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismisses only on ACTION_UP above the top edge of pop_layout, which is the
				// dimmed area over the panel. Returning true consumes every touch, including
				// touches inside the panel area of the root view.
				int height = A19_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
	            int y=(int) event.getY();
	            if(event.getAction()==MotionEvent.ACTION_UP){
	            	if(y<height){
		                a19_menuWindow.dismiss();
		            }
	            }                 
	            return true;
			}
			
		});
		
		//点击空白处时，隐藏掉pop窗口
		A18_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same outside-tap rule as above, applied to the relationship popup.
				int height = A18_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
	            int y=(int) event.getY();
	            if(event.getAction()==MotionEvent.ACTION_UP){
	            	if(y<height){
	                	a18_menuWindow.dismiss();
		            }
	            }                 
	            return true;
			}
			
		});
		
		//点击空白处时，隐藏掉pop窗口
		Chesk_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same outside-tap rule, applied to the chest popup.
				int height = Chesk_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
	            int y=(int) event.getY();
	            if(event.getAction()==MotionEvent.ACTION_UP){
	            	if(y<height){
	            		chest_menuWindow.dismiss();
		            }
	            }                 
	            return true;
			}
			
		});
    }
    
    /**
     * 各控件及弹出窗口按钮的点击事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            // Each relationship button sets both the visible label and the code later sent as
            // feel_id, then closes its popup.
            case R.id.btn_alone:
            	tv_feel.setText("单身");
            	feel_id = "8";
            	a18_menuWindow.dismiss();
            	break;
            case R.id.btn_love:
            	tv_feel.setText("恋爱中");
            	feel_id = "1";
            	a18_menuWindow.dismiss();
            	break;
            case R.id.btn_secret:
            	tv_feel.setText("保密");
                feel_id = "2";
                a18_menuWindow.dismiss();
            	break;
            	
            // Closes the relationship popup without changing the current choice.
            case R.id.btn_dismiss:
            	a18_menuWindow.dismiss();
            	break;
            	
            	
            // Each education button sets the label and the edu_id code in the same way, then
            // closes its popup.
            case R.id.btn_bk:
            	 tv_edu.setText("本科");
                 edu_id = "1";
                 a19_menuWindow.dismiss();
            	break;
            	
            case R.id.btn_dz:
            	tv_edu.setText("大专");
                edu_id = "2";
                a19_menuWindow.dismiss();
            	break;
            	
            case R.id.btn_yjs:
            	
            	tv_edu.setText("研究生");
                edu_id = "3";
                a19_menuWindow.dismiss();
                break;
                
            case R.id.btn_bs:
            	
            	tv_edu.setText("博士");
                edu_id = "4";
                a19_menuWindow.dismiss();
                
            	break;
            	
            case R.id.btn_gz:
            	
            	tv_edu.setText("高中");
                edu_id = "5";
                a19_menuWindow.dismiss();
                
            	break;
            	
            case R.id.btn_bm:
            	
            	tv_edu.setText("保密");
                edu_id = "0";
                a19_menuWindow.dismiss();
            	break;
            	
            	//取消选择
            case R.id.btn_cancel:
            	// btn_cancel is handled for both the education and chest popups, so each one is
            	// closed only if it is currently showing.
            	if(a19_menuWindow.isShowing()){
            		a19_menuWindow.dismiss();
            	}
            	if(chest_menuWindow.isShowing()){
            		chest_menuWindow.dismiss();
            	}
            	
                break;
            // The constellation, signature, car and job rows start child screens for result.
            // onActivityResult maps each request code back to its row.
            case R.id.tv_constellation:
                // 星座
                Intent intent = new Intent(SupplyActivity.this, A16_Activity.class);
                startActivityForResult(intent, REQUEST_XINGZUO);
                break;

            case R.id.tv_signature:
                // 个性签名
                Intent i = new Intent(SupplyActivity.this, SignatureInputActivity.class);
                // Passes the current signature so the input screen opens with the existing text.
                i.putExtra("content", tv_signatrue.getText().toString());
                i.putExtra("title", "个性签名");
                startActivityForResult(i, REQUEST_SIGNATURE);
                break;

            case R.id.tv_feel:
                // 情感
            	a18_menuWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.tv_edu:
                // 学历
            	a19_menuWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
                
            case R.id.tv_chest:
                // 胸围
            	chest_menuWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.btn_left:
                // Reports RESULT_CANCELED to the caller and leaves without posting anything.
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.tv_right:
                postUserDatum();
                break;

            case R.id.tv_mycar:
                // 座驾
            	Intent chooseCar = new Intent(SupplyActivity.this, A14_Activity.class);
            	chooseCar.putExtra("flag", "regist");// 标识从注册页进入
                startActivityForResult(chooseCar, REQUEST_CAR);
                break;

            case R.id.tv_job:
                // 职位
                Intent intent_job = new Intent(SupplyActivity.this, A17_Activity.class);
                startActivityForResult(intent_job, REQUEST_POSITION);
                break;

            default:
                break;
            }
        }
    };

    /**
     * 绑定点击事件
     */
    private void bindListenrer() {
        tv_signatrue.setOnClickListener(listener);
        tv_constellation.setOnClickListener(listener);
        tv_mycar.setOnClickListener(listener);
        tv_job.setOnClickListener(listener);
        tv_feel.setOnClickListener(listener);
        tv_edu.setOnClickListener(listener);
        tv_chest.setOnClickListener(listener);
    }

    /**
     * Arguments are positional and must match the order addUserDatum expects. Height, hobby,
     * weight and school are sent as trimmed text, so an untouched field goes out as "". The job is
     * sent both as its label text and as position_id.
     */
    private void postUserDatum() {

		serverDao.addUserDatum(uid, car_brand_id, car_version_id,
                tv_signatrue.getText().toString().trim(), feel_id, tv_job
                        .getText().toString().trim(), edu_id, et_height.getText()
                        .toString().trim(), et_hobby.getText().toString()
                        .trim(), chest, et_weight.getText().toString().trim(),
                        et_school.getText().toString().trim(), position_id,
                new RequestCallBack<String>() {

                    @Override
                    public void start() {
                        // The progress dialog opens on start and is cancelled first in finish, so
                        // it closes on both success and failure.
                        showDialogByProgressDialog("");
                    }

                    @Override
                    public void finish(NetResponse<String> result) {
                        cancelByProgressDialog();
                        if (result.netMsg.success) {
                            showMessageByRoundToast("添加成功");
                            Intent intent = new Intent(SupplyActivity.this,
                            		RegistSuccActivity.class);  
                            intent.putExtra("uid",uid);      
                            startActivity(intent);
                            // Finishing here removes this screen, so pressing back on the success
                            // page does not return to the form.
                            SupplyActivity.this.finish();
                        } else {
                            // 失败
                            showMessageByRoundToast("操作失败");
                        }
                    }
                });
    }

    /**
     * 忽略操作
     * 
     * @param v
     *            view
     */
    public void onIgnore(View v) {
    	// Skips the upload and opens the success screen with the same uid. Unlike the success path
    	// in postUserDatum, this activity is not finished, so back returns here.
    	Intent intent = new Intent(SupplyActivity.this,
        		RegistSuccActivity.class);   
        intent.putExtra("uid",uid);
        Log.e("onIgnore", ">>>>>"+uid);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * return immediately unless result is OK
         */
        if (resultCode != RESULT_OK) {
            // A cancelled child screen leaves the current labels and ids as they were.
            return;
        }

        switch (requestCode) {

        case REQUEST_SIGNATURE:
            // 个性签名
            String content = data.getStringExtra("content");
            Log.e("content", "content:" + content);
            tv_signatrue.setText(content);
            break;
            //星座
        case REQUEST_XINGZUO:
            content = data.getStringExtra("content");
            Log.e("content", "content:" + content);
            tv_constellation.setText(content);
            break;
        case REQUEST_POSITION:
            // 职位
            content = data.getStringExtra("content");
            Log.e("content", "content:" + content);
            tv_job.setText(content);
            // The job row also returns an id, which replaces the one taken from the launching
            // Intent.
            position_id = data.getStringExtra("position_id");
            break;
        case REQUEST_FEEL:
            // 情感
            content = data.getStringExtra("content");
            Log.e("content", "content:" + content);
            tv_feel.setText(content);
            feel_id = data.getStringExtra("feel_id");
            break;
            // 车辆
        case REQUEST_CAR:
            /**
             * <p>
             * Description:获得车的返回值
             * </p>
             */
            try {
                /**
                 * 品牌 所有款式
                 */
                // The car result replaces the brand and version ids outright; an absent extra
                // clears the previous choice to null.
                car_brand_id = data.getStringExtra("car_brand_id");
                car_version_id = data.getStringExtra("car_version_id");
                // Names are normalised to "" as in initWidght, so a missing version name shows
                // only the brand.
                String car_name2 = data.getStringExtra("car_name");
                if (car_name2 == null) {
                    car_name2 = "";
                }
                String version_name = data.getStringExtra("version_name");
                if (version_name == null) {
                    version_name = "";
                }
                String icon2 = data.getStringExtra("icon");
                Log.e("Supply", ">>>>>" + car_brand_id + "," + car_version_id
                        + "," + car_name2 + "," + version_name + "," + icon2);
                // Replaces both the label and the icon, so the row shows the newly chosen car
                // instead of the prefilled one.
                tv_mycar.setText(car_name2 + version_name);
                ImageLoader.getInstance().displayImage(icon2, iv_icon,
                        ImageLoaderConfig.options);
            } catch (Exception e) {
            }
            break;
        default:
            break;
        }

    }

}
