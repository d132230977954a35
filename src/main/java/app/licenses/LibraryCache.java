/*
 * Holds a set of LibraryVersion entries, with a volatile static slot for one shared instance. Both
 * constructor variants start with an empty HashSet, so the variant number does not change the
 * result.
 */
package app.licenses;

import java.util.HashSet;

public final class LibraryCache {
    public static volatile LibraryCache instance;

    public final HashSet<LibraryVersion> libraries;

    public LibraryCache(int variant) {
        switch (variant) {
            case 1:
                {
                    HashSet<LibraryVersion> set = new HashSet<>();
                    libraries = set;
                    return;
                }
            default:
                libraries = new HashSet<>();
                return;
        }
    }
}
