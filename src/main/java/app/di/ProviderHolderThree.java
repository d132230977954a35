/*
 * Only keeps the SwitchingProvider it is built with; ProviderHolderOne makes one per board view.
 */
package app.di;

public final class ProviderHolderThree {
    public final SwitchingProvider factory;

    public ProviderHolderThree(SwitchingProvider factory) {
        this.factory = factory;
    }

}
