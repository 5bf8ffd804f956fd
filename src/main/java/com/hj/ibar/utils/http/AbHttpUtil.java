package com.hj.ibar.utils.http;

import android.content.Context;

/**
 * 全进程共用一个的 HTTP 工具：请求头（getClient().mPostHeader）设一次，之后每个请求都带上
 */
public class AbHttpUtil {

    private static AbHttpUtil mAbHttpUtil = null;

    private final AbHttpClient mClient = new AbHttpClient();

    private AbHttpUtil() {
    }

    public static synchronized AbHttpUtil getInstance(Context context) {
        if (mAbHttpUtil == null) {
            mAbHttpUtil = new AbHttpUtil();
        }
        return mAbHttpUtil;
    }

    /** 为 true 时每个请求的地址和结果写入日志 */
    public void setDebug(boolean debug) {
        mClient.setDebug(debug);
    }

    public AbHttpClient getClient() {
        return mClient;
    }

    /**
     * 在后台线程发 POST，回调在主线程：onStart，然后 onSuccess(200) 或 onFailure，最后 onFinish
     */
    public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
        mClient.post(url, params, listener);
    }
}
