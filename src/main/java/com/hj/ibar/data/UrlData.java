package com.hj.ibar.data;

/** 本地服务 URL */
public class UrlData {

	// host
	public static final String URL_HOST = "http://client.nightlife.example/";

	public static final String RES_OK = "200";				// 成功
	public static final String RES_TIP_TOAST = "1";			// 以 toast 提示
	public static final String RES_TIP_DIALOG = "-1";		// 以对话框提示

}
