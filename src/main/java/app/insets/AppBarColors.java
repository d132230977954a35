/*
 * Value pair of a background and a content color, each stored as a long, with two shared presets
 * built from AppBarDefaults. Equality compares both longs through y0.p_2.c, hashing combines them
 * as content hash + 31 × background hash, and toString renders each long through y0.p_2.i.
 */
package app.insets;

public final class AppBarColors {
    /**
     * Both presets are built once at class load from static fields of AppBarDefaults. Reading
     * those fields runs AppBarDefaults' static initialiser first, so the longs are set by then.
     */
    public static final AppBarColors Default = new AppBarColors(AppBarDefaults.Yellow, AppBarDefaults.Accent);
    public static final AppBarColors Transparent = new AppBarColors(AppBarDefaults.Surface, AppBarDefaults.White);
    public final long background;
    public final long content;

    public AppBarColors(long j, long j2) {
        this.background = j;
        this.content = j2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppBarColors)) {
            return false;
        }
        AppBarColors appBarColors = (AppBarColors) obj;
        if (!y0.p_2.c(this.background, appBarColors.background)) {
            return false;
        }
        return y0.p_2.c(this.content, appBarColors.content);
    }

    public final int hashCode() {
        int i = y0.p_2.i;
        return Long.hashCode(this.content) + (Long.hashCode(this.background) * 31);
    }

    public final String toString() {
        String str = y0.p_2.i(this.background);
        String str2 = y0.p_2.i(this.content);
        return "AppBarColors(background=" + str + ", content=" + str2 + ")";
    }
}
