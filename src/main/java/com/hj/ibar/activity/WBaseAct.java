/*
 * Base activity that the app's screens extend. onCreate sets up a shared HTTP helper with fixed
 * and device-derived post headers, an image downloader and a looping progress dialog. A subclass
 * then builds its screen with setViewWithT or setViewWithTLB, which create the title bar, content
 * area and optional bottom bar that the getters return. Every showDialog variant, both tip dialogs
 * and closeDialog share one dialog slot, mDialog, so a new dialog request is ignored while the
 * slot is held. Location lookups go through a Baidu LocationClient that init creates lazily and
 * stopLocation releases, and the lifecycle callbacks forward to the Testin and Umeng agents.
 */
package com.hj.ibar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hj.ibar.R;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbHttpUtil;
import com.hj.ibar.utils.image.AbImageDownloader;
import com.hj.ibar.view.WBottomBar;
import com.hj.ibar.view.WTitleBar;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

public class WBaseAct extends FragmentActivity {
    /**
     * Null until onCreate fills it from getLocalClassName. After that it is used as the log tag.
     */
    public String TAG = null;
    private WTitleBar mTitleBar;
    private WBottomBar mBottomBar;
    private RelativeLayout mMainLayout;
    private RelativeLayout mContent;
    private Dialog mDialog;
    /**
     * Public so that subclasses can send requests through the helper configured in onCreate.
     */
    public AbHttpUtil mAbHttpUtil = null;
    private Dialog mProgressDialog;
    private LocationClient mLocationClient = null;
    private ImageView iv_progress = null;
    /**
     * Public so that adapters such as BarAdp can reach this downloader through the activity and
     * configure it per row.
     */
    public AbImageDownloader mAbImageDownloader = null;
    /**
     * 获取顶部TitleBar
     */
    public WTitleBar getTitleBar() {
        // Each call removes every child of the bar, so the caller must add all its items again.
        // The result is null until one of the setViewWith methods has run.
        if (mTitleBar != null) {
            mTitleBar.removeAllViews();
            mTitleBar.setVisibility(View.VISIBLE);
        }
        return mTitleBar;
    }
    public void  hideTitleBar() {
        // Does nothing before a layout has been built.
        if (mMainLayout != null && mTitleBar != null) {
            mTitleBar.setVisibility(View.GONE);
        }
    }
    /**
     * 获取底部bottombar
     */
    public WBottomBar getBottomBar() {
        // Non-null only after setViewWithTLB, because setViewWithT creates no bottom bar.
        return mBottomBar;
    }

    /**
     * 获取中间内容view
     */
    public RelativeLayout getContent() {
        return mContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getLocalClassName();
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setDebug(true);
        // The fixed header values are stored first. The client version and IMEI entries are then
        // read from the package and telephony services.
        mAbHttpUtil.getClient().mPostHeader.put("model", "N7102");
        try {
            // If the package lookup fails, the clientversion header is simply not set, the stack
            // trace is printed and onCreate carries on.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String vn = info.versionName;
            mAbHttpUtil.getClient().mPostHeader.put("clientversion", vn);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mAbHttpUtil.getClient().mPostHeader.put("platform", "1");
        mAbHttpUtil.getClient().mPostHeader.put("channel", "appstore");
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission and can return null. Whatever it returns is
        // stored under imei as is.
        String imei = telephonyManager.getDeviceId();
        mAbHttpUtil.getClient().mPostHeader.put("imei", imei);

        mAbImageDownloader = new AbImageDownloader(this.getApplicationContext());
        mAbImageDownloader.setType(0);

        // Built once per activity and reused by showProgressBar and closeProgressBar. The 278 by
        // 278 size is in pixels. It ignores outside touches but keeps the Dialog default of being
        // cancelable.
        mProgressDialog = new Dialog(this, R.style.CustomDialog);
        iv_progress = new ImageView(this);
        // showProgressBar casts this drawable to AnimationDrawable, so the progress resource must
        // be an animation list.
        iv_progress.setImageResource(R.drawable.progress);
        LayoutParams lp = new LayoutParams(278, 278);
        mProgressDialog.setContentView(iv_progress, lp);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the progress dialog before starting location. The listener is registered only when the
     * client is created, so a later call with a different listener keeps the first one until
     * stopLocation clears the client.
     */
    public void init(BDLocationListener ls) {
        showProgressBar();
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
            mLocationClient.registerLocationListener(ls);
        }
        // The options are rebuilt on every call: high accuracy, bd09ll coordinates, no address and
        // no direction.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(false);
        option.setNeedDeviceDirect(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // If the client did not start, this branch only logs, and the progress dialog shown above
        // stays open.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            WLog.d(TAG, "locClient is null or not started");
        }
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            // Nulling the client lets the next init create a fresh one and register its listener.
            mLocationClient = null;
        }
    }

