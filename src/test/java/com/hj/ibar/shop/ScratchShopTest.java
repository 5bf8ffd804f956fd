package com.hj.ibar.shop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hj.ibar.AppTest;
import com.hj.ibar.R;
import com.hj.ibar.activity.BarDetailAct;
import com.hj.ibar.activity.ChooseProductAct;
import com.hj.ibar.data.LData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchShopTest extends ShopBase {
	static void shot(android.app.Activity a, String f) throws Exception {
		View d = a.getWindow().getDecorView();
		d.requestLayout();
		waitFor(() -> true);
		System.out.println("decor " + d.getWidth() + "x" + d.getHeight());
		Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
	}

	@Test
	public void look() throws Exception {
		newUser();
		ChooseProductAct cp = openShop(1);
		GridView gv = (GridView) cp.findViewById(R.id.listView);
		waitFor(() -> gv.getAdapter() != null);
		System.out.println("grid " + gv.getAdapter().getCount() + " children " + gv.getChildCount());
		shot(cp, "/tmp/shop_choose.png");
	}
}
