/*
 * Completes registration by collecting a name, password, sex and an optional avatar for the phone
 * passed in the "phone" extra. The complete button is enabled only while both text fields are
 * non-empty, and tapping it shows a confirmation dialog before doRegist posts the form. An avatar
 * from the camera or the gallery goes through CropImageAct, and the cropped PATH becomes the icon
 * and sets isImage. A "200" registration reply stores the returned client_id globally and as a
 * post header, starts init to load app data and the user id, and returns RESULT_OK to the caller.
 */
package com.hj.ibar.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.res.AppInit;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbFileUtil;
import com.hj.ibar.utils.AbStrUtil;
import com.hj.ibar.utils.GetUriPath;
import com.hj.ibar.utils.MD5;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.RoundImageView;
import com.hj.ibar.view.WTitleBar;

import java.io.File;

public class RegistCAct extends WBaseAct implements View.OnClickListener {

	private EditText et_name;
	private EditText et_password;
	private TextView bt_complete_regist;
	private RoundImageView iv_icon;
	private RadioGroup rg_icon;
	private ImageView bt_camera;
	/**
	 * "0" means boy and "1" means girl, matching the radio handler. The default matches the boy
	 * icon set in onCreate.
	 */
	private String mSex = "0";
	private String mPhone;
	private View mAvatarView = null;
	private File PHOTO_DIR = null;
	private String mFileName;
	private File mCurrentPhotoFile;
	private String cutImagePath = null;
	/**
	 * Becomes true once a cropped image is shown. From then on, sex changes stop replacing the
	 * icon, and doRegist uploads the file at cutImagePath.
	 */
	private boolean isImage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhone = getIntent().getStringExtra("phone");
		setViewWithT(R.layout.act_regist_c);
		setMainViewBackground(R.color.bg_regist_color);
		getTitleBar().setLeftButton(R.drawable.bt_back_blue, this);
		et_name = (EditText) findViewById(R.id.regist_name);
		et_password = (EditText) findViewById(R.id.regist_password);
		// Each watcher checks its own new text plus the other field, so the button reflects both
		// fields whichever one is edited. bt_complete_regist is assigned further down, which works
		// because these callbacks run only on later edits.
		et_name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)
						|| TextUtils.isEmpty(et_password.getText().toString())) {
					bt_complete_regist.setEnabled(false);
				} else {
					bt_complete_regist.setEnabled(true);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		et_password.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)
						|| TextUtils.isEmpty(et_name.getText().toString())) {
					bt_complete_regist.setEnabled(false);
				} else {
					bt_complete_regist.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		bt_complete_regist = (TextView) findViewById(R.id.regist_complete_regist_button);
		bt_complete_regist.setOnClickListener(this);
		iv_icon = (RoundImageView) findViewById(R.id.regist_icon);
		iv_icon.setImageResource(R.drawable.boy_icon);
		rg_icon = (RadioGroup) findViewById(R.id.regist_sex);
		rg_icon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.regist_sex_boy:
					if (!isImage) {
						iv_icon.setImageResource(R.drawable.boy_icon);
					}
					mSex = "0";
					break;
				case R.id.regist_sex_gril:
					if (!isImage) {
						iv_icon.setImageResource(R.drawable.gril_icon);
					}
					mSex = "1";
					break;

				default:
					break;
				}
			}
		});
		bt_camera = (ImageView) findViewById(R.id.regist_camera);
		bt_camera.setOnClickListener(this);

		// If no image directory is available, PHOTO_DIR stays null and a toast tells the user.
		String photo_dir = AbFileUtil.getImageDownFullDir();
		if (AbStrUtil.isEmpty(photo_dir)) {
			showToast("存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		// The camera app may cause this activity to be recreated. The photo path is restored here
		// so the CAMERA_WITH_DATA result can still find the file written by the camera.
		if (savedInstanceState != null && savedInstanceState.getString("photo") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("photo"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("photo", mCurrentPhotoFile.getPath());
		}
	}

	/* 每次打开都重新生成头像选择的对话框 */
	private void initAvatarView() {
		mAvatarView = getLayoutInflater().inflate(R.layout.view_choose_avatar,
				null);

		Button albumButton = (Button) mAvatarView.findViewById(R.id.choose_album);
		Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
		Button cancelButton = (Button) mAvatarView.findViewById(R.id.choose_cancel);
		albumButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeDialog();
				try {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
							null);
					intent.setType("image/*");
					startActivityForResult(intent,
							LData.PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					showToast("没有找到照片");
				}
			}
		});
		camButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				doPickPhotoAction();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeDialog();
			}
		});
	}

	private void doPickPhotoAction() {
		boolean canTakePhoto = Environment
				.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
		if (canTakePhoto) {
			doTakePhoto();
		} else {
			showToast("没有可用的存储卡");
		}
	}

	protected void doTakePhoto() {
		try {
			// A millisecond-timestamp name gives each capture its own file. The camera writes the
			// full image to EXTRA_OUTPUT, so the result handler reads the path from
			// mCurrentPhotoFile rather than from the returned Intent.
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, LData.CAMERA_WITH_DATA);
		} catch (Exception e) {
			showToast("未找到系统相机程序");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The three request codes chain together: a camera shot or a gallery pick is sent to
		// CropImageAct under CAMERA_CROP_DATA, and that result sets the avatar.
		switch (requestCode) {
		case LData.CAMERA_WITH_DATA:// 拍照获取图片
			if (resultCode != RESULT_OK) {
				break;
			}
			WLog.d(TAG,
					"将要进行裁剪的图片的路径是 = " + mCurrentPhotoFile.getPath());
			String photoPath = mCurrentPhotoFile.getPath();
			Intent cropIntent = new Intent(this, CropImageAct.class);
			cropIntent.putExtra("PATH", photoPath);
			startActivityForResult(cropIntent, LData.CAMERA_CROP_DATA);
			break;
		// The gallery branch checks only for a missing Intent, which covers a cancelled pick, and
		// then resolves the content Uri to a file path with GetUriPath.
		case LData.PHOTO_PICKED_WITH_DATA:

			// 从相册取图片
			if (data == null) {
				break;
			}
			Uri uri = data.getData();
			String currentFilePath = GetUriPath.getPath(this, uri);
			if (AbStrUtil.isEmpty(currentFilePath)) {
				showToast("未在存储卡中找到这个文件");
			} else {

				Intent intent = new Intent(this, CropImageAct.class);
				intent.putExtra("PATH", currentFilePath);
				intent.putExtra("orientation", GetUriPath.orientation);
				startActivityForResult(intent, LData.CAMERA_CROP_DATA);
			}
			break;
		case LData.CAMERA_CROP_DATA:
			if (data == null) {
				break;
			}
			// CropImageAct returns the path of the cropped file in the "PATH" extra. Without that
			// path, the icon and isImage stay unchanged.
			cutImagePath = data.getStringExtra("PATH");
			WLog.d(TAG,
					"裁剪后得到的图片的路径是 = " + cutImagePath);
			if (cutImagePath != null) {
				Drawable drawable = BitmapDrawable
						.createFromPath(cutImagePath);
				iv_icon.setImageDrawable(drawable);
				isImage = true;
			}

			break;
		default:
			break;

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.regist_complete_regist_button:
			// A dialog asks the user to confirm, because the sex cannot be changed later. Only its
			// OK button calls doRegist, and both buttons close the dialog.
			View rootView = getLayoutInflater().inflate(
					R.layout.view_ask_dialog, null);
			TextView tv_title = (TextView) rootView
					.findViewById(R.id.ask_title);
			TextView tv_tip = (TextView) rootView.findViewById(R.id.tv_title);
			tv_title.setText("性别确定后不可也修改哟~");
			tv_tip.setVisibility(View.VISIBLE);
			Button bt_ok = (Button) rootView.findViewById(R.id.ask_ok);
			bt_ok.setText("完成注册");
			bt_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog();
					doRegist();
				}
			});
			Button bt_cancel = (Button) rootView.findViewById(R.id.ask_cancel);
			bt_cancel.setText("返回修改");
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog();
				}
			});
			showDialog(rootView);

			break;
		case R.id.regist_camera:
			// The avatar chooser is rebuilt on every tap and shown anchored at the bottom of the
			// screen.
			initAvatarView();
			showDialog(mAvatarView, Gravity.BOTTOM);
			break;
		default:
			break;
		}
	}

	/* 用户注册 */
	private void doRegist() {
		String url = "https://client.app.example/user/register";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", mPhone);
		MD5 md5 = new MD5();
		// The password is hashed with MD5 twice before it is added, so the plain text is not part
		// of the request.
		params.put("password",
				md5.getMD5ofStr(md5.getMD5ofStr(et_password.getText()
						.toString())));
		params.put("name", et_name.getText().toString());
		params.put("sex", mSex);
		// "1" marks a request that carries the cropped file as a multipart part, and "2" marks one
		// without an image.
		if (isImage) {
			params.put("is_image", "1");
			params.put("filename", new File(cutImagePath),
					"multipart/form-data");
		} else {
			params.put("is_image", "2");
		}
		if (LData.PUSH_CLIENT_ID != null) {
			params.put("push_client_id", LData.PUSH_CLIENT_ID);
		}
		WLog.d(TAG, "req:" + url);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content,
						NormalRes.class);
				if (base.getCode().equals("200")) {
					// client_id is read from the JSON in the content field. It is stored in LData
					// before init runs, because init sends LData.CLIENT_ID. It is also added as
					// the "clientid" post header so later requests through this client carry it.
					String client_id = JSON.parseObject(
							base.getContent()).getString("client_id");
					LData.CLIENT_ID = client_id;
					mAbHttpUtil.getClient().mPostHeader
							.put("clientid", client_id);
					// init runs asynchronously. setResult and finish happen right away without
					// waiting for its reply.
					init();
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.slide_null,
							R.anim.slide_out_right);
				} else if (base.getType().equals("1")) {
					showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:"
						+ content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}

	/* 客户端初始化 */
	private void init() {
		String url = "https://client.app.example/user/init";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		if (LData.PUSH_CLIENT_ID != null) {
			params.put("push_client_id", LData.PUSH_CLIENT_ID);
		}
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content,
						NormalRes.class);
				if (base.getCode().equals("200")) {
					// The same content is parsed twice: once into AppInit for LData.APP_INIT, and
					// once to read user_id.
					LData.APP_INIT = JSON.parseObject(base.getContent(), AppInit.class);
					String user_id = JSON.parseObject(base.getContent())
							.getString("user_id");
					LData.USER_ID = user_id;
				} else if (base.getType().equals("1")) {
					showToast(base.getMessage());
					// A type "1" reply from init shows its message and finishes this activity.
					finish();
				} else if (base.getType().equals("-1")) {
					showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:"
						+ content);
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
