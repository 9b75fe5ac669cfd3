/*
 * Shows a list of PrisonerCommutation records as rows of a list view. getCount and getItem read
 * the list passed to the constructor. getView inflates list_item_commutation only when no recycled
 * row is given, then fills in the report name, the reduce-penalty text and the other-rewards text.
 * A null element leaves the row as it came.
 */
package com.selnotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.model.PrisonerCommutation;
import com.selnotor.utils.StringUtils;
import com.selnotor.utils.ViewHolder;

import java.util.List;

/**
 * A custom adapter used to display prisoner commutation data
 */
public class CommutationAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Stored as given, so getCount and getView see the caller's list as it is at each call.
	 */
	private List<PrisonerCommutation> mPrisonerCommList;
	
	public CommutationAdapter(Context context, List<PrisonerCommutation> prisonerCommList) {
		this.mPrisonerCommList = prisonerCommList;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mPrisonerCommList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPrisonerCommList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, e.g. the third row has id 2.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_commutation, parent, false);
		}
		PrisonerCommutation pcomm = mPrisonerCommList.get(position);
		if (pcomm != null) {
			TextView dateTv = ViewHolder.get(convertView, R.id.tv_comm_item_date);
			TextView rpTv = ViewHolder.get(convertView, R.id.tv_comm_reduce_penalty);
			TextView orTv = ViewHolder.get(convertView, R.id.tv_comm_other_rewards);

			dateTv.setText(pcomm.getReportName());
			// Both branches set the visibility, since a reused row may still be hidden or shown
			// from the record it displayed before.
			if (!StringUtils.isEmpty(pcomm.getReducePenalty())) {
				rpTv.setText(pcomm.getReducePenalty());
				ViewHolder.get(convertView, R.id.ll_reduce_penalty).setVisibility(View.VISIBLE);
			}
			else {
				ViewHolder.get(convertView, R.id.ll_reduce_penalty).setVisibility(View.GONE);
			}
			orTv.setText(pcomm.getOtherRewards());
		}
		return convertView;
	}
}
