/*
 * Fetches a list of jobs from the server and lets the user highlight one row. The user types a job
 * name, and on confirm that typed name is returned with the id of the highlighted row. The row
 * click listener and the adapter share positions and clickPosition. The click changes the
 * selection and then asks the adapter to redraw, and getView paints the selected row pink with a
 * check icon. content is set by row clicks, but the returned "content" extra comes from et_input.
 * position_id is "" when no row is highlighted.
 */
package com.torvero.qk_pin.activity.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Position;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 职业界面
 */
public class A17_Activity extends BaseActivity {

	private ListView lv_list;
	/**
	 * Replaced as a whole by the server result in loadData. The row click listener reads items
	 * from it by row index.
	 */
	private List<Position> positions=new ArrayList<>();
	private PositionAdapter mAdapter;
	private EditText et_input;
	private String content="";   //选中的职业
	/**
	 * -1 means no row is selected. getView compares each row index against it.
	 */
	private int clickPosition=-1;
	
	private String position_id="";  //职业id
	
	private ServerDao serverDao;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_a17);
		MainApp.addActivity(this);
		
		lv_list=(ListView) findViewById(R.id.lv_list);
		et_input=(EditText) findViewById(R.id.et_input);
		serverDao=new ServerDaoImpl(this);
		
		
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("职业选择");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("确定");
		tv_right.setOnClickListener(listener);
		
		// The load runs asynchronously. Rows exist only after an adapter is set, so the row click
		// listener's use of mAdapter always follows a successful load.
		loadData();
		lv_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Tapping the selected row again clears the highlight, content and
				// position_id.
				if(position!=clickPosition){
					clickPosition=position;
					content=positions.get(position).getIndustry_name();
					position_id=positions.get(position).getId();
				}else{
					clickPosition=-1;
					content="";
					position_id="";
				}
				
				// Forces getView to run again for the visible rows, which moves the pink
				// background and the check icon to the new selection.
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void loadData(){
		serverDao.getPositionList(new RequestCallBack<List<Position>>() {
			
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}
			
			@Override
			public void finish(NetResponse<List<Position>> result) {
				// The progress dialog is dismissed whether or not data came back.
				cancelByProgressDialog();
				// A null content shows a toast and leaves the list empty. An empty but non-null
				// list installs an empty adapter and shows no toast.
				if(result.content!=null){
					positions=result.content;
					mAdapter=new PositionAdapter(A17_Activity.this, positions);
					lv_list.setAdapter(mAdapter);
				}else{
					showMessageByRoundToast("暂无数据");
				}
			}
		});
	}
	
	
	
	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_left:// 返回
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_right://确定
				Intent intent=new Intent(A17_Activity.this, SupplyActivity.class);
				// Confirm needs non-empty trimmed input. Otherwise it shows a toast and the screen
				// stays open.
				if(TextUtils.isEmpty(et_input.getText().toString().trim())){
					showMessageByRoundToast("请输入职业");
					return;
				}else{
					intent.putExtra("content", et_input.getText().toString().trim());
					intent.putExtra("position_id", position_id);
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}

		}
	};
	
	/**
	 * 职业
	 */
	class PositionAdapter extends BaseAdapter{
       
		/**
		 * The same list object as the activity's positions when it is built in loadData.
		 */
		private List<Position> positions;
		private Context context;
		public PositionAdapter(Context context,List<Position> positions){
			this.context=context;
			this.positions=positions;
		}
		
		
		@Override
		public int getCount() {
			return positions.size();
		}

		@Override
		public Object getItem(int position) {
			return positions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the row index.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(null == convertView){
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_a17_item, null);
				holder = new ViewHolder();
				
				holder.background=(RelativeLayout) convertView.findViewById(R.id.rl_background);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// iv_choice is looked up on every call instead of being read from the holder, and then
			// stored back into it.
			ImageView iv_choice=(ImageView) convertView.findViewById(R.id.iv_choice);   //选择图标
			if(position!=clickPosition){
				iv_choice.setVisibility(View.GONE);
				holder.background.setBackgroundColor(getResources().getColor(R.color.white));
			}else{
				iv_choice.setVisibility(View.VISIBLE);
				holder.background.setBackgroundColor(getResources().getColor(R.color.Pink));
			}
			holder.iv_choice=iv_choice;
			Position bean=positions.get(position);
			
			// The icon loads asynchronously with the shared ImageLoaderConfig options. Each bind
			// sets a new image request on the recycled ImageView.
			ImageLoader.getInstance().displayImage(bean.getIcon(), holder.iv_icon, ImageLoaderConfig.options); 
			holder.name.setText(bean.getIndustry_name());
			
			return convertView;
		}


		
	}
	
	 /**
	  * Kept in the row view's tag so a recycled row skips most findViewById calls.
	  */
	 static class ViewHolder {
		 RelativeLayout background;
		TextView name;        // 名字
		ImageView iv_choice;  //选择
		ImageView iv_icon;     //图标
	}
	
}
