// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in screen is an intent for
// startActivityForResult, whose result GoogleSignInApi reads; signing out completes at once.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient
{
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	public Intent getSignInIntent()
	{
		return new Intent(ACTION_SIGN_IN);
	}

	public Task<Void> signOut()
	{
		return new Task<Void>(null);
	}
}
