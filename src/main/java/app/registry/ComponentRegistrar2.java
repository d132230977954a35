/*
 * Component factory whose id picks what it builds from the container. Ids 0 and 1 delegate to
 * FirebasePerfRegistrar and RemoteConfigRegistrar with the stored dependency. Any other id builds
 * a ud.c_2 from the context, the result of d() on the g instance, two dependency lookups, and the
 * executor keyed by the stored dependency.
 */
package app.registry;

import android.content.Context;

import app.grid.h_2;

import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

import java.util.concurrent.Executor;

import app.executors2.g;

import vc.o_2;

public final class ComponentRegistrar2 implements vc.e_2 {
    public final int id;
    public final o_2 dependency;

    public ComponentRegistrar2(o_2 dependency, int id) {
        this.id = id;
        this.dependency = dependency;
    }

    @Override
    public final Object d(h_2 container) {
        switch(this.id) {
            case 0:
                return FirebasePerfRegistrar.b(this.dependency, container);
            case 1:
                return RemoteConfigRegistrar.a(this.dependency, container);
            default:
                return new ud.c_2((Context)container.a(Context.class), ((g)container.a(g.class)).d(), container.g(o_2.a(ud.d_2.class)), container.d(oe.b_2.class), (Executor)container.f(this.dependency));
        }
    }
}
