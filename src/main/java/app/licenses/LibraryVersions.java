/*
 * Builds a one-line text form of a set of library versions once, at construction, and keeps it
 * next to the cache passed in.
 */
package app.licenses;

import java.util.Iterator;
import java.util.Set;

public final class LibraryVersions {
    public final LibraryCache cache;
    public final String description;

    public LibraryVersions(Set<LibraryVersion> libraryVersions, LibraryCache libraryCache) {
        // The description is fixed when the object is built; later changes to the set are not
        // reflected in it.
        this.description = formatVersions(libraryVersions);
        this.cache = libraryCache;
    }

    // Joins the entries as "name/version", separated by spaces.
    public static String formatVersions(Set<LibraryVersion> libraryVersions) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = libraryVersions.iterator();
        while (it.hasNext()) {
            LibraryVersion next = it.next();
            sb.append(next.libraryName);
            sb.append('/');
            sb.append(next.version);
            // The space is written only while another entry follows. Two entries give "a/1 b/2"
            // with no trailing space, an empty set gives an empty string, and order follows the
            // set's iterator.
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
