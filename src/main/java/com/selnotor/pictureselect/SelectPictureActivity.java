/*
 * Lets the user tick image files, up to a remaining quota, from a walk of the public DCIM and
 * Pictures folders, and returns the ticked list. onCreate computes maxNum from the count already
 * chosen, scans both folders into images, sorts them newest first and binds them to a grid through
 * PictureAdapter. Taps toggle entries in selectedPictures, which the adapter reads for each
 * checkbox and updateOkText reads for the counter. The done button puts selectedPictures into the
 * result intent with result code 1; cancel finishes without setting a result.
 */
package com.selnotor.pictureselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotor.R;
import com.selnotor.pictureselect.model.DiskImage;
import com.selnotor.utils.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 从手机相册 (DCIM 和 Pictures 目录) 选图片, 最多 8 - EXIST_PIC_NUM 张.
 * 完成时返回 resultCode 1, "intent_selected_picture" = ArrayList<DiskImage>.
 */
public class SelectPictureActivity extends Activity {
	/** int: 已经选了几张 */
	public static final String EXIST_PIC_NUM = "exist_pic_num";
	public static final String INTENT_SELECTED_PICTURE = "intent_selected_picture";
	private static final int MAX_PIC_NUM = 8;

	private TextView tvLeft, tvTitle, tvRight;
	private GridView gvPictures;
	/**
	 * Every image found on disk, in display order. Grid positions index into this list.
	 */
	private List<DiskImage> images = new ArrayList<DiskImage>();
	/**
	 * Ticked images, kept as an ArrayList because the whole list goes into the result intent as
	 * one extra.
	 */
	private ArrayList<DiskImage> selectedPictures = new ArrayList<DiskImage>();
	private PictureAdapter adapter;
	/**
	 * Remaining quota: with 3 already chosen it is 8 - 3 = 5. At 8 or more it is zero or below, so
	 * every new tick shows the limit toast.
	 */
	private int maxNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_picture);
		maxNum = MAX_PIC_NUM - getIntent().getIntExtra(EXIST_PIC_NUM, 0);

		tvLeft = (TextView) findViewById(R.id.cancel_btn);
		tvLeft.setText("取消");
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("选择图片");
		tvRight = (TextView) findViewById(R.id.ok_btn);
		gvPictures = (GridView) findViewById(R.id.gv_pictures);
		gvPictures.setEmptyView(findViewById(R.id.tv_empty));

		// Both scans append to images, and the sort below orders the combined list.
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		// 新的在前
		Collections.sort(images, new Comparator<DiskImage>() {
			@Override
			public int compare(DiskImage a, DiskImage b) {
				// Reads modification times on every comparison. Later times sort first, and equal
				// times fall back to path order. lastModified gives 0 for a missing file, which
				// puts it last.
				long ta = new File(a.path).lastModified();
				long tb = new File(b.path).lastModified();
				return ta < tb ? 1 : (ta == tb ? a.path.compareTo(b.path) : -1);
			}
		});
		adapter = new PictureAdapter(this);
		gvPictures.setAdapter(adapter);
		updateOkText();

		gvPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DiskImage image = images.get(position);
				// contains relies on DiskImage equality. Deselecting is always allowed, while a
				// new tick at the limit shows a toast and leaves the grid untouched.
				if (selectedPictures.contains(image)) {
					selectedPictures.remove(image);
				} else if (selectedPictures.size() >= maxNum) {
					Toast.makeText(SelectPictureActivity.this, "最多还能选择" + maxNum + "张图片",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					selectedPictures.add(image);
				}
				adapter.notifyDataSetChanged();
				updateOkText();
			}
		});
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a tap within 500 ms of the last accepted one, so the result is not set
				// and finished twice.
				if (!CheckUtil.isFastClick()) {
					Intent intent = new Intent();
					intent.putExtra(INTENT_SELECTED_PICTURE, selectedPictures);
					// Code 1 is not RESULT_OK (-1), so a caller has to compare against 1.
					setResult(1, intent);
					finish();
				}
			}
		});
	}

	private void updateOkText() {
		tvRight.setText("完成(" + selectedPictures.size() + "/" + maxNum + ")");
	}

	// 目录下 (含子目录, 跳过隐藏目录) 的图片文件
	private void findImages(File dir) {
		// listFiles returns null for a missing or unreadable folder, which ends that branch.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Dot-prefixed names are skipped for files and folders alike, so hidden folders are
			// never descended into.
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				findImages(file);
			} else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
				DiskImage image = new DiskImage();
				image.name = file.getName();
				image.path = file.getAbsolutePath();
				images.add(image);
			}
		}
	}

	/**
	 * Reads the outer images and selectedPictures directly, so notifyDataSetChanged after a toggle
	 * redraws the checkmarks.
	 */
	private class PictureAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PictureAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused, and the holder saves repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_select_picture, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_picture);
				holder.check = (CheckBox) convertView.findViewById(R.id.cb_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DiskImage image = images.get(position);
			// Loads the thumbnail from a file URI using the shared loader and options in Global.
			Global.loader.displayImage("file://" + image.path, holder.image, Global.options);
			// Set on every bind because a reused row may still carry the previous image's checked
			// state.
			holder.check.setChecked(selectedPictures.contains(image));
			return convertView;
		}

		public final class ViewHolder {
			public ImageView image;
			public CheckBox check;
		}
	}
}
