/*
 * Shows the album pictures held in LData.userAlbumInfoList in a swipeable Gallery, opened at the
 * position passed in the intent, with a "current/total" counter and a like control that shows
 * either a plain button or the like count. The Gallery selection listener keeps current_position,
 * userAlbumInfo and operation_count in step with the visible picture, and the click handlers and
 * both server callbacks read those fields to act on the last selected picture. Liking posts to one
 * of two endpoints and patches the local bean when the reply code is "200". Deleting removes the
 * item from the adapter and then runs the selection listener by hand to refresh the controls.
 */
package com.hj.ibar.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.PictureDetailAdapter;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.UserAlbumBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

public class MyPicDetailAct extends WBaseAct implements View.OnClickListener{
	private ImageView pic_img_del,img_btn_normal,pic_img_more,mid_line;
	private PictureDetailAdapter mPicDetailAdp;
	private Gallery pic_gallery_detail;
	private TextView pic_tv_img_count,img_btn_selected;
	/**
	 * img_count is the total shown in the counter and drops by one per successful delete;
	 * operation_count mirrors the selected picture's like count; isMe comes from the intent.
	 */
	private int img_count,operation_count,isMe;
	//弹出框布局
	private View mAvatarView = null;
	/**
	 * Index of the shown picture, used both in LData.userAlbumInfoList and in the adapter.
	 */
	private int current_position=0;
	private UserAlbumBean.UserAlbumInfo userAlbumInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//接收数据，包括此布局处于Adapter的position，总共图片数，是否是自己的相册或他人相册
		current_position=Integer.parseInt(getIntent().getStringExtra("position"));
		// position and img_count arrive as string extras and are parsed, so a missing or
		// non-numeric value throws NumberFormatException; isMe is an int extra that defaults to 0.
		img_count=Integer.parseInt(getIntent().getStringExtra("img_count"));
		isMe=getIntent().getIntExtra("isMe", 0);
		//得到的当前详情的UserAlbumInfo
		userAlbumInfo=LData.userAlbumInfoList.get(current_position);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setViewWithT(R.layout.act_mypic_detail);
		hideTitleBar();
		pic_gallery_detail=(Gallery)findViewById(R.id.pic_gallery_detail);
		pic_img_del=(ImageView)findViewById(R.id.pic_img_del);
		//操作人数
		img_btn_selected=(TextView)findViewById(R.id.img_btn_selected);
		//点赞按钮
		img_btn_normal = (ImageView) findViewById(R.id.img_btn_normal);
		//“更多”按钮
		pic_img_more = (ImageView) findViewById(R.id.pic_img_more);
		mid_line = (ImageView) findViewById(R.id.mid_line);
		//isMe为1时隐藏“更多”按钮
		if (isMe == 1)
		{
			pic_img_more.setVisibility(View.GONE);
			mid_line.setVisibility(View.GONE);
		}
		//当前图片/总共图片
		pic_tv_img_count=(TextView)findViewById(R.id.pic_tv_img_count);
		// The counter is 1-based: position 0 of 5 pictures reads "1/5".
		pic_tv_img_count.setText((current_position+1)+"/"+img_count);
		
