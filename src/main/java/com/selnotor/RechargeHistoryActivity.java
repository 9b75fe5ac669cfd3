/*
 * Shows a recharge-history tab and a consumption-history tab over one container. Both fragments
 * are added to fl_history once in onCreate. showTab then shows one and hides the other, so
 * switching tabs keeps each fragment alive instead of recreating it.
 */
package com.selnotor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selnotor.history.ConsumeHistoryFragment;
import com.selnotor.history.RechargeHistoryFragment;

/**
 * 收支记录: "充值记录" 和 "消费记录" 两个标签
 */
public class RechargeHistoryActivity extends FragmentActivity {
	private TextView tvLeft, tvTitle, tvRight;
	private TextView tvTabRecharge, tvTabConsume;
	private Fragment rechargeFragment, consumeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_history);
		tvLeft = (TextView) findViewById(R.id.cancel_btn);
		tvLeft.setText("返回");
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("收支记录");
		tvRight = (TextView) findViewById(R.id.ok_btn);
		tvRight.setVisibility(View.INVISIBLE);
		tvTabRecharge = (TextView) findViewById(R.id.tv_tab_recharge);
		tvTabConsume = (TextView) findViewById(R.id.tv_tab_consume);

		rechargeFragment = new RechargeHistoryFragment();
		consumeFragment = new ConsumeHistoryFragment();
		// Both fragments are added in one transaction and showTab follows with a second one, so on
		// first display only the recharge list is visible.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fl_history, rechargeFragment)
				.add(R.id.fl_history, consumeFragment)
				.commit();
		showTab(true);

		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTabRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(true);
			}
		});
		tvTabConsume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(false);
			}
		});
	}

	// 显示充值记录 (true) 或消费记录 (false)
	private void showTab(boolean recharge) {
		// The two labels always get opposite selected states, so exactly one tab looks active.
		tvTabRecharge.setSelected(recharge);
		tvTabConsume.setSelected(!recharge);
		// Showing the chosen fragment and hiding the other in a single transaction makes both
		// changes take effect together.
		getSupportFragmentManager().beginTransaction()
				.show(recharge ? rechargeFragment : consumeFragment)
				.hide(recharge ? consumeFragment : rechargeFragment)
				.commit();
	}
}
