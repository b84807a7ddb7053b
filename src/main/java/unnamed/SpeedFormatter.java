/*
 * Turns game values into short labels: speeds into a speed band, suit bytes into suit names, and
 * player numbers, where 0 is Android and any other value is the user.
 */
package unnamed;

/**
 * Small text helpers for the game: the speed summary, the other player, names for the logs.
 */
public class SpeedFormatter {

    public static String format(int speed) {
        // Speeds 1 to 3 read lenta, 4 to 7 normale, and 8 and up veloce; for example, 5 gives "5 -
        // normale".
        return speed + " - " + (speed <= 3 ? "lenta" : speed <= 7 ? "normale" : "veloce");
    }

    public static byte nextPlayer(byte player) {
        return (byte) (player == 0 ? 1 : 0);
    }

    public static String playerName(byte player) {
        return player == 0 ? "Android" : "Utente";
    }

    public static String formatSeed(byte seed) {
        switch (seed) {
            case 'd':
                return "denari";
            case 'c':
                return "coppe";
            case 'b':
                return "bastoni";
            case 's':
                return "spade";
            default:
                // An unknown suit byte is printed as its number, not as a letter.
                return "" + seed;
        }
    }
}
