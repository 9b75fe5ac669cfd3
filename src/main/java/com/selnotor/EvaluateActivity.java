/*
 * Lets the user rate the letter service with stars and an optional remark, prefilled from the
 * values saved last time. onCreate binds the title bar and restores the rating and text from
 * preferences. The submit button goes through submit, which checks the rating, saves both values,
 * clears Global.evaluateFlag and closes the screen.
 */
package com.selnotor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;

/**
 * 评价信件服务: 星级和意见存在本机 ("evaluate" 配置文件), 提交后不再自动打开评价.
 */
public class EvaluateActivity extends Activity {
	private static final String PREFS_NAME = "evaluate";
	private static final String KEY_STAR = "evaluate_star";
	private static final String KEY_CONTENT = "evaluate_content";

	private TextView tvLeft, tvTitle, tvRight;
	private RatingBar rbEvaluate;
	private EditText etEvaluate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		tvLeft = (TextView) findViewById(R.id.cancel_btn);
		tvLeft.setText("返回");
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("评价");
		tvRight = (TextView) findViewById(R.id.ok_btn);
		tvRight.setText("提交");
		rbEvaluate = (RatingBar) findViewById(R.id.rb_evaluate);
		etEvaluate = (EditText) findViewById(R.id.et_evaluate);

		// 显示上次的评价
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The star count is stored as an int and defaults to 0 on first use, which leaves the bar
		// empty.
		rbEvaluate.setRating(sp.getInt(KEY_STAR, 0));
		etEvaluate.setText(sp.getString(KEY_CONTENT, ""));

		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// submit runs only when CheckUtil.isFastClick returns false, so a quick second tap
				// does not save twice.
				if (!CheckUtil.isFastClick()) {
					submit();
				}
			}
		});
	}

	private void submit() {
		// The float rating is truncated, so a half star is dropped: 3.5 becomes 3.
		int star = (int) rbEvaluate.getRating();
		// Zero means nothing was chosen, so the method returns before anything is written.
		if (star == 0) {
			Toast.makeText(this, "请先选择评分", Toast.LENGTH_SHORT).show();
			return;
		}
		// commit writes synchronously, so both values are stored before finish closes the screen.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
				.putInt(KEY_STAR, star)
				.putString(KEY_CONTENT, etEvaluate.getText().toString())
				.commit();
		Global.evaluateFlag = false;
		Toast.makeText(this, "感谢您的评价", Toast.LENGTH_SHORT).show();
		finish();
	}
}
