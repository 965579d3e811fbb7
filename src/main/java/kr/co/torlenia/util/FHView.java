/*
 * Shows a loading overlay and interstitial ads on top of the game. It holds at most one
 * CustomProgress. The first set call builds it and adds it as a child, and later calls only pass
 * the new state through the static CustomProgress.setState. removeView tears it down and clears
 * the field, so the next set builds a fresh one. viewInterstitialBanner makes a new ad object on
 * each call and shows it from the listener once loading has finished.
 */
package kr.co.torlenia.util;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import kr.co.torlenia.ftycoon.R;

// 게임 위에 덮는 레이아웃 (로딩 화면, 전면 광고)
public class FHView extends RelativeLayout
{
	Activity mActivity;
	Handler mHandler;
	CustomProgress mProgress;

	public FHView(Activity activity, Handler handler)
	{
		super(activity);
		mActivity = activity;
		mHandler = handler;
	}

	public void set(int nState, int nArg0, int nArg1, String strMsg)
	{
		if(mProgress == null)
		{
			mProgress = new CustomProgress(mActivity, mHandler, nState);
			addView(mProgress);
		}
		else
			CustomProgress.setState(nState);
	}

	public void removeView()
	{
		if(mProgress != null)
		{
			mProgress.remove();
			removeView(mProgress);
			// Clearing the field is what makes the next set create and add a new CustomProgress.
			// It also turns a second removeView call into a no-op.
			mProgress = null;
		}
	}

	public void removeRelativeLayout(RelativeLayout layout)
	{
		// The layout's own children are cleared before the layout is detached from this overlay,
		// so nothing is left hanging under it.
		layout.removeAllViews();
		removeView(layout);
	}

	public void viewInterstitialBanner(int nType)
	{
		final InterstitialAd interstitial = new InterstitialAd(mActivity);
		interstitial.setAdUnitId(mActivity.getString(R.string.interstitial_ad_unit_id));
		// 광고는 비동기로 받아지므로 받은 뒤에 보여준다
		interstitial.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				interstitial.show();
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}
}
