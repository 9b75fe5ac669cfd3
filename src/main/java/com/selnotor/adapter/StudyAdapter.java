/*
 * Shows PrisonerStudy records as list rows covering study scores, a certificate, exam results, a
 * competition award and other notes. getView reuses a recycled row or inflates list_item_study. It
 * sets the report name, the three score texts and the certificate directly, and builds one exam
 * line from up to three course type and score pairs. The competition and others blocks are hidden
 * when their text is empty. The list passed to the constructor backs getCount and getItem, and
 * positions serve as ids.
 */
package com.selnotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.model.PrisonerStudy;
import com.selnotor.utils.StringUtils;
import com.selnotor.utils.ViewHolder;

import java.util.List;

public class StudyAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stored as given; getView reads the element at each requested position.
	 */
	private List<PrisonerStudy> mPrisonerStudyList;

	public StudyAdapter(Context context, List<PrisonerStudy> prisonerStudyList) {
		this.mPrisonerStudyList = prisonerStudyList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mPrisonerStudyList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPrisonerStudyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_study, parent, false);
		}
		PrisonerStudy ps = mPrisonerStudyList.get(position);
		if (ps != null) {
			TextView dateTv = ViewHolder.get(convertView, R.id.tv_study_item_date);
			TextView ideologyTv = ViewHolder.get(convertView, R.id.tv_study_ideology);
			TextView cultureTv = ViewHolder.get(convertView, R.id.tv_study_culture);
			TextView techTv = ViewHolder.get(convertView, R.id.tv_study_tech);
			TextView certTv = ViewHolder.get(convertView, R.id.tv_study_cert);
			TextView examTv = ViewHolder.get(convertView, R.id.tv_study_examination);
			TextView compTv = ViewHolder.get(convertView, R.id.tv_study_competition);
			TextView othTv = ViewHolder.get(convertView, R.id.tv_study_others);

			// Parent blocks of the competition and others texts, switched between VISIBLE and GONE
			// below.
			LinearLayout competitionLayout = ViewHolder.get(convertView, R.id.ll_study_competition);
			LinearLayout othersLayout = ViewHolder.get(convertView, R.id.ll_study_others);

			dateTv.setText(ps.getReportName());
			ideologyTv.setText(ps.getSxjyScore());
			cultureTv.setText(ps.getWhjyScore());
			techTv.setText(ps.getJsjyScore());
			certTv.setText(ps.getTechnicalCertificate());

			// Courses are appended in order 1 to 3, each only when its type is non-empty, as type,
			// space, score, joined by a full-width comma; e.g. only course 1 with type "A" and score
			// "90" gives "A 90", adding course 2 "B"/"85" gives "A 90，B 85". With every type empty
			// the text is empty.
			String examStr = "";
			if (!StringUtils.isEmpty(ps.getCourse1Type())) {
				examStr += ps.getCourse1Type();
				examStr += " ";
				examStr += ps.getCourse1Score();
			}
			if (!StringUtils.isEmpty(ps.getCourse2Type())) {
				examStr += (examStr.isEmpty() ? "" : "，") + ps.getCourse2Type();
				examStr += " ";
				examStr += ps.getCourse2Score();
			}
			if (!StringUtils.isEmpty(ps.getCourse3Type())) {
				examStr += (examStr.isEmpty() ? "" : "，") + ps.getCourse3Type();
				examStr += " ";
				examStr += ps.getCourse3Score();
			}
			examTv.setText(examStr);

			// An empty award hides the whole block instead of showing an empty value; both
			// branches set visibility, since a reused row may hold the other state.
			if (StringUtils.isEmpty(ps.getCompetitionAward())) {
				competitionLayout.setVisibility(View.GONE);
			}
			else {
				compTv.setText(ps.getCompetitionAward());
				competitionLayout.setVisibility(View.VISIBLE);
			}
			compTv.setText(ps.getCompetitionAward());

			// The others text follows the same rule: GONE when empty, VISIBLE with the text when
			// present. When the block is hidden, othTv keeps any text from a previous record,
			// unseen.
			if (StringUtils.isEmpty(ps.getOthers())) {
				othersLayout.setVisibility(View.GONE);
			}
			else {
				othTv.setText(ps.getOthers());
				othersLayout.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
