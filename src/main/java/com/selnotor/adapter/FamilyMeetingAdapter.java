/*
 * Shows PrisonerFamilyMeeting records as list rows, one per list element. getView inflates
 * list_item_family_meeting only when no recycled row is offered. It then copies four text fields
 * of the record into the row: report name, meeting date, remaining meeting count and stop-meeting
 * reason. Ids are list positions.
 */
package com.selnotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.model.PrisonerFamilyMeeting;
import com.selnotor.utils.ViewHolder;

import java.util.List;

public class FamilyMeetingAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference; getCount, getItem and getView all index into it, so a position past its
	 * end throws from List.get.
	 */
	private List<PrisonerFamilyMeeting> mFamilyMeetingList;

	public FamilyMeetingAdapter(Context context, List<PrisonerFamilyMeeting> familyMeetingList) {
		this.mFamilyMeetingList = familyMeetingList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mFamilyMeetingList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFamilyMeetingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is nothing to recycle; otherwise the earlier row's views
		// are reused and overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_family_meeting, parent, false);
		}
		PrisonerFamilyMeeting fm = mFamilyMeetingList.get(position);
		if (fm != null) {
			TextView dateTv = ViewHolder.get(convertView, R.id.tv_fm_item_date);
			TextView meetingDateTv = ViewHolder.get(convertView, R.id.tv_family_meeting_date);
			TextView meetingCountTv = ViewHolder.get(convertView, R.id.tv_family_meeting_count_remain);
			TextView stopMeetingReasonTv = ViewHolder.get(convertView, R.id.tv_stop_meeting_reason);

			dateTv.setText(fm.getReportName());
			meetingDateTv.setText(fm.getMeetingDate());
			meetingCountTv.setText(fm.getMeetingCountRemain());
			stopMeetingReasonTv.setText(fm.getStopMeetingReason());
		}
		return convertView;
	}
}
