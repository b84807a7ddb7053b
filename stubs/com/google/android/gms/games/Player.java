// Stand-in for the Google Play Games v1 client (a game's server, not rebuilt here): plain and in memory,
// answering with real Tasks; the player is the signed-in account.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
    public final GoogleSignInAccount account;

    public Player(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The account id, or its e-mail when it has none. */
    public String getPlayerId() {
        // Play Games answers its own player id, not a Google account id or e-mail.
        return account.getId() != null ? account.getId() : account.getEmail();
    }

    public String getDisplayName() {
        return account.getDisplayName();
    }

    /** The player's own (given) name. */
    public String getName() {
        return account.getGivenName();
    }

    public Uri getIconImageUri() {
        return account.getPhotoUrl();
    }
}
