package app.di;

import java.util.Locale;
import java.util.Set;

public abstract class LocaleConfig {
    /**
     * Four language-only locales; region variants are not listed separately.
     */
    public static final Set SUPPORTED_LOCALES = nm.l_2.A0(new Locale[]{new Locale("en"), new Locale("es"), new Locale("ja"), new Locale("ko")});
}
