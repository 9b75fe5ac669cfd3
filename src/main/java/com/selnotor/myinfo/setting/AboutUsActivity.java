/*
 * Shows the app's "about" screen. onCreate builds the header bar, then getAppAbout sends a GET
 * request through addDefaultRequest. A successful response with data is passed to showDetail,
 * which writes a title into one text view and an HTML description into a WebView. initView must
 * run before the request is sent, because showDetail writes to views that initView looks up. A
 * network error shows a toast; a failed result code shows the call_exception message.
 */
package com.selnotor.myinfo.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.AppAboutResult;
import com.selnotor.type.BaseResult;
import com.selnotor.utils.DeviceInfoUtil;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
    private TextView leftView;
    private TextView rightView;
    private TextView mAboutUsTitleTv;
    private WebView mAppDescWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);
        // initView must come before getAppAbout, because the response callback writes into
        // mAboutUsTitleTv and mAppDescWv.
        initView();
        getAppAbout();
    }

    private void initView() {
        mAboutUsTitleTv = (TextView) findViewById(R.id.tv_app_title);
        mAppDescWv = (WebView) findViewById(R.id.wv_app_desc);

        leftView = (TextView) findViewById(R.id.cancel_btn);
        final Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // minimum size first; without this step the arrow would have empty bounds.
        left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());
        leftView.setCompoundDrawables(left_arrow, null, null, null);
        leftView.setCompoundDrawablePadding(5);
        leftView.setText("设置");

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.user_aboutus);

        rightView = (TextView) findViewById(R.id.ok_btn);
        rightView.setVisibility(View.GONE);

        //设置点击事件
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });
    }

    private void getAppAbout() {
        // The request takes no query parameters, but the constructor still expects a map, so an
        // empty one is passed.
        HashMap<String, String> params = new HashMap<String, String>();

        StringJsonObjectRequest<AppAboutResult> request = new StringJsonObjectRequest<AppAboutResult>(
                Request.Method.GET, SysApplication.getInstance().getConfig().GET_APP_ABOUT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<AppAboutResult>() {
            @Override
            public void onResponse(ObjectResult<AppAboutResult> result) {
                int resultCode=Result.defaultParser(mContext, result, false);
                // Success needs both the success code and non-null data. A success code with null
                // data falls through to the final branch.
                if (resultCode==BaseResult.RESULT_SUCCESS && result.getData()!=null) {
                    AppAboutResult appAboutResult= result.getData();
                    showDetail(appAboutResult);

                } else if (resultCode == BaseResult.CALL_EXCEPTION) {
                    ToastUtil.showToast(mContext, R.string.call_exception);
                } else {
                    ToastUtil.showToast(mContext, R.string.call_exception);
                }
            }
        }, AppAboutResult.class, params);

        addDefaultRequest(request);
    }

    /**
     * 显示详细信息
     */
    public void showDetail(AppAboutResult aboutResult) {
        // A null result leaves both views as the layout defined them.
        if(aboutResult==null)return;
        // The server title gets the installed version name appended, e.g. title "关于" with version
        // name "1.0" becomes "关于(软件版本：1.0)".
        String pageTitle=aboutResult.getTitle()+"(软件版本："+ DeviceInfoUtil.getVersionName(mContext)+")";
        mAboutUsTitleTv.setText(pageTitle);

        // The description is inserted as raw HTML inside a 14px grey div, with two full-width
        // spaces as a first-line indent, so any markup in getDesc is rendered.
        String appDesc="<div style='font-size:14px;color:#434343'>　　"+aboutResult.getDesc()+"</div>";
        // A null base URL and history URL are passed, so the content has no origin to resolve
        // relative links against.
        mAppDescWv.loadDataWithBaseURL(null, appDesc, "text/html", "utf-8", null);
    }
}
