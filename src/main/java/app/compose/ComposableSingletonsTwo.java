/*
 * Builds composable lambdas with fixed keys around the two GenericPreview bodies at class load,
 * keeping only the first as lambdaGeneric.
 */
package app.compose;

import composition.ComposableLambda;

import lambdas.Await;

public abstract class ComposableSingletonsTwo {

    public static final ComposableLambda lambdaGeneric;
    static {
        lambdaGeneric = Await.composableLambda(GenericPreview.INSTANCE_ZERO, -300983795, false);
        Await.composableLambda(GenericPreview.INSTANCE_ONE, 1373534098, false);
    }
}
