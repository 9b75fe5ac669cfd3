/*
 * Shows a version-update dialog whose release notes are HTML in a WebView, and waits until the
 * notes have rendered before showing it. showDialog only sets mNeedShowDialog. When the WebView
 * finishes a page, it queues a message one second later, and mHandler shows the dialog only if the
 * flag is still set at that point. So showDialog must be called before that message is handled, or
 * the dialog stays hidden until another setContent load. Back and outside taps cannot close it;
 * either button dismisses it and clears the flag, and only update-now calls the listener.
 */
package com.selnotor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnotor.R;

public class VerUpdateDialog implements View.OnClickListener {
    private static final int MSG_WEBVIEW_PAGE_FINISHED = 2000;

    private OnClickListener mListener;
    private Activity mActivity;
    private Dialog dialog;
    private WebView mVerDescWv;
    private TextView mUpdateLaterTv;
    private TextView mUpdateNowTv;
    private boolean mNeedShowDialog = false;// 是否需要显示更新对话框

    public VerUpdateDialog(Activity activity, OnClickListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // Both are off, so the user can leave only by choosing one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ver_update_dialog);
        mVerDescWv = (WebView) dialog.findViewById(R.id.ver_desc_wv);
        mUpdateLaterTv = (TextView) dialog.findViewById(R.id.update_later_tv);
        mUpdateNowTv = (TextView) dialog.findViewById(R.id.update_now_tv);

        mVerDescWv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mHandler.sendEmptyMessageDelayed(MSG_WEBVIEW_PAGE_FINISHED, 1000);// 一秒钟的延迟
            }
        });

        mUpdateLaterTv.setOnClickListener(this);
        mUpdateNowTv.setOnClickListener(this);
    }

    public void showDialog() {
        mNeedShowDialog = true;
    }

    public void setContent(String content) {
        // Wraps the text in a div with a fixed font size and color; the text is not escaped, so
        // any markup in it renders as HTML.
        content = "<div style='font-size:14px;color:#434343'>" + content + "</div>";
        mVerDescWv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_later_tv:
                // Clearing the flag stops a page-finished message still pending from reopening the
                // dialog.
                mNeedShowDialog = false;
                dialog.dismiss();
                break;
            case R.id.update_now_tv:
                mNeedShowDialog = false;
                dialog.dismiss();
                mListener.onUpdateNow();
                break;
            default:
                break;
        }
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WEBVIEW_PAGE_FINISHED:// 页面加载完成，按需显示版本对话框
                    if (mNeedShowDialog) {
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface OnClickListener {
        void onUpdateNow();
    }
}
