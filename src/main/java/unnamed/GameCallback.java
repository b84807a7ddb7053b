/*
 * Two callbacks from the game screens to their host, each taking a numeric code; code 19 means
 * something different in each.
 */
package unnamed;

/**
 * Implemented by the activity that hosts the game fragments. onAction receives the screen actions
 * (12 details, 19 user won, 23 share, 24 new game, 32 menu), onGameEvent the board events (17 a
 * card moves, 19 the user takes cards).
 */
public interface GameCallback {
    void onAction(int code);

    void onGameEvent(int code);
}
