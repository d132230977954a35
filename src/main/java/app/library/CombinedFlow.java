/*
 * A flow over an array of source flows. On collect, it delegates to yp.b_2.a with an array
 * supplier, a combining suspend lambda, the continuation, the collector and the sources. Kinds 0
 * to 3 use an ArrayFactory and an EmitItemsSuspend of the same kind. Kind 4 uses ProviderLambda(9,
 * sources) with EmitItemsSuspend kind 4, and any other kind uses ArrayFactory kind 4 with
 * EmitItemsSuspend kind 5.
 */
package app.library;

import app.miro.export.ProviderLambda;

public final class CombinedFlow implements xp.i_2 {
    public final xp.i_2[] flows;
    public final int kind;

    /**
     * The flows array is stored as given and reused by every collect call.
     */
    public CombinedFlow(xp.i_2[] flows, int kind) {
        this.kind = kind;
        this.flows = flows;
    }

    @Override
    public final Object collect(xp.j_2 collector, qm.d_2 continuation) {
        // Every branch passes the suspension marker back unchanged so the caller suspends, and
        // returns mm.n_2.a when the delegate completes without suspending.
        Object result;
        switch(this.kind) {
            case 0: {
                xp.i_2[] sources = this.flows;
                ArrayFactory arrayFactory = new ArrayFactory(sources, 0);
                EmitItemsSuspend combiner = new EmitItemsSuspend(3, null, 0);
                result = yp.b_2.a(arrayFactory, combiner, continuation, collector, sources);
                if (result != rm.a_2.COROUTINE_SUSPENDED) {
                    return mm.n_2.a;
                }
                return result;
            }
            case 1: {
                xp.i_2[] sources = this.flows;
                ArrayFactory arrayFactory = new ArrayFactory(sources, 1);
                EmitItemsSuspend combiner = new EmitItemsSuspend(3, null, 1);
                result = yp.b_2.a(arrayFactory, combiner, continuation, collector, sources);
                if (result != rm.a_2.COROUTINE_SUSPENDED) {
                    return mm.n_2.a;
                }
                return result;
            }
            case 2: {
                xp.i_2[] sources = this.flows;
                ArrayFactory arrayFactory = new ArrayFactory(sources, 2);
                EmitItemsSuspend combiner = new EmitItemsSuspend(3, null, 2);
                result = yp.b_2.a(arrayFactory, combiner, continuation, collector, sources);
                if (result != rm.a_2.COROUTINE_SUSPENDED) {
                    return mm.n_2.a;
                }
                return result;
            }
            case 3: {
                xp.i_2[] sources = this.flows;
                ArrayFactory arrayFactory = new ArrayFactory(sources, 3);
                EmitItemsSuspend combiner = new EmitItemsSuspend(3, null, 3);
                result = yp.b_2.a(arrayFactory, combiner, continuation, collector, sources);
                if (result != rm.a_2.COROUTINE_SUSPENDED) {
                    return mm.n_2.a;
                }
                return result;
            }
            // Only this branch uses ProviderLambda instead of ArrayFactory as the array supplier.
            case 4: {
                xp.i_2[] sources = this.flows;
                ProviderLambda providerLambda = new ProviderLambda(9, sources);
                EmitItemsSuspend combiner = new EmitItemsSuspend(3, null, 4);
                result = yp.b_2.a(providerLambda, combiner, continuation, collector, sources);
                if (result != rm.a_2.COROUTINE_SUSPENDED) {
                    return mm.n_2.a;
                }
                return result;
            }
            // In this branch the two kind numbers differ: ArrayFactory kind 4 builds board details
            // arrays, while the combiner is EmitItemsSuspend kind 5.
            default: {
                xp.i_2[] sources = this.flows;
                ArrayFactory arrayFactory = new ArrayFactory(sources, 4);
                EmitItemsSuspend combiner = new EmitItemsSuspend(3, null, 5);
                result = yp.b_2.a(arrayFactory, combiner, continuation, collector, sources);
                if (result != rm.a_2.COROUTINE_SUSPENDED) {
                    return mm.n_2.a;
                }
                return result;
            }
        }
    }
}
