/*
 * Runs the registration code-check step for password recovery, with the constructor setting the
 * parent's fields first.
 */
package com.hj.ibar.activity;

import com.hj.ibar.data.LData;

/**
 * 找回密码--验证手机验证码：与注册第二步同一界面，验证码用于找回密码，下一步是 ResetPasswordCAct
 */
public class ResetPasswordBAct extends RegistBAct {
	public ResetPasswordBAct() {
		isRegister = "0";
		next = ResetPasswordCAct.class;
		nextCode = LData.ACT_TO_ResetPasswordCAct;
	}
}
