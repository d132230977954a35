/*
 * Builds composable lambdas with fixed keys around the four PreviewContent bodies once, at class
 * load; only the cancel-label and picker-title lambdas are kept in fields.
 */
package app.compose;

import composition.ComposableLambda;

import lambdas.Await;

public abstract class ComposableSingletons {

    public static final ComposableLambda lambdaCancel;
    public static final ComposableLambda lambdaPicker;
    static {
        lambdaCancel = Await.composableLambda(PreviewContent.INSTANCE_ZERO, -1573083287, false);
        lambdaPicker = Await.composableLambda(PreviewContent.INSTANCE_TWO, 1275508117, false);
        Await.composableLambda(PreviewContent.INSTANCE_THREE, 849727497, false);
        Await.composableLambda(PreviewContent.INSTANCE_ONE, -612253949, false);
    }
}
