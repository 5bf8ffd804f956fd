/*
 * Runs the first registration step for password recovery, with the constructor setting the
 * parent's fields before any lifecycle method reads them.
 */
package com.hj.ibar.activity;

import com.hj.ibar.data.LData;

/**
 * 找回密码--输入手机号码、获取验证码：与注册第一步同一界面，验证码用于找回密码，下一步是 ResetPasswordBAct
 */
public class ResetPasswordAAct extends RegistAAct {
	public ResetPasswordAAct() {
		isRegister = "0";
		next = ResetPasswordBAct.class;
		nextCode = LData.ACT_TO_ResetPasswordBAct;
	}
}
