package app.di;

public final class ApplicationComponent extends ApplicationComponentBase {

    public final ApplicationComponent selfRef = this;
    public final AppComponent singletonComponent;
    public final cm.e_2 provider;

    public ApplicationComponent(AppComponent singletonComponent) {
        this.singletonComponent = singletonComponent;
        // One provider built per application component and wrapped by cm.b_2.b.
        this.provider = cm.b_2.b(new ee.a_2());
    }
}
