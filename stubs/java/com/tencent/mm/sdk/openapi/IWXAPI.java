// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /** sends the request to WeChat; false when it could not be sent */
    boolean sendReq(BaseReq req);

    /** reads WeChat's answer from the intent and hands it to handler.onResp; false if the intent holds none */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
