/*
 * Shows a user's album as a paged grid and, when LData.CLIENT_ID is set, lets the user add a photo
 * from the gallery or the camera, crop it and upload it. onResume, pull-down refresh and footer
 * load all go through getUserDataToServer, which asks for 12 items per page. The shared pager
 * field decides whether a response replaces the adapter's list or is appended to it. An upload
 * runs from imgUpToServer's chooser dialog to the picker or camera, back to onActivityResult, on
 * to CropImageAct, and then to goUpPicToServer, whose onFinish reloads page 1.
 */
package com.hj.ibar.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.PictureAdapter;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.UserAlbumBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbFileUtil;
import com.hj.ibar.utils.AbStrUtil;
import com.hj.ibar.utils.GetUriPath;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import java.io.File;
import java.util.List;

/**
 * 我的相册
 */
public class MyPicAct extends WBaseAct implements View.OnClickListener,AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{
	
	private WTitleBar titleBar;
	private AbPullToRefreshView mAbPullToRefreshView;
	private GridView gallery_pic;
	private PictureAdapter mPicAdapter;
	private DisplayMetrics outMetrics;
	/**
	 * Page number of the latest request. The success handler checks this field, not the pageNum
	 * argument: when it is 1, a non-empty page replaces the grid's list; otherwise the page is
	 * appended.
	 */
	private int pager = 1;
	private TextView img_center_upload,img_top_upload; 
	//相机相关
	private static final int REQUEST_CODE_ALBUM = 3021;              //相册的切图
	private static final int REQUEST_CODE_CROP = 3022;              //相册的切图
	private static final int REQUEST_CODE_CAMERA = 3023;             //相机
	private boolean isImage ;
	/**
	 * Set by imgUpToServer from AbFileUtil.getImageDownFullDir, but only when that path is not
	 * empty; the camera's output file is created inside it.
	 */
	private File PHOTO_DIR = null;
	/**
	 * Camera output target. onSaveInstanceState saves its path and onCreate restores it, so the
	 * REQUEST_CODE_CAMERA branch can still find the photo if the activity is recreated while the
	 * camera is open.
	 */
	private File mCurrentPhotoFile;
	private String mFileName ;
	private View mAvatarView = null;
	/**
	 * Filled from the crop result's PATH extra, while noCutImagePath comes from NPATH;
	 * goUpPicToServer uploads noCutImagePath whenever it is non-null.
	 */
	private String cutImagePath = null;	//裁剪图片url
	private String noCutImagePath;	//不切图的图片url ， 如果两个路径问题时，则取不切图的路径
	/**
	 * Copied from the album response; 1 hides both upload buttons, and the value is forwarded to
	 * MyPicDetailAct.
	 */
	protected int isMe;
	private String user_id,user_name;
	/**
	 * album_count from the latest response that returned a non-empty page; sent to the detail
	 * screen as a string.
	 */
	private int img_count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null; getUserDataToServer then falls back to LData.USER_ID and stores it in this
		// field for later pages.
		user_id = this.getIntent().getStringExtra("user_id");
		user_name = this.getIntent().getStringExtra("user_name");
		// The screen width in pixels is passed to PictureAdapter.initList whenever page 1 is
		// loaded.
		outMetrics= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		setViewWithT(R.layout.act_pic);
		setMainViewBackground(R.color.bg_regist_color);	
		titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back,this);
		titleBar.setTitleText("", 20, Color.WHITE);
		if(user_name != null){
			titleBar.setTitleText(user_name+"相册", 20, Color.WHITE);
		}else{
			titleBar.setTitleText("我的相册", 20, Color.WHITE);
		}
		
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.myPic_PullToRefreshView);	//下拉刷新控件
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		img_center_upload = (TextView)findViewById(R.id.img_center_upload);
		img_top_upload = (TextView)findViewById(R.id.img_top_upload);
		gallery_pic = (GridView)findViewById(R.id.gallery_pic);
		gallery_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The full list is handed to the detail screen through the static
				// LData.userAlbumInfoList, while position and img_count go as strings.
				LData.userAlbumInfoList = mPicAdapter.getList();
				startActivity(new Intent(MyPicAct.this,MyPicDetailAct.class)
					.putExtra("position", position+"")
					.putExtra("img_count", img_count+"")
					.putExtra("isMe", isMe));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
		});
		img_center_upload.setOnClickListener(this);
		img_top_upload.setOnClickListener(this);
		mPicAdapter = new PictureAdapter(this);
		// Restores the camera file path written by onSaveInstanceState, so a camera result that
		// arrives after recreation still has its file.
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// Without a client id nothing is requested, so the grid stays empty until login.
		if(LData.CLIENT_ID != null){
			// Reloads from page 1, which replaces the list.
			pager = 1;
			getUserDataToServer(pager);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID:	//返回
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.img_top_upload:	//上传图片
			imgUpToServer();
			break;
		case R.id.img_center_upload:	//上传图片
			imgUpToServer();
			break;
		}
	}
	
	private void imgUpToServer() {
		if(LData.CLIENT_ID != null){
			// The chooser view is inflated again on each tap, so every dialog gets new buttons and
			// listeners.
			mAvatarView = getLayoutInflater().inflate(R.layout.view_choose_avatar, null);
			String photo_dir = AbFileUtil.getImageDownFullDir();	//相片下载路径
			// An empty directory only shows a toast; the dialog is still built and shown below,
			// and PHOTO_DIR keeps its earlier value.
			if (AbStrUtil.isEmpty(photo_dir)) {
				showToast("存储卡不存在");
			} else {
				PHOTO_DIR = new File(photo_dir);
			}

			Button albumButton = (Button) mAvatarView.findViewById(R.id.choose_album);
			Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
			Button cancelButton = (Button) mAvatarView.findViewById(R.id.choose_cancel);
			albumButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog();
					try {
						//查看相册
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						startActivityForResult(intent, REQUEST_CODE_ALBUM);
					} catch (ActivityNotFoundException e) {
						showToast("没有找到照片");
					}
				}
			});

			camButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog();
					// The camera path is taken only when external storage is mounted, because the
					// photo is written to a file on it.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断存储卡是否可以用，可用进行存储
						try {
							//使用相机，并返回相片
							mFileName = System.currentTimeMillis() + ".jpg";           //用当前时间给取得的图片命名，防止重名
							mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
							// With EXTRA_OUTPUT set, the camera writes the full image to
							// mCurrentPhotoFile, which is why the camera branch of
							// onActivityResult reads the path from that field.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
							startActivityForResult(intent, REQUEST_CODE_CAMERA);          //向startActivity发送指令,让Android去启动摄像头去照照片{相机}
						} catch (Exception e) {
							showToast("未找到系统相机程序");
						}
					} else {
						showToast("没有可用的存储卡");
					}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog();
				}
			});
			showDialog(mAvatarView,80);
		}else{
			// Not logged in, so the login screen opens instead of the chooser.
			startActivity(new Intent(this,LoginMainAct.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
		}
	}
	
	/**
	 * 上传图片到服务器
	 */
	private void goUpPicToServer(){
		String url = "https://client.app.example/user/album/upload";
		
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		// Uploads the cropped file only when there is no uncropped path. With both present, the
		// NPATH file is sent.
		if(noCutImagePath == null){
			params.put("filename", new File(cutImagePath), "multipart/form-data");
		}else{
			params.put("filename", new File(noCutImagePath), "multipart/form-data");
		}
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG,"res:"+content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				// The code is compared as a string; any code other than "200" shows the server's
				// message as a toast.
				if(base.getCode().equals("200")){
					showToast("上传成功");
				}else{
					showToast(base.getMessage());
					WLog.d(TAG, "msg:"+base.getMessage());
				}
			}
			@Override
			public void onStart() {
				showProgressBar();	//显示进度框
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				WLog.d(TAG,"statusCode:"+statusCode+"content:"+content);
				showToast("上传失败");
			}
			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the grid is reloaded from page
				// 1 whatever the upload result.
				pager = 1;
				getUserDataToServer(pager);
				closeProgressBar();
			}
		});
	}
	
	/**
	 * 获取用户的相册
	 */
	private void getUserDataToServer(final int pageNum){
		String url = "https://client.app.example/user/album/list";
		
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		// Falls back to the logged-in user's id, so opening this screen without a user_id extra
		// shows the user's own album.
		if(user_id == null){
			user_id = LData.USER_ID;
		}
		params.put("user_id", user_id);
		params.put("page", pageNum+"");
		// The page size is fixed at 12. For example, page 3 asks for items 25 to 36.
		params.put("page_size", "12");
		
		WLog.d(TAG,"req:"+params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				WLog.d(TAG,"res:"+content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if(base.getCode().equals("200")){
					UserAlbumBean albumBean = JSON.parseObject(base.getContent(), UserAlbumBean.class);
					List<UserAlbumBean.UserAlbumInfo> user_album_list = albumBean.getUser_album_list();
					// Once the album has any photo, the centered upload button gives way to the
					// top one.
					if(albumBean.getAlbum_count()>0){
						img_center_upload.setVisibility(View.GONE);
						img_top_upload.setVisibility(View.VISIBLE);
					}
					isMe = albumBean.getIsMe();
					// Runs after the album_count check, so a value of 1 hides both buttons even
					// when photos exist.
					if(isMe == 1){
						img_center_upload.setVisibility(View.GONE);
						img_top_upload.setVisibility(View.GONE);
					}
					// img_count and the list change only for a non-empty page. With pager at 1,
					// initList replaces the list and the adapter is set again; with pager at 2,
					// the 12 new items are appended.
					if(user_album_list.size()>0){
						img_count = albumBean.getAlbum_count();
						if(1 == pager){
							mPicAdapter.initList(albumBean.getUser_album_list(),outMetrics.widthPixels);
							gallery_pic.setAdapter(mPicAdapter);
						}else{
							mPicAdapter.addList(albumBean.getUser_album_list());
						}
					}else{
						// An empty first page means the album is empty, so the centered upload
						// button returns. An empty later page undoes the increment from
						// onFooterLoad: for example, with 24 photos, asking for page 3 moves pager
						// from 3 back to 2 and shows the end-of-list toast.
						if(pager == 1){
							img_center_upload.setVisibility(View.VISIBLE);
							img_top_upload.setVisibility(View.GONE);
						}else{
							pager--;
							showToast(R.string.tip_bar_game_end);
						}
					}
					System.gc();
				}
			}
			@Override
			public void onStart() {
				showProgressBar();	//显示进度框
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				WLog.d(TAG,"statusCode:"+statusCode+"content:"+content);
				// Rolls back only a failed footer load that is still the latest request. If a
				// refresh has already reset pager to 1, it is left alone. Example: page 3 fails
				// while pager is 3, so pager goes back to 2.
				if(pageNum > 1 && pager == pageNum)
					pager--;
			}
			@Override
			public void onFinish() {
				closeProgressBar();
				// Both indicators are finished because the same request serves pull-down refresh,
				// footer load and onResume.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// pager advances before the request and is rolled back if the request fails or finds no more. page_size
		// is fixed at 12.
		pager ++;
		getUserDataToServer(pager);
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		pager = 1;
		getUserDataToServer(pager);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result returns here before data is read, so cancelled pickers, camera or
		// crop screens do nothing.
		if(resultCode != Activity.RESULT_OK)return;
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                // The gallery Uri is turned into a file path. GetUriPath.orientation is read right
                // after getPath and passed to the crop screen with it.
                Uri imageUri = data.getData();
                String currentFilePath = GetUriPath.getPath(this, imageUri);
				if(!AbStrUtil.isEmpty(currentFilePath)){
	                Intent intent = new Intent(MyPicAct.this,CropImageAct.class);
	                intent.putExtra("PATH", currentFilePath);
	                intent.putExtra("orientation", GetUriPath.orientation);
	                startActivityForResult(intent,REQUEST_CODE_CROP);
				}else {
					showToast("未在存储卡中找到这个文件");
				}
                break;

            // The camera writes to the EXTRA_OUTPUT file, so the path comes from
            // mCurrentPhotoFile, not from data. That field must still hold the file set when
            // the camera was launched.
            case REQUEST_CODE_CAMERA:
            	WLog.d(TAG, "将要进行裁剪的图片的路径是 = " + mCurrentPhotoFile.getPath());
            	String photoPath = mCurrentPhotoFile.getPath();
                Intent cropIntent = new Intent(MyPicAct.this,CropImageAct.class);
                cropIntent.putExtra("PATH", photoPath);
            	startActivityForResult(cropIntent, REQUEST_CODE_CROP);		//切图并返回切完图的图片
            	break;

            case REQUEST_CODE_CROP:
            	// The crop screen returns two paths, PATH and NPATH. An upload starts only if at
            	// least one of them is present.
            	cutImagePath = data.getStringExtra("PATH");
            	noCutImagePath = data.getStringExtra("NPATH");
            	WLog.d(TAG, "裁剪后得到的图片的路径是 = " + cutImagePath);
            	//直接上传到后台
            	if(cutImagePath != null || noCutImagePath != null){
            		goUpPicToServer();
            	}
                break;
        }
        
    }
}
