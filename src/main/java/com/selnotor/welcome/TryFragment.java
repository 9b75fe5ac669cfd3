/*
 * Last intro page, showing the image passed through newInstance's arguments and a button. The
 * button starts MainActivity and then finishes the hosting activity, so pressing back from the
 * main screen does not return to the intro.
 */
package com.selnotor.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnotor.MainActivity;
import com.selnotor.R;

/**
 * 引导页的最后一页: 全屏图片和"立即体验"按钮, 点击进入主界面并关闭引导页
 */
public class TryFragment extends Fragment {

	private static final String ARG_IMAGE_RES = "imageRes";

	public static TryFragment newInstance(int imageRes) {
		TryFragment fragment = new TryFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_IMAGE_RES, imageRes);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_introduce_try, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_introduce);
		imageView.setImageResource(getArguments().getInt(ARG_IMAGE_RES));
		view.findViewById(R.id.btn_try).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MainActivity.class));
				// Finishing the host removes the intro screen from the back stack once
				// MainActivity is started.
				getActivity().finish();
			}
		});
		return view;
	}
}
