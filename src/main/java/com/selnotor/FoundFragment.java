/*
 * Shows a one-screen summary of one person's records: a header with name, id and region, plus
 * seven tappable cards (score, commutation, work, treatment, wallet, study, family meeting), each
 * with a logo, title, subtitle and report name. The view is built once, then a Volley GET keyed by
 * the logged-in mobile number fills the header and card subtitles. The same response also stores
 * the id and bank details. Tapping a card opens its detail activity with that stored id. An
 * EventBus refresh event triggers a reload.
 */
package com.selnotor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.base.BaseFragmentActivity;
import com.selnotor.evbus.FragmentEventType;
import com.selnotor.evbus.RefreshFragmentEvent;
import com.selnotor.found.CommutationActivity;
import com.selnotor.found.FamilyMeetingActivity;
import com.selnotor.found.ScoreActivity;
import com.selnotor.found.StudyActivity;
import com.selnotor.found.TreatmentActivity;
import com.selnotor.found.WalletActivity;
import com.selnotor.found.WorkActivity;
import com.selnotor.model.PrisonerDataOutline;
import com.selnotor.type.PrisonerDataType;
import com.selnotor.utils.Global;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment itself is the click listener for all seven cards, so onClick tells them apart by
 * the card container's view id.
 */
public class FoundFragment extends Fragment implements View.OnClickListener {


    /**
     * Root view cached for the fragment's lifetime, so inflation, bus registration and the first
     * load happen once per instance, not once per onCreateView call.
     */
    private View viewPage;
    /**
     * Host activity, used as the toast context and as the queue that runs network requests; set in
     * initView, so the host must be a BaseFragmentActivity or the cast throws.
     */
    private BaseFragmentActivity mBaseActivity;

    private TextView mNameTv;
    private TextView mCodeTv;
    private TextView mDistrictTv;
    private TextView mSubdistrictTv;
    /**
     * Each card has a logo, title, subtitle and date view; all seven cards use the same child ids
     * inside different containers.
     */
    private ImageView mScoreLogoIv;
    private ImageView mCommutationLogoIv;
    private ImageView mWorkLogoIv;
    private ImageView mPrisonerTreatmentLogoIv;
    private ImageView mWalletLogoIv;
    private ImageView mStudyLogoIv;
    private ImageView mFamilyMeetingLogoIv;
    private TextView mScoreTitleTv;
    private TextView mCommutationTitleTv;
    private TextView mWorkTitleTv;
    private TextView mPrisonerTreatmentTitleTv;
    private TextView mWalletTitleTv;
    private TextView mStudyTitleTv;
    private TextView mFamilyMeetingTitleTv;
    private TextView mScoreSubTitleTv;
    private TextView mCommutationSubTitleTv;
    private TextView mWorkSubTitleTv;
    private TextView mPrisonerTreatmentSubTitleTv;
    private TextView mWalletSubTitleTv;
    private TextView mStudySubTitleTv;
    private TextView mFamilyMeetingSubTitleTv;
    private TextView mScoreDateTv;
    private TextView mCommutationDateTv;
    private TextView mWorkDateTv;
    private TextView mPrisonerTreatmentDateTv;
    private TextView mWalletDateTv;
    private TextView mStudyDateTv;
    private TextView mFamilyMeetingDateTv;

    /**
     * Filled only by a successful load; until then it stays null and onClick passes null as the
     * "PRISONER_ID" extra.
     */
    private String mPrisonerId;
    /**
     * Bank name and number are only forwarded to the wallet screen, never shown here.
     */
    private String mBankName;
    private String mBankNumber;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On later calls (for example after the view was destroyed and is being recreated) the
        // cached view is reused as is, keeping its texts and its single bus registration.
        if (viewPage == null) {
            viewPage = inflater.inflate(R.layout.fragment_found, null);
            // Registered here, once per instance, to match the single unregister in onDestroy;
            // registering on every onCreateView would make a second register call for the same
            // subscriber.
            EventBus.getDefault().register(this);
            initView();
            initData();
            // Runs after initView and initData because the response handler writes into the views
            // those methods look up.
            loadPrisonerDataOutline();
        }

        // A View can have only one parent, so a reused view still attached to the previous
        // container is detached before being handed back to the framework.
        ViewGroup parent = (ViewGroup) viewPage.getParent();
        if (parent != null) {
            parent.removeView(viewPage);
        }

