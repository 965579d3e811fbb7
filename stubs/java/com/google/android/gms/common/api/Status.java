// Stand-in for Google Play services' Status: a result's message, null when there is none.
package com.google.android.gms.common.api;

public class Status
{
	private final String mStatusMessage;

	public Status(String statusMessage)
	{
		mStatusMessage = statusMessage;
	}

	public String getStatusMessage()
	{
		return mStatusMessage;
	}
}
