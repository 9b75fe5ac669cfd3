/*
 * Lists one prisoner's family-meeting records, requested page by page from PRISONER_DATA_URL using
 * the id passed in the PRISONER_ID extra. onCreate asks for page 0. Load-more requests page
 * mStartPageNo, while pull-to-refresh sets it back to 0 and raises mIsDownUpdate so the next
 * accepted reply replaces the shown rows rather than appending to them. Every accepted non-empty
 * reply appends its rows, moves mStartPageNo forward and sets the footer by whether a full page
 * was returned. Both pull callbacks wait one second on mloadHandler, then stop the list's spinners
 * and refresh the time label kept through SPUtils.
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
import com.selnotor.adapter.FamilyMeetingAdapter;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.PrisonerFamilyMeeting;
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

public class FamilyMeetingActivity extends BaseActivity implements XListView.IXListViewListener {
    // 每次加载家属会见记录的个数
    public static final int FM_LV_PAGESIZE = 10;

    private String mPrisonerId;//囚犯id
    private TextView mBackTv;//返回
    private XListView mPrisonerFamilyMeetingLv;// 家属会见lv
    private FamilyMeetingAdapter mPrisonerFamilyMeetingAdapter;// 家属会见adapter
    private Handler mloadHandler;// 加载更多的handler调用

    private List<PrisonerFamilyMeeting> mPrisonerFamilyMeetingList;// 囚犯家属会见实体list

    /**
     * Index of the page to fetch next; it grows only after a successful non-empty reply and
     * returns to 0 on refresh.
     */
    private int mStartPageNo = 0;// 开始页号
    private SimpleDateFormat mSimpleDateFormat;
    private boolean mIsDownUpdate = false;// 是否下拉更新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_meeting);
        mPrisonerId = getIntent().getStringExtra("PRISONER_ID");

        // Built on the main thread in onCreate, so the posted runnables run on the UI thread where
        // view calls are allowed.
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        loadPrisonerFamilyMeetingData();
    }

    public void initView() {
        mPrisonerFamilyMeetingLv = (XListView) findViewById(R.id.lv_prisoner_family_meeting);

        mPrisonerFamilyMeetingList = new ArrayList<PrisonerFamilyMeeting>();
        mPrisonerFamilyMeetingAdapter = new FamilyMeetingAdapter(FamilyMeetingActivity.this, mPrisonerFamilyMeetingList);

        mPrisonerFamilyMeetingLv.setAdapter(mPrisonerFamilyMeetingAdapter);
        mPrisonerFamilyMeetingLv.setPullLoadEnable(true);// 设置可加载更多的模式,允许上拉加载
        mPrisonerFamilyMeetingLv.setXListViewListener(this);// 设置下拉更新和加载更多的回调监听器

        mBackTv = (TextView) findViewById(R.id.cancel_btn);
        Drawable drawableLeft = getResources().getDrawable(R.drawable.left_arrow);
        // Without explicit bounds setCompoundDrawables would draw the arrow at zero size, since it
        // uses the drawable's own bounds.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        // 左图右字
        mBackTv.setCompoundDrawables(drawableLeft, null, null, null);
        mBackTv.setCompoundDrawablePadding(5);
        mBackTv.setText(R.string.back);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_family_meeting);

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
                loadPrisonerFamilyMeetingData();
                // Called right after the request is queued rather than on its reply, so the
                // loading spinner ends before new rows appear.
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPrisonerFamilyMeetingLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // Raised before sending so the accepted page-0 reply empties the list first; the
                // previous rows remain visible until that reply arrives.
                mIsDownUpdate = true;
                mStartPageNo = 0;
                loadPrisonerFamilyMeetingData();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 更新刷新时间
     */
    private void updateRefreshTime() {
        mPrisonerFamilyMeetingLv.stopRefresh();
        mPrisonerFamilyMeetingLv.stopLoadMore();

        // The label shows the time stored by the last pull, or the current time on the first one,
        // and then the current time is stored. A pull at 9:00 followed by one at 9:30 shows 9:00
        // both times and leaves 9:30 saved.
        String time = SPUtils.get("prisoner_family_meeting_update_time", "");
        if (time == null || time.isEmpty()) {
            mPrisonerFamilyMeetingLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mPrisonerFamilyMeetingLv.setRefreshTime(time);
        }
        SPUtils.put("prisoner_family_meeting_update_time", mSimpleDateFormat.format(new Date()));
    }

    private void loadPrisonerFamilyMeetingData() {
        HashMap<String, String> params = new HashMap<String, String>();
        final int pageNo = mStartPageNo;// a reply for a page no longer next is dropped
        params.put("prisonerId", mPrisonerId);
        params.put("dataType", String.valueOf(PrisonerDataType.TYPE_FAMILY_MEETING));
        params.put("pageIndex", String.valueOf(mStartPageNo));
        params.put("count", String.valueOf(FM_LV_PAGESIZE));
        Log.e("ScoreActivity:", "......url:" + SysApplication.getInstance().getConfig().PRISONER_DATA_URL);
        StringJsonArrayRequest<PrisonerFamilyMeeting> requestQuestions = new StringJsonArrayRequest<PrisonerFamilyMeeting>(Request.Method.GET, SysApplication.getInstance().getConfig().PRISONER_DATA_URL, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ScoreActivity:", ".........error");
                // Nothing else changes on failure, so mStartPageNo still points at the same page
                // for the next pull, and a refresh that failed keeps mIsDownUpdate set.
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<PrisonerFamilyMeeting>() {
            @Override
            public void onResponse(ArrayResult<PrisonerFamilyMeeting> result) {
                int resultCode = Result.defaultParser(FamilyMeetingActivity.this.mContext, result, true);
                // A reply is used only if the code is 0 and its page still matches. For example, a
                // load-more for page 3 whose reply lands after a refresh reset the page to 0 is
                // ignored, as is a duplicate page-3 reply after the first one moved the page to 4.
                if (resultCode == 0 && pageNo == mStartPageNo) {
                    if (mIsDownUpdate)
                        mPrisonerFamilyMeetingList.clear();
                    // With no rows, nothing is appended and the page and footer keep their state,
                    // though a refresh has already emptied the list by this point.
                    if (result.getData() != null && result.getData().size() > 0) {
                        List<PrisonerFamilyMeeting> datas = result.getData();
                        Log.e("ScoreActivity:", "......datas:" + datas.size());
                        if (datas.size() > 0) {
                            mPrisonerFamilyMeetingList.addAll(datas);
                            mStartPageNo++;
                        }
                        // Exactly 10 rows keeps the normal footer for another load; 4 rows
                        // switches to no-more-data and hides it. A final page of exactly 10 is
                        // followed by an empty reply, which leaves the footer unchanged.
                        if (datas.size() == FM_LV_PAGESIZE) {
                            mPrisonerFamilyMeetingLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mPrisonerFamilyMeetingLv.showFooterHint();
                        } else {
                            mPrisonerFamilyMeetingLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mPrisonerFamilyMeetingLv.hideFooterHint();// 隐藏加载更多footer
                        }
                    }
                    // Called even when no rows were added, so a list cleared by refresh is redrawn
                    // empty.
                    mPrisonerFamilyMeetingAdapter.notifyDataSetChanged();
                    mIsDownUpdate = false;
                }
            }
        }, PrisonerFamilyMeeting.class, params);

        addDefaultRequest(requestQuestions);
    }
}
