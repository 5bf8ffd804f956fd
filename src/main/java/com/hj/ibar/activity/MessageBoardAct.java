/*
 * Shows a paged message board for one bar game and lets a client with an id post a text comment
 * with an optional cropped photo. The pull-to-refresh header, onResume, comment deletion and every
 * finished post all reload page 1 through getBarGameCommentList, while the footer loads further
 * pages until total_page. The photo flow runs through onActivityResult: an album or camera result
 * goes to CropImageAct, and the cropped path sets cutImagePath and isImage, which addComment reads
 * and clears. The content field holds the trimmed input text and is shared by the send check and
 * the post request.
 */
package com.hj.ibar.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.BarGameCommentAdp;
import com.hj.ibar.adapter.BarGameCommentAdp.OnCommentListItemListener;
import com.hj.ibar.bean.BarGameCommentList;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbFileUtil;
import com.hj.ibar.utils.AbStrUtil;
import com.hj.ibar.utils.GetUriPath;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;
import com.hj.ibar.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.hj.ibar.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class MessageBoardAct extends WBaseAct implements OnClickListener{

	private AbPullToRefreshView mb_prv;
	private ListView mb_lv;
	private BarGameCommentAdp adapter;
	/**
	 * Last parsed list response; each successful load copies its total_page and is_join_game into
	 * fields.
	 */
	private BarGameCommentList barGameCommentList;

	private View mAvatarView = null;// 头像
	/**
	 * Set only when the upload button finds an image directory; the camera output file is created
	 * inside it.
	 */
	private File PHOTO_DIR = null;// 存放照片的文件夹
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String mFileName;
	/**
	 * Path returned by CropImageAct; it is sent only while isImage is true, which lasts from the
	 * crop result until the next post or until the preview is removed.
	 */
	private String cutImagePath = null;
	private boolean isImage = false;
	/**
	 * Starts as an empty string so the send check works before anything is typed.
	 */
	private String content = "";
	/**
	 * page is 1-based and total_page bounds footer loads: with total_page 3 and page 3, the footer
	 * shows the end toast instead of requesting page 4.
	 */
	private int total_page;
	private int page = 1;
	protected boolean isSingleLine = false;
	private int bar_game_id;
	private EditText input_box_et;
	private TextView send_tv;
	private ImageView upload_photo_iv;
	private ImageView add_photo_iv;
	private RelativeLayout add_photo_ll;
	/**
	 * Server flag that stays null until a list load succeeds; while null, tapping send does
	 * nothing, and "0" blocks posting.
	 */
	private String is_join_game;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path written by onSaveInstanceState, so a CAMERA_WITH_DATA
		// result can still find the file after the activity is recreated.
		if (savedInstanceState != null && savedInstanceState.getString("mCurrentPhotoFile") != null)
			mCurrentPhotoFile = new File(savedInstanceState.getString("mCurrentPhotoFile"));
		// The default is the field's initial value, 0.
		bar_game_id = getIntent().getIntExtra("bar_game_id", bar_game_id);
		setViewWithT(R.layout.act_bar_game_message_board);
		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setTitleText(R.string.tip_message_board_title, 20, Color.WHITE);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		mb_prv  = (AbPullToRefreshView)findViewById(R.id.message_board_PullToRefreshView);
		mb_lv = (ListView)findViewById(R.id.message_board_lv);
		
		LinearLayout leave_message_ll = (LinearLayout)findViewById(R.id.leave_message_ll);
		// Without a client id, the compose bar is hidden.
		if( LData.CLIENT_ID == null){
			leave_message_ll.setVisibility(View.GONE);
		}
		
		mb_prv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// Page 1 responses replace the adapter list rather than append to it.
				page = 1;
				getBarGameCommentList(page);
			}
		});
		
		mb_prv.setOnFooterLoadListener(new OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				if( page < total_page){
					page++;
					getBarGameCommentList(page);
				}else{
					mb_prv.onFooterLoadFinish();
					showToast(R.string.tip_bar_game_end);
				}
			}
		});
		
		mb_prv.getHeaderView().setHeaderProgressBarDrawable(this.getResources().
				getDrawable(R.drawable.progress_circular));
		//设置footerView样式
		mb_prv.getFooterView().setFooterProgressBarDrawable(this.getResources().
				getDrawable(R.drawable.progress_circular));
		
		// After a delete, the list reloads from page 1 so it matches the server.
		adapter = new BarGameCommentAdp(this, new OnCommentListItemListener() {
			
			@Override
			public void onCommentDelete() {
				page = 1;
				getBarGameCommentList(page);
			}
		});
		
		add_photo_ll = (RelativeLayout)findViewById(R.id.add_photo_ll);
		add_photo_iv = (ImageView)findViewById(R.id.add_photo_iv);
		upload_photo_iv = (ImageView)findViewById(R.id.upload_photo_iv);
		input_box_et = (EditText)findViewById(R.id.input_box_et);
		send_tv = (TextView)findViewById(R.id.send_tv);
		send_tv.setClickable(true);
		upload_photo_iv.setOnClickListener(this);
		send_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( is_join_game != null){
					if( is_join_game.equals("0")){
						showToast("亲，您还没有加入该酒局，不能发表");
					}else{
						
						// Posting needs non-empty text or a photo preview; the preview lives in
						// the background of add_photo_iv, which a successful post or the remove
						// tap clears.
						if(content.equals("") && add_photo_iv.getBackground() == null){
							showToast("请输入您要留言的内容或者上传的图片");
						}else{
							addComment();
						}
					}
				}
			}
		});

		//输入框监听事件
		input_box_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the widget rather than s and trims, so text made only of whitespace counts
				// as empty.
				content = input_box_et.getText().toString().trim();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	MyHandler mHandler = new MyHandler(this);
	/**
	 * Finishes the activity one second after a code 110 response; the WeakReference keeps the
	 * pending message from holding the activity strongly.
	 */
	static class MyHandler extends Handler {
	    WeakReference<MessageBoardAct> mActivity;

	    MyHandler(MessageBoardAct activity) {
	        mActivity = new WeakReference<MessageBoardAct>(activity);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        MessageBoardAct theActivity = mActivity.get();
	        theActivity.finish();
	        theActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null); 
	    }
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including returns from the picker and the cropper.
		page = 1;
		getBarGameCommentList(page);
	
	}
	
	/**
	 * 获取酒局留言列表
	 * @param pageNum
	 */
	private void getBarGameCommentList(final int pageNum){
		// Requests one page of 10 comments; a response with code 200 has its content field parsed
		// again as the list bean, and onFinish stops both pull indicators whatever the outcome.
		String url = "http://client.demo.example/game/comment/list";
		AbRequestParams  params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("bar_game_id", bar_game_id+"");
		params.put("page", pageNum+"");
		params.put("page_size", "10");
		WLog.d(TAG,"req:"+params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG,"res:"+content);

				NormalRes base = JSON.parseObject(content,NormalRes.class);
				if(base.getCode().equals("200")){
					barGameCommentList = JSON.parseObject(base.getContent(), BarGameCommentList.class);
					total_page = barGameCommentList.getTotal_page();
					is_join_game = barGameCommentList.getIs_join_game();
					// An empty first page clears the list, an empty later page changes nothing,
					// and a null list shows the end toast.
					if(barGameCommentList.getBar_game_comment_list() != null){
						if( barGameCommentList.getBar_game_comment_list().size() > 0){
							// Page 1 installs the adapter with a fresh list; page 2 onward
							// appends, so loading pages 1 then 2 shows 20 items.
							if(1 == pageNum){
								adapter.initList(barGameCommentList.getBar_game_comment_list());
								mb_lv.setAdapter(adapter);
							}else{
								adapter.addList(barGameCommentList.getBar_game_comment_list());
							}
						}
						else if (1 == pageNum) adapter.clearList();
					}else{
						showToast(R.string.tip_bar_game_end);
					}
				}else if(base.getCode().equals("110")){
					showToast(base.getMessage());
					// The empty message reaches MyHandler after 1000 ms, which closes this screen.
					Message msg = new Message();
					mHandler.sendMessageDelayed(msg, 1000);
				}else{
					// Other codes: type "1" is ignored here, "-1" shows a dialog, and any other
					// type is only logged.
					if(!base.getType().equals("1")){
						if(base.getType().equals("-1")){
							showTipDialog(base.getMessage(),R.string.bt_tip);
						}else{
							 WLog.d(TAG,"msg:"+base.getMessage());
						}
					}
				}
			}
			
			@Override
			public void onStart() {
				showProgressBar();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG,"statusCode:"+statusCode+"content:"+content);
			}
			
			@Override
			public void onFinish(){
				closeProgressBar();
				mb_prv.onHeaderRefreshFinish();
				mb_prv.onFooterLoadFinish();
			}
			
		});
	}
	
	
	
	/**
	 * 添加留言（game）
	 */
	private void addComment(){
		// has_img is "1" with the cropped file attached as multipart data, or "2" with no file;
		// isImage is cleared before the request, so one crop is sent at most once.
		String url = "http://client.demo.example/game/comment/add";
		AbRequestParams  params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("bar_game_id", bar_game_id+"");
		params.put("content", content);
		if(isImage){
			isImage = false;
			params.put("has_img", "1");
			params.put("filename",  new File(cutImagePath), "multipart/form-data");
		}else{
			params.put("has_img", "2");
		}
		WLog.d(TAG,"req:"+params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){
			
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG,"res:"+content);
				
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				// Clearing the EditText fires the TextWatcher, which resets content to an empty
				// string.
				if(base.getCode().equals("200")){
					showToast("发送成功");
					adapter.notifyDataSetChanged();
					add_photo_iv.setImageDrawable(null);
					add_photo_iv.setBackground(null);
					add_photo_ll.setVisibility(View.GONE);
					input_box_et.setText("");
				}else{
					if(base.getType().equals("1")){
						showToast(base.getMessage());
					}else if(base.getType().equals("-1")){
						showTipDialog(base.getMessage(),R.string.bt_tip);
					}else{
						   WLog.d(TAG,"msg:"+base.getMessage());
					}
				}
			}
			
			@Override
			public void onStart() {
				showProgressBar();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG,"statusCode:"+statusCode+"content:"+content);
			}
			
			@Override
			public void onFinish(){
				// The list reloads from page 1 whether the post succeeded or failed.
				closeProgressBar();
				page = 1;
				getBarGameCommentList(page);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null)
			outState.putString("mCurrentPhotoFile", mCurrentPhotoFile.getPath());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code is handled only on RESULT_OK, so a cancelled pick, capture or crop
		// leaves the state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case LData.PHOTO_PICKED_WITH_DATA: {
				// The album URI is resolved to a file path; that path and GetUriPath.orientation
				// go to the cropper, whose result comes back as CAMERA_CROP_DATA.
				Uri originalUri = data.getData();
				//取得真实文件路径
				String path = GetUriPath.getPath(this,originalUri);
				if (!AbStrUtil.isEmpty(path)) {
					Intent intent = new Intent(this, CropImageAct.class);
					intent.putExtra("PATH", path);
					intent.putExtra("orientation", GetUriPath.orientation);
					startActivityForResult(intent, LData.CAMERA_CROP_DATA);
				} else {
					showToast("未在存储卡中找到这个文件");
				}
				break;
			}
			case LData.CAMERA_WITH_DATA: {
				// The camera wrote into mCurrentPhotoFile, which the camera button set or onCreate
				// restored.
				String path = mCurrentPhotoFile.getPath();
				WLog.d(TAG,"将要进行裁剪的图片的路径是 = " + path);
				Intent intent = new Intent(this, CropImageAct.class);
				intent.putExtra("PATH", path);
				startActivityForResult(intent, LData.CAMERA_CROP_DATA);
				break;
			}

			case LData.CAMERA_CROP_DATA:
				// The cropped image becomes the background, with the delete icon drawn on top;
				// tapping it reaches the add_photo_iv case in onClick.
				cutImagePath = data.getStringExtra("PATH");
				WLog.d(TAG,"裁剪后得到的图片的路径是 = " + cutImagePath);
				if(cutImagePath != null){
					add_photo_iv.setImageResource(R.drawable.message_board_del);
					add_photo_iv.setBackground(BitmapDrawable.createFromPath(cutImagePath));
					add_photo_ll.setVisibility(View.VISIBLE);
					add_photo_iv.setOnClickListener(this);
					isImage = true;
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.upload_photo_iv:
			showToast("上传图片");
			// The picker dialog opens only when a client id is set.
			if( LData.CLIENT_ID != null){
				// 显示头像对话框
				mAvatarView = getLayoutInflater().inflate(
						R.layout.view_choose_avatar, null);
				// 图片保存路径
				String photo_dir = AbFileUtil.getImageDownFullDir();
				// When no image directory is available, PHOTO_DIR keeps its earlier value, null on
				// first use, and the dialog still opens.
				if (AbStrUtil.isEmpty(photo_dir)) {
					showToast("存储卡不存在");
				} else {
					PHOTO_DIR = new File(photo_dir);
				}
				
				Button albumButton = (Button) mAvatarView
						.findViewById(R.id.choose_album);
				Button camButton = (Button) mAvatarView
						.findViewById(R.id.choose_cam);
				Button cancelButton = (Button) mAvatarView
						.findViewById(R.id.choose_cancel);
				albumButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 从相册中去获取
						closeDialog();
						try {
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT, null);
							intent.setType("image/*");
							startActivityForResult(intent,
									LData.PHOTO_PICKED_WITH_DATA);
						} catch (ActivityNotFoundException e) {
							showToast("没有找到照片");
						}
					}
				});
		
				camButton.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						closeDialog();
						String status = Environment.getExternalStorageState();
						if (status.equals(Environment.MEDIA_MOUNTED)) {
							try {
								// A name built from the current time in milliseconds gives each
								// capture its own file.
								mFileName = System.currentTimeMillis() + ".jpg";
								mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE, null);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(mCurrentPhotoFile));
								startActivityForResult(intent, LData.CAMERA_WITH_DATA);
							} catch (Exception e) {
								showToast("未找到系统相机程序");
							}
						} else {
							showToast("没有可用的存储卡");
						}
					}
				});
				
				cancelButton.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						closeDialog();
					}
				});
				
				showDialog(mAvatarView, Gravity.BOTTOM);
			}
			break;
		case R.id.add_photo_iv:		
			// Removal clears the preview and the flag but leaves add_photo_ll visible.
			add_photo_iv.setImageDrawable(null);
			add_photo_iv.setBackground(null);
			isImage = false;
			break;
			
		default:
			break;
		}
	}

	
	
	/**
	 * Only ACTION_DOWN checks the keyboard; other events go to the window and then to onTouchEvent
	 * if the window does not consume them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// 获得当前得到焦点的View
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null && v != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
			}
			return super.dispatchTouchEvent(ev);
			}

		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (this.getWindow().superDispatchTouchEvent(ev)) {
			return true;
			}

		return onTouchEvent(ev);
		}

	/**
	 * Returns false only when the focused view is an EditText and the touch lies strictly inside
	 * its window bounds: for an EditText at left 0, top 800, 600 wide and 100 tall, (300, 850)
	 * keeps the keyboard and (300, 700) hides it.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], right = left + v.getWidth(), bottom = top
					+ v.getHeight();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
				}
			}
		return true;
		}

	
}
