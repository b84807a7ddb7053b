// Stand-in for the constructor-access marker that the carried file AesGcmSivParameters and its builder
// take; no served package holds it.
package unnamed;

public final class AesGcmSivParametersAccess {
}
