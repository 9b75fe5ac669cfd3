/*
 * Displays one feedback entry and its reply from four intent extras: "date", "text",
 * "responseDate" and "responseText", which are the keys FeedbackListActivity puts on its intent.
 * onCreate copies the extras into fields, then initView formats them into four text views. The
 * reply date and reply text views are hidden when their value is empty. The back button closes the
 * screen.
 */
package com.selnotor.myinfo.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.base.BaseActivity;
import com.selnotor.utils.StringUtils;

public class FeedbackDetailActivity extends BaseActivity {
    private TextView mBackTv;
    private String mAskDate;
    private String mFeedbackContent;
    private String mResponseDate;
    private String mResponseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);

        // The extras are read before initView because initView only reads these fields. A missing
        // extra leaves the field null.
        mAskDate=getIntent().getStringExtra("date");
        mFeedbackContent=getIntent().getStringExtra("text");
        mResponseDate=getIntent().getStringExtra("responseDate");
        mResponseText =getIntent().getStringExtra("responseText");
        initView();
    }

    private void initView() {
        TextView askDateTv= (TextView) findViewById(R.id.tv_feedback_date);
        TextView feedbackTextTv= (TextView) findViewById(R.id.tv_feedback_text);
        TextView responseDateTv= (TextView) findViewById(R.id.tv_response_date);
        TextView responseTextTv= (TextView) findViewById(R.id.tv_response_text);

        // String concatenation turns a null date into the literal text "null" after the label,
        // rather than hiding the row.
        askDateTv.setText("反馈时间："+mAskDate);
        // Two full-width spaces indent the first line, matching the reply text below.
        feedbackTextTv.setText("　　"+mFeedbackContent);
        // A reply that has not happened yet has no date, so the row is hidden instead of showing a
        // bare "处理时间：" label.
        if(StringUtils.isEmpty(mResponseDate)){
            responseDateTv.setVisibility(View.GONE);

        }else{
            responseDateTv.setText("处理时间："+mResponseDate);

        }

        // The reply text follows the same rule, so an unanswered entry shows only the date and the
        // feedback.
        if(StringUtils.isEmpty(mResponseText)){
            responseTextTv.setVisibility(View.GONE);
        }else{
            responseTextTv.setText("　　"+mResponseText);

        }

        mBackTv=(TextView)findViewById(R.id.cancel_btn);
        final Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
        left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());
        mBackTv.setCompoundDrawables(left_arrow, null, null, null);
        mBackTv.setCompoundDrawablePadding(5);
        mBackTv.setText(R.string.back);

        TextView title=(TextView)findViewById(R.id.title);
        title.setText(R.string.title_feedback_detail);
        // The right header button has no use on this screen and is removed from layout.
        findViewById(R.id.ok_btn).setVisibility(View.GONE);

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackDetailActivity.this.finish();
            }
        });

      
    }
}
