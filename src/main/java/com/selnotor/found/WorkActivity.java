/*
 * Shows a paged list of a prisoner's work records for the id passed in the starting intent.
 * onCreate builds the views and requests page 0. The XListView's pull-down and pull-up callbacks
 * each post a request, delayed by one second, through mloadHandler. The reply handler drops
 * replies for a page that is no longer next, replaces the rows after a pull-down and appends them
 * otherwise, then advances mStartPageNo. mStartPageNo and mIsDownUpdate carry the paging state
 * between these callbacks.
 */
package com.selnotor.found;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.adapter.WorkAdapter;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.PrisonerWork;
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

public class WorkActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Page size sent as count; a reply with a full page of this size keeps pull-up loading
     * offered.
     */
    public static final int WORK_LV_PAGESIZE = 10;

    private String mPrisonerId;
    private TextView mBackTv;
    
    private WorkAdapter mPrisonerWorkAdapter;
    /**
     * Next page index to request. Only an accepted non-empty reply raises it, and onRefresh resets
     * it to 0.
     */
    private int mStartPageNo = 0;
    private SimpleDateFormat mSimpleDateFormat;

    private List<PrisonerWork> mPrisonerWorkList;
    private XListView mPrisonerWorkLv;
    /**
     * True from a pull-down until a successful reply is applied; it makes that reply clear the old
     * rows first.
     */
    private boolean mIsDownUpdate = false;
    
    private Handler mloadHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        
        mPrisonerId = getIntent().getStringExtra("PRISONER_ID");
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        
        // The views come first because the reply to this request writes into the list and adapter
        // that initView creates.
        initView();
        loadPrisonerWorkData();
    }

    public void initView() {
        mPrisonerWorkLv = (XListView) findViewById(R.id.lv_prisoner_work);
        mPrisonerWorkList = new ArrayList<PrisonerWork>();
        mPrisonerWorkAdapter = new WorkAdapter(this, mPrisonerWorkList);
        mPrisonerWorkLv.setAdapter(mPrisonerWorkAdapter);
        mPrisonerWorkLv.setPullLoadEnable(true);
        mPrisonerWorkLv.setXListViewListener(this);
        
        mBackTv = (TextView) findViewById(R.id.cancel_btn);
        Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
        // Bounds are needed because setCompoundDrawables uses the drawable's own bounds.
        left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());
        mBackTv.setCompoundDrawables(left_arrow, null, null, null);
        mBackTv.setCompoundDrawablePadding(5);
        mBackTv.setText(R.string.back);
        
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(R.string.title_work);
        
        // GONE removes the ok_btn view from layout, so it takes no space in the title bar.
        findViewById(R.id.ok_btn).setVisibility(View.GONE);
        
        mBackTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    public void onLoadMore() {
        // One second later, the page at mStartPageNo is requested and added below the current
        // rows.
        mloadHandler.postDelayed(new Runnable() {
            
            public void run() {
                loadPrisonerWorkData();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPrisonerWorkLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // The flag must be set before the load so that the reply for page 0 clears the
                // list. Resetting the index to 0 lets that reply pass the page check even if a
                // pull-up had moved the index on.
                mIsDownUpdate = true;
                mStartPageNo = 0;
                loadPrisonerWorkData();
                updateRefreshTime();
            }
        }, 1000);
    }
    
    /**
     * Ends both pull animations as soon as a request is queued, not when it returns. The header
     * shows the time stored by the previous call, or the current time if none is stored; the
     * current time is then saved under a key separate from the wallet screen's. Example: calls at
     * 09:00 and then 09:30 both show 09:00.
     */
    private void updateRefreshTime() {
        mPrisonerWorkLv.stopRefresh();
        mPrisonerWorkLv.stopLoadMore();
        String mUpdateTime = SPUtils.get("prisoner_work_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mPrisonerWorkLv.setRefreshTime(mUpdateTime);
        } else {
            mPrisonerWorkLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        SPUtils.put("prisoner_work_update_time", mSimpleDateFormat.format(new Date()));
    }
    
    private void loadPrisonerWorkData() {
        // Query for one page, sent as GET to PRISONER_DATA_URL: pageIndex comes from mStartPageNo,
        // count is WORK_LV_PAGESIZE, and dataType is the work type.
        HashMap<String, String> params = new HashMap<String, String>();
        final int pageNo = mStartPageNo;// a reply for a page no longer next is dropped
        params.put("prisonerId", mPrisonerId);
        params.put("dataType", String.valueOf(PrisonerDataType.TYPE_WORK));
        params.put("pageIndex", String.valueOf(mStartPageNo));
        params.put("count", String.valueOf(WORK_LV_PAGESIZE));

        StringJsonArrayRequest<PrisonerWork> requestQuestions = new StringJsonArrayRequest<PrisonerWork>(Method.GET, SysApplication.getInstance().getConfig().PRISONER_DATA_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are logged and toasted; the page index and list stay as they were.
                Log.e("ScoreActivity:", ".........error");
                ToastUtil.showErrorNet(mContext);
            }
        },
                new StringJsonArrayRequest.Listener<PrisonerWork>() {
                    @Override
                    public void onResponse(ArrayResult<PrisonerWork> result) {
                        int resultCode = Result.defaultParser(mContext, result, true);
                        // Only code 0 for the still-current page gets through. If a pull-up for
                        // page 3 is pending when onRefresh sets the index to 0, its reply has
                        // pageNo 3 and is skipped.
                        if (resultCode == 0 && pageNo == mStartPageNo) {
                            if (mIsDownUpdate) {
                                mPrisonerWorkList.clear();
                            }
                            // A null or empty data list changes neither the index nor the footer;
                            // after a refresh the list has already been emptied above.
                            if (result.getData() != null && result.getData().size() > 0) {
                                List<PrisonerWork> datas = result.getData();
                                Log.e("WorkActivity:", "......datas:" + datas.size());

                                if (datas.size() > 0) {
                                    mPrisonerWorkList.addAll(datas);
                                    mStartPageNo++;
                                }
                                // Fewer than ten rows marks the last page: the footer text
                                // switches to no more data and the footer is hidden. Example:
                                // replies of 10, 10 and 7 rows leave 27 rows and mStartPageNo at
                                // 3.
                                if (datas.size() == WORK_LV_PAGESIZE) {
                                    mPrisonerWorkLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    mPrisonerWorkLv.showFooterHint();
                                } else {
                                    mPrisonerWorkLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                    mPrisonerWorkLv.hideFooterHint();
                                }
                            }
                            // Redraws after every accepted reply, empty ones included, then turns
                            // off refresh mode so later pages are appended.
                            mPrisonerWorkAdapter.notifyDataSetChanged();
                            mIsDownUpdate = false;
                        }
                    }
                }, PrisonerWork.class, params);
         addDefaultRequest(requestQuestions);
    }
}
