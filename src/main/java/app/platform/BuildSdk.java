/*
 * Exposes the platform API level as sdkVersion, computed once in the static initializer by reading
 * Build.VERSION.SDK_INT through reflection. Any failure of the lookup is swallowed, and a field
 * value that is not an Integer is ignored.
 */
package app.platform;

public abstract class BuildSdk {
    public static final Integer sdkVersion;

    // Reads Build.VERSION.SDK_INT reflectively; stays null when unavailable or not positive.
    static {
        Integer version = null;
        Integer found = null;

        try {
            Object instance = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get((Object) null);
            Integer value = null;
            if (instance instanceof Integer) {
                value = (Integer) instance;
            }
            found = value;
        } catch (Throwable unused) {
        }
        Integer sdk = found;

        if (sdk != null) {
            // For example, 34 is kept, while 0 leaves sdkVersion null.
            if (sdk > 0) {
                version = found;
            }
        }
        sdkVersion = version;
    }
}
