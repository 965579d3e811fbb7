/*
 * Hosts the game screen and acts as a message-driven bridge between a MainActivity object and
 * Google Play Games and the IapPlugin payment library. MainActivity is built with this activity
 * and the handler, then gets lifecycle and key events forwarded to it. Numbered messages on the
 * handler open leaderboards or achievements, submit scores, unlock achievements, toggle sign-in,
 * start a purchase or close the app. Purchase outcomes come back through mUiHandler, which calls
 * onPurchaseComplete or onPurchaseCancle on mActivity. Sign-in state lives in
 * mGoogleSignInAccount: signIn clears it, onActivityResult sets it, and signOut clears it again.
 */
package kr.co.torlenia.ftycoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.Locale;

import kr.co.torlenia.util.DLog;
import kr.co.torlenia.util.PhoneInfo;

public class MainS extends AppCompatActivity {
	Activity activity;
	Handler handler;
	MainActivity mActivity;
	/**
	 * Copied into PhoneInfo.TEL_ID in onCreate before mActivity is constructed.
	 */
	private static final int nTelecomID = 10;
	private String Msg;

	private IapPlugin mPlugin;

	/**
	 * Index into PID of the most recent purchase request; mUiHandler reports this index on
	 * success, so a newer request replaces the one reported.
	 */
	int itemID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		//-----------------------------------------------------
		// Remove notification bar
		//-----------------------------------------------------
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//-----------------------------------------------------
		// Set portrait mode
		//-----------------------------------------------------
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mPlugin = IapPlugin.getPlugin(activity, "development");

		// mActivity posts requests here; msg.what selects the action, and msg.arg1 is a string
		// resource id for cases 200, 202 and 203 but a PID index for case 10.
		handler = new Handler(){
			public void handleMessage(Message msg)
			{
				// Stays false only when one of cases 200 to 203 runs while signed out, which leads
				// to the toast below.
				boolean validate = false;
				switch (msg.what)
				{
					case 200:
						if (isSignedIn()) {
							// The leaderboard id is read from string resource msg.arg1, and the UI
							// opens only if the intent task succeeds.
							Games.getLeaderboardsClient(MainS.this, mGoogleSignInAccount)
									.getLeaderboardIntent(getString(msg.arg1), LeaderboardVariant.TIME_SPAN_ALL_TIME)
									.addOnCompleteListener(new OnCompleteListener<Intent>() {
										@Override
										public void onComplete(@NonNull Task<Intent> task) {
											if (task.isSuccessful()) {
												startActivityForResult(task.getResult(), RC_LEADERBOARD_UI);
											}
										}
									});
							validate = true;
						}

						break;
					case 201:
						if (isSignedIn()) {

							Games.getAchievementsClient(MainS.this, mGoogleSignInAccount)
									.getAchievementsIntent()
									.addOnSuccessListener(new OnSuccessListener<Intent>() {
										@Override
										public void onSuccess(Intent intent) {
											startActivityForResult(intent, RC_ACHIEVEMENT_UI);
										}
									});
							validate = true;
						}
						break;
					case 202:
						if (isSignedIn()) {
							Games.getLeaderboardsClient(MainS.this, mGoogleSignInAccount)
									.submitScore(getString(msg.arg1), Long.parseLong((String) msg.obj));
							validate = true;
						}
						break;
					case 203:
						if (isSignedIn()) {
							Games.getAchievementsClient(MainS.this, mGoogleSignInAccount)
									.unlock(getString(msg.arg1));
							validate = true;
						}
						break;
					// Acts as a toggle: signed in shows a sign-out confirmation, signed out starts
					// sign-in, so validate is true either way.
					case 204:
						if (isSignedIn()) {
							AlertDialog.Builder alert = new AlertDialog.Builder(MainS.this);
							alert.setMessage("구글 로그아웃 하시겠습니까?");
							alert.setPositiveButton("로그아웃", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									signOut();
								}
							});

							alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							// The dialog can only be closed through one of its two buttons.
							alert.setCancelable(false);

							alert.create();
							alert.show();
						}
						else
						{
							signIn();
						}
						validate = true;
						break;
						// msg.arg1 must be 0 to 28, since PID has 29 entries; any other value
						// throws ArrayIndexOutOfBoundsException.
						case 10:
							itemID = msg.arg1;
							requestPayment(PID[msg.arg1]);
							validate = true;
							break;
					// finish leads to onDestroy, which ends the whole process.
					case -1:
						moveTaskToBack(true);
						finish();
						validate = true;
						break;
					default:
						validate = true;
						break;
				}

