// Stand-in for Google Play services' Task: already complete, it calls its listeners at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T>
{
	private final T mResult;

	public Task(T result)
	{
		mResult = result;
	}

	public boolean isSuccessful()
	{
		return true;
	}

	public T getResult()
	{
		return mResult;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener)
	{
		listener.onComplete(this);
		return this;
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener)
	{
		return addOnCompleteListener(listener);
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<T> listener)
	{
		listener.onSuccess(mResult);
		return this;
	}
}
