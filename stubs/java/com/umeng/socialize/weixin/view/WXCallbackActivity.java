// Stand-in for the Umeng social SDK's WeChat callback (com.umeng.socialize.weixin.view), which can't be had here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * The activity WeChat opens after a share or sign-in: a plain Activity here.
 */
public class WXCallbackActivity extends Activity {
}
