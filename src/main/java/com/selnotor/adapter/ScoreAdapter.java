/*
 * Shows PrisonerScore records as list rows with five text fields: report name, current month
 * score, total score, remaining score and praises. getView reuses a recycled row when one is given
 * and inflates list_item_score otherwise. It sets all five texts for every non-null record. The
 * list is kept as passed to the constructor, and positions serve as ids.
 */
package com.selnotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.model.PrisonerScore;
import com.selnotor.utils.ViewHolder;

import java.util.List;

/**
 * A custom adapter used to display prisoner score data
 */
public class ScoreAdapter extends BaseAdapter {

	private Context mContext;
	private List<PrisonerScore> mPrisonerScoreList;
	
	public ScoreAdapter(Context context, List<PrisonerScore> prisonerScoreList) {
		this.mPrisonerScoreList = prisonerScoreList;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mPrisonerScoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPrisonerScoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_score, parent, false);
		}
		PrisonerScore ps = mPrisonerScoreList.get(position);
		// With a null record the row's views are not touched and the row is returned as it came,
		// so a recycled row still shows its former values.
		if (ps != null) {
			TextView dateTv = ViewHolder.get(convertView, R.id.tv_score_item_date);
			TextView monthScoreTv = ViewHolder.get(convertView, R.id.tv_score_month_score);
			TextView totalScoreTv = ViewHolder.get(convertView, R.id.tv_score_total_score);
			TextView remainScoreTv = ViewHolder.get(convertView, R.id.tv_score_remainscore);
			TextView praisesTv = ViewHolder.get(convertView, R.id.tv_score_praises);

			dateTv.setText(ps.getReportName());
			monthScoreTv.setText(ps.getCurrentMonthScore());
			totalScoreTv.setText(ps.getTotalScore());
			remainScoreTv.setText(ps.getRemainScore());
			praisesTv.setText(ps.getPraises());
		}
		return convertView;
	}

}
