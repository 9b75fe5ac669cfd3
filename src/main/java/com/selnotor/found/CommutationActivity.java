/*
 * Lists one prisoner's commutation records, fetched page by page from PRISONER_DATA_URL using the
 * id from the PRISONER_ID extra. onCreate requests page 0. Load-more asks for page mStartPageNo,
 * while pull-to-refresh resets it to 0 and sets mIsDownUpdate so the next accepted reply replaces
 * the list instead of appending to it. Each accepted non-empty reply appends its rows, advances
 * mStartPageNo and sets the footer according to whether a full page came back. Both pull actions
 * run one second later on mloadHandler, then stop the spinners and update the refresh-time label
 * stored through SPUtils.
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
import com.selnotor.adapter.CommutationAdapter;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.PrisonerCommutation;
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

public class CommutationActivity extends BaseActivity implements XListView.IXListViewListener {
    // 每次加载减刑记录的个数
    public static final int COMM_LV_PAGESIZE = 10;

    private String mPrisonerId;//囚犯id
    private TextView mBackTv;//返回
    private XListView mPrisonerCommutationLv;// 减刑lv
    private CommutationAdapter mPrisonerCommutationAdapter;// 减刑adapter
    private Handler mloadHandler;// 加载更多的handler调用

    private List<PrisonerCommutation> mPrisonerCommutationList;// 囚犯减刑实体list

    /**
     * Next page to request; only a successful non-empty reply advances it, and refresh sets it
     * back to 0.
     */
    private int mStartPageNo = 0;// 开始页号
    private SimpleDateFormat mSimpleDateFormat;
    private boolean mIsDownUpdate = false;// 是否下拉更新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commutation);
        mPrisonerId = getIntent().getStringExtra("PRISONER_ID");

        // Created in onCreate on the main thread, so the delayed runnables below run on the UI
        // thread and can touch views.
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        loadPrisonerCommutationData();
    }

    public void initView() {
        mPrisonerCommutationLv = (XListView) findViewById(R.id.lv_prisoner_commutation);

        mPrisonerCommutationList = new ArrayList<PrisonerCommutation>();
        mPrisonerCommutationAdapter = new CommutationAdapter(CommutationActivity.this, mPrisonerCommutationList);

        mPrisonerCommutationLv.setAdapter(mPrisonerCommutationAdapter);
        mPrisonerCommutationLv.setPullLoadEnable(true);// 设置可加载更多的模式,允许上拉加载
        mPrisonerCommutationLv.setXListViewListener(this);// 设置下拉更新和加载更多的回调监听器

        mBackTv = (TextView) findViewById(R.id.cancel_btn);
        Drawable drawableLeft = getResources().getDrawable(R.drawable.left_arrow);
        // setCompoundDrawables draws using the drawable's bounds, so without this the arrow would
        // have zero size and not appear.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        // 左图右字
        mBackTv.setCompoundDrawables(drawableLeft, null, null, null);
        mBackTv.setCompoundDrawablePadding(5);
        mBackTv.setText(R.string.back);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_commutation);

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
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPrisonerCommutationData();
                // Runs as soon as the request is queued, not when it returns, so the spinner stops
                // before the page arrives.
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPrisonerCommutationLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // Set before the request so that the accepted page-0 reply clears the old rows;
                // until then the old rows stay on screen.
                mIsDownUpdate = true;
                mStartPageNo = 0;
                loadPrisonerCommutationData();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 更新刷新时间
     */
    private void updateRefreshTime() {
        mPrisonerCommutationLv.stopRefresh();
        mPrisonerCommutationLv.stopLoadMore();

        // The label shows the time saved by the previous pull, or the current time if none was
        // saved, and then the current time is saved. A first pull at 10:00 shows 10:00; a later
        // one at 10:05 shows 10:00 and stores 10:05.
        String time = SPUtils.get("prisoner_commutation_update_time", "");
        if (time == null || time.isEmpty()) {
            mPrisonerCommutationLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mPrisonerCommutationLv.setRefreshTime(time);
        }
        SPUtils.put("prisoner_commutation_update_time", mSimpleDateFormat.format(new Date()));
    }

    private void loadPrisonerCommutationData() {
        HashMap<String, String> params = new HashMap<String, String>();
        final int pageNo = mStartPageNo;// a reply for a page no longer next is dropped
        params.put("prisonerId", mPrisonerId);
        params.put("dataType", String.valueOf(PrisonerDataType.TYPE_COMMUTATION));
        params.put("pageIndex", String.valueOf(mStartPageNo));
        params.put("count", String.valueOf(COMM_LV_PAGESIZE));
        StringJsonArrayRequest<PrisonerCommutation> requestQuestions = new StringJsonArrayRequest<PrisonerCommutation>(Request.Method.GET, SysApplication.getInstance().getConfig().PRISONER_DATA_URL, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ScoreActivity:", ".........error");
                // The page number and mIsDownUpdate stay unchanged, so the next pull retries the
                // same page, and a failed refresh still clears the list on the next accepted
                // reply.
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<PrisonerCommutation>() {
            @Override
            public void onResponse(ArrayResult<PrisonerCommutation> result) {
                int resultCode = Result.defaultParser(CommutationActivity.this.mContext, result, true);
                // Stale replies are dropped. A load-more sent with pageNo 2 that returns after a
                // refresh set mStartPageNo to 0 no longer matches. A second reply for page 2 also
                // fails once the first has raised the page to 3.
                if (resultCode == 0 && pageNo == mStartPageNo) {
                    if (mIsDownUpdate)
                        mPrisonerCommutationList.clear();
                    // An empty or missing list adds nothing and leaves the page number and footer
                    // as they were, even if a refresh has already emptied the list.
                    if (result.getData() != null && result.getData().size() > 0) {
                        List<PrisonerCommutation> datas = result.getData();

                        Log.e("CommActivity:", "......datas:" + datas.size());
                        if (datas.size() > 0) {
                            mPrisonerCommutationList.addAll(datas);
                            mStartPageNo++;
                        }
                        // A full page of 10 means more may follow, while 7 rows shows no-more-data
                        // and hides the footer. If the last page holds exactly 10 rows, the next
                        // load returns none and the footer stays as it was.
                        if (datas.size() == COMM_LV_PAGESIZE) {
                            mPrisonerCommutationLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mPrisonerCommutationLv.showFooterHint();
                        } else {
                            mPrisonerCommutationLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mPrisonerCommutationLv.hideFooterHint();// 隐藏加载更多footer
                        }
                    }
                    // Notified even when nothing was added, so a list emptied by refresh redraws
                    // as empty.
                    mPrisonerCommutationAdapter.notifyDataSetChanged();
                    mIsDownUpdate = false;
                }
            }
        }, PrisonerCommutation.class, params);

        addDefaultRequest(requestQuestions);
    }
}
