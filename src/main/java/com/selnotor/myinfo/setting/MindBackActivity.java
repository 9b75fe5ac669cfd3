/*
 * A form for sending feedback, with a text box, a feedback-type spinner, a submit button and a
 * link to FeedbackListActivity. A text watcher keeps the submit button enabled only while the box
 * holds text. The spinner listener turns the chosen label into the numeric mSelectedMindType.
 * Submitting calls addFeedback with the text and that type. On success it shows a toast and
 * closes; on failure it shows a toast and stays open with the text kept. The button's state before
 * the first edit comes from the layout.
 */
package com.selnotor.myinfo.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.base.BaseActivity;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class MindBackActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvBack;
    private Button btnSubmit;
    private EditText etMind;
    private Spinner mMindTypeSpinner;
    /**
     * The order of these labels sets the spinner order. SpinnerSelectedListener matches these
     * exact strings to type codes 1, 2 and 3.
     */
    private static final String[] mMindTypeArr = new String[]{"软件故障反馈", "软件使用建议", "监狱信息咨询"};
    private ArrayAdapter<String> mMindTypeAdapter;
    /**
     * Starts at 1 to match the first label, which is selected below.
     */
    private int mSelectedMindType = 1;
    private TextView mShowFeedbackListTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mind_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.mind_back));
        tvBack = (TextView) findViewById(R.id.tv_left);
        final Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
        left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());
        tvBack.setCompoundDrawables(left_arrow, null, null, null);
        tvBack.setCompoundDrawablePadding(5);
        tvBack.setText("设置");

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MindBackActivity.this.finish();
            }
        });

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        etMind = (EditText) findViewById(R.id.et_mind);

        etMind.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables submit, including text made only of spaces, because
                // the text is not trimmed.
                if (etMind.getText().length() > 0) {
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setEnabled(false);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when CheckUtil.isFastClick() returns false, so a tap it reports as
                // too quick sends nothing.
                if(!CheckUtil.isFastClick()){
                    addFeedback(etMind.getText().toString());
                }
            }
        });

        mMindTypeSpinner = (Spinner) findViewById(R.id.mind_type_spinner);
        mMindTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mMindTypeArr);
        mMindTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMindTypeSpinner.setAdapter(mMindTypeAdapter);
        mMindTypeSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        mMindTypeSpinner.setSelection(0);

        mShowFeedbackListTv=(TextView)findViewById(R.id.tv_show_feedback_list);
        mShowFeedbackListTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MindBackActivity.this, FeedbackListActivity.class));
            }
        });

    }


    private void addFeedback(String feedbackContent){
        HashMap<String, String> params = new HashMap<>();
        //调用接口
        params.put("mobile", Global.username);
        // The type is sent as the decimal string "1", "2" or "3".
        params.put("fbType", String.valueOf(mSelectedMindType));
        params.put("text",feedbackContent);
        // No images are attached, so an empty string is sent for that parameter.
        params.put("images","");
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(
                SysApplication.getInstance().getConfig().SUBMIT_FEEDBACK,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("checkVersion: ", "volleyError");
                        // A network error keeps the screen open with the typed text, so the user
                        // can retry.
                        ToastUtil.showLongPeriodToast(MindBackActivity.this, R.string.submit_mind_error);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
                     @Override
                     public void onResponse(ObjectResult<Integer> result) {
                         int resultCode = Result.defaultParser(MindBackActivity.this, result, false);
                         // Code 0 counts as accepted, and finish returns to the previous screen.
                         // Any other code keeps the form open.
                         if (resultCode == 0) {
                             ToastUtil.showLongPeriodToast(MindBackActivity.this, R.string.submit_mind_tip);
                             MindBackActivity.this.finish();
                         } else {
                             ToastUtil.showLongPeriodToast(MindBackActivity.this, R.string.submit_mind_error);
                         }
                     }
                 }, Integer.class, params);
        addDefaultRequest(request);
    }

    /**
     * An inner, non-static class, so it can write the outer activity's mSelectedMindType.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The type is chosen by label text, not by position. For example, position 1 is
            // "软件使用建议" and sets 2. A label with no matching branch leaves the previous value in
            // place.
            if (mMindTypeArr[position].equals("软件故障反馈")) {
                mSelectedMindType = 1;
            } else if (mMindTypeArr[position].equals("软件使用建议")) {
                mSelectedMindType = 2;
            } else if (mMindTypeArr[position].equals("监狱信息咨询")){
                mSelectedMindType = 3;
            }
        }

        /**
         * When nothing is selected, the last chosen type is kept.
         */
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
