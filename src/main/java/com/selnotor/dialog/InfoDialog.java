/*
 * Builds a cancelable message dialog with a content text and an OK text. The layout's texts are
 * replaced only by non-empty strings given to the three-argument constructor. Callers pass the
 * listener through setListener, which also wires the OK click, and then call showDialog. Tapping
 * OK dismisses the dialog and reports onOkClick; back or a tap outside cancels it and reports
 * onCancelClick.
 */
package com.selnotor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.utils.StringUtils;

public class InfoDialog {
    private Activity mActivity;
    private OnClickListener mListener;
    private Dialog dialog;
    private TextView mRemindContentTv;
    private TextView mOkTv;

    public InfoDialog(Activity activity) {
        this.mActivity = activity;
        init(null, null);
    }

    public InfoDialog(Activity activity, String remindContent, String okContent) {
        this.mActivity = activity;
        init(remindContent, okContent);
    }

    private void init(String remindContent, String okContent) {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.info_dialog);
        mRemindContentTv = (TextView) dialog.findViewById(R.id.tv_remind_content);
        mOkTv = (TextView) dialog.findViewById(R.id.tv_ok);

        // Null or empty arguments keep the texts from info_dialog, and the one-argument
        // constructor always passes null for both.
        if (!StringUtils.isEmpty(remindContent))
            mRemindContentTv.setText(remindContent);
        if(!StringUtils.isEmpty(okContent))
            mOkTv.setText(okContent);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener is read when the cancel happens, so one set after construction
                // still receives it.
                if (mListener != null)
                    mListener.onCancelClick();
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }

    public InfoDialog setListener(OnClickListener listener) {
        this.mListener = listener;
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so an OK tap reports only onOkClick.
                dialog.dismiss();
                if (mListener != null)
                    mListener.onOkClick();
            }
        });
        return this;
    }

    public interface OnClickListener {
        void onOkClick();

        void onCancelClick();
    }
}
