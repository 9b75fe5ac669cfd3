/*
 * Shows PrisonerWallet records as list rows with six text fields: report name, shopping and
 * cooking expenditure, expenditure subtotal, current balance and a consume remark. getView reuses
 * the recycled row when one is passed and inflates list_item_wallet otherwise. It copies each
 * field straight into its text view. No totals are computed here; the subtotal and balance come
 * from the record as they are. getCount and getItem read the constructor's list, and ids are
 * positions.
 */
package com.selnotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.model.PrisonerWallet;
import com.selnotor.utils.ViewHolder;

import java.util.List;

/**
 * A custom adapter used to display prisoner wallet data
 */
public class WalletAdapter extends BaseAdapter {

	/**
	 * Only needed to obtain a LayoutInflater for new rows.
	 */
	private Context mContext;
	private List<PrisonerWallet> mPrisonerWalletList;
	
	public WalletAdapter(Context context, List<PrisonerWallet> prisonerWalletList) {
		this.mPrisonerWalletList = prisonerWalletList;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mPrisonerWalletList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPrisonerWalletList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_wallet, parent, false);
		}
		// List.get throws for a position outside the list; a null element leaves the row unfilled.
		PrisonerWallet pw = mPrisonerWalletList.get(position);
		if (pw != null) {
			TextView traDateTv = ViewHolder.get(convertView, R.id.tv_wallet_item_date);
			TextView shopExpTv = ViewHolder.get(convertView, R.id.tv_wallet_shopping_expenditure);
			TextView cookExpTv = ViewHolder.get(convertView, R.id.tv_wallet_cooking_expenditure);
			TextView expSubTv = ViewHolder.get(convertView, R.id.tv_wallet_expenditure_subtotal);
			TextView curBalaTv = ViewHolder.get(convertView, R.id.tv_wallet_current_balance);
			TextView consRemTv = ViewHolder.get(convertView, R.id.tv_wallet_consume_remark);

			traDateTv.setText(pw.getReportName());
			shopExpTv.setText(pw.getShoppingExpenditure());
			cookExpTv.setText(pw.getCookingExpenditure());
			expSubTv.setText(pw.getExpenditureSubtotal());
			curBalaTv.setText(pw.getCurrentBalance());
			consRemTv.setText(pw.getConsumeRemark());
		}
		return convertView;
	}

}
