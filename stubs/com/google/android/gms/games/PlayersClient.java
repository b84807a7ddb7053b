// Stand-in for the Google Play Games v1 client (a game's server, not rebuilt here): plain and in memory,
// answering with real Tasks; the player is the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public final GoogleSignInAccount account;

    public PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player(account));
    }
}
