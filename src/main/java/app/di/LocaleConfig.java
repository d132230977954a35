/*
 * Fixed set of four language-only locales (en, es, ja, ko), built at class load.
 */
package app.di;

import java.util.Locale;
import java.util.Set;

public abstract class LocaleConfig {
    public static final Set SUPPORTED_LOCALES = kotlin.collections.ArraysKt.toSet(new Locale[]{new Locale("en"), new Locale("es"), new Locale("ja"), new Locale("ko")});
}
