package com.hj.ibar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hj.ibar.activity.GuideAct;
import com.hj.ibar.activity.LoadingAct;
import com.hj.ibar.activity.MainAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone's launcher does (README: "Start the app"): LoadingAct from the
 * MAIN/LAUNCHER intent, then each screen it starts, until MainAct's bars tab lists the bars of the
 * first city. A PNG of each screen reached goes to target/screens; their paths are printed. Not
 * part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {
	private final File dir = new File("target/screens");
	private int shots;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		// the phone's own position, in the first city
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.94);
		here.setLongitude(116.43);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), LoadingAct.class.getName());
		Activity act = Robolectric.buildActivity(LoadingAct.class, launch).setup().get();
		shot(act);
		while (!(act instanceof MainAct)) {
			final Activity from = act;
			final Intent[] next = new Intent[1];
			waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
			act = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
					.asSubclass(Activity.class), next[0]).setup().get();
			shot(act);
			if (act instanceof GuideAct) {
				// the user swipes to the last page and taps it
				ViewPager pager = (ViewPager) ((ViewGroup) act.findViewById(R.id.guide_img)).getChildAt(0);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				waitFor(() -> true);
				shot(act);
				for (int i = 0; i < pager.getChildCount(); i++) {
					View page = pager.getChildAt(i);
					if (page.getLeft() == pager.getScrollX()) {
						page.performClick();
					}
				}
			}
		}
		final ListView bars = (ListView) act.findViewById(R.id.listView);
		waitFor(() -> bars.getAdapter() != null && bars.getAdapter().getCount() > 0);
		Thread.sleep(1000); // the bars' pictures
		waitFor(() -> true);
		shot(act);
	}

	private void shot(Activity act) throws Exception {
		View root = act.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File f = new File(dir, (++shots) + "-" + act.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + f.getAbsolutePath());
	}
}
