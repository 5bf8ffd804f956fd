// Stand-in for the Alipay payment SDK (com.alipay.android.app.sdk), which can't be had here.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * pay blocks like the SDK's (call it off the main thread) and answers in the SDK's form
 * "resultStatus={..};memo={..};result={..}". It answers unpaid (6001, the user cancelled)
 * unless a test has called setResultStatus("9000"), which makes it answer paid, with the
 * order info echoed in result.
 */
public class AliPay {

    private static volatile String sResultStatus = "6001";

    public AliPay(Activity activity, Handler handler) {
    }

    /** For tests only: the resultStatus that pay answers from now on ("9000" paid, "6001" cancelled). */
    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public String pay(String orderInfo) {
        String status = sResultStatus;
        if ("9000".equals(status)) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户中途取消" : "")
                + "};result={}";
    }
}
