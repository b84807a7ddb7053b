/*
 * Builds the pipe-separated key=value messages sent between players and returns them as bytes.
 * Each key is paired with the given value or, when values is null, with the value currentValue
 * reads from the running game or the settings.
 */
package unnamed;

import it.dt.rubamazzetto.ui.SettingsActivity;

/**
 * Builds the "key=value|key=value" messages that GoogleGameManager.onRealMessageReceived reads.
 */
public class DataEncoder {

    /**
     * Public, so it can be set or cleared outside getInstance, which creates it on first use.
     */
    public static DataEncoder instance;

    public static synchronized DataEncoder getInstance() {
        if (instance == null)
            instance = new DataEncoder();
        return instance;
    }

    /**
     * Without values, each key takes the current game's value: "d" the seed of the shared deal,
     * "a" the deck type.
     */
    public byte[] encode(String[] keys, String[] values) {
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0)
                message.append('|');
            // values, when given, needs at least keys.length entries. For example, keys {"d","a"}
            // with null values give "d=<seed>|a=<deck type>".
            message.append(keys[i]).append('=').append(values != null ? values[i] : currentValue(keys[i]));
        }
        return message.toString().getBytes();
    }

    public String currentValue(String key) {
        switch (key) {
            case "d":
                return GameManager.getInstance().getStateGame().getString("seed_carte_multiplayer");
            case "a":
                return SettingsActivity.typeCard;
            default:
                // An unknown key gets an empty value, so its pair reads "key=".
                return "";
        }
    }
}
