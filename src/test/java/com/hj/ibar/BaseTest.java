/*
 * Checks two pieces shared by the app's screens. AboutAct shows its version text and closes when
 * the view with id -1001 is clicked. AbHttpUtil.post reports a request to its listener as start,
 * then success, then finish, and makes the success call on the main looper.
 */
package com.hj.ibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.activity.AboutAct;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.UrlData;
import com.hj.ibar.utils.http.AbHttpUtil;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The shared base of every screen: WBaseAct's title bar and content, and AbHttpUtil. */
public class BaseTest extends AppTest {

	@Test
	public void aboutShowsTheVersionUnderTheTitleBar() {
		AboutAct act = Robolectric.buildActivity(AboutAct.class).setup().get();
		assertEquals("Android v1.5.0", ((TextView) act.findViewById(R.id.about_version)).getText().toString());
		act.findViewById(-1001).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void postAnswersOnTheMainThreadInOrder() {
		// Each callback appends to this list, so the final comparison checks both which callbacks
		// ran and their order; a failure would add "failure <status>" and break the expected
		// string.
		final List<String> calls = new ArrayList<String>();
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", null);
		AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post(UrlData.URL_HOST + "user/init", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						calls.add("start");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						assertTrue(Looper.myLooper() == Looper.getMainLooper());
						calls.add(statusCode + " " + JSON.parseObject(content, NormalRes.class).getCode());
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						calls.add("failure " + statusCode);
					}

					@Override
					public void onFinish() {
						calls.add("finish");
					}
				});
		waitFor(() -> calls.contains("finish"));
		// In the expected "200 200", the first number is the HTTP status and the second is the
		// code parsed from the NormalRes body, so both must be 200.
		assertEquals("[start, 200 200, finish]", calls.toString());
	}
}
