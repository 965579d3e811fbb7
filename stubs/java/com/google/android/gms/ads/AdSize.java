// Stand-in for Google Mobile Ads' AdSize: the smart banner's height from the screen's height
// (32dp up to 400dp, 50dp up to 720dp, else 90dp).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize
{
	public static final AdSize SMART_BANNER = new AdSize();

	public int getHeightInPixels(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float fHeightDp = metrics.heightPixels / metrics.density;
		int nDp = fHeightDp <= 400 ? 32 : (fHeightDp <= 720 ? 50 : 90);
		return (int)(nDp * metrics.density + 0.5f);
	}
}
