/*
 * Intro page fragment showing one full-screen image, whose drawable id travels in the arguments
 * Bundle.
 */
package com.selnotor.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnotor.R;

/**
 * 引导页: 一张全屏图片
 */
public class ImageFragment extends Fragment {

	private static final String ARG_IMAGE_RES = "imageRes";

	/**
	 * Create pages through this factory: the id is kept in the arguments, which the system
	 * restores when it recreates the fragment, unlike a plain field.
	 */
	public static ImageFragment newInstance(int imageRes) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_IMAGE_RES, imageRes);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_introduce_image, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_introduce);
		// Requires the arguments set by newInstance; the id read here is the one passed to it.
		imageView.setImageResource(getArguments().getInt(ARG_IMAGE_RES));
		return view;
	}
}
