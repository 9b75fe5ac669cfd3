/*
 * Builds the home screen: a title bar, a tab strip and a ViewPager whose first two tabs are fixed
 * news pages and whose other tabs come from a server list of article columns. The inflated view is
 * cached in a field, so later onCreateView calls reuse it after detaching it from its old parent.
 * Each onCreateView checks connectivity: offline, it hides tabs and pager and shows a refresh
 * image and button that retry once a network is available; online, it calls getColumns. getColumns
 * sends a Volley GET through the host activity and, on result code 0, rebuilds the column tabs.
 */
package com.selnotor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.base.BaseFragmentActivity;
import com.selnotor.model.ArticleColumn;
import com.selnotor.mymodel.NewsSectionResult;
import com.selnotor.news.NewsHomeFragment;
import com.selnotor.news.NewsOtherFragment;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.DeviceInfoUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ArrayResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonArrayRequest;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 主页 标签fragment
 */
public class HomeFragment extends Fragment {

	private SmartTabLayout viewPagerTab;
	private FragmentPagerItemAdapter adapter;
	/**
	 * Tab list shared with the adapter; response handlers change it in place and then re-bind the
	 * pager so the tab strip redraws.
	 */
	private FragmentPagerItems pages;
	private View viewPage;
	private LayoutInflater inflater;
	private TextView tvTitle,tvLeft;
	/**
	 * Assigned only in requestData, from the parsed section list.
	 */
	private List<NewsSectionResult> columnsList;
	private ViewPager viewPager;
	private LinearLayout header;

	private Button btFresh1;
	private ImageView imageFresh;

