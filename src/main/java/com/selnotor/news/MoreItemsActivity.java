/*
 * Shows every article of one column, chosen by the columnId and columnName extras, in a
 * pull-to-refresh list with load-more turned off. onCreate reads the extras, builds the list over
 * mArticleList and fetches once. A pull waits one second on mloadHandler, then sets mIsDownUpdate
 * and fetches again, so that reply clears the list before adding. Every reply, success or error,
 * resets mIsDownUpdate. updateRefreshTime stops the header and shows the previously stored refresh
 * time from SPUtils, then stores the current time.
 */
package com.selnotor.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.base.BaseActivity;
import com.selnotor.common.CommonAdapter;
import com.selnotor.common.ViewHolder;
import com.selnotor.model.ArticleBean;
import com.selnotor.sp.SPUtils;
import com.selnotor.utils.Global;
import com.selnotor.view.xListView.XListView;
import com.selnotor.volley.ArrayResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MoreItemsActivity extends BaseActivity implements XListView.IXListViewListener {


    private TextView mTitleTv, mLeftTv;
    private XListView mMoreItemsLv;
    private CommonAdapter mCommonAdapter;
    /**
     * True only while a pull-to-refresh fetch is pending; it tells the reply to replace the rows
     * instead of appending them.
     */
    private boolean mIsDownUpdate = false;
    /**
     * The adapter reads this list directly, so replies change it in place and then call
     * notifyDataSetChanged.
     */
    private List<ArticleBean> mArticleList;
    private String mColumnId, mColumnName;
    /**
     * Runs the delayed refresh fetch; onDestroy clears it so a pending fetch does not start after
     * the activity finishes.
     */
    private Handler mloadHandler;
    private SimpleDateFormat mSimpleDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_items);

        mColumnId = getIntent().getStringExtra("columnId");
        mColumnName = getIntent().getStringExtra("columnName");
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        // First load: mIsDownUpdate is still false, so the results are appended to the empty list.
        getArticleList();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(mColumnName);
        mLeftTv = (TextView) findViewById(R.id.tv_left);
        mLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreItemsActivity.this.finish();
            }
        });
        mMoreItemsLv = (XListView) findViewById(R.id.lv_content);
        mArticleList = new ArrayList<>();
        mCommonAdapter = new CommonAdapter<ArticleBean>(this, mArticleList, R.layout.news_list_item) {
            @Override
            public void convert(ViewHolder holder, ArticleBean articleBean) {
                Global.loader.displayImage(articleBean.getThumb(), (ImageView) holder.getConvertView().findViewById(R.id.iv_news_image), Global.options);
                holder.setText(R.id.tv_title, articleBean.getTitle());
                holder.setText(R.id.tv_createtime, articleBean.getPublishTime().substring(5, 10));
            }
        };
        mMoreItemsLv.setAdapter(mCommonAdapter);
        // onLoadMore is empty, so load-more stays disabled and only the header pull triggers
        // fetches.
        mMoreItemsLv.setPullLoadEnable(false);
        mMoreItemsLv.setPullRefreshEnable(true);
        mMoreItemsLv.setXListViewListener(this);
        mMoreItemsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MoreItemsActivity.this, NewsDetailActivity.class);
                // The item is resolved through the adapter the list itself reports, rather than by
                // indexing mArticleList with the position.
                intent.putExtra("articleId", ((ArticleBean) parent.getAdapter().getItem(position)).getArticleId());
                startActivity(intent);
            }
        });

    }

    /**
     * 获取文章列表
     */
    private void getArticleList() {
        HashMap<String, String> params = new HashMap<>();
        Log.e("HomePageInfo", "columnId " + mColumnId);
        params.put("columnId", mColumnId);
        // The state filter is sent as the string "3".
        params.put("state", String.valueOf(3));
        final boolean isDownUpdate = mIsDownUpdate;// this fetch's own flag; another reply may reset the field
        StringJsonArrayRequest<ArticleBean> requestQuestions = new StringJsonArrayRequest<ArticleBean>(Request.Method.GET,
                SysApplication.getInstance().getConfig().GET_ARTICLE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("HomePageInfo:", ".........error");
                        mIsDownUpdate = false;
                    }
                },
                new StringJsonArrayRequest.Listener<ArticleBean>() {
                    @Override
                    public void onResponse(ArrayResult<ArticleBean> result) {
                        // Only a code of 0 changes the list; any other code leaves the rows as
                        // they are.
                        int resultCode = Result.defaultParser(mContext, result, true);
                        Log.e("HomePageInfo", "result code is " + resultCode);
                        if (resultCode == 0) {
                            // On a refresh the old rows are dropped first, so the list mirrors the
                            // latest reply.
                            if (isDownUpdate)
                                mArticleList.clear();
                            // Null or empty data adds nothing; after a refresh this leaves the
                            // list empty.
                            if (result.getData() != null && result.getData().size() > 0)
                                mArticleList.addAll(result.getData());
                            Log.e("HomePageInfo", "list size is " + mArticleList.size());
                            mCommonAdapter.notifyDataSetChanged();
                        }
                        // Reset whatever the code, so that a later ordinary fetch appends instead
                        // of clearing.
                        mIsDownUpdate = false;
                    }
                }, ArticleBean.class, params
        );
        addDefaultRequest(requestQuestions);
    }


    @Override
    public void onRefresh() {
        // The refresh runs after a 1000 ms delay, on the thread that created the handler in
        // onCreate.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMoreItemsLv.hideFooterHint();
                mIsDownUpdate = true;
                getArticleList();
                // Called right after the request is queued, not when it answers, so the header
                // stops before the data arrives.
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

    }

    private void updateRefreshTime() {
        mMoreItemsLv.stopRefresh();
        mMoreItemsLv.stopLoadMore();
        // The label shows the time saved by the previous refresh; when nothing is stored yet, the
        // current time is shown instead.
        String mUpdateTime = SPUtils.get(SPUtils.KEY_HOME_PAGE_MORE_ITEMS_UPDATE_TIME, "");
        if (mUpdateTime == null || mUpdateTime.isEmpty()) {
            mMoreItemsLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mMoreItemsLv.setRefreshTime(mUpdateTime);
        }
        // Saved after display, so the first refresh shows its own time and each later refresh
        // shows the time of the one before it.
        SPUtils.put(SPUtils.KEY_HOME_PAGE_MORE_ITEMS_UPDATE_TIME, mSimpleDateFormat.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message, including a queued refresh.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
