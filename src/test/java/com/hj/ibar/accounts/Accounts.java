package com.hj.ibar.accounts;

import static com.hj.ibar.AppTest.waitFor;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.utils.MD5;
import com.hj.ibar.utils.http.AbHttpUtil;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

/** The accounts tests' own data: new phones, the SMS codes the server stand-in logs, new users. */
class Accounts {

	/** A phone number nobody has registered yet. */
	static String newPhone() {
		return String.format("139%08d", new Random().nextInt(100000000));
	}

	/** The last SMS code sent to the phone (the server stand-in logs it). */
	static String smsCode(String phone) throws Exception {
		String code = null;
		List<String> lines = Files.readAllLines(Paths.get("target/server/server.log"), StandardCharsets.UTF_8);
		for (String line : lines) {
			int at = line.indexOf("SMS code for " + phone + ": ");
			if (at >= 0) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	/** Posts to the server as the app does and returns the answer, once it has come. */
	static NormalRes post(String url, AbRequestParams params) {
		final NormalRes[] res = new NormalRes[1];
		AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				res[0] = JSON.parseObject(content, NormalRes.class);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				throw new AssertionError(url + ": " + statusCode);
			}

			@Override
			public void onFinish() {
			}
		});
		waitFor(() -> res[0] != null);
		return res[0];
	}

	/** Registers a new user with the password and returns its phone. */
	static String newUser(String password) throws Exception {
		String phone = newPhone();
		AbRequestParams p = new AbRequestParams();
		p.put("phone", phone);
		p.put("isRegister", "1");
		post("http://client.app.example/user/code", p);
		p.put("code", smsCode(phone));
		post("http://client.app.example/user/code/check", p);
		MD5 md5 = new MD5();
		p.put("password", md5.getMD5ofStr(md5.getMD5ofStr(password)));
		p.put("name", "u" + phone.substring(7));
		p.put("sex", "0");
		p.put("is_image", "2");
		if (!"200".equals(post("http://client.app.example/user/register", p).getCode())) {
			throw new AssertionError("register " + phone);
		}
		return phone;
	}
}
