/*
 * Checks the store, quit and Google Play Games paths reached through engine messages. An item is
 * only granted and announced when IapPlugin reports it paid, and otherwise the engine gets
 * charge=-1. Message 9 and main-handler message 100 end the activity. Achievements, leaderboard
 * scores and their screens do nothing but show toasts until signIn delivers a sign-in result for
 * message 13. Once signed in, message 13 instead asks whether to sign out.
 */
package kr.co.torlenia.ftycoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.skplanet.dodo.IapPlugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreAndGamesTest
{
	@Rule public Game game = new Game();

	@Test
	public void buysAnItemOnlyWhenTheStoreSaysPaid() throws Exception
	{
		game.view.setChargeItem(0);
		// Unpaid, message 8 still records itemID 3 but tells the engine charge=-1.
		game.message(8, 3, 0);
		assertEquals(3, game.main.itemID);
		assertTrue(game.engine().contains("charge=-1 "));

		// The paid flag is static, so it is reset in finally to keep other tests unpaid.
		IapPlugin.setPaid(true);
		try
		{
			game.view.setChargeItem(0);
			// The call is made directly instead of through message, so the looper can be stepped
			// one task at a time to prove charge=-1 never appears along the way.
			game.call("nativeMessage", 8, 5, 0);
			// on the way to the purchase the engine is never told of a cancel
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			while(!looper.isIdle())
			{
				looper.runOneTask();
				assertFalse(game.engine().contains("charge=-1 "));
			}
			assertTrue(game.engine().contains("charge=5 "));
			assertEquals("구매가 정상 처리 되었습니다", ShadowToast.getTextOfLatestToast());
		}
		finally
		{
			IapPlugin.setPaid(false);
		}
	}

	@Test
	public void quitsOnTheEngineAndMainHandlerMessages() throws Exception
	{
		// Message 9 finishes the activity and moves its task to the back. Main-handler message 100
		// finishes it and detaches mViewFH.
		game.message(9, 0, 0);
		assertTrue(game.main.isFinishing());
		assertTrue(shadowOf(game.main).isTaskMovedToBack());

		shadowOf(game.main).resetIsFinishing();
		game.main.mActivity.mHandlerMain.sendEmptyMessage(100);
		Game.idle();
		assertTrue(game.main.isFinishing());
		assertEquals(-1, game.main.mActivity.mRLMain.indexOfChild(game.main.mActivity.mViewFH));
	}

	@Test
	public void achievementsAndLeaderboardNeedTheSignIn() throws Exception
	{
		// The recorded unlocks and scores are cleared so these checks start empty.
		AchievementsClient.m_setUnlocked.clear();
		LeaderboardsClient.m_mapScores.clear();
		game.message(10, 2, 0);
		game.message(11, 1, 5000);
		game.message(12, 0, 0);
		// Signed out, the three messages leave four toasts and unlock, submit and open nothing.
		// The count stays at four once signed in.
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("g+ 로그인이 필요합니다"));
		assertTrue(AchievementsClient.m_setUnlocked.isEmpty());
		assertTrue(LeaderboardsClient.m_mapScores.isEmpty());
		assertNull(shadowOf(game.main).getNextStartedActivityForResult());

		signIn("player@example.com");
		game.message(10, 2, 0);
		assertTrue(AchievementsClient.m_setUnlocked.contains(game.main.getString(R.string.achievement2)));
		// Message 11 with arg0 1 submits 5000 to leaderboard1 and opens that board. Message 12
		// opens the achievements screen.
		game.message(11, 1, 5000);
		assertEquals(5000L, (long)LeaderboardsClient.m_mapScores.get(game.main.getString(R.string.leaderboard1)));
		ShadowActivity.IntentForResult started = shadowOf(game.main).getNextStartedActivityForResult();
		assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARD, started.intent.getAction());
		assertEquals(game.main.getString(R.string.leaderboard1), started.intent.getStringExtra("leaderboard"));
		game.message(12, 0, 0);
		assertEquals(AchievementsClient.ACTION_VIEW_ACHIEVEMENTS, shadowOf(game.main).getNextStartedActivityForResult().intent.getAction());
		assertEquals(4, ShadowToast.shownToastCount());
	}

	// the player answers the sign-in screen that message 13 starts
	void signIn(String strAccount) throws Exception
	{
		game.message(13, 0, 0);
		ShadowActivity.IntentForResult started = shadowOf(game.main).getNextStartedActivityForResult();
		assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());
		assertEquals(game.main.RC_SIGN_IN, started.requestCode);
		Intent result = new Intent();
		if(strAccount != null)
			result.putExtra(AccountManager.KEY_ACCOUNT_NAME, strAccount);
		// A named account is delivered as RESULT_OK and a null one as RESULT_CANCELED.
		shadowOf(game.main).receiveResult(started.intent, strAccount != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
		Game.idle();
	}

	@Test
	public void signsInAndOut() throws Exception
	{
		signIn(null);
		assertNull(game.main.mGoogleSignInAccount);
		// A cancelled sign-in leaves no account and shows the signin_other_error alert.
		assertEquals(game.main.getString(R.string.signin_other_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		signIn("player@example.com");
		assertNotNull(game.main.mGoogleSignInAccount);
		assertTrue(game.main.gpLogin);
		// Popups are anchored to mRLMain at the top.
		assertEquals(game.main.mActivity.mRLMain, game.main.mGameClient.mViewForPopups);
		assertEquals(Gravity.TOP, game.main.mGameClient.mGravityForPopups);

		// When already signed in, message 13 asks to sign out. The positive button clears the
		// account and the login flag and shows a toast.
		game.message(13, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("구글 로그아웃 하시겠습니까?", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertNull(game.main.mGoogleSignInAccount);
		assertFalse(game.main.gpLogin);
		assertEquals("로그아웃되었습니다.", ShadowToast.getTextOfLatestToast());
	}
}
