/*
 * Shows the account balance passed in the "data" extra with a unit suffix and links to recharge
 * and recharge history. When RechargeActivity returns result code 10086, the returned integer
 * amount is added to the shown balance.
 */
package com.selnotor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotor.utils.CheckUtil;

import java.math.BigDecimal;

public class MyAccountValueActivity extends Activity{
	private TextView tvLeft,tvRight,tvTitle;
	private TextView tvAccountValue;
	private Button btnRecharge;
	private String value;
	private RelativeLayout rlRechargeHistory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_value);
		bindView();
		bindData();
		bindListener();
		
	}

	private void bindView() {
		tvLeft = (TextView)findViewById(R.id.cancel_btn);
		tvRight = (TextView)findViewById(R.id.ok_btn);
		tvTitle = (TextView)findViewById(R.id.title);
		tvAccountValue = (TextView)findViewById(R.id.tv_account_value);
		btnRecharge = (Button)findViewById(R.id.btn_recharge_now);
		rlRechargeHistory = (RelativeLayout)findViewById(R.id.rl_recharge_history);
	}
	
	private void bindData(){
		tvRight.setVisibility(View.INVISIBLE);
		tvLeft.setText("我");
		// setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
		// first.
		Drawable left_arrow = this.getResources().getDrawable(R.drawable.left_arrow);
		left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(),
				left_arrow.getMinimumHeight());
		tvLeft.setCompoundDrawables(left_arrow, null, null, null);
		tvLeft.setCompoundDrawablePadding(5);
		tvTitle.setText(getString(R.string.my_account_leave));
		// The balance stays blank when the extra is missing or empty, and that same check blocks
		// later additions.
		value = getIntent().getStringExtra("data");
		if(!CheckUtil.isEmpty(value)){
			tvAccountValue.setText(value+getString(R.string.unit));
		}
	}

	private void bindListener(){
		btnRecharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccountValueActivity.this,RechargeActivity.class);
				// onActivityResult checks only the result code, not this request code 1.
				startActivityForResult(intent, 1);
			}
		});

		tvLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAccountValueActivity.this.finish();
			}
		});

		rlRechargeHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccountValueActivity.this,RechargeHistoryActivity.class);
				MyAccountValueActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs result code 10086 and an existing balance; the amount comes from the returned
		// "data" extra, defaulting to 0.
		if(resultCode == 10086 && !CheckUtil.isEmpty(value)){
			int number = data.getIntExtra("data", 0);
			// BigDecimal keeps the decimal places of the stored value: "12.50" plus 30 gives
			// "42.50".
			value = new BigDecimal(value).add(new BigDecimal(number)).toString();
			tvAccountValue.setText(value+getString(R.string.unit));
		}
		
	}
}
