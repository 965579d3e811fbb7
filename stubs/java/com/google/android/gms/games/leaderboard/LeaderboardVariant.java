// Stand-in for Play Games' LeaderboardVariant: the time span constant the game asks for.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant
{
	int TIME_SPAN_ALL_TIME = 2;
}
