package app.di;

public final class ProviderKey {
    /**
     * The position selects an entry under this owner.
     */
    public final int index;
    public final PageStage owner;

    public ProviderKey(PageStage owner, int index) {
       this.index = index;
       this.owner = owner;
    }
}
