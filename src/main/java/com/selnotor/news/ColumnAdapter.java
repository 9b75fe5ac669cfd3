/*
 * Renders a list of column groups. Each row shows the column name, a "更多>" link and a nested
 * non-scrolling list of that column's articles. Every getView call gives the nested list a fresh
 * CommonAdapter that shows a thumbnail, the title and a short date cut from the publish time.
 * Clicking "更多>" opens MoreItemsActivity with the column's id and name, and clicking an article
 * opens NewsDetailActivity with its articleId. The list passed in is kept by reference, so the
 * caller refills it and then calls notifyDataSetChanged.
 */
package com.selnotor.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.common.CommonAdapter;
import com.selnotor.common.ViewHolder;
import com.selnotor.model.ArticleBean;
import com.selnotor.model.HomePageInfoResult;
import com.selnotor.utils.Global;
import com.selnotor.widgets.NoScrollListView;

import java.util.List;

public class ColumnAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Held by reference, not copied; NewsHomeFragment clears and refills this same list before
         * notifying.
         */
        private List<HomePageInfoResult.ColumnArticleGroupsBean> columnList;
        private Context mContext;


        public ColumnAdapter(List<HomePageInfoResult.ColumnArticleGroupsBean> list, Context context) {
            this.columnList = list;
            mContext = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return columnList.size();
        }

        @Override
        public Object getItem(int position) {
            return columnList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ColumnViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.column_content_list_item, parent, false);
                holder = new ColumnViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                holder.tvMore = (TextView) convertView.findViewById(R.id.all);
                holder.lvContent = (NoScrollListView) convertView.findViewById(R.id.lv_content);
                convertView.setTag(holder);
            } else {
                holder = (ColumnViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(columnList.get(position).getColumnName());
            holder.tvMore.setText("更多>");
            // A new nested adapter is created on every bind, because a recycled row may now show a
            // different column's articles.
            holder.lvContent.setAdapter(new CommonAdapter<ArticleBean>(mContext, columnList.get(position).getArticles(), R.layout.news_list_item) {
                @Override
                public void convert(ViewHolder holder, ArticleBean articleBean) {
                    Global.loader.displayImage(articleBean.getThumb(), (ImageView) holder.getConvertView().findViewById(R.id.iv_news_image), Global.options);
                    holder.setText(R.id.tv_title, articleBean.getTitle());
                    // substring(5, 10) keeps the characters at indices 5 to 9; for a publish time
                    // written year-month-day this is the month-day part. A string shorter than 10
                    // characters throws StringIndexOutOfBoundsException.
                    holder.setText(R.id.tv_createtime, articleBean.getPublishTime().substring(5, 10));
                }
            });
            holder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MoreItemsActivity.class);
                    intent.putExtra("columnId", columnList.get(position).getColumnId());
                    intent.putExtra("columnName", columnList.get(position).getColumnName());
                    mContext.startActivity(intent);
                }
            });
            holder.lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                    Intent intent = new Intent(mContext, NewsDetailActivity.class);
                    intent.putExtra("articleId", columnList.get(position).getArticles().get(position2).getArticleId());
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches a row's title, link and nested list in the view tag, so recycled rows skip
         * findViewById.
         */
        private final class ColumnViewHolder {
            public TextView tvTitle;
            public TextView tvMore;
            public NoScrollListView lvContent;
        }

    }
