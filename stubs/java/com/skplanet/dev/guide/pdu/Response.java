// Stand-in for the T store guide's Response: the result of the store's answer.
package com.skplanet.dev.guide.pdu;

public class Response
{
	public final Result result;

	public static class Result
	{
		public final String code;
		public final String message;

		Result(String code, String message)
		{
			this.code = code;
			this.message = message;
		}
	}

	public Response(String code, String message)
	{
		result = new Result(code, message);
	}

	public String toString()
	{
		return "result.code=" + result.code + ", result.message=" + result.message;
	}
}
