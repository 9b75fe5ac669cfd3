/*
 * Page fragment of ImagePagerActivity that displays one image through Global.loader. newInstance
 * stores the url and index as arguments, and onCreate reads them back. onCreateView picks the mode
 * from ImagePagerActivity.fromPage: TYPE_EDIT loads a local file and shows a selection checkbox,
 * and any other mode loads the URL as given.
 */
package com.selnotor.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.selnotor.R;
import com.selnotor.utils.Global;

/**
 * ImagePagerActivity 的一页: 一张大图. 写信时预览 (TYPE_EDIT) 可以取消选中这张图片, 离开预览时写信界面把它去掉.
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private int mIndex;
	private ImageView mImageView;
	private CheckBox cbChoose;

	/**
	 * Arguments survive when the system recreates the fragment, unlike constructor parameters.
	 */
	public static ImageDetailFragment newInstance(String imageUrl, int index) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments().getString("url");
		mIndex = getArguments().getInt("index");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		cbChoose = (CheckBox) v.findViewById(R.id.cb_choose);
		if (ImagePagerActivity.fromPage.equals(ImagePagerActivity.TYPE_EDIT)) {
			// 写信界面传来的是本地路径
			Global.loader.displayImage("file://" + mImageUrl, mImageView, Global.options);
			cbChoose.setVisibility(View.VISIBLE);
			cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each toggle reports the page index and new checked state to
					// Global.gSendLetterActivity.updatePicData.
					Global.gSendLetterActivity.updatePicData(mIndex, isChecked);
				}
			});
		} else {
			// Any other origin passes the URL unchanged and hides the checkbox.
			Global.loader.displayImage(mImageUrl, mImageView, Global.options);
			cbChoose.setVisibility(View.GONE);
		}
		return v;
	}
}
