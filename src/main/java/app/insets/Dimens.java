/*
 * Two float constants set from int literals: Small holds 24.0 and Large holds 4.0.
 */
package app.insets;

public abstract class Dimens {
    public static final float Large;
    public static final float Small;

    static {
        Small = 24;
        Large = 4;
    }
}
