// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    static volatile int sPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiImpl(context);
    }

    /**
     * For tests only: the errCode that every later payment answers with
     * (BaseResp.ErrCode.ERR_OK paid; ERR_USER_CANCEL, the default, unpaid).
     */
    public static void setPayErrCode(int errCode) {
        sPayErrCode = errCode;
    }
}
