// Stand-in for Google Mobile Ads' InterstitialAd: there is no ad network here, so a request is never filled
// and the listener is never told of an ad. As the library does, loadAd refuses a request without an ad unit id.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private String mAdUnitId;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String strAdUnitId)
	{
		mAdUnitId = strAdUnitId;
	}

	public void setAdListener(AdListener listener)
	{
	}

	public void loadAd(AdRequest request)
	{
		if(mAdUnitId == null)
			throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
	}

	public void show()
	{
	}
}
