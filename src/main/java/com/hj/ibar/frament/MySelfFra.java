/*
 * Runs the user's profile page: each onResume posts an init request that refreshes LData.APP_INIT,
 * then loads the profile with getUserInfo or, after an avatar crop, uploads the new image with
 * modifyUserInfo. getUserInfo stores the answer in userInfo and fills the name, birthday, counters
 * and badge images from it; the settings, edit and upload paths read userInfo later. onClick
 * routes taps, and most targets need LData.CLIENT_ID, otherwise the login screen opens.
 * mCurrentPhotoFile, cutImagePath and isImage carry the avatar state from the choice dialog
 * through onActivityResult to the next onResume.
 */
package com.hj.ibar.frament;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.activity.AppAct;
import com.hj.ibar.activity.ConfigAct;
import com.hj.ibar.activity.CropImageAct;
import com.hj.ibar.activity.LoginMainAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.MessageAct;
import com.hj.ibar.activity.MyBarGameAct;
import com.hj.ibar.activity.MyFriendsAct;
import com.hj.ibar.activity.MyPicAct;
import com.hj.ibar.activity.OrderAct;
import com.hj.ibar.activity.UserInfoAct;
import com.hj.ibar.bean.UserBean;
import com.hj.ibar.bean.res.AppInit;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.UserDetailPageBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbFileUtil;
import com.hj.ibar.utils.AbStrUtil;
import com.hj.ibar.utils.GetUriPath;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

import java.io.File;

/**
 * One onClick serves every view that onCreateView registers with setOnClickListener(this),
 * dispatching on the view id; a view not registered there never reaches it.
 */
public class MySelfFra extends WBaseFra implements View.OnClickListener
{
	private ImageView iv_icon ;
	private ImageView bt_edit ;
	private TextView tv_name = null;
	private TextView tv_description = null;
	private TextView tv_birthday = null;
	private TextView tv_sex = null;
	private TextView tv_star = null;
	private TextView tv_friends_num = null;
	private TextView tv_bargrame_num = null;
	private TextView myAlbum_albumCount;
	private TextView myGames_gamesCount;
	private TextView myFriends_friendsCount;

	/**
	 * Shown only while the loaded profile's red_order_count is above zero.
	 */
	private ImageView iv_cart_tip;
	
	/**
	 * Null until the first successful getUserInfo; the settings tap, the edit tap and
	 * modifyUserInfo all read it and fall back when it is null.
	 */
	private UserDetailPageBean userInfo = null ;
	/**
	 * Shown when the profile answer's message_count is above zero, hidden otherwise.
	 */
	private ImageView iv_message_tip;
	
	/**
	 * Arrow images for the order section: top is visible while collapsed, buttom while expanded,
	 * swapped together with orderCollapsed in onClick.
	 */
	private ImageView myself_list_item_top;
	private ImageView myself_list_item_buttom;
	
	private View bt_order ;
	private View bt_message ;
	private View bt_manager ;
	private View bt_cfg ;
	private View bt_app;
	private View myself_pic ;
	private View v_info_content ;
	private RelativeLayout myself_friends;
	private TextView myself_friends_tip;
	private RelativeLayout myself_order_detail;
	
	/**
	 * Set INVISIBLE rather than GONE when logged out, so it keeps its space, and VISIBLE once a
	 * profile loads.
	 */
	private LinearLayout ll_friends_bargrame;
	/**
	 * These five text rows share onClick cases with rl_pay_pay_ll1..5: the first four open
	 * OrderAct with status "1" to "4", the fifth dials the service number.
	 */
	private TextView myself_red_pay;
	private TextView myself_red_service;
	private TextView myself_red_distribution;
	private TextView myself_red_finish;
	private TextView myself_red_custom_service;
	
	private RelativeLayout rl_pay_pay_ll1;
	private RelativeLayout rl_pay_pay_ll2;
	private RelativeLayout rl_pay_pay_ll3;
	private RelativeLayout rl_pay_pay_ll4;
	private RelativeLayout rl_pay_pay_ll5;
	
