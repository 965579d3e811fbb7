// Stand-in for Play Games' SnapshotsClient: the game only keeps a reference to one.
package com.google.android.gms.games;

public class SnapshotsClient
{
}
