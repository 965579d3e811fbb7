// Stand-in for Google Mobile Ads' AdListener: told when an ad has been received.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}
}
