/*
 * Read-only contract extending P8 that exposes timing, identity, status, text and URL values of a
 * client record.
 */
package unnamed;

public interface ClientInfo extends P8 {
    long getExpirationTimeMillis();

    long getTimestamp();

    String getPackageName();

    int getType();

    long getDurationMillis();

    String getToken();

    String getName();

    boolean isEnabled();

    int getStatusCode();

    String getSignature();

    String getDescription();

    String getUrl();
}
