/*
 * Lists announcements for the current user. On first inflation it posts the user's mobile to the
 * queryAnnouncement endpoint through MyHttpClient. It parses the reply's "content" field with Gson
 * into AnnouncementResult objects, appends them to mData and refreshes the adapter. The adapter
 * holds the same mData list, so appending is enough for the rows to appear. Tapping a row hands
 * that AnnouncementResult to NewAnnounceShowActivity. Like MyInfoFragment, it caches the inflated
 * view and detaches it from any old parent before returning it.
 */
package com.selnotor;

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
import com.selnotor.model.AnnouncementResult;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;
import com.selnotor.utils.ToolUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewAnnounceFragment extends Fragment {
    private View viewPage;
    private ListView lvAnnounce;
    private AnnounceAdapter mAdapter;
    /**
     * Created with the fragment and shared by reference with the adapter; entries are only ever
     * appended.
     */
    private List<AnnouncementResult> mData = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list, adapter, click handler and network query are set up only for the first
        // inflation of this instance.
        if (viewPage == null) {
            viewPage = inflater.inflate(R.layout.fragment_new_announce, null);

            lvAnnounce = (ListView) viewPage.findViewById(R.id.lv_announce);
            // The adapter gets mData itself, not a copy, which is what lets the success callback
            // update it in place.
            mAdapter = new AnnounceAdapter(viewPage.getContext(), mData);
            lvAnnounce.setAdapter(mAdapter);

            lvAnnounce.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position indexes mData directly, which works because the adapter
                    // shows that same list in the same order.
                    Intent intent = new Intent(viewPage.getContext(), NewAnnounceShowActivity.class);
                    // The item is passed under the key "data", which the detail activity reads back.
                    intent.putExtra("data", mData.get(position));
                    startActivity(intent);
                }
            });

            // 加载公告信息
            queryAnnouncement();
        }

        // The cached view may still belong to the previous container, and a view with a parent
        // cannot be added again.
        ViewGroup parent = (ViewGroup) viewPage.getParent();
        if (parent != null) {
            parent.removeView(viewPage);
        }
        return viewPage;
    }

    /**
     * queryAnnouncement: 查询公告列表.
     */
    private void queryAnnouncement() {
        RequestParams params = new RequestParams();
        params.put("mobile", Global.username);
        // Only the JSONObject success callback is overridden. On failure, or for a reply that is
        // not a JSON object, nothing is added and the list stays as it was.
        MyHttpClient.post("queryAnnouncement", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass captures the full generic type
                    // List<AnnouncementResult>, which List.class cannot express because of
                    // erasure.
                    Type listType = new TypeToken<List<AnnouncementResult>>() {
                    }.getType();
                    // If "content" is missing or cannot be parsed, an exception is thrown and
                    // caught below, and nothing is added.
                    List<AnnouncementResult> results = gson.fromJson(response.getString("content"), listType);
                    mData.addAll(results);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Gets its list in the constructor; here that list is mData, so notifyDataSetChanged after an
     * append rebinds the rows.
     */
    private class AnnounceAdapter extends BaseAdapter {


        private Context mContext;
        private List<AnnouncementResult> announcementResultList;
        private LayoutInflater inflater;

        public AnnounceAdapter(Context mContext, List<AnnouncementResult> announcementResultList) {
            this.announcementResultList = announcementResultList;
            this.mContext = mContext;
            inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return announcementResultList.size();
        }

        public Object getItem(int position) {
            return announcementResultList.get(position);
        }

        // Use the array index as a unique id.
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid
            // repeated findViewById() calls on each row.
            ViewHolder holder;
            if (convertView == null) {
                // Passing the parent with attachToRoot false applies the ListView's layout
                // parameters without attaching the row; the ListView attaches it itself.
                convertView = inflater.inflate(R.layout.list_item_annoucement_text, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(announcementResultList.get(position).getTitle());
            // The creation time is formatted by ToolUtil before display.
            holder.tvPublishTime.setText(ToolUtil.showFormatDate(announcementResultList.get(position).getCreateTime()));

            return convertView;
        }

    }

    /**
     * Declared at fragment level, not inside the adapter. AnnounceAdapter stores it on each
     * recycled row through setTag and reads it back with getTag.
     */
    public final class ViewHolder {
        public TextView title;
        public TextView tvPublishTime;

    }

}
