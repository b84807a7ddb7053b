// Stand-in for the Google Play Games v1 client (a game's server, not rebuilt here): plain and in memory,
// answering with real Tasks; the player is the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    /** Saved games: player id, then snapshot name. */
    public static final Map<String, Map<String, Snapshot>> SAVED = new HashMap<>();

    public final String playerId;

    public SnapshotsClient(String playerId) {
        this.playerId = playerId;
    }

    public static Map<String, Snapshot> saved(String playerId) {
        return SAVED.computeIfAbsent(playerId, id -> new HashMap<>());
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        return open(name, createIfNotFound, 0);
    }

    /** Opens a copy of the saved snapshot; nothing is kept until commitAndClose. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        // conflictPolicy is ignored and a conflict is never answered here, unlike Play Games,
        // which can hand back a conflict to resolve.
        Snapshot saved = saved(playerId).get(name);
        if (saved == null && !createIfNotFound)
            return Tasks.forException(new FileNotFoundException(name));
        Snapshot snapshot = new Snapshot(name);
        if (saved != null)
            snapshot.getSnapshotContents().writeBytes(saved.getSnapshotContents().bytes);
        return Tasks.forResult(new DataOrConflict<>(snapshot));
    }

    public Task<Snapshot> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        // Only the description is taken from the metadata change in this stub.
        snapshot.description = metadataChange.getDescription();
        saved(playerId).put(snapshot.name, snapshot);
        return Tasks.forResult(snapshot);
    }

    /** The opened copy is dropped; the saved snapshot stays as it was. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public static class DataOrConflict<T> {
        public final T data;

        public DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
