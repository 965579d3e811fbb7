/*
 * Runs each test against a launched MainS and reaches GLView as the engine would. before builds
 * the activity through the full create/start/resume cycle and takes the view from the static
 * MainActivity.mViewGL. after stops that view's game thread. call and field reach private GLView
 * members by reflection. message combines a nativeMessage call with a main-looper idle, so
 * whatever the call posted has run before the test checks its results. waitFor and await poll for
 * work that finishes on other threads.
 */
package kr.co.torlenia.ftycoon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

// Starts MainS as the launcher does, and calls GLView's private methods as the engine does.
public class Game extends ExternalResource
{
	ActivityController<MainS> controller;
	MainS main;
	GLView view;

	@Override
	protected void before()
	{
		// the device's media: every sound plays for a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainS.class).setup();
		main = controller.get();
		// The view is read from a static field, so it is the one made by the MainS just built.
		view = MainActivity.mViewGL;
	}

	@Override
	protected void after()
	{
		// isRun is cleared before the wake-up, so it is already false when the thread runs again.
		// notify needs the monitor of mThreadGame, hence the synchronized block.
		view.isRun = false;
		synchronized(view.mThreadGame)
		{
			view.isWait = false;
			view.mThreadGame.notify();
		}
	}

	/**
	 * Methods are matched by name and argument count only, and the first match is used.
	 * getDeclaredMethods has no set order, so overloads with equal counts cannot be told apart.
	 * invoke unboxes the Integer arguments for int parameters.
	 */
	Object call(String strName, Object... args) throws Exception
	{
		for(Method method : GLView.class.getDeclaredMethods())
		{
			if(method.getName().equals(strName) && method.getParameterCount() == args.length)
			{
				method.setAccessible(true);
				return method.invoke(view, args);
			}
		}
		throw new NoSuchMethodException(strName);
	}

	Object field(String strName) throws Exception
	{
		Field field = GLView.class.getDeclaredField(strName);
		field.setAccessible(true);
		return field.get(view);
	}

	int message(int what, int arg0, int arg1) throws Exception
	{
		int nRet = (Integer)call("nativeMessage", what, arg0, arg1);
		// Runs what the call posted to the main handler, such as dialogs and view changes, before
		// the caller checks.
		idle();
		return nRet;
	}

	String engine()
	{
		return view.debugView();
	}

	// waits up to 5 s for a background thread, running what it posts to the main looper
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Polls 100 times, 50 ms apart. On timeout it returns without failing, and callers assert
		// afterwards.
		for(int i = 0; i < 100 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			idle();
		}
		idle();
	}

	void await(String strValue) throws InterruptedException
	{
		waitFor(() -> engine().contains(strValue));
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a server of the test's own, on loopback
	static HttpServer serve(HttpHandler handler) throws Exception
	{
		// Port 0 takes any free port, and a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}
}
