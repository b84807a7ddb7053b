// Stand-in for a library-internal type that the carried file VersionedStringResource uses and no served package holds.
package unnamed;

public class ResourceBase {
    public final String name;
    public final int code;

    public ResourceBase(String name, int code) {
        this.name = name;
        this.code = code;
    }
}
