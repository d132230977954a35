/*
 * Exposes one shared instance, built once at class load with its b field set to a fresh k_2.
 */
package json.internal;

import nm.k_2;

public final class CharArrayPoolHolder extends androidx.datastore.preferences.protobuf.j_2 {

    public static final CharArrayPoolHolder instance;

    static {
        CharArrayPoolHolder pool = new CharArrayPoolHolder();
        pool.b = (new k_2());
        instance = pool;
    }
}
