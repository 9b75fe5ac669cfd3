/*
 * Lets the user pick an amount and a payment channel, then charges through BillingClient.pay. On
 * success it adds the amount to the balance held in Global.familyData. onCreate binds views and
 * listeners, and the pay button calls pay. pay reports the outcome by toast and returns the amount
 * to the caller only when the payment went through.
 */
package com.selnotor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotor.model.RechargeResult;
import com.selnotor.stubs.billing.BillingClient;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;

import java.math.BigDecimal;

/**
 * 充值: 选金额和支付方式(支付宝/微信)后付款. 付款成功时返回 10086, int "data" = 充值金额.
 */
public class RechargeActivity extends Activity {
	private TextView tvLeft, tvTitle, tvRight;
	private RadioGroup rgAmount, rgPayType;
	private Button btnPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		bindView();
		bindListener();
	}

	private void bindView() {
		tvLeft = (TextView) findViewById(R.id.cancel_btn);
		tvLeft.setText("返回");
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("充值");
		tvRight = (TextView) findViewById(R.id.ok_btn);
		tvRight.setVisibility(View.INVISIBLE);
		rgAmount = (RadioGroup) findViewById(R.id.rg_amount);
		rgPayType = (RadioGroup) findViewById(R.id.rg_pay_type);
		btnPay = (Button) findViewById(R.id.btn_pay);
	}

	private void bindListener() {
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CheckUtil.isFastClick()) {
					pay();
				}
			}
		});
	}

	private void pay() {
		// 金额写在所选按钮的 tag 里
		int amount = Integer.parseInt((String) findViewById(rgAmount.getCheckedRadioButtonId()).getTag());
		// Any pay-type choice other than rb_weixin falls back to AliPay.
		String payType = rgPayType.getCheckedRadioButtonId() == R.id.rb_weixin
				? RechargeResult.WeiXinPay : RechargeResult.AliPay;
		if (BillingClient.pay(payType, Global.username, amount) == BillingClient.PAID) {
			// 本地余额同步加上, 写信和阅读时按它判断余额
			Global.familyData.setMoney(Global.familyData.getMoney().add(new BigDecimal(amount)));
			Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("data", amount);
			// 不能用 RESULT_OK: 写信界面把 -1 当作拍照返回
			setResult(10086, intent);
			finish();
		} else {
			// Any return value other than PAID leaves the balance untouched and the screen open
			// for another try.
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
