/*
 * Shows and edits the user's profile: name, sex, birthday, description and avatar. The profile is
 * fetched by a POST carrying the client id, and only a success reply looks up, fills and wires the
 * views, so et_name staying null means no load has succeeded yet. An avatar change runs from
 * onClick through the album picker or the camera, then CropImageAct, and onActivityResult leaves a
 * cropped file path and sets isImage. Saving posts the edited fields, plus that file when isImage
 * is set, and on success fetches the profile again to refresh the screen.
 */
package com.hj.ibar.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.UserBean;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.UserInfo;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbFileUtil;
import com.hj.ibar.utils.AbStrUtil;
import com.hj.ibar.utils.GetUriPath;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.RoundImageView;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.wheel.ScreenInfo;
import com.hj.ibar.view.wheel.WheelMain;

import java.io.File;
import java.util.Calendar;

public class UserInfoAct extends WBaseAct implements OnClickListener {

	private View mAvatarView = null;

	/**
	 * Directory for camera shots; it is set only when the avatar button finds a non-empty image
	 * directory path and otherwise keeps its earlier value or null.
	 */
	private File PHOTO_DIR = null;
	/**
	 * Path of the cropped image returned by CropImageAct; modifyUserInfo uploads it while isImage
	 * is true.
	 */
	private String cutImagePath = null;

	/**
	 * Set when a cropped image has been shown and not yet sent; while true, onResume skips the
	 * profile fetch.
	 */
	private boolean isImage = false;
	private RoundImageView iv_icon;
	private ImageView bt_camera;
	private View bt_sex;
	private TextView tv_sex_text;
	private RadioGroup sex_choose;
	private View bt_brith;
	private TextView tv_brith_text;
	private EditText et_d_text;
	private ImageView tip_sex_go;

	/**
	 * The post_ fields start from the server values and collect edits; post_sex is 0 when the
	 * checked radio text is "男" and 1 otherwise, and post_brith keeps the raw date string sent
	 * back as birth.
	 */
	private String post_name;
	private String post_brith;
	private int post_sex;
	private String post_descrip;

	private EditText et_name;
	private String post_icon_url;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithT(R.layout.act_user_info);
		setMainViewBackground(R.color.bg_regist_color);
		WTitleBar titleBar = this.getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setRightButtonWithText(R.string.bt_save, this);
		titleBar.setTitleText("个人资料", 20, Color.WHITE);
		// Restores the pending camera file, so the CAMERA_WITH_DATA result can still find the shot
		// if the activity was rebuilt while the camera app was open.
		if (savedInstanceState != null && savedInstanceState.getString("photo") != null)
			mCurrentPhotoFile = new File(savedInstanceState.getString("photo"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null)
			outState.putString("photo", mCurrentPhotoFile.getPath());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads the profile only until one load has succeeded and set et_name; a failed load is
		// retried on the next resume, and returning from the crop screen with isImage set does not
		// refetch.
		if (!isImage) {
			if (et_name == null)
				getUserInfo();
		}
	}

	/**
	 * 拍照得到的图片文件
	 */
	private File mCurrentPhotoFile;
	private String mFileName;

