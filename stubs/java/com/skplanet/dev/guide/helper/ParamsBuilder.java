// Stand-in for the T store guide's ParamsBuilder: joins key=value pairs with '&'.
package com.skplanet.dev.guide.helper;

public class ParamsBuilder
{
	private final StringBuilder mParams = new StringBuilder();

	public ParamsBuilder put(String key, String value)
	{
		if (mParams.length() > 0)
			mParams.append('&');
		mParams.append(key).append('=').append(value);
		return this;
	}

	public String build()
	{
		return mParams.toString();
	}
}
