/*
 * Shows the user's announcements in a list. The first onCreateView builds the page, caches it in
 * viewPage and fires queryAnnouncement. That query's asynchronous reply parses the announcements,
 * appends them to mData (the same list the adapter reads) and notifies the adapter. Tapping a row
 * opens NewAnnounceShowActivity for that row. Later onCreateView calls return the cached view
 * after detaching it from any old parent.
 */
package com.selnotor.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.NewAnnounceShowActivity;
import com.selnotor.R;
import com.selnotor.model.AnnouncementResult;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;
import com.selnotor.utils.ToolUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * announce home page
 */

public class AnnounceFragment extends Fragment {
    /**
     * Inflated once and reused across onCreateView calls, so the list and its loaded rows survive
     * the fragment's view being recreated.
     */
    private View viewPage;
    private ListView lvAnnounce;
    private AnnounceAdapter mAdapter;
    /**
     * Shared by reference with AnnounceAdapter; appending here and then calling
     * notifyDataSetChanged is how new rows appear.
     */
    private List<AnnouncementResult> mData = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the views and sends the query, so the query runs once per
        // fragment instance.
        if (viewPage == null) {
            viewPage = inflater.inflate(R.layout.fragment_news_announce, null);
            // 连接页卡上的listview
            lvAnnounce = (ListView) viewPage.findViewById(R.id.lv_announce);
            mAdapter = new AnnounceAdapter(viewPage.getContext(), mData);
            lvAnnounce.setAdapter(mAdapter);
            lvAnnounce.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(viewPage.getContext(), NewAnnounceShowActivity.class);
                    // The whole result is passed as an extra.
                    intent.putExtra("data", mData.get(position));
                    startActivity(intent);
                }
            });
            queryAnnouncement();
        }
        // A cached view may still be attached to the container from an earlier creation; adding a
        // view that already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) viewPage.getParent();
        if (parent != null) {
            parent.removeView(viewPage);
        }
        return viewPage;
    }

    /**
     * 查询结果
     */
    private void queryAnnouncement() {

        RequestParams params = new RequestParams();
        // The query is keyed by Global.username, sent under the "mobile" parameter.
        params.put("mobile", Global.username);
        MyHttpClient.post("queryAnnouncement", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type at runtime, so
                    // Gson builds AnnouncementResult objects instead of generic maps.
                    Type listType = new TypeToken<List<AnnouncementResult>>() {
                    }.getType();
                    // The "content" field is read as text and then parsed a second time by Gson
                    // into the list.
                    List<AnnouncementResult> results = gson.fromJson(response.getString("content"), listType);
                    // Results are appended to whatever mData already holds rather than replacing
                    // it.
                    mData.addAll(results);
                    mAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Binds each announcement to a row showing its title and its formatted creation time.
     */
    private class AnnounceAdapter extends BaseAdapter {

        private List<AnnouncementResult> announcementResultList;
        private LayoutInflater inflater;
        private Context mContext;

        public AnnounceAdapter(Context context, List<AnnouncementResult> results) {
            this.announcementResultList = results;
            mContext = context;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return announcementResultList.size();
        }

        @Override
        public Object getItem(int position) {
            return announcementResultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, since no stable id is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its views are cached in the tag, while a recycled row
            // reuses the cached views and skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_annoucement_text, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(announcementResultList.get(position).getTitle());
            // The raw createTime is turned into display text by ToolUtil.showFormatDate.
            holder.tvPublishTime.setText(ToolUtil.showFormatDate(announcementResultList.get(position).getCreateTime()));
            return convertView;
        }

    }

    /**
     * Holds one row's two TextViews so that recycled rows can be rebound cheaply.
     */
    public final class ViewHolder {
        public TextView title;
        public TextView tvPublishTime;
    }
}
