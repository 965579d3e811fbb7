// Stand-in for Google Sign-In's GoogleSignInResult: successful when it holds an account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult
{
	private final GoogleSignInAccount mAccount;
	private final Status mStatus;

	public GoogleSignInResult(GoogleSignInAccount account, Status status)
	{
		mAccount = account;
		mStatus = status;
	}

	public boolean isSuccess()
	{
		return mAccount != null;
	}

	public GoogleSignInAccount getSignInAccount()
	{
		return mAccount;
	}

	public Status getStatus()
	{
		return mStatus;
	}
}
