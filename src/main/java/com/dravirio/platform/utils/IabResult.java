/*
 * Passed to every billing listener. isSuccess is true only for response 0, so any Play error and
 * any negative helper code counts as a failure.
 */
package com.dravirio.platform.utils;

/**
 * Outcome of an in-app billing call: Google Play's response code (0 is success) or one of IabHelper's
 * own negative codes, with a message.
 */
public class IabResult
{
	int mResponse;
	String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}
	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == IabHelper.OK; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
