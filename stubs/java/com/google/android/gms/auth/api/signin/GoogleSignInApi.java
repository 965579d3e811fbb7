// Stand-in for Google Sign-In's GoogleSignInApi: the sign-in screen's answer is whatever intent
// came back as the activity result; one that carries an account name signs in, any other fails
// without a message.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi
{
	public GoogleSignInResult getSignInResultFromIntent(Intent data)
	{
		String strName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		return new GoogleSignInResult(strName == null ? null : new GoogleSignInAccount(strName), new Status(null));
	}
}
