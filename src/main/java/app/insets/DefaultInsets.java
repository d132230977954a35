/*
 * Groups five InsetsState holders, one per window insets type; the fields are final and set once
 * in the constructor, so any reference taken to them stays current.
 */
package app.insets;

public final class DefaultInsets {
    public final InsetsState ime;
    public final InsetsState systemBars;
    public final InsetsState navigationBars;
    public final InsetsState systemGestures;
    public final InsetsState statusBars;

    public DefaultInsets() {
        this.systemBars = new InsetsState();
        this.systemGestures = new InsetsState();
        this.statusBars = new InsetsState();
        this.navigationBars = new InsetsState();
        this.ime = new InsetsState();
    }
}
