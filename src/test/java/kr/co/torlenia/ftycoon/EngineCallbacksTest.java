/*
 * Drives GLView as the native engine would, through the Game rule. Most tests call the private
 * nativeMessage(what, arg0, arg1) by reflection, then run whatever it posted to the main looper.
 * They then check the engine's debug text, which holds space-ended "name=value" tokens, or the
 * Android objects the call touched: the save database, the MediaPlayer fields, the vibrator,
 * dialogs and downloaded files. Work that finishes on a background thread, such as network state
 * and downloads, is awaited by polling that text.
 */
package kr.co.torlenia.ftycoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class EngineCallbacksTest
{
	/**
	 * The rule launches a fresh MainS before each test and stops its game thread afterwards.
	 */
	@Rule public Game game = new Game();

	@Test
	public void savesAndLoadsGameData() throws Exception
	{
		// Message 3 sets the state to 7. That value becomes the first row of savedata0, ahead of
		// the 2048 saved values, for 2049 rows in all.
		game.message(3, 7, 1);
		int[] nData = new int[2048];
		long lSum = 0;
		for(int i = 0; i < nData.length; i++)
		{
			// The values run -100, -97, … up to 6041. Their sum is 3·(2047·2048/2) − 100·2048 =
			// 6083584, which the engine must report after loading.
			nData[i] = i * 3 - 100;
			lSum += nData[i];
		}
		game.call("saveJavaData", 0, nData);
		// Message 0 answers 1 for arg0 0, the table just saved, and -1 for arg0 1, which nothing
		// has saved.
		assertEquals(1, game.message(0, 0, 0));
		assertEquals(-1, game.message(0, 1, 0));

		// Message 2 loads the table into the engine, which reports the table number, the length
		// and the sum.
		game.message(2, 0, 0);
		assertTrue(game.engine(), game.engine().contains("table=0 len=2048 sum=" + lSum + " "));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(game.main.getDatabasePath(GLView.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT Data FROM savedata0", null);
		assertTrue(cursor.moveToFirst());
		assertEquals(7, cursor.getInt(0));
		assertEquals(2049, cursor.getCount());
		cursor.close();
		db.close();
	}

	@Test
	public void optionsLoadOverDefaultsAndSetTheVolume() throws Exception
	{
		// With nothing saved, loading table 3 leaves the option defaults {2, 1, 1} in place.
		game.message(2, 3, 0);
		assertArrayEquals(new int[] {2, 1, 1}, game.view.m_nOption);

		game.call("saveJavaData", 3, new int[] {3, 0, 2});
		// The option is spoiled first, so the next assertion proves the load overwrote it.
		game.view.m_nOption[0] = 9;
		game.message(2, 3, 0);
		assertArrayEquals(new int[] {3, 0, 2}, game.view.m_nOption);
		// The sum 5 is 3 + 0 + 2.
		assertTrue(game.engine().contains("table=3 len=3 sum=5 "));

		// Music must be playing so that mpBGM exists when message 4 sets option 0 to 2. The volume
		// that results is 0.25.
		game.message(1, 0, 0);
		game.message(4, 2, 0);
		assertEquals(2, game.view.m_nOption[0]);
		assertEquals(0.25f, shadowOf((MediaPlayer)game.field("mpBGM")).getLeftVolume(), 0.001f);
	}

	@Test
	public void playsMusicAndEffectsByIndex() throws Exception
	{
		// Message 1 with arg0 0 plays music number arg1 on a looping player. An arg0 of 1 plays an
		// effect once on mpEFF.
		game.message(1, 0, 3);
		MediaPlayer bgm = (MediaPlayer)game.field("mpBGM");
		assertEquals(0x7f0a0003, shadowOf(bgm).getSourceResId());
		assertEquals(State.STARTED, shadowOf(bgm).getState());
		assertTrue(bgm.isLooping());

		game.message(1, 1, 0);
		MediaPlayer eff = (MediaPlayer)game.field("mpEFF");
		assertEquals(0x7f0a000b, shadowOf(eff).getSourceResId());
		assertEquals(State.STARTED, shadowOf(eff).getState());
		assertFalse(eff.isLooping());
		// A second effect request reuses the same mpEFF object instead of making a new one.
		game.message(1, 1, 3);
		assertSame(eff, game.field("mpEFF"));

		// An arg0 of -1 plays eff02 as looping music and drops the effect player.
		game.message(1, -1, 0);
		bgm = (MediaPlayer)game.field("mpBGM");
		assertEquals(R.raw.eff02, shadowOf(bgm).getSourceResId());
		assertTrue(bgm.isLooping());
		assertNull(game.field("mpEFF"));

		// An arg0 of -2 pauses the music and -3 starts it again on the same player.
		game.message(1, -2, 0);
		assertEquals(State.PAUSED, shadowOf(bgm).getState());
		game.message(1, -3, 0);
		assertEquals(State.STARTED, shadowOf(bgm).getState());
		// music index 11 is past bgm10: nothing plays
		game.message(1, 0, 11);
		assertNull(game.field("mpBGM"));
	}

	@Test
	public void vibratesAndKeepsTheState() throws Exception
	{
		// Message 5 with 100 gives a 20 ms vibration.
		game.message(5, 100, 0);
		assertEquals(20, shadowOf((Vibrator)game.main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		game.message(3, 4, 2);
		// A state of -1 is ignored, so the earlier state 4 and sub-state 2 remain.
		game.message(3, -1, 0);
		assertEquals(4, game.view.m_nState);
		assertEquals(2, game.view.m_nSubState);
	}

	@Test
	public void reportsTheNetworkState() throws Exception
	{
		// The engine is told of the network state on another thread, so the test waits for the
		// token instead of checking right away.
		game.view.netStateChange(0);
		game.message(6, 0, 0);
		game.await("net=18 ");
		assertTrue(game.engine().contains("net=18 "));
	}

	@Test
	public void feedsAssetsFilesAndStringsToTheEngine() throws Exception
	{
		game.call("onResLoad", "progress.pkg");
		assertTrue(game.engine().contains("res=96 "));

		FileOutputStream out = game.main.openFileOutput("save.dat", Context.MODE_PRIVATE);
		// The file is ten zero bytes, and the engine reports res=11 for it.
		out.write(new byte[10]);
		out.close();
		game.call("onFileLoad", "save.dat");
		assertTrue(game.engine().contains("res=11 "));

		game.call("convString", "한글");
		assertTrue(game.engine().contains("res=5 "));
	}

	@Test
	public void downloadsTheScoresOrReportsTheFailure() throws Exception
	{
		// Each response body is the request path. Any path starting with /fail3 gets status 500
		// and no body.
		HttpServer server = Game.serve(exchange -> {
			byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
			boolean bFail = exchange.getRequestURI().getPath().startsWith("/fail3");
			exchange.sendResponseHeaders(bFail ? 500 : 200, bFail ? -1 : body.length);
			exchange.getResponseBody().write(bFail ? new byte[0] : body);
			exchange.close();
		});
		String strUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try
		{
			// A base ending in jum downloads jum0 through jum5, each into jumN.dat. A progress
			// dialog shows, the engine gets net=12, and the dialog is then dismissed.
			game.call("netHttpConnect", strUrl + "jum");
			Game.idle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			game.await("net=12 ");
			assertTrue(game.engine().contains("net=12 "));
			for(int i = 0; i <= 5; i++)
				assertEquals("/jum" + i, new String(Files.readAllBytes(game.main.getFileStreamPath("jum" + i + ".dat").toPath()), StandardCharsets.UTF_8));
			Game.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// This time the /fail3 download gets status 500, and the engine gets net=17.
			game.call("netHttpConnect", strUrl + "fail");
			Game.idle();
			game.await("net=17 ");
			assertTrue(game.engine().contains("net=17 "));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void rendererAndInputReachTheEngine() throws Exception
	{
		// Creating the surface gives the engine the APK path and posts message 65536 to the main
		// handler. idle then runs that message.
		game.view.onSurfaceCreated(null, null);
		assertTrue(game.engine().contains("path=" + game.main.getApplicationInfo().sourceDir + " "));
		assertTrue(game.main.mActivity.mHandlerMain.hasMessages(65536));
		Game.idle();

		int nBanner = com.google.android.gms.ads.AdSize.SMART_BANNER.getHeightInPixels(game.main);
		// The height includes the banner, so the game area is 480×640 below it. A touch at y 100
		// reaches the engine as 100 − nBanner. The third touch field is the action: 0 for down, 1
		// for up.
		game.view.onSurfaceChanged(null, 480, 640 + nBanner);
		assertTrue(game.engine().contains("size=480," + (640 + nBanner) + ",480,640 "));
		game.view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		assertTrue(game.engine().contains("touch=10," + (100 - nBanner) + ",0 "));

		// One pixel less than width·4/3 plus the banner, and the game area equals the whole
		// surface. Touches then pass through unshifted.
		game.view.onSurfaceChanged(null, 480, 640 + nBanner - 1);
		assertTrue(game.engine().contains("size=480," + (639 + nBanner) + ",480," + (639 + nBanner) + " "));
		game.view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
		assertTrue(game.engine().contains("touch=10,100,1 "));

		// Back reaches the engine as key 5 and also posts message 65536. Menu is passed on as its
		// own key code.
		game.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.engine().contains("key=5 "));
		assertTrue(game.main.mActivity.mHandlerMain.hasMessages(65536));
		Game.idle();
		game.main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(game.engine().contains("key=" + KeyEvent.KEYCODE_MENU + " "));
	}

	@Test
	public void pauseParksTheLoopAndResumeGoesOn() throws Exception
	{
		// Music is started so that pausing has a player whose state can be checked.
		game.message(1, 0, 1);
		MediaPlayer bgm = (MediaPlayer)game.field("mpBGM");
		String strBefore = game.engine();

		// Pausing pauses the music, raises the engine's paused count by one and parks the game
		// thread in WAITING. Resuming undoes each of these.
		game.controller.pause();
		assertEquals(State.PAUSED, shadowOf(bgm).getState());
		assertTrue(game.engine().contains("paused=" + (count(strBefore, "paused") + 1) + " "));
		Game.waitFor(() -> game.view.mThreadGame.getState() == Thread.State.WAITING);
		assertEquals(Thread.State.WAITING, game.view.mThreadGame.getState());

		game.controller.resume();
		assertEquals(State.STARTED, shadowOf(bgm).getState());
		assertTrue(game.engine().contains("resumed=" + (count(strBefore, "resumed") + 1) + " "));
		assertEquals(AudioManager.STREAM_MUSIC, game.main.getVolumeControlStream());
		Game.waitFor(() -> game.view.mThreadGame.getState() != Thread.State.WAITING);
		assertTrue(game.view.mThreadGame.getState() != Thread.State.WAITING);
	}

	/**
	 * Pulls the number from " name=N " in the debug text. If that token is missing, replaceAll
	 * returns the whole text and parseInt throws.
	 */
	static int count(String strEngine, String strName)
	{
		return Integer.parseInt(strEngine.replaceAll(".* " + strName + "=(\\d+) .*", "$1"));
	}
}
