// Stand-in for Play Games' AchievementsClient: the unlocked ids are kept in memory; the
// achievements screen is an intent for startActivityForResult.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;

public class AchievementsClient
{
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
	public static final HashSet<String> m_setUnlocked = new HashSet<String>();

	public void unlock(String id)
	{
		m_setUnlocked.add(id);
	}

	public Task<Intent> getAchievementsIntent()
	{
		return new Task<Intent>(new Intent(ACTION_VIEW_ACHIEVEMENTS));
	}
}
