// Stand-in for the T store plugin's IapResponse: the store's answer as text.
package com.skplanet.dodo;

public class IapResponse
{
	private final String mContent;

	IapResponse(String content)
	{
		mContent = content;
	}

	public int getContentLength()
	{
		return mContent.length();
	}

	public String getContentToString()
	{
		return mContent;
	}
}
