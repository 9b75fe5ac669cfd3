/*
 * Shows one prisoner's treatment records as a list that loads further pages on demand and can
 * restart from page 0. onCreate reads the prisoner id, sets up the views and requests page 0.
 * onLoadMore and onRefresh each post a one-second delayed task that calls
 * loadPrisonerTreatmentData, then updateRefreshTime. The list, mStartPageNo and mIsDownUpdate form
 * the shared state: onRefresh only resets the counter and sets the flag, and the reply callback
 * alone clears rows, adds rows and advances the counter.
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
import com.selnotor.adapter.PrisonerTreatmentAdapter;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.PrisonerTreatment;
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

public class TreatmentActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Rows per request; a reply of exactly this many rows means another page may exist.
     */
    public static final int TREATMENT_LV_PAGESIZE = 10; // 一次下载的条数
    /**
     * 列表
     */
    private XListView mPrisonerTreatmentLv;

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
     * Rows behind the adapter, cleared and appended in place and never reassigned after initView.
     */
    private List<PrisonerTreatment> mPrisonerTreatmentList;

    private PrisonerTreatmentAdapter mPrisonerTreatmentAdapter;
    /**
     * 当前页
     */
    private int mStartPageNo = 0;
    /**
     * 是否是更新数据
     */
    private boolean mIsDownUpdate = false;

    /**
     * The PRISONER_ID extra from the starting intent, sent as prisonerId; null when the intent
     * lacks it.
     */
    private String mPrisonerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treatment);
        mPrisonerId = getIntent().getStringExtra("PRISONER_ID");
        // A no-argument Handler posts to the looper of the thread running onCreate, so the delayed
        // tasks run on the main thread.
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Has to run before the first load, since the reply callback relies on the list, adapter
        // and list view created there.
        initView();
        loadPrisonerTreatmentData();

    }

    public void initView() {

        mPrisonerTreatmentLv = (XListView) findViewById(R.id.lv_prisoner_treatment);
        mPrisonerTreatmentList = new ArrayList<PrisonerTreatment>();
        mPrisonerTreatmentAdapter = new PrisonerTreatmentAdapter(this, mPrisonerTreatmentList);
        mPrisonerTreatmentLv.setAdapter(mPrisonerTreatmentAdapter);
        mPrisonerTreatmentLv.setPullLoadEnable(true);
        // Routes the list view's onRefresh and onLoadMore callbacks to this activity.
        mPrisonerTreatmentLv.setXListViewListener(this);

        mBackTv = (TextView) findViewById(R.id.cancel_btn);
        // 返回按钮变成返回样式
        Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
        // setCompoundDrawables relies on preset bounds, so the arrow is sized to its minimum
        // dimensions.
        left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());
        mBackTv.setCompoundDrawables(left_arrow, null, null, null);
        mBackTv.setCompoundDrawablePadding(5);
        mBackTv.setText(R.string.back);

        // 设置标题
        ((TextView) findViewById(R.id.title)).setText(R.string.title_prisoner_treatment);

        // 发送按钮
        findViewById(R.id.ok_btn).setVisibility(View.GONE);
        // 绑定事件
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreatmentActivity.this.finish();
            }
        });
    }

    /**
     * 下载数据
     */
    public void onLoadMore() {
        // Waits 1000 ms, then requests the page in mStartPageNo. Because the counter moves only on
        // an accepted reply, two pulls in a row ask for the same page, and the later reply is
        // dropped by the pageNo check.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPrisonerTreatmentData();
                // Runs right after the request is handed off, before any reply arrives.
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
                mPrisonerTreatmentLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // The existing rows stay on screen; the first accepted reply for page 0 clears
                // them and appends the new ones.
                mIsDownUpdate = true;
                mStartPageNo = 0;
                loadPrisonerTreatmentData();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 更新时间
     */
    private void updateRefreshTime() {
        // 上拉刷新、下拉载刷
        mPrisonerTreatmentLv.stopRefresh();
        mPrisonerTreatmentLv.stopLoadMore();
        // Uses the last saved time for the label, or the current time when none is saved, then
        // saves the current time. The label thus shows the previous refresh. One key is shared by
        // every prisoner.
        String mUpdateTime = SPUtils.get("prisoner_treatment_update_time", "");
        if (mUpdateTime == null || mUpdateTime.isEmpty())
            mPrisonerTreatmentLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        else
            mPrisonerTreatmentLv.setRefreshTime(mUpdateTime);
        SPUtils.put("prisoner_treatment_update_time", mSimpleDateFormat.format(new Date()));
    }

    /**
     * 加载数据
     */
    private void loadPrisonerTreatmentData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Example: a page 1 reply that arrives after another page 1 reply has already moved
        // mStartPageNo to 2 is ignored, because 1 != 2.
        final int pageNo = mStartPageNo;// a reply for a page no longer next is dropped
        params.put("prisonerId", mPrisonerId);
        params.put("dataType", String.valueOf(PrisonerDataType.TYPE_TREATMENT));
        // Sends the zero-based counter as pageIndex and TREATMENT_LV_PAGESIZE as count.
        params.put("pageIndex", String.valueOf(mStartPageNo));
        params.put("count", String.valueOf(TREATMENT_LV_PAGESIZE));
        StringJsonArrayRequest<PrisonerTreatment> requestQuestions = new StringJsonArrayRequest<PrisonerTreatment>(
                Request.Method.GET, SysApplication.getInstance().getConfig().PRISONER_DATA_URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Logged and toasted. The list, page index and any pending refresh flag stay as
                        // they were, so the next successful reply still clears the list if a
                        // refresh was pending.
                        Log.e("ScoreActivity:", ".........error");
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<PrisonerTreatment>() {
            @Override
            public void onResponse(ArrayResult<PrisonerTreatment> result) {
                // Nothing happens unless defaultParser returns 0 and the reply is for the page
                // still expected. A rejected reply keeps the rows, the counter and any pending
                // refresh flag.
                if (Result.defaultParser(mContext, result, true) == 0 && pageNo == mStartPageNo) {
                    // The clear happens before the data check, so a refresh reply with no rows
                    // leaves an empty list.
                    if (mIsDownUpdate)
                        mPrisonerTreatmentList.clear();
                    if (result.getData() != null && result.getData().size() > 0) {
                        List<PrisonerTreatment> datas = result.getData();
                        Log.e("WorkActivity:", "......datas:" + datas.size());
                        if (datas.size() > 0) {
                            mPrisonerTreatmentList.addAll(datas);
                            // The counter advances only when rows came back, so an empty page is
                            // requested again on the next pull.
                            mStartPageNo++;
                        }
                        // Example: 10 rows keeps the normal footer hint showing; 3 rows shows the
                        // no-more-data text and hides the hint.
                        if (datas.size() == TREATMENT_LV_PAGESIZE) {
                            mPrisonerTreatmentLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mPrisonerTreatmentLv.showFooterHint();
                        } else {
                            mPrisonerTreatmentLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mPrisonerTreatmentLv.hideFooterHint();
                        }
                    }
                    // Applies to every accepted reply, empty ones included, so a list just emptied
                    // by a refresh is redrawn; the refresh flag is reset only here.
                    mPrisonerTreatmentAdapter.notifyDataSetChanged();
                    mIsDownUpdate = false;
                }
            }
        }, PrisonerTreatment.class, params);
        addDefaultRequest(requestQuestions);
    }

}
