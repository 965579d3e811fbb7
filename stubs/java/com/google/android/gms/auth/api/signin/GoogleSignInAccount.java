// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account's name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
	final String mName;

	GoogleSignInAccount(String strName)
	{
		mName = strName;
	}
}
