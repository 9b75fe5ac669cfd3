/*
 * Shows FeedbackResult entries as list rows with a type icon, the feedback text and its date.
 * getView reuses a recycled row when one is passed and inflates list_item_feedback otherwise. It
 * picks the icon by comparing the feedback type string. Count and items come from the list given
 * to the constructor, and ids are positions.
 */
package com.selnotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.model.FeedbackResult;
import com.selnotor.utils.ViewHolder;

import java.util.List;

/**
 * A custom adapter used to display the feedback data
 */
public class FeedbackAdapter extends BaseAdapter {

	private Context mContext;
	private List<FeedbackResult> mFeedbackList;
	
	public FeedbackAdapter(Context context, List<FeedbackResult> mFeedbackList) {
		this.mFeedbackList = mFeedbackList;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mFeedbackList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFeedbackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_feedback, parent, false);
		}
		FeedbackResult fr = mFeedbackList.get(position);
		if (fr != null) {
			ImageView mindTypeIv = ViewHolder.get(convertView, R.id.iv_mind_type);
			TextView mindConTv = ViewHolder.get(convertView, R.id.tv_mind_content);
			TextView mindDateTv = ViewHolder.get(convertView, R.id.tv_mind_date);
			
			// The type is matched as the strings "1", "2" and "3", each to its own drawable; any
			// other value sets no image, so the ImageView keeps what it held before.
			String typeStr = fr.getFeedbackType();
			if (typeStr.equals("1")) {
				mindTypeIv.setImageResource(R.drawable.feedback_type1);
			}
			else if (typeStr.equals("2")) {
				mindTypeIv.setImageResource(R.drawable.feedback_type2);
			}
			else if (typeStr.equals("3")) {
				mindTypeIv.setImageResource(R.drawable.feedback_type3);
			}
			// Text and date are set for every non-null record, whatever its type.
			mindConTv.setText(fr.getText());
			mindDateTv.setText(fr.getFeedbackDate());
		}
		return convertView;
	}

}
