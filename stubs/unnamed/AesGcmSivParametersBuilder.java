// Stand-in for the builder that the carried file AesGcmSivParameters returns. Tink's own builder has a
// private constructor, so the carried file cannot create it.
package unnamed;

public final class AesGcmSivParametersBuilder {
    public AesGcmSivParametersBuilder(AesGcmSivParametersAccess accessMarker) {
    }
}
