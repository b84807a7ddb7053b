/*
 * Contract handing out four providers, each under its own return type.
 */
package unnamed;

public interface ProviderRegistry {
    Fa0 getPrimaryProvider();

    gI0 getSecondaryProvider();

    QJ0 getTertiaryProvider();

    vM0 getQuaternaryProvider();
}
