// Stand-in for the Google Play Games v1 client (a game's server, not rebuilt here): plain and in memory,
// answering with real Tasks; the player is the signed-in account.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    public byte[] bytes = new byte[0];

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }
}
