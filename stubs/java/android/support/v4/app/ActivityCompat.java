// Stand-in for the support library's v4 ActivityCompat: finishAffinity hands on to Activity.finishAffinity().
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat
{
	public static void finishAffinity(Activity activity)
	{
		activity.finishAffinity();
	}
}