        return viewPage;
    }

    private void initView() {
        // The host activity is captured here rather than in the constructor, since getActivity()
        // is only set once the fragment is attached.
        mBaseActivity = (BaseFragmentActivity) getActivity();

        // Child ids repeat across cards, so each lookup is scoped to its container first;
        // searching viewPage directly for the child id would return the first card's child only.
        mNameTv = (TextView) viewPage.findViewById(R.id.found_item_basic).findViewById(R.id.tv_found_item_name);
        mCodeTv = (TextView) viewPage.findViewById(R.id.found_item_basic).findViewById(R.id.tv_found_item_code);
        mDistrictTv = (TextView) viewPage.findViewById(R.id.found_item_basic).findViewById(R.id.tv_found_item_district);
        mSubdistrictTv = (TextView) viewPage.findViewById(R.id.found_item_basic).findViewById(R.id.tv_found_item_subdistrict);

        mScoreLogoIv = (ImageView) viewPage.findViewById(R.id.found_item_score).findViewById(R.id.iv_found_item_logo);
        mScoreTitleTv = (TextView) viewPage.findViewById(R.id.found_item_score).findViewById(R.id.tv_found_item_title);
        mScoreSubTitleTv = (TextView) viewPage.findViewById(R.id.found_item_score).findViewById(R.id.tv_found_item_subtitle);
        mScoreDateTv = (TextView) viewPage.findViewById(R.id.found_item_score).findViewById(R.id.tv_found_item_date);

        mCommutationLogoIv = (ImageView) viewPage.findViewById(R.id.found_item_commutation).findViewById(R.id.iv_found_item_logo);
        mCommutationTitleTv = (TextView) viewPage.findViewById(R.id.found_item_commutation).findViewById(R.id.tv_found_item_title);
        mCommutationSubTitleTv = (TextView) viewPage.findViewById(R.id.found_item_commutation).findViewById(R.id.tv_found_item_subtitle);
        mCommutationDateTv = (TextView) viewPage.findViewById(R.id.found_item_commutation).findViewById(R.id.tv_found_item_date);


        mWorkLogoIv = (ImageView) viewPage.findViewById(R.id.found_item_work).findViewById(R.id.iv_found_item_logo);
        mWorkTitleTv = (TextView) viewPage.findViewById(R.id.found_item_work).findViewById(R.id.tv_found_item_title);
        mWorkSubTitleTv = (TextView) viewPage.findViewById(R.id.found_item_work).findViewById(R.id.tv_found_item_subtitle);
        mWorkDateTv = (TextView) viewPage.findViewById(R.id.found_item_work).findViewById(R.id.tv_found_item_date);

        mPrisonerTreatmentLogoIv = (ImageView) viewPage.findViewById(R.id.found_item_prisoner_treatment).findViewById(R.id.iv_found_item_logo);
        mPrisonerTreatmentTitleTv = (TextView) viewPage.findViewById(R.id.found_item_prisoner_treatment).findViewById(R.id.tv_found_item_title);
        mPrisonerTreatmentSubTitleTv = (TextView) viewPage.findViewById(R.id.found_item_prisoner_treatment).findViewById(R.id.tv_found_item_subtitle);
        mPrisonerTreatmentDateTv = (TextView) viewPage.findViewById(R.id.found_item_prisoner_treatment).findViewById(R.id.tv_found_item_date);

        mWalletLogoIv = (ImageView) viewPage.findViewById(R.id.found_item_wallet).findViewById(R.id.iv_found_item_logo);
        mWalletTitleTv = (TextView) viewPage.findViewById(R.id.found_item_wallet).findViewById(R.id.tv_found_item_title);
        mWalletSubTitleTv = (TextView) viewPage.findViewById(R.id.found_item_wallet).findViewById(R.id.tv_found_item_subtitle);
        mWalletDateTv = (TextView) viewPage.findViewById(R.id.found_item_wallet).findViewById(R.id.tv_found_item_date);

        mStudyLogoIv = (ImageView) viewPage.findViewById(R.id.found_item_study).findViewById(R.id.iv_found_item_logo);
        mStudyTitleTv = (TextView) viewPage.findViewById(R.id.found_item_study).findViewById(R.id.tv_found_item_title);
        mStudySubTitleTv = (TextView) viewPage.findViewById(R.id.found_item_study).findViewById(R.id.tv_found_item_subtitle);
        mStudyDateTv = (TextView) viewPage.findViewById(R.id.found_item_study).findViewById(R.id.tv_found_item_date);

        mFamilyMeetingLogoIv = (ImageView) viewPage.findViewById(R.id.found_item_family_meeting).findViewById(R.id.iv_found_item_logo);
        mFamilyMeetingTitleTv = (TextView) viewPage.findViewById(R.id.found_item_family_meeting).findViewById(R.id.tv_found_item_title);
        mFamilyMeetingSubTitleTv = (TextView) viewPage.findViewById(R.id.found_item_family_meeting).findViewById(R.id.tv_found_item_subtitle);
        mFamilyMeetingDateTv = (TextView) viewPage.findViewById(R.id.found_item_family_meeting).findViewById(R.id.tv_found_item_date);

        // Listeners go on the card containers, not the inner views, so a tap anywhere on a card
        // reaches onClick with the container id. The basic header gets no listener.
        viewPage.findViewById(R.id.found_item_work).setOnClickListener(this);
        viewPage.findViewById(R.id.found_item_score).setOnClickListener(this);
        viewPage.findViewById(R.id.found_item_commutation).setOnClickListener(this);
        viewPage.findViewById(R.id.found_item_wallet).setOnClickListener(this);
        viewPage.findViewById(R.id.found_item_study).setOnClickListener(this);
        viewPage.findViewById(R.id.found_item_prisoner_treatment).setOnClickListener(this);
        viewPage.findViewById(R.id.found_item_family_meeting).setOnClickListener(this);
    }

    private void initData() {
        // Titles and logos are fixed local resources; only subtitles and dates depend on server
        // data, and those are filled by showData.
        mScoreTitleTv.setText(R.string.title_score);
        mCommutationTitleTv.setText(R.string.title_commutation);
        mWorkTitleTv.setText(R.string.title_work);
        mPrisonerTreatmentTitleTv.setText(R.string.title_prisoner_treatment);
        mWalletTitleTv.setText(R.string.title_wallet);
        mStudyTitleTv.setText(R.string.title_study);
        mFamilyMeetingTitleTv.setText(R.string.title_family_meeting);
        mScoreLogoIv.setImageResource(R.drawable.prisoner_score);
        mCommutationLogoIv.setImageResource(R.drawable.prisoner_commutation);
        mWorkLogoIv.setImageResource(R.drawable.prisoner_work);
        mPrisonerTreatmentLogoIv.setImageResource(R.drawable.prisoner_treatment);
        mWalletLogoIv.setImageResource(R.drawable.prisoner_wallet);
        mStudyLogoIv.setImageResource(R.drawable.prisoner_study);
        mFamilyMeetingLogoIv.setImageResource(R.drawable.prisoner_family_meeting);
    }

    @Override
    public void onClick(View v) {
        // Every branch but wallet passes just the id; an id not listed here (such as the header)
        // does nothing.
        switch (v.getId()) {
            case R.id.found_item_score:
                startActivity(new Intent(getActivity(), ScoreActivity.class).putExtra("PRISONER_ID", mPrisonerId));
                break;
            case R.id.found_item_commutation:
                startActivity(new Intent(getActivity(), CommutationActivity.class).putExtra("PRISONER_ID", mPrisonerId));
                break;
            case R.id.found_item_work:
                startActivity(new Intent(getActivity(), WorkActivity.class).putExtra("PRISONER_ID", mPrisonerId));
                break;
            case R.id.found_item_prisoner_treatment:
                startActivity(new Intent(getActivity(), TreatmentActivity.class).putExtra("PRISONER_ID", mPrisonerId));
                break;
            case R.id.found_item_wallet:
                // The wallet screen gets the id plus the bank name and number, each null if no
                // load has succeeded yet.
                Intent intent = new Intent(getActivity(), WalletActivity.class);
                intent.putExtra("PRISONER_ID", mPrisonerId);
                intent.putExtra("BANK_NAME", mBankName);
                intent.putExtra("BANK_NUMBER", mBankNumber);
                startActivity(intent);
                break;
            case R.id.found_item_study:
                startActivity(new Intent(getActivity(), StudyActivity.class).putExtra("PRISONER_ID", mPrisonerId));
                break;
            case R.id.found_item_family_meeting:
                startActivity(new Intent(getActivity(), FamilyMeetingActivity.class).putExtra("PRISONER_ID", mPrisonerId));
                break;
        }
    }

    /**
     * Public so the refresh event can call it again. Each call queues a new request, and each
     * success overwrites the stored id, bank fields and all card texts it covers.
     */
    public void loadPrisonerDataOutline() {
        HashMap<String, String> params = new HashMap<>();
        // The server finds the record by the logged-in user's mobile number taken from global
        // state, sent as the "mobile" parameter.
        params.put("mobile", Global.username);

        Log.e("FoundFragment", "......mobile: " + Global.username);

        // The request is typed to PrisonerDataOutline, so the listener receives an ObjectResult
        // already parsed into that class; the URL comes from the application config.
        StringJsonObjectRequest<PrisonerDataOutline> requestSource = new StringJsonObjectRequest<>(
                Request.Method.GET,
                SysApplication.getInstance().getConfig().PRISONER_DATA_OUTLINE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures only show a toast; the stored fields and current texts
                        // are left unchanged.
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },

                new StringJsonObjectRequest.Listener<PrisonerDataOutline>() {
                    @Override
                    public void onResponse(ObjectResult<PrisonerDataOutline> result) {
                        // Only a parsed code of 0 leads to updates; any other code leaves the
                        // screen as it was.
                        int resultCode = Result.defaultParser(mBaseActivity, result,false);

                        if (resultCode == 0) {
                            PrisonerDataOutline prisonerDataOutline = result.getData();

                            // A success with no data body is ignored, so the earlier id and bank
                            // values survive.
                            if(prisonerDataOutline != null) {
                                mPrisonerId = prisonerDataOutline.getPrisonerId();
                                mBankName = prisonerDataOutline.getBankName();
                                mBankNumber = prisonerDataOutline.getBankNumber();

                                Log.e("FoundFragment", "......mPrisonerId: " + mPrisonerId);

                                // The stored fields are updated before showData so a card tapped
                                // right after the refresh carries the new id.
                                showData(prisonerDataOutline);
                            }
                        }
                    }
                }
                , PrisonerDataOutline.class, params);

        // The request is handed to the host activity's queue rather than sent here; the listeners
        // above run when it completes.
        mBaseActivity.addDefaultRequest(requestSource);
    }

    public void showData(PrisonerDataOutline dataOutline) {
        // The header shows the id in the code view, the same value later passed to each detail
        // screen.
        mNameTv.setText(dataOutline.getPrisonerName());
        mCodeTv.setText(dataOutline.getPrisonerId());
        mDistrictTv.setText(dataOutline.getRegionName());
        mSubdistrictTv.setText(dataOutline.getSubregionName());

        // Shared buffer for every card's subtitle. Each branch resets it or overwrites it before
        // use, so text from one card never leaks into the next.
        String temp = "";
        // One bean per card type is expected. If a type repeats, the later bean overwrites the
        // earlier texts; unknown types are skipped, and cards with no bean keep whatever they
        // showed before.
        for(PrisonerDataOutline.OutlineBean bean : dataOutline.getOutline()) {
            if(bean.getDataType() == PrisonerDataType.TYPE_SCORE) {
                mScoreDateTv.setText(bean.getReportName());
                temp = "";
                // A value counts as present only if it is non-null, not blank after trimming, and
                // not the literal text "null"; every optional field below uses the same test.
                if(bean.getCurrentMonthScore() != null && !bean.getCurrentMonthScore().trim().isEmpty()
                        && !bean.getCurrentMonthScore().trim().equals("null")) {
                    temp += "本月获得";
                    temp += bean.getCurrentMonthScore();
                    temp += "分";
                }

                if(bean.getTotalScore() != null && !bean.getTotalScore().trim().isEmpty()
                        && !bean.getTotalScore().trim().equals("null")){
                    // Joining rule used by several cards: the first present part carries the month
                    // prefix, later parts start with a full-width comma. Example: month score "5",
                    // total "30", no praises gives "本月获得5分，累计30分"; only total "30" gives
                    // "本月累计30分".
                    if(temp.isEmpty()) temp += "本月"; else temp += "，";
                    temp += "累计";
                    temp += bean.getTotalScore();
                    temp += "分";
                }

                if(bean.getPraises() != null && !bean.getPraises().trim().isEmpty()
                        && !bean.getPraises().trim().equals("null")){
                    if(temp.isEmpty()) temp += "本月"; else temp += "，";
                    temp += bean.getPraises();
                }

                mScoreSubTitleTv.setText(temp);

            } else if(bean.getDataType() == PrisonerDataType.TYPE_COMMUTATION) {
                mCommutationDateTv.setText(bean.getReportName());
                temp = "";
                if(bean.getReducePenalty() != null && !bean.getReducePenalty().trim().isEmpty()
                        && !bean.getReducePenalty().trim().equals("null")) {
                    // Commutation shows one phrase or an empty subtitle; the empty string clears
                    // any earlier text.
                    temp = "本月减刑情况" + bean.getReducePenalty();
                }

                mCommutationSubTitleTv.setText(temp);

            } else if(bean.getDataType() == PrisonerDataType.TYPE_WORK) {
                mWorkDateTv.setText(bean.getReportName());
                // The work card shows only its report name; its subtitle is always cleared.
                mWorkSubTitleTv.setText("");

            } else if(bean.getDataType() == PrisonerDataType.TYPE_TREATMENT) {
                mPrisonerTreatmentDateTv.setText(bean.getReportName());
                temp = "";
                if(bean.getTreatmentGrade() != null && !bean.getTreatmentGrade().trim().isEmpty()
                        && !bean.getTreatmentGrade().trim().equals("null")){
                    temp = "本月处遇等级为" + bean.getTreatmentGrade();
                }

                mPrisonerTreatmentSubTitleTv.setText(temp);

            } else if(bean.getDataType() == PrisonerDataType.TYPE_WALLET) {
                mWalletDateTv.setText(bean.getReportName());
                // Wallet always builds a full sentence, using 0 for a missing amount. Example:
                // spending missing and balance "12.5" gives "本月累计支出0元，当前余额12.5元".
                if(bean.getExpenditureSubtotal() != null && !bean.getExpenditureSubtotal().trim().isEmpty()
                           && !bean.getExpenditureSubtotal().trim().equals("null")) {
                    temp = "本月累计支出" + bean.getExpenditureSubtotal();
                } else {
                    temp = "本月累计支出0";
                }

                if(bean.getCurrentBalance() != null && !bean.getCurrentBalance().trim().isEmpty()
                           && !bean.getCurrentBalance().trim().equals("null")){
                    temp += "元，当前余额" + bean.getCurrentBalance();
                } else {
                    temp += "元，当前余额0";
                }

                // The closing currency unit is appended once for the balance, while the spending
                // amount's unit is added with the balance prefix above.
                temp += "元";
                mWalletSubTitleTv.setText(temp);

            } else if(bean.getDataType() == PrisonerDataType.TYPE_STUDY) {
                mStudyDateTv.setText(bean.getReportName());
                temp = "";
                // The study subtitle joins up to three scores with the same prefix-or-comma rule
                // as the score card; if none are present the subtitle is empty.
                if(bean.getSxjyScore() != null && !bean.getSxjyScore().trim().isEmpty()
                           && !bean.getSxjyScore().trim().equals("null")) {
                    temp += "本月思想分";
                    temp += bean.getSxjyScore();
                }

                if(bean.getWhjyScore() != null && !bean.getWhjyScore().trim().isEmpty()
                           && !bean.getWhjyScore().trim().equals("null")){
                    if(temp.isEmpty()) temp += "本月"; else temp += "，";
                    temp += "文化分";
                    temp += bean.getWhjyScore();
                }

                if(bean.getJsjyScore() != null && !bean.getJsjyScore().trim().isEmpty()
                           && !bean.getJsjyScore().trim().equals("null")){
                    if(temp.isEmpty()) temp += "本月"; else temp += "，";
                    temp += "技术分";
                    temp += bean.getJsjyScore();
                }

                mStudySubTitleTv.setText(temp);

            } else if(bean.getDataType() == PrisonerDataType.TYPE_FAMILY_MEETING) {
                mFamilyMeetingDateTv.setText(bean.getReportName());
                temp = "";
                if(bean.getMeetingDate() != null && !bean.getMeetingDate().trim().isEmpty()
                           && !bean.getMeetingDate().trim().equals("null")){
                    temp += "本月可会见日期";
                    temp += bean.getMeetingDate();
                }

                if(bean.getMeetingCountRemain() != null && !bean.getMeetingCountRemain().trim().isEmpty()
                           && !bean.getMeetingCountRemain().trim().equals("null")){
                    // Example: date "15" and remaining "2" give "本月可会见日期15，剩余会见2次"; remaining
                    // alone gives "本月剩余会见2次".
                    if(temp.isEmpty()) temp += "本月"; else temp += "，";
                    temp += "剩余会见";
                    temp += bean.getMeetingCountRemain();
                    temp += "次";
                }

                mFamilyMeetingSubTitleTv.setText(temp);
            }

        }

    }

    /**
     * Called by EventBus for every RefreshFragmentEvent posted while this instance is registered,
     * which is from its first onCreateView until onDestroy.
     */
    @Subscribe
    public void onRefreshEvent(RefreshFragmentEvent event) {
        Log.e("FoundFragment", "FoundFragment receive eventType " + event.getEventType());
        // Other event types are logged but ignored; only the found-fragment refresh type triggers
        // a reload.
        if (event.getEventType() == FragmentEventType.REFRESH_FOUND_FRAGMENT) {
            loadPrisonerDataOutline();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy rather than onDestroyView, since registration happens once per
        // instance and the cached view outlives individual view destructions.
        EventBus.getDefault().unregister(this);
    }
}
