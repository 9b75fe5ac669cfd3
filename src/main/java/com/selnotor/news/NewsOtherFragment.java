/*
 * Shows the articles of one column in a pull-to-refresh list, and opens NewsDetailActivity with
 * the article id when a row is tapped. onCreateView builds the view once, binds the adapter to
 * mArticleList and starts the first getArticleList fetch. onRefresh sets mIsDownUpdate and fetches
 * again after a one-second delay. Each reply either appends to mArticleList or, on a refresh,
 * replaces it before the adapter is notified. updateRefreshTime keeps the last refresh time in
 * SPUtils for the list header.
 */
package com.selnotor.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.base.BaseFragmentActivity;
import com.selnotor.common.CommonAdapter;
import com.selnotor.common.ViewHolder;
import com.selnotor.model.ArticleBean;
import com.selnotor.sp.SPUtils;
import com.selnotor.utils.Global;
import com.selnotor.utils.StringUtils;
import com.selnotor.view.xListView.XListView;
import com.selnotor.volley.ArrayResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonArrayRequest;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NewsOtherFragment extends Fragment implements XListView.IXListViewListener {

    private View viewPage;
    private CommonAdapter mCommonAdapter;
    private XListView mArticleLv;
    private String mColumnId; //栏目id

    private BaseFragmentActivity mFragmentActivity;
    private boolean mIsDownUpdate = false; //下拉刷新时为true，收到数据后先清空列表

    private ArrayList<ArticleBean> mArticleList;
    private Handler mloadHandler;
    private SimpleDateFormat mSimpleDateFormat; //yyyy-MM-dd HH:mm
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Once the view has been inflated, the same view is handed back. The adapter, the loaded
        // articles and the handler then survive a later onCreateView, and no second initial fetch
        // is made.
        if (viewPage == null) {
        }
        else {
            return viewPage;
        }
        mFragmentActivity = (BaseFragmentActivity) getActivity();
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        viewPage = inflater.inflate(R.layout.fragment_news_other,container,false);
        // The column id taken from the fragment arguments is sent as columnId on every list
        // request.
        mColumnId = FragmentPagerItem.getColumnId(getArguments());
        mArticleLv = (XListView) viewPage.findViewById(R.id.lv_content);
        mArticleList = new ArrayList<>();
        mCommonAdapter = new CommonAdapter<ArticleBean>(viewPage.getContext(), mArticleList, R.layout.news_list_item) {
            @Override
            public void convert(ViewHolder holder, ArticleBean articleBean) {
                Global.loader.displayImage(articleBean.getThumb(), (ImageView) holder.getConvertView().findViewById(R.id.iv_news_image), Global.options);
                holder.setText(R.id.tv_title,articleBean.getTitle());
                // Only the month-day part is shown: for a time in yyyy-MM-dd form, substring(5,
                // 10) keeps characters 5 to 9. The length check keeps a shorter string from
                // throwing.
                if (!StringUtils.isEmpty(articleBean.getPublishTime()) &&
                        articleBean.getPublishTime().length()>=10 ) {
                    holder.setText(R.id.tv_createtime, articleBean.getPublishTime().substring(5, 10));
                }
            }
        };
        mArticleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                intent.putExtra("articleId", ((ArticleBean)parent.getAdapter().getItem(position)).getArticleId());
                startActivity(intent);
            }
        });
        mArticleLv.setAdapter(mCommonAdapter);
        // Load-more is switched off, so onLoadMore stays empty and pull-to-refresh is the only way
        // to fetch again.
        mArticleLv.setPullLoadEnable(false);
        mArticleLv.setPullRefreshEnable(true);
        mArticleLv.setXListViewListener(this);
        // The first fetch runs with mIsDownUpdate false, so its reply is appended to the
        // still-empty list.
        getArticleList();
        return viewPage;
    }

    /**
     * 获取文章列表
     */
    private void getArticleList() {
        HashMap<String, String> params = new HashMap<String, String>();

        Log.e("HomePageInfo", "columnId " + mColumnId);
        params.put("columnId", mColumnId);
        // The state parameter is always sent as the fixed value 3.
        params.put("state", String.valueOf(3));
        final boolean isDownUpdate = mIsDownUpdate;// this fetch's own flag; another reply may reset the field
        StringJsonArrayRequest<ArticleBean> requestQuestions =new StringJsonArrayRequest<ArticleBean>(Request.Method.GET,
                SysApplication.getInstance().getConfig().GET_ARTICLE_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("HomePageInfo:", ".........error");
                mIsDownUpdate = false;
            }
        }, new StringJsonArrayRequest.Listener<ArticleBean>() {
            @Override
            public void onResponse(ArrayResult<ArticleBean> result) {
                // The list changes only when defaultParser returns 0; any other result leaves the
                // rows as they were.
                if(Result.defaultParser(mFragmentActivity, result, true) == 0){
                    if (isDownUpdate){
                        // Clearing happens only for a refresh, so a refresh reply with no data
                        // leaves the list empty.
                        mArticleList.clear();
                    }
                    if(result.getData()!= null && result.getData().size() > 0){
                        mArticleList.addAll(result.getData());
                    }
                    mCommonAdapter.notifyDataSetChanged();
                }
                // The flag is reset on success, on a non-zero parser result and on error. Only a
                // new onRefresh makes a later reply clear the list.
                mIsDownUpdate = false;
            }
        },ArticleBean.class, params);
        mFragmentActivity.addDefaultRequest(requestQuestions);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // After the 1000 ms delay the fetch is only queued. updateRefreshTime then stops the
        // refresh indicator at once rather than waiting for the reply.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mArticleLv.hideFooterHint();
                mIsDownUpdate = true;
                getArticleList();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * The header shows the time saved by the previous refresh, and the current time is then saved
     * for the next one. The first refresh ever shows the current time; the second shows the time
     * of the first.
     */
    private void updateRefreshTime() {

        mArticleLv.stopRefresh();
        mArticleLv.stopLoadMore();
        String mUpdateTime = SPUtils.get(SPUtils.KEY_HOME_PAGE_MORE_ITEMS_UPDATE_TIME, "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()){
            mArticleLv.setRefreshTime(mUpdateTime);
        } else {
            mArticleLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        SPUtils.put(SPUtils.KEY_HOME_PAGE_MORE_ITEMS_UPDATE_TIME, mSimpleDateFormat.format(new Date()));
    }
}
