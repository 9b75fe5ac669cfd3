/*
 * Shows the logged-in user's consumption records in a list. On the first onCreateView it inflates
 * the page, binds a CommonAdapter over mData and posts one request. The "content" field of the
 * response is parsed into a MailPageResult, and its mail list is appended to mData before the
 * adapter is refreshed. The inflated page is cached in viewPage and reused on later calls, so the
 * adapter and the request are set up only once per fragment instance.
 */
package com.selnotor.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.common.CommonAdapter;
import com.selnotor.common.ViewHolder;
import com.selnotor.model.MailPageResult;
import com.selnotor.model.MailResult;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;
import com.selnotor.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ConsumeHistoryFragment extends Fragment {

    private ListView lvConsumeHistory;
    private List<MailResult> mData = new ArrayList<MailResult>();
    private CommonAdapter<MailResult> mAdapter;
    private View viewPage;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call builds the page. Later calls reuse the cached view, so the list is
        // not rebuilt or fetched again.
        if (viewPage == null) {
            viewPage = inflater.inflate(R.layout.fragment_consume_history,null);
            lvConsumeHistory = (ListView) viewPage.findViewById(R.id.lv_consume_history);

            mAdapter = new CommonAdapter<MailResult>(viewPage.getContext(),mData,R.layout.list_item_consume_history) {
                @Override
                public void convert(ViewHolder holder, MailResult consumeHistory) {

                    // Sent mails are labelled as writing and dated by creation time. Every other
                    // mail type is labelled as reading a letter and dated by print time.
                    if (consumeHistory.getMailType().equals(MailResult.SEND)) {
                        holder.setText(R.id.content,"写信");
                        holder.setText(R.id.create_time, ToolUtil.showFormatDate(consumeHistory.getCreattime()));
                    } else {
                        holder.setText(R.id.content,"查看来信");
                        holder.setText(R.id.create_time, ToolUtil.showFormatDate(consumeHistory.getPrinttime()));
                    }
                    // The cost is always shown as a deduction, so a valuation of 3 displays as
                    // "-3".
                    holder.setText(R.id.value,"-"+consumeHistory.getValuation());

                }
            };

            lvConsumeHistory.setAdapter(mAdapter);
            lvConsumeHistory.setEmptyView(viewPage.findViewById(R.id.empty_view));
            getConsumingRecords();

        }
        // A reused page can still be attached to the container it was shown in before. Detaching
        // it first keeps Android from rejecting a view that already has a parent.
        ViewGroup parent = (ViewGroup) viewPage.getParent();
        if (parent != null) {
            parent.removeView(viewPage);
        }

        return viewPage;
    }

    private void getConsumingRecords() {

        RequestParams params = new RequestParams();
        params.put("mobile", Global.username);
        params.put("position", 0);
        params.put("count", 0);
        MyHttpClient.post("getConsumingRecords", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The body is parsed only when CheckUtil accepts the response. A parsing
                    // exception is printed, and the list keeps whatever it held.
                    if (CheckUtil.checkResponse(response, viewPage.getContext())) {
                        Gson gson = new Gson();
                        MailPageResult result = gson.fromJson(response.getString("content"),
                                MailPageResult.class);
                        // New records are appended rather than replacing the list, so mData
                        // accumulates whatever each response returns.
                        mData.addAll(result.getMailList());
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
