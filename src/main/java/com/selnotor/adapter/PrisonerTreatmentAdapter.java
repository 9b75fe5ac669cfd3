/*
 * Shows PrisonerTreatment records as list rows, each with the report name and the treatment grade.
 * getView inflates list_item_prisoner_treatment only when no recycled row is given. It then
 * overwrites both text views, so nothing from an earlier record stays visible. getCount, getItem
 * and getItemId map straight onto the constructor's list, with the position as id.
 */
package com.selnotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.model.PrisonerTreatment;
import com.selnotor.utils.ViewHolder;

import java.util.List;

public class PrisonerTreatmentAdapter extends BaseAdapter {
	private Context mContext;
	private List<PrisonerTreatment> mPrisonerTreatmentList;
	
	public PrisonerTreatmentAdapter(Context context, List<PrisonerTreatment> prisonerTreatmentList) {
		this.mPrisonerTreatmentList = prisonerTreatmentList;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mPrisonerTreatmentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPrisonerTreatmentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_prisoner_treatment, parent, false);
		}
		PrisonerTreatment pt = mPrisonerTreatmentList.get(position);
		// A null element is skipped, and the row is returned without its texts being set.
		if (pt != null) {
			TextView dateTv = ViewHolder.get(convertView, R.id.tv_prison_level_date);
			TextView pGradeTv = ViewHolder.get(convertView, R.id.tv_prisoner_treatment_grade);
			
			dateTv.setText(pt.getReportName());
			pGradeTv.setText(pt.getTreatmentGrade());
		}
		return convertView;
	}

}
