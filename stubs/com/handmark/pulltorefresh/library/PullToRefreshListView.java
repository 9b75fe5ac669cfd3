/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView (Android-PullToRefresh,
 * not to be had as a package): a ListView (id android.R.id.list; the XML attributes are passed on
 * to it) inside PullToRefreshBase, whose label rows are the list's header (pull from start) and
 * footer (pull from end), so the end's row shows once the list is scrolled to its last item;
 * item positions given to the OnItemClickListener are the wrapped list's (a start row counted),
 * and the rows themselves are not items. Inflatable from XML by its full class name. Members as LetterFragment calls them:
 * setAdapter, setOnItemClickListener, setOnScrollListener (the rest is in PullToRefreshBase).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void showLoadingLayouts(boolean start, boolean end) {
		ListView listView = getRefreshableView();
		listView.removeHeaderView(mHeaderLayout);
		listView.removeFooterView(mFooterLayout);
		if (start) {
			listView.addHeaderView(mHeaderLayout, null, false);
		}
		if (end) {
			listView.addFooterView(mFooterLayout, null, false);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = listView.getLastVisiblePosition();
		View lastChild = listView.getChildAt(last - listView.getFirstVisiblePosition());
		return last == adapter.getCount() - 1 && lastChild != null
				&& lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
