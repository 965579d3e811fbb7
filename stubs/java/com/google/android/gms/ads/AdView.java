// Stand-in for Google Mobile Ads' AdView: a View that shows no ad; destroy() releases nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context)
	{
		super(context);
	}

	public void destroy()
	{
	}
}
