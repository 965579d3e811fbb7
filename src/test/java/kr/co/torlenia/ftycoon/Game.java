package kr.co.torlenia.ftycoon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

// Starts MainS as the launcher does, and calls GLView's private methods as the engine does.
public class Game extends ExternalResource
{
	MainS main;
	GLView view;

	@Override
	protected void before()
	{
		main = Robolectric.buildActivity(MainS.class).setup().get();
		view = MainActivity.mViewGL;
	}

	@Override
	protected void after()
	{
		view.isRun = false;
		synchronized(view.mThreadGame)
		{
			view.isWait = false;
			view.mThreadGame.notify();
		}
	}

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

	int message(int what, int arg0, int arg1) throws Exception
	{
		int nRet = (Integer)call("nativeMessage", what, arg0, arg1);
		idle();
		return nRet;
	}

	String engine()
	{
		return view.debugView();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
