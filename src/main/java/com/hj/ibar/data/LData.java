/*
 * Holds process-wide mutable state and shared constants as static fields that the list fragments
 * read and write directly, with no accessors or synchronization. Location callbacks store
 * coordinates here, and list requests read them back along with CLIENT_ID, APP_INIT and PAGE_SIZE.
 */
package com.hj.ibar.data;

import com.hj.ibar.bean.res.AppInit;
import com.hj.ibar.bean.res.ShoppingBean;
import com.hj.ibar.bean.res.UserAlbumBean;

import java.util.List;

/** 本地数据 */
public class LData {
	/**
	 * Stays 0 until a location callback overwrites it, so a list request sent before that formats
	 * it as "0.000000"; LONGITUDE follows the same rule.
	 */
	public static double LATITUDE = 0;						// 纬度
	public static double LONGITUDE = 0;						// 经度
	/**
	 * BarGameFra opens the login screen instead of the release screen while this is null, and
	 * passes the value unchanged as the client_id request parameter.
	 */
	public static String CLIENT_ID = null;					// 设备id
	public static String USER_ID = null;					// 用户id
	public static String KEFU_PHONE = null;					// 帮助中心的客服电话
	public static String PUSH_CLIENT_ID = null;				// 推送id
	public static int WIDTH = 640;							// 手机屏幕宽度
	public static int HEIGHT;								// 手机屏幕长度
	public static ShoppingBean shoppingBean;							// 购物车列表
	public static boolean isFull = false;					// 图片加载是否是全屏显示模式的效果
	/**
	 * When null, the fragments add no cities to the title spinner and leave their city id null.
	 */
	public static AppInit APP_INIT = null;					// 应用初始化信息
	public static List<UserAlbumBean.UserAlbumInfo> userAlbumInfoList = null;
	public static int errorTimes = 0;

	public static final int ACT_TO_skip = 2030;				// 测试用途的界面跳转
	public static final int ACT_TO_LoginAct = 2003;			// 跳转到登录界面
	public static final int ACT_TO_ResetPasswordBAct = 2004;// 跳转到输入手机号码的界面
	public static final int ACT_TO_ResetPasswordCAct = 2005;// 跳转到找回密码的界面
	public static final int ACT_TO_RegistAAct = 2000;		// 跳转到输入手机号码的界面
	public static final int ACT_TO_RegistBAct = 2001;		// 跳转到手机验证的界面
	public static final int ACT_TO_RegistCAct = 2002;		// 跳转到注册成功的界面
	public static final int ACT_TO_ReleaseBarGameBAct = 2006;// 跳转发布酒局流程二
	public static final int ACT_TO_ReleaseSuccessAct = 2007;// 跳转发布活动成功的界面
	public static final int ACT_TO_LoginMainAct = 2008;		// 跳转到登录/注册的界面	
	public static final int ACT_TO_ShoppingCartAct = 2009;	// 跳转到购物车的界面
	public static final int ACT_TO_ProductDetail = 2010;	// 跳转到产品详情的界面
	public static final int ACT_TO_LoginMainACT = 2020;		// 跳转到登录注册界面
	
	// 启动二维码的返回值
	public static final int  SCANNING_REQUEST_CODE = 1111;
	
	public static final int PAGE_SIZE_IMG = 12;

	// 获取图片值
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	//使用照相机拍照获取图片
	public static final int CAMERA_WITH_DATA = 3023; 
	//截取照片结果标记  
	public static final int CAMERA_CROP_DATA = 3022; 

	public static final int CODE_TIME_OUT = 60;				// 验证码的超时
	public static final int PAGE_SIZE = 10;					// 每页条数
	
}
