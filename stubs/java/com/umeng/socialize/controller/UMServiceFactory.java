// Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * No share platform (WeChat, Weibo) can be reached here: every share is kept as the last one
 * asked for and answered as failed.
 */
public class UMServiceFactory {
    public static final int NO_PLATFORM = -1;
    public static SHARE_MEDIA lastPlatform;
    public static String lastContent;

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService() {
            private String content;

            @Override
            public void setShareContent(String text) {
                content = text;
            }

            @Override
            public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
                lastPlatform = platform;
                lastContent = content;
                listener.onStart();
                listener.onComplete(platform, NO_PLATFORM, new SocializeEntity(content));
            }
        };
    }
}
