/*
 * Immutable AES-GCM-SIV parameter value holding a key size in bytes and an output-prefix variant.
 * Equality, hashing and the text form all use just these two fields.
 */
package unnamed;

import com.google.crypto.tink.aead.AeadParameters;
import com.google.crypto.tink.aead.AesGcmSivParameters.Variant;

import java.util.Objects;

public final class AesGcmSivParameters extends AeadParameters {
    public final int keySizeBytes;

    public final Variant variant;

    public AesGcmSivParameters(int keySizeBytes, Variant variant, AesGcmSivParametersAccess accessMarker)  {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }

    public static AesGcmSivParametersBuilder builder() {
        // The builder starts from a null argument and is the usual way to get an instance rather
        // than calling the constructor directly.
        return new AesGcmSivParametersBuilder(null);
    }

    @Override
    public final boolean hasIdRequirement() {
        // Every variant except NO_PREFIX needs an ID.
        return this.variant != Variant.NO_PREFIX;
    }

    public final int getKeySizeBytes() {
        return this.keySizeBytes;
    }

    public final Variant getVariant() {
        return this.variant;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof AesGcmSivParameters)) {
            return false;
        }
        AesGcmSivParameters that = (AesGcmSivParameters) object;
        // The variant is matched by reference, so two parameter objects are equal only when they
        // hold the same Variant instance and the same byte count.
        return that.keySizeBytes == keySizeBytes && that.variant == variant;
    }

    @Override
    public final int hashCode() {
        // Mixing the class object into the hash keeps it apart from other parameter types that
        // share the same field values.
        return Objects.hash(AesGcmSivParameters.class, keySizeBytes, variant);
    }

    @Override
    public final String toString() {
        return "AesGcmSiv Parameters (variant: " + variant + ", " + keySizeBytes + "-byte key)";
    }
}
