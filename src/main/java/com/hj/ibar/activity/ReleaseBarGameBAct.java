/*
 * Lets the user fill in a title, description, optional picture, theme and privacy switch, then
 * posts them with extras from the launching intent to a server endpoint. The two text watchers
 * test each insertion of two or more characters against one shared pattern and put back the
 * earlier text when it fails. Picture choice runs from the chooser dialog to the album or camera,
 * then through CropImageAct, and ends in onActivityResult, which sets cutImagePath and isImage for
 * the upload to read. On a successful post ReleaseSuccessAct is opened for a result, and an OK
 * from it closes this screen with OK too. mCurrentPhotoFile is kept across recreation because the
 * camera result reads it.
 */
package com.hj.ibar.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbFileUtil;
import com.hj.ibar.utils.AbStrUtil;
import com.hj.ibar.utils.GetUriPath;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles clicks for the submit button, both title-bar buttons and the picture view through one
 * switch in onClick.
 */
public class ReleaseBarGameBAct extends WBaseAct implements View.OnClickListener {
    private ImageView bt_img;
    private TextView bt_release;
    private EditText et_name;
    private TextView tv_theme_select;
    /**
     * cursorPos, textBeforeChange and resetText are shared by both text watchers. A change in one field
     * overwrites the values the other stored.
     */
    private int cursorPos;
    private String textBeforeChange;
    private boolean resetText;
    private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]){2,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
    /**
     * Compiled once per instance and reused by both watchers and every check.
     */
    private Pattern pattern = Pattern.compile(reg);
    private EditText et_description;
    /**
     * Inflated again on each picture click and handed to showDialog as the chooser content.
     */
    private View mAvatarView = null;
    /**
     * Stays null until a picture click finds a non-empty image folder, and new camera files are
     * created inside it.
     */
    private File PHOTO_DIR = null;
    /**
     * Set only from a crop result, and read as the upload file when isImage is true.
     */
    private String cutImagePath = null;
    private String mFileName;
    private File mCurrentPhotoFile;
    /**
     * Turns true only after a crop returns a non-null path; nothing here resets it.
     */
    private boolean isImage = false;
    /**
     * 1 means public and 2 means private; sent as "type" and passed on to ReleaseSuccessAct.
     */
    private int type = 1;

    /**
     * The launching intent, kept so the submit can read bar, time, payment and people extras
     * later.
     */
    private Intent info;
    private String myFriendsDetailAct;
    private CheckBox simi_switch;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the camera target path after a recreation, so a CAMERA_WITH_DATA result can
        // still find the photo.
        if (savedInstanceState != null && savedInstanceState.getString("mCurrentPhotoFile") != null)
            mCurrentPhotoFile = new File(savedInstanceState.getString("mCurrentPhotoFile"));
        info = getIntent();
        myFriendsDetailAct = info.getStringExtra("MyFriendsDetailAct");

        setViewWithT(R.layout.act_release_bar_game_b);

        setMainViewBackground(R.color.bg_regist_color);
        WTitleBar titleBar = getTitleBar();
        titleBar.setBackgroundResource(R.drawable.img_title_bg);
        // A null extra gives the release title, and "MyFriendsDetailAct" gives the invite title
        // and button text. Any other non-null value sets neither a title nor a right button.
        if (myFriendsDetailAct!=null)
    	{
    		if (myFriendsDetailAct.equals("MyFriendsDetailAct")) {
    			titleBar.setTitleText(R.string.release_bar_invite_title, 20,
                        Color.WHITE);
                titleBar.setRightButtonWithText(R.string.bt_release_bar_release_button1, this);
    		}
    	}
    	else {
    		titleBar.setTitleText(R.string.release_bar_title, 20,
                    Color.WHITE);
            titleBar.setRightButtonWithText(R.string.bt_release_bar_release_button, this);
    	}
    	
        titleBar.setLeftButton(R.drawable.bt_back, this);
        // Both this button and the title-bar right button lead to the same submit in onClick.
        bt_release = (TextView) findViewById(R.id.release_button);
        if (myFriendsDetailAct!=null)
    	{
    		if (myFriendsDetailAct.equals("MyFriendsDetailAct")) {
    			bt_release.setText(R.string.bt_release_bar_release_button_2);
    		}
    	}
        bt_release.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.release_bar_name);
        et_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Single-character edits are never checked, because count is 1. The inserted span
                // starts at start. For example, with 2 characters pasted at 3, s[3..5) is tested.
                if (!resetText) {
                    if (count >= 2) {// 表情符号的字符长度最小为2
                        // The span is exactly the inserted text, so text that was already there is
                        // never tested again.
                        CharSequence input = s.subSequence(start, start + count);
                        Matcher matcher = pattern.matcher(input.toString());
                        if (!matcher.matches()) {
                            // The flag is set before setText so the callbacks triggered by the
                            // restore skip the check and keep textBeforeChange and cursorPos. The nested
                            // onTextChanged then clears the flag.
                            resetText = true;
                            et_name.setText(textBeforeChange);
                            et_name.invalidate();

                        }
                    }
                } else {
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!resetText) {
                    // This must run before every unflagged change so onTextChanged knows what to
                    // restore.
                    cursorPos = et_name.getSelectionEnd();
                    textBeforeChange = s.toString();// 这里用s.toString()而不直接用s是因为如果用s，
                    // 那么，textBeforeChange和s在内存中指向的是同一个地址，s改变了，textBeforeChange也就改变了，那么表情过滤就失败了
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_description = (EditText) findViewById(R.id.release_bar_description);
        // Same filter as the name field, but it also shows a toast after restoring, and it shares
        // the state fields with it.
        et_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (!resetText) {
                    if (count >= 2) {// 表情符号的字符长度最小为2
                        CharSequence input = s.subSequence(start, start + count);
                        Matcher matcher = pattern.matcher(input.toString());
                        if (!matcher.matches()) {
                            resetText = true;
                            et_description.setText(textBeforeChange);
                             et_description.invalidate();
                             Toast.makeText(ReleaseBarGameBAct.this, "不支持表情输入", Toast.LENGTH_SHORT).show();

                        }
                    }
                } else {
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!resetText) {
                    // These writes replace whatever the name watcher stored last.
                    cursorPos = et_description.getSelectionEnd();
                    textBeforeChange = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

       
        bt_img = (ImageView) findViewById(R.id.release_bar_img);
        bt_img.setOnClickListener(this);
        tv_theme_select = (TextView) findViewById(R.id.releasebargame_themeselcet_tv);
        tv_theme_select.setOnClickListener(new View.OnClickListener() {
            private ListView themeclose_lv;

            @Override
            public void onClick(View v) {
                showToast("选择主题");
                // A new dialog and adapter are built on every click, so nothing carries over from
                // an earlier choice.
                final Dialog dialog = new Dialog(ReleaseBarGameBAct.this, R.style.Dialog_Fullscreen);
                dialog.setContentView(R.layout.releasebargame_theme_bg);
                themeclose_lv = (ListView) dialog.findViewById(R.id.themeclose_lv);
                // List positions 0 to 5 match these labels in order, which is what the position
                // switch below relies on.
                String[] adapterData = new String[]{"大妞局", "绅士局", "淑女局", "不醉不归 ", "小酌一杯",
                        "自定义主题"};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReleaseBarGameBAct.this,
                        R.layout.releasebargame_theme_listview_item,
                        adapterData);
                themeclose_lv.setAdapter(adapter);
                dialog.show();
                TextView themeclose_tv = (TextView) dialog.findViewById(R.id.themeclose_tv);
                themeclose_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                themeclose_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Position 5 empties the field for the user's own theme; setText("")
                        // inserts zero characters, so the watcher does not check it. Position 3
                        // gets the flag, as its label ends with a space. Other labels go through
                        // the full watcher check, with count equal to the label length.
                        switch (position) {
                        case 5:
                            et_name.setText("");
                            dialog.dismiss();
                            break;
                        case 3:
                            TextView theme_listview_tv_1 = (TextView) view
                                    .findViewById(R.id.theme_listview_tv);
                            CharSequence text_1 = theme_listview_tv_1.getText();
                            // The flag is set before setText so the watcher skips the check, which
                            // the trailing space would fail.
                            resetText = true;
                            et_name.setText(text_1.toString());
                            dialog.dismiss();
                            break;
                        default:
                            TextView theme_listview_tv = (TextView) view
                                    .findViewById(R.id.theme_listview_tv);
                            CharSequence text = theme_listview_tv.getText();
                            et_name.setText(text.toString());
                            dialog.dismiss();
                            break;
                        }
                    }
                });

            }
        });
        simi_switch = (CheckBox) findViewById(R.id.simi_switch);
        // Only changes the type sent at submit; the toast tells the user which mode is on.
        simi_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showToast("现在没有暗号的人，看不到酒局啦");
                    type = 2;
                } else {
                    showToast("不私密");
                    type = 1;
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved; onCreate turns it back into a File.
        if (mCurrentPhotoFile != null)
            outState.putString("mCurrentPhotoFile", mCurrentPhotoFile.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so an earlier crop stays in place.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
            case LData.PHOTO_PICKED_WITH_DATA:
                uri = data.getData();
                // The content URI is turned into a file path, because CropImageAct receives a path
                // and not a URI.
                String currentFilePath = GetUriPath.getPath(this, uri);
                WLog.d(TAG, "将要进行裁剪的图片的路径是 = " + currentFilePath);
                if (!AbStrUtil.isEmpty(currentFilePath)) {
                    Intent albumCropIntent = new Intent(this, CropImageAct.class);
                    albumCropIntent.putExtra("PATH", currentFilePath);
                    // The orientation value from GetUriPath is passed along with the path for the
                    // crop screen to use.
                    albumCropIntent.putExtra("orientation", GetUriPath.orientation);
                    startActivityForResult(albumCropIntent, LData.CAMERA_CROP_DATA);
                } else {
                    showToast("未在存储卡中找到这个文件");
                }
                break;
            case LData.CAMERA_WITH_DATA:
                // The camera wrote to mCurrentPhotoFile through EXTRA_OUTPUT, so the returned
                // intent is not read here.
                WLog.d(TAG, "将要进行裁剪的图片的路径是 = " + mCurrentPhotoFile.getPath());
                String cameraFilePath = mCurrentPhotoFile.getPath();
                Intent cameraCropIntent = new Intent(this, CropImageAct.class);
                cameraCropIntent.putExtra("PATH", cameraFilePath);
                startActivityForResult(cameraCropIntent, LData.CAMERA_CROP_DATA);
                break;
            case LData.CAMERA_CROP_DATA:
                // The crop screen returns its output path under the same "PATH" key it was given.
                cutImagePath = data.getStringExtra("PATH");
                WLog.d(TAG, "裁剪后得到的图片的路径是 = " + cutImagePath);
                if (cutImagePath != null) {
                    Drawable background = BitmapDrawable.createFromPath(cutImagePath);
                    // The picture becomes the background and the foreground is cleared to
                    // transparent, so it is not covered.
                    bt_img.setBackground(background);
                    bt_img.setImageResource(android.R.color.transparent);
                    isImage = true;
                }
                break;
            case LData.ACT_TO_ReleaseSuccessAct:
                // Passes the success on to this screen's caller before closing.
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.release_button:
            // Only the title is required; an empty description is sent as an empty string.
            if (!TextUtils.isEmpty(et_name.getText())) {
                releaseBarGame_V5();

            } else {
                showToast("亲，请输入酒局主题");
            }
            break;
        case WTitleBar.LEFT_BUTTON_ID:
            finish();
            // Exit animation: this screen slides out to the right.
            overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
            break;
        case WTitleBar.RIGHT_BUTTON_ID:
            if (!TextUtils.isEmpty(et_name.getText())) {
                releaseBarGame_V5();
            } else {
                showToast("亲，请输入酒局主题");
            }
            break;
        case R.id.release_bar_img:
            // 获取自定义Layout
            mAvatarView = getLayoutInflater().inflate(R.layout.view_choose_avatar, null);
            // 图片文件夹
            String photo_dir = AbFileUtil.getImageDownFullDir();
            // When no folder is found, the chooser still opens and PHOTO_DIR keeps its earlier
            // value.
            if (AbStrUtil.isEmpty(photo_dir)) {
                showToast("存储卡不存在");
            } else {
                final String photo_folder_path = photo_dir;
                PHOTO_DIR = new File(photo_folder_path);
            }
            Button albumButton = (Button) mAvatarView.findViewById(R.id.choose_album);
            Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
            Button cancelButton = (Button) mAvatarView.findViewById(R.id.choose_cancel);
            // 从相册中取图片选择按钮
            albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser is closed before the picker starts, so it is not showing when
                    // the user comes back.
                    closeDialog();
                    try {
                        // 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
                        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT,
                                null);
                        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                        getAlbum.setType("image/*");
                        // The chosen image comes back as PHOTO_PICKED_WITH_DATA and goes on to
                        // cropping.
                        startActivityForResult(getAlbum, LData.PHOTO_PICKED_WITH_DATA);
                    } catch (ActivityNotFoundException e) {
                        showToast("没有找到照片");
                    }
                }
            });
            // 调用照相机按钮
            camButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                    String status = Environment.getExternalStorageState();
                    // Checked first because the camera writes its full image to external storage.
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            // A millisecond timestamp name keeps each shot in its own file.
                            mFileName = System.currentTimeMillis() + ".jpg";
                            mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
                            Intent getImageByCamera = new Intent(
                                    "android.media.action.IMAGE_CAPTURE", null);
                            // The camera saves straight to this file, and its path is what
                            // onSaveInstanceState keeps.
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(mCurrentPhotoFile));
                            startActivityForResult(getImageByCamera, LData.CAMERA_WITH_DATA);
                        } catch (Exception e) {
                            showToast("未找到系统相机程序");
                        }
                    } else {
                        showToast("没有可用的存储卡");
                    }
                }
            });

            // 取消按钮
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 销毁弹出框
                    closeDialog();
                }
            });
            // Shows the inflated chooser anchored to the bottom of the screen.
            showDialog(mAvatarView, Gravity.BOTTOM);
            break;
        }
    }

    /**
     * Builds the form from intent extras and form fields, posts it, and sends the user on to
     * ReleaseSuccessAct when the server answers code "200".
     */
    private void releaseBarGame_V5() {
        String url = "http://client.example/game/addV_1_5_0";
        AbRequestParams params = new AbRequestParams();
        params.put("client_id", LData.CLIENT_ID);
        params.put("bar_id", info.getStringExtra("post_bar_id"));
        params.put("begin_time", info.getStringExtra("post_time"));
        // Missing extras fall back to 2 for pay_way and 0 for people, and are sent as strings
        // through + "".
        params.put("pay_way", info.getIntExtra("post_pay_type", 2) + "");
        params.put("people", info.getIntExtra("post_people", 0) + "");
        String name = et_name.getText().toString();
        params.put("title", name);
        String description = et_description.getText().toString();
        params.put("description", description);
        // With a cropped picture, is_image is "1" and the file goes as a multipart part named
        // "filename"; without one, it is "2" and no file is sent.
        if (isImage) {
            params.put("is_image", "1");
            params.put("filename", new File(cutImagePath), "multipart/form-data");
        } else {
            params.put("is_image", "2");
        }
        // Any type other than 1 is sent as "2".
        if (type == 1) {
            params.put("type", "1");
        } else {
            params.put("type", "2");
        }
        WLog.d(TAG, "req:" + params.toString());
        // onStart shows the progress bar and onFinish hides it, around both success and failure.
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(TAG, "res:" + content);
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                // The content field is itself a JSON string, parsed again for game_id and sign.
                if (base.getCode().equals("200")) {
                    int game_id = JSON.parseObject(base.getContent()).getIntValue("game_id");
                    int sign = JSON.parseObject(base.getContent()).getIntValue("sign");
                    WLog.d("share game id: ", "" + game_id);
                    // 转到酒局
                    Intent intent = new Intent(ReleaseBarGameBAct.this, ReleaseSuccessAct.class);
                    intent.putExtra("game_id", game_id);
                    intent.putExtra("sign", sign);
                    intent.putExtra("type", type);
                    intent.putExtra("ReleaseBarGameBAct", 1);
                    intent.putExtra("MyFriendsDetailAct", myFriendsDetailAct);
                    // Started for a result, so ReleaseSuccessAct returning OK ends this screen in
                    // onActivityResult.
                    startActivityForResult(intent, LData.ACT_TO_ReleaseSuccessAct);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
                } else {
                    // Type "1" shows the message as a toast, "-1" as a tip dialog, and any other
                    // type is only logged.
                    if (base.getType().equals("1")) {
                        showToast(base.getMessage());
                    } else if (base.getType().equals("-1")) {
                        showTipDialog(base.getMessage(), R.string.bt_tip);
                    } else {
                        WLog.d(TAG, "msg:" + base.getMessage());
                    }
                }
            }

            @Override
            public void onStart() {
                showProgressBar();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // A network or HTTP failure only logs, so the user sees the progress bar close and
                // nothing else.
                WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
            }

            @Override
            public void onFinish() {
                closeProgressBar();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down the keyboard is hidden when the touch falls outside the focused
        // EditText, and then the touch is dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && v != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go first to the window and then to onTouchEvent, the same order the base
        // Activity uses.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns false only for a focused EditText whose window-space bounds hold the touch; a null
     * or non-EditText view gives true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            // Example: an EditText at (20,100) that is 200 by 50 spans x 20–220 and y 100–150, so
            // a touch at (150,120) is inside and one at (150,160) is outside.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            if (left < event.getX() && event.getX() < right && top < event.getY()
                    && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc only asks for a collection; the VM may ignore it.
        System.gc();
    }
}
