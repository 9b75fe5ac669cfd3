/*
 * Registers an account for a mobile number after the number is confirmed with an SMS code, then
 * logs in. Edits to the two password fields and the code field enable the register button only
 * when all three are non-empty. The get-code button starts a 30-second countdown and asks SMSSDK
 * to send a code. The register button submits the code, and SMSSDK's callback posts a result to
 * mHandler; on success, userRegister checks the passwords, posts the registration and logs in if
 * the server accepts it. The SMS handler is registered in onCreateView and, with the countdown
 * timer, released in onDestroyView.
 */
package com.selnotor.register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.MyHttpClient;
import com.selnotor.utils.MyHttpUtil;
import com.selnotor.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class SetPasswordFragment extends Fragment implements View.OnClickListener, TextWatcher {
    /**
     * Number shown in tvMobile and used for both the SMS calls and registration; it may be set
     * before the view exists.
     */
    private String mobile = "";
    private View viewPage;
    private EditText passwordTxt;
    private EditText surePaswwordTxt;
    private EditText verificationCodeTxt;
    private TextView tvMobile;
    private Button getVerificationBtn;
    private Button registerBtn;

    /**
     * Timer and task of the running countdown; both are null when no countdown runs, and initTimer
     * replaces them for each code request.
     */
    private Timer t;

    private TimerTask tt;

    /**
     * Milliseconds left in the countdown, lowered by 1000 on every tick.
     */
    private long time;

    /**
     * Countdown length in milliseconds, i.e. 30 seconds.
     */
    private long length = 30000;

    private String textafter = "秒后重新获取";

    private String textbefore = "获取验证码";

    /**
     * SMS result callback; it is created in bindSmsListener and must be unregistered in
     * onDestroyView.
     */
    private EventHandler eh = null;

    /**
     * Message codes that the SMS callback posts to mHandler.
     */
    private final int ERROR_PHONE = 1001;

    private final int ERROR_CODE = 1002;

    private final int SUCCESS = 1003;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPage = inflater.inflate(R.layout.fragment_set_password, null);
        tvMobile = (TextView) viewPage.findViewById(R.id.tv_mobile);
        // Shows a number passed to setMobile before the view was created.
        tvMobile.setText(mobile);
        bindView();
        // Must follow bindView, which looks up the buttons these listeners attach to.
        bindListener();
        bindSmsListener();
        return viewPage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Any edit in any of the three fields re-checks whether the register button may be enabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        checkComplete();
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Updates the label only once the view exists; before that, onCreateView copies the value in.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
        if (tvMobile != null) {
            tvMobile.setText(mobile);
        }
    }

    private void bindView() {
        passwordTxt = (EditText) viewPage.findViewById(R.id.password_txt);
        surePaswwordTxt = (EditText) viewPage.findViewById(R.id.sure_password_txt);
        verificationCodeTxt = (EditText) viewPage.findViewById(R.id.verification_code);
        passwordTxt.addTextChangedListener(this);
        surePaswwordTxt.addTextChangedListener(this);
        verificationCodeTxt.addTextChangedListener(this);
        getVerificationBtn = (Button) viewPage.findViewById(R.id.get_verification_btn);
        registerBtn = (Button) viewPage.findViewById(R.id.register_btn);
    }

    private void bindListener() {
        registerBtn.setOnClickListener(this);
        getVerificationBtn.setOnClickListener(this);
    }

    /**
     * Only checks that the fields are non-empty; whether the passwords match is checked later, in
     * userRegister.
     */
    private void checkComplete() {
        String password = passwordTxt.getText().toString();
        String surePassword = surePaswwordTxt.getText().toString();
        String code = verificationCodeTxt.getText().toString();
        if (CheckUtil.isEmpty(password) || CheckUtil.isEmpty(surePassword) || CheckUtil.isEmpty(code)) {
            registerBtn.setEnabled(false);
        } else {
            registerBtn.setEnabled(true);
        }
    }

    /**
     * Runs only after SMSSDK reports the code as verified. Checks run in order (empty, mismatch,
     * CheckUtil.checkPassword), and the first failure shows a toast and sends nothing. The
     * username comes from tvMobile's text.
     */
    private void userRegister() {
        final String username = tvMobile.getText().toString();
        final String password = passwordTxt.getText().toString();
        String surePassword = surePaswwordTxt.getText().toString();
        if (CheckUtil.isEmpty(password)) {
            toast("密码不能为空");
        } else if (!password.equals(surePassword)) {
            toast("两次密码输入不一致");
        } else if (!CheckUtil.checkPassword(password)) {
            toast(getString(R.string.password_warn));
        } else {
            RequestParams params = new RequestParams();
            params.put("mobile", username);
            params.put("password", password);
            MyHttpClient.post("userRegister", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Logs in only if CheckUtil.checkResponse accepts the reply; otherwise nothing
                    // more happens here.
                    if (CheckUtil.checkResponse(response, viewPage.getContext())) {
                        login(username, password);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Both failure overloads, one with a JSON error body and one with a string
                    // body, show the same network error.
                    ToastUtil.showErrorNet(viewPage.getContext());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.showErrorNet(viewPage.getContext());
                }
            });
        }
    }

    private void bindSmsListener() {
        eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Results are passed to mHandler as messages, so toasts and userRegister run on
                // that handler's thread rather than the callback's.
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 提交验证码
                    if (result != SMSSDK.RESULT_COMPLETE) {
                        mHandler.sendEmptyMessage(ERROR_CODE);
                    } else {// 验证成功
                        mHandler.sendEmptyMessage(SUCCESS);
                    }
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && result != SMSSDK.RESULT_COMPLETE) {
                    mHandler.sendEmptyMessage(ERROR_PHONE);
                }
            }
        };
        SMSSDK.registerEventHandler(eh);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops SMS results from reaching this fragment and stops countdown ticks from updating
        // the button once the view is gone.
        SMSSDK.unregisterEventHandler(eh);
        clearTimer();
    }

    @Override
    public void onClick(View v) {
        // Taps that CheckUtil.isFastClick flags are ignored.
        if (!CheckUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.get_verification_btn:
                    getVerficationCode();
                    break;
                case R.id.register_btn:
                    // Does not register directly: it verifies the code under country code 86, and
                    // registration follows once SUCCESS reaches mHandler.
                    SMSSDK.submitVerificationCode("86", tvMobile.getText().toString(),
                            verificationCodeTxt.getText().toString());
                    break;
            }
        }
    }

    /**
     * The button stays disabled for the whole countdown, so no second timer starts while one runs.
     * A delay of 0 makes the first tick fire at once.
     */
    private void getVerficationCode(){
        initTimer();
        getVerificationBtn.setText(time / 1000 + textafter);
        getVerificationBtn.setEnabled(false);
        t.schedule(tt, 0, 1000);
        SMSSDK.getVerificationCode("86", tvMobile.getText().toString());
    }

    private void initTimer() {
        time = length;
        // A new Timer is needed each time because a cancelled java.util.Timer cannot schedule
        // again.
        t = new Timer();
        tt = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and only posts a message, so button updates happen in
                // countdownHandler.
                countdownHandler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Can be called when nothing is running; it leaves both fields null.
     */
    private void clearTimer() {
        if (tt != null) {
            tt.cancel();
            tt = null;
        }
        if (t != null) {
            t.cancel();
        }
        t = null;
    }

    Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Trace: tick n shows 30−(n−1) and then sets time to 30000−n·1000. On tick 31 (about
            // 30 s) time becomes −1000, so the button is re-enabled and relabelled.
            getVerificationBtn.setText(time / 1000 + textafter);
            time -= 1000;
            if (time < 0){
                getVerificationBtn.setEnabled(true);
                getVerificationBtn.setText(textbefore);
                clearTimer();
            }
        }
    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR_PHONE:
                    toast("手机号输入有误");
                    break;
                case ERROR_CODE:
                    toast("验证码输入有误");
                    break;
                case SUCCESS:
                    // Registration starts only here, after the code is verified.
                    userRegister();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private void login(final String username, final String password) {
        MyHttpUtil.userLogin(username, password, viewPage.getContext(), getActivity(), "RegisterActivity");
    }

    private void toast(String info) {
        // Uses the view's context, so it needs viewPage to be inflated.
        Toast.makeText(viewPage.getContext(), info, Toast.LENGTH_LONG).show();
    }
}
