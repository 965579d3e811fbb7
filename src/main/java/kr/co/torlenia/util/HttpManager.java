/*
 * Sends one form-encoded POST to a server script chosen by cmd on its own thread and reports the
 * outcome to the Handler. Success sends what 0 with arg1 cmd and the response text as obj. Failure
 * sends what 1 with arg1 cmd and an HTTPMNG_ERROR_* code in arg2. A user cancel of the dialog
 * sends what 2. The constructor shows the optional dialog and builds the URL. The thread must be
 * started through startThread, since run returns at once unless mAlive is set. stopThread clears
 * that flag, which run checks at several points, including after each response line.
 */
package kr.co.torlenia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpManager extends Thread
{
	public static final int HTTPMNG_ERROR_URL		= 100;
	public static final int HTTPMNG_ERROR_CONNECT	= 101;
	public static final int HTTPMNG_ERROR_SEND		= 102;
	public static final int HTTPMNG_ERROR_RECEIVE	= 103;

	URL mUrl = null;
	HttpURLConnection mHttp = null;
	FileOutputStream mFos = null;
	InputStream mIs = null;

	int mCmd;
	String mParam;
	
	ProgressDialog mProgressDialog = null;
	Handler mHandler = null;
	Context mContext  = null;
	/**
	 * Written by the caller or the cancel listener and read by the worker thread.
	 */
	volatile boolean mAlive = false;

	public HttpManager( Context pContext,int cmd, String param, ProgressDialog pProgressDialog, String pProgressText, boolean pProgressStop, Handler handler )
	{
		super();

		mContext  = pContext;
		mHandler = handler;
		// Device details from PhoneInfo are appended to param with no separator added.
		mParam = param+PhoneInfo.getPhoneInfo(mContext);
		mCmd = cmd;
		mProgressDialog = pProgressDialog;
		// A non-null text requires a non-null dialog. With null text the dialog is not shown, but
		// it is still dismissed at the end if one was given.
		if( pProgressText != null )
		{
			mProgressDialog.setMessage(pProgressText);
			mProgressDialog.setCancelable(pProgressStop);
			if(pProgressStop)
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {//다이얼로그 cancel로 인한 동작
							@Override
							public void onCancel(DialogInterface di) {// cancel시 동작
								if( mHandler != null )// 취소시 코드 전송
									mHandler.sendMessage(mHandler.obtainMessage(2, mCmd, 0));
								mProgressDialog.dismiss();
								stopThread();
							}
						});
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		}
		String strUrl="https://m.gameserver.example/and/"+PhoneInfo.m_strGameName+"/";
		// Any cmd other than 0 to 4 appends no script name, so the URL ends at the game directory.
		switch(cmd) {
		case 0://과금
			strUrl+="charge.php";
			break;
		case 1:
			strUrl+="giftchk.php";
			break;
		case 2:
			strUrl+="giftuse.php";
			break;
		case 3://랭킹정보
			strUrl+="rank.php";
			break;
		case 4://동의요청
			strUrl+="agree.php";
			break;
		}
		try
		{
			mUrl = new URL( strUrl );
		}
		catch( MalformedURLException e )
		{
			//URL 오류
			if( mHandler != null )
				mHandler.sendMessage(mHandler.obtainMessage(1, mCmd, HTTPMNG_ERROR_URL));
			if( mProgressDialog != null )
				mProgressDialog.dismiss();
		}
	}

	public void startThread()
	{
		mAlive = true;
		start();
	}

	public void stopThread()
	{
		mAlive = false;
	}

	// Thread.
	public void run()
	{
		// 1. 프로토콜을 설정한다.
		try
		{
			// If the thread is already stopped, run returns with no Handler message and leaves the
			// dialog open.
			if( mAlive == false )
				return;

			// openConnection does not contact the server, so real connection failures surface in
			// step 2 as HTTPMNG_ERROR_SEND.
			mHttp = (HttpURLConnection) mUrl.openConnection();
		}
		catch( IOException e )
		{
			//연결 실패
			if( mHandler != null )
				mHandler.sendMessage(mHandler.obtainMessage(1, mCmd, HTTPMNG_ERROR_URL));
			if( mProgressDialog != null )
				mProgressDialog.dismiss();
			return;
		}
		if( mAlive == false )
		{
			mHttp.disconnect();
			return;
		}

		// 2. Input, Output 을 설정한다.
		try
		{
			mHttp.setDefaultUseCaches(false);
			mHttp.setDoInput(true);
			mHttp.setDoOutput(true);
			mHttp.setRequestMethod("POST");
			mHttp.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			OutputStreamWriter osw = new OutputStreamWriter(mHttp.getOutputStream(),"UTF8");
			PrintWriter pw = new PrintWriter(osw);
			// The body is mParam followed by the app version code, for example ending in "&ver=7"
			// for version 7. The values are written as given, in UTF-8, without extra encoding.
			pw.write(mParam+"&ver="+mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0).versionCode);
			pw.flush();
			pw.close();
			osw.close();
		}
		catch( IOException | PackageManager.NameNotFoundException e )
		{
			//전송실패
			if( mHandler != null )
				mHandler.sendMessage(mHandler.obtainMessage(1, mCmd, HTTPMNG_ERROR_SEND));
			if( mProgressDialog != null )
				mProgressDialog.dismiss();
			mHttp.disconnect();
			return;
		}

		// 3. 응답을 읽는다.
		InputStreamReader in = null;
		// getInputStream throws IOException on HTTP error statuses, so those are also reported as
		// HTTPMNG_ERROR_RECEIVE.
		try
		{
			in = new InputStreamReader(mHttp.getInputStream(),"UTF8");
			BufferedReader reader = new BufferedReader(in);
			
			StringBuffer buff = new StringBuffer();
			String temp = "";

			while( true )
			{
				if( (temp = reader.readLine()) == null )
					break;
				// A stop during reading closes the connection and returns with no message and no
				// dismiss.
				if( mAlive == false )
				{
					mHttp.disconnect();
					in.close();
					return;
				}

				// Each line gets a trailing newline, so a non-empty reply always ends in a newline
				// and an empty reply gives an empty string.
				buff.append(temp + "\n");
			}
			String sResult = buff.toString();
			if( mHandler != null )
				mHandler.sendMessage(mHandler.obtainMessage(0, mCmd, 0, sResult));
			if( mProgressDialog != null )
				mProgressDialog.dismiss();
		}
		catch( UnsupportedEncodingException e )
		{
			//응답 실패
			if( mHandler != null )
				mHandler.sendMessage(mHandler.obtainMessage(1, mCmd, HTTPMNG_ERROR_RECEIVE));
			if( mProgressDialog != null )
				mProgressDialog.dismiss();
		}
		catch( IOException e )
		{
			//응답 실패
			if( mHandler != null )
				mHandler.sendMessage(mHandler.obtainMessage(1, mCmd, HTTPMNG_ERROR_RECEIVE));
			if( mProgressDialog != null )
				mProgressDialog.dismiss();
		}
		// Reached after success or a receive error; the earlier steps disconnect and return on
		// their own.
		mHttp.disconnect();
		try
		{
			if( in != null )
				in.close();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
}