	/**
	 * Badges, each visible only when its matching red count in the profile answer is above zero.
	 */
	private ImageView myself_pay_count;
	private ImageView myself_service_count;
	private ImageView myself_distribution_count;
	private ImageView myself_finish_count;
	
	
	/**
	 * Inflated again on every avatar tap, so its button listeners are bound to a fresh view each
	 * time.
	 */
	private View mAvatarView = null;
	/**
	 * Target the camera writes into; kept across recreation through onSaveInstanceState and
	 * onCreate so the CAMERA_WITH_DATA result can still find the file.
	 */
	private File mCurrentPhotoFile;
	private File PHOTO_DIR = null; // 照相机拍照得到的图片的存放目录
	/**
	 * Built from the clock when the camera button is pressed, e.g. a clock value of 1234 gives
	 * "1234.jpg".
	 */
	private String mFileName ; // 照相机拍照得到的图片的文件名
	/**
	 * Path returned by the crop screen; modifyUserInfo sends this file as the upload.
	 */
	private String cutImagePath = null;
	
	/**
	 * Set by a crop result and cleared inside modifyUserInfo once the image is added to the
	 * request; it decides whether onResume uploads or reloads, and whether a loaded profile
	 * triggers the upload.
	 */
	private boolean isImage = false;
	/**
	 * Starts true, matching a collapsed order section when the view is first shown.
	 */
	private boolean orderCollapsed = true;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The host's title bar is hidden each time this fragment is created.
		mAct.hideTitleBar();
		// The camera's file outlives a recreation of this page while the camera runs.
		if (savedInstanceState != null && savedInstanceState.getString("photo") != null)
		{
			mCurrentPhotoFile = new File(savedInstanceState.getString("photo"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved only after the camera button has chosen a file; otherwise the key stays absent and
		// onCreate leaves mCurrentPhotoFile null.
		if (mCurrentPhotoFile != null)
		{
			outState.putString("photo", mCurrentPhotoFile.getPath());
		}
	}

	
	

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fra_myself,container,false);
		
		tv_name = (TextView) view.findViewById(R.id.myself_user_info_name) ;
		tv_description = (TextView) view.findViewById(R.id.myself_user_info_signature) ;
		tv_birthday = (TextView) view.findViewById(R.id.myself_user_info_brithday) ;
		tv_sex = (TextView) view.findViewById(R.id.myself_user_info_sex) ;
		tv_star = (TextView) view.findViewById(R.id.myself_user_info_constellations) ;
		
		iv_icon = (ImageView) view.findViewById(R.id.myself_icon2) ;
		iv_icon.setOnClickListener(this);
		
		tv_friends_num = (TextView) view.findViewById(R.id.tv_friends_num) ;
		myFriends_friendsCount = (TextView) view.findViewById(R.id.myFriends_friendsCount) ;
		tv_bargrame_num = (TextView) view.findViewById(R.id.tv_bargrame_num) ;
		ll_friends_bargrame = (LinearLayout) view.findViewById(R.id.ll_friends_bargrame);

		bt_order = view.findViewById(R.id.myself_order) ;
		bt_message = view.findViewById(R.id.myself_message) ;
		bt_manager = view.findViewById(R.id.myself_magement) ;
		myGames_gamesCount = (TextView) view.findViewById(R.id.myGames_gamesCount) ;

		bt_cfg = view.findViewById(R.id.myself_cfg) ;
		bt_app = view.findViewById(R.id.myself_app) ;
		
		// Read once at view creation; a later init that replaces LData.APP_INIT does not change
		// this visibility until the view is built again.
		if(LData.APP_INIT.getRecommend() == 0)
		{
			bt_app.setVisibility(View.GONE);
		}
		myself_pic = view.findViewById(R.id.myself_pic) ;
		myAlbum_albumCount= (TextView) view.findViewById(R.id.myAlbum_albumCount) ;
		
		myself_friends = (RelativeLayout) view.findViewById(R.id.myself_friends);
		myself_friends_tip= (TextView) view.findViewById(R.id.myself_friends_tip);
		
		myself_order_detail = (RelativeLayout)view.findViewById(R.id.myself_order_detail);
		
		myself_red_pay = (TextView) view.findViewById(R.id.myself_red_pay);
		myself_red_service  = (TextView) view.findViewById(R.id.myself_red_service);
		myself_red_distribution = (TextView) view.findViewById(R.id.myself_red_distribution);
		myself_red_finish= (TextView) view.findViewById(R.id.myself_red_finish);
		myself_red_custom_service= (TextView) view.findViewById(R.id.myself_red_custom_service);
		
		rl_pay_pay_ll1 = (RelativeLayout) view.findViewById(R.id.rl_pay_pay_ll1);
		rl_pay_pay_ll2 = (RelativeLayout) view.findViewById(R.id.rl_pay_pay_ll2);
		rl_pay_pay_ll3 = (RelativeLayout) view.findViewById(R.id.rl_pay_pay_ll3);
		rl_pay_pay_ll4 = (RelativeLayout) view.findViewById(R.id.rl_pay_pay_ll4);
		rl_pay_pay_ll5 = (RelativeLayout) view.findViewById(R.id.rl_pay_pay_ll5);
		
		
		rl_pay_pay_ll1.setOnClickListener(this);
		rl_pay_pay_ll2.setOnClickListener(this);
		rl_pay_pay_ll3.setOnClickListener(this);
		rl_pay_pay_ll4.setOnClickListener(this);
		rl_pay_pay_ll5.setOnClickListener(this);
		
		
		myself_pay_count= (ImageView) view.findViewById(R.id.myself_pay_count);
		myself_service_count = (ImageView) view.findViewById(R.id.myself_service_count);
		myself_distribution_count = (ImageView) view.findViewById(R.id.myself_distribution_count);
		myself_finish_count = (ImageView) view.findViewById(R.id.myself_finish_count);
		
		
		
		// Every view registered below must have a matching case in onClick, or its taps do
		// nothing.
		bt_order.setOnClickListener(this);
		bt_message.setOnClickListener(this);
		bt_manager.setOnClickListener(this);
		bt_cfg.setOnClickListener(this);
		bt_app.setOnClickListener(this);
		myself_pic.setOnClickListener(this);
		myself_friends.setOnClickListener(this);
		
		myself_red_pay.setOnClickListener(this);
		myself_red_service.setOnClickListener(this);
		myself_red_distribution.setOnClickListener(this);
		myself_red_finish.setOnClickListener(this);
		myself_red_custom_service.setOnClickListener(this);
		
		bt_edit = (ImageView) view.findViewById(R.id.myself_user_info_edit) ;
		bt_edit.setOnClickListener(this);
		v_info_content = view.findViewById(R.id.myself_user_info_content) ;
		iv_message_tip = (ImageView) view.findViewById(R.id.myself_message_tip);
		iv_cart_tip = (ImageView) view.findViewById(R.id.myself_cart_tip);
		this.myself_list_item_top = (ImageView) view.findViewById(R.id.myself_list_item_top);
		this.myself_list_item_buttom = (ImageView) view.findViewById(R.id.myself_list_item_buttom);
		
		return view ;
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// init posts asynchronously and nothing waits for it; the profile load or upload below
		// starts at once.
		init();
		// A crop just finished in onActivityResult, which runs before this, so the image is
		// uploaded instead of reloading the profile.
		if(isImage)
		{
			modifyUserInfo();
		}else
		{
			if (LData.CLIENT_ID != null) 
			{
				getUserInfo();
			} else
			{
				// Logged out: no request is sent, and the header falls back to the default icon
				// with the personal fields hidden.
				iv_icon.setImageResource(R.drawable.boy_icon);
				tv_name.setVisibility(View.GONE);
				tv_description.setVisibility(View.GONE);
				v_info_content.setVisibility(View.GONE);
				ll_friends_bargrame.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	
	/**
	 * Avatar flow: album pick (3021) or camera (3023) both lead to the crop screen (3022), and the
	 * crop result sets isImage. This callback runs before onResume, so the following onResume sees
	 * isImage and uploads the cropped image through modifyUserInfo instead of reloading the
	 * profile.
	 * A profile not loaded yet is loaded first, and its answer uploads the image.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed result returns here, leaving isImage and any earlier cropped path
		// as they were.
		if (resultCode != mAct.RESULT_OK)
		{
			return;
		}

		switch (requestCode)
		{
		case LData.PHOTO_PICKED_WITH_DATA:
			// 相册的获取到的图片
			Uri uri = data.getData();
			// An empty path means the picked item could not be resolved to a file, so the crop
			// screen is not started.
			String currentFilePath = GetUriPath.getPath(mAct, uri);
			if (!AbStrUtil.isEmpty(currentFilePath))
			{
				Intent intent = new Intent(mAct,CropImageAct.class);
				intent.putExtra("PATH", currentFilePath);
				intent.putExtra("orientation", GetUriPath.orientation);
				startActivityForResult(intent, LData.CAMERA_CROP_DATA);
			} else
			{
				mAct.showToast("未在存储卡中找到这个文件");
			}
			break;
		case LData.CAMERA_CROP_DATA:
			// The crop screen returns its output path in the "PATH" extra; a null path leaves
			// isImage false, so nothing is uploaded.
			cutImagePath = data.getStringExtra("PATH");
			WLog.d(TAG, "裁剪后得到的图片的路径是 = " + cutImagePath);
			if (cutImagePath != null)
			{
				// The preview shows the cropped file at once, before the upload in the next
				// onResume finishes.
				iv_icon.setImageDrawable(BitmapDrawable.createFromPath(cutImagePath));
				isImage = true;
			}
			break;
		case LData.CAMERA_WITH_DATA:
			// The camera result carries no path of its own; the file is the one chosen when the
			// camera button was pressed, or restored in onCreate.
			WLog.d(TAG, "将要进行裁剪的图片的路径是 = " + mCurrentPhotoFile.getPath());
			String photoPath = mCurrentPhotoFile.getPath();
			Intent cropIntent = new Intent(mAct,CropImageAct.class);
			cropIntent.putExtra("PATH", photoPath);
			startActivityForResult(cropIntent, LData.CAMERA_CROP_DATA);
			break;
		}

	}
 
	
	@Override
	public void onClick(final View v)
	{
		// Login-gated cases repeat one pattern: with CLIENT_ID set they open their screen,
		// otherwise LoginMainAct, both with the same slide-in animation.
		switch (v.getId())
		{
		case R.id.myself_pic:
			if (LData.CLIENT_ID != null)
			{
				startActivity(new Intent(mAct,MyPicAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			} else
			{
				startActivity(new Intent(mAct,LoginMainAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			}
			break;
		case R.id.myself_icon2:
			if (LData.CLIENT_ID != null)
			{
				mAvatarView = mAct.getLayoutInflater().inflate(R.layout.view_choose_avatar, null);
				// An empty directory only shows a toast; the dialog still opens and PHOTO_DIR
				// keeps its earlier value, null on the first tap.
				String photo_dir = AbFileUtil.getImageDownFullDir();
				if (AbStrUtil.isEmpty(photo_dir))
				{
					mAct.showToast("存储卡不存在");
				} else
				{
					PHOTO_DIR = new File(photo_dir);
				}

				Button albumButton = (Button) mAvatarView.findViewById(R.id.choose_album);
				Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
				Button cancelButton = (Button) mAvatarView.findViewById(R.id.choose_cancel);

				albumButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Each dialog button closes the dialog before acting, so the bottom sheet
						// never stays open behind the picker or camera.
						mAct.closeDialog();
						try
						{
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
							intent.setType("image/*");
							startActivityForResult(intent, LData.PHOTO_PICKED_WITH_DATA);
						} catch (ActivityNotFoundException e)
						{
							mAct.showToast("没有找到照片");
						}
					}
				});

				camButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mAct.closeDialog();
						// The camera's output file lives on external storage, so the request is
						// skipped when that storage is not mounted.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 先验证手机是否有sdcard
						{
							try
							{
								mFileName = System.currentTimeMillis() + ".jpg";
								mCurrentPhotoFile = new File(PHOTO_DIR, mFileName); // 用来保存照相的文件
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
								// EXTRA_OUTPUT makes the camera write the full image into
								// mCurrentPhotoFile, which is why the CAMERA_WITH_DATA branch
								// reads that field instead of the result intent.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
								startActivityForResult(intent, LData.CAMERA_WITH_DATA);
							} catch (Exception e)
							{
								mAct.showToast("未找到系统相机程序");
							}
						} else
						{
							mAct.showToast("没有可用的存储卡");
						}
					}
				});

				cancelButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mAct.closeDialog();
					}
				});

				// Shows the chooser anchored at the bottom of the screen; its three buttons were
				// wired above.
				mAct.showDialog(mAvatarView, Gravity.BOTTOM);
			} else
			{
				startActivity(new Intent(mAct,LoginMainAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			}
			break;
		case R.id.myself_order:
			if (LData.CLIENT_ID != null)
			{
				// orderCollapsed true means the order detail is collapsed; the first tap expands it and
				// swaps the arrow images, the next tap folds it back.
				if(orderCollapsed)
				{
					myself_list_item_buttom.setVisibility(View.VISIBLE);
					myself_list_item_top.setVisibility(View.GONE);
					myself_order_detail.setVisibility(View.VISIBLE);
					orderCollapsed = false;
				}else 
				{
					orderCollapsed = true;
					myself_list_item_buttom.setVisibility(View.GONE);
					myself_list_item_top.setVisibility(View.VISIBLE);
					myself_order_detail.setVisibility(View.GONE);
				}
				
			} else
			{
				startActivity(new Intent(mAct,LoginMainAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			}
			break;
		case R.id.myself_message:
			if (LData.CLIENT_ID != null)
			{
				startActivity(new Intent(mAct,MessageAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			} else
			{
				startActivity(new Intent(mAct,LoginMainAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			}
			break;
		case R.id.myself_magement:
			if (LData.CLIENT_ID != null)
			{
				startActivity(new Intent(mAct,MyBarGameAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			} else
			{
				startActivity(new Intent(mAct,LoginMainAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			}
			break;
		case R.id.myself_friends:
			if (LData.CLIENT_ID != null)
			{
				Intent friendsIntent = new Intent(mAct,MyFriendsAct.class);
				startActivity(friendsIntent);
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			} else
			{
				startActivity(new Intent(mAct,LoginMainAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			}
			break;
		case R.id.myself_cfg:
			
			// Passes the loaded profile's push_status, or 1 when no profile has been loaded yet;
			// this entry needs no login.
			startActivity(new Intent(mAct,ConfigAct.class).putExtra("push_status", userInfo != null ? userInfo.getUser().getPush_status() : 1));
			mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			break;
		case R.id.myself_app:
		
			startActivity(new Intent(mAct,AppAct.class));
			mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			break;
		case R.id.myself_user_info_edit:
			if (LData.CLIENT_ID != null)
			{
				// The extras come from userInfo once getUserInfo has loaded it; before that they are empty.
				UserBean item = userInfo != null ? userInfo.getUser() : new UserBean();
				Intent info = new Intent(mAct,UserInfoAct.class);
				info.putExtra("name", item.getName());
				info.putExtra("brith", item.getBirth());
				info.putExtra("sex", item.getSex());
				info.putExtra("descrip", item.getDescription());
				info.putExtra("url", item.getImg_url());
				startActivity(info);
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			} else
			{
				startActivity(new Intent(mAct,LoginMainAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			}
			break;
			
		// A row and its red text label share one case, so both open OrderAct with the same status
		// string.
		case R.id.rl_pay_pay_ll1:
		case R.id.myself_red_pay:
			if (LData.CLIENT_ID != null)
			{
				Intent orderIntent = new Intent(mAct,OrderAct.class);
				orderIntent.putExtra("status", "1");
				startActivity(orderIntent);
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			} else
			{
				startActivity(new Intent(mAct,LoginMainAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			}
			break;
		case R.id.rl_pay_pay_ll2:
		case R.id.myself_red_service:
			if (LData.CLIENT_ID != null)
			{
				Intent orderIntent = new Intent(mAct,OrderAct.class);
				orderIntent.putExtra("status", "2");
				startActivity(orderIntent);
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			} else
			{
				startActivity(new Intent(mAct,LoginMainAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			}
			break;
		case R.id.rl_pay_pay_ll3:
		case R.id.myself_red_distribution:
			if (LData.CLIENT_ID != null)
			{
				Intent orderIntent = new Intent(mAct,OrderAct.class);
				orderIntent.putExtra("status", "3");
				startActivity(orderIntent);
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			} else
			{
				startActivity(new Intent(mAct,LoginMainAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			}
			break;
		case R.id.rl_pay_pay_ll4:
		case R.id.myself_red_finish:
			if (LData.CLIENT_ID != null)
			{
				Intent orderIntent = new Intent(mAct,OrderAct.class);
				orderIntent.putExtra("status", "4");
				startActivity(orderIntent);
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			} else
			{
				startActivity(new Intent(mAct,LoginMainAct.class));
				mAct.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_null);
			}
			break;
			
		case R.id.rl_pay_pay_ll5:
		case R.id.myself_red_custom_service:
			// The service number is read from the "guide_info" preferences once and cached in
			// LData; an absent entry gives "", so the dialer opens with "tel:" and no digits.
			if(LData.KEFU_PHONE == null)
			{
				LData.KEFU_PHONE = mAct.getSharedPreferences("guide_info",Context.MODE_PRIVATE).getString("kefu_phone", "");
			}
			// ACTION_DIAL only fills in the dialer and places no call; this case needs no login.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + LData.KEFU_PHONE));
			startActivity(intent);
			break;	
		}
	}

	private void getUserInfo()
	{
		String url = "https://client.service.example/user/infoV_1_5_0";
		AbRequestParams params = new AbRequestParams();
		// LData.CLIENT_ID is non-null here, because onResume calls this only when it is set and
		// otherwise only after a crop that needed login.
		params.put("client_id", LData.CLIENT_ID);
		params.put("user_id", LData.USER_ID);
		WLog.d(TAG, "req:" + params.toString());

		// showProgressBar in onStart is paired with closeProgressBar in onFinish for this request.
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener()
		{
			@Override
			public void onStart()
			{
				mAct.showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				// The code is compared as the string "200"; any other answer is sorted by its type
				// field below.
				if (base.getCode().equals("200"))
				{
					// Stored before the UI is filled, so a modifyUserInfo started just below
					// already finds userInfo.
					userInfo = JSON.parseObject(base.getContent(),UserDetailPageBean.class);
					UserBean item = userInfo.getUser();					
					// Completes an upload that found no profile: modifyUserInfo clears isImage
					// and, on success, calls getUserInfo again, which now skips this branch, so
					// the cycle ends after one round.
					if (isImage)
					{
						modifyUserInfo();
					}
					
					//好友待验证个数
					if(userInfo.getNew_friend_count() > 0)
					{
						// A count of 3 shows "3"; zero or less hides the label.
						myself_friends_tip.setText(""+userInfo.getNew_friend_count());
						myself_friends_tip.setVisibility(View.VISIBLE);
					}else
					{
						myself_friends_tip.setVisibility(View.GONE);
					}
					
					//购物车小红点
					iv_cart_tip.setVisibility(userInfo.getRed_order_count() > 0 ? View.VISIBLE:View.GONE);
					
					//全部订单的一级界面的小红点
					myself_pay_count.setVisibility(userInfo.getRed_pay_count() > 0 ? View.VISIBLE:View.GONE);
					myself_service_count.setVisibility(userInfo.getRed_wine_count() > 0 ? View.VISIBLE:View.GONE);
					myself_distribution_count.setVisibility(userInfo.getRed_distribution_count() > 0 ? View.VISIBLE:View.GONE);
					myself_finish_count.setVisibility(userInfo.getRed_finish_count() > 0 ? View.VISIBLE:View.GONE);

					tv_name.setText(item.getName());
					tv_description.setText(item.getDescription());
					// Keeps everything after the first '-': "x-y-z" shows "y-z"; with no '-'
					// indexOf gives -1, the start becomes 0 and the whole string is shown.
					tv_birthday.setText(item.getBirth().substring(
							item.getBirth().indexOf("-") + 1));
					// Sex 0 picks the first label and any other value the second; the same test
					// picks the fallback avatar below.
					tv_sex.setText(item.getSex() == 0 ? "男" : "女");
					tv_star.setText(item.getConstellation());
					tv_friends_num.setText(""+ userInfo.getFriendsCount());
					
					tv_bargrame_num.setText(""+ userInfo.getGamesCount());
					
					myGames_gamesCount.setText(""+userInfo.getGamesCount());
					myAlbum_albumCount.setText(""+userInfo.getAlbumCount());
					myFriends_friendsCount.setText(""+userInfo.getFriendsCount());
					
					// The downloader is shared through mAct, so the type is set for this one
					// display and set back to 0 afterwards; width, height and the placeholder
					// images stay as set here.
					mAct.mAbImageDownloader.setType(2);
					mAct.mAbImageDownloader.setWidth(180);
					mAct.mAbImageDownloader.setHeight(180);
					mAct.mAbImageDownloader.setLoadingImage(R.drawable.myself_defaulte);
					if(item.getSex() == 0)
					{
						mAct.mAbImageDownloader.setErrorImage(R.drawable.boy_icon);
						mAct.mAbImageDownloader.setNoImage(R.drawable.boy_icon);
					}else
					{
						mAct.mAbImageDownloader.setErrorImage(R.drawable.gril_icon);
						mAct.mAbImageDownloader.setNoImage(R.drawable.gril_icon);
					}
					mAct.mAbImageDownloader.display(iv_icon, item.getImg_url());
					mAct.mAbImageDownloader.setType(0);

					tv_name.setVisibility(View.VISIBLE);
					tv_description.setVisibility(View.VISIBLE);
					v_info_content.setVisibility(View.VISIBLE);
					ll_friends_bargrame.setVisibility(View.VISIBLE);
					
					
					// message_count is read from a second parse of the raw content rather than
					// from UserDetailPageBean.
					int message_count = JSON.parseObject(base.getContent()).getIntValue("message_count");
					if(message_count > 0)
					{
						iv_message_tip.setVisibility(View.VISIBLE);
					}else
					{
						// A zero count also clears the message flag in LData.APP_INIT, so other
						// screens reading that flag agree with this hidden badge.
						LData.APP_INIT.setIs_message("0");
						iv_message_tip.setVisibility(View.GONE);
					}
				} else if (base.getType().equals("1"))
				{
					mAct.showToast(base.getMessage());
				} else if (base.getType().equals("-1"))
				{
					mAct.showTipDialog(base.getMessage(), R.string.bt_tip);
				} else
				{
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,Throwable error)
			{
				// Failures are only logged; the screen keeps whatever the last successful load
				// showed.
				WLog.d(TAG,"statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish()
			{
				mAct.closeProgressBar();
			}

		});
	}

	private void modifyUserInfo()
	{
		String url = "https://client.service.example/user/info/update";

		// Needs userInfo from an earlier successful getUserInfo; the name, sex, birth and
		// description are sent back as they were loaded, and only the image changes.
		// Without it the profile is loaded first, and its answer uploads the image.
		if (userInfo == null)
		{
			getUserInfo();
			return;
		}
		// The user fields are sent unchanged from the loaded profile, so an upload never alters
		// them.
		UserBean item = userInfo.getUser();
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("name", item.getName());
		params.put("sex", "" + item.getSex());
		params.put("birth", item.getBirth());
		params.put("description", item.getDescription());
		if (isImage)
		{
			// Cleared before the request is sent, so a failed upload is not retried by the next
			// onResume; the user has to pick an image again.
			isImage = false;
			params.put("is_image", "1");
			params.put("filename", new File(cutImagePath),"multipart/form-data");
		} else
		{
			// Without a new image the flag "2" is sent and no file part is added.
			params.put("is_image", "2");
		}
		WLog.d(TAG, "req:" + params.toString());

		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener()
		{
			@Override
			public void onStart()
			{
				mAct.showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				if (base.getCode().equals("200"))
				{
					// A successful update reloads the profile so the header shows the server's
					// stored image and fresh counters.
					getUserInfo();
				} else if (base.getType().equals("1"))
				{
					mAct.showToast(base.getMessage());
				} else if (base.getType().equals("-1"))
				{
					mAct.showTipDialog(base.getMessage(), R.string.bt_tip);
				} else
				{
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,Throwable error)
			{
				WLog.d(TAG,"statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish()
			{
				mAct.closeProgressBar();
			}

		});
	}

	private void init()
	{
		String url = "https://client.service.example/user/init";
		AbRequestParams params = new AbRequestParams();
		// Sent even when CLIENT_ID is null, since onResume calls init for logged-out users as
		// well.
		params.put("client_id", LData.CLIENT_ID);
		// The push id is added only once it is known.
		if(LData.PUSH_CLIENT_ID != null)
		{
			params.put("push_client_id", LData.PUSH_CLIENT_ID);
		}
		
		WLog.d(TAG, "req:" + params.toString());

		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener()
		{
			@Override
			public void onStart()
			{
				
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				if (base.getCode().equals("200"))
				{
					// Replaces the shared LData.APP_INIT object; on any other code the previous
					// object stays in place.
					LData.APP_INIT = JSON.parseObject(base.getContent(),AppInit.class);
				}
			}

			@Override
			public void onFailure(int statusCode, String content,Throwable error)
			{
				WLog.d(TAG,"statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish()
			{
				// onFinish runs after success or failure, so the message tip is refreshed either
				// way; getActivity is null once the fragment is detached, hence the check.
				MainAct mainAct = (MainAct)getActivity();
				if(mainAct != null)
					mainAct.updateMessageTip();
			}

		});
	}
}
