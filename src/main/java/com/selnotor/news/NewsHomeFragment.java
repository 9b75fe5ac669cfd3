/*
 * Builds the news home page: a hot-article image pager with a circle indicator above a list of
 * column groups drawn by ColumnAdapter. The first onCreateView caches the view, wires the column
 * list to an empty list and requests the home-page info for Global.prisonId through the host
 * BaseFragmentActivity. A successful reply refills mColumnsList and passes the hot articles to
 * initPicPagerAdapter. That method hides the pager block when there are no hot articles, or
 * otherwise attaches a fresh PicPagerAdapter and rebinds the indicator. Each pager page is an
 * ImageView that opens NewsDetailActivity for its article.
 */
package com.selnotor.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.base.BaseFragmentActivity;
import com.selnotor.model.HomePageInfoResult;
import com.selnotor.utils.Global;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;
import com.selnotor.widgets.pageindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsHomeFragment extends Fragment {
    private PicPagerAdapter picPagerAdapter;
    private View viewPage;
    private ListView lvOne;
    //当前Pager
    private ViewPager picViewPager;
    private PageIndicator mPageIndicator;
    /**
     * The host activity is cast once; it queues the request and serves as the context for parsing
     * and error toasts. A host of any other type makes the cast throw ClassCastException.
     */
    private BaseFragmentActivity mFragmentActivity;
    private ColumnAdapter mColumnAdapter;
    /**
     * Passed by reference to ColumnAdapter; it is cleared and refilled on each successful reply.
     */
    private List<HomePageInfoResult.ColumnArticleGroupsBean> mColumnsList;
    private List<HomePageInfoResult.HotArticlesBean> mHotArticleList;
    private RelativeLayout mHotArticlesLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the views and sends the request; later calls return the
        // cached view unchanged.
        if (viewPage == null) {
            mFragmentActivity = (BaseFragmentActivity) getActivity();
            viewPage = inflater.inflate(R.layout.fragment_news_home, null);
            mHotArticlesLayout = (RelativeLayout) viewPage.findViewById(R.id.rl_hot_articles);
            picViewPager = (ViewPager) viewPage.findViewById(R.id.pic_viewpager);
            mPageIndicator = (PageIndicator) viewPage.findViewById(R.id.indicator);
            mPageIndicator.setIndicatorType(PageIndicator.IndicatorType.CIRCLE);
            lvOne = (ListView) viewPage.findViewById(R.id.lv_content);
            bindData();

            picViewPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            System.out.println("on create home" );
        }

        return viewPage;
    }

    private void bindData() {
        mHotArticleList = new ArrayList<>();
        mColumnsList = new ArrayList<>();
        // The adapter must exist before getHomePageInfo runs so that the reply can notify it.
        mColumnAdapter = new ColumnAdapter(mColumnsList, viewPage.getContext());
        lvOne.setAdapter(mColumnAdapter);
        getHomePageInfo();
    }


    /**
     * 获取首页信息
     */
    private void getHomePageInfo() {
        HashMap<String, String> params = new HashMap<>();
        // The prison id is sent as its decimal string form.
        params.put("prisonId", String.valueOf(Global.prisonId));
        StringJsonObjectRequest<HomePageInfoResult> requestSource = new StringJsonObjectRequest<HomePageInfoResult>(Request.Method.GET,
                SysApplication.getInstance().getConfig().GET_HOME_PAGE_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mFragmentActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<HomePageInfoResult>() {
                    @Override
                    public void onResponse(ObjectResult<HomePageInfoResult> result) {
                        // Only code 0 with non-null data updates the page; other codes leave the
                        // page unchanged, and network errors only show the toast above.
                        int resultCode = Result.defaultParser(mFragmentActivity, result, false);

                        if (resultCode == 0 && result.getData() != null) {
                            Log.e("HomePageInfo", "....getHomePageInfo");
                            // Clearing first means a repeated reply replaces the columns instead
                            // of duplicating them.
                            mColumnsList.clear();
                            HomePageInfoResult homePageInfoResult = result.getData();
                            mColumnsList.addAll(homePageInfoResult.getColumnArticleGroups());
                            mColumnAdapter.notifyDataSetChanged();
                            // Hot articles are handled after the columns; a null or empty list
                            // hides the whole pager block.
                            initPicPagerAdapter(homePageInfoResult.getHotArticles());
                        }
                    }
                }, HomePageInfoResult.class, params
        );
        mFragmentActivity.addDefaultRequest(requestSource);
    }

    private void initPicPagerAdapter(List<HomePageInfoResult.HotArticlesBean> list) {
        // Hides the pager and its indicator together and returns without touching any adapter set
        // earlier.
        if (list == null || list.size() == 0) {
            mHotArticlesLayout.setVisibility(View.GONE);
            return;
        }
        // Copied into mHotArticleList, the list the new adapter reads.
        mHotArticleList.clear();
        mHotArticleList.addAll(list);
        // A new adapter is created on each call, and the indicator is rebound after setAdapter so
        // that it counts the new pages.
        picPagerAdapter = new PicPagerAdapter(mHotArticleList);
        picViewPager.setAdapter(picPagerAdapter);
        mPageIndicator.setViewPager(picViewPager);
        picPagerAdapter.notifyDataSetChanged();
        mHotArticlesLayout.setVisibility(View.VISIBLE);
    }


    private class PicPagerAdapter extends PagerAdapter {
        private List<HomePageInfoResult.HotArticlesBean> mHotList;

        public PicPagerAdapter(List<HomePageInfoResult.HotArticlesBean> hotArticlesList) {
            mHotList = hotArticlesList;
        }

        @Override
        public int getCount() {
            // Reports zero pages when the list is null.
            return mHotList == null ? 0 : mHotList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            ImageView view = null;
            if (mHotList == null || mHotList.size() == 0)
                return null;
            view = new ImageView(container.getContext());
            Global.loader.displayImage(mHotList.get(position).getPoster(), view);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(viewPage.getContext(), NewsDetailActivity.class);
                    // The final position is captured, so each page opens its own article.
                    intent.putExtra("articleId", mHotList.get(position).getArticleId());
                    viewPage.getContext().startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem, so removing it detaches the
            // page.
            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