    /**
     * 含有titleBar的页面布局
     *
     * @param resId
     *            id
     */
    protected void setViewWithT(int resId) {
        // The content is inflated with mMainLayout as its parent for layout params but is not
        // attached. It is then added below the title bar by id 5001. The layout's root must be a
        // RelativeLayout or the cast fails. The title bar is 120 pixels high.
        mMainLayout = new RelativeLayout(this);
        mTitleBar = new WTitleBar(this);
        mTitleBar.setId(5001);
        mContent = (RelativeLayout)LayoutInflater.from(this).inflate(resId,
                                                                     mMainLayout,
                                                                     false);

        LayoutParams lp_TitleBar = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                    120);
        lp_TitleBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        LayoutParams lp_Content = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                   LayoutParams.MATCH_PARENT);
        lp_Content.addRule(RelativeLayout.BELOW, 5001);

        mMainLayout.addView(mTitleBar, lp_TitleBar);
        mMainLayout.addView(mContent, lp_Content);

        setContentView(mMainLayout);
    }

    /**
     * 含有titleBar，bottomBar的页面布局
     */
    protected void setViewWithTLB() {
        // The content is an empty RelativeLayout that the subclass fills through getContent. It
        // sits between the title bar (5001) and the bottom bar (5003). The ids are set before any
        // rule refers to them.
        mMainLayout = new RelativeLayout(this);

        mTitleBar = new WTitleBar(this);
        mTitleBar.setId(5001);
        LayoutParams lp_TitleBar = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                    120);
        lp_TitleBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainLayout.addView(mTitleBar, 0, lp_TitleBar);

        mContent = new RelativeLayout(this);
        mContent.setId(5002);
        mBottomBar = new WBottomBar(this);
        mBottomBar.setId(5003);
        LayoutParams lp_Content = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                   LayoutParams.MATCH_PARENT);
        lp_Content.addRule(RelativeLayout.BELOW, 5001);
        lp_Content.addRule(RelativeLayout.ABOVE, 5003);
        LayoutParams lp_BottomBar = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                     LayoutParams.WRAP_CONTENT);
        lp_BottomBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mMainLayout.addView(mContent, lp_Content);
        mMainLayout.addView(mBottomBar, lp_BottomBar);

        setContentView(mMainLayout);
    }

    /**
     * 设置主布局的背景
     *
     * @param resId
     *            id
     */
    public void
    setMainViewBackground(int resId) {
        // Does nothing before setViewWithT or setViewWithTLB has run.
        if (mMainLayout != null) {
            mMainLayout.setBackgroundResource(resId);
        }
    }

    public void
    showDialog(View view) {
        // Defaults: the dialog is not closed by an outside touch and is centred.
        showDialog(view, false);
    }

    public void
    showDialog(View view, boolean isTouchClosed) {
        showDialog(view, isTouchClosed, Gravity.CENTER);
    }

    public void
    showDialog(View view, int gravity) {
        showDialog(view, false, gravity);
    }

    public void
    showDialog(View view, final boolean isTouchClosed, int gravity) {
        // While the slot holds a dialog, the call returns without showing the new view.
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.CustomDialog);
            mDialog.setContentView(view);
            mDialog.setCanceledOnTouchOutside(isTouchClosed);
            mDialog.getWindow().setGravity(gravity);
            WindowManager.LayoutParams lp = mDialog.getWindow()
                                            .getAttributes();
            // Full screen width in pixels, taken fresh from the display metrics.
            lp.width = getPhoneWidth();
            mDialog.getWindow().setAttributes(lp);
            mDialog.show();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void
                onDismiss(DialogInterface dialog) {
                    // Frees the slot however the dialog was closed, unless a newer one holds it.
                    if (mDialog == dialog) {
                        mDialog = null;
                    }
                }
            });
        }
    }

    public void
    showDialogArMn(View view, final boolean isTouchClosed, int gravity) {
        // Same as showDialog except that the size is 60 pixels short of the screen in each
        // direction. For example, a 1080 by 1920 screen gives a 1020 by 1860 dialog.
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.CustomDialog);
            mDialog.setContentView(view);
            mDialog.setCanceledOnTouchOutside(isTouchClosed);
            mDialog.getWindow().setGravity(gravity);
            WindowManager.LayoutParams lp = mDialog.getWindow()
                                            .getAttributes();
            lp.width = getPhoneWidth() - 60;
            lp.height = getPhoneHeight() - 60;
            mDialog.getWindow().setAttributes(lp);
            mDialog.show();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void
                onDismiss(DialogInterface dialog) {
                    // When isTouchClosed is false, the slot is freed only through closeDialog,
                    // which nulls mDialog itself.
                    if (isTouchClosed) {
                        mDialog = null;
                    }
                }
            });
        }
    }
    
    public void
    showDialogWithCancel(View view, int gravity) {
        // The dialog closes on the back key or an outside touch. Its width is left at the style's
        // default.
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.CustomDialog);
            mDialog.setContentView(view);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.getWindow().setGravity(gravity);
            mDialog.show();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void
                onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            // Replaces any click listener already on the view, so a tap anywhere on it dismisses
            // the dialog.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void
                onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    public void
    closeDialog() {
        // The slot is nulled straight after dismiss. A dismiss listener that then runs finds it
        // already null, so the identity check in showDialog's listener fails harmlessly.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void
    showTipDialog(String tipData, String buttonData) {
        // The OK button closes the dialog through closeDialog. If another dialog holds the slot,
        // the tip is never shown.
        View rootView = getLayoutInflater().inflate(R.layout.view_tip_dialog,
                                                    null);
        TextView tv_title = (TextView)rootView.findViewById(R.id.tip_title);
        tv_title.setText(tipData);
        Button bt_ok = (Button)rootView.findViewById(R.id.tip_ok);
        bt_ok.setText(buttonData);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void
            onClick(View v) {
                closeDialog();
            }
        });
        showDialog(rootView, Gravity.CENTER);
    }

    public void
    showTipDialog(String tipData, int buttonData) {
        View rootView = getLayoutInflater().inflate(R.layout.view_tip_dialog,
                                                    null);
        TextView tv_title = (TextView)rootView.findViewById(R.id.tip_title);
        tv_title.setText(tipData);
        Button bt_ok = (Button)rootView.findViewById(R.id.tip_ok);
        // setText(int) resolves buttonData as a string resource id.
        bt_ok.setText(buttonData);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void
            onClick(View v) {
                closeDialog();
            }
        });
        showDialog(rootView, Gravity.CENTER);
    }

    public void
    showToast(String text) {
        // Prefixing "" turns a null text into the word "null" instead of failing.
        Toast.makeText(this, "" + text, Toast.LENGTH_SHORT).show();
    }

    public void
    showToast(int textId) {
        Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
    }

    public void
    showProgressBar() {
        // The animation restarts on every show, because the same ImageView is reused.
        AnimationDrawable ad = (AnimationDrawable)iv_progress.getDrawable();
        ad.start();
        mProgressDialog.show();
    }

    public void
    closeProgressBar() {
        if (null != mProgressDialog) {
            AnimationDrawable ad = (AnimationDrawable)iv_progress.getDrawable();
            ad.stop();
            // The animation is always stopped, but the dismiss is skipped while the activity is
            // finishing.
            if (!this.isFinishing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    public void
    showErrorDialog() {
        // Shown through the single-argument showDialog: centred, full width, and not closed by an
        // outside touch.
        View rootView = LayoutInflater.from(this).inflate(R.layout.view_http_error_dialog,
                                                          null);
        showDialog(rootView);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The calls are paired: Umeng gets onResume and onPause, and Testin gets onResume and
        // onStop.
        TestinAgent.onResume(this);
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        TestinAgent.onStop(this);
    }

    /**
     * Overwritten by each size query, so it only holds the last metrics read.
     */
    private DisplayMetrics dm;

    /**
     * Reads fresh metrics of the default display on every call, so the value follows rotation.
     */
    public int getPhoneWidth() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int getPhoneHeight() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
