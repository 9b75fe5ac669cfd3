/*
 * Image helpers for the photo code. decodeFile loads a picture scaled down by powers of two.
 * compressBitmap builds on it to produce JPEG bytes under a size limit. saveFile writes a bitmap
 * under FileUtils.SDPATH.
 */
package com.selnotor.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selnotor.sendletter.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩和保存
 */
public class BitmapUtils {

	/**
	 * 把 path 处的图片压成 JPEG, 大小在 maxBytes 左右: 先降质量, 到最低质量仍太大时把边长减半再压.
	 * 图片读不出来时返回 null.
	 */
	public static byte[] compressBitmap(int maxBytes, String path) {
		// Decoding at most 2048 pixels per side caps memory before compression starts.
		Bitmap bitmap = decodeFile(path, 2048);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps through 100, 90 and so on down to 10. After that, each pass halves width
		// and height instead, e.g. 2000x1500 becomes 1000x750. The loop ends when the size fits or
		// a side reaches 1.
		while (baos.size() > maxBytes) {
			if (quality > 10) {
				quality -= 10;
			} else if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
				Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
						bitmap.getHeight() / 2, true);
				// The larger bitmap is recycled at once, so only one stays in memory.
				bitmap.recycle();
				bitmap = smaller;
			} else {
				break;
			}
			// reset discards the previous attempt, so size measures only the new one.
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		bitmap.recycle();
		return baos.toByteArray();
	}

	/**
	 * 读入 path 处的图片, 按 2 的幂缩小到长边不超过 maxSide; 读不出来时返回 null
	 */
	public static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// For a 4000x3000 picture with maxSide 2048, inSampleSize goes from 1 to 2, decoding about
		// 2000x1500. If the bounds cannot be read, the sizes are -1, the loop does not run and the
		// second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 字节数组转成 Bitmap, 空数组返回 null
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * 把图片存到图片目录下的 fileName (".png" 存 PNG, 其余存 JPEG), 返回文件的绝对路径
	 */
	public static String saveFile(Bitmap bm, String fileName) throws IOException {
		FileUtils.createPhotoPath();
		File file = new File(FileUtils.SDPATH, fileName);
		// The check ignores case, so "a.PNG" is saved as PNG; PNG ignores the quality value of 90.
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bm.compress(format, 90, bos);
			bos.flush();
		} finally {
			// The stream is closed even when compress throws.
			bos.close();
		}
		return file.getAbsolutePath();
	}
}
