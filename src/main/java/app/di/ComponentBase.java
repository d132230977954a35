package app.di;

public abstract class ComponentBase
        implements zl.d_2, bm.a_2 {
}
