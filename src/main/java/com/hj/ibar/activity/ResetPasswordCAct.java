/*
 * Lets a user set a new password for the phone number passed in the launching intent. Each of the
 * two password fields has a text watcher, and the completion button is enabled only while both
 * fields hold at least six characters. Tapping the button checks that the two entries match,
 * hashes the password and posts it with the phone number to the change-password endpoint. A 200
 * reply returns RESULT_OK to the caller and closes the screen; other replies become a toast, a tip
 * dialog or a log line depending on their type.
 */
package com.hj.ibar.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.utils.MD5;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;

public class ResetPasswordCAct extends WBaseAct implements View.OnClickListener {

    private EditText et_password, et_confirm_password;
    private TextView bt_complete_regist;

    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getStringExtra gives null when the caller put no "phone" extra, and the value goes into
        // the request params as it is.
        mPhone = getIntent().getStringExtra("phone");
        setViewWithT(R.layout.act_reset_password_c);
        setMainViewBackground(R.color.bg_regist_color);
        
        getTitleBar().setLeftButton(R.drawable.bt_back_blue, this);

        et_password = (EditText) findViewById(R.id.regist_password);
        et_confirm_password = (EditText) findViewById(R.id.regist_confirm_password);
        // The watcher reads bt_complete_regist only when text changes, which happens after
        // onCreate has assigned it below. s.length() > 5 means six or more characters: "abcde"
        // keeps the button disabled, while "abcdef" enables it only if the other field also has
        // six.
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && s.length() > 5
                        && et_confirm_password.getText().toString().length() > 5) {
                    bt_complete_regist.setEnabled(true);
                } else {
                    bt_complete_regist.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Mirror of the first watcher, so editing either field re-checks both lengths.
        et_confirm_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && s.length() > 5
                        && et_password.getText().toString().length() > 5) {
                    bt_complete_regist.setEnabled(true);
                } else {
                    bt_complete_regist.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        bt_complete_regist = (TextView) findViewById(R.id.regist_complete_regist_button);
        bt_complete_regist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Title-bar back finishes without calling setResult, so the caller gets the default
            // cancelled result.
            case WTitleBar.LEFT_BUTTON_ID:
                finish();
                overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
                break;
            case R.id.regist_complete_regist_button:
                doRegist();
                break;
        }
    }

    private void doRegist() {
        String url;
        // Only equality is checked here; the six-character rule is kept by the button staying
        // disabled until both fields are long enough.
        if (!et_password.getText().toString().equals(et_confirm_password.getText().toString())) {
            showToast("两次输入的密码不一致");
            return;
        }

        url = "https://client.service.example/user/changePwd";
        AbRequestParams params = new AbRequestParams();
        params.put("phone", mPhone);
        MD5 md5 = new MD5();
        // The typed text goes through getMD5ofStr twice, the second call hashing the first call's
        // output, so the plain password is never placed in the params.
        params.put("password", md5.getMD5ofStr(md5.getMD5ofStr(et_password.getText().toString())));
        // params hold the password hash, so only the url is logged
        WLog.d(TAG, "req:" + url);
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                showProgressBar();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(TAG, "res:" + content);
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                // Reply handling: code "200" is success; otherwise type "1" shows the server
                // message as a toast, "-1" shows it in a tip dialog, and any other type is only
                // logged.
                if (base.getCode().equals("200")) {
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
                    setResult(RESULT_OK);
                    finish();
                } else if (base.getType().equals("1")) {
                    showToast(base.getMessage());
                } else if (base.getType().equals("-1")) {
                    showTipDialog(base.getMessage(), R.string.bt_tip);
                } else {
                    WLog.d(TAG, "msg:" + base.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, pairing with showProgressBar in onStart.
                closeProgressBar();
            }
        });
    }
}
