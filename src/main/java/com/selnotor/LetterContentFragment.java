/*
 * Shows one text view filled from the static letterContent field, read only when the view is
 * created, so later changes don't update a view already shown.
 */
package com.selnotor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 信息内容
 */
public class LetterContentFragment extends Fragment{
    private TextView tvContent;
    private View viewPage;

    /**
     * Static, so one value is shared by every instance; starts empty.
     */
    public static String letterContent = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewPage = inflater.inflate(R.layout.fragment_letter_content, container, false);
        tvContent = (TextView) viewPage.findViewById(R.id.tv_content);
        tvContent.setText(letterContent);
        return viewPage;
    }
}
