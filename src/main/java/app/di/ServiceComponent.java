package app.di;

public final class ServiceComponent implements hk.l_2, el.o_2, app.export2.ExportComponent, gl.f0_2, bm.a_2 {

    public final AppComponent singletonComponent;

    /**
     * Keeps only the singleton component; this component holds no state of its own.
     */
    public ServiceComponent(AppComponent singletonComponent) {
        super();
        this.singletonComponent = singletonComponent;
    }
}
