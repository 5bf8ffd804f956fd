// Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public interface UMSocialService {
    void setShareContent(String text);

    void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener);
}
