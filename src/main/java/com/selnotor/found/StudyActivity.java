/*
 * Shows one prisoner's study records in a list that is filled one page at a time and can be
 * rebuilt from the first page. Startup reads the prisoner id, wires the views, then fetches page
 * 0. Each load-more or refresh callback posts a one-second delayed task that calls
 * loadPrisonerStudyData, then updateRefreshTime. The page counter, the refresh flag and the row
 * list are changed only by onRefresh and by the reply callback, so the counter keeps naming the
 * next page that has not yet been received.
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
import com.selnotor.adapter.StudyAdapter;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.PrisonerStudy;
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

public class StudyActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Size of each requested page. A full page of this size keeps the footer offering more.
     */
    public static final int STUDY_LV_PAGESIZE = 10; // 一次下载的条数
    /**
     * 列表
     */
    private XListView mPrisonerStudyLv;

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
     * Backing rows for the adapter, emptied and extended in place and never swapped for a new
     * list.
     */
    private List<PrisonerStudy> mPrisonerStudyList;

    private StudyAdapter mPrisonerStudyAdapter;
    /**
     * 当前页
     */
    private int mStartPageNo = 0;
    /**
     * 是否是更新数据
     */
    private boolean mIsDownUpdate = false;

    /**
     * Read once from the PRISONER_ID extra; null when the starting intent has no such extra.
     */
    private String mPrisonerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        mPrisonerId = getIntent().getStringExtra("PRISONER_ID");
        // Bound to the creating thread's looper, so both delayed tasks change list and page state
        // on the main thread.
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Must precede the first load: the reply uses the list view, adapter and list built in
        // initView.
        initView();
        loadPrisonerStudyData();

    }

    public void initView() {

        mPrisonerStudyLv = (XListView) findViewById(R.id.lv_prisoner_study);
        mPrisonerStudyList = new ArrayList<PrisonerStudy>();
        mPrisonerStudyAdapter = new StudyAdapter(this, mPrisonerStudyList);
        mPrisonerStudyLv.setAdapter(mPrisonerStudyAdapter);
        mPrisonerStudyLv.setPullLoadEnable(true);
        // Routes the list view's onRefresh and onLoadMore callbacks to this activity.
        mPrisonerStudyLv.setXListViewListener(this);

        mBackTv = (TextView) findViewById(R.id.cancel_btn);
        // 返回按钮变成返回样式
        Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
        // Bounds are needed because setCompoundDrawables uses the drawable's existing bounds.
        left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());
        mBackTv.setCompoundDrawables(left_arrow, null, null, null);
        mBackTv.setCompoundDrawablePadding(5);
        mBackTv.setText(R.string.back);

        // 设置标题
        ((TextView) findViewById(R.id.title)).setText(R.string.title_study);

        // 发送按钮
        findViewById(R.id.ok_btn).setVisibility(View.GONE);
        // 绑定事件
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyActivity.this.finish();
            }
        });
    }

    /**
     * 下载数据
     */
    public void onLoadMore() {
        // After 1000 ms, fetches the page held in mStartPageNo. A repeated pull before the reply
        // asks for that page again; whichever reply comes second is discarded by the pageNo check.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPrisonerStudyData();
                // Stops the list's refresh and load-more states right after the request is issued.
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
                mPrisonerStudyLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // The old rows are not dropped here; they are replaced only when an accepted reply
                // for page 0 comes back.
                mIsDownUpdate = true;
                mStartPageNo = 0;
                loadPrisonerStudyData();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 更新时间
     */
    private void updateRefreshTime() {
        // 上拉刷新、下拉载刷
        mPrisonerStudyLv.stopRefresh();
        mPrisonerStudyLv.stopLoadMore();
        // Displays the previously saved time, or now if none was saved, then saves now, so the
        // label lags one refresh behind. A single key serves all prisoners.
        String mUpdateTime = SPUtils.get("prisoner_study_update_time", "");
        if (mUpdateTime == null || mUpdateTime.isEmpty())
            mPrisonerStudyLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        else
            mPrisonerStudyLv.setRefreshTime(mUpdateTime);
        SPUtils.put("prisoner_study_update_time", mSimpleDateFormat.format(new Date()));
    }

    /**
     * 加载学习列表
     */
    private void loadPrisonerStudyData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Example: mStartPageNo is 2 when this runs, so pageNo is 2. If the user refreshes before
        // the reply, the counter becomes 0, and the reply for 2 is skipped.
        final int pageNo = mStartPageNo;// a reply for a page no longer next is dropped
        params.put("prisonerId", mPrisonerId);
        Log.e("....prisonerId",""+mPrisonerId);
        params.put("dataType",String.valueOf(PrisonerDataType.TYPE_STUDY));
        // pageIndex is the zero-based counter; count is STUDY_LV_PAGESIZE.
        params.put("pageIndex", String.valueOf(mStartPageNo));
        params.put("count", String.valueOf(STUDY_LV_PAGESIZE));
        StringJsonArrayRequest<PrisonerStudy> requestQuestions = new StringJsonArrayRequest<PrisonerStudy>(
                Request.Method.GET, SysApplication.getInstance().getConfig().PRISONER_DATA_URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Errors are logged and toasted. The rows, page index and a
                        // pending refresh flag all survive until the next successful reply.
                        Log.e("ScoreActivity:", ".........error");
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<PrisonerStudy>() {
            @Override
            public void onResponse(ArrayResult<PrisonerStudy> result) {
                // A reply is applied only if defaultParser returns 0 and it is for the page still
                // awaited; anything else leaves rows, counter and refresh flag untouched.
                if (Result.defaultParser(mContext, result, true) == 0 && pageNo == mStartPageNo) {
                    // Clearing comes before the data check, so an empty refresh reply empties the
                    // list.
                    if (mIsDownUpdate)
                        mPrisonerStudyList.clear();
                    if (result.getData() != null && result.getData().size() > 0) {
                        List<PrisonerStudy> datas = result.getData();
                        Log.e("ScoreActivity:", "......datas:" + datas.size());
                        if (datas.size() > 0) {
                            mPrisonerStudyList.addAll(datas);
                            // A page that returns no rows does not advance the counter and will be
                            // requested again.
                            mStartPageNo++;
                        }
                        // Example: 10 rows leaves the normal footer hint showing; 4 rows sets the
                        // no-more-data text and hides the hint.
                        if (datas.size() == STUDY_LV_PAGESIZE) {
                            mPrisonerStudyLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mPrisonerStudyLv.showFooterHint();
                        } else {
                            mPrisonerStudyLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mPrisonerStudyLv.hideFooterHint();
                        }
                    }
                    // Redraws after every accepted reply, including an empty one after a refresh.
                    // The flag is cleared only at this point.
                    mPrisonerStudyAdapter.notifyDataSetChanged();
                    mIsDownUpdate = false;
                }
            }
        }, PrisonerStudy.class, params);
        addDefaultRequest(requestQuestions);
    }

}
