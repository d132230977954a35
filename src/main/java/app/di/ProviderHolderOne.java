package app.di;

public final class ProviderHolderOne {
    /**
     * Holds the factory it is given and does nothing else with it.
     */
    public final SwitchingProvider factory;

    public ProviderHolderOne(SwitchingProvider factory) {
        this.factory = factory;
    }

}
