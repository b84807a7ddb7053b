// Stand-in for the Google Play Games v1 client (a game's server, not rebuilt here): plain and in memory,
// answering with real Tasks; the player is the signed-in account.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    public final String name;
    public final SnapshotContents contents = new SnapshotContents();
    /**
     * Play Games keeps the description in the snapshot's metadata instead.
     */
    public String description;

    public Snapshot(String name) {
        this.name = name;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
