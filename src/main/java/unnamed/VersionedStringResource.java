/*
 * Hands its name and a fixed numeric code to the base class constructor.
 */
package unnamed;

public final class VersionedStringResource extends ResourceBase implements ResourceMarker {
  public VersionedStringResource(String name, int code) { super(name, 4100000); }
}