	private BaseFragmentActivity mBaseActivity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (viewPage == null) {
			// The host activity must be a BaseFragmentActivity, or this cast throws
			// ClassCastException.
			mBaseActivity=(BaseFragmentActivity)getActivity();
			// Inflated with no parent, so the root's XML layout params are not applied here.
			viewPage = inflater.inflate(R.layout.fragment_home, null);
			btFresh1=(Button)viewPage.findViewById(R.id.btFresh1);
			imageFresh=(ImageView)viewPage.findViewById(R.id.imageAnim);
			viewPager = (ViewPager) viewPage.findViewById(R.id.viewpager);
			header=(LinearLayout)viewPage.findViewById(R.id.header);
			tvLeft = (TextView) viewPage.findViewById(R.id.tv_left);
			tvLeft.setVisibility(View.GONE);
			tvTitle = (TextView) viewPage.findViewById(R.id.tv_title);
			tvTitle.setText("首页");
			tvTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the title shows the app's version name as a toast.
					ToastUtil.showToast(mBaseActivity, DeviceInfoUtil.getVersionName(mBaseActivity));
				}
			});

			// I use a custom layout in the tab items,
			// and provide the LayoutInflater object to inflate custom layout.
			ViewGroup tab = (ViewGroup) viewPage.findViewById(R.id.tab);
			// Inflated with attachToRoot false and then added explicitly, so the tab layout
			// becomes a child of the tab container.
			tab.addView(LayoutInflater.from(viewPage.getContext()).inflate(R.layout.multi_tab_basic, tab, false));

			viewPagerTab = (SmartTabLayout) viewPage.findViewById(R.id.viewpagertab);

			pages = new FragmentPagerItems(viewPage.getContext());
			// Index 0 is the fixed "热门" tab and index 1 the fixed "公告" tab; reloads remove only tabs
			// from index 2 upward.
			pages.add(FragmentPagerItem.of("热门", NewsHomeFragment.class));
			pages.add(FragmentPagerItem.of("公告", com.selnotor.news.AnnounceFragment.class));

			// Uses the activity's support FragmentManager, so pages are managed by the activity,
			// not by this fragment's child manager.
			adapter = new FragmentPagerItemAdapter(getActivity().getSupportFragmentManager(), pages);

			viewPager.setAdapter(adapter);
			viewPagerTab.setViewPager(viewPager);
			getColumns();
		}

		// A reused view may still sit in the previous container; adding a view that already has a
		// parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) viewPage.getParent();
		if (parent != null) {
			parent.removeView(viewPage);
		}

		if(!JudgeNetWorkStatus()){
			header.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			imageFresh.setVisibility(View.VISIBLE);
			btFresh1.setVisibility(View.VISIBLE);
			btFresh1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// If there is still no network, the click does nothing and the refresh button
					// stays visible.
					if(JudgeNetWorkStatus()){
						adapter.notifyDataSetChanged();

						getColumns();

						header.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.VISIBLE);
						imageFresh.setVisibility(View.GONE);
						btFresh1.setVisibility(View.GONE);
					}
				}
			});
		}
		else{
			getColumns();
			header.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			imageFresh.setVisibility(View.GONE);
			btFresh1.setVisibility(View.GONE);
		}

		return viewPage;
	}

	//判断网络是否连接
	public boolean JudgeNetWorkStatus() {
		boolean status = false;
		ConnectivityManager conManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		conManager.getActiveNetworkInfo();
		if (conManager.getActiveNetworkInfo() != null)
			status = conManager.getActiveNetworkInfo().isAvailable();
		return status;
	}


	/**
	 * Posts prisonId to "queryNewsSection" and builds one NewsOtherFragment tab per returned
	 * section name.
	 */
	private void requestData() {
		System.out.println("home request");
		RequestParams params = new RequestParams();
		params.put("prisonId", Global.prisonId);
		MyHttpClient.post("queryNewsSection", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (CheckUtil.checkResponse(response, viewPage.getContext())) {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<NewsSectionResult>>() {
						}.getType();

						// Counts down so removal doesn't shift the indices still to visit; with 5
						// tabs it removes 4, 3, 2 and 1, leaving only index 0.
						for (int i = pages.size() - 1; i > 0; i--) {
							pages.remove(i);
						}

						// The "content" field holds a JSON array string, parsed via the TypeToken
						// into a list of sections.
						columnsList = gson.fromJson(response.getString("content"), listType);
						for (int i = 0; i < columnsList.size(); i++) {
							pages.add(FragmentPagerItem.of(columnsList.get(i).getSectionName(), NewsOtherFragment.class));
						}

						// Setting the adapter again makes the pager and tab strip rebuild from the
						// changed list.
						viewPager.setAdapter(adapter);
						viewPagerTab.setViewPager(viewPager);

					}
				} catch (Exception e) {
					// Any JSON or parsing error is only printed.
					e.printStackTrace();
				}
			}
		});
	}

	private void getColumns() {
		HashMap<String,String> params = new HashMap<String, String>();
		// prisonId goes to the request as a string.
		params.put("prisonId", String.valueOf(Global.prisonId));
		StringJsonArrayRequest<ArticleColumn> requestQuestions = new StringJsonArrayRequest<ArticleColumn>(
				Request.Method.GET,
				SysApplication.getInstance().getConfig().GET_ARTICLE_COLUMNS,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On a network error only a log line is written, and the tabs stay as they
						// were.
						Log.e("ScoreActivity:",".........error");
					}
				}, new StringJsonArrayRequest.Listener<ArticleColumn>() {
			@Override
			public void onResponse(ArrayResult<ArticleColumn> result) {

				// A result code of 0 is the only case that changes the tabs.
				int resultCode = Result.defaultParser(mBaseActivity, result, true);
				if (resultCode == 0){
					// Counts down to index 2: with 6 tabs it removes 5, 4, 3 and 2, keeping "热门"
					// and "公告".
					for (int i =pages.size()-1; i > 1; i--) {
						pages.remove(i);
					}
					List<ArticleColumn> datas;
					// Only a non-empty list adds tabs; the pager is re-bound either way, since tabs
					// may have been removed above.
					if(result.getData()!=null&&result.getData().size()>0){
						datas = result.getData();
						for (int i = 0; i < datas.size(); i++) {
							Bundle bundle = new Bundle();
							// Each tab gets its column id as a fragment argument under this key.
							bundle.putString("FragmentPagerItem:ColumnId", datas.get(i).getColumnId());
							pages.add(FragmentPagerItem.of(datas.get(i).getColumnName(), NewsOtherFragment.class,bundle));
						}
					}

					viewPager.setAdapter(adapter);
					viewPagerTab.setViewPager(viewPager);
				}

			}
		}, ArticleColumn.class,params);

		// The request is sent only once the host activity queues it here.
		mBaseActivity.addDefaultRequest(requestQuestions);
	}
}
