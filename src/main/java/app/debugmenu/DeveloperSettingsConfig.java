/*
 * Immutable set of five developer-settings flags, with value equality, a hash and a readable
 * string all built from the same five fields. ALL_ENABLED is the shared instance with every flag
 * true.
 */
package app.debugmenu;

import app.notes2.DbUtils;

public final class DeveloperSettingsConfig {

    public final boolean hasOcr;
    public final boolean canReImportWelcomeBoards;
    public final boolean hasLeakCanary;
    public final boolean hasThemePlayGround;
    public final boolean hasProductListing;

    /**
     * Shared instance for callers that want every developer option on. It is equal to any other
     * instance built with five true arguments.
     */
    public static final DeveloperSettingsConfig ALL_ENABLED = new DeveloperSettingsConfig(true, true, true, true, true);

    public DeveloperSettingsConfig(boolean hasOcr, boolean canReImportWelcomeBoards, boolean hasLeakCanary, boolean hasThemePlayGround, boolean hasProductListing) {
        this.hasOcr = hasOcr;
        this.canReImportWelcomeBoards = canReImportWelcomeBoards;
        this.hasLeakCanary = hasLeakCanary;
        this.hasThemePlayGround = hasThemePlayGround;
        this.hasProductListing = hasProductListing;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DeveloperSettingsConfig)) return false;
        DeveloperSettingsConfig that = (DeveloperSettingsConfig) other;
        if (this.hasOcr != that.hasOcr) return false;
        if (this.canReImportWelcomeBoards != that.canReImportWelcomeBoards) return false;
        if (this.hasLeakCanary != that.hasLeakCanary) return false;
        if (this.hasThemePlayGround != that.hasThemePlayGround) return false;
        if (this.hasProductListing != that.hasProductListing) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from hasOcr's hash times 31 (true gives 1231 * 31 = 38161). It folds in the
        // middle three flags through DbUtils.combineHashFlag with multiplier 31, then adds
        // hasProductListing's hash with no further multiply, so every field compared in equals
        // feeds the result.
        int result = Boolean.hashCode(this.hasOcr) * 31;
        result = DbUtils.combineHashFlag(result, 31, this.canReImportWelcomeBoards);
        result = DbUtils.combineHashFlag(result, 31, this.hasLeakCanary);
        result = DbUtils.combineHashFlag(result, 31, this.hasThemePlayGround);
        result = result + Boolean.hashCode(this.hasProductListing);
        return result;
    }

    @Override
    public final String toString() {
        return "DeveloperSettingsConfig(hasOcr=" + this.hasOcr + ", canReImportWelcomeBoards=" + this.canReImportWelcomeBoards + ", hasLeakCanary=" + this.hasLeakCanary + ", hasThemePlayGround=" + this.hasThemePlayGround + ", hasProductListing=" + this.hasProductListing + ")";
    }
}
