/*
 * Wraps a web services version string and reports whether it is an old one, meaning it starts with
 * "1.1.".
 */
package gal.xunta.transportepublico.tpgal.model.entity.local;

public class EntityWebServicesVersion
{
    private static final String OLD_VERSION_PREFIX = "1.1.";

    private String version;

    public EntityWebServicesVersion(String version) {
        this.version = version;
    }

    /**
     * "1.1.3" is old, while "1.10.0" and "1.1" are not. A null version throws
     * NullPointerException.
     */
    public boolean isOld() {
        return version.startsWith(OLD_VERSION_PREFIX);
    }
}