				if(validate == false) {
					String msgString = String.format("랭킹/업적을 이용하시려면 메인메뉴에서 g+ 로그인이 필요합니다.");
					Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Set before MainActivity is created so its setup already sees this value.
		PhoneInfo.TEL_ID = nTelecomID;
		mActivity = new MainActivity(this, handler, 2);
		mActivity.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The plugin is released before System.exit(0) below ends the process, which runs nothing
		// after it.
		mPlugin.exit();
		ActivityCompat.finishAffinity(this);

		System.exit(0);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mActivity != null)
			mActivity.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();

		if (mActivity != null)
			mActivity.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DLog.e("test", "onActivityResult:" + requestCode + "/" + resultCode);

		// Results without data are ignored, so a sign-in that returns none leaves the state as
		// signIn cleared it.
		if (data != null) {
			if (requestCode == RC_SIGN_IN) {
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

				// On success, Play Games popups are anchored to the top of mActivity.mRLMain.
				if (result.isSuccess()) {
					// Signed in successfully
					mGoogleSignInAccount = result.getSignInAccount();
					mGameClient = Games.getGamesClient(this, mGoogleSignInAccount);
					mGameClient.setGravityForPopups(Gravity.TOP);
					mGameClient.setViewForPopups(mActivity.mRLMain);
					gpLogin = true;
				} else {
					mGoogleSignInAccount = null;
					mGameClient = null;
					gpLogin = false;

					String message = result.getStatus().getStatusMessage();
					// Falls back to a resource string when the status carries no message.
					if (message == null || message.isEmpty()) {
						message = getString(R.string.signin_other_error);
					}

					new android.support.v7.app.AlertDialog.Builder(this)
							.setMessage(message)
							.setNeutralButton(android.R.string.ok, null)
							.show();
				}
			}
		}
	}

	/**
	 * Starts an asynchronous purchase and returns true only if the plugin's bundle holds a
	 * non-empty "req.id"; the outcome arrives later in the callback as mUiHandler message 100 for
	 * failure or 200 with the parsed Response for success.
	 */
	private boolean requestPayment(String itemID) {
		// For AppID "OA00669311", trimming and uppercasing leave it unchanged.
		String packageName = AppID.trim().toUpperCase(Locale.getDefault());
		String productName = null;
		String productId = itemID;
		String orderKey = null;
		String metaInfo = null;

		Bundle requestResult = mPlugin.sendPaymentRequest(packageName, productId, productName, orderKey, metaInfo, new IapPlugin.RequestCallback() {

			@Override
			public void onResponse(IapResponse response) {
				// A null response or one with no content counts as a failure.
				if (response == null || response.getContentLength() <= 0) {

					mUiHandler.obtainMessage(100, "구매를 진행할 수 없습니다. 잠시 후 다시 시도해주세요.").sendToTarget();
					return;
				}

				Response res = ConverterFactory.getConverter().fromJson(response.getContentToString());

				if (res == null) {

					mUiHandler.obtainMessage(100, "구매 정보가 존재하지 않습니다.").sendToTarget();
					return;
				}


				StringBuffer logMsg = new StringBuffer("onResponse() \n");
				logMsg.append("From:" + response.getContentToString()).append("\n");
				logMsg.append("To:" + res.toString());

				DLog.e("test", logMsg.toString());

				// Only result code "0000" counts as a purchase; every other code goes to the
				// cancel path.
				if (!res.result.code.equals("0000")) {

					mUiHandler.obtainMessage(100, "구매를 취소 하셨습니다.").sendToTarget();
					return;
				}

				mUiHandler.obtainMessage(200, res).sendToTarget();

				String msgString = String.format("구매가 정상 처리 되었습니다");
				Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onError(String errMsg, String value01, String value02) {

				mUiHandler.obtainMessage(100, "onError() " + "identifier:" + errMsg + " code:" + value01 + " msg:" + value02)
						.sendToTarget();
			}
		});

		if (requestResult == null) {

			return false;
		}
		mRequestId = requestResult.getString("req.id");

		// A null or empty request id yields false.
		return mRequestId != null && mRequestId.length() != 0;
	}

	/**
	 * Product ids selected by case 10 of the handler through msg.arg1.
	 */
	private String[] PID =
			{
					"0910018587",
					"0910018588",
					"0910018589",
					"0910018590",
					"0910018591",
					"0910018592",
					"0910018593",
					"0910018594",
					"0910018595",
					"0910018596",
					"0910018597",
					"0910018598",
					"0910018599",
					"0910018600",
					"0910018601",
					"0910018602",
					"0910018603",
					"0910018604",
					"0910018605",
					"0910018606",
					"0910018607",
					"0910018608",
					"0910018609",
					"0910018610",
					"0910018611",
					"0910018612",
					"0910018613",
					"0910018614",
					"0910018615",
			};

	/**
	 * Builds a parameter string with the uppercased app id, the trimmed product id and three empty
	 * fields; unlike requestPayment, toUpperCase here uses the default locale implicitly.
	 */
	private String makeRequest(String productId) {
		ParamsBuilder paramsBuilder = new ParamsBuilder();
		paramsBuilder.put("appid", AppID.trim().toUpperCase());
		paramsBuilder.put("product_id", productId.trim());

		paramsBuilder.put("product_name", "");
		paramsBuilder.put("tid", "");
		paramsBuilder.put("bpinfo", "");

		return paramsBuilder.build();
	}

	private String AppID = "OA00669311";
	/**
	 * Created during field initialisation; what 200 completes the purchase with itemID, and any
	 * other what, including every 100 failure, calls onPurchaseCancle, so the text in obj is not
	 * shown here.
	 */
	private Handler mUiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DLog.e("test", "mUiHandler:" + msg.what);

			if(msg.what == 200)
				mActivity.onPurchaseComplete(itemID);
			else
				mActivity.onPurchaseCancle();
		}
	};

	/**
	 * Every key goes to mActivity, and returning false leaves the key event not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(mActivity != null)
			mActivity.onKeyDown(keyCode, event);

		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		Log.e("test", "onRequestPermissionsResult:" + requestCode);
		// Request code 2 is treated as a purchase interrupted by a permission prompt and sent down
		// the cancel path.
		if(requestCode == 2) {
			String msgString = String.format("권한 승인 요청으로 구매가 취소되었습니다.");
			mUiHandler.obtainMessage(100, msgString).sendToTarget();
		}
	}

	final int RC_RESOLVE = 5000;
	final int RC_UNUSED  = 5001;

	private static final int RC_ACHIEVEMENT_UI = 9003;
	private static final int RC_LEADERBOARD_UI = 9004;
	boolean gpLogin = false;
	private String mRequestId;

//===================================================================================================
// GooglePlay Service 인증
//===================================================================================================
	private boolean isSignedIn()
	{
		// Signed-in means only a non-null account; gpLogin is not consulted.
		return mGoogleSignInAccount != null;
	}

	final int RC_SIGN_IN = 5002;

	GoogleSignInAccount mGoogleSignInAccount = null;
	/**
	 * Clears all sign-in state before opening the sign-in screen; onActivityResult with RC_SIGN_IN
	 * restores it.
	 */
	private void signIn()
	{
		GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
						.requestScopes(Games.SCOPE_GAMES_LITE)
						.build());

		mGoogleSignInAccount = null;
		mSnapshotsClient = null;
		mGameClient = null;
		gpLogin = false;

		startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
	}


	SnapshotsClient mSnapshotsClient = null;
	GamesClient mGameClient = null;
	/**
	 * State is cleared once the sign-out task completes, whether it succeeded or not.
	 */
	private void signOut() {
		GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

		signInClient.signOut().addOnCompleteListener(this,
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						mGoogleSignInAccount = null;
						mSnapshotsClient = null;
						mGameClient = null;
						gpLogin = false;
						Toast.makeText(MainS.this, "로그아웃되었습니다.", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
