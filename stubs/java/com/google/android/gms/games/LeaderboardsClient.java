// Stand-in for Play Games' LeaderboardsClient: the submitted scores are kept in memory; the
// leaderboard screen is an intent for startActivityForResult.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public class LeaderboardsClient
{
	public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
	public static final HashMap<String, Long> m_mapScores = new HashMap<String, Long>();

	public void submitScore(String leaderboardId, long score)
	{
		m_mapScores.put(leaderboardId, score);
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan)
	{
		return new Task<Intent>(new Intent(ACTION_VIEW_LEADERBOARD).putExtra("leaderboard", leaderboardId));
	}
}
