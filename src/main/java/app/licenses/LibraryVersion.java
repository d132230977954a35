/*
 * Value type pairing a library name with a version string. Equality and hashing cover both fields,
 * so equal pairs collapse to one entry in a HashSet such as LibraryCache's.
 */
package app.licenses;

import util.DimensionResolver;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // Only version is checked for null here; a null version fails construction at once with
        // NullPointerException.
        if (version == null) {
            throw new NullPointerException("Null version");
        } else {
            this.version = version;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion libraryVersion = (LibraryVersion) obj;
        // Two entries match only when both the name and the version are equal as strings; a
        // same-named library at another version is a different entry.
        if (!this.libraryName.equals(libraryVersion.libraryName) || !this.version.equals(libraryVersion.version)) {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // XORs the name hash with 1000003, multiplies by it, then XORs in the version hash, so
        // both fields affect the result and equal objects hash alike.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("LibraryVersion{libraryName=");
        builder.append(this.libraryName);
        builder.append(", version=");
        return DimensionResolver.finish(builder, this.version, "}");
    }
}
