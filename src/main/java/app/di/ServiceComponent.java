package app.di;

/**
 * The service component: each export service's ServiceComponentManager builds it through
 * AppComponent.serviceComponentBuilder. The services' injector interfaces that no file holds are left
 * out of the implements clause: hk.l_2, el.o_2, gl.f0_2, bm.a_2.
 */
public final class ServiceComponent implements dagger.hilt.android.components.ServiceComponent, app.export2.ExportComponent,
        dagger.hilt.internal.GeneratedComponent {

    public final AppComponent singletonComponent;

    /**
     * Keeps only the singleton component; this component holds no state of its own.
     */
    public ServiceComponent(AppComponent singletonComponent) {
        super();
        this.singletonComponent = singletonComponent;
    }
}
