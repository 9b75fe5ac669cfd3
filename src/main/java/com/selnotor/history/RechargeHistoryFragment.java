/*
 * Shows the logged-in user's recharge records in a list. The view is cached and built only once,
 * and the request to "getUserRecharge" is sent once when the page is first built. The "content"
 * array in the response is decoded into RechargeResult items. Each item is converted into a
 * display-ready RechargeHistory with a payment-channel label, the raw creation time and the total
 * fee, then added to mData. The adapter is refreshed once after the whole array has been
 * processed.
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
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.common.CommonAdapter;
import com.selnotor.common.ViewHolder;
import com.selnotor.model.RechargeResult;
import com.selnotor.mymodel.RechargeHistory;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class RechargeHistoryFragment extends Fragment {

    private ListView lvRechargeHistory;
    private List<RechargeHistory> mData = new ArrayList<RechargeHistory>();
    private CommonAdapter<RechargeHistory> mAdapter;
    private View viewPage;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call builds the adapter and starts the request. Later calls return the
        // cached page with its data intact.
        if (viewPage == null) {
            viewPage = inflater.inflate(R.layout.fragment_recharge_history,null);
            lvRechargeHistory = (ListView) viewPage.findViewById(R.id.lv_recharege_history);

            // The row layout is shared with the consumption list, so the same content, value and
            // create_time ids are filled here.
            mAdapter = new CommonAdapter<RechargeHistory>(viewPage.getContext(), mData,R.layout.list_item_consume_history) {
                @Override
                public void convert(ViewHolder holder, RechargeHistory recharegeHistory) {
                    holder.setText(R.id.content,recharegeHistory.getContent());
                    // Recharges are shown as additions, so a value of 50 displays as "+50".
                    holder.setText(R.id.value,"+"+recharegeHistory.getValue());
                    holder.setText(R.id.create_time,recharegeHistory.getCreateTime());

                }
            };
            lvRechargeHistory.setAdapter(mAdapter);
            lvRechargeHistory.setEmptyView(viewPage.findViewById(R.id.empty_view));
            getUserRecharge();

        }
        // A cached page may still be attached to an earlier container. Removing it first avoids
        // adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) viewPage.getParent();
        if (parent != null) {
            parent.removeView(viewPage);
        }

        return viewPage;
    }

    private void getUserRecharge() {

        // Only the mobile number is sent. The server response alone decides which records come
        // back.
        RequestParams params = new RequestParams();
        params.put("mobile", Global.username);
        MyHttpClient.post("getUserRecharge", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (CheckUtil.checkResponse(response, viewPage.getContext())) {
                        Gson gson = new Gson();
                        // Generic types are erased at runtime, so the full List<RechargeResult>
                        // type is captured through a TypeToken. With it, Gson builds
                        // RechargeResult elements instead of generic maps.
                        Type listType = new TypeToken<List<RechargeResult>>() {}
                                .getType();
                        List<RechargeResult> rechargeResult =
                                gson.fromJson(response.getString("content"),listType);

                        // Gson returns null when the content decodes to nothing, for example JSON
                        // null. In that case no rows are added, but the adapter is still notified.
                        if (rechargeResult != null) {
                            for (RechargeResult item : rechargeResult) {

                                RechargeHistory recharge = new RechargeHistory();
                                // Only the RechargeResult.AliPay type gets the Alipay label. Every
                                // other recharge type, including unknown ones, is labelled as a
                                // WeChat recharge.
                                if (item.getRechargeType().equals(RechargeResult.AliPay)) {
                                    recharge.setContent("支付宝充值");
                                } else {
                                    recharge.setContent("微信充值");
                                }
                                // The creation time is copied as the server sent it, with no date
                                // formatting.
                                recharge.setCreateTime(item.getCreateTime());
                                recharge.setValue(item.getTotalFee());
                                mData.add(recharge);
                            }
                        }

                        // The adapter is notified once after the loop, not once per added row.
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
