// Stand-in for the Play Games real-time multiplayer room (a game's server, not rebuilt here): plain and
// in memory. What this side sends is kept in the room for whoever plays the opponent; the opponent's
// bytes reach the game through GoogleGameManager.onRealMessageReceived.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayerClient {
    /** Messages sent into each room, oldest first: room id, then the messages. */
    public static final Map<String, List<byte[]>> ROOMS = new HashMap<>();

    public final String playerId;

    public RealTimeMultiplayerClient(String playerId) {
        this.playerId = playerId;
    }

    /** Opens this player's room and answers its id. */
    public Task<String> create() {
        String roomId = "room-" + playerId;
        ROOMS.put(roomId, new ArrayList<>());
        return Tasks.forResult(roomId);
    }

    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId) {
        List<byte[]> messages = ROOMS.get(roomId);
        if (messages == null)
            return Tasks.forException(new IllegalStateException("No room " + roomId));
        messages.add(messageData.clone());
        // The answer here is the room's message count; Play Games' sendReliableMessage also takes
        // a recipient and a sent-callback.
        return Tasks.forResult(messages.size());
    }
}
