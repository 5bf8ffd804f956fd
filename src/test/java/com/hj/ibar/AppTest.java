package com.hj.ibar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.hj.ibar.activity.LoginAct;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.http.AbHttpUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the server stand-in must be running (stubs/server/start.sh). The app
 * keeps its session in statics, so each test starts logged out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** Seeded users of stubs/server/seed.json; all but 13800000003 have this password. */
	public static final String PASSWORD = "123456";

	@Before
	public void loggedOut() {
		LData.CLIENT_ID = null;
		LData.USER_ID = null;
		LData.APP_INIT = null;
		LData.sb = null;
		LData.errorTimes = 0;
		AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).getClient().mPostHeader.remove("clientid");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper until the condition holds: the server's answers come from other threads. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through LoginAct, as a user does. */
	public static void login(String phone, String password) {
		ActivityController<LoginAct> c = Robolectric.buildActivity(LoginAct.class).setup();
		LoginAct act = c.get();
		((EditText) act.findViewById(R.id.login_name)).setText(phone);
		((EditText) act.findViewById(R.id.login_password)).setText(password);
		act.findViewById(R.id.login_login_button).performClick();
		waitFor(() -> act.isFinishing());
		assertTrue(LData.CLIENT_ID != null);
	}

	/** The activity that the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		android.content.Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", i != null);
		assertTrue("started " + i.getComponent(), i.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
