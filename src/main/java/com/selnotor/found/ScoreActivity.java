/*
 * Shows one prisoner's score records as a paged list that grows page by page and can be restarted
 * from page 0. onCreate reads the prisoner id, builds the views, then requests page 0. The list
 * view's onLoadMore and onRefresh callbacks each wait one second on mloadHandler, then call
 * loadPrisonerScoreData and updateRefreshTime. The row list, mStartPageNo and mIsDownUpdate are
 * shared state: onRefresh only resets the page and sets the flag, while the reply callback alone
 * adds or clears rows and advances the page.
 */
package com.selnotor.found;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.adapter.ScoreAdapter;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.PrisonerScore;
import com.selnotor.sp.SPUtils;
import com.selnotor.type.PrisonerDataType;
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

public class ScoreActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Rows asked for per request. A reply with exactly this many rows is taken as a sign that more
     * pages may follow.
     */
    public static final int SCORE_LV_PAGESIZE = 10; // 一次下载的条数
    /**
     * 列表
     */
    private XListView mPrisonerScoreLv;

    /**
     * 返回按钮
     */
    private TextView mBackTv;
    /**
     * 日期格式
     */
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * 下载数据
     */
    private Handler mloadHandler;

    /**
     * Rows shown by the adapter. This one instance is only cleared and appended in place, never
     * reassigned, so it stays the list handed to the adapter in initView.
     */
    private List<PrisonerScore> mPrisonerScoreList;

    private ScoreAdapter mPrisonerScoreAdapter;
    /**
     * 当前页
     */
    private int mStartPageNo = 0;
    /**
     * 是否是更新数据
     */
    private boolean mIsDownUpdate = false;

    /**
     * Taken from the PRISONER_ID extra and sent with every request; getStringExtra returns null
     * when the extra is absent.
     */
    private String mPrisonerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        mPrisonerId = getIntent().getStringExtra("PRISONER_ID");
        // A Handler created with no arguments uses the looper of the thread running onCreate, so
        // the delayed load and refresh runnables run on the main thread.
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // initView must run before the first load, because the reply callback uses the list,
        // adapter and list view it creates.
        initView();
        loadPrisonerScoreData();

    }

    public void initView() {

        mPrisonerScoreLv = (XListView) findViewById(R.id.lv_prisoner_score);
        mPrisonerScoreList = new ArrayList<PrisonerScore>();
        mPrisonerScoreAdapter = new ScoreAdapter(this, mPrisonerScoreList);
        mPrisonerScoreLv.setAdapter(mPrisonerScoreAdapter);
        mPrisonerScoreLv.setPullLoadEnable(true);
        // Routes the list view's onRefresh and onLoadMore callbacks to this activity.
        mPrisonerScoreLv.setXListViewListener(this);

        mBackTv = (TextView) findViewById(R.id.cancel_btn);
        // 返回按钮变成返回样式
        Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
        // setCompoundDrawables draws with the drawable's current bounds, so the arrow is given its
        // minimum size first.
        left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());
        mBackTv.setCompoundDrawables(left_arrow, null, null, null);
        mBackTv.setCompoundDrawablePadding(5);
        mBackTv.setText(R.string.back);

        // 设置标题
        ((TextView) findViewById(R.id.title)).setText(R.string.title_score);

        // 发送按钮
        findViewById(R.id.ok_btn).setVisibility(View.GONE);
        // 绑定事件
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreActivity.this.finish();
            }
        });
    }

    /**
     * 下载数据
     */
    public void onLoadMore() {
        // Loads the page named by mStartPageNo after 1000 ms. Only an accepted reply advances that
        // counter, so two quick pulls both ask for the same page, and the pageNo check in the
        // reply drops the second answer.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPrisonerScoreData();
                // Called as soon as the request is handed off, without waiting for the reply.
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 更新数据
     */
    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 更新foot底文本为默认文本
                mPrisonerScoreLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // The list is not cleared here: the old rows stay visible until the first accepted
                // reply for page 0 clears them and adds the new ones.
                mIsDownUpdate = true;
                mStartPageNo = 0;
                loadPrisonerScoreData();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 更新时间
     */
    private void updateRefreshTime() {
        // 上拉刷新、下拉载刷
        mPrisonerScoreLv.stopRefresh();
        mPrisonerScoreLv.stopLoadMore();
        // Shows the time stored by the previous call, or the current time when nothing is stored
        // yet, then stores the current time. The header therefore shows the time of the previous
        // refresh. The key is the same for every prisoner.
        String mUpdateTime = SPUtils.get("prisoner_score_update_time", "");
        if (mUpdateTime == null || mUpdateTime.isEmpty())
            mPrisonerScoreLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        else
            mPrisonerScoreLv.setRefreshTime(mUpdateTime);
        SPUtils.put("prisoner_score_update_time", mSimpleDateFormat.format(new Date()));
    }

    /**
     * 加载成绩列表
     */
    private void loadPrisonerScoreData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Example: a request for page 3 is in flight when a refresh resets mStartPageNo to 0; its
        // reply carries 3, which no longer equals 0, so it is ignored.
        final int pageNo = mStartPageNo;// a reply for a page no longer next is dropped
        params.put("prisonerId", mPrisonerId);
        params.put("dataType", String.valueOf(PrisonerDataType.TYPE_SCORE));
        // The current counter goes out as pageIndex, starting at 0, with SCORE_LV_PAGESIZE as
        // count.
        params.put("pageIndex", String.valueOf(mStartPageNo));
        params.put("count", String.valueOf(SCORE_LV_PAGESIZE));
        Log.e("ScoreActivity:", "......url:" + SysApplication.getInstance().getConfig().PRISONER_DATA_URL);
        StringJsonArrayRequest<PrisonerScore> requestQuestions = new StringJsonArrayRequest<PrisonerScore>(
                Request.Method.GET, SysApplication.getInstance().getConfig().PRISONER_DATA_URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures are logged and toasted. The list, page index and refresh flag keep
                        // their values, so a pending refresh still clears the list on the next
                        // successful reply.
                        Log.e("ScoreActivity:", ".........error");
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<PrisonerScore>() {
            @Override
            public void onResponse(ArrayResult<PrisonerScore> result) {
                // Only a reply that defaultParser rates 0 and that still matches the expected page
                // changes anything. Otherwise the rows, the counter and a pending refresh flag are
                // all left as they were.
                if (Result.defaultParser(mContext, result, true) == 0 && pageNo == mStartPageNo) {
                    // The list is cleared before the data check, so a refresh answered with no
                    // rows leaves the list empty.
                    if (mIsDownUpdate)
                        mPrisonerScoreList.clear();
                    if (result.getData() != null && result.getData().size() > 0) {
                        List<PrisonerScore> datas = result.getData();
                        Log.e("ScoreActivity:", "......datas:" + datas.size());
                        if (datas.size() > 0) {
                            mPrisonerScoreList.addAll(datas);
                            // The page only advances when rows arrive, so a page that comes back
                            // empty is asked for again on the next pull.
                            mStartPageNo++;
                        }
                        // Example: 10 rows keeps the normal footer hint visible for another pull;
                        // 7 rows switches the text to no-more-data and hides the hint.
                        if (datas.size() == SCORE_LV_PAGESIZE) {
                            mPrisonerScoreLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mPrisonerScoreLv.showFooterHint();
                        } else {
                            mPrisonerScoreLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mPrisonerScoreLv.hideFooterHint();
                        }
                    }
                    // Runs for every accepted reply, empty ones included, so a list cleared by a
                    // refresh is redrawn. The refresh flag drops only here, after the first
                    // accepted reply.
                    mPrisonerScoreAdapter.notifyDataSetChanged();
                    mIsDownUpdate = false;
                }
            }
        }, PrisonerScore.class, params);
        addDefaultRequest(requestQuestions);
    }

}
