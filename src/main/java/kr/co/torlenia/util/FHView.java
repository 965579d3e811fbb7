package kr.co.torlenia.util;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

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
			mProgress = null;
		}
	}

	public void removeRelativeLayout(RelativeLayout layout)
	{
		layout.removeAllViews();
		removeView(layout);
	}

	public void viewInterstitialBanner(int nType)
	{
		InterstitialAd interstitial = new InterstitialAd(mActivity);
		interstitial.loadAd(new AdRequest.Builder().build());
		if(interstitial.isLoaded())
			interstitial.show();
	}
}
