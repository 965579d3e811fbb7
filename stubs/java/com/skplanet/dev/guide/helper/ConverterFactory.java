// Stand-in for the T store guide's ConverterFactory: parses the store's JSON answer with org.json.
package com.skplanet.dev.guide.helper;

import com.skplanet.dev.guide.pdu.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConverterFactory
{
	public static ConverterFactory getConverter()
	{
		return new ConverterFactory();
	}

	public Response fromJson(String json)
	{
		try
		{
			JSONObject result = new JSONObject(json).getJSONObject("result");
			return new Response(result.getString("code"), result.optString("message"));
		}
		catch (JSONException e)
		{
			return null;
		}
	}
}
