/*
 * Lists the current user's feedback page by page in an XListView with pull-to-refresh and
 * load-more. loadFeedbackItems requests page mStartPageNo of size FEEDBACK_LV_PAGESIZE. Its
 * response appends to mFeedbackList, the same list the adapter renders, and advances the page
 * counter. onRefresh sets mIsDownUpdate and resets the page to 0, so the next successful response
 * clears the list before filling it. onLoadMore just asks for the next page. Both run after a
 * one-second delay on mloadHandler and then update the stored refresh time. Tapping a row opens
 * FeedbackDetailActivity with that row's fields.
 */
package com.selnotor.myinfo.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.adapter.FeedbackAdapter;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.FeedbackResult;
import com.selnotor.sp.SPUtils;
import com.selnotor.utils.Global;
import com.selnotor.utils.ToastUtil;
import com.selnotor.view.xListView.XListView;
import com.selnotor.volley.ArrayResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 反馈列表
 */
public class FeedbackListActivity extends BaseActivity implements XListView.IXListViewListener{
    /**
     * A response with exactly this many items is taken to mean more pages may follow.
     */
    public final static int FEEDBACK_LV_PAGESIZE = 10;
    private Handler mloadHandler;
    private SimpleDateFormat mSimpleDateFormat;

    private XListView mFeedbackLv;
    /**
     * Starts at 0 and rises by one after each non-empty successful response, so it always names
     * the next page to fetch.
     */
    private int mStartPageNo = 0;            //获取详情的起始页
    /**
     * Set only by onRefresh and cleared after a successful response; tells the response handler to
     * replace the list instead of appending to it.
     */
    private boolean mIsDownUpdate = false;
    private FeedbackAdapter mFeedbackAdapter;
    private TextView mBackTv;
    /**
     * The adapter holds this same instance. It is changed in place and then notifyDataSetChanged
     * is called, so it must never be reassigned after initView.
     */
    private List<FeedbackResult> mFeedbackList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        loadFeedbackItems();
    }



    public void initView(){
        mFeedbackLv=(XListView)findViewById(R.id.lv_feedback);
        mFeedbackList=new ArrayList<>();
        mFeedbackAdapter=new FeedbackAdapter(this,mFeedbackList);
        mFeedbackLv.setAdapter(mFeedbackAdapter);
        // Enables the footer that triggers onLoadMore.
        mFeedbackLv.setPullLoadEnable(true);
        mFeedbackLv.setXListViewListener(this);

        // 设置返回按钮样式属性
        mBackTv = (TextView) findViewById(R.id.cancel_btn);
        final Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
        left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());
        mBackTv.setCompoundDrawables(left_arrow, null, null, null);
        mBackTv.setCompoundDrawablePadding(5);
        mBackTv.setText(R.string.back);

        TextView title=(TextView)findViewById(R.id.title);
        title.setText(R.string.title_feedback_list);
        findViewById(R.id.ok_btn).setVisibility(View.GONE);

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackListActivity.this.finish();
            }
        });

        mFeedbackLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats position 0 as a non-data row and shifts every index by one, e.g.
                // tapping position 3 opens mFeedbackList.get(2).
                if(position!=0){
                    FeedbackResult feedback=mFeedbackList.get(position-1);
                    if(feedback!=null){
                        Intent intent=new Intent(mContext,FeedbackDetailActivity.class);
                        // These extra keys must match the ones FeedbackDetailActivity reads in
                        // onCreate.
                        intent.putExtra("date",feedback.getFeedbackDate());
                        intent.putExtra("text",feedback.getText());
                        intent.putExtra("responseDate",feedback.getResponseDate());
                        intent.putExtra("responseText",feedback.getResponseText());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The request is asynchronous, so updateRefreshTime stops the loading indicators right
        // after the request is queued, not after the data arrives.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFeedbackItems();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 重置底部加载内容
                mFeedbackLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));

                // Both fields are set before loading, so the request asks for page 0 and the
                // response clears the old rows.
                mIsDownUpdate = true;
                mStartPageNo = 0;
                loadFeedbackItems();
                updateRefreshTime();
            }
        }, 1000);
    }

    // 设置刷新时间
    private void updateRefreshTime() {
        mFeedbackLv.stopRefresh();
        mFeedbackLv.stopLoadMore();
        /*-------------------设置刷新时间------------------------------*/
        String mUpdateTime = SPUtils.get(SPUtils.KEY_FEEDBACK_ITEMS_UPDATE_TIME, "");
        if (mUpdateTime == null || mUpdateTime.isEmpty()) {
            SPUtils.put(SPUtils.KEY_FEEDBACK_ITEMS_UPDATE_TIME, mSimpleDateFormat.format(new Date()));
            mFeedbackLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mFeedbackLv.setRefreshTime(mUpdateTime);
            SPUtils.put(SPUtils.KEY_FEEDBACK_ITEMS_UPDATE_TIME, mSimpleDateFormat.format(new Date()));
        }
    }

    private void loadFeedbackItems(){
        HashMap<String, String> params = new HashMap<>();
        //调用接口
        params.put("mobile", Global.username);
        // Sends the zero-based page counter as it stands when the request is built.
        params.put("pageIndex",String.valueOf(mStartPageNo));
        params.put("count",String.valueOf(FEEDBACK_LV_PAGESIZE));
        StringJsonArrayRequest<FeedbackResult> requestQuestions = new StringJsonArrayRequest<FeedbackResult>(
                Request.Method.GET, SysApplication.getInstance().getConfig().GET_FEEDBACK_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("ScoreActivity:", ".........error");
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<FeedbackResult>() {
            @Override
            public void onResponse(ArrayResult<FeedbackResult> result) {
                int resultCode=Result.defaultParser(mContext, result, true);
                // Only code 0 is handled. On any other code the list, the page counter and
                // mIsDownUpdate stay unchanged, so a pending refresh clear carries over to the
                // next successful response.
                if (resultCode==0) {
                    // On a refresh the list is cleared even if the new page turns out to be empty,
                    // leaving an empty list.
                    if(mIsDownUpdate) {
                        mFeedbackList.clear();
                    }

                    // Null or empty data appends nothing, keeps the page counter and leaves the
                    // footer as it was.
                    if(result.getData() != null && result.getData().size()>0) {
                        List<FeedbackResult> datas=result.getData();

                        if(datas.size()>0){
                            mFeedbackList.addAll(datas);
                            mStartPageNo ++;
                        }

                        // For example, 10 items keep the normal "load more" footer, while 7 items
                        // switch it to "no more data" and hide it. When the total is an exact
                        // multiple of 10, one extra request returns empty before the end is known.
                        if(datas.size()==FEEDBACK_LV_PAGESIZE) {
                            mFeedbackLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mFeedbackLv.showFooterHint();
                        } else {
                            mFeedbackLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mFeedbackLv.hideFooterHint();
                        }

                    }

                    // Called on every successful response, including after a clear, so the list
                    // view always matches mFeedbackList.
                    mFeedbackAdapter.notifyDataSetChanged();
                    mIsDownUpdate = false;

                }
            }
        },FeedbackResult.class,params);
        addDefaultRequest(requestQuestions);
    }
}
