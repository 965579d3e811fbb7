// Stand-in for Google Sign-In's GoogleSignInOptions: there is no sign-in service here to hand the scopes to.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	public static class Builder
	{
		public Builder(GoogleSignInOptions options)
		{
		}

		public Builder requestScopes(Scope scope, Scope... scopes)
		{
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions();
		}
	}
}
