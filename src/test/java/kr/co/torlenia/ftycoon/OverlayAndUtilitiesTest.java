/*
 * Covers the overlay and the helper classes around the game. Handler messages show and remove the
 * loading view or other overlay children. An interstitial with no fill leaves the game as it was.
 * PhoneInfo builds a query string from the telephony state. HttpManager posts to the game server
 * over TLS and reports answers, failures and cancels to a handler. DataBase keeps int tables in a
 * per-phone file. The PKG image classes rebuild their bitmaps. The last test covers main-handler
 * messages 2 and 1.
 */
package kr.co.torlenia.ftycoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import kr.co.torlenia.util.CustomProgress;
import kr.co.torlenia.util.HttpManager;
import kr.co.torlenia.util.PKGImage;
import kr.co.torlenia.util.PKGImage2;
import kr.co.torlenia.util.PhoneInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class OverlayAndUtilitiesTest
{
	@Rule public Game game = new Game();

	@Test
	public void loadingOverlayComesAndGoes() throws Exception
	{
		RelativeLayout overlay = game.main.mActivity.mViewFH;
		// Message 102 adds a CustomProgress to the overlay. Drawing it on a 600×1000 bitmap checks
		// that it can draw, and message 101 removes it again.
		game.message(102, 0, 0);
		assertEquals(1, overlay.getChildCount());
		CustomProgress progress = (CustomProgress)overlay.getChildAt(0);
		progress.draw(new Canvas(Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888)));
		game.message(101, 0, 0);
		assertEquals(0, overlay.getChildCount());

		View view = new View(game.main);
		RelativeLayout layout = new RelativeLayout(game.main);
		layout.addView(new View(game.main));
		overlay.addView(view);
		overlay.addView(layout);
		// Message 103 takes the view to remove as its object. For a RelativeLayout it also clears
		// that layout's children.
		game.main.mActivity.mHandlerMain.obtainMessage(103, view).sendToTarget();
		game.main.mActivity.mHandlerMain.obtainMessage(103, layout).sendToTarget();
		Game.idle();
		assertEquals(0, overlay.getChildCount());
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void gameGoesOnWhenNoInterstitialIsFilled() throws Exception
	{
		// Message 65536 with arg1 1 asks for an interstitial. With no ad filled, neither layout
		// gains a child and the game thread still runs.
		game.main.mActivity.mHandlerMain.obtainMessage(65536, 1, 0).sendToTarget();
		Game.idle();
		assertEquals(3, game.main.mActivity.mRLMain.getChildCount());
		assertEquals(0, game.main.mActivity.mViewFH.getChildCount());
		assertTrue(game.view.mThreadGame.isAlive());
	}

	/**
	 * Each call grants phone-state permission and overwrites the operator, number and device id.
	 * It returns the shadow so a test can change more.
	 */
	ShadowTelephonyManager phone(String strOperator, String strNumber)
	{
		shadowOf(game.main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager)game.main.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setSimOperator(strOperator);
		telephony.setLine1Number(strNumber);
		telephony.setDeviceId("359876543210987");
		return telephony;
	}

	@Test
	public void phoneInfoNamesTheNumberAndCarrier() throws Exception
	{
		phone("45005", "+821012345678");
		String strQuery = PhoneInfo.getPhoneInfo(game.main);
		// The +82 number appears only encoded, never as the plain local digits. Operator 45005
		// gives tel=11 and the default type p.
		assertTrue(strQuery, strQuery.matches("&model=.*&pnum=[1-8]\\d+&ptype=p&tel=11"));
		assertFalse(strQuery.contains("1012345678"));

		// Maps operator to the last digit of tel: 45002, 45004 and 45008 give 2, 45006 gives 3,
		// and 31026 gives 4.
		String[][] carriers = {{"45002", "2"}, {"45004", "2"}, {"45008", "2"}, {"45006", "3"}, {"31026", "4"}};
		for(String[] carrier : carriers)
		{
			phone(carrier[0], "01012345678");
			assertTrue(PhoneInfo.getPhoneInfo(game.main).endsWith("&tel=1" + carrier[1]));
		}

		phone("45005", null);
		assertTrue(PhoneInfo.getPhoneInfo(game.main).contains("&pnum=&"));

		PhoneInfo.PHONE_TYPE = "d";
		phone("", null);
		// With type d and no operator, tel is 10 and pnum comes from the device id. Its 15 digits
		// are cut to the first 12, a 5-digit id is kept whole, and a null id leaves pnum empty.
		assertTrue(PhoneInfo.getPhoneInfo(game.main).contains("&pnum=359876543210&ptype=d&tel=10"));
		phone("", null).setDeviceId("35987");
		assertTrue(PhoneInfo.getPhoneInfo(game.main).contains("&pnum=35987&"));
		phone("", null).setDeviceId(null);
		assertTrue(PhoneInfo.getPhoneInfo(game.main).contains("&pnum=&"));
		// Neither of these numbers is changed by encodePhoneNumber.
		assertEquals("0212345678", PhoneInfo.encodePhoneNumber("0212345678"));
		assertEquals("01612345678", PhoneInfo.encodePhoneNumber("01612345678"));
	}

	@Test
	public void gameServerRequestAnswersFailsAndCancels() throws Exception
	{
		phone("45005", "01012345678");
		final ArrayList<String> requests = new ArrayList<String>();
		// Records each request as Host, URI and body. Only the first request gets the two-line
		// answer, and every later one gets status 500.
		HttpServer server = Game.serve(exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			requests.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI() + " " + body.toString("UTF-8"));
			byte[] answer = "rank 7\nok".getBytes(StandardCharsets.UTF_8);
			boolean bFail = requests.size() > 1;
			exchange.sendResponseHeaders(bFail ? 500 : 200, bFail ? -1 : answer.length);
			exchange.getResponseBody().write(bFail ? new byte[0] : answer);
			exchange.close();
		});
		// the game server is reached over TLS only, through a proxy of the test's own
		SSLContext tls = tls();
		ServerSocket proxy = tunnel(tls, server.getAddress().getPort());
		SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// The default socket factory is swapped so HttpsURLConnection trusts only the generated
		// certificate. Together with the proxy properties, this is put back in finally.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + proxy.getLocalPort());
		final ArrayList<Message> answers = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg)
			{
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				answers.add(Message.obtain(msg));
			}
		};
		try
		{
			// Kind 3 posts to rank.php with id=7, the phone query and ver=1. The answer comes back
			// as what 0 and arg1 3, with each body line ended by a newline: "rank 7\nok\n".
			new HttpManager(game.main, 3, "id=7", new ProgressDialog(game.main), "wait", true, handler).startThread();
			awaitAnswer(answers, 1);
			assertTrue(requests.get(0), requests.get(0).matches("m\\.gameserver\\.example/and/ftycoon/rank\\.php id=7&model=.*&ptype=p&tel=11&ver=1"));
			assertEquals(Arrays.asList(0, 3, "rank 7\nok\n"), Arrays.asList(answers.get(0).what, answers.get(0).arg1, answers.get(0).obj));

			// Kind 0 posts to charge.php. The 500 reply comes back as what 1, arg1 0 and arg2
			// HTTPMNG_ERROR_RECEIVE.
			new HttpManager(game.main, 0, "id=7", new ProgressDialog(game.main), "wait", true, handler).startThread();
			awaitAnswer(answers, 2);
			assertTrue(requests.get(1).startsWith("m.gameserver.example/and/ftycoon/charge.php "));
			assertArrayEquals(new int[] {1, 0, HttpManager.HTTPMNG_ERROR_RECEIVE}, new int[] {answers.get(1).what, answers.get(1).arg1, answers.get(1).arg2});

			ProgressDialog dialog = new ProgressDialog(game.main);
			// No thread is started. Cancelling the dialog alone reports what 2 with arg1 4.
			new HttpManager(game.main, 4, "id=7", dialog, "wait", true, handler);
			dialog.cancel();
			awaitAnswer(answers, 3);
			assertArrayEquals(new int[] {2, 4}, new int[] {answers.get(2).what, answers.get(2).arg1});
		}
		finally
		{
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			proxy.close();
			server.stop(0);
		}
	}

	// the game server's key and certificate, made by the JDK's keytool; the client trusts that certificate alone
	static SSLContext tls() throws Exception
	{
		File store = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
		String strKeytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		// keytool must exit with 0. The single store gives both the server key and the only
		// certificate the client trusts.
		assertEquals(0, new ProcessBuilder(strKeytool, "-genkeypair", "-keystore", store.getPath(), "-storepass", "secret", "-keyalg", "EC",
				"-dname", "CN=m.gameserver.example", "-ext", "san=dns:m.gameserver.example").inheritIO().start().waitFor());
		KeyStore keys = KeyStore.getInstance(store, "secret".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	// answers each CONNECT, ends its TLS and hands the plain request on to the port on loopback
	static ServerSocket tunnel(SSLContext tls, int nPort) throws Exception
	{
		// Listens on loopback with a backlog of 50. The accept loop runs on a daemon thread and
		// ends when closing the proxy makes accept throw.
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while(true)
			{
				Socket client = proxy.accept();
				InputStream in = client.getInputStream();
				// the CONNECT request ends with an empty line
				for(int n = 0, c; n < 4 && (c = in.read()) >= 0; )
					n = (c == '\r' || c == '\n') ? n + 1 : 0;
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				// Layers TLS in server mode over the accepted socket, with autoClose true, so
				// closing secure also closes client.
				SSLSocket secure = (SSLSocket)tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
				secure.setUseClientMode(false);
				Socket server = new Socket(InetAddress.getLoopbackAddress(), nPort);
				daemon(() -> secure.getInputStream().transferTo(server.getOutputStream()));
				// The reply pump closes the TLS side when the server's stream ends, so the client
				// sees the end of the reply.
				daemon(() -> { server.getInputStream().transferTo(secure.getOutputStream()); secure.close(); });
			}
		});
		return proxy;
	}

	interface Work
	{
		void run() throws IOException;
	}

	/**
	 * Daemon threads do not keep the JVM alive. An IOException simply ends the thread.
	 */
	static void daemon(Work work)
	{
		Thread thread = new Thread(() -> {
			try
			{
				work.run();
			}
			catch(IOException e)
			{
				// the sockets close at the test's end
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	static void awaitAnswer(ArrayList<Message> answers, int nCount) throws InterruptedException
	{
		Game.waitFor(() -> answers.size() >= nCount);
		// The count is then checked exactly, so an extra answer also fails.
		assertEquals(nCount, answers.size());
	}

	@Test
	public void dataStoreKeepsTablesPerPhone() throws Exception
	{
		// The phone string names the file girlsgo0101234.db.
		DataBase db = new DataBase("0101234");
		db.saveData(0, new int[] {5, 6, 7}, game.main);
		db.saveData(1, new ArrayList<Integer>(Arrays.asList(8, 9)), game.main);
		assertArrayEquals(new int[] {5, 6, 7}, db.loadData(0, 3, game.main));
		// loadData pads to the asked length with zeros, so {8, 9} read as 3 gives {8, 9, 0}. A
		// table never saved fails chkDB and reads as all zeros.
		assertArrayEquals(new int[] {8, 9, 0}, db.loadData(1, 3, game.main));
		assertTrue(db.chkDB(0, game.main));
		assertFalse(db.chkDB(2, game.main));
		assertArrayEquals(new int[] {0, 0}, db.loadData(2, 2, game.main));
		assertTrue(game.main.getDatabasePath("girlsgo0101234.db").exists());
	}

	@Test
	public void imagePacksRebuildTheirPngs() throws Exception
	{
		Bitmap image = new PKGImage2(game.main, "progress.pkg").get(0);
		assertEquals(Arrays.asList(40, 80), Arrays.asList(image.getWidth(), image.getHeight()));
		// Passing 1600×1066 to PKGImage makes the same 40×80 image come out at 80×160.
		Bitmap scaled = new PKGImage(game.main, "progress.pkg", 1600, 1066).get(0);
		assertEquals(Arrays.asList(80, 160), Arrays.asList(scaled.getWidth(), scaled.getHeight()));
	}

	@Test
	public void mainHandlerSetsTheCletAndClearsTheViews() throws Exception
	{
		game.view.setCletState(5);
		// Message 2 sets the clet state back to 0. Message 1 clears mRLMain down to one child.
		game.main.mActivity.mHandlerMain.sendEmptyMessage(2);
		Game.idle();
		assertTrue(game.engine().contains("clet=0"));

		game.main.mActivity.mHandlerMain.sendEmptyMessage(1);
		Game.idle();
		assertEquals(1, game.main.mActivity.mRLMain.getChildCount());
	}
}