		pic_img_del.setOnClickListener(this);
		pic_img_more.setOnClickListener(this);
		img_btn_selected.setOnClickListener(this);
		img_btn_normal.setOnClickListener(this);
		//初始化图片适配器
		mPicDetailAdp=new PictureDetailAdapter(this);
		mPicDetailAdp.initList(LData.userAlbumInfoList);
		pic_gallery_detail.setAdapter(mPicDetailAdp);
		//显示当前位置的图片
		pic_gallery_detail.setSelection(current_position);
		//如果有人点过赞则显示点赞人数，按钮隐藏
		if (userAlbumInfo.getOperation_count()>0)
		{
			img_btn_normal.setVisibility(View.GONE);
			img_btn_selected.setText(userAlbumInfo.getOperation_count()+"");	
			img_btn_selected.setVisibility(View.VISIBLE);
		}	
		//滑动浏览图片时发生的操作有：1.点赞按钮改变，2.点赞人数变化，3.当前图片序号变化
		pic_gallery_detail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			//选中改变时调用的方法
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//当前用户滑动到第几张图了
				current_position=position;
				//得到当前图片的UserAlbumInfo
				userAlbumInfo=LData.userAlbumInfoList.get(current_position);
				//点赞总人数
				operation_count=userAlbumInfo.getOperation_count();
				//如果有人点过赞则显示醒目点赞按钮，和点赞人数
				if (operation_count>0)
				{
					// With 3 likes the count button reads "3" and the plain button is hidden; with
					// 0 likes the plain button shows instead.
					img_btn_selected.setVisibility(View.VISIBLE);
					img_btn_normal.setVisibility(View.GONE);
					img_btn_selected.setText(operation_count+"");
				}
				//否则，隐藏人数，显示无色点赞按钮
				else
				{
					img_btn_selected.setVisibility(View.GONE);
					img_btn_normal.setVisibility(View.VISIBLE);
				}
				// Swiping to index 2 of 5 updates the counter to "3/5".
				pic_tv_img_count.setText((current_position+1)+"/"+img_count);
				
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				
				
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Both like controls share the same toggle, so it works whichever of the two is visible.
		switch (v.getId()) {
			//关闭界面
			case R.id.pic_img_del:
				finish();
				// The transition is set straight after finish so the screen slides out to the
				// right.
				this.overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
				break;
			//更多按钮，弹出Dialog
			case R.id.pic_img_more:
				// Reuses the avatar chooser layout: its album button is relabelled as delete and
				// its camera button is hidden.
				mAvatarView = getLayoutInflater().inflate(R.layout.view_choose_avatar,null);
				Button del_pic = (Button) mAvatarView.findViewById(R.id.choose_album);
				del_pic.setText("删除图片");
				del_pic.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is closed before the request starts, so the progress bar is
						// not hidden behind it.
						closeDialog();
						goDelPicToServer();
					}
				});
				Button cam = (Button) mAvatarView.findViewById(R.id.choose_cam);
				cam.setVisibility(View.GONE);
				Button cancelButton = (Button) mAvatarView.findViewById(R.id.choose_cancel);
				cancelButton.setOnClickListener(new View.OnClickListener() {	
					public void onClick(View v) {
						closeDialog();
					}
				});
				showDialog(mAvatarView, Gravity.BOTTOM);
				break;
				case R.id.img_btn_selected:
					// has_operation 1 means the user already liked this picture, so true asks for
					// a cancel and false asks for a like.
					if (userAlbumInfo.getHas_operation()==1)
					{
						goAddAndCancelOperation(true);
					}else 
					{
						goAddAndCancelOperation(false);
					}
					break;
				case R.id.img_btn_normal:
					if (userAlbumInfo.getHas_operation()==1)
					{
						goAddAndCancelOperation(true);
					}else 
					{
						goAddAndCancelOperation(false);
					}
					break;
			default:
				break;
		}
	}
	/**
	 * 点赞和取消赞
	 * 
	 * @param flag true 取消赞，false 点赞
	 */
	private void goAddAndCancelOperation(final boolean flag) 
	{
		String url = null;
		// flag picks the cancel endpoint when true and the like endpoint when false; the other
		// parameters are the same.
		if (flag)
		{	
			url = "https://client.albumhost.example/user/album/cancelOperation";
		}else
		{
			url = "https://client.albumhost.example/user/album/operation";
		}
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		// The picture id is read from userAlbumInfo when the call is made, which is the picture
		// selected at click time.
		params.put("img_id", userAlbumInfo.getId()+"");

		WLog.d(TAG, "req:" + params.toString());

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() 
		{
			
			@Override
			public void onSuccess(int statusCode, String content)
			{
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200"))
				{
					// Cancelling with a count of 3 stores 2 and has_operation 0; liking from 0
					// stores 1 and has_operation 1.
					userAlbumInfo.setOperation_count(flag?--operation_count:++operation_count);
					userAlbumInfo.setHas_operation(flag?0:1);
					// The count is read back from the bean, then the same visibility rule as the
					// selection listener is applied.
					operation_count=userAlbumInfo.getOperation_count();
					if (operation_count>0)
					{
						img_btn_selected.setVisibility(View.VISIBLE);
						img_btn_normal.setVisibility(View.GONE);
						img_btn_selected.setText(operation_count+"");	
					}else {
						img_btn_selected.setVisibility(View.GONE);
						img_btn_normal.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// Any other code is only logged, so the like controls keep their old state.
					WLog.d(TAG, "res:" + content);
				}
			}

			@Override
			public void onStart() 
			{
				// The progress bar opened here is closed in onFinish.
				showProgressBar();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) 
			{
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}


			@Override
			public void onFinish() 
			{
				closeProgressBar();
			}
		});
	}
	/**
	 * 向服务器删除图片
	 */
	protected void goDelPicToServer() {
		String url = "https://client.albumhost.example/user/album/delete";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		// Delete sends the same picture id, but under the user_album_id key.
		params.put("user_album_id", userAlbumInfo.getId()+"");
		WLog.d(TAG, "req:" + params.toString());
		System.out.println(params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				System.out.println(content.toString());
				
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200"))
				{
					//从相册删除图片
					mPicDetailAdp.removeList(current_position);
					
					//相册图片数有变
					if (mPicDetailAdp.getCount()<1) {
						// Removing the last picture leaves nothing to show, so the screen closes.
						finish();
					}else {
						// Steps back one so the preceding picture is shown; at index 0 the
						// position stays, and index 0 now holds the picture that followed.
						// Example: deleting index 3 of 5 selects index 2 and reads "3/4".
						if (current_position>0) {
							pic_gallery_detail.setSelection(--current_position);
							System.out.println("当前选择的条目为"+current_position);
						}
						img_count--;
						// Calls the listener directly with a null view to refresh the like
						// controls and counter, because at index 0 no setSelection call is made
						// here.
						pic_gallery_detail.getOnItemSelectedListener().onItemSelected(pic_gallery_detail, null, current_position, 0);
						pic_tv_img_count.setText((current_position+1)+"/"+img_count);
					}
				}
				else
				{
					// A non-200 reply shows the server's message in a tip dialog.
					showTipDialog(base.getMessage(), R.string.my_pic_up_failure);
				}
			}

			@Override
			public void onStart() {
				//加载圈圈圈
				showProgressBar();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				//显示错误
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}


			@Override
			public void onFinish() {
				//圈圈圈消失
				closeProgressBar();
			}
		});
	}


}
