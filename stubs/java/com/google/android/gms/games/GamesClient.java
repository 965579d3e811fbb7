// Stand-in for Play Games' GamesClient: keeps where its popups would be shown.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient
{
	public int mGravityForPopups;
	public View mViewForPopups;

	public void setGravityForPopups(int gravity)
	{
		mGravityForPopups = gravity;
	}

	public void setViewForPopups(View view)
	{
		mViewForPopups = view;
	}
}
