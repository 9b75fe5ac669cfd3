/*
 * Downloads one URL into one file on a new thread per start call and reports to a listener from
 * that thread. download opens an HTTP connection and copies the body in 8 KB chunks, reporting
 * byte counts and percent changes as it goes. It then closes everything and makes one final
 * success or failure call. Success needs HTTP 200 and, when the server gives a length, a byte
 * count equal to it. Any exception, or a failure while closing, counts as failure.
 */
package com.selnotor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台线程下载一个文件到指定路径, 回调在下载线程上进行.
 */
public class DownloadTaskEx {

	public interface FileDownloadListener {
		void onDownloadSuccess(String fileName, String fileDir, String downloadUrl);

		void onDownloadFailed(String fileName, String fileDir, String downloadUrl);

		void onDownloadProgress(String fileName, String downloadUrl, long downloadedSize);

		void onDownloadProgress(String fileName, String downloadUrl, int progress);
	}

	private final String mUrl;
	private final String mFileFullPath;
	private final String mFileName;
	private final FileDownloadListener mListener;

	public DownloadTaskEx(String url, String fileFullPath, FileDownloadListener listener) {
		mUrl = url;
		mFileFullPath = fileFullPath;
		// Only the last path segment is passed to listener calls as the file name.
		mFileName = new File(fileFullPath).getName();
		mListener = listener;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 leaves success false and opens no file.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// getContentLength is -1 when the length is unknown, which turns off both the
				// percent reports and the length check.
				long total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(mFileFullPath);
				byte[] buffer = new byte[8192];
				long downloaded = 0;
				int lastPercent = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					downloaded += len;
					// Fires once per read, so a 1 MB body gives at least 128 calls.
					mListener.onDownloadProgress(mFileName, mUrl, downloaded);
					if (total > 0) {
						// Percent rounds down, so 5000 of 20000 bytes gives 25. Only changes are
						// reported, so each value is sent at most once.
						int percent = (int) (downloaded * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							mListener.onDownloadProgress(mFileName, mUrl, percent);
						}
					}
				}
				out.flush();
				// With an unknown length, reaching the end of the stream counts as success. With a
				// known length, a short body counts as failure.
				success = total <= 0 || downloaded == total;
			}
		} catch (Exception e) {
			success = false;
		} finally {
			// A failing close turns an otherwise finished download into a failure.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				success = false;
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Callbacks run on the download thread, outside the try block.
		if (success) {
			mListener.onDownloadSuccess(mFileName, mFileFullPath, mUrl);
		} else {
			mListener.onDownloadFailed(mFileName, mFileFullPath, mUrl);
		}
	}
}
