/*
 * Shows PrisonerWork records as list rows with the report name, the labor post and the skill
 * level. getView inflates list_item_work only when no recycled row is offered. It then overwrites
 * the three texts for each non-null record. The list handed to the constructor backs getCount and
 * getItem without being copied, and each row's id is its position.
 */
package com.selnotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.model.PrisonerWork;
import com.selnotor.utils.ViewHolder;

import java.util.List;

/**
 * A custom adapter used to display prisoner working data
 */
public class WorkAdapter extends BaseAdapter {

	private Context mContext;
	private List<PrisonerWork> mPrisonerWorkList;
	
	public WorkAdapter(Context context, List<PrisonerWork> plist) {
		this.mPrisonerWorkList = plist;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mPrisonerWorkList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPrisonerWorkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// For example, the first row reports id 0 and the fifth id 4.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_work, parent, false);
		}
		PrisonerWork pw = mPrisonerWorkList.get(position);
		if (pw != null) {
			TextView dateTv = ViewHolder.get(convertView, R.id.tv_work_item_date);
			TextView jobTv = ViewHolder.get(convertView, R.id.tv_work_job);
			TextView skillLeTv = ViewHolder.get(convertView, R.id.tv_work_skill_level);
			
			dateTv.setText(pw.getReportName());
			jobTv.setText(pw.getLaborPost());
			skillLeTv.setText(pw.getSkillLevel());
		}
		return convertView;
	}

}
