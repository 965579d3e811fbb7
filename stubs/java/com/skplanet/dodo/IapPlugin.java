// Stand-in for the T store in-app purchase plugin: there is no store here. A payment request
// gets its request id at once, and the store's answer (its JSON) reaches the callback later on
// the main thread. It always answers unpaid, unless a test's own call to setPaid says otherwise.
package com.skplanet.dodo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin
{
	private static boolean m_bPaid = false;
	private int m_nRequestCount = 0;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface RequestCallback
	{
		void onResponse(IapResponse response);
		void onError(String errMsg, String value01, String value02);
	}

	public static IapPlugin getPlugin(Activity activity, String mode)
	{
		return new IapPlugin();
	}

	// tests only: the answer of the requests that follow
	public static void setPaid(boolean bPaid)
	{
		m_bPaid = bPaid;
	}

	public Bundle sendPaymentRequest(String appId, String productId, String productName, String tid, String bpInfo, final RequestCallback callback)
	{
		final String strRequestId = appId + "-" + (++m_nRequestCount);
		final String strContent;
		try
		{
			JSONObject result = new JSONObject();
			result.put("code", m_bPaid ? "0000" : "9100");
			result.put("message", m_bPaid ? "purchased " + productId : "not paid");
			strContent = new JSONObject().put("identifier", strRequestId).put("method", "request_purchase").put("result", result).toString();
		}
		catch (JSONException e)
		{
			return null;
		}
		mHandler.post(new Runnable()
		{
			public void run()
			{
				callback.onResponse(new IapResponse(strContent));
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("req.id", strRequestId);
		return bundle;
	}

	public void exit()
	{
	}
}
