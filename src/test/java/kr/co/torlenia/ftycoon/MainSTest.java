/*
 * Checks the screen that MainS builds at launch. The window is fullscreen and portrait. mRLMain
 * holds three children: a background image scaled to the screen width, the GLView centred and
 * sized to the width with a 4:3 portrait height plus a smart-banner strip, and an FHView on top.
 * The engine has also been resumed and the game thread keeps running.
 */
package kr.co.torlenia.ftycoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import kr.co.torlenia.util.FHView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainSTest
{
	@Rule public Game game = new Game();

	@Test
	public void startsTheGameOverTheBackground() throws Exception
	{
		MainS main = game.main;
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

		RelativeLayout layout = main.mActivity.mRLMain;
		assertEquals(3, layout.getChildCount());
		Point point = new Point();
		main.getWindowManager().getDefaultDisplay().getSize(point);
		ImageView background = (ImageView)layout.getChildAt(0);
		assertEquals(point.x, ((BitmapDrawable)background.getDrawable()).getBitmap().getWidth());
		assertEquals(point.x, background.getLayoutParams().width);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)game.view.getLayoutParams();
		assertEquals(game.view, layout.getChildAt(1));
		assertEquals(point.x, params.width);
		// For a 480-pixel-wide screen the view is 480 × (640 + banner height).
		assertEquals(point.x * 320 / 240 + AdSize.SMART_BANNER.getHeightInPixels(main), params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		assertTrue(layout.getChildAt(2) instanceof FHView);

		// the engine stand-in is loaded, was resumed with MainS, and the game loop runs
		assertTrue(game.engine().contains("resumed="));
		assertTrue(game.view.mThreadGame.isAlive());
		// The thread is checked again after a pause to show it keeps running and does not end
		// right after starting.
		Thread.sleep(100);
		assertTrue(game.view.mThreadGame.isAlive());
	}
}
