/*
 * Shows one announcement in detail. onCreate reads the AnnouncementResult passed under "data" and
 * sets up a toolbar whose back button finishes the activity and whose OK button is hidden. It then
 * posts the item's announcementId to queryAnnouncementDetail. The passed item supplies only that
 * id: title, body, formatted date and read count all come from the reply's "content" field, parsed
 * with Gson. They are filled only when CheckUtil.checkResponse accepts the reply.
 */
package com.selnotor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.model.AnnouncementResult;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.MyHttpClient;
import com.selnotor.utils.ToolUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewAnnounceShowActivity extends Activity {

    private TextView cancelTxt, titleTxt, contentTxt, dateTxt, okTxt, toolbarTitleTxt, tvReviewCnt;
    private AnnouncementResult announce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_announce);
        // Null when the intent carries no "data" extra; bindData then sends no request and the
        // fields stay empty.
        announce = (AnnouncementResult) getIntent().getSerializableExtra("data");
        // bindView must run first, because the response callback writes into the TextViews it
        // looks up.
        bindView();
        bindData();
    }

    private void bindView() {
        cancelTxt = (TextView) findViewById(R.id.cancel_btn);
        // The same toolbar layout is reused, so its labels are set here: the left button reads
        // "返回" and the title "详情".
        cancelTxt.setText("返回");
        okTxt = (TextView) findViewById(R.id.ok_btn);
        toolbarTitleTxt = (TextView) findViewById(R.id.title);
        toolbarTitleTxt.setText("详情");
        okTxt.setVisibility(View.GONE);
        titleTxt = (TextView) findViewById(R.id.anncounce_title);
        contentTxt = (TextView) findViewById(R.id.content);
        tvReviewCnt = (TextView) findViewById(R.id.tv_review_cnt);
        dateTxt = (TextView) findViewById(R.id.date);

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindData() {
        RequestParams params = new RequestParams();
        // Without an announcement there is no id to ask for, so no request is made.
        if (announce != null) {
            params.put("announcementId", announce.getAnnouncementId());
            MyHttpClient.post("queryAnnouncementDetail", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // The fields are filled only when the reply passes
                        // CheckUtil.checkResponse, which is given this activity as its context.
                        if (CheckUtil.checkResponse(response, NewAnnounceShowActivity.this)) {

                            Gson gson = new Gson();
                            // Parses a single object from "content". A missing field or bad JSON
                            // throws, is caught below, and leaves the screen as it was.
                            AnnouncementResult result = gson.fromJson(response.getString("content"), AnnouncementResult.class);
                            titleTxt.setText(result.getTitle());
                            contentTxt.setText(result.getContent());
                            dateTxt.setText(ToolUtil.showFormatDate(result.getCreateTime()));
                            // The read count is shown after the label "阅读: ", joined by plain
                            // string concatenation.
                            tvReviewCnt.setText("阅读: " + result.getReviewCt());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
