package unnamed;

import java.util.Objects;

/**
 * Parameters hold only a key size and a variant; the constructor checks neither.
 */
public final class AesGcmSivParameters extends eY0 {
    public final int keySizeBytes;

    public final hZ0 variant;

    public AesGcmSivParameters(int keySizeBytes, hZ0 variant, iZ0 accessMarker)  {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }

    public static gZ0 builder() {
        return new gZ0(null);
    }

    @Override
    public final boolean hasIdRequirement() {
        // Every variant except hZ0.d needs an ID.
        return this.variant != hZ0.d;
    }

    public final int getKeySizeBytes() {
        return this.keySizeBytes;
    }

    public final hZ0 getVariant() {
        return this.variant;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof AesGcmSivParameters)) {
            return false;
        }
        AesGcmSivParameters that = (AesGcmSivParameters) object;
        return that.keySizeBytes == keySizeBytes && that.variant == variant;
    }

    @Override
    public final int hashCode() {
        // Hashing the class along with both fields keeps equal instances on equal hashes, as
        // equals compares just these two.
        return Objects.hash(AesGcmSivParameters.class, keySizeBytes, variant);
    }

    @Override
    public final String toString() {
        return "AesGcmSiv Parameters (variant: " + variant + ", " + keySizeBytes + "-byte key)";
    }
}
