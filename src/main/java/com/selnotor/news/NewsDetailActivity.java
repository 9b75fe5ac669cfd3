/*
 * Loads one article by the "articleId" extra and shows its title, publish time and HTML body.
 * onCreate reads the id, binds the views in initView and then calls getArticle. getArticle queues
 * a GET to AppConfig.GET_ARTICLE on the shared Volley queue. The response listener fills the
 * views, while a network error only shows a toast.
 */
package com.selnotor.news;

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
import com.selnotor.model.ArticleBean;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 文章详情: 按 intent 的 "articleId" 取一篇文章, 显示标题、发布时间和正文(HTML)
 */
public class NewsDetailActivity extends BaseActivity {

    private TextView mTitleTv, mLeftTv, mArticleTitleTv, mPublishTimeTv;
    private WebView mContentWv;
    private String mArticleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Read before getArticle because it becomes the request's only parameter; a missing extra
        // leaves it null.
        mArticleId = getIntent().getStringExtra("articleId");
        // Views are bound before the request is queued, so the response listener finds them set.
        initView();
        getArticle();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText("详情");
        mLeftTv = (TextView) findViewById(R.id.tv_left);
        mLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailActivity.this.finish();
            }
        });
        mArticleTitleTv = (TextView) findViewById(R.id.tv_article_title);
        mPublishTimeTv = (TextView) findViewById(R.id.tv_publish_time);
        mContentWv = (WebView) findViewById(R.id.wv_content);
    }

    /**
     * 获取指定文章
     */
    private void getArticle() {
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", mArticleId);
        StringJsonObjectRequest<ArticleBean> request = new StringJsonObjectRequest<ArticleBean>(Request.Method.GET,
                SysApplication.getInstance().getConfig().GET_ARTICLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<ArticleBean>() {
            @Override
            public void onResponse(ObjectResult<ArticleBean> result) {
                // The views are filled only when defaultParser returns 0 and data is present;
                // otherwise they stay as laid out.
                if (Result.defaultParser(mContext, result, true) == 0 && result.getData() != null) {
                    ArticleBean article = result.getData();
                    mArticleTitleTv.setText(article.getTitle());
                    mPublishTimeTv.setText(article.getPublishTime());
                    // loadDataWithBaseURL takes the HTML as an ordinary string in utf-8, with no
                    // base URL for relative links.
                    mContentWv.loadDataWithBaseURL(null, article.getContent(), "text/html", "utf-8", null);
                }
            }
        }, ArticleBean.class, params);
        // The request goes on the queue shared through BaseActivity.getDefaultQueue.
        addDefaultRequest(request);
    }
}