	/**
	 * 拍照获取图片
	 */
	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		// The shot is attempted only when external storage is mounted; otherwise a toast is shown
		// and no camera is started.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			showToast("没有可用的存储卡");
		}
	}

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			// A millisecond timestamp name keeps each shot in its own file inside PHOTO_DIR.
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			// With EXTRA_OUTPUT the camera writes the image to mCurrentPhotoFile, which is why the
			// CAMERA_WITH_DATA branch reads that field instead of the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, LData.CAMERA_WITH_DATA);
		} catch (Exception e) {
			showToast("未找到系统相机程序");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, camera or crop returns here, leaving the current avatar and isImage
		// unchanged.
		if (resultCode != RESULT_OK)
			return;
		Intent intent = null;

		String currentFilePath = null;

		switch (requestCode) {
		case LData.PHOTO_PICKED_WITH_DATA:
			Uri uri = data.getData();
			// The content uri from the picker is turned into a file path; GetUriPath.orientation
			// is read after getPath has run for this uri and passed to the crop screen.
			currentFilePath = GetUriPath.getPath(UserInfoAct.this, uri);
			if (!AbStrUtil.isEmpty(currentFilePath)) {
				intent = new Intent(UserInfoAct.this, CropImageAct.class);
				intent.putExtra("PATH", currentFilePath);
				intent.putExtra("orientation", GetUriPath.orientation);
				startActivityForResult(intent, LData.CAMERA_CROP_DATA);
			} else {
				showToast("未在存储卡中找到这个文件");
			}
			break;

		case LData.CAMERA_CROP_DATA:
			cutImagePath = data.getStringExtra("PATH");
			WLog.d(TAG, "裁剪后得到的图片的路径是 = " + cutImagePath);
			// Only a returned crop path shows the preview and marks the image for upload on the
			// next save.
			if (cutImagePath != null) {
				Drawable drawable = BitmapDrawable.createFromPath(cutImagePath);
				iv_icon.setImageDrawable(drawable);
				isImage = true;
			}
			break;
		case LData.CAMERA_WITH_DATA:
			WLog.d(TAG, "将要进行裁剪的图片的路径是 = " + mCurrentPhotoFile.getPath());
			// A camera shot goes to the crop screen without an orientation extra, unlike a picked
			// image.
			currentFilePath = mCurrentPhotoFile.getPath();
			intent = new Intent(UserInfoAct.this, CropImageAct.class);
			intent.putExtra("PATH", currentFilePath);
			startActivityForResult(intent, LData.CAMERA_CROP_DATA);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_camera:
			// A new bottom dialog view is inflated on each tap, and each of its three buttons
			// closes the dialog first.
			mAvatarView = this.getLayoutInflater().inflate(
					R.layout.view_choose_avatar, null);
			String sdcard = AbFileUtil.getImageDownFullDir();
			if (AbStrUtil.isEmpty(sdcard)) {
				showToast("存储卡不存在");
			} else {
				PHOTO_DIR = new File(sdcard);
			}
			Button bt_choose_album = (Button) mAvatarView
					.findViewById(R.id.choose_album);
			Button bt_choose_cam = (Button) mAvatarView
					.findViewById(R.id.choose_cam);
			Button bt_choose_cancel = (Button) mAvatarView
					.findViewById(R.id.choose_cancel);

			bt_choose_album.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					closeDialog();
					try {
						// 从文件中选择照片
						Intent intent = new Intent(
								Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						startActivityForResult(intent, LData.PHOTO_PICKED_WITH_DATA);
					} catch (ActivityNotFoundException e) {
						// 没有找到照片
						showToast("没有找到照片");
					}
				}
			});
			bt_choose_cam.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					closeDialog();
					doPickPhotoAction();
				}
			});
			bt_choose_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					closeDialog();
				}
			});
			this.showDialog(mAvatarView, Gravity.BOTTOM);
			break;
		case R.id.user_info_brith:
			LayoutInflater inflater = LayoutInflater.from(this);
			final View timepickerview = inflater.inflate(R.layout.view_timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(this);
			// The wheel picker starts at the current date and time; only the date part is shown
			// after confirming.
			final WheelMain wheelMain = new WheelMain(timepickerview, false);
			wheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR);
			int minute = calendar.get(Calendar.MINUTE);
			
			wheelMain.initDateTimePicker(year, month, day, hour, minute);
			new AlertDialog.Builder(this).setTitle("选择日期时间").setView(timepickerview)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// For a value such as 1990-05-12, substring(5) gives 05-12, the dash
							// becomes 月 and 日 is appended, giving 05月12日; the full string is kept
							// in post_brith.
							String m = wheelMain.getTime().substring(5).replace("-", "月");
							String d = m+"日";
							tv_brith_text.setText(d);
							post_brith = wheelMain.getTime();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		// The title bar's right button saves and its left button closes the screen with a
		// slide-out animation.
		case WTitleBar.RIGHT_BUTTON_ID:
			modifyUserInfo();
			break;
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the profile and, on a code of 200, copies the user fields into the post_ fields and
	 * builds the screen from them; every success reply looks up the views and sets their listeners
	 * again.
	 */
	private void getUserInfo() {
		String url = "https://client.sample-host.example/user/info";
		AbRequestParams params = new AbRequestParams();

		params.put("client_id", LData.CLIENT_ID);

		WLog.d(TAG, "req:" + params.toString());

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200")) {
					UserInfo userInfo = JSON.parseObject(base.getContent(),
							UserInfo.class);
					UserBean item = userInfo.getUser();
					post_name = item.getName();
					post_brith = item.getBirth();
					post_sex = item.getSex();
					post_descrip = item.getDescription();
					post_icon_url = item.getImg_url();
					//初始化界面
					et_name = (EditText)findViewById(R.id.user_info_name_text);
					et_name.setText(post_name);
					tv_sex_text = (TextView)findViewById(R.id.user_info_sex_text);
					bt_sex = findViewById(R.id.user_info_sex);
					bt_sex.setOnClickListener(UserInfoAct.this);
					sex_choose = (RadioGroup)findViewById(R.id.user_info_sex_choose);
					// The listener is attached before the initial check below, so that check also
					// fills tv_sex_text and sets post_sex through this callback.
					sex_choose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							RadioButton rb = (RadioButton) UserInfoAct.this.findViewById(group.getCheckedRadioButtonId());
							tv_sex_text.setText(rb.getText().toString());
							
							// Any radio text other than "男" counts as sex 1.
							if(rb.getText().toString().compareTo("男") == 0)
							{
								post_sex = 0;
							}else {
								post_sex = 1;
							}
							WLog.d(TAG, "性别："+post_sex);
						}
					});
					// The first radio child stands for sex 0 and the second for every other value.
					if(post_sex == 0){
						sex_choose.check(sex_choose.getChildAt(0).getId());
					}else {
						sex_choose.check(sex_choose.getChildAt(1).getId());
					}
					iv_icon = (RoundImageView)findViewById(R.id.user_info_icon);
					iv_icon.setImageResource(R.drawable.boy_icon);
					// Until the avatar at post_icon_url loads, a loading image shows; a failed or
					// absent image falls back to the boy or girl icon chosen by sex.
					mAbImageDownloader.setWidth(220);
					mAbImageDownloader.setHeight(220);
					mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
					if(post_sex == 0)
					{
						mAbImageDownloader.setErrorImage(R.drawable.boy_icon);
						mAbImageDownloader.setNoImage(R.drawable.boy_icon);
					}else {
						mAbImageDownloader.setErrorImage(R.drawable.gril_icon);
						mAbImageDownloader.setNoImage(R.drawable.gril_icon);
					}
					mAbImageDownloader.display(iv_icon, post_icon_url);
					tip_sex_go = (ImageView)findViewById(R.id.sex_go);
					tip_sex_go.setScaleType(ScaleType.MATRIX);
					bt_camera = (ImageView)findViewById(R.id.user_info_camera);
					bt_camera.setOnClickListener(UserInfoAct.this);
					bt_brith = findViewById(R.id.user_info_brith);
					bt_brith.setOnClickListener(UserInfoAct.this);
					tv_brith_text = (TextView)findViewById(R.id.user_info_brith_text);
					// The stored birthday is shown in the same month-day form as a picked date; an
					// empty one clears the text.
					if(!TextUtils.isEmpty(post_brith))
					{
						String m = post_brith.substring(5).replace("-", "月");
						String d = m+"日";
						tv_brith_text.setText(d);
					}else {
						tv_brith_text.setText("");
					}
					et_d_text = (EditText)findViewById(R.id.user_info_d_text);
					et_d_text.setText(post_descrip);
					user_info_qr = (RelativeLayout)findViewById(R.id.user_info_qr);
					user_info_qr.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(UserInfoAct.this, My_QR_Code.class));
							overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
						}
					});
				} else {
					// Type 1 errors show a toast, type -1 a tip dialog, and any other type is only
					// logged.
					if (base.getType().equals("1")) {// 一般错误
						showToast(base.getMessage());
					} else if (base.getType().equals("-1")) {// 严重错误
						showTipDialog(base.getMessage(), R.string.bt_tip);
					} else {
						WLog.d(TAG, "msg:" + base.getMessage());
					}
				}
			}

			private RelativeLayout user_info_qr;

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
				showToast(R.string.tip_http_error);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}

		});
	}
	
	/**
	 * Sends the edited profile; it does nothing until a load has filled the views, because et_name
	 * stays null until then.
	 */
	private void modifyUserInfo() {
		if (et_name == null)
			return;
		String url = "https://client.sample-host.example/user/info/update";
		AbRequestParams params = new AbRequestParams();

		params.put("client_id", LData.CLIENT_ID);
		params.put("name", et_name.getText().toString());
		params.put("sex", post_sex+"");
		params.put("birth", post_brith);
		params.put("description",et_d_text.getText().toString());
		// The flag is cleared as soon as the request is built, so later saves send is_image 2
		// unless another crop result arrives, whatever this request's outcome.
		if (isImage) {
			isImage = false;
			params.put("is_image", "1");
			// The cropped file goes up as a multipart part named filename, with is_image 1 telling
			// the server to expect it.
			params.put("filename", new File(cutImagePath),
					"multipart/form-data");
		}else {
			params.put("is_image", "2");
		}

		WLog.d(TAG, "req:" + params.toString());

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				// A successful save fetches the profile again, so the screen shows what the server
				// now holds.
				if (base.getCode().equals("200")) {
					getUserInfo();
					showToast("修改成功！");
				} else {
					if (base.getType().equals("1")) {// 一般错误
						showToast(base.getMessage());
					} else if (base.getType().equals("-1")) {// 严重错误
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
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}

		});
	}

}
