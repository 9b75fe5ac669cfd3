/*
 * Shows a paged list of a prisoner's wallet records, under the bank name and number passed in the
 * starting intent. onCreate reads the extras, builds the views and requests page 0. Pulling the
 * XListView up or down posts a delayed reload through mloadHandler. Each request carries
 * mStartPageNo, and its reply is kept only if that index is still current; the rows are then
 * appended, or swapped in after a pull-down, and the page counter advances. mIsDownUpdate and
 * mStartPageNo are the state shared between the pull callbacks and the reply handler.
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
import com.selnotor.adapter.WalletAdapter;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.PrisonerWallet;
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

public class WalletActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Rows asked for per request; a reply of exactly this many rows is taken to mean more pages
     * may follow.
     */
    public static final int WALLET_LV_PAGESIZE = 10;

    private String mPrisonerId;
    private TextView mBackTv;
    private String mBankName;
    private TextView mBankNameTv;
    private String mBankNumber;
    private TextView mBankNumberTv;

    private WalletAdapter mPrisonerWalletAdapter;
    /**
     * Index of the next page to request. It advances by one only when a successful reply brings at
     * least one row, and a pull-down resets it to 0.
     */
    private int mStartPageNo = 0;
    private SimpleDateFormat mSimpleDateFormat;

    private List<PrisonerWallet> mPrisonerWalletList;
    private XListView mPrisonerWalletLv;
    /**
     * Set by a pull-down so that the next accepted reply clears the list before adding rows. It is
     * cleared only after such a reply, so a failed refresh leaves it set for the next attempt.
     */
    private boolean mIsDownUpdate = false;
    
    /**
     * Created on the main thread in onCreate, so the delayed runnables it posts run on that
     * thread.
     */
    private Handler mloadHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        
        mPrisonerId = getIntent().getStringExtra("PRISONER_ID");
        mBankName = getIntent().getStringExtra("BANK_NAME");
        mBankNumber = getIntent().getStringExtra("BANK_NUMBER");
        
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        
        // initView must run first because it creates the list, adapter and XListView that this
        // first request's reply handler writes to.
        initView();
        loadPrisonerWalletData();
    }
    
    public void initView() {
        mBankNameTv = (TextView) findViewById(R.id.tv_wallet_bank_name);
        mBankNumberTv = (TextView) findViewById(R.id.tv_wallet_bank_number);
        
        mBankNameTv.setText(mBankName);
        mBankNumberTv.setText(mBankNumber);
        
        mPrisonerWalletLv = (XListView) findViewById(R.id.lv_prisoner_wallet);
        mPrisonerWalletList = new ArrayList<PrisonerWallet>();
        mPrisonerWalletAdapter = new WalletAdapter(this, mPrisonerWalletList);
        mPrisonerWalletLv.setAdapter(mPrisonerWalletAdapter);
        // Turns on pull-up loading, which calls onLoadMore below.
        mPrisonerWalletLv.setPullLoadEnable(true);
        mPrisonerWalletLv.setXListViewListener(this);
        
        mBackTv = (TextView) findViewById(R.id.cancel_btn);
        Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are set
        // to its minimum size here.
        left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());
        mBackTv.setCompoundDrawables(left_arrow, null, null, null);
        mBackTv.setCompoundDrawablePadding(5);
        mBackTv.setText(R.string.back);
        
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(R.string.title_wallet);
        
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
        // Waits one second, then asks for the page at mStartPageNo and appends it below the rows
        // already shown.
        mloadHandler.postDelayed(new Runnable() {
            
            public void run() {
                loadPrisonerWalletData();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Setting the flag, resetting the page and then loading must happen in this
                // order, so that page 0 is fetched and replaces the old rows.
                mPrisonerWalletLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mIsDownUpdate = true;
                mStartPageNo = 0;
                loadPrisonerWalletData();
                updateRefreshTime();
            }
        }, 1000);
    }
    
    /**
     * Stops both pull indicators and labels the header with the time stored by the previous call,
     * or the current time if none is stored. It runs right after a request is queued, not when its
     * reply arrives, and the stored time sits under one key for every instance of this screen.
     */
    private void updateRefreshTime() {
        mPrisonerWalletLv.stopRefresh();
        mPrisonerWalletLv.stopLoadMore();
        String mUpdateTime = SPUtils.get("prisoner_wallet_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mPrisonerWalletLv.setRefreshTime(mUpdateTime);
        } else {
            mPrisonerWalletLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        // The time is saved after the label is set, so the label always shows the earlier call.
        // Example: calls at 10:00 and then 10:05 show 10:00 both times.
        SPUtils.put("prisoner_wallet_update_time", mSimpleDateFormat.format(new Date()));
    }
    
    private void loadPrisonerWalletData() {
        // Builds a GET for one page: pageIndex is mStartPageNo, count is WALLET_LV_PAGESIZE, and
        // dataType selects wallet records.
        HashMap<String, String> params = new HashMap<String, String>();
        final int pageNo = mStartPageNo;// a reply for a page no longer next is dropped
        params.put("prisonerId", mPrisonerId);
        params.put("dataType", String.valueOf(PrisonerDataType.TYPE_WALLET));
        params.put("pageIndex", String.valueOf(mStartPageNo));
        params.put("count", String.valueOf(WALLET_LV_PAGESIZE));

        StringJsonArrayRequest<PrisonerWallet> requestQuestions = new StringJsonArrayRequest<PrisonerWallet>(Method.GET, SysApplication.getInstance().getConfig().PRISONER_DATA_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure neither mStartPageNo nor mIsDownUpdate changes, so the next pull
                // repeats the same page request.
                Log.e("ScoreActivity:", ".........error");
                ToastUtil.showErrorNet(mContext);
            }
        },
                new StringJsonArrayRequest.Listener<PrisonerWallet>() {
                    @Override
                    public void onResponse(ArrayResult<PrisonerWallet> result) {
                        int resultCode = Result.defaultParser(mContext, result, true);
                        // Only result code 0 for the page that is still next is used. Example: a
                        // pull-up for page 2 is in flight when a pull-down resets the index to 0;
                        // the page-2 reply sees 2 != 0 and is ignored.
                        if (resultCode == 0 && pageNo == mStartPageNo) {
                            // A successful refresh clears the list even when its reply is empty,
                            // which leaves no rows.
                            if (mIsDownUpdate) {
                                mPrisonerWalletList.clear();
                            }
                            if (result.getData() != null && result.getData().size() > 0) {
                                List<PrisonerWallet> datas = result.getData();
                                Log.e("ScoreActivity:", "......datas:" + datas.size());

                                if (datas.size() > 0) {
                                    mPrisonerWalletList.addAll(datas);
                                    mStartPageNo++;
                                }
                                // A reply with 10 rows, as many as were asked for, keeps the
                                // normal footer. A reply with 4 rows marks the last page, so the
                                // footer says there is no more data and is hidden. Example:
                                // replies of 10 and then 4 rows give 14 rows and mStartPageNo 2.
                                if (datas.size() == WALLET_LV_PAGESIZE) {
                                    mPrisonerWalletLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    mPrisonerWalletLv.showFooterHint();
                                } else {
                                    mPrisonerWalletLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                    mPrisonerWalletLv.hideFooterHint();
                                }
                            }
                            // Runs for every accepted reply, empty ones included, so a cleared
                            // list is also redrawn.
                            mPrisonerWalletAdapter.notifyDataSetChanged();
                            mIsDownUpdate = false;
                        }
                    }
                }, PrisonerWallet.class, params);
         addDefaultRequest(requestQuestions);
    }    
}
