// Stand-in for the support library's v7 AlertDialog: its Builder hands on to android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog
{
	/**
	 * Unlike the support library's, this Builder subclasses the framework's Builder.
	 */
	public static class Builder extends android.app.AlertDialog.Builder
	{
		public Builder(Context context)
		{
			super(context);
		}
	}
}
