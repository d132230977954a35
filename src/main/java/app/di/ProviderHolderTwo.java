/*
 * Only keeps the SwitchingProvider it is built with; ProviderHolderOne makes one per board view.
 */
package app.di;

public final class ProviderHolderTwo {
    public final SwitchingProvider factory;

    public ProviderHolderTwo(SwitchingProvider factory) {
        this.factory = factory;
    }

}
