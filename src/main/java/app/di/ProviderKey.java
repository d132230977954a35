/*
 * Immutable pair of an owning AppComponent and an integer index.
 */
package app.di;

public final class ProviderKey {
    public final int index;
    public final AppComponent owner;

    public ProviderKey(AppComponent owner, int index) {
       this.index = index;
       this.owner = owner;
    }
}
