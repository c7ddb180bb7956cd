/*
 * Edits a group's intro text and returns it to the caller. The text arrives in the "group_info"
 * extra. A counter under the field shows how many of 250 characters remain, or in red by how many
 * the text exceeds them. Confirming hands back the trimmed text as the "group_info" result with
 * RESULT_OK, but refuses blank input. The delete icon clears the field.
 */
package com.torvero.qk_pin.activity.g;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

public class GroupEditForInfoActivity extends BaseActivity {

    private EditText et_input;
    private String group_info = "";
    private TextView tv_count;
    private ImageView iv_delete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_info);
        et_input = (EditText) findViewById(R.id.et_input);
        tv_count = (TextView) findViewById(R.id.tv_count);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        // When the extra is missing, setText(null) shows an empty field and the counter starts at
        // 250.
        group_info = getIntent().getStringExtra("group_info");
        et_input.setText(group_info);
        // Initial counter, e.g. a 40-character intro shows 210 remaining.
        tv_count.setText("还能输入" + (250-et_input.getText().toString().length()) + "个字");
        et_input.addTextChangedListener(mTextWatcher);
        ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
        TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
        tv_title.setText("编辑群简介");
        il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
        TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
        tv_right.setText("确定");
        il_topbar.findViewById(R.id.tv_right).setOnClickListener(listener);
        iv_delete.setOnClickListener(listener);
    }

    /**
     * 设置点击事件监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.tv_right:
                    // Whitespace-only input counts as empty, so nothing is returned and the screen
                    // stays open.
                    if (et_input.getText().toString().trim().length()==0){
                        showMessageByRoundToast("请输入内容");
                    }else {
                        intent.putExtra("group_info",et_input.getText().toString().trim());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    break;
                case R.id.iv_delete:
                    try {
                        et_input.setText("");
                    }catch (Exception e){

                    }

                    break;

                default:
                    break;
            }

        }
    };

    /**
     * onTextChanged stores the new text in temp before afterTextChanged reads it, so
     * afterTextChanged depends on that call order. Example: 260 characters give count -10, so the
     * counter turns red and reports 10 over.
     */
    TextWatcher mTextWatcher = new TextWatcher()
    {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            editStart = et_input.getSelectionStart();
            editEnd = et_input.getSelectionEnd();
            int count = 250-temp.length();
            if(count<0){
                tv_count.setTextColor(getResources().getColor(R.color.Red));
                tv_count.setText("您输入了"+temp.length()+"个字符,已超出"+(temp.length()-250)+"个字!");
            }else {
                tv_count.setTextColor(getResources().getColor(R.color.gray));
                tv_count.setText("还能输入"+count+"个字");
            }
        }
    };

}
